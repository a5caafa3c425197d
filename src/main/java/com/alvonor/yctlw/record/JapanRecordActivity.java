/*
 * Shows a server-fetched list of recording entries as pages, one fragment each, all sharing one
 * MediaPlayer and one loading dialog. Fragments and this activity talk through broadcasts.
 * Fragments report submit success, range selection, play requests, wave completion and repeater
 * settings. The activity answers with prepared and progress broadcasts tagged with the selected
 * page. Each fetch goes through getJapanRecordUtil, which replaces the list and resets the
 * counters. While playback runs, the handler polls the player every 100 ms and, in repeater mode,
 * loops between startTime and endTime. onDestroy unregisters the receiver, drops pending polls and
 * releases the player.
 */
package com.alvonor.yctlw.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.entity.JapanRecordEntity;
import com.alvonor.yctlw.gson.JapanRecordGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicOkHttpUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.NewRecordSectionDialog;
import com.alvonor.yctlw.views.QuestionPopMenu;
import com.alvonor.yctlw.views.QuestionProgress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * @Description: 日语录音练习界面
 */
public class JapanRecordActivity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnPreparedListener {
    private ImageButton closeBt;
    private TextView questionNumTv;
    private QuestionProgress questionProgress;
    private FragmentStatePagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Items submitted since the last fetch; this sets the width of the progress bar.
     */
    private int progress;
    /**
     * Items still left in the current list, shown in questionNumTv and decremented on each submit
     * success.
     */
    private int count;
    /**
     * Total reported by the server in the response, passed to the pop menu.
     */
    private int allCount;
    /**
     * List size at fetch time, used as the progress bar's maximum.
     */
    private int mp3Count;
    /**
     * Index into menus picked in the pop menu; it is sent as the "state" request parameter and
     * handed to every fragment.
     */
    private int menusType;
    private String[] menus = {"未录音", "已录音", "错误录音", "正确录音"};
    private QuestionPopMenu questionPopMenu;
    private NewRecordSectionDialog sectionDialog;
    private LoadingDialog dialog;
    /**
     * Repeater end in milliseconds, clamped to the clip's duration when it is received.
     */
    private int endTime;
    private int startTime;
    /**
     * Last polled playback position, sent out with each progress broadcast.
     */
    private int musicProgress;
    private boolean isRepeater;
    public static final String MUSIC_PROGROSS = "com.yctlw.ycwy.record.JapanRecordActivity.MUSIC_PROGROSS";
    public static final String ONPREPARED = "com.yctlw.ycwy.record.JapanRecordActivity.ONPREPARED";
    /**
     * Page currently selected; play requests for other pages are ignored and outgoing broadcasts
     * carry this value.
     */
    private int fragmentPosition;
    private List<JapanRecordEntity> japanRecordEntities;
    private MediaPlayer mediaPlayer;
    /**
     * Set only by onPrepared and cleared on reset or error; startMusic refuses to start while it
     * is false.
     */
    private boolean isPrepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_japan_record);
        registerMyReceiver();
        initLoadingDialog();
        initView();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        // Returning true marks the error as handled, so the completion listener is not called for
        // it. Clearing mp3Url makes the next play request load the source again instead of trying
        // to resume.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            isPrepared = false;
            mp3Url = "";
            return true;
        });
        // In repeater mode a finished clip restarts; the player is no longer playing after
        // completion, so startMusic's check passes, and then the position jumps back to startTime.
        mediaPlayer.setOnCompletionListener(mp -> {
            if (isRepeater) {
                startMusic();
                mp.seekTo(startTime);
            }
        });

        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Each page gets a new fragment sharing the same player and dialog; the entry data
                // is bound in instantiateItem instead.
                return JapanRecordFragment.getInstance(
                        new SyntheticAudio(getApplicationContext()), mediaPlayer, dialog);
            }

            @Override
            public int getCount() {
                if (japanRecordEntities != null) {
                    return japanRecordEntities.size();
                } else {
                    return 0;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The data is bound here rather than in getItem because super.instantiateItem can
                // return an existing or restored fragment without calling getItem, and that
                // fragment still needs the current entry.
                JapanRecordFragment f = (JapanRecordFragment) super.instantiateItem(container, position);
                f.setData(japanRecordEntities.get(position), position, menusType);
                return f;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged rebuild every page after a refetch, so
                // no fragment keeps an entry from the old list.
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                fragmentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first load uses start = end = 0, so no range is sent, and it uses state 0.
        getJapanRecordUtil(0, 0, 0);
    }

    private void initView() {
        closeBt = (ImageButton) findViewById(R.id.japan_record_close);
        questionNumTv = (TextView) findViewById(R.id.japan_record_question_num);
        questionProgress = (QuestionProgress) findViewById(R.id.japan_record_question_progress);
        viewPager = (ViewPager) findViewById(R.id.japan_record_view_pager);

        closeBt.setOnClickListener(this);
        questionNumTv.setOnClickListener(this);
    }

    /**
     * 获取日语录音列表
     * @param start 区间起点
     * @param end 区间终点
     * @param state 列表类型
     */
    private void getJapanRecordUtil(int start, int end, int state) {
        GetBuilder builder = OkHttpUtils.get()
                .url("https://api.record-app.example/api_japan/list");
        // Range parameters are sent only for a non-empty interval; for example (0, 0) or (10, 5)
        // fetches without a range.
        if (end > start) {
            builder.addParams("start", String.valueOf(start))
                    .addParams("end", String.valueOf(end));
        }
        MusicOkHttpUtil.addCommonParams(builder);
        builder.addParams("state", String.valueOf(state));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                L.t(getApplicationContext(), e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<JapanRecordGson> result = new Gson().fromJson(response,
                        new TypeToken<RequestResult<JapanRecordGson>>() {
                        }.getType());
                // Only the ret value "0" is treated as success; any other value shows the server's
                // msg.
                if (result.ret.equals("0")) {
                    // An empty result keeps the previous list, counters and pages unchanged.
                    if (result.data.list.size() == 0) {
                        Toast.makeText(getApplicationContext(), "该区间没有单词", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    japanRecordEntities = result.data.list;
                    // Example: 20 entries set the counter to 20, the bar maximum to 20 and the bar
                    // width to 0.
                    count = mp3Count = japanRecordEntities.size();
                    progress = 0;
                    questionProgress.setMaxWidth(mp3Count);
                    initProgress();
                    allCount = result.data.count;
                    // The menu is built lazily on the first tap, so it may not exist yet; when it
                    // is built it reads allCount itself.
                    if (questionPopMenu != null) {
                        questionPopMenu.initCount(allCount);
                    }
                    adapter.notifyDataSetChanged();
                    // Every fetch, including a range or type change, returns to the first page.
                    viewPager.setCurrentItem(0);
                } else {
                    L.t(getApplicationContext(), result.msg);
                }
            }
        });
    }

    private void initProgress() {
        questionNumTv.setText(String.valueOf(count));
        questionProgress.setNowWidth(progress);

    }

    @Override
    public void onClick(View v) {
        if (v == closeBt) {
            finish();
        } else if (v == questionNumTv) {
            // The menu is built once; choosing an entry stores the type and refetches the whole
            // list with it.
            if (questionPopMenu == null) {
                questionPopMenu = new QuestionPopMenu(this.getApplicationContext(), menus);
                questionPopMenu.setMenuCallBack(new QuestionPopMenu.MenuCallBack() {
                    @Override
                    public void sureListener(int precent) {
                        menusType = precent;
                        getJapanRecordUtil(0, 0, menusType);
                    }
                });
                questionPopMenu.initSeletePosition(menusType);
                questionPopMenu.initCount(allCount);
                // The content is measured before the menu is first shown so that getMeasuredWidth
                // below has a value.
                questionPopMenu.getContentView().
                        measure(Utils.makeDropDownMeasureSpec(questionPopMenu.getWidth()),
                                Utils.makeDropDownMeasureSpec(questionPopMenu.getHeight()));
            }
            // Lines the menu's right edge up with the tapped view's right edge and shifts it 5 px;
            // for example, a view 100 wide and a menu 300 wide give an offset of -195.
            int offsetX = v.getWidth() - questionPopMenu.getContentView().getMeasuredWidth() + 5;
            PopupWindowCompat.showAsDropDown(questionPopMenu, v, offsetX, 5, Gravity.START);
        }
    }

    /**
     * The dialog is non-cancelable and is passed to every fragment.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("上传音频中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        // Drops any pending progress poll so the loop stops once the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            // Setting the field to null afterwards makes startMusic and the handler skip the
            // released player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.JapanRecordFragment.SUBMIT_SUCCESS");
        intentFilter.addAction("com.yctlw.ycwy.fragments.NewRecordFragment.RANGE_SELECTION");
        intentFilter.addAction("com.yctlw.ycwy.fragments.JapanRecordFragment.PLAY_MP3");
        intentFilter.addAction("com.yctlw.ycwy.fragments.JapanRecordFragment.WAVE_SUCCESS");
        intentFilter.addAction("com.yctlw.ycwy.fragments.JapanRecordFragment.MUSIC_REPEATER");
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Dispatches on the action of each broadcast from the fragments.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.JapanRecordFragment.SUBMIT_SUCCESS")) {
                int pagerPosition = intent.getIntExtra("pagerPosition", 0);
                // Ignores positions outside the list, and ignores everything before the first list
                // has loaded.
                if (!isValidPosition(pagerPosition)) {
                    return;
                }
                // When the last remaining item is submitted, the list is fetched again with the
                // same type. Otherwise, for example, count 3 and progress 17 become 2 and 18.
                if (count == 1) {
                    getJapanRecordUtil(0, 0, menusType);
                } else {
                    count--;
                    progress += 1;
                    initProgress();
                    if (pagerPosition != japanRecordEntities.size() - 1) {
                        viewPager.setCurrentItem(pagerPosition + 1);
                    } else {
                        for (int i = 0; i < japanRecordEntities.size(); i++) {
                            if (!japanRecordEntities.get(i).isSubmit()) {
                                viewPager.setCurrentItem(i);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.NewRecordFragment.RANGE_SELECTION")) {
                initSectionDialog();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.JapanRecordFragment.PLAY_MP3")) {
                int position = intent.getIntExtra("pagerPosition", 0);
                // Play requests are ignored while list type 0 or 2 is selected.
                if (menusType == 0 || menusType == 2) {
                    return;
                }
                playMp3(position);
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.JapanRecordFragment.WAVE_SUCCESS")) {
                // This has an effect only if the current clip is prepared and not already playing.
                startMusic();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.JapanRecordFragment.MUSIC_REPEATER")) {
                isRepeater = intent.getBooleanExtra("isRepeater", false);
                startTime = intent.getIntExtra("startTime", 0);
                endTime = intent.getIntExtra("endTime", 0);
                // Clamps the end to the clip length; for example, endTime 9000 on an 8000 ms clip
                // becomes 8000.
                if (endTime >= mediaPlayer.getDuration()) {
                    endTime = mediaPlayer.getDuration();
                }
                startMusic();
            }
        }
    };

    private void initSectionDialog() {
        if (sectionDialog == null) {
            sectionDialog = new NewRecordSectionDialog(this);
            sectionDialog.setOnSectionListener(new NewRecordSectionDialog.OnSectionListener() {
                @Override
                public void onSure(String startText, String endText) {
                    // The dialog's texts are parsed as integers and become the start and end
                    // request parameters.
                    getJapanRecordUtil(Integer.parseInt(startText), Integer.parseInt(endText), menusType);
                }

                @Override
                public void onCancle() {

                }
            });
        }
        sectionDialog.show();
    }

    /**
     * URL of the source loaded into the player; it is empty when nothing is loaded or the last
     * load failed.
     */
    private String mp3Url = "";

    private boolean isValidPosition(int position) {
        return japanRecordEntities != null && position >= 0 && position < japanRecordEntities.size();
    }

    private void playMp3(int position) {
        // Only the page in view may start audio, and only with a valid index.
        if (position != fragmentPosition || !isValidPosition(position)) {
            return;
        }
        String mp3_url = japanRecordEntities.get(fragmentPosition).getMp3_url();
        // The same URL is resumed without reloading; if it is still preparing, startMusic does
        // nothing and onPrepared only broadcasts.
        if (mp3_url.equals(mp3Url)) {
            startMusic();
            return;
        }
        mp3Url = mp3_url;
        try {
            // reset returns the player to the idle state, which setDataSource needs whatever state
            // the player was in; isPrepared is cleared so nothing starts before onPrepared.
            mediaPlayer.reset();
            isPrepared = false;
            mediaPlayer.setDataSource(mp3Url);
            // prepareAsync() loads the source in the background and onPrepared reports when it
            // is ready. A failure clears mp3Url so the next request loads it again.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            // Every load failure clears mp3Url so that the same URL is retried next time.
            e.printStackTrace();
            mp3Url = "";
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mp3Url = "";
        } catch (IOException e) {
            e.printStackTrace();
            mp3Url = "";
        }
    }

    /**
     * Starts only a prepared, idle player, and begins the progress polling loop with message 1.
     */
    private void startMusic() {
        if (mediaPlayer != null && isPrepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Preparing does not start playback; it only tells the fragment on the current page that the
     * clip is ready.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        sendMusicPrepared();
    }

    private void sendMusicPrepared() {
        Intent intent = new Intent();
        intent.setAction(ONPREPARED);
        intent.putExtra("pagerPosition", fragmentPosition);
        sendBroadcast(intent);
    }

    /**
     * Tells fragments the current position, the repeater flag and which page these belong to.
     */
    private void sendMusicProgress() {
        Intent intent = new Intent();
        intent.setAction(MUSIC_PROGROSS);
        intent.putExtra("pagerPosition", fragmentPosition);
        intent.putExtra("isRepeater", isRepeater);
        intent.putExtra("progress", musicProgress);
        sendBroadcast(intent);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Polls only while playing; once the player stops, the loop is not rescheduled until
            // startMusic sends another message.
            if (msg.what == 1) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    musicProgress = mediaPlayer.getCurrentPosition();
                    sendMusicProgress();
                    // Example: with startTime 2000 and endTime 5000, a position of 5040 jumps back
                    // to 2000.
                    if (isRepeater && musicProgress >= endTime) {
                        mediaPlayer.seekTo(startTime);
                    }
                    // Removing pending polls before rescheduling keeps a single loop alive even if
                    // startMusic queued another message.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 100);
                }
            }
        }
    };
}
