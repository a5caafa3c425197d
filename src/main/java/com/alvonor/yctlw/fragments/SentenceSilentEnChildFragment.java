/*
 * Runs one fill-in-the-blank sentence exercise: the titles list is drawn as tags, where any title
 * containing "___" is a blank, and picks from the option ListView or from WordModelDialog are
 * written into the shared getMyAnswers list at the selected blank's answer index. Every view reads
 * its state from the spotReadSentenceWordUtil object, whose submit and right flags and answer
 * lists change and are then redrawn through notify calls. SURE and REDO broadcasts, filtered by
 * pagerPosition, type, pId and qId, drive checking, the three-attempt limit, scoring, upload,
 * error-list updates and a REMOVE_CHECK_ANSWER broadcast back. The receiver is registered in
 * onCreateView and unregistered in onDestroyView under the same null check.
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
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.adapter.SentenceSilentEnChildAdapter;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.JapanReviewDataHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.OptionUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SpotReadSentenceWordUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.WordModelDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Objects;

/**
 * All state arrives through getInstance as plain field writes, not an arguments Bundle, so an
 * instance made any other way has a null spotReadSentenceWordUtil and onCreateView shows only the
 * empty layout.
 */
public class SentenceSilentEnChildFragment extends Fragment implements View.OnClickListener {

    /**
     * Draws every entry of getTitles(); tag positions are title indexes, which getAnswerPosition
     * converts into answer-list indexes.
     */
    private TagFlowLayout tagFlowLayout;
    private TagAdapter tagAdapter;
    private ListView listView;
    private SentenceSilentEnChildAdapter listAdapter;
    // 位置
    private int pagerPosition;
    // 类型，是否是练习错误题目,0 练习，1，错误题目
    private int type;
    // 作为判断广播是否需要处理的标记
    private String pId;
    /**
     * Joined with pId into the key pId + qId, which selects per-question behaviour and is matched
     * against the pId and qId extras of incoming broadcasts.
     */
    private String qId;
    private String nId;
    // 大题标题
    private String musicTitle;
    /**
     * Becomes the first part of the submit key built in getSubmitType and is passed to the
     * error-list helper and the share-intent check.
     */
    private String mId;
    // 标签的选中，确定输入到第几个空
    private int seleceTitlePosition;
    private TextView answerTv;
    private ImageView answerBg;
    private LinearLayout lrcBg;
    private TextView tiTv;
    private TextView enLrc;
    private TextView newWordLrc;
    private TextView notesWordLrc;
    private TextView lrcTv;
    private TextView cnLrc;
    private LinearLayout lrcError;

    // 判断是否全对，true 为全对
    private boolean isRight;
    /**
     * Shared data for the whole page: titles, correct answers, the user's answers, option groups
     * and the submit and right flags that every view reads when it is redrawn.
     */
    private SpotReadSentenceWordUtil spotReadSentenceWordUtil;
    // 0 ti,1 en,2 生词,3 注释,4 translate
    private int lrcType;
    private WordModelDialog wordModelDialog;
    // 点击处理
    private Handler clickHandler;
    // 点击了几次
    private int clickNum;
    // 点击时间判断,设置为400毫秒
    private long clickTime = 400;
    // 用户答案处理，重做和没题答错时使用
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments." +
            "SentenceSilentEnChildFragment.REMOVE_CHECK_ANSWER";
    // 剩余机会
    private int chanceNum = 3;
    // 错误对话框
    private MessageDialog errorMessageDialog;
    private int addType;
    /**
     * Pieces of getNewWordLrc() split on "]", indexed by answer position. A piece such as "x[cat"
     * yields "cat" in the tag view, which keeps the text after "[".
     */
    private String[] newWords;
    //提示
    private TextView japanTipTv;
    // 考试类型
    private int sType;
    private String uId;
    /**
     * Earlier submission records; one whose qid equals getSubmitType() and whose add_type equals
     * addType drives userSubmitTv and is raised by setNewSubmitScore.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;
    private TextView userSubmitTv;
    private String[] lIds;
    private SyntheticAudio syntheticAudio;
    private TextView playSyAudioTv;
    private TextView shareTv;

    /**
     * 创建Fragment，并传入参数
     *
     * @param pagerPosition 当前位置
     * @param spotReadSentenceWordUtil 考点填词的所有数据
     * @param musicTitle 音乐标题
     * @param mId mId
     * @param type 类型，是否是练习错误题目,0 练习，1，错误题目
     * @param pId pId
     * @param qId qId
     */
    public static SentenceSilentEnChildFragment getInstance(int pagerPosition,
                                                SpotReadSentenceWordUtil spotReadSentenceWordUtil,
                                                String musicTitle, String mId, int type, String pId,
                                                String qId, String[] lIds, int sType, int addType,
                                                String uId, String nId,
                                                List<UserSubmitGson.ListBean> userSubmitList) {
        // Fields are assigned directly on the new instance, so these values exist only on this
        // object.
        SentenceSilentEnChildFragment fragment = new SentenceSilentEnChildFragment();
        fragment.pagerPosition = pagerPosition;
        fragment.spotReadSentenceWordUtil = spotReadSentenceWordUtil;
        fragment.musicTitle = musicTitle;
        fragment.mId = mId;
        fragment.type = type;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.uId = uId;
        fragment.addType = addType;
        fragment.nId = nId;
        fragment.userSubmitList = userSubmitList;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated first so the same view can be returned even when there is no data
        // to bind.
        View view = inflater.inflate(R.layout.fragment_sentence_silent_en_child,
                container, false);
        // With no data, no views are bound and no receiver is registered; unregisterMyReceiver
        // checks the same null so it only unregisters what was registered.
        if (spotReadSentenceWordUtil == null) {
            return view;
        }
        initView(view);
        registerMyReceiver();
        listAdapter = new SentenceSilentEnChildAdapter(getContext(), pId, qId,
                spotReadSentenceWordUtil.getOptionUtils(), spotReadSentenceWordUtil, nId);
        listView.setAdapter(listAdapter);
        // 初始化答案位置
        getTrueQuestionPosition();
        clickHandler = new Handler();
        // Split once here so the tag view can index the new-word pieces by answer position on
        // every redraw.
        newWords = spotReadSentenceWordUtil.getNewWordLrc().split("]");
        // Called for each title on every notifyDataChanged; it chooses colours and text from the
        // submit flag, the right flag and the user's answer for that blank.
        tagFlowLayout.setAdapter(tagAdapter = new TagAdapter<String>(spotReadSentenceWordUtil.getTitles()) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                // 里面 title 有___才需要设置，不然状态就是白色背景
                // 当选择了，状态改变
                View inflate = LayoutInflater.from(getContext()).inflate(R.layout.spot_read_sentence_word_fragment_grid_adapter,
                        parent, false);
                // 选项标题
                TextView titleTv = (TextView) inflate.
                        findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_title);
                TextView viewTv = (TextView) inflate.
                        findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_view);
                // 正确答案
                TextView answerTv = (TextView) inflate.
                        findViewById(R.id.spot_read_sentence_word_child_fragment_grid_adapter_answer);
                // Titles without "___" are fixed sentence text, drawn gray on white and never
                // selectable.
                if (!o.contains("___")) {
                    titleTv.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.text_gray5));
                    titleTv.setBackground(ContextCompat.getDrawable(getContext(),
                            R.drawable.bottom_frame_white));
                    titleTv.setText(o);
                    return inflate;
                }
                // After a check every blank gets the gray underline; colours then show per-blank
                // results.
                if (spotReadSentenceWordUtil.isSubmit()) {
                    // 设置底部背景为灰色
                    titleTv.setBackground(ContextCompat.getDrawable(getContext(),
                            R.drawable.bottom_frame_a2));
                    // When the whole sentence was right, every blank is drawn as correct and the
                    // correction views stay hidden.
                    if (spotReadSentenceWordUtil.isRight()) {
                        titleTv.setTextColor(ContextCompat.getColor(getContext(),
                                R.color.title_bar_bg_color));
                        viewTv.setVisibility(View.GONE);
                        answerTv.setVisibility(View.GONE);
                    } else {
                        // 正确答案和用户答案
                        String s = spotReadSentenceWordUtil.getMyAnswers().
                                get(getAnswerPosition(position)).trim();
                        String s2 = spotReadSentenceWordUtil.getAnswers().
                                get(getAnswerPosition(position)).trim();
                        answerTv.setText(s2);
                        if (s.equalsIgnoreCase(s2)) {
                            titleTv.setTextColor(ContextCompat.getColor(getContext(),
                                    R.color.title_bar_bg_color));
                            viewTv.setVisibility(View.GONE);
                            answerTv.setVisibility(View.GONE);
                        } else {
                            // An empty answer is replaced by "未填写" inside the shared answer list
                            // itself, so the fill-in text below shows it, and it stays until a
                            // redo clears it.
                            if (TextUtils.isEmpty(s)) {
                                spotReadSentenceWordUtil.getMyAnswers().
                                        set(getAnswerPosition(position), "未填写");
                            }
                            titleTv.setTextColor(ContextCompat.getColor(getContext(),
                                    R.color.red));
                            viewTv.setVisibility(View.VISIBLE);
                            answerTv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Before a check, only the selected blank gets the highlighted underline and
                    // all blanks use blue text.
                    if (position == seleceTitlePosition) {
                        titleTv.setBackground(ContextCompat.getDrawable(getContext(),
                                R.drawable.bottom_frame_main_color_ffe56f_bg));
                    } else {
                        titleTv.setBackground(ContextCompat.getDrawable(getContext(),
                                R.drawable.bottom_frame_a2));
                    }
                    titleTv.setTextColor(ContextCompat.getColor(getContext(),
                            R.color.blue));
                }
                // An empty answer shows a hint instead of text. When nId is neither "0" nor "18",
                // key 0209 shows the word looked up from the new-word piece in gray and other keys
                // show spaces. When nId is "0" or "18", key 0209 shows the answer's first
                // character and other keys show spaces.
                if (TextUtils.isEmpty(spotReadSentenceWordUtil.getMyAnswers().
                        get(getAnswerPosition(position)))) {
                    String answer = spotReadSentenceWordUtil.getAnswers().
                            get(getAnswerPosition(position)).trim();
                    if (!"0".equals(nId) && !"18".equals(nId)) {
                        if (("0209".equals(pId + qId))) {
                            String newWord = newWords[getAnswerPosition(position)];
                            titleTv.setText(JapanReviewDataHelper.
                                    initIPADataDBHelper(getContext()).
                                    getJapanWord(newWord.substring(newWord.indexOf("[") + 1)));
                            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray9));
                            return inflate;
                        }
                        titleTv.setText("        ");
                        return inflate;
                    }
                    if (("0209".equals(pId + qId))) {
                        // Reads the first character of the trimmed answer, so the correct answer
                        // for this blank must not be empty.
                        titleTv.setText(answer.substring(0, 1) + "       ");
                        return inflate;
                    }
                    titleTv.setText("        ");
                } else {
                    // A filled blank shows the user's own answer, including the "未填写" placeholder
                    // set above.
                    titleTv.setText(spotReadSentenceWordUtil.getMyAnswers().
                            get(getAnswerPosition(position)));
                }
                return inflate;
            }
        });
        // 选项改变，答案改变；双击清空该空的答案
        tagFlowLayout.setOnTagClickListener((view1, position, parent) -> {
            String title = spotReadSentenceWordUtil.getTitles().get(position);
            if (!title.contains("___")) {
                return false;
            }
            if (spotReadSentenceWordUtil.isSubmit()) {
                return false;
            } else {
                // Switching to a different blank restarts the count, so taps on two different
                // blanks never add up to a double tap.
                if (position != seleceTitlePosition) {
                    clickNum = 0;
                }
                clickNum++;
                seleceTitlePosition = position;
                // A second tap on the same blank within clickTime (400 ms) makes clickNum 2 before the
                // first posted runnable fires, so that runnable clears the blank's answer.
                // removeCallbacksAndMessages then drops the runnable posted by the second tap, so
                // the clear runs once. A single tap only moves the selection. For example, taps at
                // 0 ms and 200 ms clear the blank at 400 ms.
                clickHandler.postDelayed(() -> {
                    if (clickNum == 2) {
                        spotReadSentenceWordUtil.getMyAnswers().
                                set(getAnswerPosition(seleceTitlePosition), "");
                    }
                    clickHandler.removeCallbacksAndMessages(null);
                    clickNum = 0;
                    // Both views are redrawn because a cleared blank changes the tag text and the
                    // option list's state.
                    tagAdapter.notifyDataChanged();
                    listAdapter.notifyDataSetChanged();
                }, clickTime);
                // Redrawn at once so the highlight moves without waiting for the delayed check.
                tagAdapter.notifyDataChanged();
            }
            return false;
        });
        // 设置选项点击
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            if (spotReadSentenceWordUtil.isSubmit()) {
                return;
            }
            // 把用户点击的选项添加进去
            List<String> options = spotReadSentenceWordUtil.getOptionUtils().get(position).getOptions();
            // 当只有一个选项时
            if (options.size() == 1) {
                // The row text is cut before its first "[", so "word[x]" becomes "word"; the text
                // must contain "[", or substring(0, -1) throws.
                String myAnswer = (String) listAdapter.getItem(position);
                String s = spotReadSentenceWordUtil.getAnswers().get(getAnswerPosition(seleceTitlePosition));
                myAnswer = myAnswer.substring(0, myAnswer.indexOf("[")).trim();
                // Except for key 0208, the pick takes a capital first letter when the correct
                // answer starts with one, so "the" becomes "The" for the answer "The"; the correct
                // answer must not be empty.
                if (!(pId + qId).equals("0208")){
                    if (options.size() > 1) {
                        String option = myAnswer;
                        for (String item : options) {
                            option = item;
                            if (option.replace(" ", "").toLowerCase().equalsIgnoreCase(
                                    s.replace(" ", "").toLowerCase())) {
                                option = s;
                                break;
                            }
                        }
                        myAnswer = option;
                    }
                    if (Character.isUpperCase(s.charAt(0))) {
                        myAnswer = myAnswer.substring(0, 1).toUpperCase() + myAnswer.substring(1);
                    }
                }
                // 检查是否和之前答案重复
                checkMyAnswerRepeat(myAnswer);
                spotReadSentenceWordUtil.getMyAnswers().set(getAnswerPosition(seleceTitlePosition),
                        myAnswer);
                // Moves the selection to the next blank after the current one so consecutive picks
                // fill the sentence left to right.
                setNexEmptyPosition();
                tagAdapter.notifyDataChanged();
                listAdapter.notifyDataSetChanged();
                return;
            }
            // 选项大于1的时候就显示弹窗
            initOptionsDialog(position);
        });
        // 选项中的更多
        listAdapter.setOptionMoreItemClickListenser((position) -> {
            if (spotReadSentenceWordUtil.isSubmit()) {
                return;
            }
            // 显示弹窗
            initOptionsDialog(position);
        });
        // Run last because they need the bound views and the adapters created above.
        initAnswerTv();
        initAnswerBg();
        setUserSubmitTv();
        return view;
    }


    /**
     * The dialog is built once and reused; later calls only swap its options and group index
     * through setTypes. Its listener reads the group back by groupIndex, so each pick maps to the
     * right option group.
     */
    private void initOptionsDialog(int position) {
        if (wordModelDialog == null) {
            wordModelDialog = new WordModelDialog(getActivity(),
                    spotReadSentenceWordUtil.getOptionUtils().
                            get(position).getOptions(), position);
            // setHideEn is only applied when the dialog is first built, so this condition is
            // decided by the first opening.
            if ((("0".equals(nId) || "18".equals(nId))) && ("0209".equals(pId + qId))) {
                wordModelDialog.setHideEn(true);
            }
            wordModelDialog.setOnTypeClickListener((itemIndex, groupIndex) -> {
                // 把用户点击的选项添加进去
                String s1 = spotReadSentenceWordUtil.getOptionUtils().get(groupIndex)
                        .getOptions().get(itemIndex);
                // Dialog picks are only capitalized to match the answer for key 0209; the
                // single-option row path does this for every key except 0208.
                if (("0209".equals(pId + qId))) {
                    String s = spotReadSentenceWordUtil.getAnswers().get(getAnswerPosition(seleceTitlePosition));
                    if (Character.isUpperCase(s.charAt(0))) {
                        s1 = s1.substring(0, 1).toUpperCase() + s1.substring(1);
                    }
                }
                // Clears earlier uses of the same option group before writing, so the new pick is
                // not wiped by the check itself.
                checkMyAnswerRepeat(s1);
                spotReadSentenceWordUtil.getMyAnswers().
                        set(getAnswerPosition(seleceTitlePosition), s1);
                setNexEmptyPosition();
                listAdapter.notifyDataSetChanged();
                tagAdapter.notifyDataChanged();
            });
        } else {
            wordModelDialog.setTypes(spotReadSentenceWordUtil.getOptionUtils().
                    get(position).getOptions(), position);
        }
        wordModelDialog.show();
    }

    /**
     * Binds the views and routes the result and lyric tabs, share, error report and audio buttons
     * to onClick.
     */
    private void initView(View view) {
        TextView sentence_id = view.
                findViewById(R.id.spot_read_sentence_word_child_sentence_id);
        tagFlowLayout = view.findViewById(R.id.spot_read_sentence_word_child_fragment_grid);
        listView = view.findViewById(R.id.spot_read_sentence_word_child_fragment_list);
        answerBg = view.findViewById(R.id.spot_read_sentence_word_child_fragment_answer_bg);
        answerTv = view.findViewById(R.id.spot_read_sentence_word_child_fragment_answer);
        lrcBg = view.findViewById(R.id.spot_read_sentence_word_child_fragment_top_bg_below);
        tiTv = view.findViewById(R.id.spot_read_sentence_word_child_fragment_ti);
        enLrc = view.findViewById(R.id.spot_read_sentence_word_child_fragment_english_word);
        newWordLrc = view.findViewById(R.id.spot_read_sentence_word_child_fragment_new_word);
        notesWordLrc = view.findViewById(R.id.spot_read_sentence_word_child_fragment_notes_word);
        cnLrc = view.findViewById(R.id.spot_read_sentence_word_child_fragment_translate_word);
        lrcTv = view.findViewById(R.id.spot_read_sentence_word_child_fragment_lrc);
        lrcError = view.findViewById(R.id.spot_read_sentence_word_child_fragment_report_error);
        shareTv = view.findViewById(R.id.spot_read_sentence_word_child_fragment_share);
        japanTipTv = view.findViewById(R.id.spot_read_sentence_word_child_fragment_japan_tip_tv);
        userSubmitTv = view.findViewById(R.id.user_submit_tv);
        playSyAudioTv = view.findViewById(R.id.start_sy_audio_tv);
        // The synthesized-audio button is hidden whenever MusicApplication.isJapan is set;
        // playOnClick checks the same flag.
        if (MusicApplication.isJapan) {
            playSyAudioTv.setVisibility(View.GONE);
        }
        sentence_id.setText(spotReadSentenceWordUtil.getSentenceId());
        // Key 0209 hides the tip; every other key shows the trimmed Chinese lyric as a tip.
        if ((pId + qId).equals("0209")) {
            japanTipTv.setVisibility(View.GONE);
        } else {
            japanTipTv.setVisibility(View.VISIBLE);
            japanTipTv.setText(spotReadSentenceWordUtil.getCnLrc().trim());
        }
        tiTv.setOnClickListener(this);
        cnLrc.setOnClickListener(this);
        enLrc.setOnClickListener(this);
        notesWordLrc.setOnClickListener(this);
        newWordLrc.setOnClickListener(this);
        shareTv.setOnClickListener(this);
        lrcError.setOnClickListener(this);
        playSyAudioTv.setOnClickListener(this);
    }

    /**
     * 初始化答案，模型答案
     */
    private void initAnswerTv() {
        // Builds a letter string from the option groups that hold each correct answer: group 0 to
        // 5 give A to F, the first matching group wins, and answers found in no group or only in
        // groups past index 5 add nothing. For answers ["Cat", "run"] with "cat" in group 0 and
        // "run" in group 2, the text is "AC". initAnswerBg later hides answerTv in every branch.
        String s = "";
        for (String answer : spotReadSentenceWordUtil.getAnswers()) {
            for (int i = 0; i < spotReadSentenceWordUtil.getOptionUtils().size(); i++) {
                if (spotReadSentenceWordUtil.getOptionUtils().get(i).getOptions().contains(answer) ||
                        spotReadSentenceWordUtil.getOptionUtils().get(i).getOptions().contains(answer.toLowerCase())) {
                    switch (i) {
                        case 0:
                            s += "A";
                            break;
                        case 1:
                            s += "B";
                            break;
                        case 2:
                            s += "C";
                            break;
                        case 3:
                            s += "D";
                            break;
                        case 4:
                            s += "E";
                            break;
                        case 5:
                            s += "F";
                            break;
                    }
                    break;
                }
            }
        }
        answerTv.setText(s);
    }

    /**
     * 根据标题位置，得到答案数组位置
     *
     * @param position 标题位置
     * @return 答案数组位置
     */
    private int getAnswerPosition(int position) {
        // Counts the blanks before the given title. For titles ["I", "___", "like", "___"],
        // position 3 gives 1. A position that is not a blank runs through the whole list and
        // returns the total blank count, here 2.
        int p = 0;
        for (int i = 0; i < spotReadSentenceWordUtil.getTitles().size(); i++) {
            String s = spotReadSentenceWordUtil.getTitles().get(i);
            if (!s.contains("___")) {
                continue;
            }
            if (i == position) {
                return p;
            } else {
                p++;
            }
        }
        return p;
    }


    /**
     * 获取下一个空格的位置
     */
    private void setNexEmptyPosition() {
        // Moves the selection to the first blank whose title index is greater than the current
        // one, filled or not; on the last blank the selection stays put.
        for (int i = 0; i < spotReadSentenceWordUtil.getTitles().size(); i++) {
            String s = spotReadSentenceWordUtil.getTitles().get(i);
            if (!s.contains("___")) {
                continue;
            }
            if (i > seleceTitlePosition) {
                seleceTitlePosition = i;
                break;
            }
        }
    }

    /**
     * 注册广播
     */
    private void registerMyReceiver() {
        // Registered on the activity, so the receiver gets both actions for every page; onReceive
        // tells its own page apart from the others by the extras.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceSilentEnFragment.SURE");
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceSilentEnFragment.REDO");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * 取消注册广播
     */
    private void unregisterMyReceiver() {
        // 空对象判空
        if (spotReadSentenceWordUtil != null) {
            // Uses the same null condition as onCreateView, which is the only place registration
            // happens.
            getActivity().unregisterReceiver(myReceiver);
        }
    }

    /**
     * 当碎片销毁时候要取消广播的注册
     */
    @Override
    public void onDestroyView() {
        // Unregistering here ties the receiver's life to the view, so no broadcast reaches views
        // that no longer exist.
        super.onDestroyView();
        unregisterMyReceiver();
    }

    /**
     * 初始化精听字母数据，表示要填写答案了
     *
     * @param redoType 重做类型，0重头开始，1 继续
     */
    private void redoAnswer(int redoType) {
        // Clears the submit, score and right state so views go back to editing. Type 1 keeps only
        // answers exactly equal to the correct one, so "cat" for "Cat" is cleared; type 0 clears
        // them all.
        spotReadSentenceWordUtil.setSubmit(false);
        spotReadSentenceWordUtil.setScore(0);
        spotReadSentenceWordUtil.setRight(false);
        for (int i = 0; i < spotReadSentenceWordUtil.getMyAnswers().size(); i++) {
            if (redoType == 1) {
                if (!spotReadSentenceWordUtil.getAnswers().get(i).
                        equals(spotReadSentenceWordUtil.getMyAnswers().get(i))) {
                    spotReadSentenceWordUtil.getMyAnswers().set(i, "");
                }
            } else {
                spotReadSentenceWordUtil.getMyAnswers().set(i, "");
            }
        }
    }

    /**
     * 初始化答案，判断是否对
     */
    private void initAnswer() {
        // isRight holds only if every answer matches after all spaces are removed, with case
        // counted, so "ice cream" matches "icecream" but "cat" does not match "Cat". An empty
        // answer list leaves it true.
        List<String> answers = spotReadSentenceWordUtil.getAnswers();
        List<String> myAnswers = spotReadSentenceWordUtil.getMyAnswers();
        isRight = true;
        for (int i = 0; i < myAnswers.size(); i++) {
            if (!myAnswers.get(i).replace(" ", "").equals(answers.get(i)
                    .replace(" ", ""))) {
                isRight = false;
                break;
            }
        }
    }

    /**
     * 初始化分数
     */
    private void initScore() {
        // Scoring is all or nothing: a right sentence gets the model score from getScore, anything
        // else gets 0.
        if (isRight) {
            spotReadSentenceWordUtil.setScore(getScore());
        } else {
            spotReadSentenceWordUtil.setScore(0);
        }
        // Only practice mode (type 0) uploads "submitKey-score" and raises the stored best score.
        if (type == 0) {
            OkhttpUtil.submitOneQuestion(getSubmitType() + "-" + spotReadSentenceWordUtil.getScore(), addType);
            setNewSubmitScore(spotReadSentenceWordUtil.getScore());
        }
        // 添加或者删除错题
        if (type == 0 && !isRight) {
            QuestionGroupsDataHelper.
                    addOrRemoveErrorSentenceSilentQuestionUtil(getContext(),
                            pId, qId, sType, addType, uId, spotReadSentenceWordUtil, true, mId);
        } else if (type == 1 && isRight) {
            QuestionGroupsDataHelper.
                    addOrRemoveErrorSentenceSilentQuestionUtil(getContext(),
                            pId, qId, sType, addType, uId, spotReadSentenceWordUtil, false, mId);
        }
        // Flags are stored before initAnswerBg because it reads them to choose the result icon.
        spotReadSentenceWordUtil.setSubmit(true);
        spotReadSentenceWordUtil.setRight(isRight);
        initAnswerBg();
    }

    /**
     * 初始化答案背景，根据是否提交和是否正确答案，决定答案背景
     */
    private void initAnswerBg() {
        // A submitted page shows the right or wrong icon and the lyric area, starting at the
        // current lrcType tab.
        if (spotReadSentenceWordUtil.isSubmit()) {
            answerBg.setVisibility(View.VISIBLE);
            if (spotReadSentenceWordUtil.isRight()) {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.answer_true));
            } else {
                answerBg.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.answer_error));
            }
            initLrcType();
            lrcBg.setVisibility(View.VISIBLE);
            // For key 0208 with nId other than "0", the tip is hidden after a check and shown
            // again while editing.
            if (!("0".equals(nId)) && (pId + qId).equals("0208")) {
                japanTipTv.setVisibility(View.GONE);
            }
        } else {
            if (!("0".equals(nId)) && (pId + qId).equals("0208")) {
                japanTipTv.setVisibility(View.VISIBLE);
            }
            answerBg.setVisibility(View.GONE);
            lrcBg.setVisibility(View.GONE);
        }
        answerTv.setVisibility(View.GONE);
    }

    /**
     * 广播接收
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The check is ignored unless page position, type, pId and qId all match and the page
            // is not already submitted; a missing pId or qId extra fails the equals test and is
            // ignored too.
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceSilentEnFragment.SURE")) {
                int pagerPosition = intent.getIntExtra("pagePosition", 0);
                int oType = intent.getIntExtra("type", 0);
                String ppId = intent.getStringExtra("pId");
                String qqId = intent.getStringExtra("qId");
                // 区分是否是当前界面
                if (pagerPosition != SentenceSilentEnChildFragment.this.pagerPosition ||
                        oType != SentenceSilentEnChildFragment.this.type ||
                        !SentenceSilentEnChildFragment.this.pId.equals(ppId) ||
                        !SentenceSilentEnChildFragment.this.qId.equals(qqId) ||
                        spotReadSentenceWordUtil.isSubmit()) {
                    return;
                }
                // 初始化答案
                initAnswer();
                // A right answer, or the last remaining chance, ends the question: it is scored,
                // redrawn and reported to listeners.
                if (isRight || chanceNum == 1) {
                    // 初始化得分
                    initScore();
                    listAdapter.notifyDataSetChanged();
                    tagAdapter.notifyDataChanged();
                    sendRedoOrSureBroadcast(true, isRight);
                    StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId, "01011");
                } else {
                    // A wrong answer with chances left uses one, marks the page submitted so
                    // blanks show their marks, and opens the retry dialog, whose confirm button
                    // keeps the correct answers.
                    chanceNum--;
                    spotReadSentenceWordUtil.setSubmit(true);
                    initErrorMessageDialog("答案错误,还剩余" + chanceNum + "机会");
                    tagAdapter.notifyDataChanged();
                    // 改变图标颜色
                    listAdapter.notifyDataSetChanged();
                    // 设置答案是否正确
                    initAnswerBg();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceSilentEnFragment.REDO")) {
                // Redo uses the same filter but only applies to a submitted page; a missing
                // redoType means continue (1).
                int pagerPosition = intent.getIntExtra("pagePosition", 0);
                int oType = intent.getIntExtra("type", 0);
                String ppId = intent.getStringExtra("pId");
                String qqId = intent.getStringExtra("qId");
                // 重做类型，0重头开始，1 继续
                int redoType = intent.getIntExtra("redoType", 1);
                if (pagerPosition != SentenceSilentEnChildFragment.this.pagerPosition ||
                        oType != SentenceSilentEnChildFragment.this.type ||
                        !SentenceSilentEnChildFragment.this.pId.equals(ppId) ||
                        !SentenceSilentEnChildFragment.this.qId.equals(qqId) ||
                        !spotReadSentenceWordUtil.isSubmit()) {
                    return;
                }
                //接收到通知之后要做的事情,修改UI
                redoAnswer(redoType);
                // Restores all three chances and returns to the blanks tab before the views are
                // redrawn.
                chanceNum = 3;
                getTrueQuestionPosition();
                lrcType = 0;
                initLrcType();
                tagAdapter.notifyDataChanged();
                // 改变图标颜色
                listAdapter.notifyDataSetChanged();
                // 设置答案是否正确
                initAnswerBg();
                // Tells listeners the page is back in the unsubmitted, not-right state.
                sendRedoOrSureBroadcast(false, false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Each tab sets lrcType and redraws only when the selection actually changes.
        if (v == tiTv) {
            if (lrcType != 0) {
                lrcType = 0;
                initLrcType();
            }
        } else if (v == playSyAudioTv) {
            playOnClick();
        } else if (v == enLrc) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrcType();
            }
        } else if (v == newWordLrc) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrcType();
            }
        } else if (v == notesWordLrc) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrcType();
            }
        } else if (v == cnLrc) {
            if (lrcType != 4) {
                lrcType = 4;
                initLrcType();
            }
        } else if (v == lrcError) {
            // Error report: the mId extra is the sentence id without its last four characters, so
            // "ABCDEFGH" gives "ABCD", and the id must be at least four characters long. A
            // screenshot saved to MediaStore is attached as the intent data; if saving returns
            // null, no activity starts.
            String lType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", spotReadSentenceWordUtil.getSentenceId().
                    substring(0, spotReadSentenceWordUtil.getSentenceId().length() - 4));
            intent.putExtra("lrcType", lType);
            intent.putExtra("time", "[00:00.00]");
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity()
                    .getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            intent.setData(Uri.parse(imagePath));
            startActivity(intent);
        } else if (v == shareTv) {
            sendShareBroadcast();
        }
    }

    /**
     * The synthesizer is created on the first tap and reused after that; nothing happens when
     * MusicApplication.isJapan is set.
     */
    private void playOnClick() {
            if (!MusicApplication.isJapan) {
                if (syntheticAudio == null) {
                    syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
                }
                syntheticAudio.startSynthesisAudio(spotReadSentenceWordUtil.getSentenceId(), syntheticAudioListener);
            }
    }

    private final SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(MediaPlayer mp) {

        }

        @Override
        public void onError(String error) {
            // Only errors are surfaced, as a toast; start and completion need no handling.
            L.t(getContext(),"后台未合成语音");
        }
    };

    private void sendShareBroadcast() {
        // The "type" extra is the string pId + qId + "1" because the int is joined to strings, so
        // pId "p" and qId "q" give "pq1".
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        intent.putExtra("type", pId + qId + 1);
        intent.putExtra("typeName", Utils.getQuestionName(pId + qId, nId));
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        getContext().sendBroadcast(intent);
    }

    /**
     * 设置lrc选项
     */
    private void initLrcType() {
        // Every tab is reset to gray first so exactly one gets the highlight; an lrcType outside 0
        // to 4 leaves all gray with empty text.
        enLrc.setBackground(ContextCompat.getDrawable(getContext(),
                R.drawable.f4f4f4_gray_shape));
        tiTv.setBackground(ContextCompat.getDrawable(getContext(),
                R.drawable.f4f4f4_gray_shape));
        cnLrc.setBackground(ContextCompat.getDrawable(getContext(),
                R.drawable.f4f4f4_gray_shape));
        newWordLrc.setBackground(ContextCompat.getDrawable(getContext(),
                R.drawable.f4f4f4_gray_shape));
        notesWordLrc.setBackground(ContextCompat.getDrawable(getContext(),
                R.drawable.f4f4f4_gray_shape));
        String lrc = "";
        switch (lrcType) {
            case 0:
                // Tab 0 shows the blanks again and sets empty lyric text; every other tab hides
                // the blanks and shows its lyric.
                tagFlowLayout.setVisibility(View.VISIBLE);
                tiTv.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.main_color_shape));
                break;
            case 1:
                tagFlowLayout.setVisibility(View.GONE);
                lrc = spotReadSentenceWordUtil.getEnLrc();
                enLrc.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.main_color_shape));
                break;
            case 2:
                tagFlowLayout.setVisibility(View.GONE);
                lrc = spotReadSentenceWordUtil.getNewWordLrc();
                newWordLrc.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.main_color_shape));
                break;
            case 3:
                tagFlowLayout.setVisibility(View.GONE);
                lrc = spotReadSentenceWordUtil.getNotesLrc();
                notesWordLrc.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.main_color_shape));
                break;
            case 4:
                tagFlowLayout.setVisibility(View.GONE);
                lrc = spotReadSentenceWordUtil.getCnLrc();
                cnLrc.setBackground(ContextCompat.getDrawable(getContext(),
                        R.drawable.main_color_shape));
                break;
        }
        lrcTv.setText(Utils.getSpanned(lrc));
    }

    /**
     * 找到第一个还没有填写的空位，设为选中位置
     */
    private void getTrueQuestionPosition() {
        // Walks blanks in step with the answer index and selects the first blank whose answer is
        // empty. For titles ["___", "x", "___"] and answers ["a", ""], it selects 2. When all are
        // filled, the selection keeps its previous value.
        int myAnswerPosition = 0;
        for (int i = 0; i < spotReadSentenceWordUtil.getTitles().size(); i++) {
            String s = spotReadSentenceWordUtil.getTitles().get(i);
            if (!s.contains("___")) {
                continue;
            }
            String myAnswer = spotReadSentenceWordUtil.getMyAnswers().get(myAnswerPosition);
            if (TextUtils.isEmpty(myAnswer)) {
                seleceTitlePosition = i;
                return;
            } else {
                myAnswerPosition++;
            }
        }
    }

    /**
     * 检查用户答案是否和之前的重复了
     *
     * @param newMyAnswer 新的答案
     */
    private void checkMyAnswerRepeat(String newMyAnswer) {
        // Finds the option group containing the new answer, exactly or lowercased; with no break,
        // the last matching group wins. Every blank whose answer is in that group is cleared, so
        // one group's words fill at most one blank. Group {"cat", "dog"} with answers ["dog", ""]
        // and a new "cat" gives ["", ""]. If no group matches, nothing is cleared.
        List<String> myAnswerss = spotReadSentenceWordUtil.getMyAnswers();
        List<String> options = null;
        for (OptionUtil optionUtil : spotReadSentenceWordUtil.getOptionUtils()) {
            if (optionUtil.getOptions().contains(newMyAnswer.toLowerCase()) ||
                    optionUtil.getOptions().contains(newMyAnswer)) {
                options = optionUtil.getOptions();
            }
        }
        for (int i = 0; i < myAnswerss.size(); i++) {
            String oldMyAnswer = myAnswerss.get(i);
            if (options != null && (options.contains(oldMyAnswer.toLowerCase()) ||
                    options.contains(oldMyAnswer))) {
                myAnswerss.set(i, "");
            }
        }
    }

    /**
     * 发送广播，通知碎片的处理
     *
     * @param isSubmit 是否提交了
     * @param isRight 是否对了
     */
    private void sendRedoOrSureBroadcast(boolean isSubmit, boolean isRight) {
        // Carries the same pId, qId, type and position identity the incoming broadcasts are
        // filtered by, so listeners can tell which page changed.
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("position", pagerPosition);
        intent.putExtra("isSubmit", isSubmit);
        intent.putExtra("isRight", isRight);
        getContext().sendBroadcast(intent);
    }

    /**
     * 初始化错误对话框
     *
     * @param message 错误信息
     */
    private void initErrorMessageDialog(String message) {
        // Built once and reused; the message is set on each call after show().
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示",
                    "确定", 80);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    // Retry keeps exactly correct answers, reselects the first empty blank and
                    // returns to the blanks tab. chanceNum is not reset here, so the count carries
                    // over between retries.
                    redoAnswer(1);
                    getTrueQuestionPosition();
                    lrcType = 0;
                    initLrcType();
                    tagAdapter.notifyDataChanged();
                    listAdapter.notifyDataSetChanged();
                    initAnswerBg();
                }

                @Override
                public void onCancelClick(int type) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(message);
    }

    /**
     * 设置最新得分
     *
     */
    private void setNewSubmitScore(double score) {
        // Raises the stored score of the first matching record only when the new score is higher,
        // refreshes the text, and stops there.
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean submit : userSubmitList) {
                if (submit.getQid().equals(getSubmitType())) {
                    if (addType == submit.getAdd_type()) {
                        if (submit.getScore() < score) {
                            submit.setScore(score);
                            setUserSubmitTv();
                            return;
                        }
                    }
                }
            }
        }
    }
    /**
     * 设置用户之前的得分
     *
     */
    private void setUserSubmitTv() {
        // Compares the full model score with each matching record: a record below it picks
        // submit_type_tv2, otherwise submit_type_tv1; when several records match, the last one
        // sets the text.
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean submit : userSubmitList) {
                if (submit.getQid().equals(getSubmitType())) {
                    if (addType == submit.getAdd_type()) {
                        double submitScore = submit.getScore();
                        String tv;
                        if (getScore() > submitScore) {
                            tv = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv2);
                        } else {
                            tv = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv1);
                        }
                        userSubmitTv.setText(tv);
                    }
                }
            }
        }
    }



    /**
     * 得到提交类型
     */
    private String getSubmitType() {
        // The key is the plain concatenation mId + pId + qId + lIds[0] + tId, so lIds must hold at
        // least one element.
        return mId + pId + qId + lIds[0] + spotReadSentenceWordUtil.gettId();
    }

    /**
     * 得到分数
     */
    private double getScore(){
        // Returns the model score for the key pId + qId whatever the answers were; initScore only
        // uses it for a right sentence.
        double score;
        double modelScore = ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, null);
        score = modelScore;
        return score;
    }
}
