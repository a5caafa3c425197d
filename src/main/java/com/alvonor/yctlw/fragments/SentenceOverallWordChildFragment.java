/*
 * Shows one multiple-choice listening question tied to a segment of shared audio: the user toggles
 * options in a list, and the page reacts to broadcasts from the enclosing pages to check, redo,
 * play or stop. getInstance fills the fields. onCreateView then builds the views, loads the answer
 * state for the current mode through initModle, registers the receiver and sizes the seek bar to
 * the segment. Answer state lives in the shared SentenceQuestionUtil, which keeps separate user
 * answers and submit flags for difficult and normal mode; the local submit field mirrors whichever
 * applies. Clicks and state changes leave as broadcasts, and incoming intents must carry extras
 * matching this page's identifiers before it acts.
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
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceFragmentAdapter;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceQuestionUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;

import java.io.File;
import java.util.List;

public class SentenceOverallWordChildFragment extends Fragment implements View.OnClickListener {
    private SentenceQuestionUtil sentenceQuestionUtil;
    private ImageView newWord;
    private ImageView notesWord;
    private ImageView translateWord;
    private ImageView englishWord;
    /**
     * Selects which of the four lyric tracks (0 to 3) is shown and highlighted in initLrcType;
     * getInstance overwrites this default with 2 when id is 0 and with 1 otherwise.
     */
    private int lrcType = 2;
    private TextView lrc;
    private ListView listView;
    private LinearLayout lrcBg;
    private Button reportError, share, rateBt;
    private RelativeLayout speechWord;
    private String musicTitle, pId, qId;
    private TextView answerTv, sentence_id;
    private ImageView answerBg;
    private MediaPlayer mediaPlayer;
    /**
     * id, parentPosition, pagePosition and type together identify this page, and the broadcast
     * handlers compare incoming extras against them so that only the addressed page reacts to a
     * shared action.
     */
    private int id, parentPosition, pagePosition, type;
    /**
     * One parsed lyric bean per track, filled on the first selection of that track and reused on
     * every later selection.
     */
    private LrcBean newWordLrcBean, englishWordLrcBean, notesWordLrcBean, translateWordLrcBean;
    /**
     * Lists of option indexes; userAnswers is the list obtained from sentenceQuestionUtil for the
     * current mode, so toggling or clearing it here changes that shared list.
     */
    private List<Integer> answers, userAnswers;
    private SeekBar seekBar;
    /**
     * Lowered on each wrong check; a wrong check that arrives with one chance left is submitted as
     * wrong instead. Starting from 3: wrong gives 2, wrong gives 1, and the third wrong check
     * submits with isSure false.
     */
    private int chanceNum = 3;//答题机会的次数,默认3次
    private RelativeLayout seekBarBg;
    private View dot1, dot2, dot3, dot4, dot5;
    private RelativeLayout dotBg;
    private SentenceFragmentAdapter adapter;
    private String[] lIds;
    private int sType;
    private String tId;
    private String mId, lId;
    /**
     * Result of the last initSure call, read by initUserAnswerBg and initScore.
     */
    boolean isSure;
    private boolean isDifficultModel;
    private String answerSort = "";
    private String cId;
    /**
     * Local copy of the current mode's submit flag, refreshed by initModle and changed by the SURE
     * handler and initAnswrs.
     */
    private boolean submit;
    /**
     * isDoubleClick and the click times below drive single/double tap detection in OnClick;
     * isResume and isVisibleToUser together decide when sendRedoOrSureBroadcast runs.
     */
    private boolean isDoubleClick, isResume, isVisibleToUser;
    private long firstClickTime = 0, secondClickTime = 0;

    /**
     * Fields are assigned directly instead of through an arguments Bundle, so a fragment
     * re-created by the framework has none of them; that is why onCreateView and onDestroy skip
     * their work when sentenceQuestionUtil is null.
     */
    public static SentenceOverallWordChildFragment getInstance(int id, int parentPosition, int pagePosition
            , MediaPlayer mediaPlayer, SentenceQuestionUtil sentenceQuestionUtil, String musicTitle, String mId
            , int type, String pId, String qId, String[] lIds, int sType) {

        SentenceOverallWordChildFragment fragment = new SentenceOverallWordChildFragment();

        fragment.id = id;
        fragment.parentPosition = parentPosition;
        fragment.sentenceQuestionUtil = sentenceQuestionUtil;
        fragment.pagePosition = pagePosition;
        fragment.musicTitle = musicTitle;
        fragment.mediaPlayer = mediaPlayer;
        fragment.mId = mId;
        fragment.type = type;

        // A question with id 0 starts on track 2, any other id on track 1.
        if (id == 0) {
            fragment.lrcType = 2;
        } else {
            fragment.lrcType = 1;
        }

        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        // sentenceQuestionUtil is dereferenced here, so callers must pass a non-null util.
        fragment.tId = sentenceQuestionUtil.gettId();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sentence_overall_word_child_fragment, null);
        // Without the util there is no question to show, so the bare inflated layout is returned.
        if (sentenceQuestionUtil != null) {
            // initView must come first because initModle writes into answerTv, lrc and the other
            // views it looks up.
            initView(view);
            // initModle runs before the adapter is created so that userAnswers, answers and submit
            // are already set when handed to it.
            initModle();
            registerMyReceiver();
            int endTime = sentenceQuestionUtil.getEndTime();
            int startTime = sentenceQuestionUtil.getStartTime();
            // An end time of -1 means the segment runs to the end of the audio. With start 2000
            // and a 10000 ms track, the seek bar max becomes 8000.
            if (endTime == -1) {
                endTime = mediaPlayer.getDuration();
            }
            seekBar.setMax(endTime - startTime);
            // The dot shortcuts are shown only for segments of at least 4000 ms.
            if (endTime - startTime >= 4000) {
                dotBg.setVisibility(View.VISIBLE);
            } else {
                dotBg.setVisibility(View.GONE);
            }

            adapter = new SentenceFragmentAdapter(getContext(), id
                    , sentenceQuestionUtil.getOptions(), userAnswers, answers, submit);
            listView.setAdapter(adapter);
            initLrcType();
            initRate();
        }
        return view;
    }

    private void initRate() {
        // A rate of -1 means no rate is known yet, so dashes are shown instead of a percentage.
        if (sentenceQuestionUtil.getRate() == -1) {
            rateBt.setText("正确率:--");
        } else {
            rateBt.setText(String.valueOf("正确率:" + sentenceQuestionUtil.getRate() + "%"));
        }
    }

    private void initView(View view) {
        speechWord = (RelativeLayout) view.findViewById(R.id.sentence_speech_word);
        newWord = (ImageView) view.findViewById(R.id.sentence_fragment_new_word);
        englishWord = (ImageView) view.findViewById(R.id.sentence_fragment_english_word);
        notesWord = (ImageView) view.findViewById(R.id.sentence_fragment_notes_word);
        translateWord = (ImageView) view.findViewById(R.id.sentence_fragment_translate_word);
        lrc = (TextView) view.findViewById(R.id.sentence_fragment_lrc);
        listView = (ListView) view.findViewById(R.id.sentence_fragment_list);
        lrcBg = (LinearLayout) view.findViewById(R.id.sentence_fragment_top_bg_below);
        reportError = (Button) view.findViewById(R.id.report_error);
        answerBg = (ImageView) view.findViewById(R.id.answer_bg);
        answerTv = (TextView) view.findViewById(R.id.sentence_fragment_answer);
        sentence_id = (TextView) view.findViewById(R.id.sentence_fragment_sentence_id);
        seekBar = (SeekBar) view.findViewById(R.id.music_seek);
        share = (Button) view.findViewById(R.id.sentence_share);
        rateBt = (Button) view.findViewById(R.id.sentence_fragment_rate);
        sentence_id.setText(sentenceQuestionUtil.getSentenceId());
        seekBarBg = (RelativeLayout) view.findViewById(R.id.seek_bar_bg);

        dot1 = view.findViewById(R.id.seek_dot1);
        dot2 = view.findViewById(R.id.seek_dot2);
        dot3 = view.findViewById(R.id.seek_dot3);
        dot4 = view.findViewById(R.id.seek_dot4);
        dot5 = view.findViewById(R.id.seek_dot5);
        dotBg = (RelativeLayout) view.findViewById(R.id.seek_bar_dot_bg);

        dot1.setOnClickListener(this);
        dot3.setOnClickListener(this);
        dot2.setOnClickListener(this);
        dot4.setOnClickListener(this);
        dot5.setOnClickListener(this);

        speechWord.setOnClickListener(this);
        newWord.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        reportError.setOnClickListener(this);
        share.setOnClickListener(this);
        rateBt.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            long[] mHints = new long[3];

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In difficult mode no option can be chosen while the audio plays.
                if (isDifficultModel && mediaPlayer.isPlaying()) {
                    Toast.makeText(getContext(), "困难模式下,播放停止后才能答题", Toast.LENGTH_SHORT).show();
                    return;
                }
                //提交状态和答案多击事件
                if (!submit) {
                    if (userAnswers.contains(position)) {
                        // Integer.valueOf makes this remove the matching value; passing the int
                        // would remove by index.
                        userAnswers.remove(Integer.valueOf(position));
                    } else {
                        userAnswers.add(position);
                    }
                    adapter.initView(submit, userAnswers, answers);
                } else {
                    // mHints keeps the last three tap times; shifting left and appending the
                    // newest leaves mHints[0] as the tap two before. Taps at 1000, 1200 and 1400
                    // give 1400 - 1000 = 400, within 500, so the option is reported. Since the
                    // array starts at zeros, at least three taps are needed.
                    System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                    mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                    if (SystemClock.uptimeMillis() - mHints[0] <= 500) {//500毫秒内连击三次
                        //添加选项与答案不匹配的提交服务器
                        OkhttpUtil.optionDelete(getContext(), sentenceQuestionUtil.getSentenceId()
                                , (String) adapter.getItem(position));
                    }
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        if (v == speechWord) {
            // In difficult mode a tap on the speech area first clears the current answer and
            // submit flag.
            if (isDifficultModel) {
                initAnswrs();
            }
            OnClick();
        } else if (v == newWord) {
            // Each track button acts only when its track is not already selected, then redraws the
            // icons and text and broadcasts the new type.
            if (lrcType != 0) {
                lrcType = 0;
                initLrcType();
                sendLrcTypeBroadcast();
            }
        } else if (v == englishWord) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrcType();
                sendLrcTypeBroadcast();
            }

        } else if (v == notesWord) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrcType();
                sendLrcTypeBroadcast();
            }

        } else if (v == translateWord) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrcType();
                sendLrcTypeBroadcast();
            }

        } else if (v == reportError) {
            // The error report pauses playback, captures the window, stores the image through
            // MediaStore and passes its Uri on; when storing yields no path, nothing is opened.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            String playLength = Utils.playTime(sentenceQuestionUtil.getStartTime(), 0);
            String lrcTypeName = LrcParser.getLrcType(5);//纠错
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            Uri uri = Uri.parse(imagePath);
            StartIntentConfig.startToErrorImageActivity(getContext(), mId, lrcTypeName, playLength, 1, uri);

        } else if (v == share) {
            sendShareBroadcast();
        } else if (v == rateBt) {
            SendBroadcastUtil.sendSortRateBroadcast(getContext(), id, type, parentPosition, pagePosition);
        } else if (v == dot1) {
            // Dots one to four send play requests with indexes 0 to 3 and move the bar to 0, 1/4,
            // 1/2 and 3/4 of its max. With max 8000, dot3 sets the progress to 4000.
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPosition, false, 0);
            seekBar.setProgress(0);
        } else if (v == dot2) {
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPosition, false, 1);
            seekBar.setProgress(seekBar.getMax() / 4);
        } else if (v == dot3) {
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPosition, false, 2);
            seekBar.setProgress(seekBar.getMax() / 2);
        } else if (v == dot4) {
            SendBroadcastUtil.sendPlayBroadcast(getContext(), parentPosition, false, 3);
            seekBar.setProgress(seekBar.getMax() * 3 / 4);
        }
    }

    private void sendShareBroadcast() {

        // The share id is pId + qId followed by "2" in difficult mode or "1" otherwise.
        String shareId;
        if (isDifficultModel) {
            shareId = pId + qId + "2";
        } else {
            shareId = pId + qId + "1";
        }
        String titleId = pId + qId;
        String questionName = Utils.getQuestionName(titleId, "0");
        SendBroadcastUtil.sendShareBroadcast(getContext(), shareId, questionName);
    }

    private void sendExplainBroadcast() {
        SendBroadcastUtil.sendExplainBroadcast(getContext(), pId, qId);
    }

    /**
     * Tells single from double taps. The first tap records its time and starts a thread that
     * sleeps 200 ms, then plays with isStart false if firstClickTime still holds that tap's time.
     * A second tap within 200 ms plays with true and zeroes firstClickTime, so the waiting thread
     * returns. Taps at 0 and 150: 150 < 200 gives a double tap, and the thread waking at 200 sees
     * 0 and does nothing.
     */
    private void OnClick() {
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) { // 双击事件
                playOnClick(true);
                firstClickTime = 0;
                isDoubleClick = true;
                return;
            }
        }
        firstClickTime = System.currentTimeMillis();
        final long clickTime = firstClickTime;
        isDoubleClick = false;
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(200);// 延迟200毫秒
                    // A later tap replaced firstClickTime, so this thread's tap has already been
                    // handled.
                    if (firstClickTime != clickTime) return;
                    firstClickTime = 0l;
                    if (!isDoubleClick) {
                        playOnClick(false);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void playOnClick(boolean isStart) {
        sendPlayBroadcast(isStart);
    }


    /**
     * For type 0 the lesson id is taken from lIds (index 1 in difficult mode, 0 otherwise), and
     * cId concatenates the identifiers into the key that initScore uses for the score record. The
     * adapter is null on the first call; a call from SENTENCE_SET refreshes it with the new mode's
     * lists.
     */
    private void initModle() {
        isDifficultModel = Utils.getSentenceDifficultModel(getContext());
        if (type == 0) {
            if (isDifficultModel) {
                lId = lIds[1];
            } else {
                lId = lIds[0];
            }
            cId = mId + pId + qId + lId + tId + sType;
        }
        if (isDifficultModel) {
            userAnswers = sentenceQuestionUtil.getUserAnswers2();
            submit = sentenceQuestionUtil.isSubmit2();
        } else {
            userAnswers = sentenceQuestionUtil.getUserAnswers();
            submit = sentenceQuestionUtil.getSubmit();
        }

        answers = sentenceQuestionUtil.getAnswers();
        if (adapter != null) {
            adapter.initView(submit, userAnswers, answers);
        }
        initAnswerTv();
        initUserAnswerBg();

    }

    /**
     * Maps option indexes 0 to 5 onto the letters A to F in list order, so [0, 2] shows "AC"; an
     * index outside that range adds no letter.
     */
    private void initAnswerTv() {
        answerSort = "";
        for (int i : answers) {
            switch (i) {
                case 0:
                    answerSort += "A";
                    break;
                case 1:
                    answerSort += "B";
                    break;
                case 2:
                    answerSort += "C";
                    break;
                case 3:
                    answerSort += "D";
                    break;
                case 4:
                    answerSort += "E";
                    break;
                case 5:
                    answerSort += "F";
                    break;
            }
        }
        answerTv.setText(answerSort);
    }

    /**
     * Once submitted, the lyric and the correct or wrong marker replace the speech area;
     * unsubmitted, only the speech area shows. initSure is called first so that the marker matches
     * the current selection.
     */
    private void initUserAnswerBg() {
        if (submit) {
            initSure();

            lrc.setVisibility(View.VISIBLE);
            speechWord.setVisibility(View.GONE);

            lrcBg.setVisibility(View.VISIBLE);
            answerBg.setVisibility(View.VISIBLE);
            answerTv.setVisibility(View.VISIBLE);
            if (isSure) {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }

        } else {
            lrc.setVisibility(View.GONE);
            speechWord.setVisibility(View.VISIBLE);
            lrcBg.setVisibility(View.GONE);
            answerBg.setVisibility(View.GONE);
            answerTv.setVisibility(View.GONE);

        }
    }

    /**
     * Resets all four icons to unselected, then highlights the chosen one and loads its lyric from
     * userDir + "lrc/" + title + track name + mId + ".lrc". Whether a ".tmp" sibling exists is
     * passed to the parser. The text shown is the lyric found for the segment's start time; a
     * lrcType outside 0 to 3 leaves lrcTime as an empty string.
     */
    private void initLrcType() {
        newWord.setImageResource(R.drawable.ci_sheng_false);
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        String lrcTime = "";
        switch (lrcType) {
            case 0:
                newWord.setImageResource(R.drawable.ci_sheng);
                String newWordLrc = MusicUtil.getUserDir() + "lrc/" + musicTitle
                        + LrcParser.getLrcTypeName(lrcType) + mId + ".lrc";
                File newWordTemp = new File(newWordLrc + ".tmp");
                // Parsed only once per fragment instance, so later track switches reuse the bean
                // without reading the file again.
                if (newWordLrcBean == null) {
                    newWordLrcBean = LrcParser.parserLrcFromFile(newWordLrc, newWordTemp.exists(), "2");
                }
                lrcTime = LrcParser.initLrcBeanItem(newWordLrcBean, sentenceQuestionUtil.getStartTime());
                break;
            case 1:
                notesWord.setImageResource(R.drawable.ci_zhu);
                String notesWordLrc = MusicUtil.getUserDir() + "lrc/" + musicTitle
                        + LrcParser.getLrcTypeName(lrcType) + mId + ".lrc";
                File notesWordLrcTemp = new File(notesWordLrc + ".tmp");
                if (notesWordLrcBean == null) {
                    notesWordLrcBean = LrcParser.parserLrcFromFile(notesWordLrc, notesWordLrcTemp.exists(), "2");
                }
                lrcTime = LrcParser.initLrcBeanItem(notesWordLrcBean, sentenceQuestionUtil.getStartTime());
                break;
            case 2:
                englishWord.setImageResource(R.drawable.ci_ying);
                String englishWordLrc = MusicUtil.getUserDir() + "lrc/" + musicTitle
                        + LrcParser.getLrcTypeName(lrcType) + mId + ".lrc";
                File englishWordTemp = new File(englishWordLrc + ".tmp");
                if (englishWordLrcBean == null) {
                    englishWordLrcBean = LrcParser.parserLrcFromFile(englishWordLrc, englishWordTemp.exists(), "2");
                }
                lrcTime = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceQuestionUtil.getStartTime());
                break;
            case 3:
                translateWord.setImageResource(R.drawable.ci_yi);
                String translateWordLrc = MusicUtil.getUserDir() + "lrc/" + musicTitle
                        + LrcParser.getLrcTypeName(lrcType) + mId + ".lrc";
                File translateWordTemp = new File(translateWordLrc + ".tmp");
                if (translateWordLrcBean == null) {
                    translateWordLrcBean = LrcParser.parserLrcFromFile(translateWordLrc, translateWordTemp.exists(), "2");
                }
                lrcTime = LrcParser.initLrcBeanItem(translateWordLrcBean, sentenceQuestionUtil.getStartTime());
                break;
        }
        lrc.setText(Utils.getSpanned(lrcTime));

    }

    private void initSure() {
        isSure = SentenceDataHelperUtil.checkSentenceQuestionAnswer(answers, userAnswers);
    }


    /**
     * Every page registers for the same actions, so the handlers filter by extras; onDestroy
     * unregisters under the same null check that guards this registration.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET");
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceOverallWordFragment.SURE");
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceOverallWordFragment.REDO");
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceOverallWordFragment.PLAY");
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceOverallWordFragment.STOP");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.TAB_CHANGE");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceOverallWordChildFragment.REMOVE_CHECK_ANSWER";
    /**
     * Action of the broadcast sent by sendLrcTypeBroadcast whenever the shown track changes.
     */
    public static final String LRC_TYPE = "com.yctlw.ycwy.fragments.SentenceOverallWordChildFragment.LRC_TYPE";

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SURE checks the current selection, and only for an unsubmitted page whose extras
            // match.
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceOverallWordFragment.SURE")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                int id = intent.getIntExtra("id", 0);
                int parentPosition = intent.getIntExtra("parentPosition", 0);
                if (position == pagePosition && type == SentenceOverallWordChildFragment.this.type
                        && id == SentenceOverallWordChildFragment.this.id && !submit
                        && parentPosition == SentenceOverallWordChildFragment.this.parentPosition) {
                    initSure();

                    // A wrong answer with chances left lowers the count, clears the selection and
                    // shows the remaining chances; otherwise the answer is scored and submitted.
                    if (!isSure && chanceNum != 1) {
                        chanceNum--;
                        userAnswers.clear();
                        Toast.makeText(getContext(), "答案错误,还剩余" + chanceNum + "机会", Toast.LENGTH_SHORT).show();
                    } else {
                        initScore();
                        if (lrcType==-1){//未选择歌词类型时,按题型设置默认类型
                            if (id==0){
                                lrcType=2;
                            }else {
                                lrcType=1;
                            }
                        }
                        // The !submit guard above means this always sets submit to true, which is
                        // then stored in the util's flag for the current mode.
                        submit = !submit;
                        if (isDifficultModel) {
                            sentenceQuestionUtil.setSubmit2(submit);
                        } else {
                            sentenceQuestionUtil.setSubmit(submit);
                        }
                        // Tells the other pages the new submit state, marks this question right or
                        // wrong, and announces the track that is now shown.
                        sendRedoOrSureBroadcast();
                        SendBroadcastUtil.sendCheckAnswerBroadcast(getContext(), isSure, id, type, parentPosition);
                        sendLrcTypeBroadcast();
                    }
                    // The views are refreshed in both branches, so a wrong attempt shows the
                    // cleared selection.
                    initUserAnswerBg();
                    adapter.initView(submit, userAnswers, answers);
                    initLrcType();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET")) {
                // SENTENCE_SET carries no identifiers, so every registered page reloads its
                // mode-dependent state and reports its submit flag.
                initModle();
                sendRedoOrSureBroadcast();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceOverallWordFragment.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                int id = intent.getIntExtra("id", 0);
                int parentPosition = intent.getIntExtra("parentPosition", 0);
                if (position == pagePosition && type == SentenceOverallWordChildFragment.this.type
                        && id == SentenceOverallWordChildFragment.this.id && SentenceOverallWordChildFragment.this.parentPosition == parentPosition) {
                    // REDO restores all three chances, clears the answer and asks for this
                    // question's check mark to be removed.
                    chanceNum = 3;
                    initAnswrs();
                    SendBroadcastUtil.sendRemoveCheckAnswerBroadcast(getContext(), SentenceOverallWordChildFragment.this.id
                            , SentenceOverallWordChildFragment.this.type, SentenceOverallWordChildFragment.this.parentPosition);
                    sendRedoOrSureBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceOverallWordFragment.PLAY")) {
                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                int id = intent.getIntExtra("id", 0);
                int parentPosition = intent.getIntExtra("parentPosition", 0);
                if (position == pagePosition && type == SentenceOverallWordChildFragment.this.type
                        && id == SentenceOverallWordChildFragment.this.id && parentPosition == SentenceOverallWordChildFragment.this.parentPosition) {
                    // PLAY animates the seek bar from its current progress to the segment end,
                    // ticking every 100 ms. Here an end of -1 means the duration minus 300 ms.
                    // With start 2000, end 6000 and progress 1000, the timer runs 3000 ms; a tick
                    // with 2500 ms left sets the progress to 1000 + 3000 - 2500 = 1500.
                    int startTime = sentenceQuestionUtil.getStartTime();
                    int endTime = sentenceQuestionUtil.getEndTime();
                    if (endTime == -1) {
                        endTime = mediaPlayer.getDuration() - 300;
                    }
                    int duration = endTime - startTime;
                    final int progress = seekBar.getProgress();
                    final int millisInFuture = duration - progress;
                    seekBar.setVisibility(View.VISIBLE);
                    // Any running timer is cancelled first so that only one timer drives the bar.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(millisInFuture, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            seekBar.setProgress((int) (progress + millisInFuture - millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {
                            // On finish the bar is reset to zero and hidden, so the next play
                            // starts from the segment start.
                            seekBar.setProgress(0);
                            seekBar.setVisibility(View.GONE);
                        }
                    };
                    countDownTimer.start();
                    // In difficult mode, starting playback clears any unsubmitted answer.
                    if (isDifficultModel) {
                        if (!sentenceQuestionUtil.isSubmit2()) {
                            initAnswrs();
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceOverallWordFragment.STOP")) {

                int position = intent.getIntExtra("position", 0);
                int type = intent.getIntExtra("type", 0);
                int id = intent.getIntExtra("id", 0);
                int parentPosition = intent.getIntExtra("parentPosition", 0);
                if (position == pagePosition && type == SentenceOverallWordChildFragment.this.type
                        && id == SentenceOverallWordChildFragment.this.parentPosition && parentPosition == SentenceOverallWordChildFragment.this.parentPosition) {
                    // STOP only cancels and hides; the progress is kept, so a following PLAY
                    // continues from it.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        seekBar.setVisibility(View.GONE);
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE")) {
                int type = intent.getIntExtra("type", 0);
                int id = intent.getIntExtra("id", 0);
                int parentPosition = intent.getIntExtra("parentPosition", 0);
                //判断数据标志
                if (type == SentenceOverallWordChildFragment.this.type
                        && id == SentenceOverallWordChildFragment.this.parentPosition
                        && parentPosition == SentenceOverallWordChildFragment.this.parentPosition) {
                    // RATE only redraws the rate label from the util.
                    initRate();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.TAB_CHANGE")) {
                String tabTag = intent.getStringExtra("id");
                // TAB_CHANGE carries the tab id as a string; only the visible page of that tab
                // reports its submit state.
                if (tabTag.equals(pId + qId) && isVisibleToUser) {
                    sendRedoOrSureBroadcast();
                }
            }
        }

    };

    /**
     * Shared by the PLAY and STOP handlers, setUserVisibleHint and onDestroy, which all cancel it
     * before replacing it or leaving.
     */
    private CountDownTimer countDownTimer;

    /**
     * For type 0 a score record is written only when none exists under cId, so only the first
     * result is stored. Correct answers score 1.0 for id 0 and 1.2 otherwise in normal mode, 1.2
     * and 1.5 in difficult mode; wrong answers score 0.0. A wrong type-0 answer is added to the
     * error list (flag true); for other types a correct answer removes it (flag false).
     */
    private void initScore() {
        if (type == 0) {
            if (ScoreDaoHelper.getInstance(getContext()).load(cId) == null) {
                ScoreEntity insertScoreEntity = ScoreDaoHelper.getInstance(getContext())
                        .getScoreEntity(cId, mId, pId, qId, lId, tId, sType, pagePosition, 0.0);
                if (isSure) {
                    if (isDifficultModel) {
                        if (id == 0) {
                            insertScoreEntity.setScore(1.2);
                        } else {
                            insertScoreEntity.setScore(1.5);
                        }
                    } else {
                        if (id == 0) {
                            insertScoreEntity.setScore(1.0);
                        } else {
                            insertScoreEntity.setScore(1.2);
                        }
                    }
                } else {
                    insertScoreEntity.setScore(0.0);
                }
                ScoreDaoHelper.getInstance(getContext()).insertOrReplace(insertScoreEntity);
            }
            if (!isSure) {
                MusicApplication musicApplication = MusicApplication.the();
                // Without the application instance there is no user id, so the error list is left
                // unchanged.
                if (musicApplication == null) {
                    return;
                }
                SentenceDataHelperUtil.addOrRemoveErrorSentenceQuestionUtil(getContext(), pId + qId, musicApplication.getUserInfo().getUid(), sentenceQuestionUtil, true, mId);
            }
        } else {
            if (isSure) {
                MusicApplication musicApplication = MusicApplication.the();
                if (musicApplication == null) {
                    return;
                }
                SentenceDataHelperUtil.addOrRemoveErrorSentenceQuestionUtil(getContext(), pId + qId, musicApplication.getUserInfo().getUid(), sentenceQuestionUtil, false, mId);
            }
        }
    }

    /**
     * Resets the current mode's submit flag, clears the shared selection, sets the util's score to
     * -1.0 and redraws. It uses the adapter, so it may only run after onCreateView has created
     * one.
     */
    private void initAnswrs() {
        if (isDifficultModel) {
            sentenceQuestionUtil.setSubmit2(false);
        } else {
            sentenceQuestionUtil.setSubmit(false);
        }
        userAnswers.clear();
        sentenceQuestionUtil.setScore(-1.0);
        submit = false;
        initUserAnswerBg();
        adapter.initView(submit, userAnswers, answers);
        initLrcType();
    }


    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreateView, which only happened when the util was present.
        if (sentenceQuestionUtil != null) {
            unregisterMyReceiver();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page stops its timer and hides the bar; seekBar exists whenever a timer
        // does, because timers are only created by the PLAY handler.
        if (!isVisibleToUser) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                seekBar.setVisibility(View.GONE);
            }
        }
        this.isVisibleToUser = isVisibleToUser;
        // The submit state is reported only once the page is both visible and resumed, whichever
        // of the two happens second.
        if (isVisibleToUser && isResume) {
            sendRedoOrSureBroadcast();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        if (isVisibleToUser) {
            sendRedoOrSureBroadcast();
        }
    }

    private void sendRedoOrSureBroadcast() {
        boolean submit;
        // Reads the flag from the util for the current mode instead of the local field.
        submit = isDifficultModel ? sentenceQuestionUtil.isSubmit2() : sentenceQuestionUtil.getSubmit();
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), submit);
    }

    private void sendPlayBroadcast(boolean isStart) {
        Intent intent = new Intent();
        // The position extra carries parentPosition, and type is fixed at 1 for this page.
        intent.putExtra("position", parentPosition);
        intent.putExtra("type", 1);
        intent.putExtra("isStart", isStart);
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY");
        getContext().sendBroadcast(intent);
    }

    private void sendLrcTypeBroadcast() {
        Intent intent = new Intent();
        intent.setAction(LRC_TYPE);
        intent.putExtra("lrcType", lrcType);
        getContext().sendBroadcast(intent);
    }

}
