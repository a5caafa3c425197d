/*
 * Runs a lesson practice session: it restores the saved lesson and checkpoint index from
 * SharedPreferences, fetches the lesson list from the server, makes sure a word selection is
 * cached for the lesson, and then prepares a MediaPlayer on the lesson audio through a caching
 * proxy. Once the audio is prepared, it builds one fragment per checkpoint and shows the saved
 * one. Progress comes back as broadcasts, which open a finish dialog that moves to the next
 * checkpoint or lesson, redoes wrong answers, opens review or exits. musicBeans, mPosition (lesson
 * index), fPosition (checkpoint index) and musicBean are shared by every step. musicBean and
 * fPosition are persisted under keys built from the user and class type, so a later launch resumes
 * where this one stopped.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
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
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.QuestionModel;
import com.alvonor.yctlw.fragments.SentenceDictationFragment;
import com.alvonor.yctlw.fragments.SentenceEnFragment;
import com.alvonor.yctlw.fragments.SentenceNewSortFragment;
import com.alvonor.yctlw.fragments.WordEnFragment;
import com.alvonor.yctlw.fragments.WordNewSSoundFragment;
import com.alvonor.yctlw.fragments.WordSpellFragment;
import com.alvonor.yctlw.gson.FriendScoreSortGson;
import com.alvonor.yctlw.gson.OnlineListGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.https.GetNewWordHttps;
import com.alvonor.yctlw.interances.InterfaceUtils;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.CourseWordUtil;
import com.alvonor.yctlw.utils.FriendScoreSortUtil;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.OnlineUtils;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.VideoCacheUtil;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.NewSlidingTabLayout;
import com.alvonor.yctlw.views.QuestionFinishDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Hosts the checkpoint fragments in R.id.speech_fl and keeps the lesson and checkpoint state that
 * the network callbacks, the broadcast receiver and onActivityResult all change.
 */
public class ClassTestActivity extends BaseActivity {


    @BindView(R.id.speech_back_bt)
    ImageButton speechBackBt;
    @BindView(R.id.speech_score_tv)
    TextView speechScoreTv;
    @BindView(R.id.speech_refresh_bt)
    Button speechRefreshBt;
    @BindView(R.id.question_groups_tab)
    NewSlidingTabLayout questionGroupsTab;
    @BindView(R.id.diff_tv)
    TextView diffTv;

    private final static int type = 0;
    /**
     * parentId and childId are copied into QuestionGroupsDataHelper's static type fields in
     * onCreate, and other methods read those fields to build preference keys.
     */
    private final static int parentId = 1;
    private final static int childId = 2;
    /**
     * initFragment hands this value to ScoreValueUtil and to every checkpoint fragment as their
     * score type.
     */
    private final static int addType = 3;//进入后增加分数
    /**
     * Passed as the type argument to every word-list, word-choice, review and score call in this
     * activity.
     */
    private final static int sType = 3;
    private MediaPlayer mediaPlayer;//音频播放器
    /**
     * Read from the intent with a default of 2 and sent as the "type" parameter when fetching the
     * lesson list.
     */
    private int titleType;
    private int mPosition;//课文的位置
    private int fPosition;//每个课文的关卡位置
    private String[] titles;//关卡标题
    /**
     * pIds, qIds and titles come from the same question models split on commas, and each
     * checkpoint uses index i of all three arrays.
     */
    private String[] pIds;
    private String[] qIds;
    private String nId;//国籍
    private String[] lIds;
    private FragmentManager fragmentManager;
    /**
     * For classType 0 this is the stored word choice type of the current lesson; otherwise it is
     * 0. Only the sentence fragments receive it.
     */
    private int startType;
    private int model;
    private String uId;
    private int classType;//请求类型 0综合 1口试
    /**
     * Filled by getSynthesize. A lesson restored from preferences is removed from this list, which
     * is why mPosition starts at -1 in that case.
     */
    private List<MusicBean> musicBeans = new ArrayList<>();//课文列表
    private MusicBean musicBean;//当前正在做的课文
    private HttpProxyCacheServer cacheServer;

    /**
     * onCreate appends "_uId_classType" to both file names, so each user and each practice type
     * keeps its own saved lesson and checkpoint. The keys inside those files stay fixed.
     */
    private String M_CLASS_TEST_SP = "M_CLASS_TEST_SP";
    private final String M_CLASS_TEST_SP_KEY = "M_CLASS_TEST_SP_KEY";
    private String F_CLASS_TEST_SP = "F_CLASS_TEST_SP";
    private final String F_CLASS_TEST_SP_KEY = "F_CLASS_TEST_SP_KEY";
    /**
     * Rebuilt by initFragment for each lesson. tabFragment indexes it by checkpoint position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private int clearanceNum = 1;//过关数量
    /**
     * Counts down on nextType 4 results. The first such result leaves it at 1 and shows the redo
     * prompt. The second resets it to 2 and is treated as nextType 2.
     */
    private int errorNum = 2;//允许错误次数
    /**
     * Created the first time a GROUP_CHECKPOINT_NEXT broadcast arrives and reused after that.
     */
    private QuestionFinishDialog questionFinishDialog;
    private MessageDialog finishDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_test);
        // Registered first so it is in place before any fragment can broadcast. onDestroy
        // unregisters it.
        registerMyReceiver();//注册广播
        QuestionGroupsDataHelper.parentType = parentId;//标记其他ID
        QuestionGroupsDataHelper.childType = childId;//标记其他ID
        initBaseLoadingDialog();
        // The nationality id chooses the question models, the question names and the fragment
        // language data.
        if (MusicApplication.isJapan) {//判断应用场景 国籍
            nId = "17";
        } else {
            nId = "0";
        }
        uId = getIntent().getStringExtra("uId");
        classType = getIntent().getIntExtra("classType", 0);
        titleType = getIntent().getIntExtra("titleType", 2);

        lIds = Utils.getLIds();
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        cacheServer = VideoCacheUtil.getInstance(getApplicationContext(), new File(getExternalFilesDir("mp3").getAbsolutePath()));
        // Must run before the preference reads below, because both reads use the suffixed file
        // names.
        M_CLASS_TEST_SP = M_CLASS_TEST_SP + "_" + uId + "_" + classType;
        F_CLASS_TEST_SP = F_CLASS_TEST_SP + "_" + uId + "_" + classType;
        // A non-null result means a lesson was left unfinished. getSynthesize then takes it out of
        // the fetched list and resumes it.
        musicBean = GsonUtils.stringToBean(SharedPreferencesUtil.getString(getApplicationContext(), M_CLASS_TEST_SP, M_CLASS_TEST_SP_KEY, ""), MusicBean.class);// 获取已保存的课文
        if (musicBean != null) {
            // When the user-change flag is set, the saved question groups of the restored lesson
            // are cleared, the lesson is dropped and the checkpoint goes back to 0. The flag is
            // then reset, so this runs only once per change.
            if (SharedPreferencesUtil.getBoolean(getApplicationContext(), "USER_CHANGE_CLASS_KEY" + uId, false)) {
                SharedPreferencesUtil.clearAllQuestionGroups(getApplicationContext(), musicBean.getId(), uId);
                musicBean = null;
                savePosition(0);
                SharedPreferencesUtil.setBoolean(getApplicationContext(), "USER_CHANGE_CLASS_KEY" + uId, false);
            }
        }
        // Besides a checkpoint index this can be -1, which is saved when the user chooses to go to
        // review. checkData sends that case to the review screen.
        fPosition = SharedPreferencesUtil.getInt(getApplicationContext(), F_CLASS_TEST_SP, F_CLASS_TEST_SP_KEY, 0);// 获取已保存的课文关卡位置
        QuestionGroupsDataHelper.bookId = "";
        // Loads the checkpoint definitions for type 3 and the current nationality.
        // getQuestionModelOther then turns them into the three comma-joined strings split below.
        List<QuestionModel> questionModels = QuestionGroupsDataHelper.getQuestionModels(getApplicationContext(), QuestionGroupsDataHelper.bookId, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType, 3, nId, uId, 0);
        pIds = QuestionGroupsDataHelper.getQuestionModelOther(0, questionModels).split(",");
        qIds = QuestionGroupsDataHelper.getQuestionModelOther(1, questionModels).split(",");
        titles = QuestionGroupsDataHelper.getQuestionModelOther(2, questionModels).split(",");
        // The loading dialog stays up through the lesson fetch, the word setup and audio
        // preparation. initFragment or an error path dismisses it.
        dialog.show();
        initTag();//加载关卡标题
        getDayScore();//初始化分数
        // Starts the chain: getSynthesize, then initWordUtil, then checkData, then
        // initMediaPlayer, then initFragment once the audio is prepared.
        getSynthesize();
    }

    private void initTag() {
        // The tab layout reports a locked checkpoint as position -1.
        questionGroupsTab.setCheckpoint(true);
        questionGroupsTab.setTitles(titles);
        questionGroupsTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (position == -1) {
                    L.t(getApplicationContext(), "该关卡未解锁", Gravity.CENTER);
                } else {
                    // Ignoring the current position keeps tabFragment from removing and adding the
                    // same fragment again.
                    if (position == fPosition) {
                        return;
                    }
                    // Audio is paused before the switch so the outgoing checkpoint does not keep
                    // playing.
                    pause();
                    tabFragment(position);
                    // The animation on the last checkpoint's title is cleared once the user
                    // reaches it.
                    if (position == titles.length - 1) {
                        questionGroupsTab.getTitleView(position).clearAnimation();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * 获取课文列表
     */
    private void getSynthesize() {
        String url;
        // classType 0 fetches the comprehensive list and 1 the oral practice list. Any other value
        // returns without sending a request.
        if (classType == 0) {
            url = "https://api.learning.example/api_product/synthesize";
        } else if (classType == 1) {
            url = "https://api.learning.example/api_product/expPractice";
        } else {
            return;
        }
        YcGetBuild.get().url(url)
                .addParams("type", String.valueOf(titleType)).execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<OnlineListGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<OnlineListGson>>() {
                }.getType());
                if ("0".equals(result.ret)) {//数据填充成功
                    if (result.data.list != null) {
                        // Each group in the response adds its course list, so musicBeans holds the
                        // lessons of all groups in order.
                        for (OnlineUtils onlineUtils : result.data.list) {
                            musicBeans.addAll(onlineUtils.course);
                        }
                    }
                    // The restored lesson is matched by id and removed. The loop breaks right
                    // after the remove, so iteration does not continue over the changed list. For
                    // example, with [A, B, C] and B restored, the list becomes [A, C] and
                    // mPosition is -1, so nextClass opens A.
                    if (musicBean != null) {//之前有没有做完的，从列表中移除
                        for (MusicBean bean : musicBeans) {
                            if (bean.getId().equals(musicBean.getId())) {
                                musicBeans.remove(bean);
                                break;
                            }
                        }
                        mPosition = -1;
                    } else {//否则加载列表第一个
                        // With no restored lesson the first one is used and persisted. An empty
                        // list ends the activity.
                        mPosition = 0;
                        if (musicBeans.size() == 0) {
                            L.t(getApplicationContext(), "没有课文可以学习");
                            finish();
                            return;
                        }
                        musicBean = musicBeans.get(mPosition);
                        saveMusicBean(musicBean);
                    }
                    initWordUtil();//看单词工具类里面的数据是否为空，空就初始化
                } else if ("2000".equals(result.ret)) {
                    dialog.dismiss();
                    repeatLogin();
                } else {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }).Build();
    }

    /**
     * 初始化缓存单词列表
     */
    private void initWordUtil() {
        // Can be reached from nextClass or onActivityResult after the dialog was dismissed, so it
        // is shown again if needed.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        LogUtil.d("课文ID=" + musicBean.getId());
        // Looks up the saved word selection for this user, lesson and type keys. A null result
        // means no words have been chosen for the lesson yet.
        List<CourseWordUtil> courseWordUtils = SharedPreferencesUtil.getCourseWordUtils(getApplicationContext(), uId, musicBean.getId(), sType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);//课文单词初始化信息，缺失说明需要初始化
        if (courseWordUtils == null) {//综合练习先进单词选择页面，口语练习直接获取单词列表即可
            // Comprehensive practice lets the user pick words in a separate screen, and its result
            // comes back through onActivityResult. Oral practice fetches and stores the words
            // here.
            if (classType == 0) {
                dialog.dismiss();
                StartIntentConfig.startToWordChoiceActivity(this, musicBean, "综合练习", uId, nId, sType, classType);
            } else {
                getWords();
            }
        } else {//存在说明已经有过筛选初始化
            checkData();
        }
    }

    /**
     * 获取课文单词
     */
    private void getWords() {
        GetNewWordHttps https = new GetNewWordHttps();
        https.setWordLisntener(new InterfaceUtils.WordLisntener() {
            @Override
            public void onSuccess(List<CourseWordUtil> courseWordUtils) {
                dialog.dismiss();
                if (courseWordUtils != null) {
                    List<CourseWordUtil> datas = new ArrayList<>();
                    for (CourseWordUtil data : courseWordUtils) {
                        // Words whose parsed name still contains a space after trimming are
                        // dropped.
                        if (!LrcParser.getWordUtil(data.getWord(), "").getWordName().trim().contains(" ")) {//不支持有空格的单词
                            datas.add(data);
                        }
                    }
                    // Records how many single-word entries the lesson has, keyed by lesson id.
                    SharedPreferencesUtil.setInt(getApplicationContext(), "WORD_CHOICE_NUM", musicBean.getId(), datas.size());
                    List<CourseWordUtil> courseWordUtilList = new ArrayList<>();
                    // More than five words keeps the first five. If all five have difficulty 3,
                    // the first word in the full list with another difficulty is added, and it
                    // cannot be one of the five. For example, difficulties [3,3,3,3,3,2,1] give
                    // the five 3s plus the 2, six words in all.
                    if (datas.size() > 5) {
                        courseWordUtilList.addAll(datas.subList(0, 5));
                        //前5个全是难度3时，补一个难度不是3的单词
                        boolean allHard = true;
                        for (CourseWordUtil data : courseWordUtilList) {
                            if (data.getDiff() != 3) {
                                allHard = false;
                                break;
                            }
                        }
                        if (allHard) {
                            for (CourseWordUtil data : datas) {
                                if (data.getDiff() != 3) {
                                    courseWordUtilList.add(data);
                                    break;
                                }
                            }
                        }
                    } else {
                        courseWordUtilList.addAll(datas);
                    }
                    // Stored under parent type 1 and child type 2, which match parentId and
                    // childId.
                    SharedPreferencesUtil.setCourseWordUtils(getApplicationContext(), GsonUtils.objectToString(courseWordUtilList), uId, musicBean.getId(), sType, 1, 2);
                    checkData();
                }
            }

            @Override
            public void onFail(String errorCode, String msg) {
                // "2000" means the login has expired. Any other failure shows the server message.
                if ("2000".equals(errorCode)) {
                    repeatLogin();
                } else {
                    L.t(getApplicationContext(), msg);
                }
                dialog.dismiss();
            }
        });
        https.getWords(musicBean.getId());
    }

    /**
     * 综合练习，关卡位置为-1时进入ReviewActivity复习页面，否则直接初始化播放
     */
    private void checkData() {
        // A saved position of -1 opens review instead of the checkpoints. The helper's child type
        // is set to 1 first so the review screen uses the review keys. With fPosition at -1, the
        // "has next" argument is 0 < musicBeans.size(), so it is true whenever the list is not
        // empty.
        if (fPosition == -1) {
            QuestionGroupsDataHelper.parentType = parentId;//标记其他ID
            QuestionGroupsDataHelper.childType = 1;//标记其他ID
            StartIntentConfig.startToReviewActivity(this, classType, fPosition + 1 < musicBeans.size(), musicBean, "", nId, "综合练习", sType);
        } else {
            initMediaPlayer();
        }
    }

    /**
     * 初始化播放器
     */
    private void initMediaPlayer() {
        // A lesson without an audio URL cannot be practised, so setup stops here with a message.
        if (TextUtils.isEmpty(musicBean.getFileurl())) {
            L.t(getApplicationContext(), "课文类型错误" + musicBean.getId());
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            return;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Reset returns an existing player to its idle state so a new data source can be set for
        // the next lesson.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        diffTv.setText("课文难度:" + musicBean.diff);
        // Listeners are installed only when the player is created. The same player is reused
        // across lessons until an error releases it.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // The error handler releases the player and sets it to null, so the next
            // initMediaPlayer call creates a new one.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                LogUtil.d("错误码：" + what + "--" + extra + "路径=" + cacheServer.getProxyUrl(musicBean.getFileurl()) + "--" + musicBean.getId());
                L.t(getApplicationContext(), "初始化播放器出错");
                release();
                dialog.dismiss();
                return false;
            });
            // The checkpoint fragments are built only after preparation, because the sentence
            // fragments receive this player.
            mediaPlayer.setOnPreparedListener(mp -> initFragment());//初始化布局
            mediaPlayer.setOnCompletionListener(mp -> sendMusicCompletionBroadcast());//播放结束

        }
        try {
            // The URL is routed through the caching proxy created in onCreate, whose cache
            // directory is the app's external "mp3" folder.
            mediaPlayer.setDataSource(cacheServer.getProxyUrl(musicBean.getFileurl()));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            // Pausing a playing player before release stops playback first. Setting the field to
            // null marks the player as gone for every other method.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    private void play(int position) {
        // Playback restarts from the given millisecond offset only when the player exists and is
        // idle, so a call during playback does nothing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
        }
    }

    /**
     * 发送mp3播放完成广播
     */
    private void sendMusicCompletionBroadcast() {
        // The bounds check covers the -1 review marker and any index past the arrays. The extras
        // carry the pId and qId of the current checkpoint.
        if (fPosition < pIds.length && fPosition >= 0) {
            Intent intent = new Intent();
            intent.setAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_MUSIC_COMPLETION");
            intent.putExtra("pId", pIds[fPosition]);
            intent.putExtra("qId", qIds[fPosition]);
            sendBroadcast(intent);
        }
    }

    /**
     * 发送重做关卡广播
     */
    private void sendGroupCheckpointRedoBroadcast() {
        // Asks the current checkpoint's fragment to replay its wrong questions. It uses the same
        // bounds check and extras as the completion broadcast.
        if (fPosition < pIds.length && fPosition >= 0) {
            Intent intent = new Intent();
            intent.setAction("com.alvonor.yctlw.activitys.QuestionGroupsActivity.GROUP_CHECKPOINT_REDO");
            intent.putExtra("pId", pIds[fPosition]);
            intent.putExtra("qId", qIds[fPosition]);
            sendBroadcast(intent);
        }
    }

    //初始化布局fragment内容
    private void initFragment() {
        // Fragments left from an earlier lesson are removed, each in its own transaction, before
        // the new set is built.
        if (fragmentManager.getFragments().size() > 0) {//有残留布局，清除
            for (Fragment fragment : fragmentManager.getFragments()) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
        }
        fragments.clear();
        if (classType == 0) {
            startType = SharedPreferencesUtil.getWordChoiceType(getApplicationContext(), uId, musicBean.getId(), sType, 1, 2);
        } else {
            startType = 0;
        }
        // This local type shadows the static constant and holds addType (3). It becomes the score
        // type for ScoreValueUtil and for every fragment.
        int type = addType;
        ScoreValueUtil.getInstance(getApplicationContext()).setAddType(type);
        for (int i = 0; i < titles.length; i++) {
            // The checkpoint's pId and qId together pick the fragment class. For example, pId "01"
            // and qId "05" give "0105", which is WordNewSSoundFragment. A combination not listed
            // adds no fragment.
            switch (pIds[i] + qIds[i]) {
                case "0101":
                    fragments.add(WordSpellFragment.newInstance(i, "", "", musicBean.getTitle(),musicBean.getId(), 0, uId, pIds[i], qIds[i], lIds, sType, model, type, nId, clearanceNum));
                    break;
                case "0102":
                case "0103":
                case "0104":
                    fragments.add(WordEnFragment.newInstance(i, "", "", pIds[i], qIds[i], 0, lIds, uId, musicBean.getId(), sType, type, musicBean.getTitle(), titles[i], nId));
                    break;
                case "0105":
                case "0106":
                    fragments.add(WordNewSSoundFragment.newInstance(i, "", "", pIds[i], qIds[i], 0, lIds, uId, musicBean.getId(), sType, type, musicBean.getTitle(),nId));
                    break;
                case "0201":
                case "0202":
                    fragments.add(SentenceEnFragment.newInstance(i, "", "", mediaPlayer, musicBean.getTitle(),musicBean.getId(), 0, uId, pIds[i], qIds[i], lIds, sType, model, type, nId, clearanceNum, startType));
                    break;
                case "0203":
                case "0215":
                    fragments.add(SentenceNewSortFragment.newInstance(i, "", "", mediaPlayer, musicBean.getTitle(),musicBean.getId(), 0, uId, pIds[i], qIds[i], lIds, sType, model, type, nId, clearanceNum, startType));
                    break;
                case "0205":
                    fragments.add(SentenceDictationFragment.newInstance(i, "", "", mediaPlayer, musicBean.getTitle(),musicBean.getId(), 0, uId, pIds[i], qIds[i], lIds, sType, model, type, clearanceNum, startType, nId));
                    break;
            }
        }
        // Shows the saved checkpoint. If selecting the tab notifies the listener, the equality
        // check in initTag makes that call do nothing.
        tabFragment(fPosition);
        questionGroupsTab.setCurrentTab(fPosition);
        dialog.dismiss();
    }

    private void tabFragment(int position) {
        // When the position changes, the old fragment is removed, then fPosition is updated and
        // saved. When it does not change (the first call from initFragment), only the add happens.
        if (position != fPosition) {
            fragmentManager.beginTransaction().remove(fragments.get(fPosition)).commit();
            fPosition = position;
            savePosition(fPosition);
        }
        fragmentManager.beginTransaction().add(R.id.speech_fl, fragments.get(position)).commit();
        // The tab gets the one-based number of the current checkpoint. For example, moving to
        // index 2 sends 3.
        questionGroupsTab.setCheckpointNum(fPosition + 1);
    }

    /**
     * 获取当日分数，设置分数文字
     */
    private void getDayScore() {
        // Requests the rank list with page 1 and page size 1, so only the top entry is returned.
        YcGetBuild.get().url("https://api.learning.example/api_question/rank")
                .addParams("stype", "4")
                .addParams("add_type", "99")//分数类型值
                .addParams("p", "1")
                .addParams("ps", "1")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<FriendScoreSortGson> object = new Gson().fromJson(response, new TypeToken<RequestResult<FriendScoreSortGson>>() {
                        }.getType());
                        if (object.ret.equals("0")) {
                            String socre = "0";
                            List<FriendScoreSortUtil> data = object.data.user;
                            if (data != null && data.size() > 0) {
                                // The score is shown only when the top entry is the current user;
                                // otherwise it reads "0".
                                if (uId.equals(data.get(0).getUid())) {
                                    socre = data.get(0).getScores_all();
                                }
                            }
                            UserEntity userDetails = Utils.getApplicationUserEntity();
                            double capacity = 0;
                            if (userDetails != null) {
                                // The Japanese-scene flag picks which of the user's two ability
                                // values is shown.
                                capacity = MusicApplication.isJapan ? userDetails.capacity_jp : userDetails.capacity;
                            }
                            speechScoreTv.setText("今日得分:" + socre + ",能力值:" + capacity);
                        } else if ("2000".equals(object.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                }).Build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 21 handles the result of the review flow. A word choice type of 1 submits
        // the lesson as mastered. Model 0 closes the activity, and any other model restores helper
        // types 1/2, which the review path changed, before moving to the next lesson.
        if (requestCode == 21 && data != null) {
            int model = data.getIntExtra("model", 0);
            if (SharedPreferencesUtil.getWordChoiceType(getApplicationContext(), uId, musicBean.getId(), sType, 1, 2) == 1) {
                OkhttpUtil.submitClassQualified(musicBean.getId());//提交课文熟悉
            }
            if (model == 0) {
                finish();
            } else {
                QuestionGroupsDataHelper.parentType = 1;
                QuestionGroupsDataHelper.childType = 2;
                nextClass();
            }
        } else if (requestCode == 36 && data != null) {
            int model = data.getIntExtra("model", 0);
            if (model == 0) {
                finish();
            } else if (model == 1) {
                initWordUtil();
            } else if (model == -1) {
                saveMusicBean(null);
                savePosition(0);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before the receiver is unregistered.
        release();
        unregisterReceiver(myReceiver);
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        IntentFilter mFilter = new IntentFilter();
        // These two actions use a different prefix from the two actions this activity sends.
        mFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_NEXT");
        mFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS");
        registerReceiver(myReceiver, mFilter);
    }

    /**
     * 广播接收器
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.NEXT_OR_LAST_CLASS")) {
                int changeModel = intent.getIntExtra("changeModel", -1);
                // Only changeModel 1 switches lessons. nextType 0 goes to the previous lesson and
                // 1 to the next.
                if (changeModel == 1) {
                    int nextType = intent.getIntExtra("nextType", -1);
                    if (nextType == 0) {
                        lastClass();
                    } else if (nextType == 1) {
                        nextClass();
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.GROUP_CHECKPOINT_NEXT")) {
                // nextType selects the result case: 0 means the checkpoint is done, 2 done with
                // wrong answers, 3 too many errors, 4 wrong answers to redo. The type string is
                // passed to the dialog.
                int nextType = intent.getIntExtra("nextType", 0);
                final String type = intent.getStringExtra("type");
                boolean hasNext = false;
                // There is a next checkpoint unless this is the last one. With 6 titles, fPosition
                // 4 gives true and fPosition 5 gives false.
                if (fPosition + 1 < titles.length) {
                    hasNext = true;
                }
                // A second nextType 4 in a row (errorNum already 1) becomes nextType 2, so the
                // user can go on even with wrong answers.
                if (nextType == 4) {
                    if (errorNum == 1) {
                        errorNum = 2;
                        nextType = 2;
                    } else {
                        errorNum--;
                    }
                }
                // The day's score is reloaded after every checkpoint result.
                getDayScore();
                if (questionFinishDialog == null) {
                    questionFinishDialog = new QuestionFinishDialog(ClassTestActivity.this, option -> {
                        // Option 0 is the main button, 1 closes the dialog, 2 opens score details
                        // and 3 redoes wrong answers.
                        switch (option) {
                            case 0:
                                questionFinishDialog.dismiss();
                                if (questionFinishDialog.getType() == 4) {
                                    sendGroupCheckpointRedoBroadcast();//重新做错题关卡
                                } else {
                                    // Going to the next checkpoint first unlocks fPosition + 2
                                    // checkpoints, then selects index fPosition + 1, which reaches
                                    // tabFragment through the tab listener.
                                    if (questionFinishDialog.isCheck()) {//下关
                                        questionGroupsTab.setCheckpointNum(fPosition + 2);
                                        questionGroupsTab.setCurrentTab(fPosition + 1);
                                    } else {
                                        // The action is chosen by the second button's label, so
                                        // these cases must match the label strings set further
                                        // down.
                                        switch (questionFinishDialog.getCancelName2()) {
                                            case "下一课":
                                                if (SharedPreferencesUtil.getWordChoiceType(getApplicationContext(), uId, musicBean.getId(), sType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType) == 1) {
                                                    OkhttpUtil.submitClassQualified(musicBean.getId());//提交课文熟悉
                                                }
                                                nextClass();
                                                break;
                                            case "进入读背":
                                                // Reading the review's word list and choice type
                                                // from the child-2 keys before the helper changes
                                                // them lets both be copied to the child-1 keys.
                                                // Saving -1 makes a later launch reopen review
                                                // through checkData.
                                                List<CourseWordUtil> courseWordUtils = SharedPreferencesUtil.getCourseWordUtils(getApplicationContext(), uId, musicBean.getId(), sType, 1, 2);
                                                int wordChoiceType = SharedPreferencesUtil.getWordChoiceType(getApplicationContext(), uId, musicBean.getId(), sType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType);
                                                QuestionGroupsDataHelper.parentType = 1;
                                                QuestionGroupsDataHelper.childType = 1;
                                                SharedPreferencesUtil.setCourseWordUtils(getApplicationContext(), GsonUtils.objectToString(courseWordUtils), uId, musicBean.getId(), sType, 1, 1);
                                                SharedPreferencesUtil.setWordChoiceType(getApplicationContext(), uId, musicBean.getId(), sType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType, wordChoiceType);
                                                savePosition(-1);
                                                StartIntentConfig.startToReviewActivity(ClassTestActivity.this, classType, mPosition + 1 < musicBeans.size(), musicBean, "", nId, "综合练习", sType);
                                                break;
                                            case "返回首页":
                                                // Before leaving, a lesson with word choice type 1
                                                // is submitted as mastered. The saved lesson and
                                                // checkpoint are then cleared.
                                                if (SharedPreferencesUtil.getWordChoiceType(getApplicationContext(), uId, musicBean.getId(), sType, QuestionGroupsDataHelper.parentType, QuestionGroupsDataHelper.childType) == 1) {
                                                    OkhttpUtil.submitClassQualified(musicBean.getId());//提交课文熟悉
                                                }
                                                saveMusicBean(null);
                                                savePosition(0);
                                                finish();
                                                break;
                                        }
                                    }
                                }
                                break;
                            case 1:
                                questionFinishDialog.dismiss();
                                break;
                            case 2:
                                // A checked dialog shows the analysis for its lType. Otherwise the
                                // overall score of the lesson is shown.
                                if (questionFinishDialog.isCheck()) {
                                    StartIntentConfig.startToSingleScoreActivity(ClassTestActivity.this, musicBean.getId(), questionFinishDialog.getLType(), 2, sType);//解析
                                } else {
                                    StartIntentConfig.startToSingleScoreActivity(ClassTestActivity.this, musicBean.getId(), "", sType, 99);
                                }
                                break;
                            case 3:
                                // Only results of type 2 or 4 have wrong questions to redo.
                                if (questionFinishDialog.getType() == 2 || questionFinishDialog.getType() == 4) {
                                    questionFinishDialog.dismiss();
                                    sendGroupCheckpointRedoBroadcast();//重新做错题关卡
                                } else {
                                    L.t(getApplicationContext(), "没有错题可以修改");
                                }
                                break;
                        }
                    });
                }
                // The dialog is shown first and then reconfigured on every broadcast, because one
                // instance serves every result type.
                questionFinishDialog.show();
                questionFinishDialog.showCancelBt2(true);
                questionFinishDialog.setDate(type, nextType, hasNext);
                // Type 4 uses the same error background as type 2.
                questionFinishDialog.setErrorTvBg(nextType == 4 ? 2 : nextType);
                String cancelString2;
                String message2 = "下关";
                if (nextType == 0) {
                    if (hasNext) {//获取进度
                        // The next checkpoint's name is added to the label, for example
                        // "下关(name)". The spans start at index 2, after the two-character "下关", so
                        // only the parenthesized part is drawn larger and in red. A bare "下关" gets
                        // no span.
                        int p = fPosition + 1;
                        if (p < titles.length) {
                            message2 = "下关(" + Utils.getQuestionName(pIds[p] + qIds[p], nId) + ")";
                        }
                        SpannableString ss = new SpannableString(message2);
                        if (message2.length() > 2) {
                            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(38);
                            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.RED);
                            ss.setSpan(sizeSpan, 2, message2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss.setSpan(colorSpan2, 2, message2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        questionFinishDialog.setMessage(ss, "已完成关卡全部题目");
                        questionFinishDialog.setBg(0);
                        questionFinishDialog.setMessageCancelBt2(ss);
                    } else {
                        // On the last checkpoint, comprehensive practice (classType 0) offers
                        // review. Oral practice offers the next lesson, or a return home when
                        // mPosition is the last index.
                        cancelString2 = "进入读背";
                        message2 = "已完成课文全部关卡";
                        if (classType == 1) {
                            if (mPosition + 1 < musicBeans.size()) {
                                cancelString2 = "下一课";
                            } else {
                                message2 = "已完成课文全部关卡,去首页继续学习其他课文吧";
                                cancelString2 = "返回首页";
                            }
                        }
                        questionFinishDialog.setMessage(cancelString2, message2);
                        questionFinishDialog.setBg(QuestionGroupsDataHelper.score);
                        questionFinishDialog.setMessageCancelBt2(cancelString2);
                    }
                } else if (nextType == 2) {
                    if (hasNext) {//获取进度
                        int p = fPosition + 1;
                        if (p < titles.length) {
                            message2 = "下关(" + Utils.getQuestionName(pIds[p] + qIds[p], nId) + ")";
                        }
                        SpannableString ss = new SpannableString(message2);
                        if (message2.length() > 2) {
                            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(38);
                            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.RED);
                            ss.setSpan(sizeSpan, 2, message2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss.setSpan(colorSpan2, 2, message2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        questionFinishDialog.setMessage(ss, "已全部做完,但还有错题");
                        questionFinishDialog.setBg(0);
                        questionFinishDialog.setMessageCancelBt2(ss);
                    } else {
                        // Same end-of-lesson choice as nextType 0, with messages that mention
                        // wrong answers.
                        cancelString2 = "进入读背";
                        message2 = "已完成课文全部关卡";
                        if (classType == 1) {
                            if (mPosition + 1 < musicBeans.size()) {
                                cancelString2 = "下一课";
                                message2 = "已完成综合课文全部关卡";
                            } else {
                                cancelString2 = "返回首页";
                                message2 = "已完成词句练习课文,去首页继续学习其他课文吧";
                            }
                        }
                        questionFinishDialog.setMessage(cancelString2, message2);
                        questionFinishDialog.setBg(QuestionGroupsDataHelper.score);
                        questionFinishDialog.setMessageCancelBt2(cancelString2);
                    }
                } else if (nextType == 3) {
                    // Created once with only a confirm button and no outside-touch dismissal, so
                    // the only way out is closing the activity.
                    if (finishDialog == null) {
                        finishDialog = new MessageDialog(ClassTestActivity.this, "错误次数较多,建议学习其他课文", "提示", "", "确定");
                        finishDialog.setCancelVisibility(View.GONE);
                        finishDialog.setTouchOutside(false);
                        finishDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                            @Override
                            public void onSureClick() {
                                finish();
                            }

                            @Override
                            public void onCancelClick(int postion) {

                            }
                        });
                    }
                    finishDialog.show();
                } else if (nextType == 4) {
                    // The main button then takes the redo path in the option handler when the
                    // dialog reports type 4.
                    questionFinishDialog.setMessage("确定", "已全部完成,但错误太多,需要重做错题");
                    questionFinishDialog.setMessageCancelBt2("确定");
                }
            }
        }
    };

    private void savePosition(int position) {
        // Stores the checkpoint index, or -1 for review, in the per-user, per-class-type file.
        SharedPreferencesUtil.setInt(getApplicationContext(), F_CLASS_TEST_SP, F_CLASS_TEST_SP_KEY, position);
    }

    /**
     * 切换到下一课
     */
    private void nextClass() {
        // Stops at the end of the list. After a resume mPosition is -1, so the first call opens
        // index 0.
        if (mPosition + 1 >= musicBeans.size()) {
            L.t(getApplicationContext(), "没有更多课文了");
            return;
        }
        // A new lesson always starts at checkpoint 0. The lesson and index are saved before the
        // words are set up, so an interruption resumes on the new lesson.
        fPosition = 0;
        mPosition += 1;
        musicBean = musicBeans.get(mPosition);
        questionGroupsTab.setCurrentTab(fPosition);
        saveMusicBean(musicBean);
        savePosition(fPosition);
        initWordUtil();
    }

    /**
     * 切换上一课
     */
    private void lastClass() {
        // Index 0, or -1 after a resume, counts as already at the first lesson.
        if (mPosition <= 0) {
            L.t(getApplicationContext(), "已经是第一篇课文了");
            return;
        }
        fPosition = 0;
        mPosition -= 1;
        musicBean = musicBeans.get(mPosition);
        questionGroupsTab.setCurrentTab(fPosition);
        saveMusicBean(musicBean);
        savePosition(fPosition);
        initWordUtil();
    }

    /**
     * 保存当前课文
     */
    private void saveMusicBean(MusicBean musicBean) {
        // Null clears the saved lesson, while a lesson without an audio URL is not saved at all,
        // so the previously saved value stays.
        if (musicBean != null && TextUtils.isEmpty(musicBean.getFileurl())) {
            return;
        }
        SharedPreferencesUtil.setString(getApplicationContext(), M_CLASS_TEST_SP, M_CLASS_TEST_SP_KEY, GsonUtils.objectToString(musicBean));
    }

    @OnClick({R.id.speech_back_bt, R.id.speech_refresh_bt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Back closes the activity without clearing the saved lesson or checkpoint, so the
            // next launch resumes there.
            case R.id.speech_back_bt:
                finish();
                break;
            case R.id.speech_refresh_bt:
                // The refresh button only reloads the day's score and ability value. It does not
                // reload the lesson.
                getDayScore();
                break;
        }
    }
}
