/*
 * Runs a lyric-recitation screen for one song: the user studies one of four lyric texts (new
 * words, notes, English, Chinese translation), then types the lyrics from memory and submits them
 * for marking. On start, initDown asks checkLrcDown which lyric file is still missing, downloads
 * that one file, and re-enters itself from the download callback until nothing is missing; then
 * initData parses the files and builds the masked answer. Tapping a bottom tab shows that lyric
 * text in the prompt view, and a Timer task swaps back to the answer view two seconds later
 * through the Handler. The shared field lrcType tracks which tab is highlighted and drives both
 * the highlighting methods and initLrc, while answers and isShows hold each English word and
 * whether it is revealed.
 */
package com.alvonor.yctlw.activitys;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.sunflower.FlowerCollector;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.ReciteGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.LoadingDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class ReciteActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = ReciteActivity.class.getSimpleName();
    private ImageButton reciteBg, reciteNewWord, reciteEn, reciteCn, reciteNotes, redo, reciteSubmit;
    private RelativeLayout reciteRecodeBg;
    private ImageView reciteRecode;
    private TextView reciteNewWordTv, reciteEnTv, reciteCnTv, reciteNotesTv, title, reciteLrcTv, reciteAnswerTv;
    private EditText reciteEd;
    private ScrollView reciteTvSv, reciteEdSv, reciteAnswerTvSv;
    private LinearLayout reciteBottom;
    private View reciteSvDivision;
    /**
     * Parsed lyric files, assigned only in initData; initLrc reads them, so it needs initData to
     * have run first.
     */
    private LrcBean newWordLrcBean, englishWordLrcBean, translateWordLrcBean, notesWordLrcBean;
    /**
     * Set on the first tap of the recording background and cleared after a successful submit, so
     * the tab highlight is removed only once per recitation.
     */
    private boolean isRecite;
    private Animation rotate;
    private Timer timer;
    /**
     * The one pending prompt task kept by reference; setRecitePromptTask cancels it before
     * scheduling a replacement.
     */
    private RecitePromptTask recitePromptTask;
    /**
     * A single Toast is reused by showTip, so a new tip replaces the text of the previous one
     * instead of queueing another toast.
     */
    private Toast mToast;
    // 数据保存路径及下载地址
    private String path, enPath, cnPath, notesWordPath, musicPath, newWordUrl, cnUrl, enUrl, notesUrl, mId, musicTitle;
    private LoadingDialog dialog;
    /**
     * Cleared each time the recording background is tapped; the LinkedHashMap keeps entries in
     * insertion order.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<>();// 用HashMap存储听写结果
    // 打开Lrc的类型记录 0生词 1注释 2英语 3翻译
    private int lrcType = 2;
    // answer 原答案 。 isShow判断答案是否显示。根据此判断重复背诵
    private List<List<String>> answers = new ArrayList<>();
    /**
     * Parallel to answers: isShows.get(i).get(j) is true when word j of line i is shown in green
     * instead of masked. initAnswer adds both lists together, so they always have the same shape.
     */
    private List<List<Boolean>> isShows = new ArrayList<>();

    int ret = 0; // 函数调用返回值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recite);
        // mId and musicTitle are both part of every local lyric file name, and mId is also sent
        // with the submitted recitation.
        mId = getIntent().getStringExtra("mId");
        musicTitle = getIntent().getStringExtra("musicTitle");
        musicPath = getIntent().getStringExtra("musicPath");// 上层界面传的音乐数据路径
        newWordUrl = getIntent().getStringExtra("newWordUrl");  // 上层界面传入的生词数据路径
        cnUrl = getIntent().getStringExtra("cnUrl");    // 上层界面传入的中文歌词数据路径
        enUrl = getIntent().getStringExtra("enUrl");    // 上层界面传入的英文歌词数据路径
        notesUrl = getIntent().getStringExtra("notesUrl");  // 上层界面传入的注释歌词数据路径
        mToast = Toast.makeText(ReciteActivity.this, "", Toast.LENGTH_SHORT);
        initView();
        title.setText(musicTitle);
        // dialog is always null on a fresh create, so the loading dialog appears at once; initDown
        // dismisses it once every needed file exists.
        if (dialog == null) initLoadingDialog();
        // 加载动画
        rotate = AnimationUtils.loadAnimation(ReciteActivity.this, R.anim.rotate_anim);
        // Starts the check-and-download chain that ends in initData.
        initDown();
    }

    private void initView() {
        reciteBg = (ImageButton) findViewById(R.id.recite_bg);  // 录音界面的大背景
        reciteEd = (EditText) findViewById(R.id.recite_ed);  // 用来输入背诵内容的文本框
        reciteLrcTv = (TextView) findViewById(R.id.recite_tv);  // 用来显示提示的文本框
        reciteNewWord = (ImageButton) findViewById(R.id.recite_new_word);   // 生词按钮
        reciteEn = (ImageButton) findViewById(R.id.recite_en);              // 英文按钮
        reciteCn = (ImageButton) findViewById(R.id.recite_translate);       // 中文翻译按钮
        reciteNotes = (ImageButton) findViewById(R.id.recite_notes);        // 注释按钮
        reciteRecodeBg = (RelativeLayout) findViewById(R.id.recite_recode_bg);  // 录音按钮的背景
        reciteNewWordTv = (TextView) findViewById(R.id.recite_new_word_tv); // 生词文本框
        reciteEnTv = (TextView) findViewById(R.id.recite_en_tv);            // 英文文本框
        reciteCnTv = (TextView) findViewById(R.id.recite_translate_tv);     // 中文文本框
        reciteNotesTv = (TextView) findViewById(R.id.recite_notes_tv);      // 注释文本框
        reciteRecode = (ImageView) findViewById(R.id.recite_recode);        // 录音按钮
        reciteTvSv = (ScrollView) findViewById(R.id.recite_tv_sv);          // 用来显示提示的文本框的sv
        reciteEdSv = (ScrollView) findViewById(R.id.recite_ed_sv);          // 用来输入背诵内容的文本框的sv
        reciteAnswerTvSv = (ScrollView) findViewById(R.id.recite_answer_tv_sv); // 用来显示答案的文本框的sv
        reciteAnswerTv = (TextView) findViewById(R.id.recite_answer_tv);    // 用来显示答案的文本框
        reciteSubmit = (ImageButton) findViewById(R.id.recite_submit);      // 提交的按钮
        title = (TextView) findViewById(R.id.recite_title);     // 用来显示歌曲名
        redo = (ImageButton) findViewById(R.id.recite_redo);    // 重新背诵按钮
        reciteBottom = (LinearLayout) findViewById(R.id.recite_bottom);    // 底部按钮栏
        reciteSvDivision = findViewById(R.id.recite_sv_division);    // 分隔线
        reciteBg.setOnClickListener(this);
        reciteNewWord.setOnClickListener(this);
        reciteEn.setOnClickListener(this);
        reciteCn.setOnClickListener(this);
        reciteNotes.setOnClickListener(this);
        reciteSubmit.setOnClickListener(this);
        redo.setOnClickListener(this);
    }

    // 自定义Toast
    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    @Override
    public void onClick(View v) {
        // The first tap after a recitation starts un-highlights the current tab and sets lrcType
        // to -1, so any tab can be chosen again afterwards.
        if (v == reciteBg) {
            if (!isRecite) {
                isRecite = true;
                reductionBottomViewBg();
                lrcType = -1;
            }
            // 移动数据分析，收集开始听写事件
            FlowerCollector.onEvent(ReciteActivity.this, "iat_recognize");
            mIatResults.clear();
        } else if (v == reciteEn) {
            // Each of the four tab branches follows the same pattern. Tapping the tab that is
            // already selected does nothing. Otherwise the old tab is un-highlighted while lrcType
            // still names it, the new tab is highlighted, its lyrics are rendered into the prompt
            // view, and the prompt is shown for two seconds.
            if (lrcType != 2) {
                reductionBottomViewBg();
                lrcType = 2;
                setBottomViewBg();
                initLrc(lrcType);
                setRecitePromptTask();
            }
        } else if (v == reciteCn) {
            if (lrcType != 3) {
                reductionBottomViewBg();
                lrcType = 3;
                setBottomViewBg();
                initLrc(lrcType);
                setRecitePromptTask();
            }
        } else if (v == reciteNotes) {
            if (lrcType != 1) {
                reductionBottomViewBg();
                lrcType = 1;
                setBottomViewBg();
                initLrc(lrcType);
                setRecitePromptTask();
            }
        } else if (v == reciteNewWord) {
            if (lrcType != 0) {
                reductionBottomViewBg();
                lrcType = 0;
                setBottomViewBg();
                initLrc(lrcType);
                setRecitePromptTask();
            }
        } else if (v == reciteSubmit) {
            String content = reciteEd.getText().toString();
            // An empty input is rejected before any request is made.
            if (TextUtils.isEmpty(content)) {
                showTip("背诵内容为空");
                return;
            }
            Log.d("ReciteTask", content + "---" + mId);
            YcPostBuild.post().url("https://api.app-backend.example/api_product/recite")
                    .addParams("id", mId)
                    .addParams("content", content)
                    .addParams("type", "2")
                    .execute(new InterfaceUtil.GetBuildListener() {
                        @Override
                        public void onResponse(String response, int i) {
                            // ret "0" means success and "2000" triggers repeatLogin; any other
                            // value shows the server's msg as a tip. The raw response is logged in
                            // every case.
                            RequestResult<ReciteGson> result = new Gson().fromJson(response, new TypeToken<RequestResult<ReciteGson>>() {
                            }.getType());
                            if (result.ret.equals("0")) {
                                // On success the answer view replaces the prompt view, and the
                                // bottom bar, input area and divider are hidden. lrcType becomes 2
                                // and the English text is loaded into the hidden prompt view.
                                reciteAnswerTvSv.setVisibility(View.VISIBLE);
                                reciteTvSv.setVisibility(View.GONE);
                                lrcType = 2;
                                initLrc(lrcType);
                                reciteBottom.setVisibility(View.GONE);
                                isRecite = false;
                                reciteEdSv.setVisibility(View.GONE);
                                reciteSvDivision.setVisibility(View.GONE);
                                String str = result.data.content;
                                if (!TextUtils.isEmpty(str)) {
                                    // Server markers become HTML: "##" must be replaced before
                                    // "#", or each "##" would turn into two opening tags. For
                                    // example "a #b## c" becomes "a #b</font> c" and then "a <font
                                    // color='#27c277'>b</font> c". The '#' inside the color is
                                    // added by the second replace, so it is not replaced again.
                                    str = str.replace("##", "</font>").replace("#", "<font color='#27c277'>");
                                    // From API 24 on, Html.fromHtml takes flags, and the three
                                    // flags are combined with OR; older devices use the
                                    // one-argument overload.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        reciteAnswerTv.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE));
                                    } else {
                                        reciteAnswerTv.setText(Html.fromHtml(str));
                                    }
                                }
                            } else if ("2000".equals(result.ret)) {
                                repeatLogin();
                            } else {
                                showTip(result.msg);
                            }
                            Log.d("ReciteTask", response);
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            showTip("提交失败,请检查网络是否连接");
                        }
                    }).Build();
        } else if (v == redo) {
            // 刷新背诵重新来过
            for (int i = 0; i < isShows.size(); i++) {
                for (int j = 0; j < isShows.get(i).size(); j++) {
                    isShows.get(i).set(j, false);
                }
            }
            initShow();
        }
    }

    /**
     * The dialog cannot be cancelled by the back key or by touching outside it, so it stays until
     * initDown dismisses it.
     */
    private void initLoadingDialog() {
        dialog = new LoadingDialog.Builder(ReciteActivity.this)
                .setMessage("加载中...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
    }

    private void initDown() {
        // Each pass handles at most one missing file. The download callback calls initDown again,
        // so files arrive one by one until the check returns -1.
        int checkStatus = checkLrcDown();
        switch (checkStatus) {
            case -1:    // 检查过文件很完整,可以直接读取数据刷新界面
                if (dialog != null) dialog.dismiss();
                initData();
                break;
            case 0:
                // -------- 下载新生词等字幕数据文件
                if (dialog == null) initLoadingDialog();
                // The directory and file name are built the same way as in checkLrcDown, so the
                // next check finds the downloaded file and moves on to the next type.
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc", newWordUrl);
                break;
            case 1:
                // -------- 下载注释词等字幕数据文件
                if (dialog == null) initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc", notesUrl);
                break;
            case 2:
                // -------- 下载英文等字幕数据文件
                if (dialog == null) initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc", enUrl);
                break;
            case 3:
                // -------- 下载中文等字幕数据文件
                if (dialog == null) initLoadingDialog();
                downLrcFile(MusicUtil.getUserDir() + "lrc/", musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc", cnUrl);
                break;
        }
    }

    // 检查是否下载字幕文件
    private int checkLrcDown() {
        // All four local paths are assigned here and reused later by initData. Types are checked
        // in the order 0, 2, 3, 1, and a type whose URL is empty is never reported as missing.
        // Example: newWordUrl is empty, enUrl is set and the English file is absent, so the method
        // returns 2.
        path = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(0) + mId + ".lrc";
        enPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(2) + mId + ".lrc";
        cnPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(3) + mId + ".lrc";
        notesWordPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(1) + mId + ".lrc";
        if (!TextUtils.isEmpty(newWordUrl) && !new File(path).exists()) return 0;
        if (!TextUtils.isEmpty(enUrl) && !new File(enPath).exists()) return 2;
        if (!TextUtils.isEmpty(cnUrl) && !new File(cnPath).exists()) return 3;
        if (!TextUtils.isEmpty(notesUrl) && !new File(notesWordPath).exists()) return 1;
        return -1;
    }

    private void initData() {
        // Whether a sibling ".tmp" file exists next to each lyric file is passed as the second
        // parser argument.
        File notesTmp = new File(notesWordPath + ".tmp");
        File enTmp = new File(enPath + ".tmp");
        File cnTmp = new File(cnPath + ".tmp");
        File wTmp = new File(path + ".tmp");
        notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordPath, notesTmp.exists(), "spot");
        englishWordLrcBean = LrcParser.parserLrcFromFile(enPath, enTmp.exists(), "spot");
        translateWordLrcBean = LrcParser.parserLrcFromFile(cnPath, cnTmp.exists(), "spot");
        newWordLrcBean = LrcParser.parserLrcFromFile(path, wTmp.exists(), "spot");
        // initAnswer must run before initShow, because initShow reads answers and isShows.
        initAnswer();
        initShow();
    }

    // 读取歌词,生成答案
    private void initAnswer() {
        // Each English line is split on single spaces, so two spaces in a row produce an empty
        // word. Example: "hello my world" gives three words and three false flags.
        if (englishWordLrcBean.items.size() > 0) {
            for (int i = 0; i < englishWordLrcBean.items.size(); i++) {
                String[] split = englishWordLrcBean.items.get(i).content.split(" ");
                List<String> list = new ArrayList<>(Arrays.asList(split));
                answers.add(list);
                List<Boolean> l = new ArrayList<>();
                for (String ss : split) {
                    l.add(false);
                }
                isShows.add(l);
            }
        }
    }

    // 生成显示记录值
    private void initShow() {
        // Builds one string for Utils.getSpanned: hidden words pass through Utils.getX, revealed
        // words are wrapped in a green font tag, each word is followed by a space, and each line
        // ends with "\r\n". Example: words ["hi","you"] with flags [false,true] give getX("hi") +
        // " <font color='#27c277'>you</font> \r\n". With no lines, a fixed message is shown
        // instead.
        String showStr = "";
        if (answers.size() > 0) {
            for (int i = 0; i < answers.size(); i++) {
                for (int j = 0; j < answers.get(i).size(); j++) {
                    if (!isShows.get(i).get(j)) {
                        showStr = showStr + Utils.getX(answers.get(i).get(j)) + " ";
                    } else {
                        showStr = showStr + "<font color='#27c277'>" + answers.get(i).get(j) + "</font> ";
                    }
                }
                showStr = showStr + "\r\n";
            }
        } else {
            showStr = "没有歌词";
        }
        reciteAnswerTv.setText(Utils.getSpanned(showStr));
    }

    public void downLrcFile(final String dir, final String filename, String url) {
        // FileCallBack saves the body as dir + filename. On success the file is converted by
        // LrcParser.encodeLrc before initDown runs the next check. On failure a toast is shown
        // with the application context and the activity finishes, which ends the chain.
        OkHttpUtils.get().url(url)
                .build()
                .execute(new FileCallBack(dir, filename) {
                    @Override
                    public void onResponse(File file, int i) {
                        // 转码
                        LrcParser.encodeLrc(dir + filename);
                        initDown();
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Toast.makeText(getApplicationContext(), "下载字幕文件失败,请检查网络是否连接", Toast.LENGTH_SHORT).show();
                        ReciteActivity.this.finish();
                    }
                });
    }

    // 显示歌词
    private void initLrc(int resType) {
        // Joins every item's content. Type 0 puts "\r\n" only between lines, while types 1 to 3
        // add it after every line. An empty file shows a fixed message, and any other type, such
        // as -1, sets empty text.
        String temp = "";
        switch (resType) {
            case 0:
                if (newWordLrcBean.items.size() > 0) {
                    for (int i = 0; i < newWordLrcBean.items.size(); i++) {
                        if (i == newWordLrcBean.items.size() - 1) {
                            temp = temp + newWordLrcBean.items.get(i).content;
                        } else {
                            temp = temp + newWordLrcBean.items.get(i).content + "\r\n";
                        }
                    }
                } else {
                    temp = "没有生词歌词";
                }
                break;
            case 1:
                if (notesWordLrcBean.items.size() > 0) {
                    for (int i = 0; i < notesWordLrcBean.items.size(); i++) {
                        temp = temp + notesWordLrcBean.items.get(i).content + "\r\n";
                    }
                } else {
                    temp = "没有注释歌词";
                }
                break;
            case 2:
                if (englishWordLrcBean.items.size() > 0) {
                    for (int i = 0; i < englishWordLrcBean.items.size(); i++) {
                        temp = temp + englishWordLrcBean.items.get(i).content + "\r\n";
                    }
                } else {
                    temp = "没有英文歌词";
                }
                break;
            case 3:
                if (translateWordLrcBean.items.size() > 0) {
                    for (int i = 0; i < translateWordLrcBean.items.size(); i++) {
                        temp = temp + translateWordLrcBean.items.get(i).content + "\r\n";
                    }
                } else {
                    temp = "没有翻译歌词";
                }
                break;
        }
        reciteLrcTv.setText(Utils.getSpanned(temp));
    }

    /**
     * Restores the white background and A2 text color on whichever tab lrcType names, so it must
     * run before lrcType is changed.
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
     * Applies the highlighted background and text color to the tab that lrcType now names.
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
     * The Timer is created once and reused. Cancelling the previous task means rapid tab taps
     * leave only the last task pending, so the prompt always gets a full two seconds after the
     * latest tap.
     */
    private void setRecitePromptTask() {
        // new出Timer
        if (timer == null) {
            timer = new Timer();
        }
        // 停止Timer
        if (recitePromptTask != null) recitePromptTask.cancel();
        // 顯示提示內容
        reciteTvSv.setVisibility(View.VISIBLE);
        reciteAnswerTvSv.setVisibility(View.GONE);
        recitePromptTask = new RecitePromptTask();
        // 設定 2000 毫秒之後要執行 task
        timer.schedule(recitePromptTask, 2000);
    }

    /**
     * A cancelled java.util.Timer cannot schedule new tasks, so the field is nulled, and
     * setRecitePromptTask would create a fresh Timer if it ran again.
     */
    private void cancelTimer() {
        // Timer存在的話,則做動作
        if (timer != null) {
            // 停止Timer
            if (recitePromptTask != null) recitePromptTask.cancel();
            // 終止此計時器，拋棄所有當前已安排的任務
            timer.cancel();
            // 從計時器的任務隊列中移除所有已經取消的任務
            timer.purge();
            // 刪除計時器
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending prompt task and the Timer thread when the activity is destroyed.
        cancelTimer();
    }

    public void OnBack(View view) {
        finish();
    }

    /**
     * run executes on the Timer's own thread, so it does no view work and only sends message 0 to
     * the handler.
     */
    class RecitePromptTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The Handler is created during activity construction and handles messages on that thread's
     * looper, where it is allowed to change views. It shows the answer, hides the prompt,
     * un-highlights the tab and sets lrcType to -1, so tapping the same tab again shows its prompt
     * again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 2000毫秒到了之後,隱藏提示並顯示答案
            reciteAnswerTvSv.setVisibility(View.VISIBLE);
            reciteTvSv.setVisibility(View.GONE);
            reductionBottomViewBg();
            lrcType = -1;
        }
    };
}
