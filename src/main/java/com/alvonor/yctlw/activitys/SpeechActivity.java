/*
 * Runs a tabbed listening and speaking practice screen that plays each reading's audio through one
 * shared MediaPlayer and shows one question fragment per tab. onCreate picks the tab titles and
 * part/question id pairs from the "type" extra, then loads page 1 of readings. Loading prepares
 * the player for the current reading, and the prepared callback builds the fragments and shows the
 * first tab. Fragments report back through broadcasts and EventBus messages, which open the finish
 * dialogs, move between readings and fetch more pages. readPosition, tabPosition, p and openType
 * are shared by all these callbacks; openType switches from paged readings to a course list chosen
 * in the book dialog.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.danikula.videocache.HttpProxyCacheServer;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.Config;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.ReadEntity;
import com.alvonor.yctlw.fragments.NewRetellFragment;
import com.alvonor.yctlw.fragments.OralFragment;
import com.alvonor.yctlw.fragments.QuestionListenChoiceFragment;
import com.alvonor.yctlw.fragments.SentenceEnFragment;
import com.alvonor.yctlw.gson.FriendScoreSortGson;
import com.alvonor.yctlw.gson.OnlineListGson;
import com.alvonor.yctlw.gson.ReadGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToActivityMessage;
import com.alvonor.yctlw.utils.FriendScoreSortUtil;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.VideoCacheUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.NewMessageDialog;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.alvonor.yctlw.views.QuestionFinishDialog;
import com.alvonor.yctlw.views.ReadBookListDialog;
import com.alvonor.yctlw.views.ShowLrcDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses the inherited dialog field as the loading indicator; initBaseLoadingDialog in onCreate
 * creates it before any request can call dismiss on it.
 */
public class SpeechActivity extends BaseActivity {
    @BindView(R.id.speech_score_tv)
    TextView speechScoreTv;
    @BindView(R.id.speech_back_bt)
    ImageButton speechBackBt;
    @BindView(R.id.speech_refresh_bt)
    Button speechRefreshBt;
    @BindView(R.id.question_groups_tab)
    NewSlidingTabLayout questionGroupsTab;
    @BindView(R.id.open_class_bt)
    Button openClassTv;
    /**
     * uId comes from the launching intent and is passed to every fragment; openMid holds the
     * course id last picked in the book dialog, matched against cids in initOpenClass.
     */
    private String uId, openMid;
    /**
     * tabPosition is the index of the fragment currently added; readPosition indexes reads; p is
     * the page requested from the server, starting at 1; openType is 0 while reads come from the
     * paged list and 1 once a course list has replaced it.
     */
    private int tabPosition, qType, titleType, readPosition, p = 1, openType;
    /**
     * Parallel arrays indexed by tab position; pIds[i] + qIds[i] forms the key that picks the
     * fragment class in initFragment.
     */
    private String[] titles, pIds, qIds;
    /**
     * Kept index-aligned with titles and rebuilt from scratch each time the player finishes
     * preparing a new reading.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * One player shared with SentenceEnFragment and QuestionListenChoiceFragment; it is reset and
     * reused between readings, and set to null by release.
     */
    private MediaPlayer mediaPlayer;
    private NewMessageDialog newMessageDialog;
    /**
     * Local caching proxy; every audio URL goes through getProxyUrl, with cached files kept under
     * the app's external "mp3" directory.
     */
    private HttpProxyCacheServer cacheServer;
    private FragmentManager fragmentManager;
    private List<ReadEntity> reads;
    private QuestionFinishDialog questionFinishDialog;
    private static final String nId = "0";
    /**
     * Inside the dialog listeners below, a lambda parameter also named type hides the constant
     * type, so those switch statements test the clicked button, not this value.
     */
    private static final int type = 0, sType = 3, addType = 5, startType = 1;
    private Animation animation;
    private ReadBookListDialog readBookListDialog;
    private ShowLrcDialog showLrcDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);
        // Registered here and unregistered in onDestroy, so getMessage receives fragment messages
        // only while the activity exists.
        EventBus.getDefault().register(this);
        uId = getIntent().getStringExtra("uId");
        qType = getIntent().getIntExtra("type", 0);
        titleType = getIntent().getIntExtra("titleType", 2);
        // Views must be bound before openClassTv is used below and before the tab strip is set up
        // in initTag.
        ButterKnife.bind(this);
        registerMyReceiver();
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.loop_zoom_anim);
        fragmentManager = getSupportFragmentManager();
        cacheServer = VideoCacheUtil.getInstance(getApplicationContext(),
                new File(getExternalFilesDir("mp3").getAbsolutePath()));
        initBaseLoadingDialog();
        // Shown until initFragment finishes or a failure path dismisses it.
        dialog.show();
        // Type 0 gets four tabs and hides the course button; any other type gets a single "0301"
        // tab, which maps to QuestionListenChoiceFragment.
        if (qType == 0) {
            titles = new String[]{"辩音", "辩义", "单句口译", "复述"};
            pIds = new String[]{"02", "02", "03", "03"};
            qIds = new String[]{"01", "02", "07", "09"};
            openClassTv.setVisibility(View.GONE);
        } else {
            titles = new String[]{"题"};
            pIds = new String[]{"03"};
            qIds = new String[]{"01"};
        }
        getDayScore();
        initTag();
        getReadData();
    }

    /**
     * Selecting a tab pauses the shared player before swapping fragments, so audio from the old
     * question does not run under the new one. Selecting the last tab stops the pulse animation
     * that the PLAY_ANIM broadcast starts on its title.
     */
    private void initTag() {
        questionGroupsTab.setTitles(titles);
        questionGroupsTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pause();
                tabFragment(position);
                if (position == titles.length - 1)
                    questionGroupsTab.getTitleView(position).clearAnimation();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * Removes the shown fragment only when the position changes, then adds the target. Example:
     * shown tab 0, select 2, so fragments[0] is removed, tabPosition becomes 2 and fragments[2] is
     * added. When position equals tabPosition it only adds, which initFragment relies on after it
     * has removed the old fragment itself.
     */
    private void tabFragment(int position) {
        if (position != tabPosition) {
            fragmentManager.beginTransaction().remove(fragments.get(tabPosition)).commit();
            tabPosition = position;
        }
        fragmentManager.beginTransaction().add(R.id.speech_fl, fragments.get(position)).commit();
    }

    /**
     * Requests page p with page size 10 and titleType as "type"; type 0 uses the fixed practice
     * endpoint, other types use Config.listen. Page 1 replaces reads and starts loading audio for
     * readPosition; later pages are appended in the background while the current reading keeps
     * playing.
     */
    private void getReadData() {
        String url;
        if (qType == 0) {
            url = "https://api.service.example/api_product/newpractice";
        } else {
            url = Config.listen;
        }
        YcGetBuild.get().url(url).addParams("type", String.valueOf(titleType))
                .addParams("p", String.valueOf(p)).addParams("ps", "10").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call request, Exception e, int id) {
                dialog.dismiss();
                L.t(getApplicationContext(), getString(R.string.intent_error));
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<ReadGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<ReadGson>>() {
                }.getType());
                // ret "0" is success, "2000" sends the user to log in again, and any other value
                // shows the server message.
                if (result.ret.equals("0")) {
                    if (result.data == null || result.data.list == null || result.data.list.size() <= 0) {
                        dialog.dismiss();
                        // An empty later page steps p back, so the next nextClass that reaches the
                        // last item asks for the same page again; an empty first page closes the
                        // screen.
                        if (p != 1) {
                            p = p - 1;
                        } else {
                            L.t(getApplicationContext(), "今日听力题已做完");
                            finish();
                        }
                    } else {
                        if (p == 1) {
                            reads = result.data.list;
                            // A reading with no audio URL releases the player and builds no
                            // fragments; the screen stays on whatever was shown before.
                            if (TextUtils.isEmpty(reads.get(readPosition).getAudio_url())) {
                                release();
                                dialog.dismiss();
                                L.t(getApplicationContext(), "没有音频可播放");
                            } else {
                                initMediaPlayer();
                            }
                        } else {
                            if (reads == null)
                                reads = new ArrayList<>();
                            reads.addAll(result.data.list);
                        }
                    }
                } else if ("2000".equals(result.ret)) {
                    dialog.dismiss();
                    repeatLogin();
                } else {
                    dialog.dismiss();
                    L.t(getApplicationContext(), result.msg);
                }
            }
        }).Build();
    }

    /**
     * Shows the loading dialog and returns an existing player to its idle state with reset, which
     * setDataSource requires; on the first call it creates the player. Preparation is
     * asynchronous, and initFragment runs only from the prepared callback, so fragments always
     * receive a player that has its new source loaded.
     */
    private void initMediaPlayer() {
        if (!dialog.isShowing())
            dialog.show();
        if (mediaPlayer != null)
            mediaPlayer.reset();
        // Listeners are attached only when a new player is created; after release sets the field
        // to null, the next call creates and wires up a fresh player.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener((mediaPlayer, i, i1) -> {
                L.t(getApplicationContext(), "初始化播放器出错");
                // The broken player is released and the field set to null, so the next reading
                // starts with a new instance.
                release();
                dialog.dismiss();
                return false;
            });
            mediaPlayer.setOnPreparedListener(mediaPlayer -> {
                initFragment();
            });

            mediaPlayer.setOnCompletionListener(mp -> {
                sendMusicCompletionBroadcast();
            });
        }

        try {
            // The proxied URL lets repeated plays of the same reading be served from the local
            // cache.
            mediaPlayer.setDataSource(cacheServer.getProxyUrl(reads.get(readPosition).getAudio_url()));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent when playback ends, carrying the current tab's part and question ids so the matching
     * fragment can react; the bounds check keeps tabPosition a valid index into pIds and qIds.
     */
    private void sendMusicCompletionBroadcast() {
        if (tabPosition < pIds.length && tabPosition >= 0) {
            Intent intent = new Intent();
            intent.setAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION");
            intent.putExtra("pId", pIds[tabPosition]);
            intent.putExtra("qId", qIds[tabPosition]);
            sendBroadcast(intent);
        }
    }

    /**
     * Removes the fragment shown for the previous reading, then builds one fragment per tab from
     * the current reading. Example: with type 0, i = 2 gives "03" + "07" = "0307", so cType is 2
     * and an OralFragment is added. A key outside the switch adds nothing, so every pIds/qIds pair
     * must be listed here for fragments to stay aligned with the tabs.
     */
    private void initFragment() {
        if (fragments.size() > 0)
            fragmentManager.beginTransaction().remove(fragments.get(tabPosition)).commit();
        fragments.clear();
        ReadEntity readEntity = reads.get(readPosition);
        int cType;
        for (int i = 0; i < titles.length; i++) {
            switch (pIds[i] + qIds[i]) {
                case "0201":
                case "0202":
                    cType = 0;
                    break;
                case "0307":
                    cType = 2;
                    break;
                case "0309":
                    cType = 3;
                    break;
                case "0301":
                    cType = 4;
                    break;
                default:
                    cType = -1;
                    break;
            }
            switch (cType) {
                case 0:
                    fragments.add(SentenceEnFragment.newInstance(i, "", "", mediaPlayer, readEntity.getCourse_name(),
                            readEntity.getCid(), 0, uId, pIds[i], qIds[i], Utils.getLIds(), 3, 0,
                            5, "0", 1, 1, 1));
                    break;
                case 2:
                    fragments.add(OralFragment.newInstance(uId, pIds[i], qIds[i], readEntity.getCid(), 0, 3, 5, 1));
                    break;
                case 3:
                    fragments.add(NewRetellFragment.newInstance(uId, pIds[i], qIds[i], readEntity.getAudio_url(),
                            readEntity.getCid(), 0, 5, 3, readEntity.getCn_url(),
                            readEntity.getMake_url(), readEntity.getCourse_name(), readEntity.getEn_url(), 1));
                    break;
                case 4:
                    fragments.add(QuestionListenChoiceFragment.newInstance(i, "", "", mediaPlayer,
                            readEntity.getCourse_name(), readEntity.getCid(), 0, uId,
                            pIds[i], qIds[i], Utils.getLIds(), 3, 0, 1, readEntity.getEn_url(), 1, readEntity.getDiff()));
                    break;
            }
        }
        // The old fragment was already removed above, so on tab 0 tabFragment only adds the new
        // one; otherwise the tab strip is set back to its first tab.
        if (tabPosition == 0)
            tabFragment(0);
        else
            questionGroupsTab.setCurrentTab(0);
        dialog.dismiss();
    }

    /**
     * Pauses before releasing, then sets the field to null so pause, play and the broadcast paths
     * see no player and initMediaPlayer builds a new one.
     */
    private void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            mediaPlayer.release();//释放资源
            mediaPlayer = null;
        }
    }

    private void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    /**
     * Only acts on a player that exists and is stopped; it seeks first so playback resumes at the
     * given millisecond offset.
     */
    private void play(int currentPosition) {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(currentPosition);
            mediaPlayer.start();
        }
    }

    /**
     * Refresh only reloads the score line. The course button pauses audio and creates the book
     * dialog once. The first pick loads that course's list while openType is 0; after a list
     * loads, openType is 1 and later picks only jump within it.
     */
    @OnClick({R.id.open_class_bt, R.id.speech_back_bt, R.id.speech_refresh_bt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.speech_back_bt:
                //后退
                finish();
                break;
            case R.id.speech_refresh_bt:
                getDayScore();
                break;
            case R.id.open_class_bt:
                pause();
                if (readBookListDialog == null) {
                    readBookListDialog = new ReadBookListDialog(this, "346");
                    readBookListDialog.setOnReadClick((id, mId) -> {
                        openMid = mId;
                        if (openType == 0) {
                            dialog.show();
                            getNewClassData(id);
                        } else {
                            initOpenClass();
                        }
                    });
                }
                readBookListDialog.show();
                break;
        }
    }

    /**
     * Asks the ranking endpoint for a single entry and shows its total score only when that
     * entry's uid equals uId; otherwise the score reads 0. The ability value comes from the
     * application's user entity, using the Japanese field when MusicApplication.isJapan is set,
     * and is 0 when there is no user. Network errors leave the text unchanged.
     */
    private void getDayScore() {
        YcGetBuild.get().url("https://api.service.example/api_question/rank").addParams(
                "stype", "4").addParams("add_type", "99").addParams("p", "1").addParams("ps", "1")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call request, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<FriendScoreSortGson> result = new Gson().fromJson(response,
                                new TypeToken<RequestResult<FriendScoreSortGson>>() {
                                }.getType());
                        if (result.ret.equals("0")) {
                            List<FriendScoreSortUtil> datum = result.data.user;
                            String score;
                            if (datum == null || datum.size() <= 0 || !uId.equals(datum.get(0).getUid())) {
                                score = "0";
                            } else {
                                score = datum.get(0).getScores_all();
                            }
                            UserEntity userEntity = Utils.getApplicationUserEntity();
                            double capacity = userEntity != null ? MusicApplication.isJapan ? userEntity.capacity_jp : userEntity.capacity : 0;
                            speechScoreTv.setText("今日得分:" + score + ",能力值:" + capacity);
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();


    }

    /**
     * Undoes both registrations made in onCreate and frees the player; the receiver must be
     * unregistered here because registerMyReceiver registers it in code.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        EventBus.getDefault().unregister(this);
        release();
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_NEXT");
        intentFilter.addAction("com.alvonor.yctlw.fragments.OralFragment.PLAY_ANIM");
        //代码注册接收广播 必须在onDestroy()中解注册
        registerReceiver(myReceiver, intentFilter);
    }

    /**
     * GROUP_CHECKPOINT_NEXT refreshes the score and shows a finish dialog: QuestionFinishDialog
     * for type 0, NewMessageDialog otherwise. PLAY_ANIM starts the pulse on the last tab's title
     * unless an animation is already attached there.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_NEXT":
                    // For type 0, nextType 0 and 2 fill in the dialog text; any other value moves
                    // straight on to the next tab.
                    int nextType = intent.getIntExtra("nextType", 0);//0为完美下一关
                    String date = intent.getStringExtra("type");
                    getDayScore();
                    //弹出下一关界面
                    if (qType == 0) {
                        if (questionFinishDialog == null) {
                            // Created once, so this listener and its reads/readPosition lookups
                            // serve every later finish. Button 0 closes the screen, 1 moves to the
                            // next tab, 2 opens the score screen with arguments that depend on
                            // isCheck, and 3 redoes the tab only when the dialog's type is 2.
                            questionFinishDialog = new QuestionFinishDialog(SpeechActivity.this,
                                    type -> {
                                        switch (type) {
                                            case 0:
                                                questionFinishDialog.dismiss();
                                                finish();
                                                break;
                                            case 1:
                                                questionFinishDialog.dismiss();
                                                nextCheckpoint();
                                                break;
                                            case 2:
                                                if (!questionFinishDialog.isCheck()) {
                                                    StartIntentConfig.startToSingleScoreActivity(SpeechActivity.this,
                                                            reads.get(readPosition).getCid(), "", 3, 99);
                                                } else {
                                                    StartIntentConfig.startToSingleScoreActivity(SpeechActivity.this,
                                                            reads.get(readPosition).getCid(), questionFinishDialog.getLType(), 2, 1);
                                                }
                                                break;
                                            case 3:
                                                if (questionFinishDialog.getType() == 2) {
                                                    //重新训练
                                                    questionFinishDialog.dismiss();
                                                    sendGroupCheckpointRedoBroadcast(0);
                                                } else {
                                                    L.t(getApplicationContext(), "没有错题可以修改");
                                                }
                                                break;
                                        }
                                    });
                        }
                        questionFinishDialog.show();
                        // The "0307" tab, built as an OralFragment, gets its own wording for the
                        // error button.
                        if ("0307".equals(pIds[tabPosition] + qIds[tabPosition])) {
                            questionFinishDialog.setErrorTv("重新口译");
                        } else {
                            questionFinishDialog.setErrorTv("修改错题");
                        }
                        questionFinishDialog.setDate(date, nextType, true);
                        questionFinishDialog.setErrorTvBg(nextType);
                        // Appends the next tab's name in parentheses and styles everything after
                        // the first two characters at size 38 in red. Example: on tab 0 of four,
                        // nextPosition is 1 and the name of "0202" is appended. On the last tab,
                        // nextPosition equals titles.length, so the text stays two characters long
                        // and no span is set.
                        if (nextType == 0) {
                            String nextStr = "下关";
                            int nextPosition = tabPosition + 1;
                            if (nextPosition < titles.length)
                                nextStr += "(" + Utils.getQuestionName(pIds[nextPosition] + qIds[nextPosition], "0") + ")";
                            SpannableString spannableString = new SpannableString(nextStr);
                            if (nextStr.length() > 2) {
                                AbsoluteSizeSpan sp = new AbsoluteSizeSpan(38);
                                ForegroundColorSpan fs = new ForegroundColorSpan(Color.RED);
                                spannableString.setSpan(sp, 2, nextStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableString.setSpan(fs, 2, nextStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            questionFinishDialog.setMessage(spannableString, "已完成关卡全部题目");
                            questionFinishDialog.setBg(0);
                        } else if (nextType == 2) {
                            String des = "下关";
                            int nextPosition = tabPosition + 1;
                            if (nextPosition < titles.length)
                                des += "(" + Utils.getQuestionName(pIds[nextPosition] + qIds[nextPosition], "0") + ")";
                            SpannableString spannableString = new SpannableString(des);
                            if (des.length() > 2) {
                                AbsoluteSizeSpan sp = new AbsoluteSizeSpan(38);
                                ForegroundColorSpan fs = new ForegroundColorSpan(Color.RED);
                                spannableString.setSpan(sp, 2, des.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                spannableString.setSpan(fs, 2, des.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            questionFinishDialog.setMessage(spannableString, "已全部做完,但还有错题");
                            questionFinishDialog.setBg(0);
                        } else {
                            nextCheckpoint();
                        }
                    } else {
                        // The dialog is built once with the first message; later finishes only
                        // update its message and show type.
                        String message = nextType == 0 ? "已完成关卡全部题目" : "已全部做完,但还有错题";
                        if (newMessageDialog == null) {
                            newMessageDialog = new NewMessageDialog(SpeechActivity.this, message, nextType, type -> {
                                switch (type) {
                                    case 0:
                                        //点击确定不做任何操作
                                        newMessageDialog.dismiss();
                                        break;
                                    case 1:
                                        // Opens ReadActivity for the current reading's cid with
                                        // readType 1 and nId "0".
                                        ReadEntity readEntity = reads.get(readPosition);
                                        Intent intent1 = new Intent(getApplicationContext(), ReadActivity.class);
                                        intent1.putExtra("uId", uId);
                                        intent1.putExtra("cId", readEntity.getCid());
                                        intent1.putExtra("readType", 1);
                                        intent1.putExtra("nId", "0");
                                        startActivity(intent1);
                                        break;
                                    case 2:
                                        newMessageDialog.dismiss();
                                        nextClass();
                                        break;
                                    case 3:
                                        // 查看错题答案
                                        StartIntentConfig.startToSingleScoreActivity(SpeechActivity.this,
                                                reads.get(readPosition).getCid(), "", 3, 99);
                                        break;
                                    case 4:
                                        //考我题目
                                        newMessageDialog.dismiss();
                                        // Button 4 sends redoType 0 and button 5 sends redoType 1;
                                        // both go through the same guarded broadcast.
                                        sendGroupCheckpointRedoBroadcast(0);
                                        break;
                                    case 5:
                                        //重新训练
                                        newMessageDialog.dismiss();
                                        sendGroupCheckpointRedoBroadcast(1);
                                        break;
                                }
                            });
                        } else {
                            newMessageDialog.setMessage(message);
                            newMessageDialog.setShowType(nextType);
                        }
                        newMessageDialog.show();
                    }
                    break;
                case "com.alvonor.yctlw.fragments.OralFragment.PLAY_ANIM":
                    // PLAY_ANIM always targets the last tab, whichever tab is showing.
                    TextView titleView = questionGroupsTab.getTitleView(titles.length - 1);
                    if (titleView.getAnimation() == null) {
                        titleView.startAnimation(animation);
                    }
                    break;
            }
        }
    };

    /**
     * Selects the tab after tabPosition on the tab strip.
     */
    private void nextCheckpoint() {
        questionGroupsTab.setCurrentTab(tabPosition + 1);
    }

    /**
     * Uses the same bounds check and ids as the completion broadcast, plus redoType taken from the
     * button that was clicked.
     */
    private void sendGroupCheckpointRedoBroadcast(int type) {
        if (tabPosition < pIds.length && tabPosition >= 0) {
            Intent intent = new Intent();
            intent.setAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
            intent.putExtra("pId", pIds[tabPosition]);
            intent.putExtra("qId", qIds[tabPosition]);
            intent.putExtra("redoType", type);
            sendBroadcast(intent);
        }
    }

    /**
     * Delivered on the main thread, so it can touch the player and views. Type 2 moves back one
     * reading, type 3 moves forward through nextClass, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(FragmentToActivityMessage messageEn) {
        // Going back never needs paging, because earlier readings are already in reads.
        if (messageEn.type == 2) {
            //上一段
            if (readPosition == 0) {
                L.t(getApplicationContext(), "已经是第一篇了");
            } else {
                readPosition--;
                if (TextUtils.isEmpty(reads.get(readPosition).getAudio_url())) {
                    release();
                    L.t(getApplicationContext(), "没有音频可播放");
                } else {
                    initMediaPlayer();
                }
            }
        } else if (messageEn.type == 3) {
            nextClass();
        }
    }

    /**
     * Advances one reading, or shows a toast at the end of reads. In paged mode, landing on the
     * last loaded item also requests the next page. Example: page 1 holds 10 readings, and moving
     * from 8 to 9 hits size - 1, so p becomes 2 and page 2 is requested; the response is appended
     * while reading 9 loads. In course mode (openType 1) the whole list is already loaded, so no
     * paging happens.
     */
    private void nextClass() {
        if (readPosition == reads.size() - 1) {
            L.t(getApplicationContext(), "没有更多课文了");
        } else {
            readPosition++;
            if (readPosition == reads.size() - 1 && openType == 0) {
                p++;
                getReadData();
            }
            if (TextUtils.isEmpty(reads.get(readPosition).getAudio_url())) {
                release();
                L.t(getApplicationContext(), "没有音频可播放");
            } else {
                initMediaPlayer();
            }
        }
    }

    /**
     * If no cid matches, readPosition stays -1 and nextClass starts at index 0; with an empty
     * list, -1 equals size - 1 and the end-of-list toast is shown instead.
     */
    private void initOpenClass() {
        if (reads != null) {
            readPosition = -1;
            // position one before the chosen course, so that nextClass() moves onto it
            for (int i = 0; i < reads.size(); i++) {
                if (reads.get(i).getCid().equals(openMid)) {
                    readPosition = i - 1;
                    break;
                }
            }
            nextClass();
        }
    }

    /**
     * Loads the chosen course by id with type 1, flattens every group's MusicBean list into
     * ReadEntity items that replace reads, and switches openType to 1 when anything was added.
     * initOpenClass then jumps to openMid, and the loading dialog is dismissed after every
     * response.
     */
    private void getNewClassData(String cId) {
        YcGetBuild build = YcGetBuild.get().url("https://api.service.example/api_product/course");
        build.addParams("id", cId);
        build.addParams("type", String.valueOf(1));
        build.execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call request, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<OnlineListGson> result = new Gson().fromJson(response,
                        new TypeToken<RequestResult<OnlineListGson>>() {
                        }.getType());
                if ("0".equals(result.ret)) {
                    List<OnlineUtils> utils = result.data.list;
                    if (utils != null && utils.size() > 0) {
                        // Reads is emptied here, before a new readPosition is chosen, so
                        // initOpenClass must run afterwards to point readPosition back into the
                        // new list.
                        if (reads == null) {
                            reads = new ArrayList<>();
                        } else {
                            reads.clear();
                        }
                        for (int i = 0; i < utils.size(); i++) {
                            List<MusicBean> datum = utils.get(i).course;
                            if (datum != null) {
                                for (int j = 0; j < datum.size(); j++) {
                                    MusicBean musicBean = datum.get(j);
                                    ReadEntity readEntity = new ReadEntity();
                                    readEntity.setAudio_url(musicBean.getFileurl());
                                    readEntity.setCid(musicBean.getId());
                                    readEntity.setCn_url(musicBean.getTran_songurl());
                                    readEntity.setComment_url(musicBean.getMake_songurl());
                                    readEntity.setEn_url(musicBean.getEnsongurl());
                                    readEntity.setTemp_url(musicBean.getTemp_url());
                                    readEntity.setMake_url(musicBean.getSongurl());
                                    readEntity.setCourse_name(musicBean.getTitle());
                                    reads.add(readEntity);
                                }
                            }
                        }
                        // An empty result keeps openType at 0, so the next course pick loads again
                        // instead of searching an empty list.
                        if (reads.size() > 0) {
                            openType = 1;
                        }
                        initOpenClass();
                    }
                } else if ("2000".equals(result.ret)) {
                    repeatLogin();
                } else {
                    Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        }).Build();
    }
}
