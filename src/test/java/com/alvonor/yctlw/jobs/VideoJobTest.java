package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChoiceClassActivity;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.activitys.PlayGrammarVideoActivity;
import com.alvonor.yctlw.activitys.PlayerVideoActivity;
import com.alvonor.yctlw.activitys.VerticalPlayVideoActivity;
import com.alvonor.yctlw.activitys.VideoQuestionActivity;
import com.alvonor.yctlw.adapter.VideoAdapter;
import com.alvonor.yctlw.entity.VideoCoverEntity;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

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
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A grammar video (book 1183) plays with its question; the right choice is scored on the server.
 * 推荐 of the video column lists each video once, a search typed quickly there too; its 趣味配音 video opens its word questions from the player
 * (one right, one wrong, scored on the server), then its sentence questions (辨义, titled with the line, each
 * answered), then 说 follow-reads every line, the last one too, each scored on the server;
 * its view's 重播本句 replays the line being read; The little cat played to its end opens its questions by itself, then a tap
 * on My book in its 视频 list plays that video with no questions opening, and 上一个
 * back to the video practised before opens its saved questions at 练习;
 * a question video of 语法视频 (11831) plays by itself and pauses and plays by
 * its 播放/暂停, turned asks 是否继续学习 again with no 出错了 and 继续 shows its question, and opened again and left
 * before its questions come, drops their late answer; the 说说 category
 * (1058) plays upright.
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
        JobEnv.tap(options.getChildAt(0));
        assertTrue(JobEnv.waitFor(() -> Served.get("/api_question/submitted").contains("\"score\":2")));
    }

    @Test
    public void playerVideoQuestionsAreAnsweredAndScored() throws Exception {
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        JobEnv.tone(16000);
        // home -> 视频 -> 推荐: each video once; "The little cat" tapped
        NewHomeActivity home = home();
        JobEnv.tap(home.findViewById(R.id.fun_title_bg_1));
        ChoiceClassActivity column = Robolectric.buildActivity(ChoiceClassActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView covers = column.findViewById(R.id.video_fragment_recycler);
        assertTrue(JobEnv.waitFor(() -> covers.getAdapter() != null && !((VideoAdapter) covers.getAdapter()).getData().isEmpty()
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0));
        List<String> listed = new ArrayList<>();
        for (VideoCoverEntity.VideoCover cover : ((VideoAdapter) covers.getAdapter()).getData()) {
            listed.add(cover.getCid());
        }
        assertEquals(listed.toString(), new HashSet<>(listed).size(), listed.size());
        covers.scrollToPosition(listed.indexOf("20011"));
        JobEnv.waitFor(() -> true);
        JobEnv.tap(covers.findViewHolderForAdapterPosition(listed.indexOf("20011")).itemView);
        ActivityController<PlayerVideoActivity> screen = Robolectric.buildActivity(PlayerVideoActivity.class, shadowOf(column).getNextStartedActivity()).setup();
        PlayerVideoActivity video = screen.get();
        SimpleExoPlayer player = ReflectionHelpers.getField(video, "player");
        assertTrue(JobEnv.waitFor(player::getPlayWhenReady));
        JobEnv.tap(video.findViewById(R.id.video_open_question_bg));
        assertTrue(JobEnv.waitFor(() -> page(video, 2) != null));
        // the word is spoken, so the video stops (STOP_VIDEO)
        assertFalse(player.getPlayWhenReady());
        choose(page(video, 1), true);
        View second = inSight(video, 2);
        choose(second, false);
        // the first miss: 答错了,还有1次机会 (提示), answered by its 确定 before the second try
        JobEnv.answer("答错了,还有1次机会");
        choose(second, false);
        assertTrue(JobEnv.waitFor(() -> Served.get("/api_question/submitted?cid=20011&qid=0102").split("\"score\"").length == 3));
        String scored = Served.get("/api_question/submitted?cid=20011&qid=0102");
        assertTrue(scored, scored.contains("\"score\":2") && scored.contains("\"score\":0"));
        // 辨义 (0202): each page titled with its line; the heard word chosen and submitted
        JobEnv.tap(((NewSlidingTabLayout) video.findViewById(R.id.video_question_sliding_tab_view)).getTitleView(1));
        assertTrue(JobEnv.waitFor(() -> page(video, 1) != null && page(video, 1).findViewById(R.id.question_list_view) != null));
        assertEquals("1/2：Look at the little cat.", ((TextView) page(video, 1).findViewById(R.id.question_title_tv)).getText().toString());
        hear(page(video, 1), "little");
        assertTrue("the server keeps 1.5 for the right sentence choice", JobEnv.waitFor(() ->
                Served.get("/api_question/submitted?cid=20011&qid=0202").contains("\"score\":1.5")));
        inSight(video, 2);
        assertEquals("2/2：It is red.", ((TextView) page(video, 2).findViewById(R.id.question_title_tv)).getText().toString());
        hear(page(video, 2), "red");
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message_sure) != null));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        // then 说: follow-read from the first line; every line, the last one too, is recorded and scored
        JobEnv.tap(video.findViewById(R.id.video_study_3));
        JobEnv.waitFor(() -> true);
        RecyclerView lines = video.findViewById(R.id.video_lrc_recycler_view);
        JobEnv.tap(lines.getChildAt(0));
        JobEnv.tap(video.findViewById(R.id.video_read));
        // the first line's recording shows the view's 重播本句: a tap plays the line again from its start
        View view = video.findViewById(R.id.play_video_player_view);
        for (int frame = 0; frame < 600 && JobEnv.shown(view, "重播本句") == null; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        long lineEnd = player.getCurrentPosition();
        JobEnv.tap(JobEnv.shown(view, "重播本句"));
        assertTrue(player.getPlayWhenReady() && JobEnv.shown(view, "重播本句") == null);
        assertTrue("at " + player.getCurrentPosition() + ", the line ended at " + lineEnd,
                JobEnv.waitFor(() -> player.getCurrentPosition() < lineEnd));
        // each line plays and is recorded (twice its length) on the looper's clock; the voice is scored in real time
        String read = "";
        for (int frame = 0; frame < 600 && read.split("\"score\"").length < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            read = Served.get("/api_question/submitted?cid=20011&qid=0502");
        }
        assertTrue(read, read.contains("\"qid\":\"2001105021001\"") && read.contains("\"qid\":\"2001105021002\""));
        // the phone turned after its sentence questions (辨义): the turned screen plays the video again
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertTrue(JobEnv.waitFor(() -> ReflectionHelpers.<SimpleExoPlayer>getField(screen.get(), "player").getPlayWhenReady()));
    }

    @Test
    public void quickSearchListsTheLastWordsVideosOnce() {
        JobEnv.login("13800000001");
        // home -> 视频 -> 推荐; "th" typed quickly: the answer for "t" comes after "h" is typed
        NewHomeActivity home = home();
        JobEnv.tap(home.findViewById(R.id.fun_title_bg_1));
        ChoiceClassActivity column = Robolectric.buildActivity(ChoiceClassActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView covers = column.findViewById(R.id.video_fragment_recycler);
        assertTrue(JobEnv.waitFor(() -> covers.getAdapter() != null && !((VideoAdapter) covers.getAdapter()).getData().isEmpty()
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0));
        TextView search = column.findViewById(R.id.video_search_ed);
        JobEnv.tap(search);
        search.append("t");
        search.append("h");
        assertTrue(JobEnv.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0));
        List<String> listed = new ArrayList<>();
        for (VideoCoverEntity.VideoCover cover : ((VideoAdapter) covers.getAdapter()).getData()) {
            assertTrue(cover.getCourse_name(), cover.getCourse_name().toLowerCase().contains("th"));
            listed.add(cover.getCid());
        }
        assertEquals(listed.toString(), new HashSet<>(listed).size(), listed.size());
    }

    @Test
    public void videoListPlaysTheTappedVideo() {
        JobEnv.login("13800000002");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // as VideoFragment opens The little cat (20011); its 视频 list holds its unit's videos, My book (20012) second
        Intent toVideo = new Intent().putExtra("cId", "20011").putExtra("uId", "10002").putExtra("dub", 1);
        ActivityController<PlayerVideoActivity> screen = Robolectric.buildActivity(PlayerVideoActivity.class, toVideo).setup();
        PlayerVideoActivity video = screen.get();
        SimpleExoPlayer player = ReflectionHelpers.getField(video, "player");
        // 20011 played to its end opens its questions by itself (关闭): they are saved when their page goes
        assertTrue(JobEnv.waitFor(() -> player.getPlaybackState() == Player.STATE_ENDED && page(video, 1) != null));
        JobEnv.tap(video.findViewById(R.id.video_question_close_tv));
        JobEnv.tap(video.findViewById(R.id.view1));
        RecyclerView videos = video.findViewById(R.id.video_list_recycler_view);
        assertTrue(JobEnv.waitFor(() -> videos.getChildCount() == 2));
        // tapped when the 100 ms progress check is due, before 20012's data can come: the end is 20011's alone
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        JobEnv.tapPlaying(videos.findContainingItemView(JobEnv.shown(videos, "2")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("20011's end opened 20012's questions", video.findViewById(R.id.video_question_bg).isShown());
        DataSource played = DataSource.toDataSource(JobEnv.server.url() + "/files/video/20012.mp4");
        assertTrue(JobEnv.waitFor(() -> player.getPlayWhenReady()
                && played.equals(shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).getDataSource())));
        // 上一个 back to 20011 (加载中... until its data has come): 练习 builds its questions from the saved ones
        JobEnv.tapPlaying(JobEnv.shown(video.findViewById(R.id.play_video_player_view), "上一个"));
        assertTrue(JobEnv.waitFor(() -> "20011".equals(ReflectionHelpers.getField(video, "videoId")) && player.getPlayWhenReady()
                && !ReflectionHelpers.<Dialog>getField(video, "dialog").isShowing()));
        JobEnv.tap(video.findViewById(R.id.video_open_question_bg));
        assertTrue(JobEnv.waitFor(() -> page(video, 1) != null));
        // the phone turned with its word questions open: the turned screen plays 20011 again
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertTrue(JobEnv.waitFor(() -> ReflectionHelpers.<SimpleExoPlayer>getField(screen.get(), "player").getPlayWhenReady()));
    }

    @Test
    public void questionVideoPlaysAndPauses() {
        JobEnv.login("13800000001");
        // the video is prepared 100 ms (of the looper's clock) after it is set: the screen, which plays it once ready, opens before
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 100));
        // home -> 语法视频 (book 1183) -> I am, you are (11831, question type 0): its question video, with 听力选择
        Application app = RuntimeEnvironment.getApplication();
        NewHomeActivity home = home();
        shadowOf(app).clearNextStartedActivities();
        JobEnv.tap(home.findViewById(R.id.home_class_2));
        Intent toClass = shadowOf(app).getNextStartedActivity();
        JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", MusicApplication.the().getUserInfo().getUid()));
        ExpandableListView units = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get().findViewById(R.id.new_class_expand_list);
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        JobEnv.tap(JobEnv.lesson(units, "be 动词", "I am, you are"));
        assertTrue(JobEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent toVideo = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoQuestionActivity.class.getName(), toVideo.getComponent().getClassName());
        ActivityController<VideoQuestionActivity> screen = Robolectric.buildActivity(VideoQuestionActivity.class, toVideo).setup();
        VideoQuestionActivity video = screen.get();
        SimpleExoPlayer player = ReflectionHelpers.getField(video, "player");
        // its questions set, it plays by itself; its 播放/暂停 pauses it, plays it again and pauses it
        assertTrue(JobEnv.playUntil(() -> player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY));
        View view = video.findViewById(R.id.play_view);
        JobEnv.tapPlaying(JobEnv.shown(view, "播放/暂停"));
        assertFalse(player.getPlayWhenReady());
        JobEnv.tap(JobEnv.shown(view, "播放/暂停"));
        assertTrue(player.getPlayWhenReady());
        JobEnv.tapPlaying(JobEnv.shown(view, "播放/暂停"));
        assertFalse(player.getPlayWhenReady());
        // the phone turned: the turned screen asks 是否继续学习 with no 出错了 shown, and 继续 opens its questions
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange().visible();
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && JobEnv.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否继续学习") != null
                && OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0));
        assertNotEquals("出错了", ShadowToast.getTextOfLatestToast());
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        assertTrue(JobEnv.playUntil(() -> JobEnv.shown(screen.get().findViewById(R.id.video_question_view_pager), "I ___ Tom.") != null));

        // left, opened again, 是否继续学习 declined (取消) and the screen left before its questions come (the server held
        // till then): the page left behind drops their late answer
        screen.pause().stop().destroy();
        ActivityController<VideoQuestionActivity> again = Robolectric.buildActivity(VideoQuestionActivity.class, toVideo).setup();
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && JobEnv.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否继续学习") != null));
        synchronized (JobEnv.server) {
            JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_cancel));
            assertTrue(JobEnv.playUntil(() -> again.get().findViewById(R.id.video_choice_view_pager) != null));
            again.pause().stop().destroy();
        }
        assertTrue(JobEnv.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0));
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

    /** The home screen, its first start answered as a user does: the grade chooser, the promo code and the WeChat prompts put off (取消). */
    private static NewHomeActivity home() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        JobEnv.putOff();
        return home;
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

    /** The question page with that number once the pager has scrolled it into sight. */
    private static View inSight(PlayerVideoActivity video, int number) {
        ViewPager pager = video.findViewById(R.id.video_lrc_question_view_pager);
        assertTrue(JobEnv.waitFor(() -> page(video, number) != null) && JobEnv.settle(video)
                && page(video, number).getLeft() == pager.getScrollX());
        return page(video, number);
    }

    /** Chooses the heard word on a 辨义 page and submits it. */
    private static void hear(View page, String word) {
        ListView words = page.findViewById(R.id.question_list_view);
        for (int i = 0; i < words.getAdapter().getCount(); i++) {
            if (String.valueOf(words.getAdapter().getItem(i)).endsWith(" " + word)) {
                JobEnv.tap(words.getChildAt(i - words.getFirstVisiblePosition()));
            }
        }
        JobEnv.tap(page.findViewById(R.id.question_state_bt));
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
                JobEnv.tap(option);
                JobEnv.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no option for " + word + " in " + title);
    }
}
