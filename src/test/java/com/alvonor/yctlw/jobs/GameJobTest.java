package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ConnectGameActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.activitys.RhythmGameActivity;
import com.alvonor.yctlw.activitys.TranslationGameActivity;
import com.alvonor.yctlw.fragments.ConnectGameFragment;
import com.alvonor.yctlw.fragments.GameFragment;
import com.alvonor.yctlw.fragments.RhythmGameFragment;
import com.alvonor.yctlw.views.ConnectGameView;
import com.alvonor.yctlw.views.TextMoveView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** The games tab's word-matching, rhythm and translation games, each played from its first level. */
@RunWith(RobolectricTestRunner.class)
public class GameJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void connectWordsBoardIsFinished() {
        JobEnv.login("13800000001");
        ConnectGameActivity connect = Robolectric.buildActivity(ConnectGameActivity.class, fromGamesTab("单词连连看")).setup().get();
        assertTrue(JobEnv.waitFor(() -> connect.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof ConnectGameFragment));
        ConnectGameView board = connect.findViewById(R.id.connect_game_view);
        TextView score = connect.findViewById(R.id.tv_score);
        assertTrue(JobEnv.waitFor(() -> board.getWidth() > 0 && score.length() > 0));
        int before = Integer.parseInt(score.getText().toString());

        // The 5x5 board of type 55: cat (0,0)-猫 (0,4), dog (1,0)-狗 (4,4), bird (2,0)-鸟 (4,3).
        drag(board, 0, 0, 0, 1, 0, 2, 0, 3, 0, 4);
        // dog straight onto bird is another pair: refused, both stay free
        drag(board, 1, 0, 2, 0);
        drag(board, 1, 0, 1, 1, 1, 2, 1, 3, 1, 4, 2, 4, 3, 4, 4, 4);
        drag(board, 2, 0, 2, 1, 2, 2, 2, 3, 3, 3, 3, 2, 3, 1, 3, 0, 4, 0, 4, 1, 4, 2, 4, 3);

        // All 25 cells covered: the level is passed and scored, and type 56 (no boards) ends the round.
        assertTrue(JobEnv.waitFor(() -> ShadowToast.showedToast("暂无习题，请先学习课文达到合格")));
        assertEquals(String.valueOf(before + 2), score.getText().toString());
    }

    @Test
    public void rhythmRoundIsPlayedToItsEnd() {
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0));
        Intent toRhythm = fromGamesTab("节奏游戏");
        // frames only as the clock goes on, so that the blocks fall in step with it
        ShadowChoreographer.setPaused(true);
        RhythmGameActivity rhythm = Robolectric.buildActivity(RhythmGameActivity.class, toRhythm).setup().get();
        // the list of lessons has come; "start" plays the first, lesson 10011 (3 lines, 10 words, 9 s)
        assertTrue(JobEnv.waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0));
        // a frame, which lays the screen out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        JobEnv.tap(rhythm.findViewById(R.id.ib_start));
        // the lesson has come (over the network) and the game is shown; its blocks come with the game's clock
        assertTrue(JobEnv.waitForTool(() -> rhythm.findViewById(R.id.rl_content) != null));
        ViewGroup lane = rhythm.findViewById(R.id.rl_content);
        ProgressBar bar = rhythm.findViewById(R.id.game_progress);
        // a block tapped while still far above the bar is a miss: it falls on, down to the bar
        TextMoveView early = falling(lane, bar, false);
        assertTrue(early.getCurrentY() < bar.getBottom());
        early.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.VISIBLE, early.getVisibility());
        // tapped as it reaches the bar, it is hit and bursts
        TextMoveView onBeat = falling(lane, bar, true);
        assertSame(early, onBeat);
        onBeat.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.INVISIBLE, onBeat.getVisibility());

        // To the end of the round: every word of the lesson has fallen, each block only down, and the bar has run
        // with the lesson's 9 s (its last tick comes a second or less before the end).
        TextMoveView seen = onBeat;
        float y = onBeat.getCurrentY();
        for (int frame = 0; frame < 600; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            TextMoveView block = lane.getChildAt(lane.getChildCount() - 1).findViewById(R.id.tv1);
            assertTrue(block != seen || block.getCurrentY() >= y);
            seen = block;
            y = block.getCurrentY();
        }
        assertEquals(10, lane.getChildCount());
        // each block keeps the lane it was given: two in a row fall in different lanes
        assertNotEquals(lane.getChildAt(8).getLeft(), lane.getChildAt(9).getLeft());
        assertTrue(bar.getProgress() >= 88);

        // The next lesson (10021), whose audio can't be loaded: the game says so instead of waiting without end.
        ShadowMediaPlayer.addException(DataSource.toDataSource(JobEnv.server.url() + "/files/audio/10021.mp3"), new IOException("no audio"));
        JobEnv.tap(rhythm.findViewById(R.id.ib_jump));
        JobEnv.tap(rhythm.findViewById(R.id.ib_start));
        assertTrue(JobEnv.waitFor(() -> ShadowToast.showedToast("请求失败,请重试")));
    }

    @Test
    public void translationGameLoadsItsFirstLevel() {
        JobEnv.login("13800000001");
        TranslationGameActivity translation = Robolectric.buildActivity(TranslationGameActivity.class, fromGamesTab("翻译闯关")).setup().get();
        TextView chinese = translation.findViewById(R.id.tv_cn_translation);
        assertTrue(JobEnv.waitFor(() -> chinese.getText().length() > 0));
        assertEquals("你好，我是汤姆。", chinese.getText().toString());
    }

    /** The home screen's games tab (its third), where the game of that name is tapped: the Intent it starts. */
    private static Intent fromGamesTab(String name) {
        Application app = RuntimeEnvironment.getApplication();
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        JobEnv.tap(((ViewGroup) ((ViewGroup) home.findViewById(R.id.home_common_tab)).getChildAt(0)).getChildAt(2));
        ViewGroup[] games = {null};
        JobEnv.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                games[0] = f instanceof GameFragment && f.isResumed() ? (ViewGroup) f.getView() : games[0];
            }
            return games[0] != null;
        });
        for (int i = 0; games[0] != null && i < games[0].getChildCount(); i++) {
            if (name.contentEquals(((TextView) games[0].getChildAt(i)).getText())) {
                shadowOf(app).clearNextStartedActivities();
                JobEnv.tap(games[0].getChildAt(i));
                return shadowOf(app).getNextStartedActivity();
            }
        }
        throw new AssertionError("no game " + name);
    }

    /** One stroke of a finger over the board's cells, given as row, column pairs. */
    private static void drag(ConnectGameView board, int... cells) {
        int pad = board.getResources().getDimensionPixelOffset(R.dimen.x16);
        int cell = (board.getWidth() - 5 * pad) / 5;
        float x = 0;
        float y = 0;
        for (int i = 0; i < cells.length; i += 2) {
            x = pad + cells[i + 1] * (cell + pad) + cell / 2f;
            y = pad + cells[i] * (cell + pad) + cell / 2f;
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the clock frame by frame until a block falls and is (atBar) or is not within a block's height of the bar. */
    private static TextMoveView falling(ViewGroup lane, View bar, boolean atBar) {
        for (int i = 0; i < 1000; i++) {
            View last = lane.getChildAt(lane.getChildCount() - 1);
            TextMoveView block = last == null ? null : last.findViewById(R.id.tv1);
            if (block != null && block.getVisibility() == View.VISIBLE && block.getHeight() > 0
                    && Math.abs(bar.getBottom() - block.getCurrentY()) <= block.getHeight() == atBar) {
                return block;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        throw new AssertionError("no falling block " + (atBar ? "at" : "away from") + " the bar");
    }
}
