/*
 * Builds MP3 files of identical 417-byte frames, each body filled with its frame number and
 * optionally behind an ID3 tag. It then checks that clip keeps only the frames starting inside a
 * millisecond range, without the tag, that a range past the end writes no file, and that heBingMP3
 * joins the frames of the existing inputs in list order without their tags.
 */
package com.alvonor.yctlw.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Cutting and joining mp3 audio (record screen): whole frames, by their start time. */
public class CaoZuoMp3UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** MPEG1 layer III, 128 kbps, 44.1 kHz: 417 bytes and 26.12 ms a frame; body byte = index. */
    private static byte[] frame(int index) {
        byte[] f = new byte[417];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFB;
        f[2] = (byte) 0x90;
        f[3] = (byte) 0x00;
        // Filling the body with the frame number lets the assertions tell which source frame
        // landed where in the output.
        Arrays.fill(f, 4, f.length, (byte) index);
        return f;
    }

    private File mp3(int frames, boolean id3) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (id3) {
            // A 10-byte ID3v2 header whose size field reads 20, followed at once by those 20 tag
            // bytes, so the first frame starts at offset 30.
            out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20});
            out.write(new byte[20]);
        }
        for (int i = 0; i < frames; i++) {
            out.write(frame(i));
        }
        File file = folder.newFile();
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    @Test
    public void clipKeepsTheFramesStartingInTheRangeWithoutTheTag() throws Exception {
        File src = mp3(10, true);
        // The out folder does not exist yet, so clip has to create it to succeed.
        File dst = new File(folder.getRoot(), "out/clip.mp3");

        assertTrue(CaoZuoMp3Utils.clip(src.getPath(), dst.getPath(), 50, 110));

        // Frames start at 0, 26.1, 52.2, 78.4, 104.5, 130.6 ms: frames 2, 3 and 4 are in [50, 110).
        byte[] expected = new byte[3 * 417];
        for (int i = 0; i < 3; i++) {
            System.arraycopy(frame(2 + i), 0, expected, i * 417, 417);
        }
        assertArrayEquals(expected, Files.readAllBytes(dst.toPath()));
    }

    @Test
    public void clipOutsideTheAudioWritesNothing() throws Exception {
        File src = mp3(3, false);
        File dst = new File(folder.getRoot(), "none.mp3");

        // Three frames last about 78 ms, so no frame starts between 1000 and 2000 ms.
        assertFalse(CaoZuoMp3Utils.clip(src.getPath(), dst.getPath(), 1000, 2000));
        assertFalse(dst.exists());
    }

    @Test
    public void mergeJoinsTheFramesInOrderAndSkipsMissingFiles() throws Exception {
        File a = mp3(2, true);
        File b = mp3(1, false);
        File out = new File(folder.getRoot(), "merged.mp3");

        CaoZuoMp3Utils.heBingMP3(Arrays.asList(a.getPath(), "/no/such.mp3", b.getPath()), out.getPath(), true);

        byte[] data = Files.readAllBytes(out.toPath());
        // Two frames from a plus one from b; a's tag and the missing path add nothing.
        assertEquals(3 * 417, data.length);
        assertEquals(1, data[417 + 4]);
        assertEquals(0, data[2 * 417 + 4]);
    }
}
