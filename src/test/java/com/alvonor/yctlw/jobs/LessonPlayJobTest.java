package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.alvonor.yctlw.FileChooserListActivity;
import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.StoreActivity;
import com.alvonor.yctlw.activitys.MyScoreActivity;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.WaveGson;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.onlinemall.NewGradeActivity;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.setting.SettingActivity;
import com.alvonor.yctlw.share.FaceToFaceActivity;
import com.alvonor.yctlw.utils.DownLoaderLrcUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.PrefSave;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.PlaySetDialog;
import com.alvonor.yctlw.wavefile.PcmSoundFile;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;
import com.alvonor.yctlw.wavefile.PcmWaveFileWriter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Play a lesson from the course list; its subtitles come down and follow the position. */
@RunWith(RobolectricTestRunner.class)
public class LessonPlayJobTest {
    @BeforeClass
    public static void startServer() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stopServer() {
        JobEnv.stopServer();
    }

    @Test
    public void lessonPlaysInThePlayerWithItsFragments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobEnv.login("13800000001");
        PlayMusicService service = JobEnv.serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", "10001"));
        String title = "Lesson 2 What's your name?";
        String mp3 = MusicUtil.getUserDir() + "down/1001/10012/" + title + ".mp3";
        JobEnv.downloaded("1001", "10011", "Lesson 1 Hello, I'm Tom");
        JobEnv.downloaded("1001", "10012", title);
        // lesson 2's audio as the server serves it: its wave's frames of 1152 samples at 32 kHz (36 ms each)
        int millis = new Gson().<RequestResult<WaveGson>>fromJson(Served.get("/api_product/waveinfo?id=10012"),
                new TypeToken<RequestResult<WaveGson>>() { }.getType()).data.wave_pic.getmFrameNumbers() * 36;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MusicUtil.getUserDir() + "down/1001/10011/Lesson 1 Hello, I'm Tom.mp3"),
                new ShadowMediaPlayer.MediaInfo(9000, 0));
        // A phone song added to the local list before (its file chooser keeps the paths chosen), its name long
        // enough to outgrow the row even as Robolectric measures text (a pixel a letter).
        String name = "good-morning-song-" + "la-".repeat(75) + "end.mp3";
        File song = new File(MusicUtil.getUserDir() + "local/" + name);
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), "ID3 a phone song".getBytes());
        PrefSave.saveString("paths", song.getPath());

        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", "100");
        NewClassActivity course = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get();
        ExpandableListView units = course.findViewById(R.id.new_class_expand_list);
        assertTrue(JobEnv.waitFor(() -> units.getExpandableListAdapter() != null));
        // Lesson 2 (text audio and questions) shows a play button on its row: free listening's play settings; pick "once".
        JobEnv.tap(JobEnv.lesson(units, "Unit 1 Hello!", title).findViewById(R.id.new_class_list_play_bt));
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PlaySetDialog));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.play_set_1));

        // The service fetched lesson 2's Chinese subtitles, then started its audio and logged it.
        assertTrue(JobEnv.waitFor(() -> "10012".equals(SharedPreferencesUtil.getUserStartClassMp3Id(app, "10001"))
                && ((PlayMusicService.PlayBinder) service.onBind(new Intent())).isPlaying()));
        LrcBean lines = new DownLoaderLrcUtil().getDownLrcBean(LrcParser.getLrcDir() + LrcParser.getLrcName(title, "10012", 3));
        // its two lines between the lyric's leading and trailing items
        assertEquals(4, lines.items.size());
        assertEquals("你叫什么名字？", Utils.getLrcString(lines, 1000));
        assertEquals("我的名字是山姆。", Utils.getLrcString(lines, 3500));

        // The same button's waveform choice opens the player; the audio's wave was made before
        // (here from a WAV, as no MP3 is decoded under Robolectric).
        File wav = new File(MusicUtil.getUserDir() + "tone.wav");
        writeWav(wav, 6);
        PcmWaveFileWriter.write(mp3, "10012", PcmWaveFileInfo.create(PcmSoundFile.create(wav.getPath(), null)));
        JobEnv.tap(JobEnv.lesson(units, "Unit 1 Hello!", title).findViewById(R.id.new_class_list_play_bt));
        assertTrue(JobEnv.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.play_set_4));
        JobEnv.serveDownloads();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        MusicPlayService player = Robolectric.buildService(MusicPlayService.class).create().get();
        assertTrue(run(player, () -> MusicPlayService.getCurrentMusic(app) != null && "10012".equals(MusicPlayService.getCurrentMusic(app).getId())
                && MusicPlayService.getMediaPlayer().isPlaying()));

        // The English subtitles follow the position, from a drag of the seek bar to the start on.
        TextSwitcher subtitle = main.findViewById(R.id.geci_swithcer);
        // the lesson's lyric has come down to the player (follow-read needs it) before the English subtitles are chosen
        assertTrue(run(player, () -> MusicPlayService.getLrcBean() != null));
        // the wave drawn, its tip comes up over the player
        tip(player, "点击波形复读，再次点击波形解除复读");
        JobEnv.tap(main.findViewById(R.id.ci_ying));
        // the follow-read counts are hidden until follow-read has started
        assertTrue(!main.findViewById(R.id.repeat_bt).isShown() && !main.findViewById(R.id.repeat_1).isShown());
        assertTrue(run(player, () -> shows(subtitle, "What's your name?") || shows(subtitle, "My name is Sam.")));
        SeekBar seek = main.findViewById(R.id.music_seek);
        seek.setProgress(0);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertTrue(run(player, () -> shows(subtitle, "What's your name?")));
        assertTrue(run(player, () -> shows(subtitle, "My name is Sam.")));
        assertTrue(((TextView) main.findViewById(R.id.playing_music_time)).getText().toString().matches("0:0[3-6]/0:0" + millis / 1000));

        // Play control: pause and go on.
        View play = main.findViewById(R.id.play_bt);
        JobEnv.tap(play);
        assertTrue(run(player, () -> !MusicPlayService.getMediaPlayer().isPlaying()));
        JobEnv.tap(play);
        assertTrue(run(player, () -> MusicPlayService.getMediaPlayer().isPlaying()));

        // Follow-read started at the lesson's end (the seek bar near it: from 300 ms before the lyric's end item on, it
        // takes that item's part, to the audio's end): it reads that part, leaves follow-read and plays on (the lesson again).
        TextView gen = main.findViewById(R.id.play_gen);
        seek.setProgress(96);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertTrue(run(player, () -> MusicPlayService.getCurrentTime() > 5700));
        tap(player, gen, MusicPlayService::getIsUserRepeat);
        assertTrue(JobEnv.waitForTool(() -> run(player, () -> true) && !MusicPlayService.getIsUserRepeat()
                && main.findViewById(R.id.repeat_bt).getVisibility() == View.GONE && MusicPlayService.getMediaPlayer().isPlaying()));

        // Follow-read from the first line: 跟读 starts it, the counts tapped (3, then 2) are the
        // service's repeats a line, the stop ends it, 跟读 starts it again and a second 跟读 ends it.
        seek.setProgress(0);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertTrue(run(player, () -> MusicPlayService.getCurrentTime() < 1000));
        tap(player, gen, () -> MusicPlayService.getIsUserRepeat() && repeats(player) == 1);
        tap(player, main.findViewById(R.id.repeat_3), () -> repeats(player) == 3);
        tap(player, main.findViewById(R.id.repeat_2), () -> repeats(player) == 2);
        assertEquals("2", gen.getText().toString());
        tap(player, main.findViewById(R.id.repeat_bt), () -> !MusicPlayService.getIsUserRepeat());
        // Follow-read from line 1 with 2 a line reads line 1, then line 2 ("My name is Sam.", which has no word card),
        // each twice (a pass ends as the service shows its pause), and ends with the lesson.
        seek.setProgress(25);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertTrue(run(player, () -> MusicPlayService.getCurrentTime() >= 1000 && MusicPlayService.getCurrentTime() < 2500));
        int from = shadowOf(app).getBroadcastIntents().size();
        tap(player, gen, () -> MusicPlayService.getIsUserRepeat() && repeats(player) == 1);
        tap(player, main.findViewById(R.id.repeat_2), () -> repeats(player) == 2);
        // Read along to the end (the position refreshed after each seek back). The service leaves follow-read on its own
        // thread and then tells the screen (STOP_REPEAT): 跟读 waits until the screen shows it ended too (the counts'
        // stop is gone), or the tap would only switch the count and the next 跟读 would start follow-read, not end it.
        assertTrue(JobEnv.waitForTool(() -> run(player, () -> true) && refreshed() && !MusicPlayService.getIsUserRepeat()
                && main.findViewById(R.id.repeat_bt).getVisibility() == View.GONE));
        assertEquals(Arrays.asList("你叫什么名字？", "你叫什么名字？", "我的名字是山姆。", "我的名字是山姆。"), passes(app, from, lines));
        tap(player, gen, () -> MusicPlayService.getIsUserRepeat() && repeats(player) == 1);
        tap(player, gen, () -> !MusicPlayService.getIsUserRepeat());

        // "Repeat" loads the waveform into the wave view.
        JobEnv.tap(main.findViewById(R.id.repeat));
        View wave = main.findViewById(R.id.custom);
        assertTrue(run(player, () -> wave.getVisibility() == View.VISIBLE && main.findViewById(R.id.empty_bo).getVisibility() == View.GONE));

        // A tap on the repeat view (drawn under the wave) at 4.5 s of lesson 2 repeats a part
        // holding that time (A-B: its line, or from the play position); then a slower pause between repeats.
        View ab = main.findViewById(R.id.repeat_view);
        ab.draw(new Canvas(Bitmap.createBitmap(ab.getWidth(), ab.getHeight(), Bitmap.Config.ARGB_8888)));
        ab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ab.getWidth() * 4500f / millis, ab.getHeight() / 2f, 0));
        ab.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, ab.getWidth() * 4500f / millis, ab.getHeight() / 2f, 0));
        assertTrue(run(player, () -> (boolean) MusicPlayService.getRepeatParams(app)[0]));
        Object[] range = MusicPlayService.getRepeatParams(app);
        assertTrue((int) range[1] <= 4500 && 4500 <= (int) range[2] && (int) range[1] < (int) range[2]);
        // the first repeated part brings its tip
        tip(player, "拖拽复读区间的边线");
        // the speed button opens the speed panel while repeating; 0.5 is chosen there
        tap(player, main.findViewById(R.id.play_repeat_stop), () -> main.findViewById(R.id.control_0p5x).isShown());
        tap(player, main.findViewById(R.id.control_0p5x), () -> MusicPlayService.getRepeatX() == 0.5);

        // The lesson list's side opens my scores, the settings and a unit's upload chooser.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started before
        }
        JobEnv.tap(main.findViewById(R.id.my_score));
        Intent toScore = shadowOf(app).getNextStartedActivity();
        assertEquals(MyScoreActivity.class.getName(), toScore.getComponent().getClassName());
        Robolectric.buildActivity(MyScoreActivity.class, toScore).setup();
        assertTrue("scores loaded", JobEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        JobEnv.tap(main.findViewById(R.id.setting));
        Intent toSetting = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSetting.getComponent().getClassName());
        Robolectric.buildActivity(SettingActivity.class, toSetting).setup();
        ListView online = main.findViewById(R.id.online_music_list);
        JobEnv.tap(online.getChildAt(0).findViewById(R.id.upload));
        Intent toUpload = shadowOf(app).getNextStartedActivity();
        assertEquals("1001", toUpload.getStringExtra("unitid"));
        Robolectric.buildActivity(FileChooserListActivity.class, toUpload).setup();
        // The local list's star shares that song face to face: uploaded under the key uid[]id[]title.mp3, its
        // address (domain + key) goes into a QR code, and a scan of it downloads the song from there.
        JobEnv.tap(main.findViewById(R.id.icon1));
        ListView local = main.findViewById(R.id.listview1);
        assertTrue(JobEnv.waitFor(() -> local.getChildCount() > 1));
        // The name is cut short in its row: the delete icon stays whole on screen beside it, the star too.
        View close = local.getChildAt(1).findViewById(R.id.close_img);
        Rect seen = new Rect();
        assertTrue("delete icon not whole on screen", close.getGlobalVisibleRect(seen) && seen.width() == close.getWidth());
        JobEnv.tap(local.getChildAt(1).findViewById(R.id.xing_img));
        JobEnv.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(JobEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent toQr = shadowOf(app).getNextStartedActivity();
        assertEquals(FaceToFaceActivity.class.getName(), toQr.getComponent().getClassName());
        assertTrue(toQr.getStringExtra("url").matches(".*/10001\\[\\][^/]+\\[\\]" + name));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        JobEnv.tap(main.findViewById(R.id.gengduo));
        JobEnv.tap(main.findViewById(R.id.saoma));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("codedContent", toQr.getStringExtra("url")));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure));
        File got = new File(MusicUtil.getUserDir() + "download/" + name);
        assertTrue(JobEnv.waitFor(() -> got.length() == song.length()));
        assertEquals("ID3 a phone song", new String(Files.readAllBytes(got.toPath())));
        // 商城 beside it shows the web shop to the signed-in user
        JobEnv.tap(main.findViewById(R.id.store));
        Intent toStore = shadowOf(app).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), toStore.getComponent().getClassName());
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, toStore).setup().get();
        Uri shop = Uri.parse(shadowOf((WebView) ((ViewGroup) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1)).getLastLoadedUrl());
        assertTrue(Served.get(shop.getEncodedPath() + "?" + shop.getEncodedQuery()).contains("<p>Tom</p>"));
        // The play control's way to the textbooks.
        JobEnv.tap(main.findViewById(R.id.to_new_grade));
        assertEquals(NewGradeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The switcher's last line (its two views take turns). */
    private static boolean shows(TextSwitcher subtitle, String line) {
        return line.contentEquals(((TextView) subtitle.getChildAt(0)).getText()) || line.contentEquals(((TextView) subtitle.getChildAt(1)).getText());
    }

    /** Robolectric runs no started service: hands the player service each start the screens ask for, as the system would. */
    private static boolean run(MusicPlayService player, BooleanSupplier done) {
        return JobEnv.waitFor(() -> {
            Intent start;
            while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (MusicPlayService.class.getName().equals(start.getComponent().getClassName())) {
                    player.onStartCommand(start, 0, 1);
                }
            }
            return done.getAsBoolean();
        });
    }

    /** The wave's tip (a MessageDialog over the player) showing that text, once it is up: 确定. */
    private static void tip(MusicPlayService player, String text) {
        assertTrue(text, run(player, () -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()
                && JobEnv.shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null));
        JobEnv.tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
    }

    /** A tap on a view on screen; the player service takes what it asks for, and the panels slide (300 ms). */
    private static void tap(MusicPlayService player, View view, BooleanSupplier done) {
        JobEnv.tap(view);
        assertTrue(run(player, done));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * The service's follow-read thread reads the position every 100 ms of real time, which the main looper refreshes every
     * 100 ms of its clock, slower than the real one under load: once the thread has gone back to a part's start and plays
     * on, the looper is run on to its next refresh, or the thread takes the position before the seek for another pass.
     */
    private static boolean refreshed() {
        if (MusicPlayService.getMediaPlayer().isPlaying()
                && Math.abs(MusicPlayService.getMediaPlayer().getCurrentPosition() - MusicPlayService.getCurrentTime()) > 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return true;
    }

    /** For each follow-read pause since broadcast from: the line (of lines) of the part just read along. */
    private static List<String> passes(Application app, int from, LrcBean lines) {
        List<String> passes = new ArrayList<>();
        int part = 0;
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        for (Intent one : sent.subList(from, sent.size())) {
            if (MusicPlayService.REPEAT_CHANGE.equals(one.getAction())) {
                part = one.getIntExtra("repeatStart", 0);
            } else if (MusicPlayService.START_REPEAT.equals(one.getAction())) {
                part = one.getIntExtra("startProgress", 0);
            } else if (MusicPlayService.SHOW_REPEAT_TOAST.equals(one.getAction())) {
                passes.add(Utils.getLrcString(lines, part));
            }
        }
        return passes;
    }

    /** The service's repeats of each line in follow-read. */
    private static int repeats(MusicPlayService player) {
        return ReflectionHelpers.getField(player, "type");
    }

    /** A 16-bit mono WAV of a rising tone, seconds long. */
    private static void writeWav(File file, int seconds) throws IOException {
        int rate = 8000;
        int samples = rate * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(i / 4.0) * i / samples * 20000));
        }
        Files.write(file.toPath(), b.array());
    }
}
