/*
 * Runs a subtitle-driven reading screen for one course. It first makes sure the course's subtitle
 * files are on disk, downloading them one at a time, then parses them into a list of lines the
 * user can tap, expand and restyle. When an audio path is passed in, tapping a line plays only
 * that line's time span. A 100 ms polling handler detects where the line ends and, in repeat,
 * evaluate or read-along mode, schedules the next play through a Timer whose task posts back to
 * the main thread. Without audio the screen offers word, sentence, cloze and question exercises
 * instead, with questions fetched into a ViewPager. Holding a line records an MP3, which is
 * uploaded to Qiniu storage and reported against that line's start time.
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
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SpotReadAdapter;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.fragments.SpotReadQuestionFragmen;
import com.alvonor.yctlw.gson.OnlineWordGson;
import com.alvonor.yctlw.gson.QiNiuTokenGson;
import com.alvonor.yctlw.gson.QuestionGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserFedBackListGson;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.utils.slideexpandable.SlideExpandableListAdapter;
import com.alvonor.yctlw.views.DragFloatActionButton;
import com.alvonor.yctlw.views.GradeDialog;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.MessageDialog;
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
 * The activity is both click and long-click listener for its subtitle buttons. A short tap
 * (onClick) toggles that subtitle as the secondary, expandable row content. A long tap
 * (onLongClick) makes it the main subtitle of every row.
 */
public class SpotReadActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{
    /**
     * Key under which the per-user "show the hint dialog" flag is stored in SharedPreferences.
     */
    private static final String tipsType = "SpotReadActivity";
    /**
     * All of these come from the launch intent extras. The four subtitle URLs and tempUrl are only
     * used by initDown to download the matching local files.
     */
    private String mId,musicTitle,musicPath,newWordUrl,cnUrl,enUrl,notesUrl,tempUrl;
    /**
     * Read from the intent with a default of 0. A value of 6 hides the question button in
     * initView.
     */
    private int questionType;//课程类型
    private TextView spotReadNotesTv,spotReadEnTv,spotNewWordTv,spotReadTranslateTv,spotReadQuestionTv,spotReadNoTv;
    private ListView listView;
    private ImageButton spotReadNotes,spotReadEn,spotNewWord,spotReadTranslate,spotRedeNo;
    private ImageButton setting;//设置
    private ImageButton spotReadRepeat,spotReadEvaluate,spotReadAloud;//重复模式、评测模式、核报模式
    private RelativeLayout spotReadRecodeBg,spotReadCiBg,spotReadSentenceBg,spotReadQuestionBg,pianBg,noBg,spotReadAloudBg;//录音按钮背景及底部各功能按钮背景
    private ImageView spotReadRecode;//录音按钮
    private View spotReadViewPagerView;//ViewPager背景
    private ImageButton spotReadQuestion,pian;
    private WrapContentHeightViewPager viewPager;
    private SpotReadSetDialog spotReadSetDialog;//设置dialog
    private Animation rotate;//旋转动画
    private SpotReadAdapter spotReadAdapter;//Adapter
    private LayoutAnimationController controller;
    /**
     * At most one of the three is true: onClick turns the chosen one on and the other two off, and
     * tapping the active one turns it off. With all three false, a line plays once and stops.
     */
    private boolean isRepeat,isEvaluate,isOrderRead;//是否循环、评测、核报
    /**
     * Index into englishWordLrcBean.items of the current line. In audio mode it is restored from
     * storage at start and saved back in onDestroy.
     */
    private int playPosition;
    private LrcBean englishWordLrcBean;
    /**
     * A new recorder is built for each long press, so each recording gets its own file.
     */
    private MP3Recorder mp3Recorder;
    /**
     * systemTime stamps the recording's file name. getQiNiuToken rebuilds the same path from it,
     * so it must keep the value set when the recording started until that upload has read it.
     */
    private String systemTime,uId;
    private MediaPlayer mediaPlayer;
    /**
     * startTime and endTime are the millisecond bounds of the line being played, and the handler
     * compares the player position against endTime. longPosition is the long-pressed row whose
     * start time goes into the voice-error report. addType stays 1 here.
     */
    private int startTime,endTime,longPosition,addType = 1;
    private SyntheticAudio syntheticAudio;//语音合成
    /**
     * isRecod is true from the start of a long-press recording until it is stopped. Row taps and
     * new long presses are refused while it is set.
     */
    private boolean isRecod,sentenceIdOpen,qusetionOpen;
    /**
     * spotReadType becomes 1 only when a music path is given; otherwise it stays 0 and the
     * exercise layout is used. readNum and evaluateNum are passes per line. The two intervals
     * select the pause lengths used in handler.
     */
    private int spotReadType,readNum,repeatInterval,evaluateNum,evaluateInterval,evaluateSkip;
    /**
     * Both lists hold one entry per English subtitle line. They are rebuilt in initData, shared
     * with the adapter, and indexed by playPosition in play and handler.
     */
    private List<Boolean> isRead = new ArrayList<>();
    private List<Integer> eScores = new ArrayList<>();//评测分数集合
    /**
     * Null until the question request succeeds. initGradeDialog and the ViewPager adapter both
     * depend on it.
     */
    private List<QuestionUtils> questionUtilses;//题目数据集合
    private boolean tips;//是否显示提示框
    /**
     * dialog covers subtitle download and question loading; dialog1 covers the recording upload.
     */
    private LoadingDialog dialog,dialog1;//加载框
    private SeekBar seekBar;//进度条
    private String path,enPath,cnPath,notesWordPath,tempPath;//生词路径、英文路径、中文路径、注释路径,临时路径
    /**
     * Drives the seek bar for the span of one line. It is cancelled whenever that line's playback
     * is paused by a tap or a long press.
     */
    private CountDownTimer countDownTimer;//倒计时
    /**
     * Null when no automatic play is pending. initTask creates it lazily and initTimer(true)
     * cancels it and drops it.
     */
    private Timer timer;
    /**
     * Counts how many times the current line has played in read-along mode. It starts at 1 and
     * goes back to 1 when the line advances.
     */
    private int readNumed = 1;
    private WordPlayTask wordPlayTask;
    /**
     * evaluateNumed is the same counter for evaluate mode. pPosition is the row currently expanded
     * by the slide adapter, or -1 for none; it stops the same row from being expanded again.
     */
    private int evaluateNumed = 1,pPosition = -1;
    private Button error;//语音报错
    private UploadManager uploadManager;//七牛云管理
    private DragFloatActionButton martScore;//评分按钮
    /**
     * expandType is the secondary subtitle (0..4) or -1 for none, and spotType is the main
     * subtitle. The codes map to buttons as 0 spotNewWord, 1 spotReadNotes, 2 spotReadEn, 3
     * spotReadTranslate, 4 spotRedeNo. downLrcType is the step counter of the non-audio download
     * sequence, -2 before the first step.
     */
    private int expandType = -1,spotType = 1,downLrcType = -2;
    private boolean expandIsOpen = false;
    /**
     * Passed to Utils.getQuestionName when building the word exercise titles.
     */
    private String nId = "0";
    /**
     * sType, pId, qIds and lId together identify this screen's scores. They are passed to
     * GradeDialog and the question fragments, and onDestroy deletes local scores by the same keys.
     */
    private static final int sType = 0;
    private static final String pId = "03";
    private static final String[] qIds = new String[]{"06"};
    private static final String lId = "1";
    /**
     * The slide-expandable wrapper around spotReadAdapter. Row expand and collapse calls go
     * through it.
     */
    private SlideExpandableListAdapter adapter;
    private MessageDialog wordMessageDialog3,wordMessageDialog4;
    private MessageDialog wordMessageDialog2;
    /**
     * Lines of the user-edited temporary subtitle, read in initData and handed to the sentence
     * activity.
     */
    private ArrayList<String> tempLrcBean;
    /**
     * Setup order matters: mode detection sets spotReadType, initView builds the layout, and
     * initDown then reads the mode to choose its download strategy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_read);
        // Registered first so that the unconditional unregister in onDestroy always has a matching
        // registration, even when onCreate returns early or finishes.
        registerMyReceiver();
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");
        tempUrl = getIntent().getStringExtra("tempUrl");
        questionType = getIntent().getIntExtra("questionType",0);
        MusicApplication musicApplication = MusicApplication.the();
        // If the application object is missing, the method returns with only the layout set: no
        // player, list or download is started.
        if (musicApplication == null)return;
        uId = musicApplication.getUserInfo().getUid();
        syntheticAudio = SyntheticAudio.createSynthesizer(getApplicationContext());
        // Everything up to the hint dialog sits in one try. Any exception here, for example from
        // setDataSource or prepare on a bad audio path, shows a toast and closes the screen.
        try {
            // The loading dialog stays visible through the whole download chain. It is dismissed
            // only in the question request callbacks.
            if (dialog == null){
                initLoadingDialog();
            }
            uploadManager = new UploadManager(MusicApplication.qiniuConfig());
            // A non-empty audio path switches to audio mode before initView and checkLrcDown read
            // spotReadType. prepare() is synchronous, so the player is ready before the first tap.
            if (!TextUtils.isEmpty(musicPath)){
                spotReadType = 1;
                // Resumes at the line saved by onDestroy for this course and user.
                playPosition = Utils.getSpotReadPlayPosition(getApplicationContext(),mId,uId,addType);
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(musicPath);
                mediaPlayer.prepare();
            }
            // initView must run before initDown, because initData attaches adapters and listeners
            // to the views found here.
            initView();
            initDown();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_item);
            rotate = AnimationUtils.loadAnimation(this,R.anim.rotate_anim);
            controller = new LayoutAnimationController(animation);
            // The delay is a fraction of the item animation's duration, so each row starts half an
            // item animation after the previous one. reductionSpotType applies this to the list
            // when the main subtitle changes.
            controller.setDelay(0.5f);
            tips = SharedPreferencesUtil.getTips(getApplicationContext(),uId,tipsType);
            // The hint shows until the user confirms. onSureClick stores false for this user and
            // screen key, while onCancelClick stores nothing, so the hint appears again next time.
            if (tips){
                MessageDialog messageDialog = new MessageDialog(SpotReadActivity.this,"长按下方注英生译按钮可切换主字幕,单击可展示对应副字幕","温馨提示","确认","不再提示");
                messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        SharedPreferencesUtil.setTips(getApplicationContext(),false,uId,tipsType);
                    }

                    @Override
                    public void onCancelClick(int type) {
                    }
                });
                messageDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"初始化播放器失败,请重试",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Looks up every view, then shows one of two control sets depending on spotReadType.
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.spot_read_title);
        title.setText(String.valueOf(musicTitle+"("+mId+")"));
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
        spotReadSentenceBg  = (RelativeLayout) findViewById(R.id.spot_read_sentence_bg);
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
        // Audio mode shows the three playback mode buttons and the "no subtitle" button and hides
        // the exercise entries. The exercise click listeners are attached only in the other
        // branch, so in audio mode those views get no handler.
        if (spotReadType == 1){
            spotReadRepeatBg.setVisibility(View.VISIBLE);
            spotReadEvaluateBg.setVisibility(View.VISIBLE);
            spotReadCiBg.setVisibility(View.GONE);
            spotReadSentenceBg.setVisibility(View.GONE);
            spotReadQuestionBg.setVisibility(View.GONE);
            martScore.setVisibility(View.GONE);
            spotReadAloudBg.setVisibility(View.VISIBLE);
            pianBg.setVisibility(View.GONE);
            noBg.setVisibility(View.VISIBLE);
        }else {
            noBg.setVisibility(View.GONE);
            spotReadRepeatBg.setVisibility(View.GONE);
            spotReadEvaluateBg.setVisibility(View.GONE);
            spotReadCiBg.setVisibility(View.VISIBLE);
            spotReadSentenceBg.setVisibility(View.VISIBLE);
            martScore.setVisibility(View.VISIBLE);
            spotReadAloudBg.setVisibility(View.GONE);
            pianBg.setVisibility(View.VISIBLE);
            // Course type 6 has no question panel, so its toggle is hidden.
            if (questionType == 6){
                spotReadQuestionBg.setVisibility(View.GONE);
            }else {
                spotReadQuestionBg.setVisibility(View.VISIBLE);
            }
            spotReadCiBg.setOnClickListener(this);
            spotReadSentenceBg.setOnClickListener(this);
            spotReadQuestionBg.setOnClickListener(this);
            martScore.setOnClickListener(this);
            pianBg.setOnClickListener(this);
        }
        // These listeners are set in both modes. Only the five subtitle buttons also get
        // long-click handlers, which switch the main subtitle.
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
        spotNewWord.setOnLongClickListener(this);
        spotRedeNo.setOnLongClickListener(this);
        spotReadEn.setOnLongClickListener(this);
        spotReadTranslate.setOnLongClickListener(this);
        spotReadNotes.setOnLongClickListener(this);
        error.setOnClickListener(this);
    }

    /**
     * Dispatches on checkLrcDown. -1 means every file is ready, so settings and data load. 0..4
     * downloads one file whose success callback calls initDown again, so files are fetched one
     * after another until -1 is returned. Codes 0..3 use name types 0..3, but code 4 uses name
     * type 5.
     */
    private void initDown() {
        switch (checkLrcDown()) {
            case -1:
                initSetData();
                initData();
                break;
            case 0:
                if (dialog == null) {//生词字幕
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc", newWordUrl);
                break;
            case 1:
                if (dialog == null) {//注释字幕
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc", notesUrl);
                break;
            case 2:
                if (dialog == null) {//英文字幕
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc", enUrl);
                break;
            case 3:
                if (dialog == null) {//中文字幕
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc", cnUrl);
                break;
            case 4:
                if (dialog == null) {//临时字幕
                    initLoadingDialog();
                }
                // Stored under name type 5 so the file lands exactly at tempPath, which
                // checkLrcDown builds the same way.
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc", tempUrl);
                break;
        }
    }

    /**
     * Recomputes all five local paths on every call; initData later reads these fields. Returns
     * the next file code to download, or -1 when loading can start.
     */
    private int checkLrcDown() {
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";
        notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        tempPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(5) + mId + ".lrc";
        // Audio mode checks the disk in the order new word, English, Chinese, notes and returns
        // the first missing file's code, or -1 once all four exist. The temp subtitle file is not
        // among the files downloaded here.
        if (spotReadType == 1) {
            if (!new File(path).exists()) return 0;
            if (!new File(enPath).exists()) return 2;
            if (!new File(cnPath).exists()) return 3;
            if (spotReadType == 0 && tempUrl != null) {
                if (!new File(tempPath).exists()) return 4;
            }
            if (!new File(notesWordPath).exists()) return 1;
            return -1;
        } else {
            // Non-audio mode ignores the disk and steps a counter: -2 becomes 0, then 1, 2, 3, 4,
            // and 4 becomes -1. So all five files are downloaded on every open, each success
            // advancing one step, and the sixth call starts loading. A call after -1 would wrap
            // back to 0.
            if (downLrcType == -2) {
                downLrcType = 0;
            } else if (downLrcType == 4){
                downLrcType = -1;
            } else {
                ++downLrcType;
            }
            return downLrcType;
        }
    }

    /**
     * Not cancelable by back press or outside touch, so the user cannot leave the loading state
     * while files download. Each call creates a new dialog and shows it.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    /**
     * Same non-cancelable style, shown while a recording is uploaded and reported. Its callers
     * reuse it after the first creation.
     */
    private void initLoadingDialog1() {
        dialog1 = new LoadingDialog.Builder(this)
                .setMessage("上传录音中....")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog1.show();
    }
    public void onBack(View view){
        finish();
    }
    /**
     * FileCallBack writes the response body to fileDir/filename. On success the file is passed
     * through LrcParser.encodeLrc before initDown checks for the next file. One failed download
     * closes the whole screen.
     */
    public void downLrcFile(final String fileDir, final String filename, String url){
        //下载字幕文件
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new FileCallBack(fileDir, filename) {
                    @Override
                    public void onResponse(File file, int id) {
                        LrcParser.encodeLrc(fileDir + filename);
                        initDown();
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(),"下载字幕文件失败,请检查网络是否连接",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    /**
     * Stored counts are offsets, so a stored 0 gives one pass per line. Runs at load time and
     * again whenever the settings dialog broadcasts a change.
     */
    private void initSetData() {//初始化设置
        readNum = Utils.getSpotReadSpeakNum(getApplicationContext()) + 1;
        repeatInterval = Utils.getSpotReadRepeatInterval(getApplicationContext());
        evaluateNum = Utils.getSpotReadEvaluationNum(getApplicationContext()) + 1;
        evaluateInterval = Utils.getSpotReadEvaluationInterval(getApplicationContext());
        evaluateSkip = 110;
        sentenceIdOpen = Utils.getSpotReadSentenceId(getApplicationContext());
    }

    /**
     * Parses the four subtitle files, telling the parser whether a companion ".tmp" file exists
     * for each. Must run after checkLrcDown has filled the path fields.
     */
    private void initData(){
        File notesWordFile = new File(notesWordPath + ".tmp");
        File enFile = new File(enPath + ".tmp");
        File cnFile = new File(cnPath + ".tmp");
        File wordFile = new File(path + ".tmp");
        File tempFile = new File(tempPath + ".tmp");
        LrcBean notesLrcBean = LrcParser.parserLrcFromFile(notesWordPath,notesWordFile.exists(),"spot");
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath,enFile.exists(),"spot");
        LrcBean cnLrcBean = LrcParser.parserLrcFromFile(cnPath,cnFile.exists(),"spot");
        LrcBean newWordLrcBean = LrcParser.parserLrcFromFile(path,wordFile.exists(),"spot");
        tempLrcBean = LrcParser.getUserEditLrc(tempPath,tempFile.exists());
        isRead.clear();
        eScores.clear();
        // One read flag and one score per English line, all starting false and 0. Later writes
        // index these by line number, so the lists must match the English line count.
        for (int i = 0; i < englishWordLrcBean.items.size(); i++){
            isRead.add(false);
            eScores.add(0);
        }
        spotReadAdapter = new SpotReadAdapter(getApplicationContext(),newWordLrcBean,englishWordLrcBean,cnLrcBean,notesLrcBean,Utils.getSpotReadTypefaceSize(getApplicationContext()),eScores,isRead,mId,sentenceIdOpen,playPosition);
        // The adapter field keeps the wrapper, because expand and collapse calls go to it while
        // data calls go to spotReadAdapter.
        listView.setAdapter(adapter = new SlideExpandableListAdapter(spotReadAdapter));
        spotReadAdapter.setOnSpotReadTagClick(new SpotReadAdapter.OnSpotReadTagClick() {
            @Override
            public void onTagClick(int type, int position, boolean isCorrect,String word) {
                // A tap on a word tag pauses the audio and speaks the word. When the main subtitle
                // is 1 or 2, the word is also looked up online, and the result expands row "type".
                // With main subtitle 0 the list is only refreshed.
                if (isCorrect){
                    if (mediaPlayer != null){
                        if (mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                        }
                    }
                    syntheticAudio.startSpeaking(Utils.getTureAnswerString(word,true),null);
                    if (spotType == 0){
                        spotReadAdapter.notifyDataSetChanged();
                    }else if (spotType == 2){
                        getOnlineWord(Utils.getTureAnswerString(word,true),type);
                    } else if (spotType == 1) {
                        getOnlineWord(Utils.getTureAnswerString(word,true),type);
                    }
                }else {
                    // Otherwise the tap counts as a row tap: word data is cleared, and with no
                    // secondary subtitle any open row is collapsed first. initClick then plays or
                    // highlights that row.
                    spotReadAdapter.initTagData(null);
                    pPosition = type;
                    if (expandType == -1){
                        expandIsOpen = false;
                        pPosition = -1;
                        adapter.initOldExpandPosition(expandType);
                        adapter.notifyDataSetChanged();
                        initClick(type);
                    }else {
                        initClick(type);
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                initClick(i);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press starts a press-and-hold recording. It pauses any playing line and
                // its seek bar, shows the rotating overlay, and writes
                // Record/<mId>_<systemTime>.mp3, creating the folder if needed. If start throws,
                // the flag and overlay are rolled back.
                if (isRecod) {
                    Toast.makeText(getApplicationContext(),"录音中.....",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),"开始录音",Toast.LENGTH_SHORT).show();
                    longPosition = i;
                    if (mediaPlayer != null){
                        if (mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                            if (countDownTimer != null){
                                countDownTimer.cancel();
                                seekBar.setVisibility(View.GONE);
                            }
                        }
                    }
                    isRecod = true;
                    spotReadRecodeBg.setVisibility(View.VISIBLE);
                    spotReadRecode.startAnimation(rotate);
                    systemTime = Utils.getSystemTime(0);
                    File recordDir = new File(MusicUtil.getUserDir() + "Record");
                    if (!recordDir.exists()) recordDir.mkdirs();
                    mp3Recorder = new MP3Recorder(new File(MusicUtil.getUserDir() + "Record", mId + "_" +  systemTime + ".mp3"));
                    try {
                        mp3Recorder.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        isRecod = false;
                        spotReadRecodeBg.setVisibility(View.GONE);
                        spotReadRecode.clearAnimation();
                        Toast.makeText(getApplicationContext(),"录音失败",Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        // Lifting the finger ends a recording begun by a long press. Returning false leaves the
        // list's own touch handling in place, so scrolling and item clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    if (isRecod){
                        spotReadRecodeBg.setVisibility(View.GONE);
                        spotReadRecode.clearAnimation();
                        isRecod = false;
                        if (dialog1 == null){
                            initLoadingDialog1();
                        }else {
                            dialog1.show();
                        }
                        // The recorder is stopped before the upload starts, so the file is
                        // complete when getQiNiuToken reads it.
                        mp3Recorder.stop();
                        getQiNiuToken();
                    }
                }
                return false;
            }
        });
        // Questions are requested only after the subtitles have loaded. Both outcomes of that
        // request close the loading dialog.
        initQuestionData();
    }

    /**
     * Handles a row tap; ignored with a toast while recording.
     */
    private void initClick(int position){
        if (isRecod){
            Toast.makeText(getApplicationContext(),"录音中.....",Toast.LENGTH_SHORT).show();
        }else {
            // Audio mode first cancels any pending automatic play so it cannot override the user's
            // choice. Tapping the line that is already playing pauses it; any other line starts
            // playing.
            if (spotReadType == 1){
                initTimer(true);
                spotReadRecodeBg.setVisibility(View.GONE);
                spotReadRecode.clearAnimation();
                if (position == playPosition && mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    if (countDownTimer != null){
                        countDownTimer.cancel();
                        seekBar.setVisibility(View.GONE);
                    }
                }else {
                    play(position);
                }
            }else {
                // Without audio a tap only moves the highlight. It expands the row when a
                // secondary subtitle is active.
                playPosition = position;
                spotReadAdapter.initPlayPosition(position,eScores,isRead);
                if (expandType != -1){
                    adapter.initExpandPosition(position);
                }else {
                    spotReadAdapter.notifyDataSetChanged();
                    // Scrolls when the row is at or past the second-to-last visible one. For
                    // example, with row 8 last visible, tapping row 8 (8 > 7) brings it to the
                    // top.
                    if (position > listView.getLastVisiblePosition() - 1){
                        listView.setSelection(position);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == spotReadEn){
            // While the main subtitle is 4, short taps on subtitle buttons only show a hint; only
            // a long press changes anything then.
            if (spotType == 4){
                Toast.makeText(getApplicationContext(),"长按切换主字幕",Toast.LENGTH_SHORT).show();
                return;
            }
            reductionOldExpandPosition(2);
        }else if (view == spotNewWord){
            if (spotType == 4){
                Toast.makeText(getApplicationContext(),"长按切换主字幕",Toast.LENGTH_SHORT).show();
                return;
            }
            reductionOldExpandPosition(0);
        }else if (view == spotReadNotes){
            if (spotType == 4){
                Toast.makeText(getApplicationContext(),"长按切换主字幕",Toast.LENGTH_SHORT).show();
                return;
            }
            reductionOldExpandPosition(1);
        }else if (view == spotReadTranslate){
            if (spotType == 4){
                Toast.makeText(getApplicationContext(),"长按切换主字幕",Toast.LENGTH_SHORT).show();
                return;
            }
            reductionOldExpandPosition(3);
        }else if (view == spotRedeNo){
            reductionSpotType(4);
        }else if (view == setting){
            if (spotReadSetDialog == null){
                spotReadSetDialog = new SpotReadSetDialog(SpotReadActivity.this,spotReadType);
            }
            // The dialog is created once and reused. initData refreshes its controls after show,
            // and changes come back through the broadcast handled by myReceiver.
            spotReadSetDialog.show();
            spotReadSetDialog.initData();
        }else if (view == spotReadRepeat){//重复模式点击事件
            // The three mode toggles follow one rule: turning a mode on turns the others off.
            // initRepeatAndEvaluateBg also cancels any pending automatic play.
            if (isRepeat){
                isRepeat = false;
            }else {
                isRepeat = true;
                isEvaluate = false;
                isOrderRead = false;
            }
            initRepeatAndEvaluateBg();
        }else if (view == spotReadEvaluate){//评测模式点击事件
            if (isEvaluate){
                isEvaluate = false;
            }else {
                isEvaluate = true;
                isRepeat = false;
                isOrderRead = false;
            }
            initRepeatAndEvaluateBg();
        }else if (view == spotReadAloud){//核报模式点击事件
            if (isOrderRead){
                isOrderRead = false;
            }else {
                isOrderRead = true;
                isEvaluate = false;
                isRepeat = false;
            }
            initRepeatAndEvaluateBg();
        }else if (view == spotReadRecodeBg){
            // Tapping the overlay ends a running recording the same way as lifting the finger.
            // Otherwise it only cancels pending automatic play.
            spotReadRecodeBg.setVisibility(View.GONE);
            spotReadRecode.clearAnimation();
            if (isRecod){
                isRecod = false;
                if (dialog1 == null){
                    initLoadingDialog1();
                }else {
                    dialog1.show();
                }
                mp3Recorder.stop();
                getQiNiuToken();
            }else {
                initTimer(true);
            }
        }else if (view == spotReadCiBg){
            jumpReciteWordActivity();
        }else if (view == spotReadSentenceBg){
            // If sentence progress is saved, the user chooses to continue or restart. Restart
            // clears the saved progress and deletes the local scores under "02" for each of
            // SpotReadSentenceActivity's question ids. The dialog is built once and reused.
            if (Utils.getSpotReadSentenceUtil(getApplicationContext(),mId,uId,0) != null){
                if (wordMessageDialog3 == null){
                    wordMessageDialog3 = new MessageDialog(this,"是否继续学习",1);
                    wordMessageDialog3.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            jumpSpotReadSentenceActivity();
                            wordMessageDialog3.dismiss();
                        }
                        @Override
                        public void onCancelClick(int type) {
                            Utils.setSpotReadSentenceUtil(getApplicationContext(),null,mId,uId,0);
                            for (String qId : SpotReadSentenceActivity.qIds){
                                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType("02",mId,0,qId);
                            }
                            jumpSpotReadSentenceActivity();
                            wordMessageDialog3.dismiss();
                        }
                    });
                }
                wordMessageDialog3.show();
            }else {
                jumpSpotReadSentenceActivity();
            }
        }else if (view == pianBg){
            // Same continue-or-restart choice for the cloze exercise. Its scores are keyed by the
            // second entry of Utils.getPIds().
            if (Utils.getCustomClozeUtil(getApplicationContext(),mId,uId) != null){
                if (wordMessageDialog4 == null){
                    wordMessageDialog4 = new MessageDialog(this,"是否继续学习",1);
                    wordMessageDialog4.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                        @Override
                        public void onSureClick() {
                            jumpCustomClozeActivity();
                            wordMessageDialog4.dismiss();
                        }
                        @Override
                        public void onCancelClick(int type) {
                            Utils.setCustomClozeUtil(getApplicationContext(),null,mId,uId);
                            for (String qId : CustomClozeActivity.qIds){
                                ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(Utils.getPIds()[1],mId,0,qId);
                            }
                            jumpCustomClozeActivity();
                            wordMessageDialog4.dismiss();
                        }
                    });
                }
                wordMessageDialog4.show();
            }else {
                jumpCustomClozeActivity();
            }
        }else if (view == spotReadQuestionBg){
            // Opening the question panel also switches the main subtitle to 2 through
            // reductionSpotType; closing it only hides the pager.
            if (qusetionOpen){
                qusetionOpen = false;
                spotReadQuestion.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadQuestionTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                viewPager.setVisibility(View.GONE);
                spotReadViewPagerView.setVisibility(View.GONE);
            }else {
                reductionSpotType(2);
                qusetionOpen = true;
                spotReadQuestion.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadQuestionTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.title_bar_bg_color));
                viewPager.setVisibility(View.VISIBLE);
                spotReadViewPagerView.setVisibility(View.VISIBLE);
            }
        }else if (view == error){
            // The voice-error button takes a screenshot, inserts it into MediaStore and hands its
            // Uri to ImageEditorActivity. The extras carry subtitle type 5 and time zero.
            // insertImage returns null on failure, which stops here with a toast.
            Intent intent = new Intent(SpotReadActivity.this, ImageEditorActivity.class);
            intent.putExtra("mId",mId);
            intent.putExtra("lrcType",LrcParser.getLrcType(5));
            intent.putExtra("time","00:00.00");
            intent.putExtra("screenType",1);
            Bitmap bitmap = Utils.getWindowBitmap(this);
            String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null,null);
            if (imagePath == null){
                Toast.makeText(getApplicationContext(),"截图保存失败",Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri = Uri.parse(imagePath);
            intent.setData(uri);
            startActivity(intent);
        }else if (view == martScore){
            initGradeDialog();
        }
    }

    /**
     * Builds and shows a grade dialog only when questions are loaded and the list is not empty;
     * otherwise it returns null, so callers must check. The single id entry is the question count.
     */
    private GradeDialog initGradeDialog(){
        String[] titles = new String[]{"题"};
        String[] fileType = new String[]{"1"};
        if (questionUtilses != null){
            if (questionUtilses.size() > 0){
                int[] question_ids = new int[]{questionUtilses.size()};
                GradeDialog gradeDialog = new GradeDialog(this,titles,mId, pId, qIds,fileType,question_ids,sType);
                gradeDialog.show();
                return gradeDialog;
            }
        }
        return null;
    }

    /**
     * Requests this course's questions with type 2. Both callbacks dismiss the loading dialog left
     * open by the download chain.
     */
    private void initQuestionData(){
        YcGetBuild.get()
                .url("https://api.learning-app.example/api_product/question")
                .addParams("id",mId)
                .addParams("type",2 + "")
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (dialog != null){
                            dialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(),"网络连接错误",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (dialog != null){
                            dialog.dismiss();
                        }
                        RequestResult<QuestionGson> result = new Gson().fromJson(response,new TypeToken<RequestResult<QuestionGson>>(){}.getType());
                        // Response codes follow one pattern: "0" is success, "2000" sends the user
                        // to log in again, and anything else shows the server's message.
                        if ("0".equals(result.ret)){
                            questionUtilses = result.data.list;
                            if (questionUtilses != null){
                                for (int i = 0; i < questionUtilses.size(); i++){
                                    QuestionUtils utils = questionUtilses.get(i);
                                    List<List<String>> lists = new ArrayList<>();
                                    for (int j = 0; j < utils.getAnswer().size(); j++){
                                        String str = utils.getAnswer().get(j);
                                        List<String> list = new ArrayList<>();
                                        // Each answer is split on "[": the first piece replaces
                                        // the answer, and the remaining pieces, with "]" removed,
                                        // become its times. For example "apple[12.3][15.0]" gives
                                        // answer "apple" and times ["12.3","15.0"]. An answer
                                        // without brackets keeps its text and gets an empty times
                                        // list.
                                        String[] strs = str.split("\\[");
                                        for (int k = 0; k < strs.length; k++){
                                            if (k == 0){
                                                utils.getAnswer().set(j,strs[k]);
                                            }else {
                                                list.add(strs[k].replace("]",""));
                                            }
                                        }
                                        lists.add(list);
                                    }
                                    utils.setTimes(lists);
                                }
                            }
                            // One fragment per question. getCount returns 0 for a null list, so
                            // getItem is then never called.
                            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                                @Override
                                public Fragment getItem(int position) {
                                    return SpotReadQuestionFragmen.getInstance(questionUtilses.get(position),position,questionUtilses.size(),mId, pId, qIds[0],lId,sType,uId,addType);
                                }
                                @Override
                                public int getCount() {
                                    return questionUtilses == null ? 0 : questionUtilses.size();
                                }
                            });
                        }else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        }else {
                            Toast.makeText(getApplicationContext(),result.msg,Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .Build();
    }
    /**
     * Builds five parallel comma-separated lists, all under the first product id, with question
     * ids in the order 4,1,2,3,0 and titles in the same order. It opens the word choice screen
     * when the product ids contain "01" and no recommended words are stored; otherwise it opens
     * the question groups screen.
     */
    private void jumpReciteWordActivity(){
        String pIds;
        String qIds;
        String titles;
        pIds = Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0] + "," + Utils.getPIds()[0];
        qIds = Utils.getQIds()[4] + "," + Utils.getQIds()[1] + "," + Utils.getQIds()[2] + "," + Utils.getQIds()[3] + "," + Utils.getQIds()[0];
        titles = Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[4],nId) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[1],nId) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[2],nId) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[3],nId) + "," + Utils.getQuestionName(Utils.getPIds()[0] + Utils.getQIds()[0],nId);
        if (pIds.contains("01") && SharedPreferencesUtil.getRecommendWordUtils(getApplicationContext(),mId,uId) == null){
            StartIntentConfig.startToWordChoiceActivity(getApplicationContext(),mId,musicTitle,musicPath,newWordUrl,enUrl,cnUrl,notesUrl,tempUrl,"",pIds,qIds,titles,uId,"0",1,sType);
        }else {
            StartIntentConfig.startQuestionGroupsActivity(getApplicationContext(), mId,musicTitle,musicPath,newWordUrl,enUrl,cnUrl,notesUrl,tempUrl, titles, pIds, qIds, sType,"0",1);
        }
    }

    /**
     * Hands the user-edited temporary subtitle lines to the sentence screen, so that screen does
     * not parse them again.
     */
    private void jumpSpotReadSentenceActivity(){
        Intent intent = new Intent(this, SpotReadSentenceActivity.class);
        intent.putExtra("mId",mId);
        intent.putStringArrayListExtra("tempLrcBean",tempLrcBean);
        intent.putExtra("uId",uId);
        intent.putExtra("musicName",musicTitle);
        intent.putExtra("tempUrl",tempUrl);
        startActivity(intent);
    }

    private void jumpCustomClozeActivity(){
        Intent intent = new Intent(getApplicationContext(), CustomClozeActivity.class);
        intent.putExtra("mId",mId);
        intent.putExtra("uId",uId);
        intent.putExtra("musicName",musicTitle);
        intent.putExtra("tempUrl",tempUrl);
        startActivity(intent);
    }

    /**
     * Toggles the secondary subtitle; a request equal to the main spotType is ignored. The same
     * code again collapses it. From none, it opens the expansion at the playing row. Any other
     * code swaps the content while the open row stays. The old highlight is cleared first because
     * reductionBottomViewBg reads the old expandType.
     */
    private void reductionOldExpandPosition(int position){
        if (spotType != position){
            reductionBottomViewBg();
            if (expandType == position){
                expandType = -1;
                pPosition = -1;
                expandIsOpen = false;
                spotReadAdapter.initExpandType(expandType);
                adapter.initOldExpandPosition(expandType);
                adapter.notifyDataSetChanged();
            }else if (expandType == -1){
                expandType = position;
                spotReadAdapter.initExpandType(expandType);
                if (!expandIsOpen){
                    expandIsOpen = true;
                    adapter.initOldExpandPosition(-2);
                    // pPosition stops the wrapper from being asked to expand the row that is
                    // already expanded.
                    if (pPosition != playPosition) {
                        pPosition = playPosition;
                        adapter.initExpandPosition(playPosition);
                    }
                }else {
                    if (pPosition != playPosition) {
                        pPosition = playPosition;
                        adapter.initExpandPosition(playPosition);
                    }
                }
            }else {
                expandType = position;
                spotReadAdapter.initExpandType(expandType);
                spotReadAdapter.notifyDataSetChanged();
            }
            // Word lookup data belongs to the old subtitle, so it is cleared on every change.
            spotReadAdapter.initTagData(null);
            setBottomViewBg();
        }
    }

    /**
     * Switches the main subtitle and closes any secondary subtitle and open row. The two reset
     * calls must run before expandType and spotType change, because they read the old values.
     * After the reset, setBottomViewBg matches no case for -1 and highlights nothing.
     */
    private void reductionSpotType(int position){
        if (spotType != position){
            spotReadAdapter.initTagData(null);
            reductionBottomViewBg();
            reductionSpotTypeViewBg();
            expandIsOpen = false;
            expandType = -1;
            pPosition = -1;
            spotType = position;
            setBottomViewBg();
            setSpotTypeViewBg();
            spotReadAdapter.initSpotType(spotType);
            spotReadAdapter.initExpandType(expandType);
            adapter.initOldExpandPosition(expandType);
            listView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Cancels any pending automatic play and then gives the active mode button the hollow style,
     * leaving the other two plain. With no mode active all three are plain.
     */
    private void initRepeatAndEvaluateBg() {
        initTimer(true);
        if (isRepeat){
            spotReadRepeat.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
            spotReadEvaluate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadAloud.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
        }else if (isEvaluate){
            spotReadRepeat.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadEvaluate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
            spotReadAloud.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
        }else if (isOrderRead){
            spotReadAloud.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
            spotReadEvaluate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadRepeat.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
        }else {
            spotReadRepeat.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadEvaluate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
            spotReadAloud.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
        }
    }

    /**
     * Returns the secondary subtitle's button to the plain style. expandType -1 matches no case,
     * so nothing changes.
     */
    private void reductionBottomViewBg() {
        switch (expandType){
            case 0:
                spotNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                break;
            case 1:
                spotReadNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                break;
            case 2:
                spotReadEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                break;
            case 3:
                spotReadTranslate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadTranslateTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                break;
            case 4:
                spotRedeNo.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadNoTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                break;
        }
    }
    /**
     * The secondary subtitle uses the hollow style, while the main one uses the filled style in
     * setSpotTypeViewBg. Since reductionOldExpandPosition rejects the main code, one button never
     * gets both.
     */
    private void setBottomViewBg() {
        switch (expandType){
            case 0:
                spotNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.title_bar_bg_color));
                break;
            case 1:
                spotReadNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.title_bar_bg_color));
                break;
            case 2:
                spotReadEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.title_bar_bg_color));
                break;
            case 3:
                spotReadTranslate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadTranslateTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.title_bar_bg_color));
                break;
            case 4:
                spotRedeNo.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.hollow_main_round_bg));
                spotReadNoTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.title_bar_bg_color));
                break;
        }
    }

    /**
     * Returns the current main subtitle's button to the plain style before spotType changes.
     */
    private void reductionSpotTypeViewBg(){
        switch (spotType){
            case 0:
                spotNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                break;
            case 1:
                spotReadNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                break;
            case 2:
                spotReadEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                break;
            case 3:
                spotReadTranslate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadTranslateTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                break;
            case 4:
                spotRedeNo.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                spotReadNoTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.A2));
                break;
        }
    }

    /**
     * Gives the new main subtitle's button the filled style with background-colored text.
     */
    private void setSpotTypeViewBg(){
        switch (spotType){
            case 0:
                spotNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.background));
                break;
            case 1:
                spotReadNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotReadNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.background));
                break;
            case 2:
                spotReadEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotReadEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.background));
                break;
            case 3:
                spotReadTranslate.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotReadTranslateTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.background));
                break;
            case 4:
                spotRedeNo.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                spotReadNoTv.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.background));
                break;
        }
    }

    /**
     * Returning true consumes the long press, so the same gesture does not also run onClick.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view == spotNewWord) {
            reductionSpotType(0);
        } else if (view == spotReadTranslate) {
            reductionSpotType(3);
        } else if (view == spotReadNotes) {
            reductionSpotType(1);
        } else if (view == spotReadEn) {
            reductionSpotType(2);
        }else if (view == spotRedeNo){
            reductionSpotType(4);
        }
        return true;
    }

    /**
     * Plays one line from its start time to the next line's start time, or to the track's end for
     * the last line. For example, lines at 12000 and 15500 ms give max 3500; after 1000 ms the
     * timer has 2500 left, so progress is 1000. Lines with empty text are skipped forward
     * recursively.
     */
    private void play(int index){
        playPosition = index;
        // This bound also ends automatic advancing after the last line, because handler moves
        // playPosition past the end and the next play call returns here.
        if (playPosition >= englishWordLrcBean.items.size())return;
        startTime = englishWordLrcBean.items.get(playPosition).time;
        if (TextUtils.isEmpty(englishWordLrcBean.items.get(playPosition).content)){
            ++playPosition;
            play(playPosition);
            return;
        }
        // A line without a start time does not play, and nothing is highlighted.
        if (startTime == -1){
            return;
        }
        if (playPosition == englishWordLrcBean.items.size() - 1){
            endTime = mediaPlayer.getDuration();
        }else {
            endTime = englishWordLrcBean.items.get(playPosition + 1).time;
        }
        final int max = endTime - startTime;
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setMax(max);
        countDownTimer = new CountDownTimer(max,100) {//音乐进度条
            @Override
            public void onTick(long millisUntilFinished) {
                seekBar.setProgress((int) (max - millisUntilFinished));
            }
            @Override
            public void onFinish() {
                seekBar.setVisibility(View.GONE);
            }
        }.start();
        mediaPlayer.start();
        mediaPlayer.seekTo(startTime);
        // Starts the 100 ms poll in handler that detects endTime. If one poll is already pending,
        // handler removes duplicates before posting again.
        handler.sendEmptyMessage(1);
        // Highlights the line and marks scores and read flags in the list; it expands the row when
        // a secondary subtitle is open.
        spotReadAdapter.initPlayPosition(playPosition,eScores,isRead);
        if (expandType != -1){
            adapter.initExpandPosition(playPosition);
        }else {
            spotReadAdapter.notifyDataSetChanged();
            if (playPosition > listView.getLastVisiblePosition() - 1){
                listView.setSelection(playPosition);
            }
        }
    }

    /**
     * Only acts when given true. It cancels the pending task and drops the Timer, because a
     * cancelled java.util.Timer cannot schedule again; the next initTask then builds a new one.
     */
    private void initTimer(boolean isCancle){
        if (isCancle){
            if (timer != null){
                if (wordPlayTask != null){
                    wordPlayTask.cancel();
                }
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Schedules one automatic play of line index after second milliseconds, replacing any task
     * still pending so that only one next play exists at a time.
     */
    private void initTask(int index,long second){//定时播放
        if (timer == null){
            timer = new Timer();
        }
        if (wordPlayTask != null){
            wordPlayTask.cancel();
        }
        wordPlayTask = new WordPlayTask(index);
        timer.schedule(wordPlayTask,second);
    }

    /**
     * Runs on the main thread. Message 1 is the playback poll that decides what plays after a line
     * ends; message 0 reports a failed upload token request.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // The poll keeps posting itself while the player exists, even when paused.
                    // onDestroy nulls the player, and that ends the loop.
                    if (mediaPlayer != null){
                        if (mediaPlayer.isPlaying()){
                            if (mediaPlayer.getCurrentPosition() >= endTime){
                                mediaPlayer.pause();
                                isRead.set(playPosition,true);
                                // Repeat mode replays the same line without end after a gap. For
                                // example, a 4000 ms line with interval 1 waits 2000 ms.
                                if (isRepeat){//重复模式
                                    long second;
                                    if (repeatInterval == 0){
                                        second = (long) ((endTime - startTime) * 0.25);
                                    }else  if (repeatInterval == 1){
                                        second = (long) ((endTime - startTime) * 0.5);
                                    }else {
                                        second = endTime - startTime;
                                    }
                                    initTask(playPosition,second);
                                }else if (isEvaluate){//评测模式
                                    // Any interval other than 0 to 2 leaves a zero gap.
                                    long second = 0;
                                    if (evaluateInterval == 0){
                                        second = endTime - startTime;
                                    }else if (evaluateInterval == 1){
                                        second = (long) ((endTime - startTime) * 1.5);
                                    }else if (evaluateInterval == 2){
                                        second = (endTime - startTime) * 2;
                                    }
                                    // The line is played evaluateNum times before moving on. With
                                    // evaluateNum 2, the first end raises the counter to 2 and
                                    // replays; the second end resets it to 1 and advances.
                                    if (evaluateNum <= evaluateNumed){
                                        isRead.set(playPosition,true);
                                        evaluateNumed = 1;
                                        ++playPosition;
                                    }else {
                                        ++evaluateNumed;
                                    }
                                    initTask(playPosition,second);
                                }else if (isOrderRead){//核报模式
                                    // Read-along mode counts plays the same way with readNum and
                                    // always waits a quarter of the line's length before the next
                                    // one.
                                    if (readNum <= readNumed){
                                        readNumed = 1;
                                        ++playPosition;
                                    }else {
                                        ++readNumed;
                                    }
                                    initTask(playPosition,(long) ((endTime -startTime) * 0.25));
                                }
                            }
                        }
                        // Removing pending messages before posting again keeps exactly one poll
                        // queued, even after play sent an extra one.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1,100);
                    }
                    break;
                // Posted from the token request's error callback so the dialog and toast run on
                // this handler's thread.
                case 0://获取上传凭证失败
                    if (dialog1 != null){
                        dialog1.dismiss();
                    }
                    Toast.makeText(getApplicationContext(),"上传失败,请检查网络是否可用",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The message's what field is the line index. Created with the default constructor while the
     * activity is built, so play runs on the main thread.
     */
    Handler playHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            play(msg.what);
        }
    };

    /**
     * Runs on the Timer's background thread, so it only posts the line index to playHandler. Its
     * own playPosition field shadows the activity's and holds the line chosen when the task was
     * scheduled.
     */
    class WordPlayTask extends TimerTask {
        private int playPosition;
        public WordPlayTask(int position){
            this.playPosition = position;
        }
        @Override
        public void run() {
            playHandler.sendEmptyMessage(playPosition);
        }
    }

    /**
     * Receives the two settings broadcasts. A general change rereads the stored settings; a font
     * size change is forwarded to the adapter.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.views.SpotReadSetDialog.SPOT_READ_SET")){
                initSetData();
                // Before the lines load there is no list yet; it is built from the stored settings then.
                if (spotReadAdapter != null)
                    spotReadAdapter.initSentenceIdOpen();
            }else if (intent.getAction().equals("com.yctlw.ycwy.views.SpotReadSetDialog.SPOT_READ_SET_TYPEFACE_SIZE")){
                if (spotReadAdapter != null)
                    spotReadAdapter.initTypefaceSize();
            }
        }
    };

    /**
     * Both action strings must match what SpotReadSetDialog sends, or changes made in the dialog
     * never reach this screen.
     */
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.views.SpotReadSetDialog.SPOT_READ_SET");
        filter.addAction("com.yctlw.ycwy.views.SpotReadSetDialog.SPOT_READ_SET_TYPEFACE_SIZE");
        registerReceiver(myReceiver, filter);
    }

    private void unregisterMyReceiver() {
        unregisterReceiver(myReceiver);
    }

    /**
     * Stops scheduled plays, releases the player (which also ends the poll) and cancels the seek
     * bar. It then deletes this screen's local scores. If questions were loaded, it builds the
     * grade dialog, dismisses it, submits scores and saves the playing line. The position is saved
     * only in that case.
     */
    @Override
    protected void onDestroy() {
        unregisterMyReceiver();
        initTimer(true);
        playHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null){
            if (mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (countDownTimer != null){
            countDownTimer.cancel();
            seekBar.setVisibility(View.GONE);
        }
        ScoreDaoHelper.getInstance(getApplicationContext()).deleteAllByMidAndSType(pId,mId,lId,sType,qIds[0]);
        GradeDialog gradeDialog = initGradeDialog();
        if (gradeDialog != null){
            gradeDialog.dismiss();
            gradeDialog.submitScore(true);
            Utils.setSpotReadPlayPosition(getApplicationContext(),mId,uId,playPosition,addType);
        }
        super.onDestroy();
    }


    /**
     * Three chained requests: fetch an upload token, upload the recording to Qiniu under key
     * <mId>_<systemTime>.mp3, then post a voice-error report. Each failure shows a toast, and
     * responses with code "2000" go to repeatLogin.
     */
    private void getQiNiuToken() {
        YcPostBuild.post().url("https://api.learning-app.example/api_upload/token").execute(new InterfaceUtil.GetBuildListener() {
            @Override
            public void onError(Call call, Exception e, int id) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(String response, int id) {
                RequestResult<QiNiuTokenGson> result = new Gson().fromJson(response,new TypeToken<RequestResult<QiNiuTokenGson>>(){}.getType());
                if ("0".equals(result.ret)){
                    // The local path and the storage key both derive from mId and systemTime,
                    // which is why systemTime must not change during the upload. The trailing null
                    // passes no upload options.
                    uploadManager.put(MusicUtil.getUserDir() + "Record/" + mId + "_" +  systemTime + ".mp3", mId + "_" +  systemTime + ".mp3", result.data.token,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject res) {
                                    if (info.isOK()) {
                                        // The report carries the main subtitle type, the start
                                        // time of the long-pressed line formatted by
                                        // Utils.playTime, and the storage domain joined with the
                                        // key as the file URL.
                                        YcPostBuild.post().url("https://api.learning-app.example/api_product/error")
                                                .addParams("courseid",mId)
                                                .addParams("type", LrcParser.getLrcType(spotType))
                                                .addParams("times",Utils.playTime(englishWordLrcBean.items.get(longPosition).time,0))
                                                .addParams("content","语音报错")
                                                .addParams("fileurl",result.data.domain + key)
                                                .execute(new InterfaceUtil.GetBuildListener() {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {
                                                        dialog1.dismiss();
                                                        Toast.makeText(getApplicationContext(),"语音报错失败,请检查网络是否连接",Toast.LENGTH_SHORT).show();
                                                    }
                                                    @Override
                                                    public void onResponse(String response, int id) {
                                                        dialog1.dismiss();
                                                        RequestResult<UserFedBackListGson> result1 = new Gson().fromJson(response,new TypeToken<RequestResult<UserFedBackListGson>>(){}.getType());
                                                        if (result1.ret.equals("0")) {
                                                            Toast.makeText(getApplicationContext(),"语音报错已提交,谢谢您的反馈",Toast.LENGTH_SHORT).show();
                                                        }else if ("2000".equals(result1.ret)) {
                                                            repeatLogin();
                                                        }else {
                                                            Toast.makeText(getApplicationContext(),"语音报错失败," + result1.msg,Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                })
                                                .Build();
                                    } else {
                                        Toast.makeText(getApplicationContext(),"上传失败,请检查网络是否可用",Toast.LENGTH_SHORT).show();
                                        dialog1.dismiss();
                                    }
                                }
                            }, null);
                }else if ("2000".equals(result.ret)) {
                    repeatLogin();
                }else {
                    dialog1.dismiss();
                    Toast.makeText(getApplicationContext(),result.msg,Toast.LENGTH_SHORT).show();
                }
            }
        }).Build();
    }

    /**
     * Looks up a tapped word; an empty word sends no request. On success the word data goes to the
     * adapter and row "type" is expanded to show it. If that row is already open, only the data is
     * replaced.
     */
    private void getOnlineWord(String word,int type){
        if (TextUtils.isEmpty(word))return;
        YcGetBuild.get()
                .url("https://api.learning-app.example/api_word/get")
                .addParams("word",word)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(),"获取在线单词失败",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        RequestResult<OnlineWordGson> result = new Gson().fromJson(response,new TypeToken<RequestResult<OnlineWordGson>>(){}.getType());
                        if (result.ret.equals("0")){
                            spotReadAdapter.initTagData(result.data.word);
                            if (expandIsOpen){
                                if (pPosition != type) {
                                    pPosition = type;
                                    adapter.initOldExpandPosition(-2);
                                    adapter.initExpandPosition(type);
                                }
                            }else {
                                expandIsOpen = true;
                                pPosition = type;
                                adapter.initOldExpandPosition(-2);
                                adapter.initExpandPosition(type);
                            }
                        }else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        }else {
                            Toast.makeText(getApplicationContext(),"获取在线单词失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                }).Build();
    }
}
