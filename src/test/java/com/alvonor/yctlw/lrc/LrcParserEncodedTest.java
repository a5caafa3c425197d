/*
 * Writes a plain lyric file with a title tag and two timed lines, encrypts it in place with
 * encodeLrc, then checks that the text no longer appears in the file and that parserLrcFromFile
 * still returns the title and both lines with their times in milliseconds.
 */
package com.alvonor.yctlw.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lyric files are kept encrypted: encodeLrc writes them, parserLrcFromFile reads them back. */
@RunWith(RobolectricTestRunner.class)
public class LrcParserEncodedTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encodedLyricFileParsesToTheSameLines() throws Exception {
        File lrc = folder.newFile("lesson.lrc");
        String plain = "[ti:Lesson 1]\r\n[00:01.000]Hello world.\r\n[00:02.500]Good morning.\r\n";
        Files.write(lrc.toPath(), plain.getBytes(StandardCharsets.UTF_8));

        LrcParser.encodeLrc(lrc.getPath());

        // encodeLrc leaves a file with the .tmp suffix beside the lyric file.
        assertTrue(new File(lrc.getPath() + ".tmp").exists());
        assertFalse(new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8).contains("Hello"));
        LrcBean bean = LrcParser.parserLrcFromFile(lrc.getPath(), true, "test");
        assertEquals("Lesson 1", bean.ti);
        assertEquals(2, bean.items.size());
        // [00:01.000] gives 1000 and [00:02.500] gives 2500; the ti tag is not counted among the
        // two items.
        assertEquals(1000, bean.items.get(0).time);
        assertEquals("Hello world.", bean.items.get(0).content.trim());
        assertEquals(2500, bean.items.get(1).time);
    }
}
