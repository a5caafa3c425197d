package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.MainActivity;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.LoginActivity;
import com.alvonor.yctlw.activitys.NewClassActivity;
import com.alvonor.yctlw.activitys.WordChoiceActivity;
import com.alvonor.yctlw.dao.DownloadEntity;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.WaveGson;
import com.alvonor.yctlw.localserver.LocalServer;
import com.alvonor.yctlw.services.MusicPlayService;
import com.alvonor.yctlw.services.PlayMusicService;
import com.alvonor.yctlw.utils.CenterDialogUtils;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.views.ClassDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.PlaySetDialog;
import com.alvonor.yctlw.wavefile.PcmWaveFileWriter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** For the job tests: the local server started in-process, a user logged in through LoginActivity. */
public final class JobEnv {
    static LocalServer server;

    private JobEnv() {
    }

    static void startServer() throws Exception {
        server = LocalServer.start(0);
        System.setProperty(MusicApplication.SERVER_PROPERTY, server.url());
    }

    static void stopServer() {
        System.clearProperty(MusicApplication.SERVER_PROPERTY);
        server.stop();
    }

    /** Logs in as the app does (phone and password on the login screen) and waits for the saved user. */
    static void login(String mobile) {
        // Each test's app is a new process: ScoreValueUtil's instance is process-wide and keeps the Context of the
        // first app that asked for it, so it would read the scores an earlier app of this run stored.
        ReflectionHelpers.setStaticField(ScoreValueUtil.class, "scoreValueUtil", null);
        // So with the kind of lesson the course list last started (the word chooser and the drills read it).
        QuestionGroupsDataHelper.parentType = 1;
        QuestionGroupsDataHelper.childType = 2;
        // A phone with its storage mounted and the storage permission granted, as the app asks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.phone_ed);
        ((EditText) login.findViewById(R.id.password_ed)).setText("123456");
        phone.setText(mobile);
        ViewGroup row = (ViewGroup) phone.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = row.getChildAt(i);
            if (v instanceof Button && login.getString(R.string.login).contentEquals(((Button) v).getText())) {
                tap(v);
            }
        }
        // the login screen first signs the saved user in again, so a second login waits for the one asked for
        waitFor(() -> MusicApplication.the().getUserInfo() != null && mobile.equals(MusicApplication.the().getUserInfo().getMobile()));
    }

    /**
     * Taps a view as a user does: scrolled into sight where it sits in a scrolling part, then only if it is shown,
     * laid out with a width and a height, and lies inside its window. A row of a list view is tapped as its row.
     */
    public static void tap(View view) {
        assertTrue("no view to tap", view != null);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        tapPlaying(view);
    }

    /**
     * tap on a screen that, while it plays, re-posts its lyric check at once (the karaoke and video question
     * screens), so that the looper is never idle: the same checks on the view as it is laid out now, then the click.
     */
    static void tapPlaying(View view) {
        Rect seen = new Rect();
        View window = view == null ? null : view.getRootView();
        assertTrue("not shown with a size: " + view, view != null && view.isShown() && view.getWidth() > 0
                && view.getHeight() > 0 && view.getGlobalVisibleRect(seen) && seen.width() > 0 && seen.height() > 0
                && new Rect(0, 0, window.getWidth(), window.getHeight()).contains(seen));
        View over = over(window, seen);
        assertTrue("under " + over + " (a window that takes the tap): " + view, over == null);
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    /**
     * A finger's touch at the centre of a view, or of a key where one is given, sent through the screen's window: down,
     * up 50 ms later, and 150 ms on before the next, by the looper's clock. The view must lie whole in the window, under
     * no window that takes the touch.
     */
    static void touch(Activity screen, View view, Keyboard.Key key) {
        Rect seen = new Rect();
        assertTrue("not whole in the window: " + view, view.isShown() && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight());
        assertTrue("under a window that takes the touch: " + view, over(view.getRootView(), seen) == null);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + (key == null ? view.getWidth() / 2f : view.getPaddingLeft() + key.x + key.width / 2f);
        float y = at[1] + (key == null ? view.getHeight() / 2f : view.getPaddingTop() + key.y + key.height / 2f);
        long down = SystemClock.uptimeMillis();
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /**
     * The window over the tapped one (a dialog, a popup) that takes the tap, as on a phone: a dialog or a focusable
     * popup takes every tap, any other touchable one the taps inside it. Windows stand with their activity, the later
     * over the earlier; null where none takes the tap.
     */
    private static View over(View window, Rect seen) {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mParams");
        int[] at = new int[2];
        window.getLocationOnScreen(at);
        int x = at[0] + seen.centerX();
        int y = at[1] + seen.centerY();
        int tapped = roots.indexOf(window);
        for (int i = 0; tapped >= 0 && i < roots.size(); i++) {
            View above = roots.get(i);
            int flags = params.get(i).flags;
            int activity = activity(roots, params, i);
            if (activity < activity(roots, params, tapped) || activity == activity(roots, params, tapped) && i <= tapped
                    || !above.isShown() || above.getWidth() == 0 || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0
                    || params.get(i).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                continue;
            }
            above.getLocationOnScreen(at);
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0
                    || new Rect(at[0], at[1], at[0] + above.getWidth(), at[1] + above.getHeight()).contains(x, y)) {
                return above;
            }
        }
        return null;
    }

    /** The index of the activity's window that window i stands with (a popup with the window it drops from), else i. */
    private static int activity(List<View> roots, List<WindowManager.LayoutParams> params, int i) {
        for (int j = 0; params.get(i).token != null && j < roots.size(); j++) {
            if (params.get(j).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && params.get(j).token == params.get(i).token) {
                return j;
            }
            if (j != i && roots.get(j).getWindowToken() == params.get(i).token) {
                return activity(roots, params, j);
            }
        }
        return i;
    }

    /** The home screen's start asks for the grade (each start for a user without one), then for a promo code and a WeChat binding: all put off. */
    static void putOff() {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ClassDialog && ShadowDialog.getLatestDialog().isShowing()));
        tap(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CenterDialogUtils && ShadowDialog.getLatestDialog().isShowing()));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.creat_group_cancel));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_cancel));
    }

    /** The screen's message showing that text (a dialog over it, a tip or a try's verdict), answered 确定. */
    static void answer(String text) {
        assertTrue(text, waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.message_sure));
    }

    /**
     * The player's tip over it once its wave is drawn (提示: 点击波形复读，再次点击波形解除复读, a dialog that takes every tap, not
     * cancelled by back), answered with its 确定 as a user does; the player.
     */
    static MainActivity tipAnswered(MainActivity main) {
        Dialog[] tip = new Dialog[1];
        assertTrue("the wave tip", waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                tip[0] = d instanceof MessageDialog && d.isShowing() && ((TextView) d.findViewById(R.id.message_content)).getText()
                        .toString().startsWith("点击波形复读") ? d : tip[0];
            }
            return tip[0] != null;
        }));
        tap(tip[0].findViewById(R.id.message_sure));
        assertTrue("answered", !tip[0].isShowing());
        return main;
    }

    /**
     * waitFor while a song or a question video plays: the karaoke and video question screens then re-post their lyric
     * check at once, so the looper is never idle; its clock moves on 20 ms a pass and runs what is due, at most 50 tasks.
     */
    static boolean playUntil(BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int pass = 0; pass < 500 && !done.getAsBoolean(); pass++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            for (int task = 0; task < 50 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return done.getAsBoolean();
    }

    /** The shown row of the lesson with that title (the list scrolled to it), its unit opened by a tap if closed. */
    static View lesson(ExpandableListView units, String unit, String title) {
        // the list opens under its 加载中, which closes as the screen opens the current lesson's row: a user waits for it
        Rect seen = new Rect();
        assertTrue("the list stays under a dialog", waitFor(() -> units.getGlobalVisibleRect(seen) && over(units.getRootView(), seen) == null));
        // the chain may still open or close units after that: the unit is opened (a tap, only while closed) until the row shows
        View[] row = {null};
        waitFor(() -> {
            row[0] = find(units, R.id.new_class_list_title, title);
            View name = row[0] == null ? find(units, R.id.new_class_expand_list_title, unit) : null;
            if (name != null && !units.isGroupExpanded(ExpandableListView.getPackedPositionGroup(
                    units.getExpandableListPosition(units.getPositionForView(name))))) {
                tap(name);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Taps a study button of a lesson's row: the row's arrow opens its study panel, then the button shown there. */
    static void study(ExpandableListView units, String unit, String title, int button) {
        tap(lesson(units, unit, title).findViewById(R.id.new_class_list_title_down));
        assertTrue(waitFor(() -> lesson(units, unit, title).findViewById(button).isShown()));
        tap(lesson(units, unit, title).findViewById(button));
    }

    /** A book's course list (NewClassActivity, as the home screen opens it), beside the player service it binds; its units once listed. */
    static ExpandableListView courseList(String book) {
        Application app = RuntimeEnvironment.getApplication();
        serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", MusicApplication.the().getUserInfo().getUid()));
        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", book);
        ExpandableListView units = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get().findViewById(R.id.new_class_expand_list);
        assertTrue(waitFor(() -> units.getExpandableListAdapter() != null));
        shadowOf(app).clearNextStartedActivities();
        return units;
    }

    /**
     * From a book's course list (a lesson's audio downloaded before, where it has one): a lesson's study button, then the word chooser
     * it opens started with the words it chose; the Intent of the drills' screen that starts.
     */
    static Intent wordDrills(String book, String unit, String title, int button) {
        Application app = RuntimeEnvironment.getApplication();
        study(courseList(book), unit, title, button);
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        WordChoiceActivity words = Robolectric.buildActivity(WordChoiceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> ((TextView) words.findViewById(R.id.word_choice_num)).getText().length() > 0));
        tap(words.findViewById(R.id.word_choice_start1_bg));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * From a book's course list: a lesson's Play on its row, then 波形 in the play settings, as a user does; the lesson
     * player that opens, once it plays that lesson. The lesson's audio (that long) and word lyric were downloaded before
     * (the player's own download of the lyric runs in a run's first app only, see {@link #serveDownloads}), and its
     * wave made before (the one the server serves: no MP3 is decoded here).
     */
    static MainActivity player(String book, String unitId, String unit, String lessonId, String title, int millis) throws IOException {
        MainActivity main = playing(book, unitId, unit, lessonId, title, millis);
        // the player fetches the lesson's lyric under that name again: its words are there once the fetch has ended
        File lrc = new File(MusicUtil.getUserDir() + "lrc/" + title + lessonId + ".lrc");
        assertTrue("its lyric", waitForTool(() -> lrc.length() > 0));
        return main;
    }

    /** As {@link #player}, once the lesson plays, before its lyric comes again. */
    static MainActivity playing(String book, String unitId, String unit, String lessonId, String title, int millis) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        serve(PlayMusicService.class, new Intent(app, PlayMusicService.class).putExtra("uId", MusicApplication.the().getUserInfo().getUid()));
        downloaded(unitId, lessonId, title);
        String mp3 = MusicUtil.getUserDir() + "down/" + unitId + "/" + lessonId + "/" + title + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(millis, 0));
        File lrc = new File(MusicUtil.getUserDir() + "lrc/" + title + lessonId + ".lrc");
        lrc.getParentFile().mkdirs();
        Files.write(lrc.toPath(), Served.get("/files/lrc/" + lessonId + "/make.lrc").getBytes(StandardCharsets.UTF_8));
        RequestResult<WaveGson> wave = new Gson().fromJson(Served.get("/api_product/waveinfo?id=" + lessonId),
                new TypeToken<RequestResult<WaveGson>>() { }.getType());
        PcmWaveFileWriter.write(mp3, lessonId, wave.data.wave_pic);
        Intent toClass = new Intent(app, NewClassActivity.class).putExtra("jumpType", 1).putExtra("cId", book);
        ExpandableListView units = Robolectric.buildActivity(NewClassActivity.class, toClass).setup().get().findViewById(R.id.new_class_expand_list);
        assertTrue(waitFor(() -> units.getExpandableListAdapter() != null));
        shadowOf(app).clearNextStartedActivities();
        tap(lesson(units, unit, title).findViewById(R.id.new_class_list_play_bt));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof PlaySetDialog && ShadowDialog.getLatestDialog().isShowing()));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.play_set_4));
        serveDownloads();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        playerService = Robolectric.buildService(MusicPlayService.class).create().get();
        assertTrue("the lesson plays", waitFor(() -> {
            toPlayerService();
            MusicBean playing = MusicPlayService.getCurrentMusic(app);
            return playing != null && lessonId.equals(playing.getId()) && playing.downloadEntity != null
                    && mp3.equals(playing.downloadEntity.getFileurl()) && MusicPlayService.getMediaPlayer().isPlaying();
        }));
        return main;
    }

    /**
     * A tap on a button of the lesson player, then on row {@code mode} of the mode menu it opens (横屏, 竖屏; -1 where it
     * opens none); the Intent of the screen the player starts (the lesson paused).
     */
    static Intent fromPlayer(MainActivity main, int button, int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        tap(main.findViewById(button));
        if (mode >= 0) {
            assertTrue("mode menu", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.word_model_list) != null
                    && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.word_model_list)).getChildCount() > mode));
            ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.word_model_list);
            tap(menu.getChildAt(mode - menu.getFirstVisiblePosition()));
        }
        toPlayerService();
        return shadowOf(app).getNextStartedActivity();
    }

    private static MusicPlayService playerService;

    /** Robolectric runs no started service: the player's service takes each start the player asked for, as the system would. */
    private static void toPlayerService() {
        Intent start;
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (MusicPlayService.class.getName().equals(start.getComponent().getClassName())) {
                playerService.onStartCommand(start, 0, 1);
            }
        }
    }

    private static View find(ExpandableListView units, int id, String title) {
        for (int at = 0; at < units.getCount(); at++) {
            units.setSelection(at);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < units.getChildCount(); i++) {
                TextView name = units.getChildAt(i).findViewById(id);
                if (name != null && title.contentEquals(name.getText())) {
                    return units.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** The row at that position of a list, scrolled to where it is below the rows shown. */
    static View row(ListView list, int position) {
        if (position > list.getLastVisiblePosition()) {
            list.setSelection(position);
        }
        assertTrue(waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition()));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The first view under root that shows that text, shown with a width; null when none is. */
    static View shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !view.isShown() || view.getWidth() == 0);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Robolectric runs no service on bindService; this creates the real one and hands its binder to
     * whoever binds with an intent like {@code bind} (extras aside), as the system would.
     */
    static <T extends Service> T serve(Class<T> type, Intent bind) {
        T service = Robolectric.buildService(type, bind).create().get();
        IBinder binder = service.onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), type), binder);
        return service;
    }

    /**
     * FileDownloader's download service, which the app's downloads bind to. FileDownloader keeps
     * process-wide state that a later Robolectric app of the same run cannot reuse, so one test
     * downloads through it; the others start from {@link #downloaded}.
     */
    static void serveDownloads() {
        serve(com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class,
                new Intent(RuntimeEnvironment.getApplication(),
                        com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class));
    }

    /** A lesson's audio as an earlier start leaves it (DownMusicManager): the file and its DownloadEntity. */
    static void downloaded(String unitId, String lessonId, String title) throws IOException {
        File mp3 = new File(MusicUtil.getUserDir() + "down/" + unitId + "/" + lessonId + "/" + title + ".mp3");
        mp3.getParentFile().mkdirs();
        Files.write(mp3.toPath(), new byte[16]);
        DownloadEntity entity = new DownloadEntity();
        entity.setMusic_id(lessonId);
        entity.setFileurl(mp3.getPath());
        entity.setState("2024-01-01 00:00:00");
        entity.setLrc_update("0");
        MusicApplication.the().getDaoSession().getDownloadEntityDao().insertOrReplace(entity);
    }

    /**
     * The client answers on OkHttp's (and FileDownloader's) threads and posts to the main looper,
     * some of it delayed; run the looper, letting its clock go on with the real one, until done.
     */
    static boolean waitFor(BooleanSupplier done) {
        // 500 passes: 10 s of the looper's clock and at least 10 s of wall time for the network, however busy the machine
        for (int pass = 0; pass < 500 && !done.getAsBoolean(); pass++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // an interrupt left on the test's thread (seen in a busy run) does not end the wait: it goes on to its limit
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /**
     * Robolectric draws no frames, so a pager's smooth scroll (to the page the app or a swipe chose) is stepped here as
     * each frame of a phone steps it (computeScroll) while the clock goes on, until every pager on the screen rests.
     */
    static boolean settle(Activity screen) {
        return waitFor(() -> settled(screen.getWindow().getDecorView()));
    }

    private static boolean settled(View v) {
        boolean rests = true;
        if (v instanceof ViewPager) {
            ViewPager pager = (ViewPager) v;
            pager.computeScroll();
            rests = pager.getScrollX() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            rests &= settled(((ViewGroup) v).getChildAt(i));
        }
        return rests;
    }

    /** Waits, up to a minute, for what a tool (pocketsphinx, tesseract) and the server answer, or a download in a busy run. */
    static boolean waitForTool(BooleanSupplier done) {
        for (int i = 0; i < 6 && !done.getAsBoolean(); i++) {
            waitFor(done);
        }
        return done.getAsBoolean();
    }

    /** The app's keyboard that a focused box opened over the screen, if one is showing. */
    static KeyboardView keys(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        return content.getChildCount() < 2 ? null
                : content.getChildAt(content.getChildCount() - 1).findViewById(R.id.keyboard_view);
    }

    /** Taps the keys of that keyboard (shift before a capital), each sending the code its key holds then. */
    static void type(Activity screen, String text) throws Exception {
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView keys = keys(screen);
        KeyboardView.OnKeyboardActionListener tap = (KeyboardView.OnKeyboardActionListener) listener.invoke(keys);
        for (char c : text.toCharArray()) {
            if (Character.isUpperCase(c)) {
                tap.onPress(-1);
                tap.onKey(-1, new int[]{-1});
            }
            int code = c;
            for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
                if (key.label != null && key.label.toString().equalsIgnoreCase(String.valueOf(c))) {
                    code = key.codes[0];
                }
            }
            tap.onPress(code);
            tap.onKey(code, new int[]{code});
            waitFor(() -> true);
        }
    }

    /** The microphone: a recording (16-bit mono raw PCM), then silence. */
    static void say(String raw) throws IOException {
        byte[] pcm = Files.readAllBytes(new File(raw).toPath());
        int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = at[0] < pcm.length ? pcm[at[0]++] : 0;
                }
                return size;
            }
        });
    }

    /** The microphone: a voice (a loud 440 Hz tone) in real time, 16-bit mono at the given rate. */
    static void tone(int rate) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = (short) (8000 * Math.sin(i / 2 * 2 * Math.PI * 440 / rate));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    Thread.sleep(size * 1000L / (rate * 2));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }
}
