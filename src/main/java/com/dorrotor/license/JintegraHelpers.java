/*
 * Locates license files and directories by probing fixed locations and separator-delimited path
 * lists, and loads a serialized key into the shared Container. The static initializer sets the
 * debug flag and the path and file separators from system properties, and the search methods
 * depend on those separators. Every search follows one pattern: split a list on pathSeparator,
 * trim each entry with trimToParentPath, append fileSeparator and a file name, then return the
 * first candidate that opens. Several branches change when LicenseException.mode is zero. String
 * literals used as property names, messages and resource names go through xorDecode first.
 */
package com.dorrotor.license;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.StringTokenizer;

class JintegraHelpers {

    protected static final String defaultValueA = "";
    protected static final String defaultValueB = "";
    protected static final String defaultValueC = "";
    /**
     * Set in the static initializer and passed to StringTokenizer as its delimiter set, so each of
     * its characters splits entries.
     */
    protected static String pathSeparator = "";
    protected static String fileSeparator = "";
    /**
     * Read by loadContainer through ObjectInputStream, so it must hold a serialized object before
     * that first runs.
     */
    protected static byte[] serializedData = null;
    /**
     * Cleared after the key is added, so later loadContainer calls skip deserialization.
     */
    private static boolean needsLoad = true;
    private static boolean debugEnabled = false;
    private static final String defaultName = "";
    /**
     * Caches for loadClass results, filled on first use.
     */
    static Class helperClass;
    static Class containerClass;

    static {
        // Any failure is swallowed, which leaves debug off and both separators empty.
        try {
            String debug = System.getProperty(xorDecode(""));
            if (debug != null && debug.equals(xorDecode(""))) {
                debugEnabled = true;
            }
            pathSeparator = System.getProperty(xorDecode(""));
            fileSeparator = System.getProperty(xorDecode(""));
        } catch (Throwable e) {
        }
    }

    protected static void doCheck(boolean liceRef) {
        if (!liceRef) {
            throw new RuntimeException(xorDecode(""));
        }
    }

    protected static void doCheck(boolean liceRef, String propName) {
        if (!liceRef) {
            // The property name is appended after the decoded message text.
            throw new RuntimeException(xorDecode("") + propName);
        }
    }

    protected static String findLicenseFromProperty() {
        try {
            String str = System.getProperty(xorDecode(""));
            // A null value, or one equal to defaultName, means nothing to search, so null is
            // returned.
            if ((null == str) || (str.equals(defaultName))) {
                return null;
            } else {
                return findFileInPath(str);
            }
        } catch (Exception e) {
            return null;
        }
    }

    protected static String getResourceUrl() {
        Class cls = helperClass == null ? (helperClass = loadClass(xorDecode(""))) : helperClass;
        // Unlike openResourceStream, exceptions here reach the caller.
        return cls.getResource(xorDecode("")).toString();
    }

    protected static InputStream openResourceStream() {
        try {
            Class cls = helperClass == null ? (helperClass = loadClass(xorDecode(""))) : helperClass;
            return cls.getResource(xorDecode("")).openStream();
        } catch (Exception e) {
            // A missing class or resource gives null rather than an exception.
            return null;
        }
    }

    protected static String findFileInPath(String path) {
        StringTokenizer tok = new StringTokenizer(path, pathSeparator);
        // checkNext gates the hasMoreTokens test; after a candidate fails to open it becomes true,
        // so the loop ends with null once the list runs out.
        boolean checkNext = LicenseException.mode == 0;
        while (true) {
            if (checkNext) {
                if (!tok.hasMoreTokens()) {
                    return null;
                }
                checkNext = false;
            }
            // Example: with pathSeparator ":" and path "a:b", this tries a and then b, returning
            // the first whose file opens.
            String location = trimToParentPath(tok.nextToken());
            String file = location + fileSeparator + xorDecode("");
            try {
                // Opening and closing the stream shows the file is readable; its content is not
                // used.
                FileInputStream fin = new FileInputStream(file);
                fin.close();
                return new String(defaultValueB + file);
            } catch (Exception e) {
                checkNext = true;
            }
        }
    }

    protected static String getDirectoryPath(String prop) {
        // The directory from the first property is tried directly; with mode zero a hit there is
        // returned without searching.
        String path = System.getProperty(xorDecode(""));
        File systemTest = new File(path + fileSeparator + prop);
        if (LicenseException.mode == 0) {
            if (systemTest.exists()) {
                return path;
            }
            // On a miss, the search switches to the list from a second property.
            path = System.getProperty(xorDecode(""));
        }

        boolean checkNext = LicenseException.mode == 0;
        StringTokenizer tok = new StringTokenizer(path, pathSeparator);
        while (true) {
            if (checkNext) {
                if (!tok.hasMoreTokens()) {
                    return null;
                }
                checkNext = false;
            }
            String location = trimToParentPath(tok.nextToken());
            String file = location + fileSeparator + prop;
            try {
                FileInputStream fin = new FileInputStream(file);
                fin.close();
                // Returns the containing directory, while getFilePath returns the full file path.
                return location;
            } catch (Exception e) {
                checkNext = true;
            }
        }
    }

    protected static String getFilePath(String prop) {
        String returnPath = System.getProperty(xorDecode("")) + fileSeparator + prop;

        File systemTest = new File(returnPath);
        String searchPath = returnPath;
        if (LicenseException.mode == 0) {
            if (systemTest.exists()) {
                return returnPath;
            }

            String path = System.getProperty(xorDecode(""));
            // If the second property is unset, the direct path itself becomes the search list.
            if (path != null) {
                searchPath = path;
            }
        }

        boolean checkNext = LicenseException.mode == 0;
        StringTokenizer tok = new StringTokenizer(searchPath, pathSeparator);
        while (true) {
            if (checkNext) {
                if (!tok.hasMoreTokens()) {
                    return null;
                }
                checkNext = false;
            }
            String location = trimToParentPath(tok.nextToken());

            String file = location + fileSeparator + prop;
            try {
                FileInputStream fin = new FileInputStream(file);
                fin.close();
                return file;
            } catch (Exception e) {
                checkNext = true;
            }
        }
    }

    protected static String digestString(String value) {
        com.dorrotor.license.Acme.Crypto.e digest = new com.dorrotor.license.Acme.Crypto.f();
        digest.d(value);
        return digest.toString();
    }

    protected static void loadContainer(Object producer) {
        // Only LicensedCaller producers may load the key; any other object gets a
        // LicenseException.
        if (!(producer instanceof LicensedCaller)) {
            throw new LicenseException(xorDecode(""));
        }
        try {
            if (needsLoad) {
                ByteArrayInputStream bais = new java.io.ByteArrayInputStream(serializedData);
                ObjectInputStream ois = new ObjectInputStream(bais);

                // The first object in serializedData is stored in Container under the name of the
                // container class.
                Object key = ois.readObject();
                Class cls = containerClass == null ? (containerClass = loadClass(xorDecode(""))) : containerClass;
                Container.add(cls.getName(), key);

                // Cleared only after add returns, so a failure earlier leaves needsLoad true for
                // the next call.
                needsLoad = false;
                ois.close();
            }
        } catch (Throwable ncdfe) {
            // Only NoClassDefFoundError, as thrown by loadClass, becomes a LicenseException; other
            // throwables are dropped.
            if (ncdfe instanceof java.lang.NoClassDefFoundError) {
                throw new LicenseException();
            }

        }

    }

    protected static void logDebugError(Throwable e) {
        // Output happens only when the debug property matched during class initialization.
        if (debugEnabled) {
            System.err.println(xorDecode(""));
            System.err.println(e.getMessage());
            e.printStackTrace();
            System.err.println(xorDecode(""));
        }
    }

    // When the entry ends with the matching 4-character suffix, drops the suffix
    // and the last path element after the final separator.
    private static String trimToParentPath(String location) {
        // With a non-zero mode, or an entry of four characters or fewer, the entry is returned
        // unchanged.
        if ((LicenseException.mode == 0) && (location.length() > 4)) {
            String condition = location.substring(location.length() - 4, location.length());
            if (condition.equals(xorDecode(""))) {
                // Example: with fileSeparator "/" and "/opt/lib/app" plus the matching suffix,
                // truncated is "/opt/lib/app", the backward scan finds "/" at index 8, and
                // "/opt/lib" is returned.
                String truncated = location.substring(0, location.length() - 4);
                int breakPoint = truncated.length() - 1;
                // The scan stops before index 1, so a separator at index 0 or 1 is ignored and the
                // whole truncated string is returned.
                while (breakPoint > 1) {
                    // Each character is compared as a one-character string, so a fileSeparator
                    // longer than one character never matches.
                    String breakPointStr = defaultValueB + truncated.charAt(breakPoint);
                    if (breakPointStr.equals(fileSeparator)) {
                        return truncated.substring(0, breakPoint);
                    }
                    breakPoint--;
                }

                return truncated;
            }

        }

        return location;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // The error carries the lookup message, and loadContainer turns it into a
            // LicenseException.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    private static String xorDecode(String input) {
        String result = input;
        char[] data = result.toCharArray();

        int last = data.length;
        for (int n = 0; n < last; n++) {
            // Each character is XORed with one of five fixed keys picked by its index modulo 5, so
            // decoding the output a second time gives back the input.
            switch (n % 5) {
                case 0:
                    data[n] = (char) (data[n] ^ 0x1a);
                    break;
                case 1:
                    data[n] = (char) (data[n] ^ 0x23);
                    break;
                case 2:
                    data[n] = (char) (data[n] ^ 0x12);
                    break;
                case 3:
                    data[n] = (char) (data[n] ^ 0x22);
                    break;
                default:
                    data[n] = (char) (data[n] ^ 0x4e);
                    break;
            }
        }

        result = new String(data);
        return result;
    }

}
