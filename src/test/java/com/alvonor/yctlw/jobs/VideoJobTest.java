package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.PlayGrammarVideoActivity;
import com.alvonor.yctlw.activitys.PlayerVideoActivity;
import com.alvonor.yctlw.activitys.VerticalPlayVideoActivity;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 10: a grammar video (book 1183) plays with its question; the right choice is scored on the server.
 * A video of 趣味配音 opens its word questions from the player (one right, one wrong, scored on the server),
 * then its sentence question (辨义, one right, scored on the server);
 * the 说说 category (1058) plays upright.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void grammarVideoQuestionIsAnsweredAndScored() {
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // as HomeFragment.checkJumpActivity opens a lesson of book 1183
        Intent toVideo = new Intent().putExtra("cId", "1183").putExtra("videoId", "11831").putExtra("page", 1).putExtra("uId", "10001");
        PlayGrammarVideoActivity video = Robolectric.buildActivity(PlayGrammarVideoActivity.class, toVideo).setup().get();
        assertTrue(JobEnv.waitFor(() -> video.findViewById(R.id.video_choice_child_list_view) != null));
        ListView options = video.findViewById(R.id.video_choice_child_list_view);
        assertEquals("I ___ Tom.", ((TextView) video.findViewById(R.id.video_choice_child_title_tv)).getText().toString());
        assertEquals(3, options.getAdapter().getCount());
        options.performItemClick(null, 0, 0);
        assertTrue(JobEnv.waitFor(() -> Served.get("/api_question/submitted").contains("\"score\":2")));
    }

    @Test
    public void playerVideoQuestionsAreAnsweredAndScored() {
        JobEnv.login("13800000001");
        // as VideoFragment opens a video of 趣味配音
        Intent toVideo = new Intent().putExtra("dub", 1).putExtra("canDub", false).putExtra("videoDiff", 1).putExtra("cId", "20011").putExtra("uId", "10001");
        PlayerVideoActivity video = Robolectric.buildActivity(PlayerVideoActivity.class, toVideo).setup().get();
        SimpleExoPlayer player = ReflectionHelpers.getField(video, "player");
        assertTrue(JobEnv.waitFor(player::getPlayWhenReady));
        video.findViewById(R.id.video_open_question_bg).performClick();
        assertTrue(JobEnv.waitFor(() -> page(video, 2) != null));
        // the word is spoken, so the video stops (STOP_VIDEO)
        assertFalse(player.getPlayWhenReady());
        choose(page(video, 1), true);
        View second = page(video, 2);
        choose(second, false);
        choose(second, false);
        assertTrue(JobEnv.waitFor(() -> Served.get("/api_question/submitted?cid=20011&qid=0102").split("\"score\"").length == 3));
        String scored = Served.get("/api_question/submitted?cid=20011&qid=0102");
        assertTrue(scored, scored.contains("\"score\":2") && scored.contains("\"score\":0"));
        // 辨义 (0202): the first line's word chosen ("B. little") and submitted
        ((NewSlidingTabLayout) video.findViewById(R.id.video_question_sliding_tab_view)).getTitleView(1).performClick();
        assertTrue(JobEnv.waitFor(() -> page(video, 1) != null && page(video, 1).findViewById(R.id.question_list_view) != null));
        ListView words = page(video, 1).findViewById(R.id.question_list_view);
        for (int i = 0; i < words.getAdapter().getCount(); i++) {
            if (String.valueOf(words.getAdapter().getItem(i)).endsWith(" little")) {
                words.performItemClick(null, i, i);
            }
        }
        page(video, 1).findViewById(R.id.question_state_bt).performClick();
        assertTrue("the server keeps 1.5 for the right sentence choice", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=20011&qid=0202").contains("\"score\":1.5")));
    }

    @Test
    public void talkCategoryPlaysUpright() {
        JobEnv.login("13800000001");
        // as VideoFragment's category 说说 (1058) opens it
        VerticalPlayVideoActivity vertical = Robolectric.buildActivity(VerticalPlayVideoActivity.class).setup().get();
        RecyclerView pages = vertical.findViewById(R.id.vertical_play_video_recycler_view);
        assertTrue(JobEnv.waitFor(() -> ReflectionHelpers.getField(vertical, "player") != null));
        assertTrue(((SimpleExoPlayer) ReflectionHelpers.getField(vertical, "player")).getPlayWhenReady());
        assertEquals(2, pages.getAdapter().getItemCount());
    }

    /** The question page whose title starts with its number, e.g. "1/3：cat". */
    private static View page(PlayerVideoActivity video, int number) {
        ViewPager pager = video.findViewById(R.id.video_lrc_question_view_pager);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.question_title_tv);
            if (title.getText().toString().startsWith(number + "/")) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the option that is (or is not) the meaning of the page's word. */
    private static void choose(View page, boolean right) {
        String title = ((TextView) page.findViewById(R.id.question_title_tv)).getText().toString();
        String word = title.substring(title.indexOf('：') + 1).trim();
        String meaning = "cat".equals(word) ? "n. 猫" : "little".equals(word) ? "adj. 小的" : "adj. 红色的";
        RecyclerView options = page.findViewById(R.id.question_recycler_view);
        for (int i = 0; i < options.getChildCount(); i++) {
            View option = options.getChildAt(i);
            if (((TextView) option.findViewById(R.id.option_tv)).getText().toString().endsWith(meaning) == right) {
                option.performClick();
                JobEnv.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no option for " + word + " in " + title);
    }
}
