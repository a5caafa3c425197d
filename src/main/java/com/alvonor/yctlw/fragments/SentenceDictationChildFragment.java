/*
 * Runs one page of a sentence-dictation pager, where the learner rebuilds a sentence word by word
 * by typing letters on a popup keyboard or by speaking, and then has the page graded. getInstance
 * sets every field before onCreateView runs, and onCreateView calls initView and then initModel
 * before it builds the TagAdapter that draws one slot per answer word. Each word's answers,
 * selected slot and submitted flag are read from and written back to sentenceSortUtil, in one of
 * two separate state sets chosen by dictateModel. Only the last 12 word slots can be edited;
 * earlier slots are filled with the answer. The parent screen drives submit, redo, mode change,
 * stop and animation through broadcasts, and this page broadcasts back its playback, share and
 * submit results.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.gson.SSoundResultGson;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.SSoundDetailUtil;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Objects;

/**
 * @功能 单句听写的单个页面
 */
public class SentenceDictationChildFragment extends Fragment implements View.OnClickListener {
    /**
     * Action sent by sendPlayBroadcast, with the page position, type, time, pId and qId as extras,
     * so the receiver can tell which page asked for playback.
     */
    public static final String PLAY_MUSIC = "com.yctlw.ycwy.fragments.SentenceDictationChildFragment.PLAY_MUSIC";
    /**
     * Holds the sentence's answer words, one entry per slot, and its per-mode user state; when it
     * is null, onCreateView builds no slots and only shows an error toast.
     */
    private SentenceSortUtil sentenceSortUtil;
    private String musicTitle;
    private String mId;
    private String pId;
    private String qId;
    private String lId;
    private int sType;
    private String uId;
    private TagFlowLayout tagFlowLayout;
    private View answerView;
    private ImageView checkAnswerBg;
    private ImageView englishWord;
    private ImageView translateWord;
    private ImageView notesWord;
    private ImageView newWord;
    private RelativeLayout speechWordBg;
    private TextView lrcTv;
    private LinearLayout report_error;
    private LinearLayout cleanAnswer;
    private LinearLayout checkLrcBg;
    private Button rateBt;
    private TextView sentenceId;
    private RelativeLayout recordBg;
    private ImageView record;
    private TextView shareTv;
    private TextView userSubmitTv;

    /**
     * 页面类型
     */
    private int type;
    /**
     * Besides its use as a submit key, a value of 5 picks the mode by difficulty, 2 forces
     * dictateModel, and 3 or 4 on a type-0 page means checkpoint play.
     */
    private int addType;//当前加入题类型
    private int pagePosition;//当前页面位置
    private int clearanceNum;//闯关第几次
    private String nId;
    private double userCapacity;//用户能力值
    /**
     * Entries are matched by getSubmitType and addType; setNewSubmitScore raises the stored score
     * and setUserSubmitTv chooses the label from it.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;//用户已有提交分数的记录
    private double questionScore;//题目满分值

    /**
     * 用于控制当前歌词显示的类型
     */
    private int lrcType = 2;
    /**
     * Taken from sentenceSortUtil for the active mode, with one string per answer word;
     * checkAnswer and the adapter index it in step with getAnswers.
     */
    private List<String> userAnswers;//用户答案


    /**
     * -----------控制是否选择难度模式以及难度模式的判断--------------------
     */
    private boolean dictateModel;

    /**
     * -----------控制用户单句提交是否答对和答错,并获取不同模式的状态------------------
     */
    private boolean isSubmit;//是否提交
    /**
     * Set by checkAnswer: true only when every slot equals its answer word.
     */
    private boolean isTrue;//是否答对
    /**
     * Counts SURE presses for one attempt: wrong at 3 gives 2, wrong at 2 gives 1, and the press
     * made at 1 is graded whatever the result, so there are at most three presses.
     */
    private int sureNum = 3;//剩余答题机会
    private MessageDialog errorMessageDialog;//确认答题错误的后的提示信息


    /**
     * --------------控制自定义键盘的输入--------------------------------
     */
    private PopupKeyboardUtil popupKeyboardUtil;
    /**
     * The popup keyboard is attached to this field; the input listener empties it after each
     * character, so the typed word itself lives only in userAnswers.
     */
    private EditText keyBoardEdit;//键盘输入框
    /**
     * Set when the page becomes visible before its view exists; onResume then finishes setting the
     * speech text and focus.
     */
    private boolean isForce;//页面可见后是否需要设置评测文本并聚焦输入框
    /**
     * Holds the focused slot index at index 0; it is set to -1 briefly after a speech result so
     * that toNextPosition starts from slot 0.
     */
    private List<Integer> selectOption;//当前选择聚焦的位置
    /**
     * Copied from setUserVisibleHint; the focus listener shows the keyboard only while this is
     * true.
     */
    private boolean isVisibleToUser;


    /**
     * -------------控制音频播放和录音播放的动画------------------------
     */
    private String[] lIds;
    /**
     * True between the speech engine's onBegin and onEnd; while it is true, the play button does
     * nothing.
     */
    private boolean isEngine;//是否正在语音输入
    private Animation rotate;//旋转动画
    private MediaPlayer mediaPlayer;
    /**
     * The correct and incorrect prompts are rewound with seekTo(0) before each start, so a
     * repeated prompt always plays from the beginning.
     */
    private MediaPlayer trueMediaPlayer;
    private MediaPlayer falseMediaPlayer;
    /**
     * Reset to 3 whenever a slot is selected or advanced. Each wrong three-letter prefix lowers
     * it, but never below 0, and at 0 a checkpoint page blanks the slot.
     */
    private int inputErrorNum = 3;//剩余输入错误次数
    /**
     * Created lazily by initInputCountDownTimer and reused after that.
     */
    private MyCountDownTimer myCountDownTimer;

    /**
     * Cancelled by the STOP broadcast when it is not null.
     */
    private CountDownTimer countDownTimer;




    /**
     * -----------------------------------------------------------
     *
     * @param pagePosition : 当前ViewPage页面的位置
     * @param mediaPlayer : 播放原音的实例
     * @param sentenceSortUtil : 单句实例
     * @param type : 当前页面的类型
     * @param clearanceNum : 闯关第几次
     * @param userCapacity : 用户能力值
     * ---------------------------------------------------------
     */
    public static SentenceDictationChildFragment getInstance(int pagePosition, MediaPlayer mediaPlayer, SentenceSortUtil sentenceSortUtil, String musicTitle, String mId,
                                                             int type, String pId, String qId, String[] lIds, int sType, int addType, String uId, MediaPlayer trueMediaPlayer, MediaPlayer falseMediaPlayer, int clearanceNum, String nId, double userCapacity, List<UserSubmitGson.ListBean> userSubmitList,double questionScore) {
        // The values are written straight to fields rather than to an arguments Bundle, and
        // onCreateView depends on sentenceSortUtil having been set here.
        SentenceDictationChildFragment sentenceSortFragment = new SentenceDictationChildFragment();
        sentenceSortFragment.sentenceSortUtil = sentenceSortUtil;
        sentenceSortFragment.pagePosition = pagePosition;
        sentenceSortFragment.musicTitle = musicTitle;
        sentenceSortFragment.mediaPlayer = mediaPlayer;
        sentenceSortFragment.mId = mId;
        sentenceSortFragment.type = type;
        sentenceSortFragment.pId = pId;
        sentenceSortFragment.qId = qId;
        sentenceSortFragment.lIds = lIds;
        sentenceSortFragment.sType = sType;
        sentenceSortFragment.uId = uId;
        sentenceSortFragment.addType = addType;
        sentenceSortFragment.trueMediaPlayer = trueMediaPlayer;
        sentenceSortFragment.falseMediaPlayer = falseMediaPlayer;
        sentenceSortFragment.clearanceNum = clearanceNum;
        sentenceSortFragment.nId = nId;
        sentenceSortFragment.userCapacity = userCapacity;
        sentenceSortFragment.userSubmitList = userSubmitList;
        sentenceSortFragment.questionScore = questionScore;
        return sentenceSortFragment;
    }

    /**
     * Only onError acts: when synthesis fails, it shows a toast and asks for the original audio
     * from time 0.
     */
    private final SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onCompleted(MediaPlayer mp) {
        }

        @Override
        public void onError(String error) {
            L.t(getContext(), "后台未合成语音，已转为播放原生语音");
            sendPlayBroadcast(0);
        }
    };
    /**
     * Created on the first play tap, in playOnClick.
     */
    private SyntheticAudio syntheticAudio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered before the null check, so a page without data still receives
        // broadcasts; onReceive returns early for it, and onDestroyView unregisters it.
        View rootView = inflater.inflate(R.layout.fragment_sentence_dictation_child, container, false);
        registerMyReceiver();
        if (sentenceSortUtil != null) {
            initView(rootView);//初始化视图
            initModel();
            // A rotation applied to the record icon while speech input is running.
            rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
            int endTime = sentenceSortUtil.getEndTime();
            sentenceSortUtil.getStartTime();
            if (endTime == -1) {
                mediaPlayer.getDuration();
            }
            // Shows the sentence id followed by its difficulty in brackets.
            sentenceId.setText(sentenceSortUtil.getSentenceId()+"(难度:"+sentenceSortUtil.getDiff()+")");
            // The keyboard is attached to keyBoardEdit and its speech engine is set up before any
            // listener is registered on it.
            popupKeyboardUtil = new PopupKeyboardUtil(getActivity(), false);
            popupKeyboardUtil.attachTo(keyBoardEdit, false);
            popupKeyboardUtil.initEngine();
            popupKeyboardUtil.setEngineListener(new InterfaceUtil.EngineListener() {
                // Ignored after submit; otherwise it pauses the shared original-audio player and
                // shows the spinning record icon.
                @Override
                public void onBegin() {
                    if (!isSubmit) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        isEngine = true;
                        recordBg.setVisibility(View.VISIBLE);
                        record.setAnimation(rotate);
                    }
                }

                @Override
                public void onResult(String string) {
                    if (!isSubmit && !TextUtils.isEmpty(string)) {
                        SSoundResultGson data = new Gson().fromJson(string, new TypeToken<SSoundResultGson>() {
                        }.getType());
                        List<SSoundDetailUtil> details = data.result.details;
                        if (details != null) {
                            for (int i = 0; i < details.size(); i++) {
                                if (details.get(i).score >= 60 && i < userAnswers.size()) {
                                    userAnswers.set(i, sentenceSortUtil.getAnswers().get(i));
                                }
                            }
                            selectOption.clear();
                            selectOption.add(-1);
                            toNextPosition();
                        }
                    }
                }

                @Override
                public void onEnd(int errno, String errMsg) {
                    if (!isSubmit) {
                        isEngine = false;
                        recordBg.setVisibility(View.GONE);
                        record.clearAnimation();
                    }
                }
            });
            // The custom keyboard follows focus, but only on a visible, unsubmitted page, so a
            // page offscreen in the pager does not open it.
            keyBoardEdit.setOnFocusChangeListener((view, focus) -> {
                if (!isSubmit && isVisibleToUser) {
                    if (focus) {
                        L.d(popupKeyboardUtil.toString()+"----------"+pagePosition+"------"+keyBoardEdit.toString());
                        popupKeyboardUtil.showSoftKeyboard();
                    } else {
                        popupKeyboardUtil.hideSoftKeyboard();
                    }
                }
            });
            // When the keyboard reports that input is finished, focus moves to the next incomplete
            // slot.
            popupKeyboardUtil.setInputOverListener(string -> toNextPosition());
            //控制输入监听事件
            popupKeyboardUtil.setInputListener((input, inputState) -> {
                // Each key press is applied to the focused slot; the answer word and the typed
                // text are compared only by length first.
                String answer = sentenceSortUtil.getAnswers().get(selectOption.get(0));//获取使用者当前点击的答案
                String userAnswer = userAnswers.get(selectOption.get(0));
                //判断答案的长度是否一样
                if (userAnswer.length() != answer.length()) {
                    //判断答案是否为符号,如果是符号，则自动添加
                    char[] word = answer.toCharArray();
                    // Marks that one letter has already been accepted, so that when the loop next
                    // reaches a letter position it stops and does not consume the same key twice.
                    boolean isClear = false;
                    for (int i = 0; i < word.length; i++) {
                        // Acts only where i equals the typed length; since appending grows that
                        // length, the loop walks forward and appends punctuation from the answer.
                        // For example, with answer it's, typed it and key s, it appends the
                        // apostrophe and then s, giving it's.
                        if (i == userAnswer.length()) {
                            if (Utils.isLetter(String.valueOf(word[i]))) {
                                if (isClear) {
                                    break;
                                }
                                //判断当前用户输入的是否为字母,不是字母则不允许输入
                                if (Utils.isLetter(input) || input.equals("\t")) {
                                    userAnswer += input;
                                } else {//清空当前输入
                                    Editable text = keyBoardEdit.getText();
                                    text.clear();
                                    text.append("");
                                    break;
                                }
                                Editable text = keyBoardEdit.getText();
                                text.clear();
                                text.append("");
                                isClear = true;
                            } else {
                                userAnswer += String.valueOf(word[i]);
                            }
                        }
                    }
                    /**
                     * 判断当前状态如果为默化模式，则达到自动纠错的功能,完成前三个字母
                     */
                    if (dictateModel) {
                        // Checks only when the pure answer is longer than 3 characters and at
                        // least 3 have been typed. For example, with answer because and typed bec,
                        // the word is completed; with bek, the incorrect prompt plays, the text is
                        // cut to its first 3 characters and one error is used.
                        String ua = Utils.pureString(answer);//纯净答案
                        String au = Utils.pureString(userAnswer);//纯净用户输入
                        //---------------------------------------------
                        if (ua.length() > 3 && au.length() >= 3) {
                            if (ua.substring(0, 3).equals(au.substring(0, 3))) {
                                // 输入正确
                                trueMediaPlayer.seekTo(0);
                                trueMediaPlayer.start();
                                userAnswer = answer;
                            } else {//输入错误
                                falseMediaPlayer.seekTo(0);
                                falseMediaPlayer.start();
                                userAnswer = userAnswer.substring(0, 3);
                                if (inputErrorNum != 0) {
                                    inputErrorNum--;
                                }
                                // On a checkpoint page with no errors left, shows the correct word
                                // and empties the slot so it must be typed again.
                                if (isLastInput()) {//判断是否为最后一次输入机会
                                    L.t(getContext(), "答案错误,正确答案为:" + answer, Gravity.CENTER);
                                    userAnswer = "";
                                }
                            }
                        }
                    }
                    //-------------------------------------------------------------
                    userAnswers.set(selectOption.get(0), userAnswer);
                    if (userAnswer.equals(answer)) {
                        toNextPosition();
                    } else {
                        adapter.notifyDataChanged();
                    }
                } else {
                    // The slot is already as long as its answer, so the key is dropped; only a tab
                    // still moves focus to the next slot.
                    Editable text = keyBoardEdit.getText();
                    text.clear();
                    text.append("");
                    if (input.equals("\t")) {
                        toNextPosition();//聚焦下一个输入框
                    }
                }
            });
            // Key code -5 cuts the slot back to before its last letter or tab, which also removes
            // punctuation after it: it's becomes it', and then it' becomes i.
            popupKeyboardUtil.setItemListener(code -> {
                if (code == -5) {
                    String userAnswer = userAnswers.get(selectOption.get(0));
                    char[] word = userAnswer.toCharArray();
                    for (int i = word.length - 1; i >= 0; i--) {
                        if (Utils.isLetter(String.valueOf(word[i])) || String.valueOf(word[i]).equals("\t")) {
                            userAnswer = userAnswer.substring(0, i);
                            break;
                        }
                    }
                    userAnswers.set(selectOption.get(0), userAnswer);
                    adapter.notifyDataChanged();
                }
            });
            // Draws each answer word with the typed characters, then the answer's punctuation, and
            // an asterisk for each missing letter. For example, answer it's with typed i shows
            // i*'*.
            adapter = new TagAdapter<String>(sentenceSortUtil.getAnswers()) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.sentence_overall_dictate_tag_flow_item, tagFlowLayout, false);
                    FrameLayout bg = v.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg1);
                    TextView content = v.findViewById(R.id.sentence_dictation_child_fragment_user_answer1);
                    String userAnswer = userAnswers.get(position);
                    char[] as = s.toCharArray();
                    char[] ans = userAnswer.toCharArray();
                    String userAnswerStr = "";
                    //-----------------------------------------
                    for (int i = 0; i < as.length; i++) {
                        if (ans.length > i) {
                            userAnswerStr += String.valueOf(ans[i]);
                        } else {
                            if (!Utils.isLetter(String.valueOf(as[i]))) {
                                userAnswerStr += String.valueOf(as[i]);
                            } else {
                                userAnswerStr += "*";
                            }
                        }
                    }
                    if (isSubmit) {
                        content.setText(userAnswerStr);
                    } else {
                        // Before submit, only editable slots that have typed text are coloured:
                        // the whole text blue when the length is full, otherwise the part before
                        // the first asterisk.
                        if (position >= sentenceSortUtil.getAnswers().size() - 12) {
                            if (TextUtils.isEmpty(userAnswer)) {
                                content.setText(userAnswerStr);
                            } else {
                                String shtml;
                                if (userAnswer.length() == s.length()) {
                                    shtml = "<font color='#0000FF'>" + userAnswerStr + "</font>";
                                } else {
                                    shtml = "<font color='#0000FF'>" + userAnswerStr.substring(0, userAnswerStr.indexOf("*")) + "</font>" + userAnswerStr.substring(userAnswerStr.indexOf("*"));
                                }
                                Spanned sp;
                                // Html.fromHtml takes a flags argument from API N onward; older
                                // devices use the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    sp = Html.fromHtml(shtml, Html.FROM_HTML_MODE_COMPACT);
                                } else {
                                    sp = Html.fromHtml(shtml);
                                }
                                content.setText(sp);
                            }
                        } else {
                            content.setText(userAnswerStr);
                        }
                    }
                    // The focused slot gets the highlight colour and every other slot the normal
                    // background.
                    if (selectOption.contains(position)) {
                        bg.setBackground(ContextCompat.getDrawable(getContext(), R.color.FFE56F));
                    } else {
                        bg.setBackground(ContextCompat.getDrawable(getContext(), R.color.background));
                    }
                    // After submit, each slot is coloured by whether it matches its answer word;
                    // before submit, every slot uses one neutral colour.
                    if (isSubmit) {
                        if (sentenceSortUtil.getAnswers().get(position).equals(userAnswers.get(position))) {
                            content.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                        } else {
                            content.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        }
                    } else {
                        content.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                    }
                    return v;
                }

                // Returning false means no tag starts out selected in the flow layout; selection
                // is tracked in selectOption instead.
                @Override
                public boolean setSelected(int position, String s) {
                    return false;
                }
            };
            tagFlowLayout.setAdapter(adapter);
            // Taps go through OnClick so that single and double taps can be told apart.
            tagFlowLayout.setOnTagClickListener((view, position, parent) -> {
                OnClick(position);
                return false;
            });
        } else {
            // With no sentence data, only this toast is shown, and rootView is returned without
            // slots.
            L.t(getContext(), "初始化数据出错");
        }
        return rootView;
    }

    //--------------------单击和双击事件-------------------------------

    //记录第一次点击
    private long firstClickTime = 0;
    /**
     * Together with firstClickTime, this lets a second tap be matched against the first one on the
     * same slot.
     */
    private int firstClickPosition = -1;
    /**
     * Read by the handler so that a single tap already queued is dropped once a double tap has
     * happened.
     */
    private boolean isDoubleClick;

    private void OnClick(final int position) {
        // Double-tap detection uses a 200 ms window. A second tap on the same slot inside it clears
        // that slot, but only when the position is an editable slot. A single tap
        // is only acted on 200 ms later, and only if no second tap arrived in the meantime.
        if ((firstClickTime > 0) && (System.currentTimeMillis() - firstClickTime) < 200
                && position == firstClickPosition) {//双击事件
            if ((sentenceSortUtil.getAnswers().size() - 12) <= position) {
                firstClickTime = 0;
                isDoubleClick = true;
                redoAnswer(position);
            }
        } else {//单击事件
            //启动一次单击延时事件
            firstClickTime = System.currentTimeMillis();
            firstClickPosition = position;
            // Captured so the delayed check can tell whether a newer tap or a double tap has
            // replaced this one.
            final long clickTime = firstClickTime;
            isDoubleClick = false;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        //延迟200ms后按单击处理
                        Thread.sleep(200);
                        // A double tap sets firstClickTime to 0 and a newer tap sets a new value;
                        // either one cancels this pending single tap.
                        if (firstClickTime != clickTime) return;
                        firstClickTime = 0;
                        // The slot position is carried in message.what for the handler to read.
                        Message message = new Message();
                        message.what = position;
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }).start();
        }
    }

    //-------------------------------------------------------------

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //处理单击的逻辑
            if (!isDoubleClick) {
                int position = msg.what;
                // Only editable slots can be selected; selection resets the error count and
                // requests focus, and the focus listener then opens the keyboard.
                if ((sentenceSortUtil.getAnswers().size() - 12) <= position) {
                    keyBoardEdit.requestFocus();
                    selectOption.clear();
                    selectOption.add(position);
                    inputErrorNum = 3;
                    adapter.notifyDataChanged();
                }
            }
        }
    };

    //自动聚焦下一个有效点
    private void toNextPosition() {
        // Starts from the focused slot and runs checkAnswer at each step, stopping on the last
        // slot or when the whole sentence is right. It recurses past slots whose length is already
        // complete: with 5 slots, focus on 2 and slot 3 full, it lands on 4.
        int position = selectOption.get(0);
        // Each new slot starts again with 3 input errors allowed.
        inputErrorNum = 3;
        checkAnswer();
        if (position == (sentenceSortUtil.getAnswers().size() - 1) || isTrue) {
            adapter.notifyDataChanged();
            keyBoardEdit.clearFocus();
        } else {
            selectOption.clear();
            selectOption.add(position + 1);
            if (userAnswers.get(position + 1).length() == sentenceSortUtil.getAnswers().get(position + 1).length()) {
                toNextPosition();
            } else {
                adapter.notifyDataChanged();
            }
        }
    }

    /**
     * A single one-second timer, cancelled and restarted on each call, so only the latest pending
     * answer write runs.
     */
    private void initInputCountDownTimer(int position,String ua){
        if(myCountDownTimer==null){
            myCountDownTimer = new MyCountDownTimer(1000,1000);
        }
        myCountDownTimer.cancel();
        myCountDownTimer.setMyAnswer(position,ua);
        myCountDownTimer.start();
    }

    /**
     * An inner class so that onFinish can write into the fragment's userAnswers and redraw its
     * adapter.
     */
    public class MyCountDownTimer extends CountDownTimer {
        /**
         * 计时结束后将指定位置的答案写回
         */
        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        private int position;
        private String myAnswer;

        public void setMyAnswer(int position, String myAnswer) {
            this.position = position;
            this.myAnswer = myAnswer;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // When the second is up, writes the stored text into its slot, redraws, and restores
            // the error count.
            userAnswers.set(position, myAnswer);
            adapter.notifyDataChanged();
            inputErrorNum = 3;
        }
    }

    /**
     * Binds the views; every clickable one is handled by onClick.
     */
    private void initView(View rootView) {
        keyBoardEdit = rootView.findViewById(R.id.sentence_dictation_child_fragment_user_answer_edit);//自定义键盘编辑框
        tagFlowLayout = rootView.findViewById(R.id.sentence_dictation_child_fragment_user_answer);
        answerView = rootView.findViewById(R.id.sentence_dictation_child_fragment_user_answer_view);
        checkAnswerBg = rootView.findViewById(R.id.sentence_dictation_child_fragment_check_user_answer);
        checkLrcBg = rootView.findViewById(R.id.sentence_dictation_child_fragment_top_bg_below);
        englishWord = rootView.findViewById(R.id.sentence_dictation_child_fragment_english_word);
        notesWord = rootView.findViewById(R.id.sentence_dictation_child_fragment_notes_word);
        translateWord = rootView.findViewById(R.id.sentence_dictation_child_fragment_translate_word);
        newWord = rootView.findViewById(R.id.sentence_dictation_child_fragment_new_word);
        speechWordBg = rootView.findViewById(R.id.sentence_dictation_child_fragment_speech_word);
        lrcTv = rootView.findViewById(R.id.sentence_dictation_child_fragment_lrc);
        report_error = rootView.findViewById(R.id.report_error);
        cleanAnswer = rootView.findViewById(R.id.sentence_dictation_child_fragment_clean_user_answer);
        rateBt = rootView.findViewById(com.alvonor.yctlw.R.id.sentence_fragment_rate);
        sentenceId = rootView.findViewById(R.id.sentence_dictation_child_fragment_id);
        recordBg = rootView.findViewById(com.alvonor.yctlw.R.id.sentence_dictation_child_fragment_record_bg);
        record = rootView.findViewById(com.alvonor.yctlw.R.id.sentence_dictation_child_fragment_record);
        shareTv = rootView.findViewById(R.id.sentence_dictation_child_fragment_share);
        userSubmitTv = rootView.findViewById(R.id.user_submit_tv);
        /**
         * 日语清空音标标签
         */
        if (MusicApplication.isJapan) {
            // On Japanese builds, the phonetic label is emptied.
            TextView word_phonetic = rootView.findViewById(R.id.word_phonetic);
            word_phonetic.setText("");
        }
        /***
         * 题目满分值不大于500分则显示输入提示
         */
        TextView questionTipTv = rootView.findViewById(R.id.question_tip_tv);
        if (questionScore > 500) {
            questionTipTv.setVisibility(View.GONE);
        } else {
            questionTipTv.setVisibility(View.VISIBLE);
            // Even pages show the uppercase hint and odd pages the voice-input hint, so page 0 and
            // page 1 differ.
            if (pagePosition % 2 == 0) {
                questionTipTv.setText("长按字母输入大写");
            } else {
                questionTipTv.setText("长按空格语音输入");
            }
        }

        // Every click listener points at this fragment's onClick, which compares the clicked view
        // with these fields.
        speechWordBg.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        cleanAnswer.setOnClickListener(this);
        report_error.setOnClickListener(this);
        newWord.setOnClickListener(this);
        shareTv.setOnClickListener(this);
    }

    /**
     * 初始化模式的加载,将上次已经提交的答案回显
     */
    private void initModel() {
        /***
         * addType为5时，按句子难度是否高于用户能力值决定模式
         */
        if(addType==5){
            // For example, difficulty 3.5 against a capacity of 3.0 turns dictateModel on; the lId
            // set here is set again below once the mode is final.
            dictateModel = sentenceSortUtil.getDiff() > userCapacity;
            lId = lIds[0];
        }else{
            // Outside addType 5, the saved preference decides, except that addType 2 always uses
            // dictateModel.
            dictateModel = Utils.getDictateDifficultModel(getContext());//判断那个模式
            if (addType == 2) {
                dictateModel = true;
            }
            if (dictateModel) {
                lId = lIds[0];
            } else {
                lId = lIds[1];
            }
        }
        //--判断是否是闯关,判断当前闯关所处的模式
        if (isCheckpoint()) {
            // Checkpoint pages use dictateModel only on the first run, when clearanceNum is 1, and
            // the other mode after that.
            dictateModel = clearanceNum == 1;
        }
        /**
         * 按当前模式读取对应的答题状态
         */

        if (dictateModel) {
            // Loads the submitted flag, selection and answers of the active mode, so that
            // switching mode through the DICTATE_SET broadcast shows the other mode's progress.
            isSubmit = sentenceSortUtil.getIsSubmit();
            selectOption = sentenceSortUtil.getSelectOption();
            userAnswers = sentenceSortUtil.getUserAnswers();
            lId = lIds[0];
        } else {
            lId = lIds[1];
            isSubmit = sentenceSortUtil.isSubmit2();
            selectOption = sentenceSortUtil.getSelectOption2();
            userAnswers = sentenceSortUtil.getUserAnswers2();
        }

        // On first use, slots before the last 12 and words without letters are filled with their
        // answer, and the rest are left empty. With 15 words, slots 0 to 2 are filled and focus
        // starts at 3; with 12 or fewer words, nothing is filled and focus starts at 0.
        if (userAnswers.size() == 0) {
            for (int i = 0; i < sentenceSortUtil.getAnswers().size(); i++) {
                if(i<sentenceSortUtil.getAnswers().size()-12){
                    userAnswers.add(sentenceSortUtil.getAnswers().get(i));
                }else{
                    if(isLetter(sentenceSortUtil.getAnswers().get(i).toCharArray())){
                        userAnswers.add("");
                    }else{
                        userAnswers.add(sentenceSortUtil.getAnswers().get(i));
                    }
                }
            }
            selectOption.clear();
            selectOption.add(sentenceSortUtil.getAnswers().size() > 12 ? sentenceSortUtil.getAnswers().size() - 12 : 0);
        }
        setUserAnswerTv();
        initLrcType();
        initLrcBg();
        initRate();
        // A page that is already submitted shows its result icon at once; checkAnswer chooses the
        // correct or wrong image.
        if (isSubmit) {
            checkAnswer();
            checkAnswerBg.setVisibility(View.VISIBLE);
        } else {
            checkAnswerBg.setVisibility(View.GONE);
        }
        // The adapter is still null on the call from onCreateView and exists on later calls made
        // from the DICTATE_SET broadcast.
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
        setUserSubmitTv();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a page that became visible before its view was built; after 500 ms it passes the
        // English sentence and id to the keyboard's speech engine and focuses the input.
        if (isForce) {
            if (!isSubmit) {
                new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if (isForce) {
                            String s1 = sentenceSortUtil.getEnContent();
                            popupKeyboardUtil.setEngineString(s1, "en.sent.score", sentenceSortUtil.getSentenceId());
                            keyBoardEdit.requestFocus();
                            isForce = false;
                        }
                    }
                }.start();
            }
        }
    }

    private void setUserAnswerTv() {
        // The clear button and the answer view are shown only while a slot is selected.
        if (selectOption.size() > 0) {
            cleanAnswer.setVisibility(View.VISIBLE);
            answerView.setVisibility(View.VISIBLE);
        } else {
            cleanAnswer.setVisibility(View.GONE);
            answerView.setVisibility(View.GONE);
        }
    }

    //判断用户答案是否正确
    private void checkAnswer() {
        // Compares every slot, so userAnswers must be at least as long as the answer list; it sets
        // the icon image, and callers decide whether to show it.
        List<String> answers1 = sentenceSortUtil.getAnswers();
        List<String> answers2 = userAnswers;
        isTrue = true;
        // 判断答案的对错
        for (int i = 0; i < answers1.size(); i++) {
            if (!answers1.get(i).equals(answers2.get(i))) {
                isTrue = false;
                break;
            }
        }
        if (isTrue) {
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        } else {
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
        }
    }

    /**
     * ---------------------------当前歌词设置---------------------------------
     */
    private TagAdapter<String> adapter;

    //初始化单句答题的歌词背景状态
    private void initLrcBg() {
        // Once submitted, the lyric text and its language bar replace the play button; before
        // that, only the play button shows.
        if (isSubmit) {
            lrcTv.setVisibility(View.VISIBLE);
            speechWordBg.setVisibility(View.GONE);
            checkLrcBg.setVisibility(View.VISIBLE);
        } else {
            lrcTv.setVisibility(View.GONE);
            speechWordBg.setVisibility(View.VISIBLE);
            checkLrcBg.setVisibility(View.GONE);
        }
    }

    //初始化单句答题歌词的语言
    private void initLrcType() {
        // Resets all four language icons to their off state and then highlights the one for
        // lrcType: 0 uses getMakeContent, 1 getCommentContent, 2 getEnContent and 3 getCnContent.
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        newWord.setImageResource(R.drawable.ci_sheng_false);
        String cnContent = "";
        switch (lrcType) {
            case 0:
                newWord.setImageResource(R.drawable.ci_sheng);
                cnContent = sentenceSortUtil.getMakeContent();
                break;
            case 1:
                notesWord.setImageResource(R.drawable.ci_zhu);
                cnContent = sentenceSortUtil.getCommentContent();
                break;
            case 2:
                englishWord.setImageResource(R.drawable.ci_ying);
                cnContent = sentenceSortUtil.getEnContent();
                break;
            case 3:
                translateWord.setImageResource(R.drawable.ci_yi);
                cnContent = sentenceSortUtil.getCnContent();
                break;
        }
        lrcTv.setText(Utils.getSpanned(cnContent));
    }


    private void initRate() {
        String rate = "";
        // A rate of -1 shows dashes; otherwise, for example, 85 shows as 85 followed by a percent
        // sign.
        if (sentenceSortUtil.getRate() == -1) {
            rate = "正确率:--";
        } else {
            rate = String.valueOf("正确率:" + sentenceSortUtil.getRate()) + '%';
        }
        rateBt.setText(rate);
    }


    /**
     * ---------------------广播接收事件------------
     **/
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceDictationChildFragment.REMOVE_CHECK_ANSWER";
    /**
     * Every page receives every broadcast, so each action checks pagePosition, type, pId and qId
     * before acting on this page.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sentenceSortUtil == null) {
                return;
            }
            // pId and qId are compared by calling equals on this page's own fields, so those must
            // be non-null.
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceDictationFragment.SURE")) {//确定答案提交
                int position = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == SentenceDictationChildFragment.this.type && SentenceDictationChildFragment.this.pId.equals(pId) && SentenceDictationChildFragment.this.qId.equals(qId)) {//判断是否是当前音频
                    if (!isSubmit) {//判断是否已经提交答案
                        checkAnswer();
                        // initScore runs while isSubmit is still false and reads isTrue; the new
                        // state is then broadcast, saved by initSubmit, shown in the UI, and
                        // followed by the share check.
                        if (isTrue || sureNum == 1) {//答对或已无剩余机会
                            checkAnswerBg.setVisibility(View.VISIBLE);
                            initScore();
                            isSubmit = true;
                            sendRedoOrSureBroadcast(isSubmit, isTrue);
                            initSubmit();
                            initLrcBg();
                            initLrcType();
                            setUserAnswerTv();
                            adapter.notifyDataChanged();
                            StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId, "01011");
                        } else {//用户还可以答错
                            // Type-0 pages set isSubmit only in memory, so the slots show red and
                            // green; when one chance remains, the English sentence is added to the
                            // dialog, and its confirm button reopens the attempt. Other page types
                            // only get a toast.
                            sureNum--;
                            String message = "答题错误,剩余" + sureNum + "答题机会";
                            if (SentenceDictationChildFragment.this.type == 0) {
                                isSubmit = true;
                                initLrcBg();
                                if (sureNum == 1) {
                                    if (sureNum == 1) {//错误的话提示弹框，显示正确答案
                                        message += "\n" + sentenceSortUtil.getEnContent();
                                    }
                                }
                                initErrorMessageDialog(message);
                                adapter.notifyDataChanged();
                            } else {//否则提示剩余次数
                                L.t(getContext(), message, Gravity.CENTER);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.DictateSetDialog.DICTATE_SET")) {
                // Reloads the mode and its state after the dictation setting changes.
                initModel();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceDictationFragment.PLAY")) {
                int position = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == SentenceDictationChildFragment.this.type && SentenceDictationChildFragment.this.pId.equals(pId)) {
                    SentenceDictationChildFragment.this.qId.equals(qId);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceDictationFragment.REDO")) {//答案重做
                int position = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // Runs only on a submitted page: it clears the flags, saves them, sets the active
                // mode's score to 0, restores three chances and empties every editable slot.
                if (position == pagePosition && type == SentenceDictationChildFragment.this.type && SentenceDictationChildFragment.this.pId.equals(pId) && SentenceDictationChildFragment.this.qId.equals(qId) && isSubmit) {//判断是否是当前音频
                    isSubmit = false;
                    isTrue = false;
                    initSubmit();
                    if (dictateModel) {
                        sentenceSortUtil.setScore(0);
                    } else {
                        sentenceSortUtil.setScore2(0);
                    }
                    sureNum = 3;
                    redoAnswer(-1);
                    sendRedoOrSureBroadcast(isSubmit, isTrue);
                }
            }else if(intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceDictationFragment.STOP")){
                // Stops the page timer if one has been started.
                int position = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == SentenceDictationChildFragment.this.type && SentenceDictationChildFragment.this.pId.equals(pId) && SentenceDictationChildFragment.this.qId.equals(qId)) {//判断是否是当前音频
                    if(countDownTimer!=null){
                        countDownTimer.cancel();
                    }
                }
            }else if(intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceDictationFragment.SPACE_ANIM")){
                // Asks the keyboard to run its space-key animation.
                int position = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == SentenceDictationChildFragment.this.type && SentenceDictationChildFragment.this.pId.equals(pId) && SentenceDictationChildFragment.this.qId.equals(qId)) {//判断是否是当前音频
                    if (popupKeyboardUtil != null) {
                        popupKeyboardUtil.startAnim();
                    }
                }
            }
        }
    };

    //重置答案：-1全部清空，-2只清空答错的，其他为清空指定位置
    private void redoAnswer(int position) {
        int firstFalsePosition = -1;
        for (int i = 0; i < sentenceSortUtil.getAnswers().size(); i++) {
            if (position == -1) {
                if(i<sentenceSortUtil.getAnswers().size()-12){
                    userAnswers.set(i,sentenceSortUtil.getAnswers().get(i));
                }else{
                    if(isLetter(sentenceSortUtil.getAnswers().get(i).toCharArray())){
                        userAnswers.set(i,"");
                    }else{
                        userAnswers.set(i,sentenceSortUtil.getAnswers().get(i));
                    }
                }
            } else if(position == -2){
                if(i<sentenceSortUtil.getAnswers().size()-12){
                    userAnswers.set(i,sentenceSortUtil.getAnswers().get(i));
                }else{
                    String answer =  sentenceSortUtil.getAnswers().get(i);
                    if(isLetter(answer.toCharArray())){
                        if(!answer.equals(userAnswers.get(i))){
                            userAnswers.set(i,"");
                            if(firstFalsePosition==-1){
                                firstFalsePosition = i;
                            }
                        }
                    }else{
                        userAnswers.set(i,sentenceSortUtil.getAnswers().get(i));
                    }
                }
            } else {
                if (i >= sentenceSortUtil.getAnswers().size() - 12) {
                    if (i == position) {
                        String mean = sentenceSortUtil.getAnswers().get(i);
                        if(isLetter(mean.toCharArray())){
                            userAnswers.set(i, "");
                        }
                        break;
                    }
                }
            }
        }
        // When no wrong slot is found, focus falls back to the first editable slot, or to slot 0
        // when there are 12 words or fewer.
        if(firstFalsePosition==-1){
            if (sentenceSortUtil.getAnswers().size() > 12) {
                firstFalsePosition = sentenceSortUtil.getAnswers().size() - 12;
            } else {
                firstFalsePosition = 0;
            }
        }
        selectOption.clear();
        if(position==-1){
            selectOption.add(sentenceSortUtil.getAnswers().size() > 12 ? sentenceSortUtil.getAnswers().size() - 12 : 0);
        }else if(position==-2){
            selectOption.add(firstFalsePosition);
        }else{
            selectOption.add(position);
        }
        // Clearing focus and then requesting it again makes a real focus change, so the focus
        // listener reopens the keyboard.
        keyBoardEdit.clearFocus();
        keyBoardEdit.setFocusable(true);
        keyBoardEdit.setFocusableInTouchMode(true);
        keyBoardEdit.requestFocus();
        adapter.notifyDataChanged();
        setUserAnswerTv();
        initLrcBg();
        initLrcType();
        // Hides the result icon, because the page is back to answering.
        checkAnswerBg.setVisibility(View.GONE);
    }

    //判断是否包含字母
    private boolean isLetter(char[] word){
        // Returns true as soon as any character passes Utils.isLetter, and false for an empty
        // array.
        boolean isNumber = false;
        for(int i=0;i<word.length;i++){
            if(Utils.isLetter(String.valueOf(word[i]))){
                isNumber = true;
                break;
            }
        }
        return isNumber;
    }

    /**
     * Registers the six actions on the hosting activity; each call is paired with
     * unregisterMyReceiver in onDestroyView.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceDictationFragment.SURE");
        intentFilter.addAction("com.yctlw.ycwy.views.DictateSetDialog.DICTATE_SET");
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceDictationFragment.PLAY");
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceDictationFragment.REDO");
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceDictationFragment.STOP");
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceDictationFragment.SPACE_ANIM");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver and cancels the speech engine before the view goes away.
        unregisterMyReceiver();
        if (this.popupKeyboardUtil != null) {
            this.popupKeyboardUtil.cancelEngine();
        }
        super.onDestroyView();
    }

    //--------------订阅界面事件监听处理-------------------------

    private void playOnClick() {
        // Pauses the original audio first. Japanese builds ask for that audio from time 0; other
        // builds play speech synthesized for the sentence id, and on error the listener falls back
        // to the original audio.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if(MusicApplication.isJapan){
            sendPlayBroadcast(0);
        }else{
            if(syntheticAudio==null){
                syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            }
            syntheticAudio.startSynthesisAudio(sentenceSortUtil.getSentenceId(),syntheticAudioListener);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == speechWordBg) {
            // Ignored while speech input is recording.
            if (!isEngine) {
                playOnClick();
            }
        } else if (v == newWord) {
            // Each language icon reloads the lyric only when it selects a different lrcType.
            if (this.lrcType != 0) {
                lrcType = 0;
                initLrcType();
            }
        } else if (v == englishWord) {
            if (this.lrcType != 2) {
                lrcType = 2;
                initLrcType();
            }
        } else if (v == notesWord) {
            if (this.lrcType != 1) {
                lrcType = 1;
                initLrcType();
            }
        } else if (v == translateWord) {
            if (this.lrcType != 3) {
                lrcType = 3;
                initLrcType();
            }
        } else if (v == cleanAnswer) {//清空
            // Clearing is allowed only before submit, and it resets every editable slot.
            if (!isSubmit) {
                redoAnswer(-1);
            }
        } else if (v == report_error) {//纠错反馈
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // Takes the sentence start time, captures the window as a bitmap and saves it in
            // MediaStore; if the save returns no path, nothing is opened, and otherwise its URI is
            // the intent data for ImageEditorActivity.
            String errorTime = Utils.playTime(sentenceSortUtil.getStartTime(), 0);
            int reportType = 5;
            // This local lrcType string hides the int field of the same name within this block.
            String lrcType = LrcParser.getLrcType(reportType);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", lrcType);
            intent.putExtra("time", errorTime);
            intent.putExtra("screenType", 1);
            Bitmap capture = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), capture, null, null);
            if (imagePath == null) {
                return;
            }
            Uri imageUri = Uri.parse(imagePath);
            intent.setData(imageUri);
            startActivity(intent);
        } else if (v == shareTv) {
            sendShareBroadcast();
        }
    }

    //分享点击工作
    private void sendShareBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        // The type extra is pId, qId and lId joined with no separator.
        intent.putExtra("type", pId + qId + lId);
        intent.putExtra("typeName", Utils.getQuestionName(String.valueOf(pId + qId), nId));
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        Context context = getContext();
        // Skips the send when the fragment has no context.
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    //发送播放原音的广播
    private void sendPlayBroadcast(int time) {
        Intent intentData = new Intent();
        intentData.putExtra("position", pagePosition);
        intentData.putExtra("type", type);
        // Every caller in this class passes 0, so playback starts from the beginning.
        intentData.putExtra("time", time);
        intentData.putExtra("pId", pId);
        intentData.putExtra("qId", qId);
        intentData.setAction(PLAY_MUSIC);
        Context context = getContext();
        if (context == null) return;
        context.sendBroadcast(intentData);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // When the view already exists and the page is unsubmitted, the speech text and focus are
        // set at once; otherwise isForce stays true and onResume finishes the job.
        if (isVisibleToUser) {
            isForce = isVisibleToUser;
            if (adapter != null) {
                if (!isSubmit) {
                    String s1 = sentenceSortUtil.getEnContent();
                    popupKeyboardUtil.setEngineString(s1, "en.sent.score", sentenceSortUtil.getSentenceId());
                    keyBoardEdit.requestFocus();
                    isForce = false;
                }
            }
        } else {
            // A page leaving view drops any pending setup and closes its keyboard.
            isForce = false;
            if (popupKeyboardUtil != null) {
                popupKeyboardUtil.hideSoftKeyboard();
                keyBoardEdit.clearFocus();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (popupKeyboardUtil != null) {
            // Hides the keyboard and drops pending focus setup when the fragment pauses.
            L.d(pagePosition+"setUserVisibleHint"+popupKeyboardUtil.toString());
            popupKeyboardUtil.hideSoftKeyboard();
            keyBoardEdit.clearFocus();
            isForce = false;
        }
    }
    //------------------------------------
    //----------------控制分数统计-----------

    private void initScore() {
        // Only type-0 pages score. The count covers the last 12 slots, or all slots when there are
        // 12 or fewer, at 0.2 per correct word in dictateModel and 0.4 otherwise, so 10 correct
        // gives 2.0 or 4.0.
        if (type == 0) {
            List<String> answers1 = sentenceSortUtil.getAnswers();
            List<String> answers2 = userAnswers;
            double questionScore = 0;
            int rightNum = 0;
            int num = 0;
            if (answers1.size() > 12) {
                num = answers1.size() - 12;
            }
            for (int i = num; i < answers1.size(); i++) {
                if (answers1.get(i).equals(answers2.get(i))) {
                    rightNum++;
                }
            }
            //------------------
            if (dictateModel) {
                sentenceSortUtil.setScore(Utils.mul(0.2, rightNum));
                questionScore = sentenceSortUtil.getScore();
            } else {
                sentenceSortUtil.setScore2(Utils.mul(0.4, rightNum));
                questionScore = sentenceSortUtil.getScore2();
            }
            if (type == 0) {
                //提交分数记录
                OkhttpUtil.submitOneQuestion(getSubmitType() + "-" + questionScore, addType);
                //----------------------------------------------------------
                setNewSubmitScore(questionScore);
            }
            if (!isTrue) {//添加进错题组
                // Type-0 pages call the group helper with true when the answer is wrong; other
                // page types call it with false when the answer is right.
                QuestionGroupsDataHelper.addOrRemoveSentenceSortUtil(getContext(), uId, mId, sentenceSortUtil, true, pId, qId, sType, addType);
            }
        } else {
            if (isTrue) {
                QuestionGroupsDataHelper.addOrRemoveSentenceSortUtil(getContext(), uId, mId, sentenceSortUtil, false, pId, qId, sType, addType);
            }
        }
    }

    //通知提交或重做后的答题状态
    private void sendRedoOrSureBroadcast(boolean isSure, boolean isRed) {
        // Tells the parent this page's submitted and correct state, keyed by pId, qId, type and
        // position.
        Intent intentData = new Intent();
        intentData.setAction(REMOVE_CHECK_ANSWER);
        intentData.putExtra("pId", pId);
        intentData.putExtra("qId", qId);
        intentData.putExtra("type", type);
        intentData.putExtra("position", pagePosition);
        intentData.putExtra("isSubmit", isSure);
        intentData.putExtra("isRight", isRed);
        Context context = getContext();
        if (context == null) return;
        context.sendBroadcast(intentData);
    }

    /**
     * Saves the flags into the state set of the active mode, matching the set initModel read them
     * from.
     */
    private void initSubmit() {
        if (dictateModel) {
            sentenceSortUtil.setIsSubmit(isSubmit);
            sentenceSortUtil.setRight1(isTrue);
        } else {
            sentenceSortUtil.setSubmit2(isSubmit);
            sentenceSortUtil.setRight2(isTrue);
        }
    }
    //给出错误弹框信息
    private void initErrorMessageDialog(String message) {
        // Built once and reused; its confirm button reopens the attempt, empties only the wrong
        // slots and replays the original audio.
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.BOTTOM);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    isSubmit = false;
                    redoAnswer(-2);
                    /**
                     * 发送播放音频的广播
                     */
                    sendPlayBroadcast(0);
                }

                @Override
                public void onCancelClick(int type) {

                }
            });
        }
        errorMessageDialog.show();
        // initData is called after show, and the voice-input suggestion is added to the end of the
        // message.
        errorMessageDialog.initData(message+",建议使用键盘语音输入");
    }


    /**
     * 闯关时输入错误次数是否已用完
     *
     * @return
     */
    private boolean isLastInput() {
        // True only on a checkpoint page once the three input errors are used up.
        return inputErrorNum == 0 && isCheckpoint();
    }

    private boolean isCheckpoint() {
        // Checkpoint play means addType 3 or 4 on a type-0 page.
        return (addType == 3 || addType == 4) && type == 0;
    }

    /**
     * 获取当前页面的提交唯一id
     *
     * @return
     */
    private String getSubmitType() {
        // Joins mId, pId, qId, lId and the sentence's tId with no separator; the result is the qid
        // key matched in userSubmitList.
        return mId + pId + qId + lId + sentenceSortUtil.gettId();
    }

    /**
     * 获取当前页面的提交的分数
     *
     * @return
     */
    private double getScore() {
        int total = sentenceSortUtil.getAnswers().size();
        int modelIndex;
        if (dictateModel) {
            modelIndex = 0;
        } else {
            modelIndex = 1;
        }
        // Looks up the score for this question group from the word count and a mode index, 0 for
        // dictateModel and 1 otherwise.
        return ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, new int[]{total, modelIndex});
    }

    /**
     * 设置新的提交分数
     */
    private void setNewSubmitScore(double score) {
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                // Updates only the first matching entry, and only when the new score is higher, so
                // the stored best never drops.
                if (listBean.getQid().equals(getSubmitType()) && addType == listBean.getAdd_type() && listBean.getScore() < score) {
                    listBean.setScore(score);
                    setUserSubmitTv();
                    return;
                }
            }
        }
    }

    /**
     * 设置当前提交的分数内容
     */
    private void setUserSubmitTv() {
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                if (listBean.getQid().equals(getSubmitType()) && addType == listBean.getAdd_type()) {
                    // Shows submit_type_tv2 when the mode score is above the stored best and
                    // submit_type_tv1 otherwise; requireNonNull throws if the fragment has no
                    // context.
                    String initText = getScore() > listBean.getScore() ? Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv2) : Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv1);
                    userSubmitTv.setText(initText);
                }
            }
        }
    }
}
