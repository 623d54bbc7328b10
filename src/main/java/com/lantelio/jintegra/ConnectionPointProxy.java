package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Local proxy for a connection point.
 */
final class ConnectionPointProxy
{

    /**
     * The next cookie to be assigned
     */
    static long nextCookie = 1;
    
    /**
     * Return the sink 
     */
    Object getSink()
    {
        return sink;
    }

    /**
     * Return the iid of the interface associated with this proxy
     */
    Uuid getIid()
    {
        return iid;
    }

    /**
     * The target object
     */
    Object target;

    /**
     * The advise method
     */
    Method adviseMethod;

    /**
     * The unadvise method
     */
    Method unadviseMethod;

    /**
     * The advisor constructor
     */
    Constructor advisorConstructor;

    /**
     * The sink that this proxy talks to
     */
    Object sink;

    /**
     * The iid of the interface associated with this proxy
     */
    Uuid iid;

    /**
     * Maps cookie to Dispatch object
     */
    Hashtable connections= new Hashtable();

    /**
     * Proxy -> Enumeration
     */
    Hashtable enumerations= new Hashtable();

    /**
     * Creates a connection point proxy.
     *
     * @param target the target object
     * @param adviseMethod the advise method
     * @param unadviseMethod the unadvise method
     * @param advisorClass the advisor class
     * @param sink the sink
     * @param iid the iid of the interface
     */
    ConnectionPointProxy(
            Object target,
            Method adviseMethod,
            Method unadviseMethod,
            Class advisorClass,
            Object sink,
            Uuid iid)
            throws NoSuchMethodException
            {
        this.target= target;
        this.adviseMethod= adviseMethod;
        this.unadviseMethod= unadviseMethod;
        this.sink= sink;
        this.iid = iid;

        Class neededClasses[]=
            {
                (cachedClass == null) ? (cachedClass = loadClass(decryptString(""))) : cachedClass
            };

        advisorConstructor= advisorClass.getConstructor(neededClasses);
    }

    /**
     * Creates a connection point proxy.
     *
     * @param target the target object
     * @param adviseMethod the advise method
     * @param unadviseMethod the unadvise method
     * @param advisor the name of the advise class (suffix appended)
     * @param sink the sink
     * @param iid the iid of the interface
     */
    ConnectionPointProxy(
            Object target,
            Method adviseMethod,
            Method unadviseMethod,
            String advisor,
            Object sink,
            Uuid iid)
            throws ClassNotFoundException, NoSuchMethodException
            {
        this(
                target,
                adviseMethod,
                unadviseMethod,
                Class.forName(advisor + decryptString("")),
                sink,
                iid);
    }


    /**
     * Advises this connection point
     */
    long advise(StdObjRef ior)
            throws InstantiationException, IllegalAccessException,
            InvocationTargetException
    {
        // instantiate the advisor
        Object realArguments[] = { ior };

        Dispatch advisor= (Dispatch)advisorConstructor.newInstance(realArguments);

        try
        {
            advisor.queryInterface();

            // release the passed reference if the advisor now holds another one
            if(advisor.getObjRef() != ior)
            {
                Cleaner.release(ior);
            }
        }
        catch(IOException ex)
        {
        }

        realArguments[0]= advisor;
        // invoke it
        Log.log(Log.LEVEL_DEBUG,decryptString("")+adviseMethod);
        try {
            adviseMethod.invoke(target, realArguments);
        } catch (InvocationTargetException ex) {
            Cleaner.release(advisor);
            throw ex;
        }
        // assign the cookie
        long cookie= nextCookie++;
        connections.put(new Long(cookie), advisor);
        Log.trace(decryptString("")+cookie+decryptString("")+connections);
        return cookie;
    }

    /**
     * Unadvises this connection point
     */
    Dispatch unadvise(long cookie)
            throws IllegalAccessException,InvocationTargetException
            {
        Dispatch advisor= (Dispatch)connections.remove(new Long(cookie));
        Log.trace(decryptString("")+cookie+decryptString("")+connections);
        if (advisor == null) return null;
        Object realArguments [] = { advisor };
        unadviseMethod.invoke(target, realArguments);
        Cleaner.release(advisor);

        return advisor;
    }

    /**
     * Enumerates the sink
     *
     * @param proxy
     * @param cookies upto n cookies
     * @param refs upto n objrefs
     *
     * @return the number of cookies returned
     */
    int enumerate(Object proxy, long[] cookies, StdObjRef refs[])
            throws IOException
            {

        Enumeration e = (Enumeration)enumerations.get(proxy);
        Log.log(Log.LEVEL_DEBUG,decryptString("")+proxy+decryptString("")+e);

        connections.size();

        int i=0;

        // reset enumeration
        if (e==null) {
            e= connections.keys();
            enumerations.put(proxy,e);
        }
        while (i < cookies.length) {
            if (e.hasMoreElements()){
                Long cookie = (Long)e.nextElement();
                Dispatch advisor = (Dispatch)connections.get(cookie);
                if (advisor == null) continue; // unadvised since the enumeration began
                cookies[i]= cookie.longValue();
                refs[i] = advisor.getObjRef();
                i++;
            } else {
                Log.log(Log.LEVEL_DEBUG,decryptString("")+proxy+decryptString("")+i+decryptString(""));
                return i;
            }
        }
        Log.log(Log.LEVEL_DEBUG,decryptString("")+proxy+decryptString("")+cookies.length+decryptString(""));
        return cookies.length;

    }

    /**
     * Resets the enumeration, doesnt actually set the current element
     * but forces the enumeration to <b>recalculate</b> the elements when
     * next.
     *
     * @param e the proxy whose enumeration is reset
     */
    void resetEnumeration(Object e){
        Log.log(Log.LEVEL_DEBUG,decryptString("")+e+decryptString(""));
        enumerations.remove(e);
    }

    /* *************************** Load cached classes ************************************* */
    /**
     * The cached class of the advisor constructor parameter, loaded at first use
     */
    static Class cachedClass;

    /**
     * Load a class. This method is used, as opposed to <x>.class
     * to prevent cache creation of a proxy unless it is
     * used.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            NoClassDefFoundError ex = new NoClassDefFoundError(e.getMessage());
            throw ex;
        }
    }

    private static String decryptString(String s) {
        char[] charArray = s.toCharArray();
        int len = charArray.length;
        for(int i = 0; i < len; i++) {
            charArray[i] = (char)(charArray[i]^((i%5==0)?36:(i%5==1)?35:(i%5==2)?105:((i%5==3)?8:107)));
        }
        return new String(charArray);
    }
}
