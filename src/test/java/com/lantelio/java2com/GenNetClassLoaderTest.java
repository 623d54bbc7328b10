/*
 * Compiles a tiny class at test time, stores it both in a class directory and in a jar, and checks
 * that GenNetClassLoader finds it in each while passing over a missing path listed first.
 */
package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenNetClassLoaderTest {

    @Test
    void loadsClassesFromDirectoriesAndJarsOffTheClassPath(@TempDir Path temp) throws Exception {
        Path source = temp.resolve("src/probe/Tiny.java");
        Files.createDirectories(source.getParent());
        Files.write(source, "package probe; public class Tiny { }".getBytes("UTF-8"));
        File classes = temp.resolve("classes").toFile();
        classes.mkdirs();
        // The system compiler returns 0 on success, which needs a JDK rather than a bare runtime.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-d", classes.getPath(), source.toString()));

        File jar = temp.resolve("tiny.jar").toFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
        // The entry name must match the slash form that findClass asks for.
        out.putNextEntry(new ZipEntry("probe/Tiny.class"));
        out.write(Files.readAllBytes(new File(classes, "probe/Tiny.class").toPath()));
        out.close();

        String missing = temp.resolve("missing").toString();
        // The missing path comes first, so the lookup must pass over it and reach the second path.
        GenNetClassLoader.createClassLoader(new String[] { missing, classes.getPath() });
        Class fromDirectory = GenNetClassLoader.getClassForName("probe.Tiny");
        // probe.Tiny exists only under the temporary directory, so the class comes from the stream
        // loader and not from the test's own class path.
        assertEquals(GenNetStreamClassLoader.class, fromDirectory.getClassLoader().getClass());

        GenNetClassLoader.createClassLoader(new String[] { missing, jar.getPath() });
        Class fromJar = GenNetClassLoader.getClassForName("probe.Tiny");
        assertEquals("probe.Tiny", fromJar.getName());
        // Index 1 is the jar because the paths are kept in the order given.
        assertEquals(jar.getPath(), GenNetClassLoader.getLoadedPaths()[1]);

        // Neither path holds this class, so the lookup ends in ClassNotFoundException.
        assertThrows(ClassNotFoundException.class, () -> GenNetClassLoader.getClassForName("probe.Absent"));
    }
}
