/*
 * Tests Plugin on files built in a temporary folder. handlerPlugin should copy R files from an APK
 * folder into two fixed smali packages and rename the classes inside them, or change nothing when
 * rPath is unusable. copyDir and the copy overloads are checked on plain files and streams, with
 * UTF-8 helpers so each assertion compares whole file contents.
 */
package com.vallaria.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class PluginTest {

    /**
     * Each test gets a fresh folder that JUnit deletes afterwards, so files from one test never
     * reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Plugin plugin = new Plugin();

    /**
     * Makes the parent folders first, because nested paths such as gen/out/com/foo/app would
     * otherwise fail to write.
     */
    private File write(File root, String path, String text) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(File root, String path) throws IOException {
        return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
    }

    /** A decompiled APK whose R files were generated for com.foo.app. */
    private File apk() throws IOException {
        File root = tmp.newFolder("apk");
        // The R files name their own class under com/foo/app. Notes.txt holds the same text but is
        // not an R file, so the first test can tell a rewrite from a plain copy.
        write(root, "gen/out/com/foo/app/R.smali", ".class public final Lcom/foo/app/R;");
        write(root, "gen/out/com/foo/app/R$string.smali", ".class public final Lcom/foo/app/R$string;");
        write(root, "gen/out/com/foo/app/Notes.txt", "com/foo/app");
        return root;
    }

    @Test
    public void handlerPluginCopiesRFilesIntoBothPackagesAndRewritesThem() throws IOException {
        File root = apk();
        // With this rPath, the files under gen/out/com/foo/app must appear in main/smali under
        // each target package.
        plugin.handlerPlugin(root.getPath(), Collections.singletonMap("rPath", "build/gen/com/foo/app"));
        String[] targets = {"com/miui/zeus/mimo/sdk", "androidx/recyclerview"};
        for (String pkg : targets) {
            String dir = "main/smali/" + pkg + "/";
            // Only the class line is checked, by prefix: its package path must change from
            // com/foo/app to the target package.
            assertTrue(read(root, dir + "R.smali").startsWith(".class public final L" + pkg + "/R;"));
            assertTrue(read(root, dir + "R$string.smali").startsWith(".class public final L" + pkg + "/R$string;"));
            // Notes.txt still reads com/foo/app, so it is copied without being rewritten.
            assertEquals("com/foo/app", read(root, dir + "Notes.txt"));
        }
    }

    @Test
    public void handlerPluginChangesNothingWithoutUsableRPath() throws IOException {
        File root = apk();
        // Each rPath lacks something the working one has: a value, the gen segment, or a package
        // after it. One folder serves all three calls because none of them may create main.
        String[] rPaths = {null, "build/com/foo/app", "build/gen/"};
        for (String rPath : rPaths) {
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("rPath", rPath);
            plugin.handlerPlugin(root.getPath(), paramsMap);
            assertFalse(new File(root, "main").exists());
        }
    }

    @Test
    public void copyDirMergesIntoExistingFolderReplacingFiles() throws IOException {
        File from = tmp.newFolder("from");
        File to = tmp.newFolder("to");
        write(from, "a.txt", "new");
        write(from, "sub/deeper/c.txt", "c");
        write(to, "a.txt", "old");
        write(to, "b.txt", "b");
        // The target already holds files. a.txt is replaced, b.txt survives and sub/deeper is
        // created, so copyDir merges rather than clearing the target.
        plugin.copyDir(from.getPath(), to.getPath());
        assertEquals("new", read(to, "a.txt"));
        assertEquals("b", read(to, "b.txt"));
        assertEquals("c", read(to, "sub/deeper/c.txt"));
    }

    @Test
    public void copyCopiesBytesAndClosesBothStreams() throws IOException {
        byte[] bytes = new byte[5000];
        new Random(1).nextBytes(bytes);
        File source = tmp.newFile("source.bin");
        Files.write(source.toPath(), bytes);
        // The File overload returns the target it wrote, and that file is read back. The String
        // overload is checked through its path.
        File byFile = plugin.copy(source, new File(tmp.getRoot(), "byFile.bin"));
        plugin.copy(source.getPath(), tmp.getRoot() + "/byPath.bin");
        assertArrayEquals(bytes, Files.readAllBytes(byFile.toPath()));
        assertArrayEquals(bytes, Files.readAllBytes(new File(tmp.getRoot(), "byPath.bin").toPath()));

        // Index 0 records the input stream's close and index 1 the output's. The anonymous
        // subclasses only set these flags, so the final assertion shows that copy closes both
        // streams it was handed.
        boolean[] closed = new boolean[2];
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[1] = true;
            }
        };
        plugin.copy(new ByteArrayInputStream(bytes) {
            @Override
            public void close() {
                closed[0] = true;
            }
        }, out);
        assertArrayEquals(bytes, out.toByteArray());
        assertArrayEquals(new boolean[] {true, true}, closed);
    }
}
