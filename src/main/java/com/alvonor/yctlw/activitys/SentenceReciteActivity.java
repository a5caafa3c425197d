/*
 * Runs a sentence-recitation screen for one audio track. It reads the track's length, downloads
 * any missing lyric files one at a time, parses four lyric tracks, lists the English lines, and
 * has a speech-scoring engine grade the learner reciting each line. The field position marks the
 * current line. isTrues and isRecites hold one flag per English lyric item in the same order;
 * onDestroy saves them with position and initData restores them. startSpeechEvaluator starts the
 * engine and a countdown that stops it. The ResultListener's onResult updates the flags, and
 * nextRecite then picks the next unfinished line and starts again. Hint buttons show another lyric
 * track for the current line until a TimerTask posts to the Handler, which clears the hint and
 * starts a new evaluation.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.constraint.AudioTypeEnum;
import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.xs.SingEngine;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnEndCallback;
import com.xs.impl.ResultListener;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SentenceReciteDate;
import com.alvonor.yctlw.utils.SentenceReciteUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.LoadingDialog;
import com.alvonor.yctlw.views.SentenceReciteDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SentenceReciteActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private TextView title;
    private TextView reciteNum;
    private LinearLayout sentenceReciteBottom;
    private RelativeLayout sentenceReciteRecodeBg;
    private ImageView sentenceReciteRecode;
    private RelativeLayout set;
    private ImageButton sentenceReciteBg;
    private ImageButton reciteNewWord;
    private ImageButton reciteEn;
    private ImageButton reciteCn;
    private ImageButton reciteNotes;
    private TextView reciteNewWordTv;
    private TextView reciteEnTv;
    private TextView reciteCnTv;
    private TextView reciteNotesTv;
    private ImageButton redo;
    private TextView error;

    private String mId;
    private String musicTitle;
    private String musicPath;
    private String newWordUrl;
    private String cnUrl;
    private String enUrl;
    private String notesUrl;

    private String path;
    private String enPath;
    private String cnPath;
    private String notesWordPath;

    /**
     * isTrues gets true when the engine scores a line above 60. isRecites gets true once a line is
     * finished, either by passing or after its retries run out. Both lists are indexed like
     * englishWordLrcBean.items.
     */
    private List<Boolean> isTrues;
    private List<Boolean> isRecites;
    /**
     * For each line, the pieces that Utils builds from the notes lyric of the same index. After
     * repeated failed attempts, one random piece per attempt is marked shown.
     */
    private List<List<SentenceReciteDate>> sentenceReciteDateList;

    private LrcBean notesWordLrcBean;//注释歌词
    private LrcBean englishWordLrcBean;//英文歌词
    private LrcBean translateWordLrcBean;//翻译歌词
    private LrcBean newWordLrcBean;//生词歌词

    private Animation rotate;

    private SentenceReciteAdapter adapter;

    /**
     * Track length in milliseconds from MediaPlayer.getDuration. It serves as the end time of the
     * last lyric line when a line's time window is computed.
     */
    private int duration;
    /**
     * model is the display mode read from settings and changed through the settings dialog. isShow
     * gates the hint buttons.
     */
    private int model;
    private boolean isShow;
    private boolean isPropmt;//是否显示提示
    /**
     * Values are -1 for no hint, 0 new words, 1 notes, 2 English, 3 translation. These are the
     * same indices passed to LrcParser.getLrcTypeName when building the lyric file paths.
     */
    private int lrcType = -1;//显示的提示
    /**
     * Index of the line being recited or hinted. It can briefly equal the list size after a line
     * is finished, and nextRecite then wraps it to 0.
     */
    private int position;

    private LoadingDialog dialog;
    private SentenceReciteDialog setDialog;
    private SentenceReciteUtil sentenceReciteUtil;

    private Timer timer;
    private RecitePromptTask recitePromptTask;

    private SingEngine mEngine;

    private Toast mToast;

    int ret = 0;

    /**
     * Retries left for the current line. Each place that moves to another line resets it to 3.
     */
    private int speechNum = 3;

    private static final String TAG = "SSound";

    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    private String result = "";
    /**
     * Built with the no-argument constructor on the main thread, so handleMessage runs there even
     * though RecitePromptTask sends from the Timer's thread. The hint button is restyled before
     * lrcType is cleared, because reductionBottomViewBg uses lrcType to pick the button.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            reductionBottomViewBg();
            isPropmt = false;
            lrcType = -1;
            adapter.notifyDataSetChanged();
            startSpeechEvaluator();
        }
    };

    /**
     * Each UI change in these callbacks is posted through runOnUiThread, since the logged thread
     * ids show the callbacks need not run on the main thread.
     */
    ResultListener mResultListener = new ResultListener() {

        @Override
        public void onBegin() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sentenceReciteRecodeBg.setVisibility(View.VISIBLE);
                    sentenceReciteRecode.setAnimation(rotate);
                }
            });
        }

        @Override
        public void onResult(final JSONObject result) {
            Log.d(TAG, result.toString());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the response lacks result.overall, the JSONException leaves overall at 0,
                    // so the attempt counts as a failure.
                    int overall = 0;
                    try {
                        overall = result.getJSONObject("result").getInt("overall");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Trace of failures with speechNum starting at 3. First fail: nothing
                    // revealed, speechNum becomes 2. Second and third fails: one random piece
                    // revealed each, leaving 1 and then 0. Fourth fail: the line is marked recited
                    // but not correct, position advances and retries reset. That gives four
                    // attempts in all.
                    if (overall > 60) {
                        sentenceReciteRecodeBg.setVisibility(View.GONE);
                        sentenceReciteRecode.clearAnimation();
                        Toast.makeText(getApplicationContext(), "背诵正确", Toast.LENGTH_SHORT).show();
                        speechNum = 3;
                        isTrues.set(position, true);
                        isRecites.set(position, true);
                        position++;
                    } else {
                        if (speechNum == 0) {
                            isRecites.set(position, true);
                            position++;
                            speechNum = 3;
                        } else {
                            if (speechNum < 3) {
                                List<SentenceReciteDate> sentenceReciteDates = sentenceReciteDateList.get(position);
                                int random = Utils.getRandomInt(sentenceReciteDates.size());
                                sentenceReciteDates.get(random).setShow(true);
                            }
                            speechNum--;
                            showTip("内容不正确,请重背");
                        }
                    }
                    // After a failure, position is unchanged and its isTrues flag is still false,
                    // so nextRecite restarts evaluation on the same line.
                    nextRecite();
                    adapter.notifyDataSetChanged();
                }
            });

        }

        @Override
        public void onEnd(int errorId, String allResult) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onEnd: " + errorId);
        }

        @Override
        public void onUpdateVolume(int volume) {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + volume);
        }

        @Override
        public void onRecordingBuffer(byte[] buffer, int size) {

        }

        @Override
        public void onFrontVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onFrontVadTimeOut: 前置超时");
        }

        @Override
        public void onBackVadTimeOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onBackVadTimeOut: 后置超时");
        }

        @Override
        public void onRecordLengthOut() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onRecordLengthOut: 录音超时");
        }

        @Override
        public void onRecordStop() {

        }

        @Override
        public void onReady() {
            Log.w(TAG, "threadId: " + Thread.currentThread().getId() + "  onReady");
        }

        public void onPlayCompeleted() {

        }
    };

    /**
     * Hides the recording indicator and stops its rotation when the engine finishes, whatever the
     * score.
     */
    OnEndCallback mOnEndCallback = new OnEndCallback() {
        @Override
        public void onEnd(ResultBody resultBody) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sentenceReciteRecodeBg.setVisibility(View.GONE);
                    sentenceReciteRecode.clearAnimation();
                }
            });
        }
    };

    AudioErrorCallback mAudioErrorCallback = new AudioErrorCallback() {
        @Override
        public void onAudioError(int errorCode) {
            Log.d(TAG, "错误码：" + errorCode);
        }
    };

    /**
     * initEngine only starts a background thread, so mEngine may still be null while the downloads
     * run. The screen stays on for the whole session.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sentence_recite);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");
        newWordUrl = getIntent().getStringExtra("newWordUrl");
        cnUrl = getIntent().getStringExtra("cnUrl");
        enUrl = getIntent().getStringExtra("enUrl");
        notesUrl = getIntent().getStringExtra("notesUrl");
        initView();
        title.setText(musicTitle);
        initEngine();
        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        this.isShow = Utils.getSentenceReciteSetPrompt(getApplicationContext());
        this.model = Utils.getSentenceReciteSetModel(getApplicationContext());
        // Without an audio path there is no duration to time the last line, so the screen closes
        // at once.
        if (TextUtils.isEmpty(musicPath)) {
            Toast.makeText(getApplicationContext(), "没有音频文件", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (dialog == null) {
                initLoadingDialog();
            }
            // This player is used only to read the duration and is released straight after.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                // If the audio cannot be prepared, initDown is never called and the screen closes.
                mediaPlayer.setDataSource(musicPath);
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration();
                mediaPlayer.release();
                initDown();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                dialog.dismiss();
                finish();
            }

        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.sentence_recite_list_view);
        title = (TextView) findViewById(R.id.sentence_recite_title);
        reciteNum = (TextView) findViewById(R.id.sentence_recite_num);
        sentenceReciteBottom = (LinearLayout) findViewById(R.id.sentence_recite_bottom);
        sentenceReciteRecodeBg = (RelativeLayout) findViewById(R.id.sentence_recite_recode_bg);
        sentenceReciteRecode = (ImageView) findViewById(R.id.sentence_recite_recode);
        set = (RelativeLayout) findViewById(R.id.sentence_recite_set);
        sentenceReciteBg = (ImageButton) findViewById(R.id.sentence_recite_bg);
        reciteNewWord = (ImageButton) findViewById(R.id.sentence_recite_new_word);
        reciteEn = (ImageButton) findViewById(R.id.sentence_recite_en);
        reciteCn = (ImageButton) findViewById(R.id.sentence_recite_translate);
        reciteNotes = (ImageButton) findViewById(R.id.sentence_recite_notes);
        reciteNewWordTv = (TextView) findViewById(R.id.sentence_recite_new_word_tv);
        reciteEnTv = (TextView) findViewById(R.id.sentence_recite_en_tv);
        reciteCnTv = (TextView) findViewById(R.id.sentence_recite_translate_tv);
        reciteNotesTv = (TextView) findViewById(R.id.sentence_recite_notes_tv);
        redo = (ImageButton) findViewById(R.id.sentence_recite_redo);
        error = (TextView) findViewById(R.id.sentence_recite_error);

        reciteNewWord.setOnClickListener(this);
        reciteEn.setOnClickListener(this);
        reciteCn.setOnClickListener(this);
        reciteNotes.setOnClickListener(this);
        sentenceReciteBg.setOnClickListener(this);
        sentenceReciteRecodeBg.setOnClickListener(this);
        set.setOnClickListener(this);
        redo.setOnClickListener(this);
        error.setOnClickListener(this);

        // Tapping a line not yet passed makes it current with fresh retries and starts evaluation
        // at once. Passed lines only show a tip.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (isTrues.get(pos)) {
                    showTip("已经背诵正确了");
                } else {
                    speechNum = 3;
                    position = pos;
                    adapter.notifyDataSetChanged();
                    startSpeechEvaluator();
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by the user; it closes only when initDown reaches its default
     * branch or when audio preparation fails.
     */
    private void initLoadingDialog() {
        this.dialog = new LoadingDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false).create();
        this.dialog.show();
    }

    /**
     * Forms a download loop. Each successful download calls initDown again from onResponse, so
     * files are fetched one at a time until checkLrcDown returns -1. For example, with newWordUrl
     * and enUrl set and neither file present, the loop fetches type 0, then type 2, then goes to
     * initData.
     */
    private void initDown() {
        switch (checkLrcDown()) {
            case 0:
                if (this.dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc", newWordUrl);
                break;
            case 1:
                if (this.dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc", notesUrl);
                break;
            case 2:
                if (this.dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc", enUrl);
                break;
            case 3:
                if (this.dialog == null) {
                    initLoadingDialog();
                }
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc", cnUrl);
                break;
            default:
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }
                initData();
                break;
        }
    }

    /**
     * Also fills the four path fields as a side effect, and initData reads them, so this must run
     * first. Files are checked in the order 0, 2, 3, 1. A track whose URL is empty is never
     * requested, even if its file is absent.
     */
    private int checkLrcDown() {
        this.path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc";
        this.enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        this.cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";
        this.notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        if (!TextUtils.isEmpty(newWordUrl)) {
            if (!new File(path).exists()) {
                return 0;
            }
        }
        if (!TextUtils.isEmpty(enUrl)) {
            if (!new File(enPath).exists()) {
                return 2;
            }
        }
        if (!TextUtils.isEmpty(cnUrl)) {
            if (!new File(cnPath).exists()) {
                return 3;
            }
        }
        if (!TextUtils.isEmpty(notesUrl)) {
            if (!new File(notesWordPath).exists()) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Each file is parsed with a flag telling whether a ".tmp" file sits beside it. The four lyric
     * beans must exist before the adapter or the evaluator runs.
     */
    private void initData() {
        File notesTmp = new File(notesWordPath + ".tmp");
        File enTmp = new File(enPath + ".tmp");
        File cnTmp = new File(cnPath + ".tmp");
        File wordTmp = new File(path + ".tmp");
        this.notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, notesTmp.exists(), "spot");
        this.englishWordLrcBean = LrcParser.parserLrcFromFile(enPath, enTmp.exists(), "spot");
        this.translateWordLrcBean = LrcParser.parserLrcFromFile(cnPath, cnTmp.exists(), "spot");
        this.newWordLrcBean = LrcParser.parserLrcFromFile(path, wordTmp.exists(), "spot");
        this.sentenceReciteUtil = Utils.getSentenceReciteUtil(getApplicationContext(), mId);
        // No saved progress exists for this mId, so fresh state is built with one unrecited,
        // unpassed entry per English line. The notes item at the same index is read, so the notes
        // lyric needs at least as many items as the English one.
        if (this.sentenceReciteUtil == null || this.sentenceReciteUtil.getSentenceReciteDateList() == null) {
            this.sentenceReciteUtil = new SentenceReciteUtil();
            this.isRecites = new ArrayList<>();
            this.isTrues = new ArrayList<>();
            this.sentenceReciteDateList = new ArrayList<>();
            for (int i = 0; i < englishWordLrcBean.items.size(); i++) {
                List<SentenceReciteDate> sentenceReciteDates = Utils.getSentenceReciteDates(notesWordLrcBean.items.get(i).content);
                isRecites.add(false);
                isTrues.add(false);
                sentenceReciteDateList.add(sentenceReciteDates);
            }
            this.sentenceReciteUtil.setIsRecites(this.isRecites);
            this.sentenceReciteUtil.setIsTrues(this.isTrues);
            this.sentenceReciteUtil.setSentenceReciteDateList(this.sentenceReciteDateList);
        } else {
            this.isRecites = this.sentenceReciteUtil.getIsRecites();
            this.isTrues = this.sentenceReciteUtil.getIsTrues();
            this.position = this.sentenceReciteUtil.getPosition();
            this.sentenceReciteDateList = this.sentenceReciteUtil.getSentenceReciteDateList();
        }
        this.reciteNum.setText(Integer.toString(englishWordLrcBean.items.size()));
        adapter = new SentenceReciteAdapter();
        this.listView.setAdapter(adapter);
        // Scrolls so the current line appears with up to three lines above it; for example,
        // position 10 selects row 7.
        if (position - 3 > 0) {
            listView.setSelection(position-3);
        }
    }

    /**
     * FileCallBack writes the response to dir/fileName. On success, LrcParser.encodeLrc processes
     * that file by path before the loop checks for the next missing file. Any download error
     * closes the screen.
     */
    public void downLrcFile(String dir, final String fileName, String url) {
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dir, fileName) {

            @Override
            public void onResponse(File file, int i) {
                LrcParser.encodeLrc(dir + fileName);
                initDown();
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Toast.makeText(getApplicationContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * The four hint buttons restart the hint only when a different hint type is chosen, so tapping
     * the active one again leaves its timer running. Taps on the recording indicator are accepted
     * but do nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == reciteNewWord) {
            if (lrcType != 0) {
                setRecitePromptTask(0);
            }
        } else if (view == reciteEn) {
            if (lrcType != 2) {
                setRecitePromptTask(2);
            }
        } else if (view == reciteCn) {
            if (lrcType != 3) {
                setRecitePromptTask(3);
            }
        } else if (view == reciteNotes) {
            if (lrcType != 1) {
                setRecitePromptTask(1);
            }
        } else if (view == sentenceReciteBg) {
            startSpeechEvaluator();
        } else if (view == sentenceReciteRecodeBg) {

        } else if (view == redo) {
            // Redo clears both flags for every line and moves to the first line. It does not start
            // an evaluation; the revealed note pieces are left as they are.
            position = 0;
            for (int i = 0; i < isTrues.size(); i++) {
                isTrues.set(i, false);
                isRecites.set(i, false);
            }
            adapter.notifyDataSetChanged();
        } else if (view == set) {
            initDialog();
        } else if (view == error) {
            // A screenshot of the window is inserted into MediaStore, and its content URI goes to
            // ImageEditorActivity as the Intent data, together with the song id, lyric type 5 and
            // a zero timestamp. If the insert returns null, nothing opens.
            Intent intent = new Intent(this, ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", "00:00." + "00");
            intent.putExtra("screenType", 0);
            Bitmap bit = Utils.getWindowBitmap(this);
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bit, null, null);
            if (path == null) {
                return;
            }
            intent.setData(Uri.parse(path));
            startActivity(intent);
        }
    }

    /**
     * The listening window is twice the line's span in lyric time, with a floor of 1000 ms. A line
     * at 12000 with the next at 15500 gives 3500 × 2 = 7000 ms. The last line runs to the track's
     * duration. A 400 ms span gives 800 ms, which is raised to 1000 ms.
     */
    private void startSpeechEvaluator() {
        if (englishWordLrcBean.items.size() > 0) {


            String content = englishWordLrcBean.items.get(position).content;
            int time;
            if (position + 1 == englishWordLrcBean.items.size()) {
                time = duration - englishWordLrcBean.items.get(position).time;
            } else {
                time = englishWordLrcBean.items.get(position + 1).time - englishWordLrcBean.items.get(position).time;
            }
            time = time * 2;
            if (time < 1000) {
                time = 1000;
            }
            // The engine is asked to score the English line as a sentence against its text. Any
            // exception here, including mEngine not yet being created, is printed and no
            // evaluation starts.
            try {
                JSONObject input = new JSONObject();
                input.put("coreType", "en.sent.score");
                input.put("refText", content);
                input.put("rank", 100);
                JSONObject start = mEngine.buildStartJson("guest", input);
                mEngine.setStartCfg(start);
                mEngine.start();
                initCountDownTimer(time);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Puts the button named by the current lrcType back to its plain style. With lrcType -1, no
     * case matches and nothing changes.
     */
    private void reductionBottomViewBg() {
        switch (lrcType) {
            case 0:
                reciteNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                reciteNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 1:
                reciteNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                reciteNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 2:
                reciteEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                reciteEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
            case 3:
                reciteCn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.white_round_bg));
                reciteCnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                break;
        }
    }

    /**
     * Gives the button named by the current lrcType its highlighted style.
     */
    private void setBottomViewBg() {
        switch (lrcType) {
            case 0:
                reciteNewWord.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                reciteNewWordTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 1:
                reciteNotes.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                reciteNotesTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 2:
                reciteEn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                reciteEnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
            case 3:
                reciteCn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.main_round_bg));
                reciteCnTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
                break;
        }
    }

    /**
     * The hint lasts for the current line's undoubled span in lyric time, for example 3500 ms for
     * a line at 12000 followed by one at 15500. Any pending hint task is cancelled first, so only
     * the newest hint can expire. When it expires, the Handler clears the hint and starts a new
     * evaluation.
     */
    private void setRecitePromptTask(int lrc) {
        if (!this.isShow) {
            showTip("提示功能已关闭,可点击设置开启");
        } else {
            int time;
            if (this.timer == null) {
                this.timer = new Timer();
            }
            if (recitePromptTask != null) {
                recitePromptTask.cancel();
            }
            reductionBottomViewBg();
            lrcType = lrc;
            setBottomViewBg();
            isPropmt = true;
            adapter.notifyDataSetChanged();
            if (position + 1 == englishWordLrcBean.items.size()) {
                time = duration - englishWordLrcBean.items.get(position).time;
            } else {
                time = englishWordLrcBean.items.get(position + 1).time - englishWordLrcBean.items.get(position).time;
            }
            this.recitePromptTask = new RecitePromptTask();
            timer.schedule(this.recitePromptTask, time);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule new tasks, so the field is set to null and
     * setRecitePromptTask creates a fresh Timer next time.
     */
    private void cancelTimer() {
        if (this.timer != null) {
            if (this.recitePromptTask != null) {
                this.recitePromptTask.cancel();
            }
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Progress is saved only when initData has run, since sentenceReciteUtil is set only
        // there. Screens closed during loading save nothing.
        if (this.sentenceReciteUtil != null) {
            cancelTimer();
            this.sentenceReciteUtil.setPosition(position);
            Utils.setSentenceReciteUtil(this.sentenceReciteUtil, getApplicationContext(), mId);
        }
        if (mEngine != null) {
            mEngine.cancel();
            mEngine = null;
        }
    }

    /**
     * Public with a single View parameter, the shape Android needs for a handler named in a
     * layout's android:onClick.
     */
    public void OnBack(View v) {
        finish();
    }

    /**
     * One Toast is reused, so a new tip replaces the one showing instead of queueing behind it.
     */
    private void showTip(final String data) {
        mToast.setText(data);
        mToast.show();
    }

    private void nextRecite() {
        if (position == isTrues.size()) {
            position = 0;
        } else {
            if(!TextUtils.isEmpty(englishWordLrcBean.items.get(position).content)) {
                for (int i = position; i < isTrues.size(); i++) {
                    if (!isTrues.get(i)) {
                        position = i;
                        adapter.notifyDataSetChanged();
                        if (position - 3 > 0) {
                            listView.setSelection(position-3);
                        }
                        startSpeechEvaluator();
                        break;
                    }
                }
            }else {
                position++;
                nextRecite();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The dialog is built once and reused. A new mode redraws the list at once; the prompt toggle
     * affects only later hint taps.
     */
    private void initDialog() {
        if (this.setDialog == null) {
            this.setDialog = new SentenceReciteDialog(this);
            this.setDialog.setClick(new SentenceReciteDialog.SentenceReciteDialogClick() {
                @Override
                public void onSentenceReciteDialogClick(int newModel) {
                    model = newModel;
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onSentenceReciteDialogClick(boolean isShowPrompt) {
                    isShow = isShowPrompt;
                }
            });
        }
        this.setDialog.show();
    }

    /**
     * The engine is created and configured off the main thread. mEngine is assigned before
     * configuration, so it can be non-null before createEngine has finished. Any failure is only
     * printed, which leaves evaluations unable to start.
     */
    private void initEngine() {
        new Thread() {
            @Override
            public void run() {
                try {
                    mEngine = SingEngine.newInstance(SentenceReciteActivity.this);
                    mEngine.setListener(mResultListener);
                    mEngine.setOnEndCallback(mOnEndCallback);
                    mEngine.setAudioErrorCallback(mAudioErrorCallback);
                    mEngine.setAudioType(AudioTypeEnum.WAV);
                    mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    mEngine.setLogLevel(4);
                    mEngine.disableVolume();
                    mEngine.setOpenVad(false, null);
                    JSONObject init = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
                    mEngine.setNewCfg(init);
                    mEngine.createEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void startSpeechRecognizer() {

    }

    private void stopSeechRecognizer() {

    }

    /**
     * Stops the engine when the listening window ends, which leads to a scoring result. The 100 ms
     * ticks do nothing.
     */
    private void initCountDownTimer(int time) {
        new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (mEngine != null) {
                    mEngine.stop();
                }
            }
        }.start();
    }

    /**
     * Runs on the Timer's thread and hands the hint expiry to the main-thread Handler.
     */
    class RecitePromptTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    public void setParam() {

    }

    /**
     * One row per English lyric line. Rows read the activity's position, flags, lrcType and model
     * directly, so any change to them needs notifyDataSetChanged.
     */
    class SentenceReciteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (SentenceReciteActivity.this.englishWordLrcBean.items.size() > 0) {
                return SentenceReciteActivity.this.englishWordLrcBean.items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * The parameter position is the row index and shadows the field. The current line is read
         * as SentenceReciteActivity.this.position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            SentenceReciteView sentenceReciteView = null;
            String content;
            if (view == null) {
                sentenceReciteView = new SentenceReciteView();
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.sentence_recite_list_item, parent, false);
                sentenceReciteView.textView = (TextView) view.findViewById(R.id.sentence_recite_list_item_tv);
                view.setTag(sentenceReciteView);
            } else {
                sentenceReciteView = (SentenceReciteView) view.getTag();
            }
            // The current row, while a hint is active, shows the chosen track's text for that
            // index in red in place of the normal text.
            if (SentenceReciteActivity.this.position == position && isPropmt) {
                switch (SentenceReciteActivity.this.lrcType) {
                    case 0:
                        if (SentenceReciteActivity.this.newWordLrcBean.items.size() > 0) {
                            content = SentenceReciteActivity.this.newWordLrcBean.items.get(position).content;
                        } else {
                            content = "没有生词歌词";
                        }
                        break;
                    case 1:
                        if (SentenceReciteActivity.this.notesWordLrcBean.items.size() > 0) {
                            content = SentenceReciteActivity.this.notesWordLrcBean.items.get(position).content;
                        } else {
                            content = "没有注释歌词";
                        }
                        break;
                    case 2:
                        if (SentenceReciteActivity.this.englishWordLrcBean.items.size() > 0) {
                            content = SentenceReciteActivity.this.englishWordLrcBean.items.get(position).content;
                        } else {
                            content = "没有英文歌词";
                        }
                        break;
                    case 3:
                        if (SentenceReciteActivity.this.translateWordLrcBean.items.size() > 0) {
                            content = SentenceReciteActivity.this.translateWordLrcBean.items.get(position).content;
                        } else {
                            content = "没有翻译歌词";
                        }
                        break;
                    default:
                        content = "";
                        break;
                }
                sentenceReciteView.textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
            } else {
                // Row colours: passed lines get one colour, lines finished without passing
                // another, and lines not yet finished the default grey.
                if (isRecites.get(position) && isTrues.get(position)) {
                    sentenceReciteView.textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_bar_bg_color));
                } else if (isRecites.get(position) && !isTrues.get(position)) {
                    sentenceReciteView.textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.FFAE00));
                } else {
                    sentenceReciteView.textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.A2));
                }
                // Modes 0 through 3 all show the English line for the row.
                switch (SentenceReciteActivity.this.model) {
                    case 0:
                        if (SentenceReciteActivity.this.englishWordLrcBean.items.size() > 0) {
                            content = SentenceReciteActivity.this.englishWordLrcBean.items.get(position).content;
                        } else {
                            content = "没有英文歌词";
                        }
                        break;
                    case 1:
                        if (SentenceReciteActivity.this.englishWordLrcBean.items.size() > 0) {
                            content = SentenceReciteActivity.this.englishWordLrcBean.items.get(position).content;
                        } else {
                            content = "没有英文歌词";
                        }
                        break;
                    case 2:
                        if (SentenceReciteActivity.this.englishWordLrcBean.items.size() > 0) {
                            content = SentenceReciteActivity.this.englishWordLrcBean.items.get(position).content;
                        } else {
                            content = "没有英文歌词";
                        }
                        break;
                    case 3:
                        if (SentenceReciteActivity.this.englishWordLrcBean.items.size() > 0) {
                            content = SentenceReciteActivity.this.englishWordLrcBean.items.get(position).content;
                        } else {
                            content = "没有英文歌词";
                        }
                        break;
                    default:
                        if (SentenceReciteActivity.this.newWordLrcBean.items.size() > 0) {
                            content = SentenceReciteActivity.this.notesWordLrcBean.items.get(position).content;
                        } else {
                            content = "没有歌词";
                        }
                        break;
                }
            }
            // Rows whose chosen text is empty are hidden, so the numbering can skip those lines.
            if (TextUtils.isEmpty(content)) {
                sentenceReciteView.textView.setVisibility(View.GONE);
            } else {
                sentenceReciteView.textView.setVisibility(View.VISIBLE);
            }
            // The row text is its 1-based number followed by the content, passed through
            // Utils.getSpanned before display.
            sentenceReciteView.textView.setText(Utils.getSpanned((position + 1) + "." + content));
            // The current line gets a darker background than the other rows.
            if (SentenceReciteActivity.this.position == position) {
                sentenceReciteView.textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.DEDEDE));
            } else {
                sentenceReciteView.textView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.F4F4F4));
            }
            return view;
        }

        /**
         * View holder cached in the row's tag, so recycled rows skip findViewById.
         */
        class SentenceReciteView {
            TextView textView;
        }
    }
}
