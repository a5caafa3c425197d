/*
 * Runs a study screen for one lesson. It downloads subtitle files and shows them in an expandable
 * list. When an audio path is given, it plays the audio line by line, with repeat, evaluate and
 * read-along loops. Without audio, it speaks lines through speech synthesis and links out to word,
 * sentence and cloze practice. Practice questions (choice, fill-in or both) come from saved state
 * or the server and fill a pager; fragment broadcasts send each submission into checkDataSubmit,
 * which scores the set. A long press records an mp3 that is uploaded as a voice error report, and
 * onDestroy saves progress and submits the score.
 */
package com.alvonor.yctlw.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SpotReadAdapter;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.UserEntity;
import com.alvonor.yctlw.entity.RecommendQuestionEntity;
import com.alvonor.yctlw.entity.ScoreCardEntity;
import com.alvonor.yctlw.fragments.NewSilentFileQuestionFragment;
import com.alvonor.yctlw.fragments.SpotReadQuestionFragmen;
import com.alvonor.yctlw.gson.OnlineWordGson;
import com.alvonor.yctlw.gson.QiNiuTokenGson;
import com.alvonor.yctlw.gson.QuestionGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.SilentFillGson;
import com.alvonor.yctlw.gson.UserFedBackListGson;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.SilentFill;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.utils.slideexpandable.SlideExpandableListAdapter;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.QuestionFinishDialog;
import com.alvonor.yctlw.views.ScoreCardDialog;
import com.alvonor.yctlw.views.SpotReadSetDialog;
import com.alvonor.yctlw.views.WrapContentHeightViewPager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Serves as its own click and long-click listener; onClick and onLongClick tell views apart by
 * comparing them with the fields by identity, so every view they test must be bound in initView
 * first.
 */
public class SilentQuestionActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private String mId;//歌曲的id
    private String musicTitle;//歌曲的标题
    /**
     * Non-empty only in audio mode; its presence alone sets spotReadType to 1, and that decides
     * the layout, which subtitle files are fetched and what a row tap does.
     */
    private String musicPath;
    /**
     * Compared only against 1: the value 1 chooses the preview button label and the group-next
     * broadcast; any other value chooses the next-class path.
     */
    private int is_imp;
    private String notesWordPath, enPath, cnPath, path, tempPath;//歌词的路径
    private String cnUrl, enUrl, newWordUrl, notesUrl, tempUrl;//歌词的网络地址
    private String uId;//用户id
    private SyntheticAudio syntheticAudio;
    private String nId;
    /**
     * Fixed keys for this screen's question group: pId and qIds[0] key the saved question state
     * and score cards, lId goes to the choice fragments, and sType is used when sentence progress
     * is cleared.
     */
    private static final int sType = 0;
    private static final String pId = "03";
    private static final String lId = "1";
    private static final String[] qIds = {"06"};
    private static final String tipsType = "SilentQuestionActivity";


    private int spotReadType = 0;//有音频时为1

    private ListView listView;

    private ImageButton spotReadEn,//英文
            spotNewWord,//新词 生词
            spotReadTranslate,//中文
            spotReadNotes,//解析
            setting,//设置
            spotReadRepeat,//单句循环
            spotReadEvaluate;//跟读评估

    private TextView spotReadEnTv,
            spotNewWordTv,
            spotReadTranslateTv,
            spotReadNotesTv;
    private ImageView spotReadRecode;//录音动画
    private RelativeLayout spotReadRecodeBg;//录音背景
    private View spotReadViewPagerView;//viewpager顶部view

    //控制正文5中状态
    private int spotType = 1;
    /**
     * Type of the panel shown under the expanded row, or -1 for none; both this and spotType (the
     * main text) use 0 new word, 1 notes, 2 English, 3 translation and 4 the spot_read_no button,
     * which is how the background helpers read them.
     */
    private int expandType = -1;
    /**
     * Counts how many times the current line has played in read-along and evaluate modes; each
     * starts at 1 and drops back to 1 when the loop moves to the next line.
     */
    private int readNumed = 1;
    private int evaluateNumed = 1;
    /**
     * readNum and evaluateNum hold the stored setting plus one; startTime and endTime bound the
     * current line in milliseconds of the audio; playPosition is its index in
     * englishWordLrcBean.items.
     */
    private int readNum, repeatInterval, evaluateNum, evaluateInterval, evaluateSkip, playPosition, startTime, endTime;
    /**
     * At most one of the first three is true, because each toggle in onClick clears the other two
     * when it switches itself on.
     */
    private boolean isRepeat, isEvaluate, isOrderRead, isRecod;//单句循环、跟读评估、听读、是否录音中


    private ImageButton spotReadQuestion;//练习
    private TextView spotReadQuestionTv;//练习
    private Button error;//错误
    private DragFloatActionButton martScore;//成绩卡

    private RelativeLayout spotReadAloudBg, noBg, pianBg;//听读 背景
    private TextView spotReadNoTv;
    private ImageButton spotReadAloud, spotRedeNo, pian;
    private SeekBar seekBar;//时间

    private RelativeLayout spotReadCiBg, spotReadSentenceBg, spotReadQuestionBg;//单词、整句、练习入口
    private WrapContentHeightViewPager viewPager;//练习题

    private SpotReadAdapter spotReadAdapter;
    private SlideExpandableListAdapter adapter;
    private LrcBean englishWordLrcBean;
    /**
     * Hold one read flag and one score per English line; both are rebuilt in initData and passed
     * to the adapter on each initPlayPosition call.
     */
    private List<Boolean> isRead = new ArrayList<>();
    private List<Integer> eScores = new ArrayList<>();
    private Animation rotate;
    private MediaPlayer mediaPlayer;
    /**
     * Polls playback every 100 ms while mediaPlayer exists. Once the position passes endTime, it
     * pauses and schedules the next play through initTask according to the active mode. With no
     * mode on, it only pauses, so a tap plays exactly one line.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            if (mediaPlayer.getCurrentPosition() >= endTime) {
                                mediaPlayer.pause();
                                isRead.set(playPosition, true);
                                if (isRepeat) {
                                    // Repeat replays the same line after a pause scaled by
                                    // repeatInterval. For a line from 2000 to 6000 ms the pause is
                                    // 1000 ms for 0, 2000 ms for 1, and 4000 ms for any other
                                    // value.
                                    long pTime;
                                    if (repeatInterval == 0) {
                                        pTime = (long) ((endTime - startTime) * 0.25);
                                    } else if (repeatInterval == 1) {
                                        pTime = (long) ((endTime - startTime) * 0.5);
                                    } else {
                                        pTime = endTime - startTime;
                                    }
                                    initTask(playPosition, pTime);
                                } else if (isEvaluate) {
                                    // Evaluate waits 1, 1.5 or 2 times the line length for
                                    // intervals 0, 1 and 2: for the 4000 ms line above that is
                                    // 4000, 6000 or 8000 ms, and any other interval gives 0. The
                                    // line repeats until evaluateNumed reaches evaluateNum, and
                                    // then playPosition moves on.
                                    long pTime = 0;
                                    if (evaluateInterval == 0) {
                                        pTime = endTime - startTime;
                                    } else if (evaluateInterval == 1) {
                                        pTime = (long) ((endTime - startTime) * 1.5);
                                    } else if (evaluateInterval == 2) {
                                        pTime = (endTime - startTime) * 2;
                                    }
                                    if (evaluateNum <= evaluateNumed) {
                                        isRead.set(playPosition, true);
                                        evaluateNumed = 1;
                                        playPosition++;
                                    } else {
                                        evaluateNumed++;
                                    }
                                    initTask(playPosition, pTime);

                                } else if (isOrderRead) {
                                    // Read-along plays each line readNum times. With readNum 2,
                                    // the first end raises readNumed to 2 and replays; the second
                                    // end resets it to 1 and advances. Each step waits a quarter
                                    // of the line length.
                                    if (readNum <= readNumed) {
                                        readNumed = 1;
                                        playPosition++;
                                    } else {
                                        readNumed++;
                                    }
                                    long pTime = (long) ((endTime - startTime) * 0.25);
                                    initTask(playPosition, pTime);
                                }
                            }
                        }

                        // Removing before re-sending keeps a single pending poll even when play()
                        // has also posted message 1; the loop stops only once mediaPlayer is null.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private CountDownTimer countDownTimer;
    private MP3Recorder mp3Recorder;
    /**
     * Timestamp fixed when a recording starts; it names the mp3 under Record and also forms the
     * upload key in getQiNiuToken, so both read this same field.
     */
    private String systemTime;
    private ScoreCardDialog scoreCardDialog;

    private UploadManager uploadManager;
    /**
     * Row index of the last long press; its English line time goes into the voice error report
     * after upload.
     */
    private int longPosition;
    private SpotReadSetDialog spotReadSetDialog;
    /**
     * User-edited lines parsed from the temp subtitle file; they are handed to the sentence
     * practice screen.
     */
    private ArrayList<String> tempLrcBean;
    /**
     * Whether the question pager is shown; the practice button toggles it and initQuestion forces
     * it on.
     */
    private boolean qusetionOpen;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private MessageDialog wordMessageDialog2, wordMessageDialog3, wordMessageDialog4;


    /**
     * Passed unchanged into the saved question-group key, both when loading in initQuestionData
     * and when saving in onDestroy.
     */
    private int type = 0;
    private MessageDialog lastCheckpointDialog;
    /**
     * Entry mode from the intent, default 1. The value 3 raises the pass mark to 80, ties pager
     * sliding to submission, skips the resume prompt, and lets the finish dialog send the
     * next-step broadcast.
     */
    private int addType = 1;
    public static final String REDO = "com.alvonor.yctlw.activitys.SilentQuestionActivity.REDO";
    /**
     * Set in onCreate: 0 means choice questions only, 1 means fill-in only, and 2 means choice
     * pages followed by fill-in pages in one pager.
     */
    private int qType;//题型
    private List<QuestionUtils> questionUtilses;
    private List<SilentFill> silentFills;
    /**
     * Holds both question lists and the current page index; onDestroy serialises it so
     * initQuestionData can resume from it.
     */
    private RecommendQuestionEntity questionEntity;

    /**
     * Reads the lesson extras, resolves the user, prepares audio when a path is given, then starts
     * the view setup and the subtitle download chain; any exception in that setup shows a toast
     * and closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silent_question);

        // Registered before any early return, so the unregister in onDestroy always has a matching
        // registration.
        registerMyReceiver();

        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");
        tempUrl = getIntent().getStringExtra("tempUrl");
        is_imp = getIntent().getIntExtra("is_imp", 0);
        // Choice is made by substring: "2,3" or "23" gives 2, a value containing only "2" gives 0,
        // only "3" gives 1, and empty or anything else gives 0.
        String questionType = getIntent().getStringExtra("questionType");
        LogUtil.e("questionType", questionType);
        if (TextUtils.isEmpty(questionType)) {
            qType = 0;
        } else if (questionType.contains("2") && questionType.contains("3")) {
            qType = 2;
        } else if (questionType.contains("2")) {
            qType = 0;
        } else if (questionType.contains("3")) {
            qType = 1;
        } else {
            qType = 0;
        }
        addType = getIntent().getIntExtra("addType", 1);

        //初始化身份
        UserEntity entity = Utils.getApplicationUserEntity();
        // Without a user entity the method stops here; the layout is shown but no views are bound
        // and no data is loaded.
        if (entity == null) {
            return;
        } else {
            this.uId = entity.getUid();
        }

        syntheticAudio = SyntheticAudio.createSynthesizer(getApplicationContext());
        this.nId = getIntent().getStringExtra("nId");
        try {
            if (dialog == null) {
                initLoadingDialog();
            }
            uploadManager = new UploadManager(com.alvonor.yctlw.MusicApplication.qiniuConfig());

            // Audio mode restores the last played line for this lesson, user and addType, then
            // prepares the player synchronously; a bad path throws into the catch below.
            if (!TextUtils.isEmpty(musicPath)) {
                spotReadType = 1;
                playPosition = Utils.getSpotReadPlayPosition(getApplicationContext(), mId, uId, addType);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(musicPath);
                mediaPlayer.prepare();
            }

            // initView has to come first, because the download chain can reach initData, which
            // sets the adapter on listView.
            initView(); // 初始化控件
            initDown(); //下载字幕


            Animation anim_item = AnimationUtils.loadAnimation(this, R.anim.anim_item);
            rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
//这里实例化listview动画
            controller = new LayoutAnimationController(anim_item);
            controller.setDelay(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "初始化播放器失败,请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Binds all views and picks the layout by mode. Audio mode shows repeat, evaluate, read-along
     * and the spot_read_no button. Otherwise it shows the word, sentence and practice entries, the
     * score card and the cloze button, whose click listeners are set only in that branch.
     */
    private void initView() {
        TextView spotReadTitle = (TextView) findViewById(R.id.spot_read_title);
        spotReadTitle.setText(String.valueOf(musicTitle + "(" + mId + ")"));

        listView = (ListView) findViewById(R.id.spot_read_list);
        spotReadEn = (ImageButton) findViewById(R.id.spot_read_en);
        spotNewWord = (ImageButton) findViewById(R.id.spot_read_new_word);
        spotReadTranslate = (ImageButton) findViewById(R.id.spot_read_translate);
        spotReadNotes = (ImageButton) findViewById(R.id.spot_read_notes);
        setting = (ImageButton) findViewById(R.id.spot_read_setting);
        spotReadRepeat = (ImageButton) findViewById(R.id.spot_read_repeat);
        spotReadEvaluate = (ImageButton) findViewById(R.id.spot_read_evaluate);

        spotReadEnTv = (TextView) findViewById(R.id.spot_read_en_tv);
        spotNewWordTv = (TextView) findViewById(R.id.spot_read_new_word_tv);
        spotReadTranslateTv = (TextView) findViewById(R.id.spot_read_translate_tv);
        spotReadNotesTv = (TextView) findViewById(R.id.spot_read_notes_tv);
        spotReadRecodeBg = (RelativeLayout) findViewById(R.id.spot_read_recode_bg);
        spotReadRecode = (ImageView) findViewById(R.id.spot_read_recode);
        spotReadViewPagerView = findViewById(R.id.spot_read_view);

        RelativeLayout spotReadRepeatBg = (RelativeLayout) findViewById(R.id.spot_read_repeat_bg);
        RelativeLayout spotReadEvaluateBg = (RelativeLayout) findViewById(R.id.spot_read_evaluate_bg);
        spotReadCiBg = (RelativeLayout) findViewById(R.id.spot_read_ci_bg);
        spotReadSentenceBg = (RelativeLayout) findViewById(R.id.spot_read_sentence_bg);
        spotReadQuestionBg = (RelativeLayout) findViewById(R.id.spot_read_question_bg);
        viewPager = (WrapContentHeightViewPager) findViewById(R.id.spot_read_view_pager);
        spotReadQuestion = (ImageButton) findViewById(R.id.spot_read_question);
        spotReadQuestionTv = (TextView) findViewById(R.id.spot_read_question_tv);
        error = (Button) findViewById(R.id.spot_read_error);
        martScore = (DragFloatActionButton) findViewById(R.id.spot_read_mart);


        spotRedeNo = (ImageButton) findViewById(R.id.spot_read_no);
        noBg = (RelativeLayout) findViewById(R.id.spot_read_no_bg);
        spotReadNoTv = (TextView) findViewById(R.id.spot_read_no_tv);

        spotReadAloudBg = (RelativeLayout) findViewById(R.id.spot_read_aloud_bg);
        spotReadAloud = (ImageButton) findViewById(R.id.spot_read_aloud);
        seekBar = (SeekBar) findViewById(R.id.music_seek);
        pianBg = (RelativeLayout) findViewById(R.id.spot_read_pian_bg);
        pian = (ImageButton) findViewById(R.id.spot_read_pian);

        if (spotReadType == 1) {
            spotReadRepeatBg.setVisibility(View.VISIBLE);
            spotReadEvaluateBg.setVisibility(View.VISIBLE);

            spotReadCiBg.setVisibility(View.GONE);
            spotReadSentenceBg.setVisibility(View.GONE);
            spotReadQuestionBg.setVisibility(View.GONE);
            martScore.setVisibility(View.GONE);

            spotReadAloudBg.setVisibility(View.VISIBLE);
            pianBg.setVisibility(View.GONE);
            noBg.setVisibility(View.VISIBLE);

        } else {
            noBg.setVisibility(View.GONE);
            spotReadRepeatBg.setVisibility(View.GONE);
            spotReadEvaluateBg.setVisibility(View.GONE);

            spotReadCiBg.setVisibility(View.VISIBLE);
            spotReadSentenceBg.setVisibility(View.VISIBLE);
            martScore.setVisibility(View.VISIBLE);

            spotReadAloudBg.setVisibility(View.GONE);
            pianBg.setVisibility(View.VISIBLE);

            spotReadCiBg.setOnClickListener(this);
            spotReadSentenceBg.setOnClickListener(this);
            spotReadQuestionBg.setOnClickListener(this);
            martScore.setOnClickListener(this);
            pianBg.setOnClickListener(this);
        }


        spotReadEn.setOnClickListener(this);
        spotRedeNo.setOnClickListener(this);
        spotNewWord.setOnClickListener(this);
        spotReadTranslate.setOnClickListener(this);
        spotReadNotes.setOnClickListener(this);
        setting.setOnClickListener(this);
        spotReadRepeat.setOnClickListener(this);
        spotReadEvaluate.setOnClickListener(this);
        spotReadRecodeBg.setOnClickListener(this);
        spotReadAloud.setOnClickListener(this);


        // Long presses on the text-type buttons change the main text through onLongClick, while
        // short presses only change the expanded panel.
        spotNewWord.setOnLongClickListener(this);
        spotRedeNo.setOnLongClickListener(this);
        spotReadEn.setOnLongClickListener(this);
        spotReadTranslate.setOnLongClickListener(this);
        spotReadNotes.setOnLongClickListener(this);

        error.setOnClickListener(this);
    }

    //lrc下载控制
    private int downLrcType = -2;

    /**
     * Each call starts at most one download. The success callback in downLrcFile calls initDown
     * again, so files arrive one per round trip until checkLrcDown returns -1 and the settings and
     * list data are built.
     */
    private void initDown() {
        int type = checkLrcDown();
        switch (type) {
            case -1:
                initSetData();
                initData();
                //不下载lrc
                break;
            case 0:
                //下载新词Lrc
                if (dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc", newWordUrl);
                break;
            case 1:
                //下载解析lrc
                if (dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc", notesUrl);
                break;
            case 2:
                //下载英文字幕lrc
                if (dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc", enUrl);
                break;
            case 3:
                //下载中文字幕lrc
                if (dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc", cnUrl);
                break;
            case 4:
                //下载临时字幕lrc
                if (dialog == null) {
                    initLoadingDialog();
                }
                // Case 4 saves under type name 5, the same name that tempPath is built from, so
                // initData finds it.
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
                break;
            default:
                break;
        }
    }

    //判断本地lrc是否存在,返回需要下载的类型
    private int checkLrcDown() {
        // Builds all five local paths from the user dir's lrc folder, the title, a type name and
        // mId; initData reads these fields, so this must run before it. Audio mode returns the
        // first missing file in the order 0, 2, 3, 1. The other mode ignores existing files and
        // just steps downLrcType, so all five are fetched each time the screen opens.
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";
        notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        tempPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc";
        if (spotReadType == 1) {
            if (!new File(path).exists()) {
                return 0;
            }
            if (!new File(enPath).exists()) {
                return 2;
            }
            if (!new File(cnPath).exists()) {
                return 3;
            }
            if (spotReadType == 0 && tempUrl != null) {
                if (!new File(tempPath).exists()) {
                    return 4;
                }
            }
            if (!new File(notesWordPath).exists()) {
                return 1;
            }
        } else {
            // From a fresh screen, successive calls return 0, 1, 2, 3, 4 and then -1; a further
            // call after -1 would wrap round to 0.
            if (downLrcType == -2) {
                downLrcType = 0;
            } else if (downLrcType == 4) {
                downLrcType = -1;
            } else {
                downLrcType++;
            }
            return downLrcType;
        }
        return -1;
    }

    /**
     * Shared loading dialog for the downloads and question fetches; each network path dismisses it
     * on its own exits.
     */
    private LoadingDialog dialog;
    /**
     * Separate dialog for the recording upload, created on first use and shown again for later
     * recordings.
     */
    private LoadingDialog dialog1;

    private void initLoadingDialog() {
        dialog = new LoadingDialog
                .Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    private void initLoadingDialog1() {
        dialog1 = new LoadingDialog
                .Builder(this)
                .setMessage("上传录音中....")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog1.show();
    }

    public void onBack(View view) {
        finish();
    }

    //lrc下载
    public void downLrcFile(String downloadFileDir, final String fileName, String downloadFileUrl) {
        //获取本地环境路径和下载文件名
        final String downloadFileDirParent = downloadFileDir;
        final String downloadFileName = fileName;
        //获取文件的网络地址
        final String downloadURL = downloadFileUrl;

        // Saves to the given folder and name, runs LrcParser.encodeLrc on the saved file, then
        // re-enters initDown for the next file. Any failure shows a toast and closes the screen,
        // since the list is built only after the chain completes.
        OkHttpUtils.get()
                .url(downloadURL)
                .build()
                .execute(new FileCallBack(downloadFileDirParent, downloadFileName) {
                    @Override
                    public void onResponse(File response, int id) {
                        LrcParser.encodeLrc(downloadFileDirParent + downloadFileName);
                        initDown();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    //初始化设置数据
    private void initSetData() {
        // Stored counts are zero-based, so a stored 0 plays a line once; the handler compares
        // readNum and evaluateNum with counters that start at 1.
        readNum = Utils.getSpotReadSpeakNum(getApplicationContext()) + 1;
        repeatInterval = Utils.getSpotReadRepeatInterval(getApplicationContext());
        evaluateNum = Utils.getSpotReadEvaluationNum(getApplicationContext()) + 1;
        evaluateInterval = Utils.getSpotReadEvaluationInterval(getApplicationContext());

        evaluateSkip = 110;

        // Read again on each settings broadcast, along with the loop counts and intervals.
        sentenceIdOpen = Utils.getSpotReadSentenceId(getApplicationContext());
    }

    private boolean sentenceIdOpen;

    //数据初始化
    private void initData() {
        // Each parse is given whether a file with the same path plus ".tmp" exists, paired as the
        // File objects below are named, not by the path they share.
        File newWordFile = new File(notesWordPath + ".tmp");
        File enWordFile = new File(enPath + ".tmp");
        File cnWordFile = new File(cnPath + ".tmp");
        File notesWordFile = new File(path + ".tmp");
        File tempFile = new File(tempPath + ".tmp");


        LrcBean notesWordLrcBean = null;
        LrcBean cnWordLrcBean = null;
        LrcBean newWordLrcBean = null;
        newWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, newWordFile.exists(), "spot");
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath, enWordFile.exists(), "spot");
        cnWordLrcBean = LrcParser.parserLrcFromFile(cnPath, cnWordFile.exists(), "spot");
        notesWordLrcBean = LrcParser.parserLrcFromFile(path, notesWordFile.exists(), "spot");

        tempLrcBean = LrcParser.getUserEditLrc(tempPath, tempFile.exists());

        // One false flag and zero score per English line: the English file sets the row count, and
        // play() indexes the same item list.
        isRead.clear();
        eScores.clear();
        for (int i = 0; i < englishWordLrcBean.items.size(); i++) {
            isRead.add(false);
            eScores.add(0);
        }
        spotReadAdapter = new SpotReadAdapter(getApplicationContext(), notesWordLrcBean, englishWordLrcBean, cnWordLrcBean, newWordLrcBean, Utils.getSpotReadTypefaceSize(getApplicationContext()), eScores, isRead, mId, sentenceIdOpen, playPosition, true);
        // The adapter starts on main type 2 and gets its play position from playPosition, so audio
        // mode highlights the restored line.
        spotReadAdapter.setSpotType(2);
        adapter = new SlideExpandableListAdapter(spotReadAdapter);
        listView.setAdapter(adapter);

        // A word tag tap. A collected word pauses the audio, speaks the word and, when the main
        // text is type 1 or 2, looks it up online to show in the expanded row.
        spotReadAdapter.setOnSpotReadTagClick((parentPosition, childPosition, isCollect, value) -> {
            if (isCollect) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                syntheticAudio.startSpeaking(Utils.getTureAnswerString(value, true), null);
                if (spotType == 0) {
                    spotReadAdapter.notifyDataSetChanged();
                } else if (spotType == 2 || spotType == 1) {
                    getOnlineWord(Utils.getTureAnswerString(value, true), parentPosition);
                }
            } else {
                // Any other tag tap clears looked-up word data and then acts like a row tap; when
                // no panel type is chosen, it first collapses whatever row was open.
                spotReadAdapter.initTagData(null);
                pPosition = parentPosition;
                if (expandType == -1) {
                    expandIsOpen = false;
                    pPosition = -1;
                    adapter.initOldExpandPosition(expandType);
                    adapter.notifyDataSetChanged();
                }
                initClick(parentPosition);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                initClick(position);
            }
        });

        // A long press starts an mp3 recording for that row, unless one is already running; the
        // recording ends on finger lift or on a tap of the overlay.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (isRecod) {
                    Toast.makeText(getApplicationContext(), "录音中.....", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "开始录音", Toast.LENGTH_SHORT).show();
                    longPosition = position;
                    // Pauses line playback and the progress countdown before recording starts, and
                    // hides the progress bar.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            seekBar.setVisibility(View.GONE);
                        }
                    }


                    isRecod = true;
                    spotReadRecodeBg.setVisibility(View.VISIBLE);
                    spotReadRecode.startAnimation(rotate);
                    systemTime = Utils.getSystemTime(0);
                    File file = new File(MusicUtil.getUserDir() + "Record");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The file name pairs mId with the timestamp just taken; getQiNiuToken
                    // rebuilds the same path from those two fields to upload it.
                    mp3Recorder = new MP3Recorder(
                            new File(MusicUtil.getUserDir() + "Record", mId + "_" + systemTime + ".mp3")
                    );
                    // If the recorder fails to start, the flag and overlay are reset so the next
                    // long press can try again.
                    try {
                        mp3Recorder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        isRecod = false;
                        spotReadRecodeBg.setVisibility(View.GONE);
                        spotReadRecode.clearAnimation();
                        Toast.makeText(getApplicationContext(), "录音失败", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        // Returns false in every case, so the list still receives the touch and its click and
        // long-click handling keep working.
        listView.setOnTouchListener((v, event) -> {
            // 抬起时结束录音并上传
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isRecod) {
                    spotReadRecodeBg.setVisibility(View.GONE);
                    spotReadRecode.clearAnimation();
                    isRecod = false;
                    if (dialog1 == null) {
                        initLoadingDialog1();
                    } else {
                        dialog1.show();
                    }
                    mp3Recorder.stop();
                    getQiNiuToken();
                }
                return false;
            }
            return false;
        });

        // Questions are loaded only once the subtitle list exists, because initQuestion changes
        // the adapter's main type.
        initQuestionData();
    }

    //是否展开了
    private boolean expandIsOpen = false;
    private int pPosition = -1;

    /**
     * Row tap. It is ignored while recording. Audio mode plays the tapped line, or pauses it if it
     * is the one already playing. Otherwise it highlights the row, moves the open panel to it and
     * plays a synthesised clip for it.
     */
    private void initClick(int position) {
        if (isRecod) {
            Toast.makeText(getApplicationContext(), "录音中.....", Toast.LENGTH_SHORT).show();
        } else {
            if (spotReadType == 1) {//听读

                // Cancels any scheduled next line, so a manual tap is not followed by a loop jump
                // to another row.
                initTimer(true);
                spotReadRecodeBg.setVisibility(View.GONE);
                spotReadRecode.clearAnimation();
                if (position == playPosition && mediaPlayer.isPlaying()) {//播放position和playPosition相等，停止
                    mediaPlayer.pause();
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        seekBar.setVisibility(View.GONE);
                    }
                } else {//播放position和playPosition不相等，
                    play(position);
                }
            } else {//除听读外
                // Scrolls only when the row lies past the last fully visible one; for example,
                // with rows 0 to 9 visible, a tap on 9 selects it.
                playPosition = position;
                spotReadAdapter.initPlayPosition(position, eScores, isRead);
                if (expandType != -1) {
                    adapter.initExpandPosition(position);
                } else {
                    spotReadAdapter.notifyDataSetChanged();
                    if (position > listView.getLastVisiblePosition() - 1) {
                        listView.setSelection(position);
                    }
                }
                // The clip key is mId followed by getFourDigits of the one-based line number, so
                // row 0 passes 1.
                syntheticAudio.startSynthesisAudio(mId + Utils.getFourDigits(position + 1), new SyntheticAudioListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted(MediaPlayer mediaPlayer) {

                    }

                    @Override
                    public void onError(String err) {
                        L.t(getApplicationContext(), err);
                    }
                });
            }
        }
    }

    /**
     * Central click dispatch; each branch compares v with a bound view field.
     */
    @Override
    public void onClick(View v) {
        // The four panel buttons open, switch or close the panel under the selected row; while the
        // spot_read_no type is the main text, they only show a hint to long press.
        if (v == spotReadEn) {//英文
            if (spotType == 4) {
                Toast.makeText(getApplicationContext(), "长按切换主字幕", Toast.LENGTH_SHORT).show();
            } else {
                reductionOldExpandPosition(2);
            }
        } else if (v == spotNewWord) {//生词
            if (spotType == 4) {
                Toast.makeText(getApplicationContext(), "长按切换主字幕", Toast.LENGTH_SHORT).show();
            } else {
                reductionOldExpandPosition(0);
            }
        } else if (v == spotReadNotes) {//注释
            if (spotType == 4) {
                Toast.makeText(getApplicationContext(), "长按切换主字幕", Toast.LENGTH_SHORT).show();
            } else {
                reductionOldExpandPosition(1);
            }
        } else if (v == spotReadTranslate) {//翻译
            if (spotType == 4) {
                Toast.makeText(getApplicationContext(), "长按切换主字幕", Toast.LENGTH_SHORT).show();
            } else {
                reductionOldExpandPosition(3);
            }
        } else if (v == spotRedeNo) {
            reductionSpotType(4);
        } else if (v == setting) {//设置
            // The settings dialog is created once for the current mode; initData is called after
            // show on each open so it shows the stored values.
            if (spotReadSetDialog == null) {
                spotReadSetDialog = new SpotReadSetDialog(this, spotReadType);
            }
            spotReadSetDialog.show();
            spotReadSetDialog.initData();
        } else if (v == spotReadRepeat) {//单句循环
            if (isRepeat) {
                isRepeat = false;
            } else {
                isRepeat = true;
                isEvaluate = false;
                isOrderRead = false;
            }
            initRepeatAndEvaluateBg();
            return;
        } else if (v == spotReadEvaluate) {//评测
            if (isEvaluate) {
                isEvaluate = false;
            } else {
                isEvaluate = true;
                isRepeat = false;
                isOrderRead = false;
            }
            initRepeatAndEvaluateBg();
        } else if (v == spotReadAloud) {
            if (isOrderRead) {
                isOrderRead = false;
            } else {
                isOrderRead = true;
                isEvaluate = false;
                isRepeat = false;
            }
            initRepeatAndEvaluateBg();
        } else if (v == spotReadRecodeBg) {//录音
            spotReadRecodeBg.setVisibility(View.GONE);
            spotReadRecode.clearAnimation();
            if (isRecod) {
                isRecod = false;
                if (dialog1 == null) {
                    initLoadingDialog1();
                } else {
                    dialog1.show();
                }
                mp3Recorder.stop();
                getQiNiuToken();
            } else {
                initTimer(true);
            }
        } else if (v == spotReadCiBg) {//单词练习
            jumpReciteWordActivity();
        } else if (v == spotReadSentenceBg) {//整句练习
            // If sentence practice has saved progress, the user is asked whether to continue; the
            // cancel choice wipes that progress and its stored scores before opening.
            if (Utils.getSpotReadSentenceUtil(getApplicationContext(), mId, uId, 0) != null) {
                if (wordMessageDialog3 == null) {
                    wordMessageDialog3 = new MessageDialog(this, "是否继续学习", 1);
                    wordMessageDialog3.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            jumpSpotReadSentenceActivity();
                            wordMessageDialog3.dismiss();
                        }

                        @Override
                        public void onCancelClick(int buttonIndex) {
                            Utils.setSpotReadSentenceUtil(getApplicationContext(), null, mId, uId, sType);
                            for (String qId : SpotReadSentenceActivity.qIds) {
                                // Clears stored scores under "02" for this lesson and sType 0, one
                                // call per question id that the sentence screen declares.
                                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("02", mId, 0, qId);
                            }
                            jumpSpotReadSentenceActivity();
                            wordMessageDialog3.dismiss();
                        }
                    });
                }
                wordMessageDialog3.show();
            } else {
                jumpSpotReadSentenceActivity();
            }
        } else if (v == pianBg) {//自定义填空
            jumpCustomClozeActivity();
        } else if (v == spotReadQuestionBg) {//练习题
            // Toggles the question pager; opening it also switches the main text to type 2.
            if (qusetionOpen) {
                qusetionOpen = false;
                spotReadQuestion.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadQuestionTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                viewPager.setVisibility(View.GONE);
                spotReadViewPagerView.setVisibility(View.GONE);
            } else {
                reductionSpotType(2);
                qusetionOpen = true;
                spotReadQuestion.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadQuestionTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                viewPager.setVisibility(View.VISIBLE);
                spotReadViewPagerView.setVisibility(View.VISIBLE);
            }
        } else if (v == error) {
            // Opens the image editor on a screenshot stored through MediaStore with the temp
            // subtitle type and a zero time; if the insert returns null, nothing opens.
            Intent intent = new Intent(this, ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", "00:00.00");
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(this);
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
            if (path == null) {
                return;
            }
            Uri uri = Uri.parse(path);
            intent.setData(uri);
            startActivity(intent);
        } else if (v == martScore) {
            initScoreCardEntity();
        }
    }

    /**
     * Does nothing until a question list exists. Otherwise it builds fresh score-card rows for
     * this group and shows the dialog; onDestroy calls it to get the dialog whose score it
     * submits.
     */
    private void initScoreCardEntity() {
        if (questionUtilses == null && silentFills == null) {
            return;
        }
        List<ScoreCardEntity> scoreCardEntities = ScoreValueUtil.getInstance(getApplicationContext()).getScoreCardEntity(pId, qIds[0], mId, questionEntity, nId);
        initScoreCardDialog(scoreCardEntities);
        scoreCardDialog.show();
    }


    /**
     * Replaces any earlier dialog, so each call shows rows built from the current answers.
     */
    private void initScoreCardDialog(List<ScoreCardEntity> scoreCardEntities) {
        if (scoreCardDialog != null) {
            scoreCardDialog.dismiss();
            scoreCardDialog.cancel();
            scoreCardDialog = null;
        }
        scoreCardDialog = new ScoreCardDialog(this, Utils.getQuestionName(pId + qIds[0], nId), scoreCardEntities, addType, 0);
    }

    /**
     * Resumes saved questions for this group, user and addType, or fetches new ones. Outside
     * addType 3 the user is asked whether to continue; the redo choice discards the saved entity
     * and fetches again with the loading dialog shown.
     */
    private void initQuestionData() {
        String dataStr = SharedPreferencesUtil.getQuestionGroups(getApplicationContext(), pId, qIds[0], mId, uId, type, 0, addType);
        questionEntity = GsonUtils.stringToBean(dataStr, RecommendQuestionEntity.class);
        // Saved state for a set that includes fill-in questions but has no fill list is treated as
        // absent and fetched again.
        if (qType == 1 || qType == 2) {
            if (questionEntity != null && questionEntity.getSilentFills() == null) {
                questionEntity = null;
            }
        }
        if (questionEntity == null) {
            questionEntity = new RecommendQuestionEntity();
            initGetQuestion();
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (addType != 3) {
                MessageDialog messageDialog = new MessageDialog(this, "是否继续学习", "提示", "重做", "继续");
                messageDialog.setTouchOutside(false);
                messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        questionUtilses = questionEntity.getQuestionUtils();
                        silentFills = questionEntity.getSilentFills();
                        initQuestion();
                    }

                    @Override
                    public void onCancelClick(int buttonIndex) {
                        if (dialog != null) {
                            dialog.show();
                        }
                        questionEntity = new RecommendQuestionEntity();
                        initGetQuestion();
                    }
                });
                messageDialog.show();
            } else {
                questionUtilses = questionEntity.getQuestionUtils();
                silentFills = questionEntity.getSilentFills();
                initQuestion();
            }
        }
    }

    /**
     * qType 0 and 2 start with the choice fetch, which chains to the fill-in fetch for 2; qType 1
     * fetches fill-in only.
     */
    private void initGetQuestion() {
        if (qType == 0 || qType == 2) {
            getQuestion();
        } else {
            getFillQuestion();
        }
    }

    /**
     * Fetches choice questions for this lesson. It splits each answer's bracketed parts into a
     * parallel list, stores the list on questionEntity, and then builds the pager or goes on to
     * the fill-in fetch.
     */
    private void getQuestion() {
        YcGetBuild.get().url("https://api.course-service.example/api_product/question")
                .addParams("id", mId).addParams("type", "2")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<QuestionGson> gsonRequestResult = gson.fromJson(response, new TypeToken<RequestResult<QuestionGson>>() {
                        }.getType());
                        // ret "0" means success and "2000" calls repeatLogin. For qType 2 the
                        // loading dialog stays open here, because getFillQuestion follows and
                        // dismisses it.
                        if ("0".equals(gsonRequestResult.ret)) {
                            if (dialog != null && qType == 0) {
                                dialog.dismiss();
                            }
                            questionUtilses = gsonRequestResult.data.list;
                            if (questionUtilses != null) {
                                for (int i = 0; i < questionUtilses.size(); i++) {
                                    QuestionUtils utils = questionUtilses.get(i);
                                    List<List<String>> timesSearches = new ArrayList<>();
                                    for (int j = 0; j < utils.getAnswer().size(); j++) {
                                        String str = utils.getAnswer().get(j);
                                        List<String> strings = new ArrayList<>();

                                        // For example "apple[1][2]" splits into "apple", "1]" and
                                        // "2]"; the answer becomes "apple" and the list passed to
                                        // setTimes gets "1" and "2".
                                        String[] split = str.split("\\[");
                                        for (int i1 = 0; i1 < split.length; i1++) {
                                            if (i1 == 0) {
                                                utils.getAnswer().set(j, split[i1]);
                                            } else {
                                                strings.add(split[i1].replace("]", ""));
                                            }
                                        }
                                        timesSearches.add(strings);
                                    }
                                    utils.setTimes(timesSearches);
                                }
                            }
                            questionEntity.setQuestionUtils(questionUtilses);
                            if (qType == 0) {
                                initQuestion();
                            } else {
                                getFillQuestion();
                            }
                        } else if ("2000".equals(gsonRequestResult.ret)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            repeatLogin();
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), gsonRequestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }

    /**
     * Fetches fill-in questions, gives each one an empty answer per blank, stores them on
     * questionEntity and builds the pager; if the list comes back null, no pager is built.
     */
    private void getFillQuestion() {
        YcGetBuild.get().url("https://api.course-service.example/api_product/question")
                .addParams("id", mId).addParams("type", "3")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<SilentFillGson> gsonRequestResult = gson.fromJson(response, new TypeToken<RequestResult<SilentFillGson>>() {
                        }.getType());
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if ("0".equals(gsonRequestResult.ret)) {
                            silentFills = gsonRequestResult.data.list;
                            if (silentFills != null) {
                                for (SilentFill fill : silentFills) {
                                    // One empty string per expected answer, so each blank starts
                                    // unanswered.
                                    List<String> strings = new ArrayList<>();
                                    for (int i = 0; i < fill.getAnswer().size(); i++) {
                                        strings.add("");
                                    }
                                    fill.setMyAnswers(strings);
                                }
                                questionEntity.setSilentFills(silentFills);
                                initQuestion();
                            }
                        } else if ("2000".equals(gsonRequestResult.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), gsonRequestResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }


    /**
     * Index of the page on screen, kept in step with questionEntity's position by the page
     * listener.
     */
    private int pagerPosition;

    /**
     * Builds the pager from the lists that qType selects. In mixed mode the choice questions come
     * first and the fill-in pages follow.
     */
    private void initQuestion() {
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (qType == 0) {
                    return SpotReadQuestionFragmen.getInstance(questionUtilses.get(position), position, getCount(), mId, pId, qIds[0], lId, 0, uId, addType);
                } else if (qType == 1) {
                    return NewSilentFileQuestionFragment.getInstance(silentFills.get(position), position, addType, (position + 1) + "/" + getCount());
                } else {
                    // With 3 choice and 2 fill-in questions the count is 5; position 3 maps to
                    // fill-in index 0, labelled "4/5".
                    if (position < questionUtilses.size()) {
                        return SpotReadQuestionFragmen.getInstance(questionUtilses.get(position), position, getCount(), mId, pId, qIds[0], lId, 0, uId, addType);
                    } else {
                        return NewSilentFileQuestionFragment.getInstance(silentFills.get(position - questionUtilses.size()), position, addType, (position + 1) + "/" + getCount());
                    }
                }
            }

            @Override
            public int getCount() {
                if (qType == 0) {
                    return questionUtilses.size();
                } else if (qType == 1) {
                    return silentFills.size();
                } else {
                    return questionUtilses.size() + silentFills.size();
                }
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);

        // Records each selected page on questionEntity so it is saved; in addType 3 it also sets
        // the pager's slide flag to the negation of that page's submitted state.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                pagerPosition = i;
                questionEntity.setPosition(i);
                if (addType == 3) {
                    viewPager.setSlide(!initSubmitAndRight(pagerPosition)[0]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        reductionSpotType(2);
        qusetionOpen = true;
        spotReadQuestion.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
        spotReadQuestionTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
        viewPager.setVisibility(View.VISIBLE);
        spotReadViewPagerView.setVisibility(View.VISIBLE);

        // Restoring page 0 triggers no selection callback, so the addType 3 slide flag is set here
        // directly.
        pagerPosition = questionEntity.getPosition();
        if (pagerPosition == 0) {
            if (addType == 3) {
                viewPager.setSlide(!initSubmitAndRight(pagerPosition)[0]);
            }
        } else {
            viewPager.setCurrentItem(pagerPosition);
        }
    }

    /**
     * Builds five parallel comma-separated lists, all using the first pId, with qIds in the order
     * 4, 1, 2, 3, 0 and matching names. It opens the word choice screen when pIds contain "01" and
     * no recommended words are stored; otherwise it opens the question group screen.
     */
    private void jumpReciteWordActivity() {
        String pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
        String qIds1 = Utils.getQIds()[4] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[3] + "," + Utils.getQIds()[0];
        String qNames = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[4], nId) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[1], nId) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[2], nId) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[3], nId) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0], nId);

        if (pIds.contains("01") && SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(), mId, uId) == null) {
            StartIntentConfig.startToWordChoiceActivity(getApplicationContext(), mId, musicTitle, musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl, "", pIds, qIds1, qNames, uId, nId, addType, is_imp);
        } else {
            StartIntentConfig.startQuestionGroupsActivity(getApplicationContext(), mId, musicTitle, musicPath, newWordUrl, enUrl, cnUrl, notesUrl, tempUrl, qNames, pIds, qIds1, 0, nId, addType);
        }
    }

    /**
     * Sentence practice gets the lesson, the user, the edited temp lines and the temp subtitle
     * address.
     */
    private void jumpSpotReadSentenceActivity() {
        Intent intent = new Intent(this, SpotReadSentenceActivity.class);
        intent.putExtra("mId", mId);
        intent.putStringArrayListExtra("tempLrcBean", tempLrcBean);
        intent.putExtra("uId", uId);
        intent.putExtra("musicName", musicTitle);
        intent.putExtra("tempUrl", tempUrl);
        startActivity(intent);
    }

    private void jumpCustomClozeActivity() {
        Intent intent = new Intent(getApplicationContext(), CustomClozeActivity.class);
        intent.putExtra("mId", mId);
        intent.putExtra("uId", uId);
        intent.putExtra("musicName", musicTitle);
        intent.putExtra("tempUrl", tempUrl);
        intent.putExtra("addType", addType);
        intent.putExtra("nId", nId);
        startActivity(intent);
    }

    /**
     * Switches the panel under the expanded row. It does nothing when the type is already the main
     * text. Choosing the open type closes it; choosing from none opens it under playPosition;
     * choosing another type swaps content in place. For example, with English as main text,
     * pressing translation opens panel 3.
     */
    private void reductionOldExpandPosition(int type) {
        if (spotType != type) {
            reductionBottomViewBg();
            if (expandType == type) {
                expandType = -1;
                pPosition = -1;
                expandIsOpen = false;
                spotReadAdapter.initExpandType(expandType);
                adapter.initOldExpandPosition(expandType);
                adapter.notifyDataSetChanged();
            } else if (expandType == -1) {
                expandType = type;
                spotReadAdapter.initExpandType(expandType);
                if (!expandIsOpen) {
                    expandIsOpen = true;
                    adapter.initOldExpandPosition(-2);
                }
                if (pPosition != playPosition) {
                    pPosition = playPosition;
                    adapter.initExpandPosition(playPosition);
                }
            } else {
                expandType = type;
                spotReadAdapter.initExpandType(expandType);
                spotReadAdapter.notifyDataSetChanged();
            }
            spotReadAdapter.initTagData(null);
            setBottomViewBg();
        }
    }


    private LayoutAnimationController controller;

    /**
     * Changes the main text type and resets all panel state, because a panel of the new main type
     * would duplicate it; the stored layout animation replays on the refresh.
     */
    private void reductionSpotType(int type) {
        if (spotType != type) {
            spotReadAdapter.initTagData(null);
            reductionBottomViewBg();
            reductionSpotTypeViewBg();

            expandIsOpen = false;
            expandType = -1;
            pPosition = -1;

            spotType = type;
            setBottomViewBg();
            setSpotTypeViewBg();

            spotReadAdapter.initSpotType(spotType);
            spotReadAdapter.initExpandType(expandType);
            adapter.initOldExpandPosition(expandType);

            listView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
        }
    }


    //初始化单句循环跟读评估的背景color
    private void initRepeatAndEvaluateBg() {
        // Cancels any pending line timer first, so switching modes never leaves a line scheduled
        // by the old mode.
        initTimer(true);
        if (isRepeat) {
            spotReadRepeat.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
            spotReadEvaluate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadAloud.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
        } else if (isEvaluate) {
            spotReadRepeat.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadEvaluate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
            spotReadAloud.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
        } else if (isOrderRead) {
            spotReadAloud.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
            spotReadEvaluate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadRepeat.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
        } else {
            spotReadRepeat.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadEvaluate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadAloud.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
        }
    }

    //初始化中英背景
    private void reductionBottomViewBg() {
        // Un-highlights the button of the current panel type; it must run before expandType
        // changes, or the old button keeps its highlight.
        switch (expandType) {
            case 0:
                spotNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 1:
                spotReadNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 2:
                spotReadEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 3:
                spotReadTranslate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadTranslateTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 4:
                spotRedeNo.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadNoTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            default:
                break;
        }
    }

    //设置中英背景
    private void setBottomViewBg() {
        // Gives the current panel type's button the hollow highlight, which differs from the
        // filled one used for the main text.
        switch (expandType) {
            case 0:
                spotNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                break;
            case 1:
                spotReadNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                break;
            case 2:
                spotReadEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                break;
            case 3:
                spotReadTranslate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadTranslateTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                break;
            case 4:
                spotRedeNo.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadNoTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                break;
            default:
                break;
        }
    }

    //初始化底部栏背景色
    private void reductionSpotTypeViewBg() {
        // Un-highlights the button of the current main text type before spotType is replaced.
        switch (spotType) {
            case 0:
                spotNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 1:
                spotReadNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 2:
                spotReadEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 3:
                spotReadTranslate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadTranslateTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 4:
                spotRedeNo.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadNoTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            default:
                break;
        }
    }

    //设置底部栏背景色
    private void setSpotTypeViewBg() {
        // Gives the current main text type's button the filled highlight.
        switch (spotType) {
            case 0:
                spotNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 1:
                spotReadNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotReadNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 2:
                spotReadEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotReadEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 3:
                spotReadTranslate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotReadTranslateTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 4:
                spotRedeNo.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotReadNoTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            default:
                break;
        }
    }

    /**
     * Long presses choose the main text type; true consumes the event, so no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == spotNewWord) {
            reductionSpotType(0);
        } else if (v == spotReadTranslate) {
            reductionSpotType(3);
        } else if (v == spotReadNotes) {
            reductionSpotType(1);
        } else if (v == spotReadEn) {
            reductionSpotType(2);
        } else if (v == spotRedeNo) {
            reductionSpotType(4);
        }
        return true;
    }

    /**
     * Runs play on the main thread for the line index carried in msg.what, since WordPlayTask
     * fires on the Timer's own thread.
     */
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            play(msg.what);
        }
    };

    //音频播放
    private void play(int position) {

        // Plays one line. It returns past the last row, skips rows with empty content by recursing
        // forward, stops on a row whose time is -1, and starts the polling handler.
        playPosition = position;
        if (playPosition >= englishWordLrcBean.items.size()) {
            return;
        }
        startTime = englishWordLrcBean.items.get(playPosition).time;
        if (TextUtils.isEmpty(englishWordLrcBean.items.get(playPosition).content)) {
            playPosition++;
            play(playPosition);
        } else {

            if (startTime == -1) {
                return;
            }
            // The last row ends at the audio's duration; every other row ends where the next row
            // starts.
            if (playPosition == englishWordLrcBean.items.size() - 1) {
                endTime = mediaPlayer.getDuration();
            } else {
                endTime = englishWordLrcBean.items.get(playPosition + 1).time;
            }
            final int max = endTime - startTime;
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setMax(max);
            // The countdown moves the progress bar every 100 ms over the line length; for a 4000
            // ms line, after 1000 ms the progress is 1000.
            countDownTimer = new CountDownTimer(max, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    seekBar.setProgress((int) (max - millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    seekBar.setVisibility(View.GONE);
                }
            }.start();

            // Starts the player before seeking to the line start.
            mediaPlayer.start();
            mediaPlayer.seekTo(startTime);
            handler.sendEmptyMessage(1);
            spotReadAdapter.initPlayPosition(playPosition, eScores, isRead);
            if (expandType != -1) {
                adapter.initExpandPosition(playPosition);
            } else {
                spotReadAdapter.notifyDataSetChanged();
                if (playPosition > listView.getLastVisiblePosition() - 1) {
                    listView.setSelection(playPosition);
                }
            }
        }
    }

    /**
     * The timer and its single pending task carry the pause between lines; initTimer discards
     * both.
     */
    private Timer timer;
    private WordPlayTask wordPlayTask;

    /**
     * Only true cancels; the timer is set to null so initTask makes a fresh one, because a
     * cancelled Timer takes no new tasks.
     */
    private void initTimer(boolean isCancel) {
        if (isCancel && timer != null) {
            if (wordPlayTask != null) {
                wordPlayTask.cancel();
            }
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Keeps at most one pending line: any earlier task is cancelled before the next is scheduled
     * after time milliseconds.
     */
    private void initTask(int position, long time) {
        if (timer == null) {
            timer = new Timer();
        }
        if (wordPlayTask != null) {
            wordPlayTask.cancel();
        }
        wordPlayTask = new WordPlayTask(position);
        timer.schedule(wordPlayTask, time);
    }

    /**
     * Holds its own line index, so later changes to the activity's playPosition do not alter which
     * line it plays.
     */
    class WordPlayTask extends TimerTask {

        private int playPosition;

        public WordPlayTask(int playPosition) {
            this.playPosition = playPosition;
        }

        @Override
        public void run() {
            playHandler.sendEmptyMessage(playPosition);
        }
    }

    /**
     * Reloads settings or the font size when the settings dialog broadcasts. It also receives each
     * question fragment's answer broadcast and feeds submitted answers into checkDataSubmit.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到广播要做什么
            if (intent.getAction().equals("com.yctlw.ycwy.views.SpotReadSetDialog.SPOT_READ_SET")) {
                initSetData();
                // Before the lines load there is no list yet; it is built from the stored settings then.
                if (spotReadAdapter != null)
                    spotReadAdapter.initSentenceIdOpen();
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.SpotReadSetDialog.SPOT_READ_SET_TYPEFACE_SIZE")) {
                if (spotReadAdapter != null)
                    spotReadAdapter.initTypefaceSize();
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.SpotReadQuestionFragmen.NEXT_QUESTION") || intent.getAction().equals("com.alvonor.yctlw.fragments.NewSilentFileQuestionFragment.NEXT_QUESTION")) {
                // Only submitted answers are handled; a wrong answer first shows a dialog, created
                // once, whose confirm runs the same check.
                boolean isSubmit = intent.getBooleanExtra("isSubmit", false);
                boolean isRight = intent.getBooleanExtra("isRight", false);
                if (isSubmit) {
                    if (isRight) {
                        checkDataSubmit();
                    } else {
                        if (messageDialog == null) {
                            messageDialog = new MessageDialog(SilentQuestionActivity.this, "很遗憾,做错了", 0);
                            messageDialog.setCancelVisibility(View.GONE);
                            messageDialog.setTouchOutside(false);
                            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                                @Override
                                public void onSureClick() {
                                    checkDataSubmit();
                                }

                                @Override
                                public void onCancelClick(int buttonIndex) {

                                }
                            });
                        }
                        messageDialog.show();
                    }
                }
            }
        }
    };
    private MessageDialog messageDialog;

    /**
     * Listens for the two settings actions and the next-question actions from both fragment types.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // 添加要接受的广播
        intentFilter.addAction("com.yctlw.ycwy.views.SpotReadSetDialog.SPOT_READ_SET");
        intentFilter.addAction("com.yctlw.ycwy.views.SpotReadSetDialog.SPOT_READ_SET_TYPEFACE_SIZE");
        intentFilter.addAction("com.alvonor.yctlw.fragments.SpotReadQuestionFragmen.NEXT_QUESTION");
        intentFilter.addAction("com.alvonor.yctlw.fragments.NewSilentFileQuestionFragment.NEXT_QUESTION");
        registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    /**
     * Unregisters and stops timers, handlers, player and countdown, then saves the question state
     * and submits the score through a freshly built score-card dialog.
     */
    @Override
    protected void onDestroy() {
        unregisterMyReceiver();
        initTimer(true);
        playHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            seekBar.setVisibility(View.GONE);
        }

        // Must run before the score card is built, and uses the same keys initQuestionData reads
        // on the next visit.
        SharedPreferencesUtil.setQuestionGroups(getApplicationContext(), pId, qIds[0], mId, uId, type, 0, GsonUtils.objectToString(questionEntity), addType);
        initScoreCardEntity();
        if (scoreCardDialog != null) {
            scoreCardDialog.submitScore(true);
            scoreCardDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Gets an upload token, uploads the recording under its file name as key, then posts an error
     * report pointing at domain plus key. Each failure dismisses the upload dialog and shows a
     * toast; ret "2000" leads to repeatLogin.
     */
    private void getQiNiuToken() {
        YcPostBuild.post().url("https://api.course-service.example/api_upload/token").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                handler.sendEmptyMessage(0);
                dialog1.dismiss();
                Toast.makeText(getApplicationContext(), "上传失败,请检查网络是否可用", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                RequestResult<QiNiuTokenGson> result = gson.fromJson(response, new TypeToken<RequestResult<QiNiuTokenGson>>() {
                }.getType());
                if ("0".equals(result.ret)) {
                    uploadManager.put(MusicUtil.getUserDir() + "Record/" + mId + "_" + systemTime + ".mp3", mId + "_" + systemTime + ".mp3",
                            result.data.token, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (info.isOK()) {

                                        // The report carries the main text type and the
                                        // long-pressed line's start time, converted by
                                        // Utils.playTime.
                                        YcPostBuild.post().url("https://api.course-service.example/api_product/error").addParams("courseid", mId).addParams("type", LrcParser.getLrcType(spotType))
                                                .addParams("times", Utils.playTime(englishWordLrcBean.items.get(longPosition).time, 0)).addParams("content", "语音报错")
                                                .addParams("fileurl", result.data.domain + key).execute(new InterfaceUtil.GetBuildListener() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                                dialog1.dismiss();
                                                Toast.makeText(getApplicationContext(), "语音报错失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                dialog1.dismiss();
                                                Gson gson = new Gson();
                                                RequestResult<UserFedBackListGson> result1 = gson.fromJson(response, new TypeToken<RequestResult<UserFedBackListGson>>() {
                                                }.getType());
                                                if (result1.ret.equals("0")) {
                                                    Toast.makeText(getApplicationContext(), "语音报错已提交,谢谢您的反馈", Toast.LENGTH_SHORT).show();
                                                } else if ("2000".equals(result1.ret)) {
                                                    repeatLogin();
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "语音报错失败," + result1.msg, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }).Build();

                                    } else {
                                        Toast.makeText(getApplicationContext(), "上传失败,请检查网络是否可用", Toast.LENGTH_SHORT).show();
                                        dialog1.dismiss();
                                    }
                                }
                            }, null);
                } else if ("2000".equals(result.ret)) {
                    repeatLogin();
                } else {
                    dialog1.dismiss();
                    Toast.makeText(getApplicationContext(), "上传失败," + result.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }).Build();
    }

    /**
     * Looks up a word online. On success it shows the result in the expanded row at
     * parentPosition, opening or moving the expansion as needed; an empty word makes no request.
     */
    private void getOnlineWord(String word, int parentPosition) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        YcGetBuild.get().url("https://api.course-service.example/api_word/get")
                .addParams("word", word)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "获取在线单词失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<OnlineWordGson> result = gson.fromJson(response, new TypeToken<RequestResult<OnlineWordGson>>() {
                        }.getType());
                        if (result.ret.equals("0")) {
                            spotReadAdapter.initTagData(result.data.word);
                            // An open expansion at another row is moved there; one already at that
                            // row only gets its content refreshed.
                            if (expandIsOpen) {
                                if (pPosition != parentPosition) {
                                    pPosition = parentPosition;
                                    adapter.initOldExpandPosition(-2);
                                    adapter.initExpandPosition(parentPosition);
                                }
                            } else {
                                expandIsOpen = true;
                                pPosition = parentPosition;
                                adapter.initOldExpandPosition(-2);
                                adapter.initExpandPosition(parentPosition);
                            }
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), "获取在线单词失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }


    /**
     * 手动纠错
     */

    private boolean isInitiative;
    /**
     * First and last wrong pages of the current pass, or -1; they persist across checks and steer
     * redo mode.
     */
    private int errorStartPosition = -1;
    private int errorEndPosition = -1;


    /**
     * addType 3 raises the pass mark in checkDataSubmit.
     */
    private boolean isCheckpoint() {
        return addType == 3;
    }

    /**
     * True until the first failing finish dialog, so the first failed pass always shows the
     * dialog.
     */
    private boolean isErrorTip = true;

    /**
     * 提交
     */
    private void checkDataSubmit() {
        // Scores all pages. An unsubmitted page stops the scan and is shown. In redo mode it walks
        // to the next wrong page. Otherwise it compares the share of correct pages with the pass
        // mark and opens the finish dialog or moves to the next wrong page.
        int errorPosition = -1;
        boolean isSubmit = true;
        boolean isRight;
        int rightNum = 0;
        int pagerCount = fragmentPagerAdapter.getCount();
        int startTipPosition = -1;
        // Besides counting correct answers, it records the first wrong page of this pass and,
        // outside redo mode, the last wrong page.
        for (int i = 0; i < pagerCount; i++) {
            boolean[] booleans = initSubmitAndRight(i);
            if (booleans[0]) {
                isRight = booleans[1];
            } else {
                isSubmit = false;
                errorPosition = i;
                break;
            }
            if (isRight) {
                rightNum++;
            } else {
                if (errorStartPosition == -1) {
                    errorStartPosition = i;
                }
                if (startTipPosition == -1) {
                    startTipPosition = i;
                }
                if (!isInitiative) {
                    errorEndPosition = i;
                }
            }
        }

        // Redo ends on the last wrong page, when none is recorded, or on the final page; the
        // markers are then cleared and the check is run again as a normal pass.
        if (isInitiative) {
            if (errorEndPosition == pagerPosition || errorEndPosition == -1 || pagerPosition == fragmentPagerAdapter.getCount() - 1) {
                isInitiative = false;
                errorStartPosition = -1;
                errorEndPosition = -1;
                checkDataSubmit();
            } else {
                viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                redoQuestion(errorStartPosition);
            }
        } else if (isSubmit) {
            // The pass mark is 60 percent, or 80 when isCheckpoint. For example, 3 of 5 correct
            // gives 300 / 5 = 60, which passes at 60 and fails at 80. Integer division rounds
            // down, so 2 of 3 gives 66.
            int score = 60;
            if (isCheckpoint()) {
                score = 80;
            }
            if (rightNum == 0 || (rightNum * 100) / fragmentPagerAdapter.getCount() < score) {
                // The fail dialog shows on the first failure, on the last wrong page, or on the
                // last choice page; otherwise the pager moves to the next wrong page.
                if (isErrorTip || pagerPosition == errorEndPosition || (questionUtilses != null && pagerPosition == questionUtilses.size() - 1)) {
                    errorStartPosition = startTipPosition;
                    // From finishErrorNum 3 the first two failing dialogs decrement it and show
                    // type 0 (redo); from the third on, it stays at 1 and type 1 is shown.
                    boolean allErrorRedo = finishErrorNum == 1;
                    if (finishErrorNum != 1) {
                        finishErrorNum--;
                        allErrorRedo = false;
                    }
                    initQuestionFinishDialog(errorStartPosition, allErrorRedo ? 1 : 0);
                    isErrorTip = false;
                } else {
                    // getNextErrorPosition also updates errorStartPosition, so the redo broadcast
                    // targets the same page the pager moved to.
                    viewPager.setCurrentItem(getNextErrorPosition(errorStartPosition));
                    redoQuestion(errorStartPosition);
                }
            } else {
                // A pass with no wrong page shows type 2; a pass with some wrong pages shows type
                // 1 starting at the first of them.
                if (startTipPosition == -1) {
                    initQuestionFinishDialog(0, 2);
                } else {
                    errorStartPosition = startTipPosition;
                    initQuestionFinishDialog(errorStartPosition, 1);
                }
            }
        } else {
            viewPager.setCurrentItem(errorPosition);
        }
    }

    /**
     * Number of failing finish dialogs before the dialog changes from type 0 to type 1.
     */
    private int finishErrorNum = 3;

    private void initInitiativeDialog(int errorPosition) {
        if (initiativeDialog == null) {
            initiativeDialog = new MessageDialog(this, "恭喜过关,但还有错题", "提示", "修改", "返回目录");
            initiativeDialog.setTouchOutside(false);
            initiativeDialog.setShowRank(true);
            initiativeDialog.setCanDismiss(false);
            initiativeDialog.setOnRankClickListener(new MessageDialog.OnRankClickListener() {
                @Override
                public void onSureClick() {
                    initiativeDialog.dismiss();
                    finish();
                }

                @Override
                public void onCancelClick(int buttonIndex) {
                    initiativeDialog.dismiss();
                    isInitiative = true;
                    if (buttonIndex != pagerPosition) {
                        viewPager.setCurrentItem(buttonIndex);
                    }
                    redoQuestion(buttonIndex);
                }

                @Override
                public void onRankClick() {
                    StartIntentConfig.startToSingleScoreActivity(SilentQuestionActivity.this, mId, "", 3, 99);
                }
            });
        }
        initiativeDialog.setType(errorPosition);
        initiativeDialog.show();
    }

    /**
     * Broadcasts REDO with the page index; the receivers for that action decide what the redo
     * does.
     */
    private void redoQuestion(int position) {
        Intent intent = new Intent();
        intent.setAction(REDO);
        intent.putExtra("pagerPosition", position);
        sendBroadcast(intent);
    }

    /**
     * Returns the first submitted wrong page after currentPosition and stores it in
     * errorStartPosition; with none, it returns currentPosition unchanged.
     */
    private int getNextErrorPosition(int currentPosition) {
        for (int i = currentPosition + 1; i < fragmentPagerAdapter.getCount(); i++) {
            boolean[] booleans = initSubmitAndRight(i);
            boolean isSubmit = booleans[0];
            boolean isRight = booleans[1];
            if (isSubmit && !isRight) {
                errorStartPosition = i;
                return i;
            }
        }
        return currentPosition;
    }

    /**
     * Returns {submitted, right} for a page, mapping pager positions to lists as getItem does,
     * with the choice pages before the fill-in pages in mixed mode.
     */
    private boolean[] initSubmitAndRight(int position) {
        boolean[] booleans = new boolean[2];
        if (qType == 0) {
            QuestionUtils utils = questionUtilses.get(position);
            booleans[0] = utils.isSubmit();
            booleans[1] = utils.isRight1();
        } else if (qType == 1) {
            SilentFill fill = silentFills.get(position);
            booleans[0] = fill.isSubmit();
            booleans[1] = fill.isRight();
        } else {
            if (position < questionUtilses.size()) {
                QuestionUtils utils = questionUtilses.get(position);
                booleans[0] = utils.isSubmit();
                booleans[1] = utils.isRight1();
            } else {
                SilentFill fill = silentFills.get(position - questionUtilses.size());
                booleans[0] = fill.isSubmit();
                booleans[1] = fill.isRight();
            }
        }
        return booleans;
    }

    private MessageDialog initiativeDialog;

    private void initLastPass() {
        if (lastCheckpointDialog == null) {
            lastCheckpointDialog = new MessageDialog(this, "已完成全部题目", "恭喜", "目录", "排行榜");
            lastCheckpointDialog.setTouchOutside(false);
            lastCheckpointDialog.setCanDismiss(false);
            lastCheckpointDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    StartIntentConfig.startToSingleScoreActivity(SilentQuestionActivity.this, mId, "", 3, 99);
                }

                @Override
                public void onCancelClick(int buttonIndex) {
                    lastCheckpointDialog.dismiss();
                    finish();
                }
            });
        }
        lastCheckpointDialog.show();
    }


    private static final int REQUEST_SINGLE_CODE = 17;


    /**
     * A result with code 17, RESULT_OK and extra type 1 closes any open initiative dialog and
     * finishes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SINGLE_CODE && resultCode == RESULT_OK && data != null) {
            int returnType = data.getIntExtra("type", 0);
            if (returnType == 1) {
                if (initiativeDialog != null) {
                    initiativeDialog.dismiss();
                }
                finish();
            }
        }
    }

    /**
     * Shows the finish dialog, created once. Button 0 enters redo mode for type 0, or otherwise
     * finishes, sending the next-step broadcast in addType 3. Button 2 opens the score screen.
     * Button 3 enters redo mode only when the dialog reports isCheck.
     */
    private void initQuestionFinishDialog(int errorPosition, int type) {
        if (questionFinishDialog == null) {
            questionFinishDialog = new QuestionFinishDialog(this, index -> {
                switch (index) {
                    case 0:
                        questionFinishDialog.dismiss();
                        if (questionFinishDialog.getType() == 0) {
                            isInitiative = true;
                            if (errorStartPosition != pagerPosition) {
                                viewPager.setCurrentItem(errorStartPosition);
                            }
                            redoQuestion(errorStartPosition);
                        } else {
                            if (addType == 3) {
                                sendNextTypeBroadcast();
                            }
                            finish();
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        StartIntentConfig.startToSingleScoreActivity(SilentQuestionActivity.this, mId, "", 0, 99);
                        break;
                    case 3:
                        if (questionFinishDialog.isCheck()) {
                            questionFinishDialog.dismiss();
                            isInitiative = true;
                            if (errorStartPosition != pagerPosition) {
                                viewPager.setCurrentItem(errorStartPosition);
                            }
                            redoQuestion(errorStartPosition);
                        } else {
                            L.t(getApplicationContext(), "没有错题可以修改");
                        }
                        break;
                    default:
                        break;
                }
            });
        }
        questionFinishDialog.show();
        // The content is reset on every show; the third argument is true unless every page was
        // right.
        questionFinishDialog.setDate("", type, type != 2);
        questionFinishDialog.showCancelBt2(true);
        if (type != 2) {
            questionFinishDialog.setErrorTvBg(2);
        } else {
            questionFinishDialog.setErrorTvBg(1);
        }
        String message;
        // Type 0 asks for a redo, type 1 reports remaining wrong answers, and type 2 reports all
        // correct.
        if (type == 0) {
            message = "已完成全部题目,但错误较多需要重做";
        } else if (type == 1) {
            message = "已完成全部题目,但还有错句";
        } else {
            message = "当前题目已全部答对";
        }
        String tvMessageCancelBt2;
        // Type 0 gets a confirm label. Other types get preview or next lesson in addType 3 (chosen
        // by is_imp), or back to the directory otherwise.
        if (type == 0) {
            tvMessageCancelBt2 = "确定";
        } else {
            if (addType == 3) {
                if (is_imp == 1) {
                    tvMessageCancelBt2 = "预习";
                } else {
                    tvMessageCancelBt2 = "下一课";
                }
            } else {
                tvMessageCancelBt2 = "返回目录";
            }
        }
        questionFinishDialog.setMessageCancelBt2(tvMessageCancelBt2);
        questionFinishDialog.setMessage(tvMessageCancelBt2, message);
    }

    private QuestionFinishDialog questionFinishDialog;

    /**
     * Preview lessons broadcast group-next with nextType 2. Others first report the lesson as
     * qualified, then broadcast next-class with mId.
     */
    private void sendNextTypeBroadcast() {
        Intent intent = new Intent();
        if (is_imp == 1) {
            intent.setAction("com.alvonor.yctlw.fragments.HomeFragment.Group_Next");
            intent.putExtra("nextType", 2);
        } else {
            OkhttpUtil.submitClassQualified(mId);
            intent.putExtra("mId", mId);
            intent.setAction("com.alvonor.yctlw.fragments.HomeFragment.NEXT_CLASS");
        }
        sendBroadcast(intent);
    }
}
