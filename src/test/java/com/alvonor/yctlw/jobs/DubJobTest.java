/*
 * Runs one scenario in which each step relies on what earlier steps stored, both on the shared
 * test server and under MusicUtil.getUserDir(). The first user records both lines of video 20011,
 * previews the mix and publishes it. The published work is then found in the works list and the
 * preview, and the served file is fetched back and compared byte for byte with the local mp4. The
 * second user opens that work from the dubbing column, plays it and dubs only Lily's role; the
 * republished work must keep the same shareid and list both dubbers. Shadow media players and
 * extractors are primed before each screen that reads media.
 */
package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChoiceClassActivity;
import com.alvonor.yctlw.activitys.DubActivity;
import com.alvonor.yctlw.activitys.DubPreviewActivity;
import com.alvonor.yctlw.activitys.DubWorksActivity;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.activitys.PlayUserDubActivity;
import com.alvonor.yctlw.activitys.PlayerVideoActivity;
import com.alvonor.yctlw.adapter.DubWorksAdapter;
import com.alvonor.yctlw.entity.DubWorksGson;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.views.DubRoleSetDialog;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.OkHttpUtils;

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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A video is dubbed line by line, scored, mixed into the video, published through the Qiniu upload, listed and played;
 * another user dubs her role of that work from 配音作品.
 */
@RunWith(RobolectricTestRunner.class)
public class DubJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; every later Served.get reads back what the screens posted to
        // this same server.
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void dubIsRecordedScoredPublishedListedAndPlayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any screen opens, so recording and writing the dub
        // files under the user directory meet no runtime prompt.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JobEnv.login("13800000001");
        // Drops the home screen that the login started, so the next getNextStartedActivity returns
        // the preview that this screen starts.
        shadowOf(app).clearNextStartedActivities();
        // Every source reports 3000 ms here. The preparation delay of -1 differs from the 0 set
        // before PlayUserDubActivity, whose player has to reach STATE_READY.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, -1));
        // the microphone: a voice (a loud tone) in real time
        JobEnv.tone(44100);
        // the host can't parse media: the video's and the encoded voice's tracks as the muxer reads them
        JsonObject info = new JsonParser().parse(Served.get("/api_product/forplay?id=20011")).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("info");
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(info.get("video_url").getAsString()), video, new byte[]{1, 2, 3});
        MediaFormat voice = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        // The voice file's name joins the video id 20011 and the user id 10001, the same pair that
        // names the dub directory read below; the second user registers 20011_10002 later.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(MusicUtil.getUserDir() + "dub/20011_10001.aac"), voice, new byte[]{4, 5, 6});

        // as DubPreviewActivity's "dub again" opens it
        Intent toDub = new Intent().putExtra("uId", "10001").putExtra("videoId", "20011");
        // Only the user and video ids are passed, so the screen loads the lines and the video
        // itself from the server.
        DubActivity dub = Robolectric.buildActivity(DubActivity.class, toDub).setup().get();
        RecyclerView lines = dub.findViewById(R.id.dub_recycler_view);
        // its two lines and the list's two blank rows at the end
        assertTrue(JobEnv.waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 4));
        // its 播放/暂停 plays the video and pauses it
        SimpleExoPlayer dubbing = ReflectionHelpers.getField(dub, "player");
        // The same control toggles playback: the first tap sets playWhenReady, the second clears
        // it.
        JobEnv.tap(JobEnv.shown(dub.findViewById(R.id.dub_player), "播放/暂停"));
        assertTrue(dubbing.getPlayWhenReady());
        JobEnv.tap(JobEnv.shown(dub.findViewById(R.id.dub_player), "播放/暂停"));
        assertFalse(dubbing.getPlayWhenReady());
        // the lines' roles: both chosen
        JobEnv.tap(dub.findViewById(R.id.dub_role));
        // The role order Tom then Lily is the order that reaches the preview's "role" extra as
        // "Tom,Lily".
        DubRoleSetDialog roles = (DubRoleSetDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tom", roles.getRoles().get(0).getName());
        assertEquals("Lily", roles.getRoles().get(1).getName());
        // Lily's voice: 童声
        RecyclerView roleRows = roles.findViewById(R.id.dub_role_recycler_view);
        // Idling lets the dialog's rows be laid out, so getChildAt(1) finds Lily's row.
        shadowOf(Looper.getMainLooper()).idle();
        JobEnv.tap(roleRows.getChildAt(1).findViewById(R.id.dub_lrc_bt5));
        JobEnv.tap(roles.findViewById(R.id.dub_role_set_sure));
        // Lets the role choice take effect before recording starts.
        shadowOf(Looper.getMainLooper()).idle();
        Button action = dub.findViewById(R.id.dub_preview_bt);
        // The first tap records. While recording, the button shows the stop string, and it turns
        // to 预览 when both lines are done; the second tap then opens the preview.
        JobEnv.tap(action);
        assertTrue(dub.getString(R.string.stop).contentEquals(action.getText()));
        assertTrue(JobEnv.waitFor(() -> "预览".contentEquals(action.getText())));
        JobEnv.tap(action);
        Intent toPreview = shadowOf(app).getNextStartedActivity();
        assertEquals(DubPreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        assertEquals(2, toPreview.getIntExtra("num", 0));
        assertEquals("Tom,Lily", toPreview.getStringExtra("role"));
        int score = toPreview.getIntExtra("score", 0);
        // The score comes from the recorded takes of the tone, and the preview must rate it above
        // 50.
        assertTrue("score " + score, score > 50);
        File dubbed = new File(toPreview.getStringExtra("dubPath"));
        assertTrue(dubbed.getName().endsWith(".mp4") && dubbed.length() > 0);
        // the mixed track: Tom's take (0.2 s) as recorded, Lily's (0.6 s) changed to 童声
        String dir = MusicUtil.getUserDir() + "dub/20011_10001/";
        byte[] track = Files.readAllBytes(new File(dir + "dub.pcm").toPath());
        byte[] tom = Files.readAllBytes(new File(dir + "0.pcm").toPath()), lily = Files.readAllBytes(new File(dir + "1.pcm").toPath());
        // 8820 and 26460 are 0.2 s and 0.6 s at 44100 frames per second, times 4 bytes per frame.
        // Tom's take is compared only up to the point where Lily's starts, (26460 - 8820) * 4 =
        // 70560 bytes, so a longer take cannot overlap her part.
        int tomAt = 8820 * 4, lilyAt = 26460 * 4, tomLength = Math.min(tom.length, lilyAt - tomAt);
        assertArrayEquals(Arrays.copyOf(tom, tomLength), Arrays.copyOfRange(track, tomAt, tomAt + tomLength));
        int lilyLength = Math.min(lily.length, track.length - lilyAt);
        assertTrue(lilyLength > 0);
        // Lily's segment must differ from her raw take, since the 童声 voice changes it in the mix.
        assertFalse(Arrays.equals(Arrays.copyOf(lily, lilyLength), Arrays.copyOfRange(track, lilyAt, lilyAt + lilyLength)));

        DubPreviewActivity preview = Robolectric.buildActivity(DubPreviewActivity.class, toPreview).setup().get();
        // its three sub-scores, each under its own name
        assertTrue(((TextView) preview.findViewById(R.id.dub_preview_accuracy_tv)).getText().toString().startsWith("准确度均分 "));
        assertTrue(((TextView) preview.findViewById(R.id.dub_preview_fluency_tv)).getText().toString().startsWith("流畅度均分 "));
        assertTrue(((TextView) preview.findViewById(R.id.dub_preview_integrity_tv)).getText().toString().startsWith("完整度均分 "));
        JobEnv.tap(preview.findViewById(R.id.dub_preview_player_publish));
        // Publishing goes through the upload before the confirmation dialog appears, so this waits
        // for a dialog that carries the sure button.
        assertTrue(JobEnv.waitForTool(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_sure) != null));
        // Confirming opens the works list, which must hold just this work, with the preview's
        // score as its average.
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        Intent toWorks = shadowOf(app).getNextStartedActivity();
        assertEquals(DubWorksActivity.class.getName(), toWorks.getComponent().getClassName());
        DubWorksActivity works = Robolectric.buildActivity(DubWorksActivity.class, toWorks).setup().get();
        RecyclerView workList = works.findViewById(R.id.dub_works_list_view);
        assertTrue(JobEnv.waitFor(() -> workList.getAdapter() != null));
        List<DubWorksGson.ListBean> listed = ((DubWorksAdapter) workList.getAdapter()).getData();
        assertEquals(1, listed.size());
        assertEquals(String.valueOf(score), listed.get(0).getAverage());

        // the preview, opened again, lists the published dub; a tap plays it
        DubPreviewActivity again = Robolectric.buildActivity(DubPreviewActivity.class, toPreview).setup().get();
        RecyclerView dubs = again.findViewById(R.id.dub_preview_user_dub_recycler);
        assertTrue(JobEnv.waitFor(() -> dubs.getAdapter() != null && dubs.getAdapter().getItemCount() == 1));
        // The result is ignored; the wait only gives the row time to be laid out before
        // getChildAt(0).
        JobEnv.waitFor(() -> dubs.getChildCount() == 1);
        JobEnv.tap(dubs.getChildAt(0));
        Intent toPlay = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayUserDubActivity.class.getName(), toPlay.getComponent().getClassName());
        String url = toPlay.getStringExtra("url");
        assertEquals(listed.get(0).getFile(), url);
        // The file is fetched through the app's own OkHttp client; its bytes must equal the local
        // mp4, so the published file is the one the muxer wrote.
        try (Response served = OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(Files.readAllBytes(dubbed.toPath()), served.body().bytes());
        }
        // the dubbed video as the host plays it: 3 s, prepared at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        PlayUserDubActivity play = Robolectric.buildActivity(PlayUserDubActivity.class, toPlay).setup().get();
        SimpleExoPlayer player = ReflectionHelpers.getField(play, "player");
        // Idling lets the player finish preparing with the zero-delay media info just set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        // its play control starts it: half a second on, the first line (from 0.2 s) shows
        ArrayList<View> control = new ArrayList<>(), line = new ArrayList<>();
        play.getWindow().getDecorView().findViewsWithText(control, "播放/暂停", View.FIND_VIEWS_WITH_TEXT);
        JobEnv.tap(control.get(0));
        // After 500 ms of playback the position passes 0.2 s, where the first line begins, so
        // exactly one view shows that line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.getPlayWhenReady());
        play.getWindow().getDecorView().findViewsWithText(line, "Look at the little cat.", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, line.size());

        // Lily: 配音, 配音作品 lists Tom's work; a tap plays its own file with the video's lines; 播放/暂停 pauses and plays it
        JobEnv.login("13800000002");
        // The second user's voice file is keyed by her own id, so its track has to be registered
        // before she records.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(MusicUtil.getUserDir() + "dub/20011_10002.aac"), voice, new byte[]{4, 5, 6});
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // her first start asks for the grade, then for a promo code and a WeChat binding: all put off
        JobEnv.putOff();
        // The result is ignored; the column button is tapped once the home screen has built it.
        JobEnv.waitFor(() -> home.findViewById(R.id.fun_title_bg_2) != null);
        JobEnv.tap(home.findViewById(R.id.fun_title_bg_2));
        ChoiceClassActivity column = Robolectric.buildActivity(ChoiceClassActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View worksButton = column.findViewById(R.id.works_dub_bt);
        // Waits until the button is shown and has a width, so the tap lands on a laid-out view.
        assertTrue(JobEnv.waitFor(() -> worksButton.isShown() && worksButton.getWidth() > 0));
        JobEnv.tap(worksButton);
        DubWorksActivity all = Robolectric.buildActivity(DubWorksActivity.class, shadowOf(column).getNextStartedActivity()).setup().get();
        RecyclerView allList = all.findViewById(R.id.dub_works_list_view);
        assertTrue("Tom's work listed", JobEnv.waitFor(() -> JobEnv.shown(allList, "The little cat") != null));
        // The matched text view is mapped to the list row that contains it, and that row is what
        // gets tapped.
        JobEnv.tap(allList.findContainingItemView(JobEnv.shown(allList, "The little cat")));
        Intent toWork = shadowOf(all).getNextStartedActivity();
        assertEquals(PlayerVideoActivity.class.getName(), toWork.getComponent().getClassName());
        PlayerVideoActivity work = Robolectric.buildActivity(PlayerVideoActivity.class, toWork).setup().get();
        SimpleExoPlayer played = ReflectionHelpers.getField(work, "player");
        View view = work.findViewById(R.id.play_video_player_view);
        assertTrue(JobEnv.waitFor(() -> JobEnv.shown(view, "Look at the little cat.") != null));
        // The player's data source is the published url itself, not a local copy of the dub.
        assertEquals(DataSource.toDataSource(url), shadowOf((MediaPlayer) ReflectionHelpers.getField(played, "mediaPlayer")).getDataSource());
        // Playback is already running, so the first tap pauses and the second resumes.
        JobEnv.tap(JobEnv.shown(view, "播放/暂停"));
        assertFalse(played.getPlayWhenReady());
        JobEnv.tap(JobEnv.shown(view, "播放/暂停"));
        assertTrue(played.getPlayWhenReady());

        // 合作配音: its 配音 dubs the work again, Lily's role alone (Tom's unticked); published with the work's shareid
        JobEnv.tap(work.findViewById(R.id.video_study_7_bg));
        Intent toDubWork = shadowOf(work).getNextStartedActivity();
        // The work's shareid travels in the intent, and publishing with it adds to the existing
        // work.
        assertEquals(listed.get(0).getShareid(), toDubWork.getStringExtra("shareId"));
        DubActivity dubWork = Robolectric.buildActivity(DubActivity.class, toDubWork).setup().get();
        RecyclerView workLines = dubWork.findViewById(R.id.dub_recycler_view);
        assertTrue(JobEnv.waitFor(() -> workLines.getAdapter().getItemCount() == 4));
        JobEnv.tap(dubWork.findViewById(R.id.dub_role));
        DubRoleSetDialog workRoles = (DubRoleSetDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is Tom's, per the role order seen for the first dub.
        JobEnv.tap(((RecyclerView) workRoles.findViewById(R.id.dub_role_recycler_view)).getChildAt(0));
        JobEnv.tap(workRoles.findViewById(R.id.dub_role_set_sure));
        Button workAction = dubWork.findViewById(R.id.dub_preview_bt);
        JobEnv.tap(workAction);
        assertTrue(JobEnv.waitFor(() -> "预览".contentEquals(workAction.getText())));
        JobEnv.tap(workAction);
        DubPreviewActivity workPreview = Robolectric.buildActivity(DubPreviewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        JobEnv.tap(workPreview.findViewById(R.id.dub_preview_player_publish));
        boolean published = JobEnv.waitForTool(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_sure) != null);
        // The result is kept in a variable so that a failure message carries the last toast shown.
        assertTrue("published, last toast: " + ShadowToast.getTextOfLatestToast(), published);
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
        DubWorksActivity worksAgain = Robolectric.buildActivity(DubWorksActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView workListAgain = worksAgain.findViewById(R.id.dub_works_list_view);
        assertTrue(JobEnv.waitFor(() -> workListAgain.getAdapter() != null));
        List<DubWorksGson.ListBean> tied = ((DubWorksAdapter) workListAgain.getAdapter()).getData();
        // Still one work: the second dub joined it instead of adding a new one, and Lily is its
        // second dubber.
        assertEquals(1, tied.size());
        assertEquals(listed.get(0).getShareid(), tied.get(0).getShareid());
        assertEquals(2, tied.get(0).getUserlist().size());
        assertEquals("Lily", tied.get(0).getUserlist().get(1).getRole());
        // 配音用户: both dubbers side by side, each shown with a size inside the window
        RecyclerView dubbers = workListAgain.getChildAt(0).findViewById(R.id.video_adapter_dub_user_recycler_view);
        // Both dubbers' rows must be laid out with a nonzero size, lie horizontally within the
        // window's width, and show Tom then Lily in that order.
        for (int i = 0; i < 2; i++) {
            View dubber = dubbers.getLayoutManager().findViewByPosition(i);
            assertTrue("dubber " + i + " laid out", dubber != null && dubber.isShown() && dubber.getWidth() > 0 && dubber.getHeight() > 0);
            int[] at = new int[2];
            dubber.getLocationInWindow(at);
            assertTrue("dubber " + i + " inside the window", at[0] >= 0 && at[0] + dubber.getWidth() <= worksAgain.getWindow().getDecorView().getWidth());
            assertEquals(i == 0 ? "Tom" : "Lily", ((TextView) dubber.findViewById(R.id.video_dub_user_name_tv)).getText().toString());
        }
    }

}
