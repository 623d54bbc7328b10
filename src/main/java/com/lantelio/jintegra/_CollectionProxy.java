/*
 * Describes one dispatch interface to the runtime and builds enumerations over Java objects.
 * Static fields initialize in declaration order: the name list and targetClass come first, then
 * INTERFACE_DESC is built from five member descriptors, and finally the static block registers it.
 * findCollectionable tries the named Collectionable implementations in turn. createEnumVariant
 * wraps the enumeration from the first one that accepts the object in a Variant. loadClass and
 * decryptString both serve these static initializers, so a class that cannot be found makes
 * initialization of this class fail.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Class (_)CollectionProxy.
 */
public class _CollectionProxy extends Dispatch {

    /**
     * Class names of the Collectionable implementations
     */
    private static final String COLLECTIONABLE_CLASSES[] = {
        decryptString(""),
        decryptString(""),
    };

    /**
     * The class of the dispatch object
     */
    public static final Class targetClass = (_CollectionProxy.targetClassCache == null) ? (_CollectionProxy.targetClassCache = loadClass(decryptString(""))) : _CollectionProxy.targetClassCache;

    /**
     * InterfaceDesc object with generated proxy
     */
    static InterfaceDesc INTERFACE_DESC = new InterfaceDesc(
            new Uuid(decryptString("")),
            (_CollectionProxy.interfaceClassCache == null) ? (_CollectionProxy.interfaceClassCache = loadClass(decryptString(""))) : _CollectionProxy.interfaceClassCache,
            null,
            7,
            new MemberDesc[] {
                new MemberDesc(
                    decryptString(""),
                    new Class[] {
                        (_CollectionProxy.paramClassCache == null) ? (_CollectionProxy.paramClassCache = loadClass(decryptString(""))) : _CollectionProxy.paramClassCache
                    },
                    new Param[] {
                        new Param(decryptString(""), 16396, 2, 8, null, null),
                        new Param(decryptString(""), 12, 20, 8, null, null)
                    }
                ),
                new MemberDesc(
                    decryptString(""),
                    new Class[] {
                        (_CollectionProxy.paramClassCache == null) ? (_CollectionProxy.paramClassCache = loadClass(decryptString(""))) : _CollectionProxy.paramClassCache,
                        (_CollectionProxy.paramClassCache == null) ? (_CollectionProxy.paramClassCache = loadClass(decryptString(""))) : _CollectionProxy.paramClassCache,
                        (_CollectionProxy.paramClassCache == null) ? (_CollectionProxy.paramClassCache = loadClass(decryptString(""))) : _CollectionProxy.paramClassCache,
                        (_CollectionProxy.paramClassCache == null) ? (_CollectionProxy.paramClassCache = loadClass(decryptString(""))) : _CollectionProxy.paramClassCache
                    },
                    new Param[] {
                        new Param(decryptString(""), 16396, 2, 8, null, null),
                        new Param(decryptString(""), 16396, 10, 8, null, null),
                        new Param(decryptString(""), 16396, 10, 8, null, null),
                        new Param(decryptString(""), 16396, 10, 8, null, null),
                        new Param("", 24, 8, -842150451, null, null)
                    }
                ),
                new MemberDesc(
                    decryptString(""),
                    new Class[] {
                    },
                    new Param[] {
                        new Param(decryptString(""), 3, 20, 8, null, null)
                    }
                ),
                new MemberDesc(
                    decryptString(""),
                    new Class[] {
                        (_CollectionProxy.paramClassCache == null) ? (_CollectionProxy.paramClassCache = loadClass(decryptString(""))) : _CollectionProxy.paramClassCache
                    },
                    new Param[] {
                        new Param(decryptString(""), 16396, 2, 8, null, null),
                        new Param("", 24, 8, -842150451, null, null)
                    }
                ),
                new MemberDesc(
                    decryptString(""),
                    new Class[] {
                    },
                    new Param[] {
                        new Param(decryptString(""), 13, 20, 8, null, null)
                    }
                ),
            });


    static {
        // register the InterfaceDesc
        InterfaceDesc.descriptors.put(INTERFACE_DESC.iid,INTERFACE_DESC);
        // Runs once, during class initialization and after INTERFACE_DESC is built, storing the
        // descriptor under its iid and then registering that iid. The cache fields are declared
        // further down with no initializer, so the values that the earlier initializers assigned
        // to them are kept. paramClassCache is loaded on its first use and then reused for every
        // later parameter slot.
        InterfaceDesc.registerIid(INTERFACE_DESC.iid);
    }

    /**
     * Searches the _Collection implementors for one that can handle the target object
     */
    static Collectionable findCollectionable(Object object) {
        // Names are checked in array order, so an earlier class wins when two could handle the
        // same object. A fresh instance is created on every call, and none is kept between calls.
        for (int i = 0; i < COLLECTIONABLE_CLASSES.length; i++) {
            try {
                // Needs a public no-argument constructor. Any Throwable thrown here or in
                // canHandle, such as a missing class or a failed cast, is swallowed and the next
                // name is tried.
                Collectionable c = (Collectionable)Class.forName(COLLECTIONABLE_CLASSES[i]).newInstance();
                if (c.canHandle(object)) return c;
            } catch (Throwable t) {
            }
        }
        // Reached when the list runs out, including the case where every attempt threw.
        return null;
    }

    /**
     * Returns a Variant wrapping an enumeration over the specified java object,
     * or null if no Collectionable can handle it.
     */
    static Variant createEnumVariant(Object object) throws IOException {
        Collectionable c = findCollectionable(object);
        // When no implementation accepts the object, the caller gets null, not an exception.
        if (c != null) {
            // _NewEnum takes no argument, so the enumeration comes from the same instance that
            // accepted the object in findCollectionable.
            Enumeration jenum = c._NewEnum();

            Log.log(Log.LEVEL_DEBUG, decryptString("")+ object + decryptString("")+jenum);
            Variant v = new Variant(
                    decryptString(""),
                    9,
                    new EnumerationWrapper(jenum));
            return v;
        } else {
            return null;
        }
    }

    protected String getJintegraVersion() {
        return Messages.CONFIG_VERSION;
    }

    /**
     * The cached class of the dispatch object, loaded at first use
     */
    static Class targetClassCache;

    /**
     * The cached class of the proxy interface, loaded at first use
     */
    static Class interfaceClassCache;

    /**
     * The cached class for the parameters, loaded at first use
     */
    static Class paramClassCache;

    /**
     * Load a class. This method is used, as opposed to <x>.class
     * to prevent cache creation of a proxy unless it is
     * used.
     */
    static Class loadClass(String name) {
        // The checked ClassNotFoundException is turned into an unchecked Error that keeps its
        // message. This lets the call sit inside static field initializers, and the Error passes
        // out of class initialization unchanged.
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            NoClassDefFoundError ex = new NoClassDefFoundError(e.getMessage());
            throw ex;
        }
    }

    /**
     * Undoes the XOR applied to each string literal in this class, with its own set of five
     * constants chosen by index modulo 5. Applying it twice gives back the input.
     */
    private static String decryptString(String s) {
        char[] charArray = s.toCharArray();
        int len = charArray.length;
        for(int i = 0; i < len; i++) {
            charArray[i] = (char)(charArray[i]^((i%5==0)?62:(i%5==1)?85:(i%5==2)?25:((i%5==3)?59:65)));
        }
        return new String(charArray);
    }
}
