/*
 * Displays one multiple-choice word question as a page: the word's four option translations are
 * shown, and the chosen option is recorded into the WordEnEntity passed in through the fragment
 * arguments. newInstance packs the arguments and onCreate unpacks them. onCreateView registers a
 * broadcast receiver, binds the views, fills in the text and attaches option listeners, and then
 * initAnswerBg picks the hidden or the revealed look. An option tap, or an auto-submit broadcast
 * for this page, goes through initSubmit, which grades only the first answer, reveals it with
 * showAnswer and reports it by broadcast. The error button captures the screen and opens it in
 * ImageEditorActivity.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.entity.WordEnEntity;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;

/**
 * 单词测试界面
 * Use the {@link WordTestFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WordTestFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_MID = "mId";
    private static final String ARG_ADD_TYPE = "addType";
    private static final String ARG_POSITION = "pagePosition";
    private static final String ARG_WORDEN = "wordEn";
    private static final String ARG_NID = "nid";
    private int spNum = 2;
    private String mId;
    private int pagePosition;
    private WordEnEntity wordEnEntity;
    private String nid;
    //init控件
    private Button error;
    private TextView questionA;
    private TextView questionB;
    private TextView questionC;
    private TextView questionD;
    private TextView questionName;
    private ImageView answerBg;
    private TextView wordPhonetic;
    private TextView wordTipTv;
    private Button share;
    /**
     * Lets a broadcast force submission of this page without a tap; it is registered in
     * onCreateView and unregistered in onDestroy.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("WordTestActivity.AUTO_SUBMIT")) {
                // Only the page whose position equals the intent's pagePosition extra reacts, and
                // an intent without that extra counts as page 0. The answer is submitted as -1
                // with membTestType 1, and -1 matches none of the option cases in
                // initAnswerBg(int, boolean), so no option is painted for the pick itself.
                if (intent.getIntExtra("pagePosition", 0) == pagePosition) {
                    initSubmit(-1, null, 1);
                }
            }

        }
    };

    public WordTestFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mId   题目id.
     * @param wordEnEntity  英文单词实体
     * @param pagePosition  页码
     * @return A new instance
     */
    public static WordTestFragment newInstance(String mId, WordEnEntity wordEnEntity, int pagePosition,String nid) {
        WordTestFragment fragment = new WordTestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MID, mId);
        args.putInt(ARG_POSITION, pagePosition);
        args.putSerializable(ARG_WORDEN, wordEnEntity);
        args.putString(ARG_NID, nid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reads wordEnEntity directly, so this fragment has to be built through
        // newInstance.
        if (getArguments() != null) {
            mId = getArguments().getString(ARG_MID);
            pagePosition = getArguments().getInt(ARG_POSITION);
            wordEnEntity = (WordEnEntity) getArguments().getSerializable(ARG_WORDEN);
            nid = getArguments().getString(ARG_NID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewT = inflater.inflate(R.layout.fragment_word_en_child, container, false);
        //注册广播接收器
        registerMyReceiver();
        initView(viewT);
        //开始加载数据
        WordUtil testData = wordEnEntity.getWordUtil();
        // The options list must hold at least four entries. Indexes 0 to 3 map to labels A to D
        // and are the same indexes that initSubmit records as the answer.
        questionA.setText("A、" + wordEnEntity.getOptions().get(0).getWordTranslate());
        questionB.setText("B、" + wordEnEntity.getOptions().get(1).getWordTranslate());
        questionC.setText("C、" + wordEnEntity.getOptions().get(2).getWordTranslate());
        questionD.setText("D、" + wordEnEntity.getOptions().get(3).getWordTranslate());
        // The phonogram fills both the phonetic line and the tip line; showAnswer makes the tip
        // visible only when nid is "17".
        wordPhonetic.setText(testData.getWordPhonogram());
        questionName.setText(testData.getWordName());
        wordTipTv.setText(testData.getWordPhonogram());
        //答题按钮监听
        questionA.setOnClickListener(new View.OnClickListener() {
            // Each option keeps its own history of tap times, so only repeated taps on the same
            // option count toward the triple-tap delete in initSubmit.
            long[] mHints = new long[3];// 初始全部为0

            @Override
            public void onClick(View view) {
                initSubmit(0, mHints, 0);
            }
        });
        questionB.setOnClickListener(new View.OnClickListener() {
            long[] mHints = new long[3];// 初始全部为0

            @Override
            public void onClick(View view) {
                initSubmit(1, mHints, 0);
            }
        });
        questionC.setOnClickListener(new View.OnClickListener() {
            long[] mHints = new long[3];// 初始全部为0

            @Override
            public void onClick(View view) {
                initSubmit(2, mHints, 0);
            }
        });
        questionD.setOnClickListener(new View.OnClickListener() {
            long[] mHints = new long[3];// 初始全部为0

            @Override
            public void onClick(View view) {
                initSubmit(3, mHints, 0);
            }
        });
        // Runs last, so a page rebuilt for an already answered question comes back in its revealed
        // state.
        initAnswerBg();
        return viewT;
    }

    /**
     * In the unanswered look, the word and phonetic lines use INVISIBLE, which keeps their space
     * so the layout does not shift when showAnswer reveals them, while the marker image and the
     * tip use GONE.
     */
    private void initAnswerBg() {
        if (wordEnEntity.isSubmit()) {
            //答过题，显示答案
            showAnswer();
        } else {
            answerBg.setVisibility(View.GONE);
            wordTipTv.setVisibility(View.GONE);
            questionA.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            questionB.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            questionC.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            questionD.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            questionName.setVisibility(View.INVISIBLE);
            wordPhonetic.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * 初始化控件
     *
     * @param view view
     */
    private void initView(View view) {
        questionA = (TextView) view.findViewById(R.id.question_a);
        questionB = (TextView) view.findViewById(R.id.question_b);
        questionC = (TextView) view.findViewById(R.id.question_c);
        questionD = (TextView) view.findViewById(R.id.question_d);
        wordPhonetic = (TextView) view.findViewById(R.id.word_phonetic);
        questionName = (TextView) view.findViewById(R.id.question_name);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.speech_word);
        // The speech area is both hidden and made unclickable, so no audio control is shown or
        // triggered on this test page.
        relativeLayout.setVisibility(View.INVISIBLE);
        relativeLayout.setClickable(false);
        answerBg = (ImageView) view.findViewById(R.id.answer_bg);
        error = (Button) view.findViewById(R.id.word_error);
        share = (Button) view.findViewById(R.id.word_share);
        wordTipTv = (TextView) view.findViewById(R.id.word_tip);

        share.setOnClickListener(this);
        error.setOnClickListener(this);
    }

    /**
     * Paints the correct option first and then, for a wrong answer, the chosen one in red. The two
     * indexes differ in that case, so neither color overwrites the other. Example: answer 2 with
     * myAnswer 0 paints C in the title bar color and A in red.
     */
    private void showAnswer() {
        answerBg.setVisibility(View.VISIBLE);
        questionName.setVisibility(View.VISIBLE);
        wordPhonetic.setVisibility(View.VISIBLE);
        if ("17".equals(nid)) {
            wordTipTv.setVisibility(View.VISIBLE);
        }
        initAnswerBg(wordEnEntity.getAnswer(), true);
        if (wordEnEntity.isRight()) {
            answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        } else {
            answerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            initAnswerBg(wordEnEntity.getMyAnswer(), false);
        }
    }

    /**
     * Colors one option by index: the title bar color when isAnswer is true, red otherwise. An
     * index outside 0 to 3 changes nothing.
     */
    private void initAnswerBg(int answer, boolean isAnswer) {
        int color;
        if (isAnswer) {
            color = R.color.title_bar_bg_color;
        } else {
            color = R.color.red;
        }
        switch (answer) {
            case 0:
                questionA.setTextColor(ContextCompat.getColor(getContext(), color));
                break;
            case 1:
                questionB.setTextColor(ContextCompat.getColor(getContext(), color));
                break;
            case 2:
                questionC.setTextColor(ContextCompat.getColor(getContext(), color));
                break;
            case 3:
                questionD.setTextColor(ContextCompat.getColor(getContext(), color));
                break;
        }
    }

    /**
     * 关联题目答题结果处理
     *
     * @param myAnswer_ 答题结果
     */
    private void initSubmit(int myAnswer_, long[] mHints, int membTestType) {
        // Only the first submission is graded. Later calls fall to the triple-tap branch, so the
        // recorded answer and score stay fixed until redoQuestion resets the entity.
        if (!wordEnEntity.isSubmit()) {
            wordEnEntity.setMyAnswer(myAnswer_);
            wordEnEntity.setSubmit(true);
            // Example: with answer 1, a tap on B (1) is right and scores 0.3, while a tap on D (3)
            // is wrong and scores 0.
            wordEnEntity.setRight(wordEnEntity.getAnswer() == wordEnEntity.getMyAnswer());
            if (wordEnEntity.isRight()) {
                wordEnEntity.setScore(0.3);
            } else {
                wordEnEntity.setScore(0);
            }
            showAnswer();
            // membTestType is 0 for a tap and 1 for an auto-submit. The broadcast also carries
            // pagePosition and isRight, so a listener can tell which page was answered and how.
            sendCheckAnswerBroadcast(membTestType);
        } else {
            // 已答题时，500毫秒内连续点击三次选项则提交删除该选项
            if (mHints != null) {
                // 每次点击时，数组向前移动一位
                System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                // 为数组最后一位赋值
                mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                // The oldest of the last three tap times must lie within 500 ms of now. Example:
                // taps at 1000, 1200 and 1400 leave [1000, 1200, 1400], and 1400 - 1000 = 400 ≤
                // 500, so the request is sent. A fourth tap at 1450 also qualifies, since 1450 -
                // 1200 = 250.
                if (SystemClock.uptimeMillis() - mHints[0] <= 500) {
                    // Sends an identifier built from mId and the entity's tId, plus the tapped
                    // option's name, phonogram and translation joined by spaces.
                    OkhttpUtil.optionDelete(getContext(), mId +"01041"+wordEnEntity.gettId(),
                            wordEnEntity.getOptions().get(myAnswer_).getWordName() + " " + wordEnEntity.getOptions().get(myAnswer_).getWordPhonogram() + " " +
                                    wordEnEntity.getOptions().get(myAnswer_).getWordTranslate());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == share) {

        } else if (v == error) {
            // The editor receives this question's mId along with fixed type, time and screen
            // values; a screenshot is attached below.
            Intent imageIntent = new Intent(getContext(), ImageEditorActivity.class);
            imageIntent.putExtra("mId", mId);
            imageIntent.putExtra("lrcType", LrcParser.getLrcType(5));
            imageIntent.putExtra("time", Utils.playTime(0, 0));
            imageIntent.putExtra("screenType", 1);
            // 通过媒体库插入图片
            Bitmap viewBitmap = Utils.getWindowBitmap(getActivity());
            // The screenshot is saved through the media store so the editor gets it as a URI.
            // insertImage returns null when saving fails, and then the editor is not opened.
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                    viewBitmap, null, null);
            if (imagePath == null) {
                return;
            }
            imageIntent.setData(Uri.parse(imagePath));
            startActivity(imageIntent);
        }
    }

    private void sendCheckAnswerBroadcast(int membTestType) {
        // Empty strings and 0 fill the group fields; only the test type, the page position and the
        // result vary between calls.
        SendBroadcastUtil.sendQuestionGroupsCheckAnswerBroadcast(getContext(), "", "", membTestType, 0, pagePosition, wordEnEntity.isRight());
    }

    //注册广播接收器
    private void registerMyReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("WordTestActivity.AUTO_SUBMIT");
        getActivity().registerReceiver(myReceiver, mFilter);
    }

    //取消广播接收器注册
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(myReceiver);
    }

    // 重做题目，页面和数据重置，重新填充
    private void redoQuestion() {
        // Setting myAnswer to -1 and clearing the submitted flag makes the next option tap graded
        // again; initAnswerBg then restores the hidden gray look.
        wordEnEntity.setMyAnswer(-1);
        wordEnEntity.setRight(false);
        wordEnEntity.setSubmit(false);
        wordEnEntity.setScore(0);
        initAnswerBg();
    }
}
