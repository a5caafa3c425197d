/*
 * Shows one sentence-building question: the user taps answer options in order, can play the audio,
 * and switches between four lyric views of the sentence. getInstance hands in the question id, the
 * page position, a shared MediaPlayer and a SentenceQuestionUtil, and onCreateView reads the
 * options, the correct answer, the user's picks and the submitted flag from that util. Control
 * then flows through broadcasts. A SURE broadcast carrying this page's position grades the picks,
 * and a settings broadcast re-reads difficult mode. The page sends PLAY, CHECK_ANSWER and LRC_TYPE
 * broadcasts. The receiver is registered in onCreateView and removed in onDestroyView, so the two
 * must stay paired.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.SentenceFragmentAdapter;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.MusicUtil;
import com.alvonor.yctlw.utils.SentenceQuestionUtil;
import com.alvonor.yctlw.utils.Utils;

import java.io.File;
import java.util.List;

/**
 * 连词成句题，每一题的具体界面
 */
public class SentenceFragment extends Fragment implements View.OnClickListener {
    /**
     * Besides identifying the question, the id becomes part of every lyric file name, and in the
     * grading branch an id of 0 picks the English type when lrcType is -1.
     */
    private int id;//当前题目的id
    //句子的歌词
    private LrcBean newWordLrcBean;
    /**
     * Each type's lyrics are parsed by initLrcType the first time that type is shown, then reused
     * while non-null, so switching back and forth does not re-read the file.
     */
    private LrcBean englishWordLrcBean;
    private LrcBean notesWordLrcBean;
    private LrcBean translateWordLrcBean;


    private LinearLayout lrcBg;//歌词背景
    private ImageView newWord;//新词按钮
    private ImageView englishWord;//英文按钮
    private ImageView notesWord;//注释按钮
    private ImageView translateWord;//翻译按钮
    private RelativeLayout speechWord;//读词按钮

    private TextView lrc;//歌词文本
    private ListView listView;//答案列表

    private MediaPlayer mediaPlayer;//播放器
    /**
     * Values are 0 new words, 1 notes, 2 English and 3 translation, matching the switch in
     * initLrcType. It starts at 2, so English is highlighted first.
     */
    private int lrcType = 2;//当前显示的歌词类型

    private SentenceFragmentAdapter adapter;//用来显示答案列表
    /**
     * Order matters in both lists: grading compares them index by index, so the order of the
     * user's taps is the sentence they built.
     */
    private List<Integer> userAnswers;//用户的答案，值为options的下标
    private List<Integer> answers;//正确答案,值为options的下标

    private boolean submit;//是否做出选择 false：正在做题，true:已经做出选择
    private boolean isDifficultModel;//是否是难题模式
    private String musicTitle;//音乐名字，用来获取歌词名
    /**
     * Worked through the grader: wrong answers take it from 3 to 2 and then to 1 with a toast each
     * time. A third wrong answer, seen while it is 1, submits the question as wrong, so the user
     * gets three tries.
     */
    private int chanceNum = 3;//重做机会数量，答错时提示还剩余多少机会
    private int pagePosition;//当前界面的位置

    private SentenceQuestionUtil sentenceQuestionUtil;//存储用户做题信息的类


    /**
     * The fields are set directly on the new instance, not through arguments. The player and the
     * util are the caller's own objects; the player is only asked isPlaying here, while the util's
     * answer lists and submitted flag are read and updated.
     */
    public static SentenceFragment getInstance(int id, int pagePosition, MediaPlayer mediaPlayer, SentenceQuestionUtil sentenceQuestionUtil, String musicTitle) {
        SentenceFragment sentenceFragment = new SentenceFragment();
        sentenceFragment.id = id;
        sentenceFragment.sentenceQuestionUtil = sentenceQuestionUtil;
        sentenceFragment.pagePosition = pagePosition;
        sentenceFragment.musicTitle = musicTitle;
        sentenceFragment.mediaPlayer = mediaPlayer;
        return sentenceFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed when inflating, so layout params from the container are not applied
        // to the root view.
        View view = inflater.inflate(R.layout.sentence_fragment, null);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (sentenceQuestionUtil == null)
            return view;
        initView(view);
        isDifficultModel = Utils.getSentenceDifficultModel(getContext());//是否是难题模式
        // Registered only once the page has its data, so a page rebuilt by the system never grades
        // anything.
        registerMyReceiver();

        //从SentenceQuestionUtil读取用户信息，设置adapter
        userAnswers = sentenceQuestionUtil.getUserAnswers();
        answers = sentenceQuestionUtil.getAnswers();
        submit = sentenceQuestionUtil.getSubmit();
        // The adapter gets the options plus both answer lists and the submitted flag, and it is
        // redrawn later through adapter.initView rather than by building a new adapter.
        adapter = new SentenceFragmentAdapter(getContext(), id, sentenceQuestionUtil.getOptions(), userAnswers, answers, submit);
        listView.setAdapter(adapter);
        // The background is set first, then the lyric type. The lyric file is parsed even before
        // submission, while its text is still hidden.
        initUserAnswerBg();
        initLrcType();
        return view;
    }

    /**
     * 初始化控件位置，添加按钮的点击事件
     */
    private void initView(View view) {
        speechWord = view.findViewById(R.id.sentence_speech_word);
        newWord = view.findViewById(R.id.sentence_fragment_new_word);
        englishWord = view.findViewById(R.id.sentence_fragment_english_word);
        notesWord = view.findViewById(R.id.sentence_fragment_notes_word);
        translateWord = view.findViewById(R.id.sentence_fragment_translate_word);

        lrc = view.findViewById(R.id.sentence_fragment_lrc);
        listView = view.findViewById(R.id.sentence_fragment_list);
        lrcBg = view.findViewById(R.id.sentence_fragment_top_bg_below);

        speechWord.setOnClickListener(this);
        newWord.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In difficult mode, taps are ignored while audio plays, so the user must choose
                // after listening.
                if (isDifficultModel && mediaPlayer.isPlaying()) {
                    return;
                }
                if (!submit) {
                    // Integer.valueOf makes remove drop the element equal to the position.
                    // remove(int) would drop whatever sits at that index. Tapping a picked option
                    // unpicks it, and picking it again puts it last.
                    if (userAnswers.contains(position)) {
                        userAnswers.remove(Integer.valueOf(position));
                    } else {
                        userAnswers.add(position);
                    }
                    // Once submitted, taps change nothing, because picks are frozen after grading.
                    adapter.initView(submit, userAnswers, answers);
                }
            }
        });
    }

    /**
     * 初始化用户答案的背景
     */
    private void initUserAnswerBg() {
        // The sentence text and its background appear only after the question is settled, while
        // the play button shows only during answering.
        if (submit) {
            lrc.setVisibility(View.VISIBLE);
            speechWord.setVisibility(View.GONE);
            lrcBg.setVisibility(View.VISIBLE);
        } else {
            lrc.setVisibility(View.GONE);
            speechWord.setVisibility(View.VISIBLE);
            lrcBg.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化用户选择的歌词类型
     */
    private void initLrcType() {
        // All four icons are reset to the off image first, so exactly one is lit when lrcType is 0
        // to 3. Any other value matches no case, leaving all icons off and the text unchanged.
        newWord.setImageResource(R.drawable.ci_sheng_false);
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        String userdirPath;
        File file;
        switch (lrcType) {
            case 0:    //当前选择歌词类型为新词
                newWord.setImageResource(R.drawable.ci_sheng);
                // The path is the user dir plus "lrc/", musicTitle, the type name from LrcParser
                // and the id, with ".lrc" added. The parser also gets a flag telling it whether
                // the same path plus ".tmp" exists.
                userdirPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(lrcType) + id + ".lrc";
                file = new File(userdirPath + ".tmp");
                if (newWordLrcBean == null) {
                    newWordLrcBean = LrcParser.parserLrcFromFile(userdirPath, file.exists(), "SentenceFragment");   //解析新词类型的歌词
                }
                // The lyric object is passed to initLrcBeanItem with the question's start time,
                // and its result becomes the shown text.
                lrc.setText(LrcParser.initLrcBeanItem(newWordLrcBean, sentenceQuestionUtil.getStartTime()));
                break;
            case 2:      //当前选择歌词类型为英文
                englishWord.setImageResource(R.drawable.ci_ying);
                userdirPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(lrcType) + id + ".lrc";
                file = new File(userdirPath + ".tmp");
                if (englishWordLrcBean == null) {
                    englishWordLrcBean = LrcParser.parserLrcFromFile(userdirPath, file.exists(), "SentenceFragment");   //解析英文类型的歌词
                }
                lrc.setText(LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceQuestionUtil.getStartTime()));
                break;
            case 1:        //当前选择歌词类型为注释
                notesWord.setImageResource(R.drawable.ci_zhu);
                userdirPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(lrcType) + id + ".lrc";
                file = new File(userdirPath + ".tmp");
                if (notesWordLrcBean == null) {
                    notesWordLrcBean = LrcParser.parserLrcFromFile(userdirPath, file.exists(), "SentenceFragment");   //解析注释类型的歌词
                }
                lrc.setText(LrcParser.initLrcBeanItem(notesWordLrcBean, sentenceQuestionUtil.getStartTime()));
                break;
            case 3:      //当前选择歌词类型为翻译
                translateWord.setImageResource(R.drawable.ci_yi);
                userdirPath = MusicUtil.getUserDir() + "lrc/" + musicTitle + LrcParser.getLrcTypeName(lrcType) + id + ".lrc";
                file = new File(userdirPath + ".tmp");
                if (translateWordLrcBean == null) {
                    translateWordLrcBean = LrcParser.parserLrcFromFile(userdirPath, file.exists(), "SentenceFragment");   //解析翻译类型的歌词
                }
                lrc.setText(LrcParser.initLrcBeanItem(translateWordLrcBean, sentenceQuestionUtil.getStartTime()));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The play button only broadcasts PLAY and does not touch mediaPlayer itself.
        if (v == speechWord) {
            sendPlayBroadcast();
        } else if (v == newWord) {  //切换为新词类型，并广播当前歌词类型
            // Tapping the type that is already selected does nothing, which avoids re-rendering
            // and a repeated LRC_TYPE broadcast.
            if (lrcType != 0) {
                lrcType = 0;
                initLrcType();
                sendLrcTypeBroadcast();
            }
        } else if (v == englishWord) {   //切换为英文类型，并广播当前歌词类型
            if (lrcType != 2) {
                lrcType = 2;
                initLrcType();
                sendLrcTypeBroadcast();
            }
        } else if (v == notesWord) {     //切换为注释类型，并广播当前歌词类型
            if (lrcType != 1) {
                lrcType = 1;
                initLrcType();
                sendLrcTypeBroadcast();
            }
        } else if (v == translateWord) {    //切换为翻译类型，并广播当前歌词类型
            if (lrcType != 3) {
                lrcType = 3;
                initLrcType();
                sendLrcTypeBroadcast();
            }
        }
    }


    public static final String CHECK_ANSWER = "com.yctlw.ycwy.NewActivity.SentenceFragment.CHECK_ANSWER";
    public static final String LRC_TYPE = "com.yctlw.ycwy.NewActivity.SentenceFragment.LRC_TYPE";
    public static final String PLAY = "com.yctlw.ycwy.NewActivity.SentenceFragment.PLAY";
    /**
     * Every page registers its own receiver on the activity, so each SURE broadcast reaches all
     * live pages and the position check picks the one to grade.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.SentenceActivity.SURE")) {   //点击确定按钮 评判用户的答案
                // A SURE without a position extra is treated as position 0.
                int position = intent.getIntExtra("position", 0);
                if (position == pagePosition) {
                    boolean isTrue = false;
                    //判断答案是否正确，答案为空时视为不正确
                    if (answers.size() == userAnswers.size()) {
                        for (int i = 0; i < answers.size(); i++) {
                            if (!answers.get(i).equals(userAnswers.get(i))) {
                                isTrue = false;
                                break;
                            }
                            isTrue = true;
                        }
                    }
                    //如果答案不正确，就需要评判重做机会次数
                    if (!isTrue && chanceNum != 1) {    //答案错误且还有重做机会
                        chanceNum--;   //用户重做机会减1
                        // Only the wrong picks are cleared. The adapter is redrawn below, so the
                        // options show as unpicked for the next try.
                        userAnswers.clear();   //清除错误的答案
                        Toast.makeText(getContext(), "答案错误,还剩余" + chanceNum + "机会", Toast.LENGTH_SHORT).show();
                    } else {
                        //歌词类型未设置时，按题目id选择默认类型
                        if (lrcType == -1) {
                            if (id == 0) {
                                lrcType = 2;
                            } else {
                                lrcType = 1;
                            }
                        }
                        submit = true;
                        // The flag is written back to the util, so a page rebuilt later opens
                        // already submitted with its lyrics shown.
                        sentenceQuestionUtil.setSubmit(submit);
                        // The result is broadcast before the lyric type, in that order.
                        sendCheckAnswerBroadcast(isTrue);
                        sendLrcTypeBroadcast();
                    }
                    // These three refreshes run after both a retry and a submission, updating
                    // visibility, option marks and lyric text.
                    initUserAnswerBg();
                    adapter.initView(submit, userAnswers, answers);
                    initLrcType();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET")) {   //连词成句的设置发生了改变
                // Only the difficult-mode flag is refreshed, and it is checked again on the next
                // option tap.
                isDifficultModel = Utils.getSentenceDifficultModel(getContext());
            }
        }
    };

    /**
     * 注册自定义广播
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.SentenceActivity.SURE");
        intentFilter.addAction("com.yctlw.ycwy.views.SentenceSetDialog.SENTENCE_SET");
        // The receiver is registered on the hosting activity and removed in onDestroyView.
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 注销自定义广播
     */
    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered nothing.
        if (sentenceQuestionUtil == null)
            return;
        unregisterMyReceiver();
    }

    /**
     * 发送广播，请求播放音乐
     */
    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        intent.setAction(PLAY);
        // An implicit broadcast identified only by its action, sent through the fragment's
        // context.
        getContext().sendBroadcast(intent);
    }

    /**
     * 发送广播，告知用户答案是否正确
     *
     * @param isTrue 答案是否正确
     */
    private void sendCheckAnswerBroadcast(boolean isTrue) {
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        // Receivers read the correctness from the boolean extra "isTrue".
        intent.putExtra("isTrue", isTrue);
        getContext().sendBroadcast(intent);
    }

    /**
     * 发送当前歌词类型
     */
    private void sendLrcTypeBroadcast() {
        Intent intent = new Intent();
        intent.setAction(LRC_TYPE);
        // The int extra "lrcType" carries the current type code, normally 0 to 3.
        intent.putExtra("lrcType", lrcType);
        getContext().sendBroadcast(intent);
    }
}
