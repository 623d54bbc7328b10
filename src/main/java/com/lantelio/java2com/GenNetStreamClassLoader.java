/*
 * Loads classes by reading their bytes itself from a list of paths, each a directory or a jar
 * file. findClass turns the dotted class name into an entry path, asks readEntry for it in each
 * path in turn and defines the class from the first bytes found. readEntry reads either a plain
 * file under a directory or an entry of a zip archive, and readAll drains a stream into memory.
 * The path array is kept as given and returned as is by getLoadedPaths.
 */
package com.lantelio.java2com;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads classes from the given paths, each a directory or a jar file.
 */
public class GenNetStreamClassLoader extends ClassLoader
{
    private String[] loadedPaths;

    public GenNetStreamClassLoader(String[] paths)
    {
        loadedPaths = paths;
    }

    public String[] getLoadedPaths()
    {
        return loadedPaths;
    }

    // Reads the class bytes from the first path that has them
    protected Class findClass(String name)
        throws ClassNotFoundException
    {
        // For example probe.Tiny becomes probe/Tiny.class, the form that both the directory lookup
        // and the jar lookup use.
        String entryName = name.replace('.', '/') + ".class";
        for (int i = 0; i < loadedPaths.length; i++)
        {
            try
            {
                byte[] bytes = readEntry(new File(loadedPaths[i]), entryName);
                // Null means this path lacks the class, so the loop moves on; a later path only
                // serves a class that every earlier path lacks.
                if (bytes != null)
                {
                    return defineClass(name, bytes, 0, bytes.length);
                }
            }
            catch (IOException ex)
            {
                // an unreadable path: try the next one
            }
        }
        // Reached when no path, unreadable ones included, yielded bytes for the name.
        throw new ClassNotFoundException(name);
    }

    private static byte[] readEntry(File path, String entryName)
        throws IOException
    {
        if (path.isDirectory())
        {
            File classFile = new File(path, entryName);
            if (!classFile.isFile())
            {
                return null;
            }
            return readAll(new FileInputStream(classFile));
        }
        // A path that is neither a directory nor a file, such as a missing one, is passed over
        // with null rather than an exception.
        if (!path.isFile())
        {
            return null;
        }
        ZipFile jar = new ZipFile(path);
        try
        {
            ZipEntry entry = jar.getEntry(entryName);
            return entry == null ? null : readAll(jar.getInputStream(entry));
        }
        finally
        {
            // The entry bytes are already copied out by readAll when this runs, so closing the
            // archive here cannot cut the read short, and it also runs when reading throws.
            jar.close();
        }
    }

    private static byte[] readAll(InputStream in)
        throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
        finally
        {
            // The stream is closed here, so each caller hands the stream over and must not reuse
            // it.
            in.close();
        }
    }
}
