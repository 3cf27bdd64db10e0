/*
 * Tests UncompressZipFile.fileZip, which packs the given log files into a zip named from its first
 * two arguments, joined by an underscore. Each entry is read back and its bytes are compared with
 * the file of the same name.
 */
package com.lorretec.common.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UncompressZipFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The entries of a zip, by name, each checked against the file it was made from. */
    private static List<String> entries(String zipPath, File dir) throws Exception {
        // Names are returned in the zip's own order, so the list comparisons also check entry
        // order. A content mismatch fails with the entry name as its message.
        List<String> names = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (java.util.zip.ZipEntry e : Collections.list(zip.entries())) {
                names.add(e.getName());
                assertArrayEquals(e.getName(), Files.readAllBytes(new File(dir, e.getName()).toPath()),
                        zip.getInputStream(e).readAllBytes());
            }
        }
        return names;
    }

    @Test
    public void fileZipPacksTwoFilesOrFourWhenBothLastAreGiven() throws Exception {
        File dir = tmp.newFolder();
        String[] files = new String[4];
        for (int i = 0; i < 4; i++) {
            // The first file is empty: its entry is written without content.
            File f = new File(dir, "f" + i + ".log");
            // Each line is 16 bytes, so the files hold 0, 48000, 96000 and 144000 bytes.
            Files.write(f.toPath(), "line of the log\n".repeat(i * 3000).getBytes("UTF-8"));
            files[i] = f.getPath();
        }
        // The output folder keeps a trailing separator, and the zip lands at that folder plus
        // a_b.zip.
        String out = dir.getPath() + File.separator;

        // With the fourth file null, the third is left out as well, so only two entries are
        // written.
        UncompressZipFile.fileZip("a", "b", files[0], files[1], files[2], null, out);
        assertEquals(List.of("f0.log", "f1.log"), entries(out + "a_b.zip", dir));

        UncompressZipFile.fileZip("c", "d", files[0], files[1], files[2], files[3], out);
        assertEquals(List.of("f0.log", "f1.log", "f2.log", "f3.log"), entries(out + "c_d.zip", dir));
    }
}
