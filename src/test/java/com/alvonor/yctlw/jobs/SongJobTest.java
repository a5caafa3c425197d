package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.OkSongActivity;
import com.alvonor.yctlw.activitys.SongActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Job 12: a song's play button opens the karaoke screen, which shows that song's lyric lines; its song list switches between the two songs. */
@RunWith(RobolectricTestRunner.class)
public class SongJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void songListOpensKaraokeWithLyrics() {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, -1));
        // ClassifyFragment's song entry
        SongActivity songs = Robolectric.buildActivity(SongActivity.class, new Intent().putExtra("uId", "10001")).setup().get();
        RecyclerView list = songs.findViewById(R.id.song_recycler_view);
        assertTrue(JobEnv.waitFor(() -> list.getChildCount() == 2));
        assertEquals("Apples and dogs", ((TextView) list.getChildAt(1).findViewById(R.id.song_name_tv)).getText().toString());
        list.getChildAt(1).findViewById(R.id.song_play_bt).performClick();

        Intent toSong = shadowOf(app).getNextStartedActivity();
        assertEquals(OkSongActivity.class.getName(), toSong.getComponent().getClassName());
        OkSongActivity karaoke = Robolectric.buildActivity(OkSongActivity.class, toSong).setup().get();
        RecyclerView lines = karaoke.findViewById(R.id.song_lrc_view);
        assertTrue(JobEnv.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 2));
        assertEquals("Sing, sing, a red apple,", ((TextView) lines.getChildAt(0).findViewById(R.id.song_lrc_item_tv)).getText().toString());

        pick(karaoke, "Twinkle, twinkle, little star");
        assertTrue(JobEnv.waitFor(() -> "Twinkle, twinkle, little star,".equals(firstLine(lines))));
        pick(karaoke, "Apples and dogs");
        assertTrue(JobEnv.waitFor(() -> "Sing, sing, a red apple,".equals(firstLine(lines))));
    }

    /** The first lyric line shown, or null while the list is being rebuilt. */
    private static String firstLine(RecyclerView lines) {
        TextView line = lines.getChildCount() > 0 ? lines.getChildAt(0).findViewById(R.id.song_lrc_item_tv) : null;
        return line == null ? null : line.getText().toString();
    }

    /** Opens the song list by the view that reads 目录, laid out and shown as on a phone, and taps the song's name. */
    private static void pick(OkSongActivity karaoke, String song) {
        View root = karaoke.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View catalogue = labelled(root, "目录");
        assertTrue("目录 is shown with a size", catalogue != null && catalogue.getWidth() > 0 && catalogue.getHeight() > 0);
        catalogue.performClick();
        Dialog songs = ShadowDialog.getLatestDialog();
        RecyclerView list = songs.findViewById(R.id.song_recycler_view);
        assertTrue(JobEnv.waitFor(() -> list.getChildCount() == 2));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.song_name_tv);
            if (name.getText().toString().startsWith(song)) {
                name.performClick();
                return;
            }
        }
        throw new AssertionError("no " + song + " in the song list");
    }

    /** The shown view under v whose text is the label. */
    private static View labelled(View v, String label) {
        if (v instanceof TextView && v.isShown() && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = labelled(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
