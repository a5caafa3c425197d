/*
 * Runs two Robolectric tests against the local test server, which JobEnv starts once for the class
 * and stops after it. Each test logs in first, then writes its inputs to disk and reads the
 * server's state back through Served. The first test saves a screenshot through the image editor
 * and checks that the server lists the report. It then opens the lesson's English lyric in the
 * lyric editor and checks that exactly one shown line carries the count, the one starting at
 * [00:00.50]. The second test edits the temporary lyric, submits it, and reads the changed line
 * back from the server's copy.
 */
package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.EditActivity;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.activitys.TempEditActivity;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.Utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * An exercise's error icon opens the editor on a screenshot; saving uploads it and files the report, which
 * the lyric editor counts on the reported line.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportErrorJobTest {
    @BeforeClass
    public static void start() throws Exception {
        // Starting the server here is what lets Served and JobEnv.server answer in both tests.
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void savedScreenshotIsReportedOnItsLine() throws Exception {
        // The server-bound steps below run as this logged-in user.
        JobEnv.login("13800000001");
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A blank 40x30 image is enough to upload, and PNG is lossless, so the quality
            // argument of 90 has no effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        // The extras a sentence drill's error icon passes (SentenceOverallSortChildFragment) on lesson 10011's first
        // line, which starts at 0.5 s, the screenshot as data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class);
        intent.putExtra("mId", "10011");
        intent.putExtra("lrcType", LrcParser.getLrcType(5));
        intent.putExtra("time", Utils.playTime(500L, 0));
        intent.putExtra("screenType", 1);
        // The screenshot reaches the editor as the intent's data Uri, not as an extra.
        intent.setData(Uri.fromFile(shot));
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().get();
        JobEnv.tap(editor.findViewById(R.id.edit_save));
        // waitFor polls until the save's upload and report have finished and the toast has
        // appeared.
        assertTrue(JobEnv.waitFor(() -> "已提交,谢谢您的反馈".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(editor.isFinishing());
        // The error list for id 10011 must now hold the report, checked by a marker text in its
        // body.
        assertTrue(Served.get("/api_product/errorlist?id=10011").contains("图片"));

        // the lesson's English lines as the player keeps them, opened in the lyric editor as the player's 编辑 does:
        // the report is counted on the line at 0.5 s
        String title = "Lesson 1 Hello, I'm Tom";
        // The name is title, then the type name for 2, then the id; the "type" extra passed below
        // is also 2, so the editor opens this same file.
        File lrc = new File(MusicUtil.getUserDir() + "lrc/" + title + LrcParser.getLrcTypeName(2) + "10011.lrc");
        lrc.getParentFile().mkdirs();
        // Files.write needs the parent directory, which is why mkdirs runs first.
        Files.write(lrc.toPath(), Served.get("/files/lrc/10011/en.lrc").getBytes(StandardCharsets.UTF_8));
        String mp3 = JobEnv.server.url() + "/files/audio/10011.mp3";
        // This gives the shadow player a 12000 ms duration for the mp3 URL, so the editor's player
        // has media info for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(12000, 0));
        Intent toEdit = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("path", lrc.getPath())
                .putExtra("id", "10011").putExtra("type", 2).putExtra("musicPath", mp3).putExtra("title", title);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, toEdit).setup().get();
        ListView lines = edit.findViewById(R.id.user_edit);
        assertTrue("the report counted", JobEnv.waitFor(() -> lines.getAdapter() != null && count(lines).contains("1/1")));
        // Exactly one shown line may carry the count; a second "1/1" would mean the report matched
        // more than one line.
        assertEquals(1, count(lines).stream().filter("1/1"::equals).count());
        // count lists the children in order, so the index of "1/1" is also the index of that
        // line's child view.
        View reported = lines.getChildAt(count(lines).indexOf("1/1"));
        assertTrue(((TextView) reported.findViewById(R.id.edit_content)).getText().toString().startsWith("[00:00.50]"));
    }

    @Test
    public void tempLyricEditedIsSaved() throws Exception {
        JobEnv.login("13800000001");
        // the lesson's temporary lyric, opened in its editor: its first line (after the title) changed and submitted
        File lrc = new File(MusicUtil.getUserDir() + "lrc/Lesson 1 Hello, I'm Tom" + LrcParser.getLrcTypeName(5) + "10011.lrc");
        lrc.getParentFile().mkdirs();
        // The editor opens whatever the server's temp.lrc holds at this moment.
        Files.write(lrc.toPath(), Served.get("/files/lrc/10011/temp.lrc").getBytes(StandardCharsets.UTF_8));
        Intent toEdit = new Intent(RuntimeEnvironment.getApplication(), TempEditActivity.class).putExtra("path", lrc.getPath())
                .putExtra("id", "10011").putExtra("type", "temp_url");
        TempEditActivity edit = Robolectric.buildActivity(TempEditActivity.class, toEdit).setup().get();
        ListView lines = edit.findViewById(R.id.user_edit);
        // There is no wait here, so the rows must be laid out by the end of setup.
        assertTrue("its lines shown", lines.getChildCount() > 1);
        ((EditText) lines.getChildAt(1).findViewById(R.id.edit_content)).setText("[00:00.50]Hello! I'm Tom.");
        JobEnv.tap(edit.findViewById(R.id.edit_submit));
        assertTrue(JobEnv.waitFor(() -> "编辑成功".equals(ShadowToast.getTextOfLatestToast())));
        // The stored line ends in CRLF, so the submitted lyric joins its lines with \r\n.
        assertTrue(Served.get("/files/lrc/10011/temp.lrc").contains("[00:00.50]Hello! I'm Tom.\r\n"));
    }

    /** The report counts the editor's shown lines show. */
    private static List<String> count(ListView lines) {
        List<String> counts = new ArrayList<>();
        // Only child views that are laid out are read, not every adapter row; rows scrolled off
        // screen are never counted.
        for (int i = 0; i < lines.getChildCount(); i++) {
            counts.add(((TextView) lines.getChildAt(i).findViewById(R.id.user_edit_error)).getText().toString());
        }
        return counts;
    }
}
