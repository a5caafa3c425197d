/*
 * Runs one sentence-ordering exercise page. The sentence's options sit in a TagFlowLayout, and
 * tapping one appends it to the user's answer, which a RecyclerView shows. In that list the user
 * can reorder items by drag or by the left and right buttons, and can remove them by a double tap
 * or the down button. sortModel picks which of the four parallel answer, selection, submit and
 * score slots in SentenceSortUtil the page edits; FlowAdapter keeps a reference to the same answer
 * list, so every edit and its notify call must stay paired. Submit, redo, play, stop and mode
 * changes arrive as broadcasts that each page filters by pagePosition, type, pId and qId. Results
 * leave as broadcasts, as scores stored in SentenceSortUtil and, for type 0, as a server
 * submission through OkhttpUtil.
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MyItemTouchHelperCallback;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.SpaceItemDecoration2;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.FlowLayoutManager;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.MyRecyclerView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Built only through getInstance, which writes plain fields instead of arguments; a page the
 * system re-creates therefore has a null sentenceSortUtil, and both onCreateView and the receiver
 * check for that before doing anything.
 */
public class SentenceNewSortChildFragment extends Fragment implements View.OnClickListener {
    private SentenceSortUtil sentenceSortUtil;
    /**
     * Sent by sendChangeViewPagerSlide, and only when addType is 3, with mType 0 while a drag is
     * active and 1 when it ends.
     */
    public static final String MOVE_CALL_BACK = "com.yctlw.ycwy.fragments.SentenceNewSortChildFragment.MOVE_CALL_BACK";
    /**
     * Sent by sendPlayBroadcast with a start time of 0. This happens in three cases: when
     * MusicApplication.isJapan skips speech synthesis, when synthesis reports an error, and when
     * the wrong-answer dialog is confirmed.
     */
    public static final String PLAY_MUSIC = "com.yctlw.ycwy.fragments.SentenceNewSortChildFragment.PLAY_MUSIC";
    /**
     * Sent after every accepted submit and every redo, carrying isSubmit and isRight, so listeners
     * can refresh this page's checked state.
     */
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceNewSortChildFragment.REMOVE_CHECK_ANSWER";
    /**
     * Read only in checkpoint mode: 1 selects sortModel 0, 2 selects 1, and any other value
     * selects 2.
     */
    private int clearanceNum;
    private MyRecyclerView myRecyclerView;
    private View answerView;
    private MediaPlayer mediaPlayer;
    private int lrcType = 2;//0：生词，1：注释，2：英文，3：译文
    private String musicTitle;
    private String mId;
    private String pId;
    private String qId;
    private int pagePosition;
    private int type;
    private int sType;
    private String uId;//用户ID
    private String nId;
    private String tId;//当前句子id
    private int addType;
    private String[] lIds;
    private String lId;//当前模式id
    /**
     * Starts at 3 and is reset to 3 on redo. Each rejected SURE lowers it; once it has reached 1,
     * the next SURE is accepted even when wrong, so the user gets three attempts in all.
     */
    private int answerNum = 3;//剩余答题机会
    private ImageView translateWord, englishWord, newWord, notesWord;//译文、英文、生词、注释
    private ImageView checkAnswerBg;
    private LinearLayout cleanAnswer, checkLrcBg, moveBg;
    private LinearLayout report_error;//纠错
    private RelativeLayout speechWordBg;
    private TextView lrcTv;
    private TagFlowLayout tagFlowLayout;
    /**
     * Rebuilt by setUserAnswerTv with one colour triple per answer item, either color1 or, after a
     * submit with that item in the wrong place, color2.
     */
    private List<int[]> colors = new ArrayList<>();
    private int[] color1, color2;//正常颜色和错误（红字）颜色
    /**
     * Index into userAnswers of the highlighted item that the move buttons act on. initAnswer sets
     * it to the prefilled count, and it becomes -1 when moveDown empties the list.
     */
    private int movePosition;//当前选中框框
    private boolean isSubmit;//是否提交
    private boolean isTrue;//是否正确
    /**
     * Written by both OnClick overloads and read by their 200 ms background threads and the
     * handler, to suppress the single-tap action once a double tap has been seen.
     */
    private boolean isDoubleClick;//用来记录用户是点击还是双击操作
    private FlowAdapter flowAdapter;
    private TagAdapter<String> adapter;
    /**
     * userAnswers and selectOption run in parallel: selectOption holds, at the same index, the
     * option index that produced each answer string. Every add and remove below touches both lists
     * at the same position.
     */
    private List<String> userAnswers;
    private List<Integer> selectOption;
    private ItemTouchHelper itemTouchHelper;
    /**
     * A drag starts only when a move event arrives more than 100 ms after this press time.
     */
    private long startTime;//手指按下时间
    /**
     * Also indexes lIds, and chooses which submit, right and score setters of SentenceSortUtil are
     * used.
     */
    private int sortModel;//0:选项一,1:选项二,2:选项三,3:选项四
    private TextView moveLeft, moveRight, moveDown;
    private Button rateBt;
    private Button share;
    private TextView userSubmitTv;
    /**
     * Compared with the sentence difficulty when addType is 5, both to choose sortModel and to
     * decide whether options hide during playback.
     */
    private double userCapacity;//用户能力
    /**
     * Earlier submissions, matched against getSubmitType() and the add type to show and update the
     * stored score.
     */
    private List<UserSubmitGson.ListBean> userSubmitList;

    private TextView startSyAudio;
    private SyntheticAudio syntheticAudio;

    /**
     * Requires a non-null sentenceSortUtil, because tId is read from it here, before
     * onCreateView's null check could help.
     */
    public static SentenceNewSortChildFragment getInstance(int pagePosition, MediaPlayer mediaPlayer, SentenceSortUtil sentenceSortUtil, String musicTitle,
                                                           String mId, int type, String pId, String qId, String[] lIds, int sType,
                                                           int addType, String uId, int clearanceNum, String nId, double userCapacity,
                                                           List<UserSubmitGson.ListBean> userSubmitList) {
        SentenceNewSortChildFragment sentenceNewSortChildFragment = new SentenceNewSortChildFragment();
        sentenceNewSortChildFragment.sentenceSortUtil = sentenceSortUtil;
        sentenceNewSortChildFragment.pagePosition = pagePosition;
        sentenceNewSortChildFragment.musicTitle = musicTitle;
        sentenceNewSortChildFragment.mediaPlayer = mediaPlayer;
        sentenceNewSortChildFragment.mId = mId;
        sentenceNewSortChildFragment.type = type;
        sentenceNewSortChildFragment.pId = pId;
        sentenceNewSortChildFragment.qId = qId;
        sentenceNewSortChildFragment.lIds = lIds;
        sentenceNewSortChildFragment.sType = sType;
        sentenceNewSortChildFragment.tId = sentenceSortUtil.gettId();
        sentenceNewSortChildFragment.uId = uId;
        sentenceNewSortChildFragment.addType = addType;
        sentenceNewSortChildFragment.clearanceNum = clearanceNum;
        sentenceNewSortChildFragment.nId = nId;
        sentenceNewSortChildFragment.userCapacity = userCapacity;
        sentenceNewSortChildFragment.userSubmitList = userSubmitList;
        return sentenceNewSortChildFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The receiver is registered before the data check so that the unconditional unregister in
        // onDestroyView always has a matching registration, even on a page whose data is missing.
        View view = inflater.inflate(R.layout.senetence_sort_fragment, container, false);
        registerMyReceiver();//注册广播
        if (sentenceSortUtil != null) {
            // initView must run first, because initSortModel writes to checkAnswerBg, the lyric
            // views and moveBg. On this first call adapter, flowAdapter and the touch callback are
            // still null, so initSortModel skips refreshing them.
            initView(view);
            initSortModel();
            // color1 and color2 differ only in the third entry: the normal grey text colour versus
            // red for a misplaced word.
            color1 = new int[]{ContextCompat.getColor(getContext(), R.color.background),
                    ContextCompat.getColor(getContext(), R.color.F4F4F4),
                    ContextCompat.getColor(getContext(), R.color.text_gray5)};
            color2 = new int[]{ContextCompat.getColor(getContext(), R.color.background),
                    ContextCompat.getColor(getContext(), R.color.F4F4F4),
                    ContextCompat.getColor(getContext(), R.color.red)};
            // Selection is not kept by the layout itself; getView reads selectOption and greys out
            // every option already used.
            adapter = new TagAdapter<String>(sentenceSortUtil.getOptions()) {

                @Override
                public boolean setSelected(int position, String s) {
                    return false;
                }

                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.sentence_sort_fragment_grid_adapter, tagFlowLayout, false);
                    FrameLayout bgLayout = (FrameLayout) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
                    TextView textView = (TextView) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                    textView.setText(s);
                    // An option's position inside selectOption tells whether it was prefilled.
                    // With 15 answers, the first 3 entries are the locked prefix and their tags
                    // lose the frame entirely; with 12 or fewer answers the bound is 0 or
                    // negative, so no tag is hidden.
                    if (selectOption.contains(position)) {
                        int pos = selectOption.indexOf(position);
                        if (pos < sentenceSortUtil.getAnswers().size() - 12)
                            bgLayout.setVisibility(View.GONE);
                        else bgLayout.setVisibility(View.VISIBLE);
                        bgLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.d9d9d9_shape));
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.d9d9d9));
                    } else {
                        bgLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_shape));
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                    }
                    return view;
                }
            };
            tagFlowLayout.setAdapter(adapter);
            // Taps are ignored after submission. Outside mode 0, picking a word is refused while
            // either the shared MediaPlayer or the synthesized audio is playing.
            tagFlowLayout.setOnTagClickListener((view1, position, flowLayout) -> {
                if (!isSubmit) {
                    if (sortModel != 0) {
                        if (mediaPlayer.isPlaying()) {
                            L.t(getContext(), "播放中不能选择单词");
                            return false;
                        } else if (syntheticAudio != null && syntheticAudio.isPlaying()) {
                            L.t(getContext(), "播放中不能选择单词");
                            return false;
                        }
                    }
                    if (!selectOption.contains(position)) {
                        String str = sentenceSortUtil.getOptions().get(position);
                        // An option containing a double space may be picked only after every
                        // single-word option has been used. For example, with options "a", "b" and
                        // "c  d", tapping "c  d" while "b" is unused shows a toast and adds
                        // nothing.
                        if (str.contains("  ")) {
                            for (int i = 0; i < sentenceSortUtil.getOptions().size(); i++) {
                                if (!selectOption.contains(i)) {
                                    String option = sentenceSortUtil.getOptions().get(i);
                                    if (!option.contains("  ")) {
                                        L.t(getContext(), "请先选择单个单词的选项");
                                        return true;
                                    }
                                }
                            }
                        }
                        // The two lists grow together, and the highlight jumps to the newly
                        // appended item.
                        selectOption.add(position);
                        userAnswers.add(str);
                        adapter.notifyDataChanged();
                        initMoveBg();
                        movePosition = userAnswers.size() - 1;
                        setUserAnswerTv();
                    }
                }
                return true;
            });
            // Answer items wrap like text, with 3 dp of spacing converted to pixels for the screen
            // density.
            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            myRecyclerView.addItemDecoration(new SpaceItemDecoration2((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics())));
            myRecyclerView.setLayoutManager(flowLayoutManager);
            flowAdapter = new FlowAdapter(userAnswers);
            myRecyclerView.setAdapter(flowAdapter);
            // The callback receives the same answer and selection lists plus the answer length, so
            // drags reorder the data that FlowAdapter draws.
            myItemTouchHelperCallback = new MyItemTouchHelperCallback(userAnswers, flowAdapter, selectOption, getContext(), sentenceSortUtil.getAnswers().size());
            itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
            myItemTouchHelperCallback.setMoveCallBack(new MyItemTouchHelperCallback.MoveCallBack() {
                @Override
                public void onMove() {

                }

                @Override
                public void onSelectedChanged(int actionState) {
                    // Paging is re-enabled (1)
                    // when a drag ends and disabled (0) while one is active.
                    if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                        sendChangeViewPagerSlide(1);
                    } else
                        sendChangeViewPagerSlide(0);
                }
            });
            itemTouchHelper.attachToRecyclerView(myRecyclerView);
            // Runs once with the loaded lists, so an answer restored from SentenceSortUtil shows
            // at once, with the clear button visible.
            setUserAnswerTv();
            initLrcType();
            initRate();
        } else {
            // With no data, only the inflated layout is returned, and none of its views are wired.
            L.t(getContext(), "加载数据出错,请重试", Gravity.CENTER);
        }
        return view;
    }

    /**
     * With addType 5, the mode follows difficulty against user capacity. For capacity 6:
     * difficulty 7 gives mode 0, 4 gives 1 (since 4 > 3), and 2 gives 2. In that case lId is
     * always lIds[0].
     */
    private void initSortModel() {
        if (addType == 5) {
            double diff = sentenceSortUtil.getDiff();
            if (diff > userCapacity) {
                sortModel = 0;
            } else if (diff > userCapacity / 2) {
                sortModel = 1;
            } else {
                sortModel = 2;
            }
            lId = lIds[0];
        } else {
            // Otherwise the saved preference is used, forced to 2 for addType 2 or 4, and in a
            // checkpoint overridden again by clearanceNum. A checkpoint with addType 4 therefore
            // still follows clearanceNum. lIds needs an entry at index sortModel.
            sortModel = Utils.getSortDifficultModel(getContext());
            if (addType == 2 || addType == 4) sortModel = 2;
            if (isCheckpoint()) {
                if (clearanceNum == 1) {
                    sortModel = 0;
                } else if (clearanceNum == 2) {
                    sortModel = 1;
                } else {
                    sortModel = 2;
                }
            }
            lId = lIds[sortModel];
        }
        // Loads this mode's own selection list, answer list and submit flag. Mode 3 can come only
        // from Utils.getSortDifficultModel, since every other branch yields 0 to 2.
        switch (sortModel) {
            case 0:
                selectOption = sentenceSortUtil.getSelectOption();
                isSubmit = sentenceSortUtil.getIsSubmit();
                userAnswers = sentenceSortUtil.getUserAnswers();
                break;
            case 1:
                selectOption = sentenceSortUtil.getSelectOption2();
                isSubmit = sentenceSortUtil.isSubmit2();
                userAnswers = sentenceSortUtil.getUserAnswers2();
                break;
            case 2:
                selectOption = sentenceSortUtil.getSelectOption3();
                isSubmit = sentenceSortUtil.isSubmit3();
                userAnswers = sentenceSortUtil.getUserAnswers3();
                break;
            case 3:
                selectOption = sentenceSortUtil.getSelectOption4();
                isSubmit = sentenceSortUtil.isSubmit4();
                userAnswers = sentenceSortUtil.getUserAnswers4();
                break;
        }
        initAnswer();
        // A restored submitted page re-runs the comparison, so isTrue and the right or wrong icon
        // match the stored answer.
        if (isSubmit) {
            checkAnswer();
            checkAnswerBg.setVisibility(View.VISIBLE);
        } else {
            checkAnswerBg.setVisibility(View.GONE);
        }
        initLrcBg();
        // When a SORT_SET broadcast calls this again, both adapters and the touch callback already
        // exist and must be pointed at the new mode's lists, or they would keep editing the old
        // ones.
        if (adapter != null)
            adapter.notifyDataChanged();
        if (flowAdapter != null) {
            flowAdapter.initList(userAnswers);
            setUserAnswerTv();
        }
        if (myItemTouchHelperCallback != null) {
            myItemTouchHelperCallback.initData(userAnswers, selectOption);
        }
        setUserSubmitTv();
    }

    private void initAnswer() {
        // Only for an empty answer to a sentence longer than 12 items: the first size minus 12
        // answer words are prefilled and later drawn as locked. With 15 answers, 3 words are added
        // and movePosition becomes 3.
        if (userAnswers.size() == 0 && sentenceSortUtil.getAnswers().size() > 12) {
            for (String s : sentenceSortUtil.getAnswers()) {
                if (userAnswers.size() >= sentenceSortUtil.getAnswers().size() - 12) break;
                userAnswers.add(s);
                // Each prefilled word claims the first option index with equal text that is not
                // yet used, so a word occurring twice maps to two different option indexes.
                for (int i = 0; i < sentenceSortUtil.getOptions().size(); i++) {
                    String option = sentenceSortUtil.getOptions().get(i);
                    if (s.equals(option) && !selectOption.contains(i)) {
                        selectOption.add(i);
                        break;
                    }
                }
            }
            movePosition = userAnswers.size();
        } else {
            // An answer that already has items, or a short sentence, starts with the first item
            // highlighted.
            movePosition = 0;
        }
        initMoveBg();
    }

    /**
     * Only shows the move buttons; it never hides them.
     */
    private void initMoveBg() {
        moveBg.setVisibility(View.VISIBLE);
    }

    private void setUserAnswerTv() {
        colors.clear();
        // The adapter is notified before the colours are rebuilt; after a submit, FlowAdapter
        // compares against the answers itself rather than reading colors.
        flowAdapter.notifyDataSetChanged();
        if (isSubmit) {
            for (int i = 0; i < userAnswers.size(); i++) {
                if (userAnswers.get(i).equals(sentenceSortUtil.getAnswers().get(i))) {
                    colors.add(color1);
                } else {
                    colors.add(color2);
                }
            }
        } else {
            // The joined string serves only as an emptiness test: with no items, the clear button
            // and the answer area are hidden.
            String str = "";
            for (String s : userAnswers) {
                str += s + " ";
                colors.add(color1);
            }
            if (TextUtils.isEmpty(str)) {
                cleanAnswer.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
            } else {
                cleanAnswer.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * isTrue is set only when the lengths match and every position equals the answer, and the loop
     * stops at the first mismatch. An empty answer list gives false, because the loop never runs.
     */
    private void checkAnswer() {
        List<String> answer = sentenceSortUtil.getAnswers();
        isTrue = false;
        if (userAnswers.size() == answer.size()) {
            for (int i = 0; i < answer.size(); i++) {
                if (userAnswers.get(i).equals(answer.get(i))) {
                    isTrue = true;
                } else {
                    isTrue = false;
                    break;
                }
            }
        } else isTrue = false;
        if (isTrue)
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        else
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
    }

    /**
     * Counts misplaced positions only when the lengths match. For answer a,b,c and user c,b,a the
     * count is 2. A shorter answer returns 0, which the SURE handler reports as options still
     * unplaced.
     */
    private int initErrorNum() {
        List<String> answer = sentenceSortUtil.getAnswers();
        int errorNum = 0;
        if (userAnswers.size() == answer.size()) {
            for (int i = 0; i < answer.size(); i++) {
                if (!userAnswers.get(i).equals(answer.get(i))) {
                    errorNum++;
                }
            }
        }
        return errorNum;
    }

    /**
     * After a submit the option tags give way to the lyric text and its type switcher; a redo
     * swaps them back.
     */
    private void initLrcBg() {
        if (isSubmit) {
            lrcTv.setVisibility(View.VISIBLE);
            checkLrcBg.setVisibility(View.VISIBLE);
            tagFlowLayout.setVisibility(View.GONE);
        } else {
            lrcTv.setVisibility(View.GONE);
            checkLrcBg.setVisibility(View.GONE);
            tagFlowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * All four icons are reset to their off image first, so only the chosen type appears lit; the
     * chosen text is then formatted by Utils.getSpanned.
     */
    private void initLrcType() {
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        newWord.setImageResource(R.drawable.ci_sheng_false);
        String lrc = "";
        switch (lrcType) {
            case 0://生词
                newWord.setImageResource(R.drawable.ci_sheng);
                lrc = sentenceSortUtil.getMakeContent();
                break;
            case 1://注释
                notesWord.setImageResource(R.drawable.ci_zhu);
                lrc = sentenceSortUtil.getCommentContent();
                break;
            case 2://英文
                englishWord.setImageResource(R.drawable.ci_ying);
                lrc = sentenceSortUtil.getEnContent();
                break;
            case 3://译文
                translateWord.setImageResource(R.drawable.ci_yi);
                lrc = sentenceSortUtil.getCnContent();
                break;
        }
        lrcTv.setText(Utils.getSpanned(lrc));
    }

    private void initScore() {
        // Scores only a right answer, storing the model score in the slot for the current mode.
        // For type 0 it is also sent to the server under the key getSubmitType() plus "-" plus the
        // score, and the local submit record is updated.
        if (isTrue) {
            double score = getScore();
            switch (sortModel) {
                case 0:
                    sentenceSortUtil.setScore(score);
                    break;
                case 1:
                    sentenceSortUtil.setScore2(score);
                    break;
                case 2:
                    sentenceSortUtil.setScore3(score);
                    break;
                case 3:
                    sentenceSortUtil.setScore4(score);
                    break;
            }
            //练习分数提交服务器
            if (type == 0) {
                OkhttpUtil.submitOneQuestion(getSubmitType() + "-" + score, addType);
                setNewSubmitScore(score);
            }
            // A right answer in type 1 and a wrong answer in type 0 both go to
            // QuestionGroupsDataHelper, with the flag false and true respectively; a wrong answer
            // in type 1 records nothing here.
            if (type == 1)
                QuestionGroupsDataHelper.addOrRemoveSentenceSortUtil(getContext(), uId, mId, sentenceSortUtil, false, pId, qId, sType, addType);
        } else if (type == 0) {
            QuestionGroupsDataHelper.addOrRemoveSentenceSortUtil(getContext(), uId, mId, sentenceSortUtil, true, pId, qId, sType, addType);
        }
    }

    private void initView(View view) {
        myRecyclerView = (MyRecyclerView) view.findViewById(R.id.sentence_sort_fragment_user_answer);
        answerView = view.findViewById(R.id.sentence_sort_fragment_user_answer_view);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.sentence_sort_fragment_tag_flow_layout);
        checkAnswerBg = (ImageView) view.findViewById(R.id.sentence_sort_fragment_check_user_answer);
        checkLrcBg = (LinearLayout) view.findViewById(R.id.sentence_sort_fragment_top_bg_below);
        englishWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_english_word);//英文
        notesWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_notes_word);//注释
        translateWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_translate_word);//译文
        newWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_new_word);//生词
        speechWordBg = (RelativeLayout) view.findViewById(R.id.sentence_sore_fragment_speech_word);
        lrcTv = (TextView) view.findViewById(R.id.sentence_sore_fragment_lrc);
        report_error = (LinearLayout) view.findViewById(R.id.report_error);
        cleanAnswer = (LinearLayout) view.findViewById(R.id.sentence_sort_fragment_clean_user_answer);
        startSyAudio = view.findViewById(R.id.start_sy_audio_tv);
        // When MusicApplication.isJapan is set, the synthesized-audio button is hidden, matching
        // playOnClick, which then sends a play broadcast instead.
        if (MusicApplication.isJapan) {
            startSyAudio.setVisibility(View.GONE);
        }
        moveBg = (LinearLayout) view.findViewById(R.id.sentence_sore_fragment_move_bg);
        moveLeft = (TextView) view.findViewById(R.id.sentence_sort_fragment_move_left);
        moveRight = (TextView) view.findViewById(R.id.sentence_sort_fragment_move_right);
        moveDown = (TextView) view.findViewById(R.id.sentence_sort_fragment_move_down);
        rateBt = (Button) view.findViewById(R.id.sentence_sore_fragment_rang);
        share = (Button) view.findViewById(R.id.sentence_sore_fragment_share);
        userSubmitTv = view.findViewById(R.id.user_submit_tv);
        TextView sentenceId = (TextView) view.findViewById(R.id.sentence_sore_fragment_sentence_id);
        // Shows the sentence id followed by its difficulty.
        String sId = sentenceSortUtil.getSentenceId() + "(难度:" + sentenceSortUtil.getDiff() + ")";
        if (!TextUtils.isEmpty(sId)) {
            sentenceId.setText(sId);
        }
        // All these views share onClick, which tells them apart by identity.
        speechWordBg.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        cleanAnswer.setOnClickListener(this);
        report_error.setOnClickListener(this);
        newWord.setOnClickListener(this);
        moveLeft.setOnClickListener(this);
        moveRight.setOnClickListener(this);
        share.setOnClickListener(this);
        moveDown.setOnClickListener(this);
        startSyAudio.setOnClickListener(this);
    }

    private void initRate() {
        // A rate of -1 is shown as dashes instead of a percentage.
        if (sentenceSortUtil.getRate() == -1) {
            rateBt.setText("正确率:--");
        } else {
            String s = "正确率:" + sentenceSortUtil.getRate() + "%";
            s = String.valueOf(s);
            rateBt.setText(s);
        }
    }

    /**
     * Every page registers the same five actions on the activity; the handlers then filter by
     * page.
     */
    private void registerMyReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.yctlw.ycwy.views.SortSetDialog.SORT_SET");
        mFilter.addAction("com.yctlw.ycwy.fragment.SentenceNewSortFragment.SURE");
        mFilter.addAction("com.yctlw.ycwy.fragment.SentenceNewSortFragment.REDO");
        mFilter.addAction("com.yctlw.ycwy.fragment.SentenceNewSortFragment.PLAY");
        mFilter.addAction("com.yctlw.ycwy.fragment.SentenceNewSortFragment.STOP");
        getActivity().registerReceiver(myReceiver, mFilter);
    }

    /**
     * Writes the current submit and right flags into the slot for the current mode, so they
     * outlive this view.
     */
    private void initSubmit() {
        switch (sortModel) {
            case 0:
                sentenceSortUtil.setIsSubmit(isSubmit);
                sentenceSortUtil.setRight1(isTrue);
                break;
            case 1:
                sentenceSortUtil.setSubmit2(isSubmit);
                sentenceSortUtil.setRight2(isTrue);
                break;
            case 2:
                sentenceSortUtil.setSubmit3(isSubmit);
                sentenceSortUtil.setRight3(isTrue);
                break;
            case 3:
                sentenceSortUtil.setSubmit4(isSubmit);
                sentenceSortUtil.setRight4(isTrue);
                break;
        }
    }

    /**
     * Clears only the current mode's score; the other three slots keep theirs.
     */
    private void initRedoScore() {
        switch (sortModel) {
            case 0:
                sentenceSortUtil.setScore(0);
                break;
            case 1:
                sentenceSortUtil.setScore2(0);
                break;
            case 2:
                sentenceSortUtil.setScore3(0);
                break;
            case 3:
                sentenceSortUtil.setScore4(0);
                break;
        }
    }

    /**
     * Pairs with the registration made in every onCreateView, so each created view registers once
     * and unregisters once.
     */
    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A page the system recreated has no data (pId, qId and sentenceSortUtil are null),
            // so it ignores every broadcast.
            if (sentenceSortUtil == null) {
                return;
            }
            int pP;
            int t;
            // Every page hears SURE, so only the page whose position, type, pId and qId all match
            // reacts, and only while unsubmitted.
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceNewSortFragment.SURE")) {
                pP = intent.getIntExtra("pagePosition", 0);
                t = intent.getIntExtra("type", 0);
                String pI = intent.getStringExtra("pId");
                String qI = intent.getStringExtra("qId");
                if (pagePosition == pP && type == t && pId.equals(pI) && qId.equals(qI) && !isSubmit) {
                    checkAnswer();
                    // The order matters: initScore reads isTrue, initSubmit then stores the new
                    // flags, and the views switch to the submitted layout before listeners are
                    // told.
                    if (isTrue || answerNum == 1) {
                        checkAnswerBg.setVisibility(View.VISIBLE);
                        //给分数并提交服务器
                        initScore();
                        isSubmit = true;
                        initSubmit();
                        initLrcBg();
                        initLrcType();
                        setUserAnswerTv();
                        sendRedoOrSureBroadcast(isSubmit, isTrue);
                        StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId, "01011");
                    } else {
                        // For example, two misplaced items on the first try give
                        // "还有2处排列错误,剩余2答题机会".
                        answerNum--;
                        int errorNum = initErrorNum();
                        String message = "";
                        if (errorNum == 0) {
                            message = "还有选项未排列";
                        } else {
                            message = "还有" + errorNum + "处排列错误";
                        }
                        message = message + ",剩余" + answerNum + "答题机会";
                        // For type 0 a dialog is shown, and on the last chance it also shows the
                        // English sentence; confirming the dialog plays the audio again. Other
                        // types only show a toast.
                        if (type == 0) {
                            if (answerNum == 1) {
                                message = message + "\n" + sentenceSortUtil.getEnContent();
                            }
                            initErrorMessageDialog(message);
                        } else {
                            L.t(getContext(), message, Gravity.CENTER);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.SortSetDialog.SORT_SET")) {
                // SORT_SET carries no page filter, so every live page reloads its mode.
                initSortModel();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceNewSortFragment.PLAY")) {
                pP = intent.getIntExtra("pagePosition", 0);
                t = intent.getIntExtra("type", 0);
                String pI = intent.getStringExtra("pId");
                String qI = intent.getStringExtra("qId");
                if (pagePosition == pP && type == t && pId.equals(pI) && qId.equals(qI)) {
                    // With addType 5, options are hidden during playback when a third of the
                    // capacity exceeds the difficulty. For capacity 9 and difficulty 2, 3 > 2
                    // hides them, and STOP shows them again.
                    if (addType == 5) {
                        if (userCapacity / 3 > sentenceSortUtil.getDiff()) {
                            tagFlowLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    // In modes 2 and above, starting playback discards the unsubmitted answer and
                    // restores only the locked prefix.
                    if (sortModel >= 2 && !isSubmit) {
                        userAnswers.clear();
                        selectOption.clear();
                        initAnswer();
                        adapter.notifyDataChanged();
                        setUserAnswerTv();
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceNewSortFragment.REDO")) {
                pP = intent.getIntExtra("pagePosition", 0);
                t = intent.getIntExtra("type", 0);
                String pI = intent.getStringExtra("pId");
                String qI = intent.getStringExtra("qId");
                // Only a submitted matching page can redo. Its flags, stored score and attempts
                // are reset, and the answer is rebuilt from the locked prefix.
                if (pagePosition == pP && type == t && pId.equals(pI) && qId.equals(qI) && isSubmit) {
                    isSubmit = false;
                    isTrue = false;
                    initSubmit();
                    initRedoScore();
                    answerNum = 3;
                    userAnswers.clear();
                    selectOption.clear();
                    initAnswer();
                    adapter.notifyDataChanged();
                    setUserAnswerTv();
                    initLrcBg();
                    initLrcType();
                    checkAnswerBg.setVisibility(View.GONE);
                    sendRedoOrSureBroadcast(isSubmit, isTrue);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceNewSortFragment.STOP")) {
                pP = intent.getIntExtra("pagePosition", 0);
                t = intent.getIntExtra("type", 0);
                String pI = intent.getStringExtra("pId");
                String qI = intent.getStringExtra("qId");
                if (pagePosition == pP && type == t && pId.equals(pI) && qId.equals(qI)) {
                    if (addType == 5) {
                        // Restores the options only if PLAY hid them, using the same capacity
                        // test.
                        if (userCapacity / 3 > sentenceSortUtil.getDiff() && tagFlowLayout.getVisibility() == View.INVISIBLE) {
                            tagFlowLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    };
    private MessageDialog errorMessageDialog;
    private MyItemTouchHelperCallback myItemTouchHelperCallback;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMyReceiver();
    }

    @Override
    public void onClick(View v) {
        if (v == speechWordBg) {
            // The speaker area passes through the tap timer in OnClick(), while the synthesis
            // button plays at once.
            OnClick();
        } else if (v == startSyAudio) {
            playOnClick();
        } else if (v == newWord) {//生词
            // Each lyric switch redraws only when the type actually changes.
            if (lrcType != 0) {
                lrcType = 0;
                initLrcType();
            }
        } else if (v == englishWord) {//英文
            if (lrcType != 2) {
                lrcType = 2;
                initLrcType();
            }
        } else if (v == notesWord) {//注释
            if (lrcType != 1) {
                lrcType = 1;
                initLrcType();
            }
        } else if (v == translateWord) {//译文
            if (lrcType != 3) {
                lrcType = 3;
                initLrcType();
            }
        } else if (v == cleanAnswer) {//清除用户答案
            // Clearing keeps the locked prefix for long sentences, because initAnswer prefills it
            // again.
            if (!isSubmit) {
                userAnswers.clear();
                selectOption.clear();
                initAnswer();
                adapter.notifyDataChanged();
                setUserAnswerTv();
            }
        } else if (v == report_error) {//纠错
            // The playing audio is paused first, then a screenshot is saved to MediaStore and its
            // URI is passed to ImageEditorActivity with the sentence's formatted start time. If
            // the insert returns null, the editor is not opened.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            String startTime = Utils.playTime(sentenceSortUtil.getStartTime(), 0);
            String lrcType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", lrcType);
            intent.putExtra("time", startTime);
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            //将图片转化为uri地址
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            Uri uri = Uri.parse(imagePath);
            intent.setData(uri);
            startActivity(intent);
        } else if (v == moveLeft) {
            // The highlighted item swaps with its left neighbour. A double-space option may not
            // move before a single-word one, for example "c  d" cannot pass "b".
            if (movePosition > 0 && movePosition < userAnswers.size()) {
                int newPos = movePosition - 1;
                String movePos = userAnswers.get(movePosition);
                String oldPos = userAnswers.get(newPos);
                if (movePos.contains("  ") && !oldPos.contains("  ")) {
                    L.t(getContext(), "含有两个词的选项无法移动到单个词前面");
                } else {
                    // The callback performs the swap; the highlight follows the item, and one
                    // redraw 300 ms later repaints the highlight at its new index.
                    myItemTouchHelperCallback.moveTo(movePosition, newPos);
                    movePosition = newPos;
                    new CountDownTimer(300, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            flowAdapter.notifyDataSetChanged();
                        }
                    }.start();
                }
            }
        } else if (v == moveRight) {
            // The mirror rule: a single word may not move past a double-space option on its right.
            if (movePosition < userAnswers.size() - 1 && userAnswers.size() > 1) {
                int newPos = movePosition + 1;
                String movePos = userAnswers.get(movePosition);
                String oldPos = userAnswers.get(newPos);
                if (!movePos.contains("  ") && oldPos.contains("  ")) {
                    L.t(getContext(), "含有单个词的选项无法移动到两个词的后面");
                } else {
                    myItemTouchHelperCallback.moveTo(movePosition, newPos);
                    movePosition = newPos;
                    new CountDownTimer(300, 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            flowAdapter.notifyDataSetChanged();
                        }
                    }.start();

                }
            }
        } else if (v == share) {
            // The shared question key is pId, qId and the mode's lIds entry, concatenated.
            String qUId = pId + qId + lIds[sortModel];
            String qName = Utils.getQuestionName(pId + qId, nId);
            SendBroadcastUtil.sendShareBroadcast(getContext(), qUId, qName, pId, qId);
        }
        else if (v == moveDown) {
            if (!isSubmit) {
                // Removes the highlighted item from both lists at the same index. The highlight
                // moves to the new last item, or to -1 when none are left.
                if (movePosition >= 0 && movePosition < userAnswers.size()) {
                        selectOption.remove(movePosition);
                        userAnswers.remove(movePosition);
                        movePosition = userAnswers.size() - 1;
                        adapter.notifyDataChanged();
                        initMoveBg();
                        setUserAnswerTv();
                    }
                }
            }
        }

        /**
         * A second tap on the button within 200 ms plays at once. Otherwise a background thread
         * waits 200 ms and plays, unless a double tap was recorded in the meantime.
         */
        private void OnClick() {
            if (firstClickTime > 0) {
                secondClickTime = System.currentTimeMillis();
                // firstClickPosition -1 marks a previous tap on the speaker; a recent tap on an
                // answer word, which shares firstClickTime, does not count as the first half of
                // this double tap.
                if (secondClickTime - firstClickTime < 200L && firstClickPosition == -1) {
                    playOnClick();
                    firstClickTime = 0;
                    isDoubleClick = true;
                    return;
                }
            }
            firstClickTime = System.currentTimeMillis();
            firstClickPosition = -1;
            final long clickTime = firstClickTime;
            isDoubleClick = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        // A newer tap overwrites firstClickTime, so this older thread exits
                        // without playing.
                        if (firstClickTime != clickTime) return;
                        firstClickTime = 0L;
                        if (!isDoubleClick) {
                            playOnClick();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        /**
         * Shared by both OnClick overloads; firstClickPosition holds -1 for the speaker or the
         * index of the tapped answer word.
         */
        private long firstClickTime = 0L;
        private long secondClickTime = 0L;
        private int firstClickPosition = -1;

        /**
         * Only errors are handled: the page falls back to the original recording by asking the
         * host to play from time 0.
         */
        private final SyntheticAudioListener syntheticAudioListener = new SyntheticAudioListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onError(String error) {
                L.t(getContext(), "后台未合成语音，已转为播放原生语音");
                sendPlayBroadcast(0);
            }
        };

        /**
         * Pausing first keeps the shared MediaPlayer from sounding over the synthesized audio. The
         * synthesizer is created on first use, reused afterwards, and fed the sentence id.
         */
        private void playOnClick() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            if (MusicApplication.isJapan) {
                sendPlayBroadcast(0);
            } else {
                if (syntheticAudio == null) {
                    syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
                }
                syntheticAudio.startSynthesisAudio(sentenceSortUtil.getSentenceId(), syntheticAudioListener);
            }
        }

        /**
         * Carries the page position under "position", together with type, time, pId and qId, so
         * the host can identify the requesting page.
         */
        private void sendPlayBroadcast(int time) {
            Intent intent = new Intent();
            intent.putExtra("position", pagePosition);
            intent.putExtra("type", type);
            intent.putExtra("time", time);
            intent.putExtra("pId", pId);
            intent.putExtra("qId", qId);
            intent.setAction(PLAY_MUSIC);
            getContext().sendBroadcast(intent);
        }


        /**
         * s is the submit state and t whether the answer was right; sent after every accepted
         * submit and redo.
         */
        private void sendRedoOrSureBroadcast ( boolean s, boolean t){
            Intent intent = new Intent();
            intent.setAction(REMOVE_CHECK_ANSWER);
            intent.putExtra("pId", pId);
            intent.putExtra("qId", qId);
            intent.putExtra("type", type);
            intent.putExtra("position", pagePosition);
            intent.putExtra("isSubmit", s);
            intent.putExtra("isRight", t);
            getContext().sendBroadcast(intent);
        }

        /**
         * A second tap on the same word within 200 ms removes it. A single tap reaches the main
         * thread through handler, with the tapped position carried in Message.what.
         */
        private void OnClick ( final int position){
            if (firstClickTime > 0) {
                secondClickTime = System.currentTimeMillis();
                // A second tap on the same index within 200 ms deletes that item from both lists.
                // A tap on a different index simply restarts the timer.
                if (secondClickTime - firstClickTime < 200L && position == firstClickPosition) {
                    firstClickTime = 0;
                    isDoubleClick = true;
                    //双击删除当前选中项
                    selectOption.remove(position);
                    userAnswers.remove(position);
                    movePosition = userAnswers.size() - 1;
                    adapter.notifyDataChanged();
                    initMoveBg();
                    setUserAnswerTv();
                    return;
                }
            }
            firstClickTime = System.currentTimeMillis();
            firstClickPosition = position;
            final long clickTime = firstClickTime;
            isDoubleClick = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        if (firstClickTime != clickTime) return;
                        firstClickTime = 0L;
                        // The tapped index travels in what, so the handler can highlight it on the
                        // thread that owns the handler.
                        Message message = new Message();
                        message.what = position;
                        handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        /**
         * Created with the looper of the thread that constructs the fragment; it applies a single
         * tap by moving the highlight and redrawing.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A double tap recorded after the message was posted cancels the highlight change.
                if (!isDoubleClick) {
                    //单击操作
                    movePosition = msg.what;
                    flowAdapter.notifyDataSetChanged();
                }
            }
        };

        /**
         * A checkpoint is addType 3 or 4 in type 0; only then does clearanceNum choose the mode.
         */
        private boolean isCheckpoint () {
            return (addType == 3 || addType == 4) && type == 0;
        }

        private void initErrorMessageDialog (String message){
            // Built once and reused. It has no cancel button and cannot be dismissed by an outside
            // touch, so confirming, which replays the audio, is the only way out.
            if (errorMessageDialog == null) {
                errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.CENTER);
                errorMessageDialog.setCancelVisibility(View.GONE);
                errorMessageDialog.setTouchOutside(false);
                errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        sendPlayBroadcast(0);
                    }

                    @Override
                    public void onCancelClick(int type) {

                    }
                });
            }
            errorMessageDialog.show();
            errorMessageDialog.initData(message);

        }


        private String getSubmitType () {
            // Key made by concatenating mId, pId, qId, lId and the sentence id. It names the
            // server submission and matches entries in userSubmitList.
            return mId + pId + qId + lId + sentenceSortUtil.gettId();
        }

        private double getScore () {
            // The score depends only on the answer length and the mode, looked up for the question
            // pId plus qId.
            int[] args = {sentenceSortUtil.getAnswers().size(), sortModel};
            return ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, args);
        }

        /**
         * The parameter hides the type field, so the field is read through this; nothing is sent
         * unless addType is 3.
         */
        private void sendChangeViewPagerSlide ( int type){
            if (addType == 3) {
                Intent intent = new Intent();
                intent.setAction(MOVE_CALL_BACK);
                intent.putExtra("pId", pId);
                intent.putExtra("qId", qId);
                intent.putExtra("position", pagePosition);
                intent.putExtra("type", this.type);
                intent.putExtra("mType", type);
                getContext().sendBroadcast(intent);
            }
        }

        /**
         * Draws whatever list it currently holds; initList swaps it when the mode changes so the
         * shown answer follows sortModel.
         */
        class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            private List<String> list;

            FlowAdapter(List<String> list) {
                this.list = list;
            }

            void initList(List<String> list) {
                this.list = list;
                notifyDataSetChanged();
            }

            class MyHolder extends RecyclerView.ViewHolder {
                private TextView text;
                private FrameLayout bg;

                MyHolder(View itemView) {
                    super(itemView);
                    text = (TextView) itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                    bg = (FrameLayout) itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
                }
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                // Inflated without a parent, so the item layout's own params are not applied
                // against the RecyclerView.
                View view = View.inflate(getContext(), R.layout.sentence_sort_fragment_grid_adapter, null);
                return new MyHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
                MyHolder myHolder = (MyHolder) viewHolder;
                TextView textView = myHolder.text;
                FrameLayout backgroundView = myHolder.bg;
                // After a submit, each item turns red when it differs from the answer at the same
                // index; before a submit every item uses the normal grey.
                if (isSubmit) {
                    if (!list.get(position).equals(sentenceSortUtil.getAnswers().get(position))) {
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    } else {
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
                    }
                } else {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
                }
                // Background priority: a locked prefix item first, then the highlighted item, then
                // plain white. A locked item is never shown highlighted.
                if (sentenceSortUtil.getAnswers().size() > 12 && position < (sentenceSortUtil.getAnswers().size() - 12)) {
                    backgroundView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_main_shape));
                } else if (movePosition == position) {
                    backgroundView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.s7fffaa_shape));
                } else {
                    backgroundView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_shape));
                }
                String string = list.get(position);
                textView.setText(string);
                //单击选中，双击删除
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isSubmit && (sentenceSortUtil.getAnswers().size() <= 12 || (sentenceSortUtil.getAnswers().size() > 12 && position >= (sentenceSortUtil.getAnswers().size() - 12)))) {
                            OnClick(position);
                        }
                    }
                });
                // Returning false lets the click listener still receive the tap; the same lock
                // test guards the start of a drag.
                viewHolder.itemView.setOnTouchListener((v, event) -> {
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            startTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (System.currentTimeMillis() - startTime > 100) {
                                if (!isSubmit && (sentenceSortUtil.getAnswers().size() <= 12 || (sentenceSortUtil.getAnswers().size() > 12 && position >= (sentenceSortUtil.getAnswers().size() - 12)))) {
                                    itemTouchHelper.startDrag(viewHolder);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            startTime = 0;
                            break;
                    }
                    return false;
                });
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        }

        //更新已提交记录中的分数
        private void setNewSubmitScore ( double score){
            if (userSubmitList != null) {
                for (UserSubmitGson.ListBean listBean : userSubmitList) {
                    if (listBean.getQid().equals(getSubmitType()) && addType == listBean.getAdd_type() && listBean.getScore() < score) {
                        listBean.setScore(score);
                        setUserSubmitTv();
                        break;
                    }
                }
            }
        }

        //显示提交状态
        private void setUserSubmitTv () {
            if (userSubmitList != null) {
                for (UserSubmitGson.ListBean listBean : userSubmitList) {
                    if (listBean.getQid().equals(getSubmitType()) && addType == listBean.getAdd_type()) {
                        String submitTv;
                        if (getScore() > listBean.getScore())
                            submitTv = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv2);
                        else
                            submitTv = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv1);
                        userSubmitTv.setText(submitTv);
                    }
                }
            }
        }
    }
