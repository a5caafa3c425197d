package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.Utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 18: an exercise's error icon opens the editor on a screenshot; saving uploads it and files the report. */
@RunWith(RobolectricTestRunner.class)
public class ReportErrorJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void savedScreenshotIsReported() throws Exception {
        JobEnv.login("13800000001");
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        // The extras the exercises' error icon passes (DictationChildFragment), the screenshot as data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class);
        intent.putExtra("mId", "10011");
        intent.putExtra("lrcType", LrcParser.getLrcType(5));
        intent.putExtra("time", Utils.playTime(0L, 0));
        intent.putExtra("screenType", 1);
        intent.setData(Uri.fromFile(shot));
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().get();
        editor.findViewById(R.id.edit_save).performClick();
        assertTrue(JobEnv.waitFor(() -> "已提交,谢谢您的反馈".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(editor.isFinishing());
        assertTrue(Served.get("/api_product/errorlist?id=10011").contains("图片"));
    }
}
