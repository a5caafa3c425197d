/*
 * Shows one sentence of a listening fill-in exercise as a row of tags: titles containing "___"
 * become editable blanks and all other titles are plain words. The user fills the blanks with the
 * popup keyboard or by speaking, and the answers are checked against the shared
 * SentenceOverallFill. A wrong answer is submitted only after three attempts, and the result is
 * saved as a score or passed to the sentence data helper. The parent pager drives the page through
 * broadcasts filtered by page position, parent position and type, and the page reports its state
 * back the same way. Fields set by getInstance must be present before onCreateView, which
 * registers the receiver; onDestroyView unregisters it.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.gson.SSoundResultGson;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.SSoundDetailUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceOverallFill;
import com.alvonor.yctlw.utils.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class SentenceOverallFillChildFragment extends Fragment implements View.OnClickListener {
    private SeekBar seekBar;
    private TagFlowLayout tagFlowLayout;
    private ImageView checkAnswerBg;//正确答案倒影
    /**
     * Broadcast after a final submission, carrying isTrue, parentPagePosition, pagePosition and
     * type, so listeners can mark this page's result.
     */
    public static final String CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceOverallFillChildFragment.CHECK_ANSWER";
    /**
     * Broadcast on redo with the same position and type extras, so listeners can clear the result
     * mark set by CHECK_ANSWER.
     */
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceOverallFillChildFragment.REMOVE_CHECK_ANSWER";
    private PopupKeyboardUtil popupKeyboardUtil;
    private TagAdapter adapter;
    /**
     * Becomes true at the first onResume; setUserVisibleHint only rebroadcasts the submit state
     * once it is set.
     */
    private boolean isResume;
    /**
     * One-shot flag for the next adapter redraw: the blank whose fill index equals selectOption
     * requests focus and clears the flag. Rows for other blanks leave it set.
     */
    private boolean isForce;
    private LinearLayout checkLrcBg;//英文正文下方栏,包含单词,错误提示
    //四个按钮
    private ImageView englishWord;//英文原文
    private ImageView notesWord;//人工注释
    private ImageView translateWord;//中文翻译
    private ImageView newWord;//新单词
    private RelativeLayout speechWordBg;
    private TextView lrcTv;//显示栏
    private boolean isVisibleToUser;//是否显示当前页面
    private LinearLayout report_error;//错误
    private String musicTitle;
    private SentenceOverallFill sentenceOverallFill;
    private MediaPlayer mediaPlayer;
    private CountDownTimer countDownTimer;
    private TextView sentenceId;
    private RelativeLayout recordBg;
    private ImageView record;
    private Animation rotate;
    private boolean isEngine;//正在语音评测
    /**
     * Set when the page becomes visible before the adapter exists; onResume then schedules a
     * delayed refocus instead.
     */
    private boolean isEdForce;
    /**
     * Remaining checks for a wrong answer. It counts down from 3, and a wrong check while it is 1
     * submits the answer as wrong.
     */
    private int sureNum = 3;
    private String mId;
    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;
    private int type;//0:为做题,1:查看错题
    private LrcBean newWordLrcBean;
    private String pId;
    private String qId;
    private String[] lIds;
    private int sType;
    private Button rateBt;
    private View dot1;
    private View dot2;
    private View dot3;
    private View dot4;
    private RelativeLayout dotBg;
    private String cId;
    private String uId;
    private String lId;
    private String tId;

    /**
     * Every field is assigned directly on the new instance. tId is derived from pagePosition
     * through Utils.getThreeDigits. onCreateView dereferences sentenceOverallFill, mediaPlayer and
     * englishWordLrcBean, and initModel reads lIds[0] when type is 0.
     */
    public static SentenceOverallFillChildFragment getInstance(int fId, int parentPagePosition, int pagePosition, MediaPlayer mediaPlayer, SentenceOverallFill sentenceOverallFill, String musicTitle, String mId, LrcBean englishWordLrcBean, LrcBean notesWordLrcBean, LrcBean translateWordLrcBean, LrcBean newWordLrcBean, int type, String pId, String qId, String[] lIds, int sType, String uId) {
        SentenceOverallFillChildFragment sentenceOverallFillChildFragment = new SentenceOverallFillChildFragment();
        sentenceOverallFillChildFragment.fId = fId;
        sentenceOverallFillChildFragment.parentPagePosition = parentPagePosition;
        sentenceOverallFillChildFragment.sentenceOverallFill = sentenceOverallFill;
        sentenceOverallFillChildFragment.pagePosition = pagePosition;
        sentenceOverallFillChildFragment.mId = mId;
        sentenceOverallFillChildFragment.mediaPlayer = mediaPlayer;
        sentenceOverallFillChildFragment.englishWordLrcBean = englishWordLrcBean;
        sentenceOverallFillChildFragment.notesWordLrcBean = notesWordLrcBean;
        sentenceOverallFillChildFragment.translateWordLrcBean = translateWordLrcBean;
        sentenceOverallFillChildFragment.uId = uId;
        sentenceOverallFillChildFragment.newWordLrcBean = newWordLrcBean;
        sentenceOverallFillChildFragment.type = type;
        sentenceOverallFillChildFragment.pId = pId;
        sentenceOverallFillChildFragment.qId = qId;
        sentenceOverallFillChildFragment.lIds = lIds;
        sentenceOverallFillChildFragment.sType = sType;
        sentenceOverallFillChildFragment.tId = Utils.getThreeDigits(pagePosition);
        sentenceOverallFillChildFragment.musicTitle = musicTitle;
        return sentenceOverallFillChildFragment;
    }

    /**
     * SURE, PLAY, REDO and STOP act only when the position, parentPagePosition and type extras
     * match this page. A missing extra reads as 0, so such a broadcast matches page 0 of parent 0
     * with type 0. RATE matches its id against fId instead of the page position.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallFillFragment.SURE")) {
                int position = intent.getIntExtra("position", 0);
                int parentPagePosition = intent.getIntExtra("parentPagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                if (SentenceOverallFillChildFragment.this.pagePosition == position && SentenceOverallFillChildFragment.this.parentPagePosition == parentPagePosition && SentenceOverallFillChildFragment.this.type == type) {
                    // Once the sentence is submitted, later SURE broadcasts do nothing, so a final
                    // result is never graded again.
                    if (!sentenceOverallFill.isSubmit()) {
                        initAnswers();
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallFillFragment.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int parentPagePosition = intent.getIntExtra("parentPagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                if (SentenceOverallFillChildFragment.this.pagePosition == position && SentenceOverallFillChildFragment.this.parentPagePosition == parentPagePosition && SentenceOverallFillChildFragment.this.type == type) {
                    int startTime = sentenceOverallFill.getStartTime();
                    int endTime = sentenceOverallFill.getEndTime();
                    // An end time of -1 means the clip runs to the end of the media. Here the
                    // timer stops 300 ms before the media's duration, while onCreateView uses the
                    // full duration as the bar's maximum.
                    if (endTime == -1) {
                        endTime = mediaPlayer.getDuration() - 300;
                    }
                    int i = endTime - startTime;
                    final int progress = seekBar.getProgress();
                    // The timer runs only for the part of the span not yet covered, so playback
                    // started from a dot continues from that dot. Example: start 1000, end 5000
                    // and progress 1000 give a span of 4000 and a timer of 3000 ms.
                    final int millisInFuture = i - progress;
                    seekBar.setVisibility(View.VISIBLE);
                    // Cancelling the previous timer keeps two timers from driving the same bar.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(millisInFuture, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Progress is the starting progress plus the elapsed time. In the
                            // example above, 1200 ms remaining gives 1000 + 3000 - 1200 = 2800.
                            seekBar.setProgress((int) (progress + millisInFuture - millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {
                            // At the end the bar is reset to 0 and hidden until the next PLAY.
                            seekBar.setProgress(0);
                            seekBar.setVisibility(View.GONE);
                        }
                    };
                    countDownTimer.start();

                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallFillFragment.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int parentPagePosition = intent.getIntExtra("parentPagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                if (SentenceOverallFillChildFragment.this.pagePosition == position && SentenceOverallFillChildFragment.this.parentPagePosition == parentPagePosition && SentenceOverallFillChildFragment.this.type == type) {
                    // Redo restores three checks and clears the submit and right flags. It empties
                    // each user answer in place, so the list keeps its size and the fill indexes
                    // stay valid.
                    sureNum = 3;
                    sentenceOverallFill.setSubmit(false);
                    sentenceOverallFill.setRight(false);
                    for (int i = 0; i < sentenceOverallFill.getUserAnswers().size(); i++) {
                        sentenceOverallFill.getUserAnswers().set(i, "");
                    }
                    // isForce makes the redraw below put focus back on the selected blank.
                    isForce = true;
                    sendRedoOrSureBroadcast();
                    adapter.notifyDataChanged();
                    initLrcBg();
                    checkAnswerBg.setVisibility(View.GONE);
                    // The parent clears its result mark for this page, matching the CHECK_ANSWER
                    // sent in initAnswers.
                    sendRemoveCheckAnswerBroadcast();
                }

            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallFillFragment.STOP")) {
                int position = intent.getIntExtra("position", 0);
                int parentPagePosition = intent.getIntExtra("parentPagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                if (SentenceOverallFillChildFragment.this.pagePosition == position && SentenceOverallFillChildFragment.this.parentPagePosition == parentPagePosition && SentenceOverallFillChildFragment.this.type == type) {
                    // The bar is hidden only when a timer exists. A page that never got PLAY keeps
                    // whatever visibility it had.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        seekBar.setVisibility(View.GONE);

                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE")) {
                int type = intent.getIntExtra("type", 0);
                int id = intent.getIntExtra("id", 0);
                int parentPosition = intent.getIntExtra("parentPosition", 0);
                if (type == SentenceOverallFillChildFragment.this.type && id == SentenceOverallFillChildFragment.this.fId && parentPosition == SentenceOverallFillChildFragment.this.parentPagePosition) {
                    initRate();
                }

            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.TAB_CHANGE")) {
                String id = intent.getStringExtra("id");
                // Only the page currently visible to the user answers a tab change, by resending
                // its submit state. The tab id is compared with pId and qId joined as strings.
                if (id.equals(String.valueOf(pId + qId)) && isVisibleToUser) {
                    sendRedoOrSureBroadcast();
                }
            }
        }
    };
    private int pagePosition;
    private int parentPagePosition;
    private int fId;
    /**
     * Chooses the lyric text shown after submit: 0 new words, 1 notes, 2 English original, 3
     * translation. The page starts on the English original.
     */
    private int lrcType = 2;

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so each view lifetime
        // registers the receiver once.
        getActivity().unregisterReceiver(myReceiver);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.senetence_overall_fill_child_fragment, container, false);
        // initView must run first, because every later step uses the views it looks up. initModel
        // builds cId before initScore can need it.
        initView(view);
        registerMyReceiver();
        initModel();
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        int endTime = sentenceOverallFill.getEndTime();
        int startTime = sentenceOverallFill.getStartTime();
        if (endTime == -1) {
            // With no end time the whole remaining media is the span. Example: start 2000 and
            // duration 10000 give a bar maximum of 8000.
            endTime = mediaPlayer.getDuration();
        }
        seekBar.setMax(endTime - startTime);
        // The quarter dots appear only for spans of 4000 ms or more. A span of 3500 hides them.
        if (endTime - startTime >= 4 * 1000) {
            dotBg.setVisibility(View.VISIBLE);
        } else {
            dotBg.setVisibility(View.GONE);
        }
        popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), false);
        // The speech engine gets the English lyric line at this sentence's start time, the
        // "en.sent.score" mode string and the sentence id. onResult below compares the words it
        // scores with the blank answers.
        popupKeyboardUtil.setEngineString(Utils.getLrcString(englishWordLrcBean, sentenceOverallFill.getStartTime()), "en.sent.score", sentenceOverallFill.getSentenceId());
        // The adapter builds one view per title. Only titles containing "___" map to a blank,
        // found through getFillPosition.
        adapter = new TagAdapter<String>(sentenceOverallFill.getTitles()) {
            @Override
            public View getView(FlowLayout parent, final int position, String s) {
                View item = LayoutInflater.from(getContext()).inflate(R.layout.silent_fill_fragment_tag,
                        tagFlowLayout, false);

                TextView t = (TextView) item.findViewById(R.id.silent_fill_fragment_tag_title);
                final EditText editText = (EditText) item.findViewById(R.id.silent_fill_fragment_tag_fill);
                TextView w = (TextView) item.findViewById(R.id.silent_fill_fragment_tag_sign);
                TextView a = (TextView) item.findViewById(R.id.silent_fill_fragment_tag_answer);
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                w.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                a.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                if (s.contains("___")) {
                    // After submit, the user answer and the right answer are compared with spaces
                    // and tabs removed from both.
                    if (sentenceOverallFill.isSubmit()) {
                        String userChar = sentenceOverallFill.getUserAnswers().get(getFillPosition(position));
                        String rightChar = sentenceOverallFill.getAnswers().get(getFillPosition(position));
                        if (userChar.replace(" ", "").replace("\t", "").equals(rightChar.replace(" ", "").replace("\t", ""))) {
                            // For a correct blank only the answer view shows the right text.
                            editText.setVisibility(View.GONE);
                            w.setVisibility(View.GONE);
                            a.setVisibility(View.VISIBLE);
                            a.setText(sentenceOverallFill.getAnswers().get(getFillPosition(position)));
                        } else {
                            // For a wrong blank the user's text is shown in red, with "未填" when it
                            // is empty, next to the sign view and the right answer.
                            editText.setVisibility(View.VISIBLE);
                            editText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            w.setVisibility(View.VISIBLE);
                            a.setVisibility(View.VISIBLE);
                            String hasUserAnswer = sentenceOverallFill.getUserAnswers().get(getFillPosition(position));
                            editText.setText(TextUtils.isEmpty(hasUserAnswer) ? "未填" : hasUserAnswer);

                        }
                        a.setText(sentenceOverallFill.getAnswers().get(getFillPosition(position)));
                        // Submitted blanks are read-only.
                        editText.setEnabled(false);
                        w.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));
                        a.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));

                    } else {
                        // Before submit the blank is editable and shows the current user answer in
                        // blue. The sign and answer views stay hidden so the answer is not
                        // revealed.
                        editText.setEnabled(true);
                        editText.setVisibility(View.VISIBLE);
                        w.setVisibility(View.GONE);
                        a.setVisibility(View.GONE);
                        editText.setText(sentenceOverallFill.getUserAnswers().get(getFillPosition(position)));
                        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                    }
                    t.setVisibility(View.GONE);
                    editText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_frame_black));
                    // Focusing a blank makes it the selected option that keyboard input and speech
                    // results write to. Blur hides the keyboard. Both are ignored after submit.
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!sentenceOverallFill.isSubmit()) {
                                if (hasFocus) {
                                    sentenceOverallFill.setSelectOption(getFillPosition(position));
                                    popupKeyboardUtil.attachTo((EditText) v, false);
                                    popupKeyboardUtil.showSoftKeyboard();
                                } else {
                                    popupKeyboardUtil.hideSoftKeyboard();
                                }
                            }
                        }
                    });
                    // These listeners are set again in every blank row's getView. They use only
                    // fragment state and sentenceOverallFill, never this row's views.
                    popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
                        @Override
                        public void onBegin() {
                            // Recording pauses playback, and isEngine blocks the play tap in
                            // onClick until onEnd runs.
                            if (!sentenceOverallFill.isSubmit()) {
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.pause();
                                }
                                isEngine = true;
                                recordBg.setVisibility(View.VISIBLE);
                                record.setAnimation(rotate);
                            }
                        }

                        @Override
                        public void onResult(String result) {
                            // The JSON is parsed into SSoundResultGson. An empty result or null
                            // details change nothing.
                            if (!sentenceOverallFill.isSubmit()) {
                                if (!TextUtils.isEmpty(result)) {
                                    Gson gson = new Gson();
                                    SSoundResultGson sSoundResultGson = gson.fromJson(result, new TypeToken<SSoundResultGson>() {
                                    }.getType());
                                    List<SSoundDetailUtil> details = sSoundResultGson.result.details;
                                    if (details != null) {
                                        // Each answer is filled from any scored word that equals
                                        // Utils.pureString(answer) with a score of 60 or more.
                                        // Example: answers ["apple","went"] with scores apple 75
                                        // and went 40 fill only index 0. A word used in two blanks
                                        // fills both.
                                        for (int i = 0; i < sentenceOverallFill.getAnswers().size(); i++) {
                                            String s = sentenceOverallFill.getAnswers().get(i);
                                            for (SSoundDetailUtil detail : details) {
                                                if (detail.myChar.equals(Utils.pureString(s))) {
                                                    if (detail.score >= 60) {
                                                        sentenceOverallFill.getUserAnswers().set(i, s);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // The first blank still empty becomes the selected option
                                        // and gets focus, and the method returns there.
                                        for (int i = 0; i < sentenceOverallFill.getUserAnswers().size(); i++) {
                                            if (TextUtils.isEmpty(sentenceOverallFill.getUserAnswers().get(i))) {
                                                sentenceOverallFill.setSelectOption(i);
                                                isForce = true;
                                                adapter.notifyDataChanged();
                                                return;
                                            }
                                        }
                                        // When every blank is filled, focus is cleared so the
                                        // keyboard closes.
                                        popupKeyboardUtil.clearFocus();
                                        adapter.notifyDataChanged();


                                    }

                                }

                            }
                        }

                        @Override
                        public void onEnd(int errorCode, String Id) {
                            if (!sentenceOverallFill.isSubmit()) {
                                // Undoes onBegin: playback taps work again and the record
                                // indicator stops.
                                isEngine = false;
                                recordBg.setVisibility(View.GONE);
                                record.clearAnimation();
                            }
                        }
                    });
                    popupKeyboardUtil.setInputOverListener(new PopupKeyboardUtil.InputFinishListener() {
                        @Override
                        public void inputHasOver(String userAnswer) {
                            // Finishing input on the last blank clears focus. Otherwise the next
                            // blank is selected and focused. Example: with 3 blanks, selectOption
                            // 2 clears focus and selectOption 0 moves to 1.
                            if (sentenceOverallFill.getSelectOption() == sentenceOverallFill.getUserAnswers().size() - 1) {
                                popupKeyboardUtil.clearFocus();
                            } else {
                                sentenceOverallFill.setSelectOption(sentenceOverallFill.getSelectOption() + 1);
                                isForce = true;
                                adapter.notifyDataChanged();
                            }

                        }
                    });

                    popupKeyboardUtil.setInputListener(new PopupKeyboardUtil.InputListener() {

                        @Override
                        public void inputHas(String str, boolean isComposing) {
                            // Padding runs only for committed text, and str is stored either way.
                            // When a single letter is typed, any characters before the answer's
                            // first letter are added in front. Example: answer "\"Hello" and input
                            // "H" give b = 1 and str "\"H".
                            if (!isComposing) {

                                String rightChar = sentenceOverallFill.getAnswers().get(sentenceOverallFill.getSelectOption());
                                char[] chars = rightChar.toCharArray();
                                if (str.length() == 1 && Utils.isLetter(str)) {
                                    int b = 0;
                                    // 补上答案中首个字母前的非字母字符
                                    for (int i = 0; i < chars.length; i++) {
                                        if (Utils.isLetter(String.valueOf(chars[i]))) {
                                            b = i;
                                            break;
                                        }
                                    }
                                    if (b != 0) {
                                        String add = "";
                                        for (int i = 0; i < b; i++) {
                                            add = add + String.valueOf(chars[i]);
                                        }
                                        str = add + str;
                                    }
                                }
                                // After that, answer characters beyond the typed length are
                                // appended up to the next letter. Example: answer "no." and input
                                // "no" skip indexes 0 and 1, then add '.' to give "no.". An answer
                                // "no.so" would stop at 's' after adding '.'.
                                for (int i = 0; i < chars.length; i++) {
                                    if (i < str.length()) {
                                        continue;
                                    }
                                    if (Utils.isLetter(String.valueOf(chars[i]))) {
                                        break;
                                    }
                                    str = str + chars[i];

                                }
                            }
                            // The text is written to the selected blank, and the redraw refocuses
                            // that blank so typing continues in it.
                            sentenceOverallFill.getUserAnswers().set(sentenceOverallFill.getSelectOption(), str);
                            isForce = true;
                            adapter.notifyDataChanged();

                        }
                    });
                    // Only the row for the selected blank consumes isForce, which keeps focus on
                    // that blank after every notifyDataChanged.
                    if (isForce) {
                        if (getFillPosition(position) == sentenceOverallFill.getSelectOption()) {
                            editText.requestFocus();
                            isForce = false;
                        }
                    }
                } else {           //没含有___时,为单词
                    editText.setVisibility(View.GONE);
                    w.setVisibility(View.GONE);
                    a.setVisibility(View.GONE);
                    t.setVisibility(View.VISIBLE);
                    t.setText(s);
                    t.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
                return item;
            }
        };
        tagFlowLayout.setAdapter(adapter);
        // These calls set the lyric area, lyric text, result badge and rate label from the current
        // state, so a page created after submit already shows its result.
        initLrcBg();
        initLrcType();
        initSureBg();
        sentenceId.setText(sentenceOverallFill.getSentenceId());
        popupKeyboardUtil.initEngine();
        initRate();
        return view;
    }

    /**
     * 检查答案并提交
     */
    private void initAnswers() {
        // Every blank must match before the sentence counts as right. Spaces are removed from both
        // sides and tabs only from the user answer. With an empty answer list isTrue stays true.
        boolean isTrue = true;
        for (int i = 0; i < sentenceOverallFill.getAnswers().size(); i++) {

            if (sentenceOverallFill.getAnswers().get(i).replace(" ", "").equals(sentenceOverallFill.getUserAnswers().get(i).replace(" ", "").replace("\t", ""))) {
                isTrue = true;
            } else {
                isTrue = false;
                break;
            }
        }

        // A wrong check only costs an attempt until one is left. Example: the first wrong check
        // sets sureNum to 2, the second to 1, and the third submits as wrong. A right answer
        // submits on any attempt.
        if (!isTrue) {
            if (sureNum != 1) {
                sureNum--;
                Toast.makeText(getContext(), "剩余答题次数" + sureNum + "次", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        sentenceOverallFill.setRight(isTrue);
        sentenceOverallFill.setSubmit(true);
        // Type 0 saves the score and passes a wrong sentence to the data helper with flag true.
        // Type 1 passes a right sentence with flag false.
        if (type == 0) {//做题
            initScore();
            if (!isTrue) {
                SentenceDataHelperUtil.addOrRemoveSentenceOverallFillUtil(getContext(), uId, String.valueOf(pId + qId), mId, sentenceOverallFill, true);

            }

        } else {//错题
            if (isTrue) {
                SentenceDataHelperUtil.addOrRemoveSentenceOverallFillUtil(getContext(), uId, String.valueOf(pId + qId), mId, sentenceOverallFill, false);
            }
        }
        // After submit the lyric text and badge replace the play area, the parent learns the new
        // state, and the blanks redraw in read-only form.
        initLrcBg();
        initSureBg();
        sendRedoOrSureBroadcast();
        sendCheckAnswerBroadcast();
        adapter.notifyDataChanged();
    }

    private void sendRedoOrSureBroadcast() {
        // Sends only the submit flag. Listeners must tell pages apart by which page is visible.
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), sentenceOverallFill.isSubmit());
    }

    private void initSureBg() {
        // The badge shows right or wrong only after submit and is hidden before it.
        if (sentenceOverallFill.isSubmit()) {
            if (sentenceOverallFill.isRight()) {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            checkAnswerBg.setVisibility(View.VISIBLE);
        } else {
            checkAnswerBg.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a tag index to its blank index by counting earlier blank titles. Example: titles
     * ["I","___","a","___"] map 1 to 0 and 3 to 1, and a non-blank index such as 0 maps to -1.
     */
    private int getFillPosition(int i) {
        int fillPosition = 0;
        for (int j = 0; j < sentenceOverallFill.getTitles().size(); j++) {
            if (sentenceOverallFill.getTitles().get(j).contains("___")) {
                if (i == j) {
                    return fillPosition;
                }
                fillPosition++;
            }
        }
        return -1;
    }

    /**
     * Looks up every view and wires the click targets to onClick. cleanAnswer and dot5 are kept
     * only as locals.
     */
    private void initView(View view) {
        seekBar = (SeekBar) view.findViewById(R.id.music_seek);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.sentence_overall_fill_child_fragment_user_answer);
        checkAnswerBg = (ImageView) view.findViewById(R.id.sentence_overall_fill_child_fragment_check_user_answer);
        checkLrcBg = (LinearLayout) view.findViewById(R.id.sentence_overall_fill_child_fragment_top_bg_below);
        englishWord = (ImageView) view.findViewById(R.id.sentence_overall_fill_child_fragment_english_word);
        notesWord = (ImageView) view.findViewById(R.id.sentence_overall_fill_child_fragment_notes_word);
        translateWord = (ImageView) view.findViewById(R.id.sentence_overall_fill_child_fragment_translate_word);
        newWord = (ImageView) view.findViewById(R.id.sentence_overall_fill_child_fragment_new_word);
        speechWordBg = (RelativeLayout) view.findViewById(R.id.sentence_overall_fill_child_fragment_speech_word);
        lrcTv = (TextView) view.findViewById(R.id.sentence_overall_fill_child_fragment_lrc);
        report_error = (LinearLayout) view.findViewById(R.id.report_error);
        LinearLayout cleanAnswer = (LinearLayout) view.findViewById(R.id.sentence_overall_fill_child_fragment_clean_user_answer);
        sentenceId = (TextView) view.findViewById(R.id.sentence_overall_fill_fragment_sentence_id);
        recordBg = (RelativeLayout) view.findViewById(R.id.sentence_fill_child_fragment_record_bg);
        record = (ImageView) view.findViewById(R.id.sentence_fill_child_fragment_record);
        rateBt = (Button) view.findViewById(R.id.sentence_fragment_rate);
        dot1 = view.findViewById(R.id.seek_dot1);
        dot2 = view.findViewById(R.id.seek_dot2);
        dot3 = view.findViewById(R.id.seek_dot3);
        dot4 = view.findViewById(R.id.seek_dot4);
        View dot5 = view.findViewById(R.id.seek_dot5);
        dotBg = (RelativeLayout) view.findViewById(R.id.seek_bar_dot_bg);
        speechWordBg.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        cleanAnswer.setOnClickListener(this);
        report_error.setOnClickListener(this);
        newWord.setOnClickListener(this);
        dot1.setOnClickListener(this);
        dot2.setOnClickListener(this);
        dot3.setOnClickListener(this);
        dot4.setOnClickListener(this);
        dot5.setOnClickListener(this);
    }

    private void initRate() {
        // A rate of -1 means no rate is recorded yet, which shows "--".
        if (sentenceOverallFill.getRate() == -1) {
            rateBt.setText("正确率:--");
        } else {
            rateBt.setText(String.valueOf("正确率:" + sentenceOverallFill.getRate() + "%"));
        }
    }

    private void initLrcBg() {
        // Before submit the lyric text and its tool bar stay hidden and the play area is shown, so
        // the sentence text is not revealed while answering.
        if (sentenceOverallFill.isSubmit()) {
            lrcTv.setVisibility(View.VISIBLE);
            speechWordBg.setVisibility(View.GONE);
            checkLrcBg.setVisibility(View.VISIBLE);
        } else {
            lrcTv.setVisibility(View.GONE);
            speechWordBg.setVisibility(View.VISIBLE);
            checkLrcBg.setVisibility(View.GONE);
        }
    }

    private void initLrcType() {
        // All four icons are reset to the off image first, so only the chosen one ends up
        // highlighted. A value outside 0 to 3 leaves the text empty.
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        newWord.setImageResource(R.drawable.ci_sheng_false);
        String lrc = "";
        switch (lrcType) {
            case 0:
                newWord.setImageResource(R.drawable.ci_sheng);
                // 新单词
                lrc = LrcParser.initLrcBeanItem(newWordLrcBean, sentenceOverallFill.getStartTime());
                break;
            case 1:
                notesWord.setImageResource(R.drawable.ci_zhu);
                // 人工注释
                lrc = LrcParser.initLrcBeanItem(notesWordLrcBean, sentenceOverallFill.getStartTime());
                break;
            case 2:
                englishWord.setImageResource(R.drawable.ci_ying);
                // 英
                lrc = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceOverallFill.getStartTime());
                break;
            case 3:
                translateWord.setImageResource(R.drawable.ci_yi);
                // 翻译
                lrc = LrcParser.initLrcBeanItem(translateWordLrcBean, sentenceOverallFill.getStartTime());
                break;
        }
        lrcTv.setText(Utils.getSpanned(lrc));

    }

    private void initModel() {
        // Only practice pages (type 0) get a score id, and initScore is called only for them. cId
        // joins mId, pId, qId, the first lId, tId and sType as strings.
        if (type == 0) {
            lId = lIds[0];
            cId = mId + pId + qId + lId + tId + sType;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == speechWordBg) {//点击空白处播放
            // Tapping the play area is ignored during speech evaluation.
            if (!isEngine) {
                SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPagePosition, false, 0);
            }

        } else if (v == newWord) {// 新单词
            if (this.lrcType != 0) {
                this.lrcType = 0;
                initLrcType();
            }
        } else if (v == englishWord) {// 原文
            if (this.lrcType != 2) {
                this.lrcType = 2;
                initLrcType();
            }
        } else if (v == notesWord) {// 注释
            if (this.lrcType != 1) {
                this.lrcType = 1;
                initLrcType();
            }
        } else if (v == translateWord) {// 翻译
            if (this.lrcType != 3) {
                this.lrcType = 3;
                initLrcType();
            }
        } else if (v == report_error) {
            // Pauses playback, saves a screenshot of the window to the media store and opens the
            // image editor with its Uri, the media id, a lyric type and the start time. If the
            // image cannot be saved, nothing opens.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
            String playTime = Utils.playTime(sentenceOverallFill.getStartTime(), 0);
            String lrcType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", lrcType);
            intent.putExtra("time", playTime);
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            intent.setData(Uri.parse(imagePath));
            startActivity(intent);
        } else if (v == dot1) {
            // Each dot sends a play broadcast with its index and moves the bar to 0, 1/4, 1/2 or
            // 3/4 of the maximum. Example: a maximum of 8000 puts the dots at 0, 2000, 4000 and
            // 6000, and the next PLAY counts down from there.
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPagePosition, false, 0);
            seekBar.setProgress(0);
        } else if (v == dot2) {
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPagePosition, false, 1);
            seekBar.setProgress(seekBar.getMax() / 4);
        } else if (v == dot3) {
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPagePosition, false, 2);
            seekBar.setProgress(seekBar.getMax() / 2);
        } else if (v == dot4) {
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPagePosition, false, 3);
            seekBar.setProgress(seekBar.getMax() * 3 / 4);
        }
    }


    /**
     * Sent only from initAnswers, after the submit and right flags are set.
     */
    private void sendCheckAnswerBroadcast() {
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        intent.putExtra("isTrue", sentenceOverallFill.isRight());
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        getContext().sendBroadcast(intent);

    }


    /**
     * 注册想接受的广播
     */
    private void registerMyReceiver() {
        // Listens for the four exercise actions from the parent and the shared rate and tab-change
        // actions. onReceive filters them.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallFillFragment.SURE");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallFillFragment.PLAY");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallFillFragment.REDO");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallFillFragment.STOP");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.TAB_CHANGE");

        // The receiver is registered on the activity, not on the fragment, so every child page
        // with a view gets every broadcast. onDestroyView unregisters it.
        getActivity().registerReceiver(myReceiver, intentFilter);

    }

    private void sendRemoveCheckAnswerBroadcast() {
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("pagePosition", pagePosition);
        intent.putExtra("type", type);
        getContext().sendBroadcast(intent);

    }

    private void initScore() {
        // The score record is loaded by cId or created with 0.0. Unlike initAnswers, each matching
        // blank counts on its own.
        ScoreEntity scoreEntity = ScoreDaoHelper.getInstance(getContext()).load(cId);
        if (scoreEntity == null) {
            scoreEntity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lId, tId, sType, pagePosition, 0.0);

        }
        int count = 0;
        for (int i = 0; i < sentenceOverallFill.getAnswers().size(); i++) {
            if (sentenceOverallFill.getAnswers().get(i).replace(" ", "").equals(sentenceOverallFill.getUserAnswers().get(i).replace(" ", "").replace("\t", ""))) {
                count++;
            }

        }
        // Example: 3 of 5 blanks right stores Utils.mul(0.6, 3), and insertOrReplace overwrites
        // any earlier score for the same cId.
        scoreEntity.setScore(Utils.mul(0.6, count));
        ScoreDaoHelper.getInstance(getContext()).insertOrReplace(scoreEntity);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can run before onCreateView while adapter is still null. In that case isEdForce
        // hands the refocus to onResume.
        if (isVisibleToUser) {
            isEdForce = true;
            if (adapter != null) {
                isEdForce = false;
                if (!sentenceOverallFill.isSubmit()) {
                    isForce = true;
                    adapter.notifyDataChanged();
                }
            }
        } else {
            // Leaving the page hides the keyboard so it does not stay over the next page.
            if (popupKeyboardUtil != null) {
                popupKeyboardUtil.hideSoftKeyboard();
            }
        }
        this.isVisibleToUser = isVisibleToUser;
        // The submit state is rebroadcast only once the page has resumed. Before that, onResume
        // sends it.
        if (isVisibleToUser && isResume) {
            sendRedoOrSureBroadcast();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles the case where the page became visible before its adapter existed.
        if (isEdForce) {
            if (!sentenceOverallFill.isSubmit()) {
                // The refocus of the selected blank is delayed by one second, and skipped if the
                // pager has moved to another page or another tab is shown by then. onTick is empty
                // because the interval equals the duration.
                new CountDownTimer(1000, 1000 * 1) {
                    @Override
                    public void onTick(long millisUntilFinished) {


                    }

                    @Override
                    public void onFinish() {
                        // The check skips the refresh when the fragment is no longer attached by
                        // the time the timer ends.
                        if (getContext() == null) return;
                        isForce = isVisibleToUser && tagFlowLayout.isShown();
                        adapter.notifyDataChanged();
                    }
                }.start();
            }
        }
        // Marks the page resumed, then sends the submit state if the page is already visible,
        // since setUserVisibleHint may have run before this.
        isResume = true;
        if (isVisibleToUser) {
            sendRedoOrSureBroadcast();
        }
    }
}
