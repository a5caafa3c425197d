/*
 * Drives the home screen's translation entry through all three of its tabs in one test, against
 * the server that JobEnv starts once for the class and stops after it. The home screen opens
 * ChoiceClassActivity, and the test builds that screen from the intent the home screen started.
 * The text tab (index 1) translates two typed lines into a history list, and the voice tab (index
 * 0) translates two recordings queued by JobEnv.say while its button is held. The photo tab (index
 * 2) answers the camera request with a bitmap drawn by printed, and shown lets each tab's page
 * slide in before its views are looked up.
 */
package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChoiceClassActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.flyco.tablayout.SlidingTabLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * The home screen's translation entry translates a typed line (the server stands in for Baidu), a line
 * spoken in English (pocketsphinx hears it) and a photo of printed English (tesseract reads it).
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void typedSpokenAndPhotographedLinesAreTranslated() throws Exception {
        JobEnv.login("13800000001");
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // the first start asks for the grade, then for a promo code and a WeChat binding: all put off
        JobEnv.putOff();
        JobEnv.waitFor(() -> home.findViewById(R.id.home_class_5) != null);
        JobEnv.tap(home.findViewById(R.id.home_class_5));
        // The screen is not started by Robolectric itself; the intent that the tap queued is taken
        // here and used to build the next activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChoiceClassActivity.class.getName(), intent.getComponent().getClassName());
        ChoiceClassActivity trans = Robolectric.buildActivity(ChoiceClassActivity.class, intent).setup().get();
        JobEnv.waitFor(() -> trans.findViewById(R.id.trans_fragment_edit) != null);
        JobEnv.tap(((SlidingTabLayout) trans.findViewById(R.id.trans_tab)).getTitleView(1));
        ((EditText) shown(trans, R.id.trans_fragment_edit)).setText("Goodbye, Lily!");
        JobEnv.tap(shown(trans, R.id.trans_fragment_change_sure));
        ListView history = trans.findViewById(R.id.trans_fragment_list);
        // The adapter's count is the signal that the server's answer has come back: one row per
        // translated line.
        assertTrue("translated", JobEnv.waitFor(() -> history.getAdapter().getCount() == 1));
        // getView with a null convertView builds a new row from the adapter, so the check works
        // whether or not the list has laid out its children.
        TextView row = history.getAdapter().getView(0, null, history).findViewById(R.id.trans_adapter_trans_2);
        assertEquals("再见，莉莉！", row.getText().toString().trim());
        // Chinese into English (the choice shown, 英语): no word of it is given in Japanese
        ((EditText) shown(trans, R.id.trans_fragment_edit)).setText("谢谢 老师");
        JobEnv.tap(shown(trans, R.id.trans_fragment_change_sure));
        assertTrue("translated", JobEnv.waitFor(() -> history.getAdapter().getCount() == 2));
        // The test expects the newer line at position 1, and this Chinese-to-English row is read
        // from trans_adapter_trans_1 rather than trans_adapter_trans_2.
        row = history.getAdapter().getView(1, null, history).findViewById(R.id.trans_adapter_trans_1);
        // InHiragana and InKatakana are Unicode block classes, so any single kana anywhere in the
        // text fails the check, and the text becomes the failure message.
        assertFalse(row.getText().toString(), row.getText().toString().matches(".*[\\p{InHiragana}\\p{InKatakana}].*"));

        // voice tab: English said (Debian's test recording) while its button is held
        JobEnv.tap(((SlidingTabLayout) trans.findViewById(R.id.trans_tab)).getTitleView(0));
        JobEnv.say("/usr/share/pocketsphinx/test/data/goforward.raw");
        View hold = shown(trans, R.id.voice_trans_fragment_record_bg_2);
        // The event (down and event time 0, at 0,0, no meta state) goes straight to the view, so
        // the button stays held until the ACTION_UP below; the heard text is checked in between,
        // while it is still held.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        TextView heard = trans.findViewById(R.id.voice_trans_record_text);
        assertTrue("heard", JobEnv.waitForTool(() -> heard.getText().toString().equals("go forward ten meters")));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ListView voice = trans.findViewById(R.id.voice_trans_fragment_list);
        // The row only appears after the button is let go, which ends the recording.
        assertTrue("spoken line translated", JobEnv.waitForTool(() -> voice.getAdapter().getCount() == 1));
        View said = voice.getAdapter().getView(0, null, voice);
        assertEquals("go forward ten meters", ((TextView) said.findViewById(R.id.trans_adapter_title_2)).getText().toString());
        assertEquals("去向前十米", ((TextView) said.findViewById(R.id.trans_adapter_trans_2)).getText().toString());
        // a second line said (Debian's other test recording) on the same button
        JobEnv.say("/usr/share/pocketsphinx/test/data/something.raw");
        // The same view is held again; the list must grow to 2 rows and keep the first line at
        // position 0.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue("heard", JobEnv.waitForTool(() -> heard.getText().toString().equals("go somewhere and do something")));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue("second line translated", JobEnv.waitForTool(() -> voice.getAdapter().getCount() == 2));
        said = voice.getAdapter().getView(1, null, voice);
        assertEquals("go somewhere and do something", ((TextView) said.findViewById(R.id.trans_adapter_title_2)).getText().toString());
        assertEquals("去某处和做某事", ((TextView) said.findViewById(R.id.trans_adapter_trans_2)).getText().toString());

        // photo tab, no language chosen: a camera photo of a printed line
        JobEnv.tap(((SlidingTabLayout) trans.findViewById(R.id.trans_tab)).getTitleView(2));
        JobEnv.tap(shown(trans, R.id.photo_trans_fragment_record_bg_1));
        // The camera tap is expected to go through startActivityForResult with the standard
        // capture action, which the next line checks.
        Intent camera = shadowOf(trans).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // With no output URI, ACTION_IMAGE_CAPTURE hands back its thumbnail as the "data" extra,
        // so the bitmap is passed under that key.
        shadowOf(trans).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", printed("Goodbye, Lily!")));
        ListView photos = trans.findViewById(R.id.photo_trans_fragment_list);
        assertTrue("photo translated", JobEnv.waitForTool(() -> photos.getAdapter().getCount() == 1));
        View read = photos.getAdapter().getView(0, null, photos);
        assertEquals("Goodbye, Lily!", ((TextView) read.findViewById(R.id.trans_adapter_title_2)).getText().toString());
        assertEquals("再见，莉莉！", ((TextView) read.findViewById(R.id.trans_adapter_trans_2)).getText().toString());
    }

    /** A camera thumbnail: black print on white. */
    private static Bitmap printed(String text) {
        // A 480 x 90 RGB canvas, wide enough for a short line at 40 points.
        BufferedImage image = new BufferedImage(480, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 480, 90);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
        // The text starts 30 px in, with its baseline at y = 60, so 40-point glyphs fit inside the
        // 90 px height.
        g.drawString(text, 30, 60);
        g.dispose();
        Bitmap bitmap = Bitmap.createBitmap(480, 90, Bitmap.Config.ARGB_8888);
        // getRGB returns 480 x 90 = 43200 ints in rows of 480, and setPixels reads them back with
        // the same stride of 480 from offset 0.
        bitmap.setPixels(image.getRGB(0, 0, 480, 90, null, 0, 480), 0, 480, 0, 0, 480, 90);
        return bitmap;
    }

    /** The view of that id once the tab's page has slid in. */
    private static View shown(Activity screen, int id) {
        // If JobEnv.settle returns false, the test fails here with "shown" instead of returning a
        // view from a page that is still moving.
        assertTrue("shown", JobEnv.settle(screen));
        return screen.findViewById(id);
    }
}
