package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.SpeechActivity;
import com.alvonor.yctlw.views.NewSlidingTabLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Job 9: the speech practice's oral translation is scored by the essay scorer from what the user gave, and so is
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
        // HomeFragment casual_tv_5
        Intent toSpeech = new Intent().putExtra("uId", "10001").putExtra("type", 0).putExtra("titleType", 2);
        SpeechActivity speech = Robolectric.buildActivity(SpeechActivity.class, toSpeech).setup().get();
        NewSlidingTabLayout tabs = speech.findViewById(R.id.question_groups_tab);
        assertTrue(JobEnv.waitFor(() -> speech.findViewById(R.id.sentence_fragment_list) != null));
        assertEquals("单句口译", tabs.getTitleView(2).getText().toString());
        tabs.getTitleView(2).performClick();
        assertTrue(JobEnv.waitFor(() -> speech.findViewById(R.id.oral_fragment_trans_ed) != null));

        // held to speak (Debian's test recording), let go: the heard words stand in the box, which the user corrects.
        // 15 words with "hello" and "Tom" of the 4 main points: length 15/30 and points 2/4, so 50.
        JobEnv.say("/usr/share/pocketsphinx/test/data/goforward.raw");
        View hold = shown(speech, R.id.oral_fragment_trans);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        TextView heard = speech.findViewById(R.id.oral_fragment_record_text);
        assertTrue(JobEnv.waitForTool(() -> heard.getText().toString().equals("go forward ten meters")));
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        EditText box = (EditText) shown(speech, R.id.oral_fragment_trans_ed);
        assertTrue(JobEnv.waitForTool(() -> box.getText().toString().equals("go forward ten meters")));
        box.setText("Hello I am Tom and I am nine years old and I like my school");
        shown(speech, R.id.oral_fragment_sure).performClick();
        JobEnv.waitFor(() -> false);
        speech.findViewById(R.id.oral_fragment_submit).performClick();
        TextView score = speech.findViewById(R.id.oral_child_fragment_score);
        assertTrue(JobEnv.waitFor(() -> score.getText().length() > 0));
        assertEquals("50", score.getText().toString());

        // 复述: tapped to start and to stop, English said between (Debian's test recording) and heard as it is said
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        tabs.getTitleView(3).performClick();
        assertTrue(JobEnv.waitFor(() -> speech.findViewById(R.id.new_retell_fragment_trans) != null));
        JobEnv.say("/usr/share/pocketsphinx/test/data/goforward.raw");
        speech.findViewById(R.id.new_retell_fragment_trans).performClick();
        EditText said = speech.findViewById(R.id.new_retell_fragment_trans_ed);
        assertTrue("heard", JobEnv.waitForTool(() -> said.getText().toString().equals("go forward ten meters")));
        speech.findViewById(R.id.new_retell_fragment_trans).performClick();
        TextView retold = speech.findViewById(R.id.new_retell_fragment_score);
        assertTrue("scored", JobEnv.waitForTool(() -> retold.getText().length() > 0));
        // 4 words of the 30 asked for, none of the main points: lexicon 1 (shown 10), total 0
        assertEquals("词汇：10", ((TextView) speech.findViewById(R.id.new_retell_fragment_score_1)).getText().toString());
        assertEquals("0", retold.getText().toString());
        // its recording plays back
        TextView replay = speech.findViewById(R.id.new_retell_fragment_submit);
        assertTrue(JobEnv.waitForTool(() -> replay.getVisibility() == View.VISIBLE));
        replay.performClick();
        assertEquals(speech.getString(R.string.stop), replay.getText().toString());
    }

    /** The view, once the screen laid out as a phone's (1080 x 1920) shows it with a size. */
    private static View shown(SpeechActivity screen, int id) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View view = screen.findViewById(id);
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }
}
