/*
 * Static holder for one GenNetStreamClassLoader built from a list of paths; lookups try
 * Class.forName first and fall back to that loader only when it exists. Every method is
 * synchronized on the class, so replacing the loader cannot interleave with a lookup.
 */
package com.lantelio.java2com;

public class GenNetClassLoader
{
    private GenNetClassLoader()
    {
    }

    private static GenNetStreamClassLoader streamClassLoader = null;
    private static String[] loadedPaths = null;

    public static synchronized void createClassLoader(String[] paths)
    {
        loadedPaths = paths;
        streamClassLoader = new GenNetStreamClassLoader(paths);
    }

    public static synchronized Class getClassForName(String name)
        throws ClassNotFoundException
    {
        Class clazz = null;
        try
        {
            clazz = Class.forName(name);
        }
        catch ( ClassNotFoundException ex)
        {
            if ( streamClassLoader == null) throw ex;
            clazz = streamClassLoader.loadClass(name);
        }
        return clazz;
    }

    public static synchronized String[] getLoadedPaths()
    {
        // With no loader yet created, the result is a one-element array holding an empty path
        // rather than null.
        if ( streamClassLoader != null)
        {
            return streamClassLoader.getLoadedPaths();
        }
        String[] str = new String[1];
        // No class loader yet: return a single empty path
        str[0] = "";
        return str;
    }
}
