package com.dorrotor.license;

import java.util.Hashtable;

/**
 * The registry of licence objects by name.
 */
public class Container {

    private static Hashtable values = new Hashtable();

    /**
     * A second add under the same name replaces the first; a null name or value throws
     * NullPointerException.
     */
    public static void add(String name, Object value) {
        values.put(name, value);
    }

    public static Object getValue(String name) {
        return values.get(name);
    }
}
