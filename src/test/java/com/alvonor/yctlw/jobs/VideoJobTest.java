package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChoiceClassActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.activitys.PlayGrammarVideoActivity;
import com.alvonor.yctlw.activitys.PlayerVideoActivity;
import com.alvonor.yctlw.activitys.VerticalPlayVideoActivity;
import com.alvonor.yctlw.adapter.VideoAdapter;
import com.alvonor.yctlw.entity.VideoCoverEntity;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Job 10: a grammar video (book 1183) plays with its question; the right choice is scored on the server.
 * 推荐 of the video column lists each video once; its 趣味配音 video opens its word questions from the player
 * (one right, one wrong, scored on the server), then its sentence questions (辨义, titled with the line, each
 * answered), then 说 follow-reads every line, the last one too, each scored on the server;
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
    public void playerVideoQuestionsAreAnsweredAndScored() throws Exception {
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        JobEnv.tone(16000);
        // home -> 视频 -> 推荐: each video once; "The little cat" tapped
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        JobEnv.waitFor(() -> home.findViewById(R.id.fun_title_bg_1) != null);
        home.findViewById(R.id.fun_title_bg_1).performClick();
        ChoiceClassActivity column = Robolectric.buildActivity(ChoiceClassActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView covers = column.findViewById(R.id.video_fragment_recycler);
        assertTrue(JobEnv.waitFor(() -> covers.getAdapter() != null && !((VideoAdapter) covers.getAdapter()).getData().isEmpty()
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0));
        List<String> listed = new ArrayList<>();
        for (VideoCoverEntity.VideoCover cover : ((VideoAdapter) covers.getAdapter()).getData()) {
            listed.add(cover.getCid());
        }
        assertEquals(listed.toString(), new HashSet<>(listed).size(), listed.size());
        covers.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        covers.layout(0, 0, 1000, 3000);
        covers.getChildAt(listed.indexOf("20011")).performClick();
        PlayerVideoActivity video = Robolectric.buildActivity(PlayerVideoActivity.class, shadowOf(column).getNextStartedActivity()).setup().get();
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
        // 辨义 (0202): each page titled with its line; the heard word chosen and submitted
        ((NewSlidingTabLayout) video.findViewById(R.id.video_question_sliding_tab_view)).getTitleView(1).performClick();
        assertTrue(JobEnv.waitFor(() -> page(video, 1) != null && page(video, 1).findViewById(R.id.question_list_view) != null));
        assertEquals("1/2：Look at the little cat.", ((TextView) page(video, 1).findViewById(R.id.question_title_tv)).getText().toString());
        hear(page(video, 1), "little");
        assertTrue("the server keeps 1.5 for the right sentence choice", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=20011&qid=0202").contains("\"score\":1.5")));
        assertTrue(JobEnv.waitFor(() -> page(video, 2) != null));
        assertEquals("2/2：It is red.", ((TextView) page(video, 2).findViewById(R.id.question_title_tv)).getText().toString());
        hear(page(video, 2), "red");
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message_sure) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.message_sure).performClick();
        // then 说: follow-read from the first line; every line, the last one too, is recorded and scored
        video.findViewById(R.id.video_study_3).performClick();
        JobEnv.waitFor(() -> true);
        RecyclerView lines = video.findViewById(R.id.video_lrc_recycler_view);
        lines.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 1000, 1000);
        lines.getChildAt(0).performClick();
        video.findViewById(R.id.video_read).performClick();
        // each line plays and is recorded (twice its length) on the looper's clock; the voice is scored in real time
        String read = "";
        for (int frame = 0; frame < 600 && read.split("\"score\"").length < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            read = Served.get("/api_question/submitted?cid=20011&qid=0502");
        }
        assertTrue(read, read.contains("\"qid\":\"2001105021001\"") && read.contains("\"qid\":\"2001105021002\""));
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

    /** Chooses the heard word on a 辨义 page and submits it. */
    private static void hear(View page, String word) {
        ListView words = page.findViewById(R.id.question_list_view);
        for (int i = 0; i < words.getAdapter().getCount(); i++) {
            if (String.valueOf(words.getAdapter().getItem(i)).endsWith(" " + word)) {
                words.performItemClick(null, i, i);
            }
        }
        page.findViewById(R.id.question_state_bt).performClick();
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
