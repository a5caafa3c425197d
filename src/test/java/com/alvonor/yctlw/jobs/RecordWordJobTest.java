package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.record.JapanRecordActivity;
import com.alvonor.yctlw.record.NewRecordActivity;
import com.alvonor.yctlw.views.NewRecordSectionDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * "录音" on the "我的" tab opens the English word recordings; a word not yet recorded is recorded and
 * uploaded, British and American each, and then shows for review; approving a word's recording moves on;
 * 区间选择 pages just the words of the range chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordWordJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void recordedWordIsKeptPerTypeAndShownForReview() {
        JobEnv.login("13800000001");
        NewRecordActivity record = open(true);
        ViewPager pager = (ViewPager) ((ViewGroup) record.findViewById(android.R.id.content)).getChildAt(0);
        // "hello": its British (page 0) and American (page 1) recordings, none yet: recorded and uploaded
        for (int page = 0; page < 2; page++) {
            View view = page(record, page);
            assertEquals(View.GONE, view.findViewById(R.id.new_record_fragment_record_true).getVisibility());
            assertTrue("the page has slid in", JobEnv.settle(record));
            View button = view.findViewById(R.id.new_record_fragment_record);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            long until = System.currentTimeMillis() + 1000;
            JobEnv.waitFor(() -> System.currentTimeMillis() > until);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertTrue("scored", JobEnv.waitFor(() -> view.findViewById(R.id.new_record_result_bg).getVisibility() == View.VISIBLE));
            JobEnv.tap(view.findViewById(R.id.new_record_fragment_record_upload));
            final int next = page + 1;
            assertTrue("uploaded, on to the next page", JobEnv.waitFor(() -> pager.getCurrentItem() == next));
        }

        // Opened again, both recordings of "hello" show for review; approving one moves on.
        NewRecordActivity review = open(false);
        ViewPager pages = (ViewPager) ((ViewGroup) review.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.VISIBLE, page(review, 0).findViewById(R.id.new_record_fragment_record_true).getVisibility());
        assertEquals(View.VISIBLE, page(review, 1).findViewById(R.id.new_record_fragment_record_true).getVisibility());
        JobEnv.tap(page(review, 0).findViewById(R.id.new_record_fragment_record_true));
        assertTrue("on to the word's next recording", JobEnv.waitFor(() -> pages.getCurrentItem() == 1));

        // 区间选择 on the page shown: the range dialog, then only the words numbered 2 to 4, both included ("hi", "name", "goodbye").
        assertTrue("the page has slid in", JobEnv.settle(review));
        JobEnv.tap(page(review, 1).findViewById(R.id.new_record_fragment_range_selection));
        assertTrue("the range dialog", JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewRecordSectionDialog));
        Dialog section = ShadowDialog.getLatestDialog();
        ((EditText) section.findViewById(R.id.new_record_dialog_ed_1)).setText("2");
        ((EditText) section.findViewById(R.id.new_record_dialog_ed_2)).setText("4");
        JobEnv.tap(section.findViewById(R.id.new_record_dialog_sure));
        assertTrue("three words, two pages each", JobEnv.waitFor(() -> pages.getAdapter().getCount() == 6));
        assertEquals("2 hi", ((TextView) page(review, 0).findViewById(R.id.new_record_fragment_word_num)).getText() + " "
                + ((TextView) page(review, 0).findViewById(R.id.new_record_fragment_word_name)).getText());
    }

    @Test
    public void japaneseFilterWithoutWordsKeepsTheWordsPaged() {
        JobEnv.login("13800000001");
        JapanRecordActivity record = japanese();
        ViewPager pager = record.findViewById(R.id.japan_record_view_pager);

        // 正确录音: none yet, so the words stay paged and the next one is swiped to.
        JobEnv.tap(record.findViewById(R.id.japan_record_question_num));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        JobEnv.tap(JobEnv.row(menu.getContentView().findViewById(R.id.question_pop_menu_list), 3));
        assertTrue(JobEnv.waitFor(() -> "该区间没有单词".equals(ShadowToast.getTextOfLatestToast())));
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 10, 0));
        assertTrue(JobEnv.settle(record));
        assertEquals("the next word is shown", 1, pager.getCurrentItem());
    }

    @Test
    public void japaneseRecordingMarkedCorrectWithARangeUploadsTheCut() {
        // Lily: Tom's Japanese words stay unrecorded for the case above
        JobEnv.login("13800000002");
        JapanRecordActivity record = japanese();
        ViewPager pager = record.findViewById(R.id.japan_record_view_pager);
        // 未录音: さくら held for a second, recorded and uploaded
        assertTrue(JobEnv.settle(record));
        View hold = pager.getChildAt(0).findViewById(R.id.japan_record_fragment_record);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        long until = System.currentTimeMillis() + 1000;
        JobEnv.waitFor(() -> System.currentTimeMillis() > until);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        JobEnv.tap(pager.getChildAt(0).findViewById(R.id.japan_record_fragment_upload));
        assertTrue("uploaded, on to the next word", JobEnv.waitFor(() -> pager.getCurrentItem() == 1));

        // 已录音: さくら plays (1 s) under its wave; the host decodes no mp3, so its track is given as PCM
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(record.getExternalFilesDir("Japan") + "/1.mp3"),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 22050, 1), new byte[44100]);
        JobEnv.tap(record.findViewById(R.id.japan_record_question_num));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        JobEnv.tap(JobEnv.row(menu.getContentView().findViewById(R.id.question_pop_menu_list), 1));
        assertTrue(JobEnv.waitFor(() -> pager.getAdapter().getCount() == 1 && JobEnv.settle(record)));
        MediaPlayer player = ReflectionHelpers.getField(record, "mediaPlayer");
        assertTrue("played to its end", JobEnv.waitFor(() -> player.getCurrentPosition() == 1000 && !player.isPlaying()));
        // a frame of the page draws the wave; a tap on it repeats a range; then 正确
        View page = pager.getChildAt(0);
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        JobEnv.touch(record, page.findViewById(R.id.new_record_fragment_repeat_view), null);
        JobEnv.tap(page.findViewById(R.id.japan_record_fragment_true_record));
        assertTrue("the range's cut is uploaded as the word's recording",
                JobEnv.waitFor(() -> Served.get("/api_japan/list?state=1").contains("/1cut.mp3\"")));
    }

    /** "录音" on the "我的" tab (the home screen's start prompts put off where it asks), then "英语": the word recordings, paged. */
    private static NewRecordActivity open(boolean asks) {
        Intent intent = recordPrompt(asks, R.id.message_sure);
        assertEquals(NewRecordActivity.class.getName(), intent.getComponent().getClassName());

        NewRecordActivity record = Robolectric.buildActivity(NewRecordActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) record.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue("the words are paged", JobEnv.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2));
        JobEnv.waitFor(() -> record.findViewById(R.id.new_record_fragment_record_true) != null);
        return record;
    }

    /** "录音" on the "我的" tab (the home screen's start prompts put off where it asks), then that button of its prompt: what it starts. */
    private static Intent recordPrompt(boolean asks, int button) {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        if (asks) {
            JobEnv.putOff();
        }
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_common_tab)).getChildAt(0);
        JobEnv.tap(tabs.getChildAt(3));
        JobEnv.waitFor(() -> button(home.getWindow().getDecorView(), "录音") != null);
        JobEnv.tap(button(home.getWindow().getDecorView(), "录音"));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(button));
        return shadowOf(home).getNextStartedActivity();
    }

    /** "录音" on the "我的" tab (the home screen's start prompts put off), then "取消": the Japanese word recordings, paged. */
    private static JapanRecordActivity japanese() {
        Intent intent = recordPrompt(true, R.id.message_cancel);
        assertEquals(JapanRecordActivity.class.getName(), intent.getComponent().getClassName());
        JapanRecordActivity record = Robolectric.buildActivity(JapanRecordActivity.class, intent).setup().get();
        ViewPager pager = record.findViewById(R.id.japan_record_view_pager);
        assertTrue("the words are paged", JobEnv.waitFor(() -> pager.getAdapter().getCount() > 1));
        return record;
    }

    /** The view of page i (of those the pager has made). */
    private static View page(NewRecordActivity record, int i) {
        return record.getSupportFragmentManager().getFragments().get(i).getView();
    }

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
