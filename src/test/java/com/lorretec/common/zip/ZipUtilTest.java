/*
 * Robolectric tests of ZipUtil's unzip and zip and their ZipInterface callbacks. Test zips are
 * built in memory from name/text pairs, and Events logs each callback as a string, so whole
 * sequences can be compared. The first test covers nested extraction with one progress step per
 * entry, and an entry that resolves outside the target stopping the run, with a callback, without
 * one, and from a stream. The second covers packing a folder and a single file, and a target whose
 * folder is missing.
 */
package com.lorretec.common.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records the callbacks in order, e.g. "start", "30", "end 1". */
    private static class Events implements ZipInterface {
        /**
         * Callbacks in arrival order; the tests compare the whole list.
         */
        final List<String> all = new ArrayList<String>();

        @Override
        public void onStartTask() {
            all.add("start");
        }

        @Override
        public void onProgress(int percent) {
            all.add("" + percent);
        }

        @Override
        public void onEnd(int code) {
            all.add("end " + code);
        }

        @Override
        public void onFailed(int code) {
            all.add("failed " + code);
        }
    }

    /** A zip file: each name followed by its text (a name ending in "/" is a folder). */
    private File zip(String... entries) throws Exception {
        // Entries come in name/text pairs, so an odd count throws at entries[i + 1].
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                // A name ending in "/" with empty text becomes a folder entry.
                out.putNextEntry(new java.util.zip.ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File file = tmp.newFile();
        Files.write(file.toPath(), bytes.toByteArray());
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unzipWritesNestedEntriesWithProgressAndStopsAtAnEntryOutsideTheTarget() throws Exception {
        File out = new File(tmp.getRoot(), "out");
        Events events = new Events();
        ZipUtil.unzip(zip("a.txt", "A", "sub/deep/b.txt", "B", "empty/", "", "c.txt", "C").getPath(), out.getPath(), events);
        // Four entries, the folder included, give steps of 25; a successful unzip ends with code
        // 1.
        assertEquals(List.of("start", "25", "50", "75", "100", "end 1"), events.all);
        assertEquals("B", read(new File(out, "sub/deep/b.txt")));
        assertTrue(new File(out, "empty").isDirectory());

        // "out2" starts like "out" but is beside it; "../" is refused on its own.
        File slip = zip("ok.txt", "ok", "../out2/evil.txt", "x", "later.txt", "later");
        Events refused = new Events();
        ZipUtil.unzip(slip.getPath(), out.getPath(), refused);
        // After 33 and 66 the run reports failed 990 and stops, so later.txt, which comes after
        // the refused entry, is never written.
        assertEquals(List.of("start", "33", "66", "failed 990"), refused.all);
        // Entries before the refused one stay extracted.
        assertEquals("ok", read(new File(out, "ok.txt")));
        assertFalse(new File(tmp.getRoot(), "out2/evil.txt").exists());
        assertFalse(new File(out, "later.txt").exists());

        // Without a callback, and from a stream, the same guard stops the extraction silently.
        File quiet = new File(tmp.getRoot(), "quiet");
        // The two-argument form takes no callback.
        ZipUtil.unzip(slip.getPath(), quiet.getPath());
        try (InputStream in = new FileInputStream(slip)) {
            ZipUtil.unzip(in, new File(tmp.getRoot(), "stream").getPath());
        }
        // Both silent forms leave the same result: ok.txt written, later.txt missing.
        for (String dir : new String[]{"quiet", "stream"}) {
            assertEquals("ok", read(new File(tmp.getRoot(), dir + "/ok.txt")));
            assertFalse(new File(tmp.getRoot(), dir + "/later.txt").exists());
        }
        assertFalse(new File(tmp.getRoot(), "out2/evil.txt").exists());
    }

    @Test
    public void zipPacksAFolderWithProgressAndReportsAFailureWithItsCause() throws Exception {
        File src = tmp.newFolder("src");
        Files.write(new File(src, "f1.txt").toPath(), "one".getBytes(StandardCharsets.UTF_8));
        new File(src, "sub/deep").mkdirs();
        Files.write(new File(src, "sub/deep/f2.txt").toPath(), "two".getBytes(StandardCharsets.UTF_8));
        new File(src, "none").mkdirs();
        File dst = new File(tmp.getRoot(), "src.zip");
        Events events = new Events();
        // A folder with a file, a nested file and an empty subfolder.
        ZipUtil.zip(src.getPath(), dst.getPath(), events);
        assertEquals("start", events.all.get(0));
        // A successful zip ends with code 0, whereas unzip ends with code 1.
        assertEquals(List.of("100", "end 0"), events.all.subList(events.all.size() - 2, events.all.size()));
        // Five events in all, so two progress steps come between start and 100.
        assertEquals(5, events.all.size());

        File back = new File(tmp.getRoot(), "back");
        ZipUtil.unzip(dst.getPath(), back.getPath());
        assertEquals("one", read(new File(back, "f1.txt")));
        assertEquals("two", read(new File(back, "sub/deep/f2.txt")));
        // The empty folder survives the round trip.
        assertTrue(new File(back, "none").isDirectory());

        // One file alone is packed under its own name.
        Events single = new Events();
        File one = new File(tmp.getRoot(), "one.zip");
        // A single file gives no steps before 100.
        ZipUtil.zip(new File(src, "f1.txt").getPath(), one.getPath(), single);
        assertEquals(List.of("start", "100", "end 0"), single.all);
        ZipUtil.unzip(one.getPath(), new File(tmp.getRoot(), "oneback").getPath());
        assertEquals("one", read(new File(tmp.getRoot(), "oneback/f1.txt")));

        Events failed = new Events();
        try {
            // The target's parent folder does not exist.
            ZipUtil.zip(src.getPath(), new File(tmp.getRoot(), "missing/src.zip").getPath(), failed);
            fail("zipped into a missing folder");
        } catch (FileNotFoundException expected) {
            // zip reports failed 1 and still throws the FileNotFoundException to its caller.
            assertEquals(List.of("start", "failed 1"), failed.all);
        }
    }
}
