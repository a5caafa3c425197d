package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.activitys.SpeechActivity;
import com.alvonor.yctlw.views.NewSlidingTabLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The speech practice's oral translation is scored by the essay scorer from what the user gave, and so is
 * a retelling said in English (pocketsphinx hears it), whose recording then plays back.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void oralTranslationAndRetellAreScored() throws Exception {
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // the first start asks for the grade, then for a promo code and a WeChat binding: all put off
        JobEnv.putOff();
        assertTrue(JobEnv.waitFor(() -> home.findViewById(R.id.casual_tv_5) != null));
        JobEnv.tap(home.findViewById(R.id.casual_tv_5));
        Intent toSpeech = shadowOf(home).getNextStartedActivity();
        assertEquals(SpeechActivity.class.getName(), toSpeech.getComponent().getClassName());
        ActivityController<SpeechActivity> screen = Robolectric.buildActivity(SpeechActivity.class, toSpeech).setup();
        SpeechActivity speech = screen.get();
        NewSlidingTabLayout tabs = speech.findViewById(R.id.question_groups_tab);
        assertTrue(JobEnv.waitFor(() -> speech.findViewById(R.id.sentence_fragment_list) != null));
        assertEquals("单句口译", tabs.getTitleView(2).getText().toString());
        JobEnv.tap(tabs.getTitleView(2));
        assertTrue(JobEnv.waitFor(() -> speech.findViewById(R.id.oral_fragment_trans_ed) != null));

        // held to speak (Debian's test recording), let go: the heard words stand in the box, which the user corrects.
        // 6 words with all 4 main points (hello, Tom, goodbye, Lily): length 6/30 and points 4/4, so 60.
        JobEnv.say("/usr/share/pocketsphinx/test/data/goforward.raw");
        View hold = speech.findViewById(R.id.oral_fragment_trans);
        assertTrue(hold.isShown() && hold.getWidth() > 0 && hold.getHeight() > 0);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        TextView heard = speech.findViewById(R.id.oral_fragment_record_text);
        assertTrue(JobEnv.waitForTool(() -> heard.getText().toString().equals("go forward ten meters")));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        EditText box = speech.findViewById(R.id.oral_fragment_trans_ed);
        assertTrue(JobEnv.waitForTool(() -> box.getText().toString().equals("go forward ten meters")));
        box.setText("Hello, I am Tom. Goodbye, Lily!");
        JobEnv.tap(speech.findViewById(R.id.oral_fragment_sure));
        JobEnv.waitFor(() -> false);
        JobEnv.tap(speech.findViewById(R.id.oral_fragment_submit));
        TextView score = speech.findViewById(R.id.oral_child_fragment_score);
        assertTrue(JobEnv.waitFor(() -> score.getText().length() > 0));
        assertEquals("60", score.getText().toString());
        assertEquals("内容：100", ((TextView) speech.findViewById(R.id.oral_child_fragment_score_3)).getText().toString());
        // the server keeps the question's share of it: 1 sentence given, none with errors, 1 x 2 x 60 / 100 = 1.2
        assertTrue("kept 1.2", JobEnv.waitFor(() -> Served.get("/api_question/submitted?cid=10011&qid=0307")
                .matches("(?s).*\"score\":1\\.2\\b.*")));

        // 复述: tapped to start, 重做 while recording, tapped again and English said (Debian's test recordings), heard
        // as it is said: only the new take's words
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        JobEnv.tap(tabs.getTitleView(3));
        // its lines loaded: the loading dialog closed
        assertTrue(JobEnv.waitFor(() -> speech.findViewById(R.id.new_retell_fragment_trans) != null && !ShadowDialog.getLatestDialog().isShowing()));
        EditText said = speech.findViewById(R.id.new_retell_fragment_trans_ed);
        JobEnv.say("/usr/share/pocketsphinx/test/data/numbers.raw");
        JobEnv.tap(speech.findViewById(R.id.new_retell_fragment_trans));
        assertTrue("heard", JobEnv.waitForTool(() -> said.getText().length() > 0));
        JobEnv.tap(speech.findViewById(R.id.new_retell_fragment_redo));
        assertEquals("", said.getText().toString());
        JobEnv.say("/usr/share/pocketsphinx/test/data/goforward.raw");
        JobEnv.tap(speech.findViewById(R.id.new_retell_fragment_trans));
        assertTrue("heard again", JobEnv.waitForTool(() -> said.getText().length() > 0));
        assertEquals("go forward ten meters", said.getText().toString());
        JobEnv.tap(speech.findViewById(R.id.new_retell_fragment_trans));
        TextView retold = speech.findViewById(R.id.new_retell_fragment_score);
        assertTrue("scored", JobEnv.waitForTool(() -> retold.getText().length() > 0));
        // 4 words of the 30 asked for, none of the main points: lexicon 1 (shown 10), total 0
        assertEquals("词汇：10", ((TextView) speech.findViewById(R.id.new_retell_fragment_score_1)).getText().toString());
        assertEquals("0", retold.getText().toString());
        // its recording plays back
        TextView replay = speech.findViewById(R.id.new_retell_fragment_submit);
        assertTrue(JobEnv.waitForTool(() -> replay.getVisibility() == View.VISIBLE));
        JobEnv.tap(replay);
        assertEquals(speech.getString(R.string.stop), replay.getText().toString());

        // 下一题: Lesson 2 (10012) opens on 辩音; its 复述's 下一题 then goes on past the quizzes 10013 and 10014, which
        // have no lines, to Lesson 3 (10021)
        JobEnv.tap(speech.findViewById(R.id.oral_fragment_next));
        assertTrue(JobEnv.waitFor(() -> speech.findViewById(R.id.sentence_fragment_list) != null));
        JobEnv.tap(tabs.getTitleView(3));
        assertTrue(JobEnv.waitFor(() -> hints(speech).startsWith("你叫什么名字？")));
        JobEnv.tap(speech.findViewById(R.id.oral_fragment_next));
        assertTrue("10013", JobEnv.waitFor(() -> "没有音频可播放".equals(ShadowToast.getTextOfLatestToast())));
        JobEnv.tap(speech.findViewById(R.id.oral_fragment_next));
        JobEnv.tap(speech.findViewById(R.id.oral_fragment_next));
        assertTrue(JobEnv.waitFor(() -> speech.findViewById(R.id.sentence_fragment_list) != null));
        JobEnv.tap(tabs.getTitleView(3));
        assertTrue(JobEnv.waitFor(() -> hints(speech).startsWith("我看到红色和黄色。")));

        // 下一题 opens Lesson 4 (10022) on 辩音, and the phone is turned before its questions come (the server held till
        // then): the turned screen loads and shows them, the page left behind drops their late answers
        synchronized (JobEnv.server) {
            JobEnv.tap(speech.findViewById(R.id.oral_fragment_next));
            assertTrue(JobEnv.waitFor(() -> speech.findViewById(R.id.sentence_overall_word_fragment_view_pager) != null));
            RuntimeEnvironment.setQualifiers("+land");
            screen.configurationChange().visible();
        }
        assertTrue(JobEnv.waitFor(() -> screen.get().findViewById(R.id.sentence_fragment_list) != null));

        // the turned screen (Lesson 1 again) on 单句口译, its page of lines shown, the phone turned back: it opens again
        SpeechActivity turned = screen.get();
        JobEnv.tap(((NewSlidingTabLayout) turned.findViewById(R.id.question_groups_tab)).getTitleView(2));
        assertTrue(JobEnv.waitFor(() -> turned.findViewById(R.id.oral_child_fragment_question_title_list) != null));
        RuntimeEnvironment.setQualifiers("+port");
        screen.configurationChange().visible();
        assertTrue(JobEnv.waitFor(() -> screen.get().findViewById(R.id.sentence_fragment_list) != null));
    }

    /** The Chinese lines 复述 shows ("" while its page is being made). */
    private static String hints(SpeechActivity speech) {
        TextView cn = speech.findViewById(R.id.new_retell_fragment_cn_tv);
        return cn == null ? "" : cn.getText().toString();
    }
}
