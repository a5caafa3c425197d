/*
 * Runs one page of a word-ordering exercise. The learner taps shuffled option words from a flow
 * layout into an answer row, then reorders them by drag or with the left and right arrows, and a
 * SURE broadcast checks the order. Each of the four sort models keeps its own placed words, chosen
 * option indices and submit flag in the shared SentenceSortUtil. initSortModel points the working
 * fields at the current model's set, and it must run before any refresh. Sentences longer than 12
 * words start with a locked prefix of their first size minus 12 words, which can't be moved,
 * tapped or cleared. Play, stop, redo, rate, model-change and tab broadcasts drive the seek-bar
 * countdown and the reset paths, and a final answer is scored and saved through ScoreDaoHelper and
 * SentenceDataHelperUtil.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.dao.ScoreDaoHelper;
import com.alvonor.yctlw.dao.ScoreEntity;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.MyItemTouchHelperCallback;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SentenceDataHelperUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.SpaceItemDecoration2;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.FlowLayoutManager;
import com.alvonor.yctlw.views.MyRecyclerView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 句子归类  子页面
 */

public class SentenceOverallSortChildFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Action this page broadcasts once an answer is final; it carries isTrue and both page
     * positions.
     */
    public static final String CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceOverallSortChildFragment.CHECK_ANSWER";
    /**
     * Action sent on redo with the same extras as CHECK_ANSWER, so listeners can drop the result
     * they recorded for this page.
     */
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceOverallSortChildFragment.REMOVE_CHECK_ANSWER";
    /**
     * pagePosition, parentPagePosition and type are matched against each targeted broadcast, so
     * only the page they name reacts; pagePosition also feeds tId and the score entity.
     */
    private int pagePosition;
    private int parentPagePosition;
    private MyRecyclerView myRecyclerView;
    private ImageView checkAnswerBg, englishWord, notesWord, translateWord, newWord;
    private LinearLayout checkLrcBg, report_error, cleanAnswer, moveBg;
    private TextView lrcTv;
    private RelativeLayout speechWordBg,dotBg,seekBarBg;
    private SentenceSortUtil sentenceSortUtil;
    private TagFlowLayout tagFlowLayout;
    /**
     * Lyric sources for the four icons; initLrcType reads the one chosen by lrcType at the
     * sentence start time.
     */
    private LrcBean englishWordLrcBean, notesWordLrcBean, translateWordLrcBean, newWordLrcBean;
    private TagAdapter<String> adapter;
    private FlowAdapter flowAdapter;
    /**
     * Shared player: in every model except 0, option taps are ignored while it plays, and the
     * error report pauses it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Indices into sentenceSortUtil.getOptions() for each placed option, in the same order as
     * userAnswers; the tag adapter greys or hides these, and a tap on one is ignored.
     */
    private List<Integer> selectOption;
    /**
     * Words in the answer row in the learner's order; checkAnswer compares it index by index with
     * getAnswers(). The list objects come from SentenceSortUtil, so edits here change that shared
     * state directly.
     */
    private List<String> userAnswers;
    private MyItemTouchHelperCallback myItemTouchHelperCallback;
    private View answerView,dot1,dot2,dot3,dot4,dot5;
    private SeekBar seekBar;
    /**
     * Drives the seek bar during play; it is cancelled by STOP, on leaving the screen, in
     * onDestroy and before a new play starts.
     */
    private CountDownTimer countDownTimer;
    private TextView moveLeft, moveRight;
    private Button rateBt,share;
    /**
     * Index in userAnswers of the word the arrows move and the answer row highlights.
     */
    private int movePosition;
    private String musicTitle, mId;
    /**
     * isSubmit mirrors the current model's stored submit flag; isTrue keeps the last checkAnswer
     * result; isResume and isVisibleToUser decide when sendRedoOrSureBroadcast runs.
     */
    private boolean isSubmit, isTrue,isResume,isVisibleToUser;
    //0:生词 1:注释 2:英文 3:中文
    private int lrcType = -1;
    private double[] scores = new double[]{0.5, 1.0, 1.5, 2.0};
    /**
     * Current model, 0 to 3: it picks which set of lists in SentenceSortUtil is used, which
     * per-word rate initScore applies and which lIds entry keys the score.
     */
    private int sortModel;
    /**
     * Decremented by every checkAnswer call and set back to 3 only by REDO; it lives in this
     * instance and is not switched with the model.
     */
    private int answerNum = 3;//3次作答机会
    /**
     * Colour triples for answer chips: color1 for a correct or unchecked word, color2 for a wrong
     * word after submission; setUserAnswerTv collects them into colors.
     */
    private int[] color1, color2;
    private List<int[]> colors = new ArrayList<>();
    private int type;
    private String pId, qId, cId, tId;
    /**
     * Indexed by sortModel for both the score key and the share key, so it needs an entry for each
     * model in use.
     */
    private String[] lIds;
    private int sType;//类型
    private int id;

    /**
     * Builds a page by setting fields directly. mediaPlayer and sentenceSortUtil are stored as
     * references, so whatever this page places or submits is written into the caller's
     * SentenceSortUtil. tId is whatever Utils.getThreeDigits returns for pagePosition, and it
     * becomes part of the score key.
     */
    public static SentenceOverallSortChildFragment getInstance(int id, int parentPagePosition, int pagePosition,
                                                               MediaPlayer mediaPlayer, SentenceSortUtil sentenceSortUtil,
                                                               String musicTitle, String mId,
                                                               LrcBean englishWordLrcBean, LrcBean notesWordLrcBean,
                                                               LrcBean translateWordLrcBean, LrcBean newWordLrcBean,
                                                               int type, String pId, String qId, String[] lIds, int sType) {
        SentenceOverallSortChildFragment fragment = new SentenceOverallSortChildFragment();
        fragment.id = id;
        fragment.parentPagePosition = parentPagePosition;
        fragment.sentenceSortUtil = sentenceSortUtil;
        fragment.pagePosition = pagePosition;
        fragment.mId = mId;
        fragment.mediaPlayer = mediaPlayer;
        fragment.englishWordLrcBean = englishWordLrcBean;
        fragment.notesWordLrcBean = notesWordLrcBean;
        fragment.translateWordLrcBean = translateWordLrcBean;
        fragment.newWordLrcBean = newWordLrcBean;
        fragment.type = type;
        fragment.pId = pId;
        fragment.qId = qId;
        fragment.lIds = lIds;
        fragment.sType = sType;
        fragment.tId = Utils.getThreeDigits(pagePosition);
        fragment.musicTitle = musicTitle;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so broadcasts reach this page for the
        // fragment's whole life, up to onDestroy.
        registerMyReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.senetence_sort_fragment, container, false);
        // initView has to come first because initSortModel already shows and hides views. On this
        // first run adapter, flowAdapter and the touch callback are still null, so initSortModel
        // skips its refresh steps.
        initView(view);
        initSortModel();
        color1 = new int[]{ContextCompat.getColor(getContext(), R.color.background),
                ContextCompat.getColor(getContext(), R.color.F4F4F4),
                ContextCompat.getColor(getContext(), R.color.text_gray5)};
        color2 = new int[]{ContextCompat.getColor(getContext(), R.color.background),
                ContextCompat.getColor(getContext(), R.color.F4F4F4),
                ContextCompat.getColor(getContext(), R.color.red)};
        // Option chips: a placed option in the locked prefix is hidden, any other placed option is
        // greyed, and unplaced options are white.
        adapter = new TagAdapter<String>(sentenceSortUtil.getOptions()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.sentence_sort_fragment_grid_adapter, tagFlowLayout, false);
                FrameLayout bg = (FrameLayout) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
                TextView tv = (TextView) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                tv.setText(s);
                if (selectOption.contains(position)) {
                    // indexOf gives the order in which this option was placed, and an order below
                    // answers size minus 12 marks a prefix word. With 15 answers, the first 3
                    // placed options vanish from the pool and later picks stay visible in grey.
                    if (selectOption.indexOf(position) < (sentenceSortUtil.getAnswers().size() - 12)) {
                        bg.setVisibility(View.GONE);
                    } else {
                        bg.setVisibility(View.VISIBLE);
                    }
                    bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.d9d9d9_shape));
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.d9d9d9));
                } else {
                    bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_shape));
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                }
                return view;
            }

            @Override
            public boolean setSelected(int position, String s) {
                // Placement is tracked in selectOption, not by TagFlowLayout's own selection.
                return false;
            }
        };
        tagFlowLayout.setAdapter(adapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Before submission, a tap is ignored in models 1 to 3 while the player is
                // playing; model 0 accepts taps during playback.
                if (!isSubmit) {
                    if (sortModel != 0) {
                        if (mediaPlayer.isPlaying()) {
                            return false;
                        }
                    }
                    // An option can be placed only once. The new word goes to the end and becomes
                    // the move target, so the arrows act on it at once.
                    if (!selectOption.contains(position)) {
                        selectOption.add(position);
                        userAnswers.add(sentenceSortUtil.getOptions().get(position));
                        adapter.notifyDataChanged();
                        initMoveBg();
                        movePosition = userAnswers.size() - 1;
                        setUserAnswerTv();
                    }
                }
                return true;
            }
        });
        FlowLayoutManager layoutManager = new FlowLayoutManager();
        // 3 dp converted to pixels for the screen density, used as the gap between answer chips.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        myRecyclerView.addItemDecoration(new SpaceItemDecoration2(space));
        myRecyclerView.setLayoutManager(layoutManager);
        flowAdapter = new FlowAdapter(userAnswers);
        myRecyclerView.setAdapter(flowAdapter);
        // The callback gets the live lists and the answer count; when the model changes,
        // initSortModel hands it the new lists through initData.
        myItemTouchHelperCallback = new MyItemTouchHelperCallback(userAnswers, flowAdapter, selectOption, getContext(), sentenceSortUtil.getAnswers().size());
        itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(myRecyclerView);
        // Sets the default lyric view only while lrcType is unset: id 2 starts on the English
        // lines, anything else on the translation. Because lrcType is a field, a choice made with
        // the icons survives the view being rebuilt.
        if (lrcType == -1) {
            if (id == 2) lrcType = 2;
            else lrcType = 3;
        }
        setUserAnswerTv();
        initLrcType();
        initRate();
        return view;
    }

    /**
     * Points the working fields at the current model's lists and flag, rebuilds the locked prefix
     * and shows the stored verdict if that model was submitted. It then refreshes the adapters and
     * the drag callback when they exist. It runs at view creation and on SORT_SET; switching from
     * model 0 to model 1 leaves model 0's words untouched in SentenceSortUtil.
     */
    private void initSortModel() {
        sortModel = Utils.getSortDifficultModel(getContext());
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
        // Also resets movePosition: to the end of a freshly filled prefix, or to 0 when the row
        // already holds words.
        initAnswer();
        if (isSubmit) {
            // A submitted model shows its verdict again; this path also decrements answerNum
            // through checkAnswer.
            checkAnswer();
        } else {
            checkAnswerBg.setVisibility(View.GONE);
        }
        initLrcBg();
        if (adapter != null) adapter.notifyDataChanged();
        if (flowAdapter != null) {
            // The adapter and the touch callback keep their own list references, so they are given
            // the new model's lists here.
            flowAdapter.initList(userAnswers);
            setUserAnswerTv();
        }
        if (myItemTouchHelperCallback != null) {
            myItemTouchHelperCallback.initData(userAnswers, selectOption);
        }
    }

    /**
     * Acts only on an empty row for a sentence of more than 12 words. It copies the first size
     * minus 12 answers in order and, for each one, records the first unused option index that
     * holds the same word, so repeated words take distinct options. With 15 answers it adds 3
     * words and sets movePosition to 3, just past the prefix; in every other case movePosition is
     * 0.
     */
    private void initAnswer() {
        if (userAnswers.size() == 0 && sentenceSortUtil.getAnswers().size() > 12) {
            for (String s : sentenceSortUtil.getAnswers()) {
                // The limit is checked before each add, so the loop stops after size minus 12
                // words.
                if (userAnswers.size() >= sentenceSortUtil.getAnswers().size() - 12) {
                    break;
                }
                userAnswers.add(s);
                for (int j = 0; j < sentenceSortUtil.getOptions().size(); j++) {
                    if (s.equals(sentenceSortUtil.getOptions().get(j)) && !selectOption.contains(j)) {
                        selectOption.add(j);
                        break;
                    }
                }
            }
            movePosition = userAnswers.size();
        } else movePosition = 0;
        initMoveBg();
    }

    /**
     * Arrows show only when the row holds a word beyond the locked prefix. With 15 answers, 3
     * placed words hide them and 4 show them; with 12 answers or fewer the limit is zero or below,
     * so any placed word shows them.
     */
    private void initMoveBg() {
        if (userAnswers.size() == 0 || userAnswers.size() <= sentenceSortUtil.getAnswers().size() - 12) {
            moveBg.setVisibility(View.GONE);
        } else {
            moveBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the answer row and rebuilds colors. After submission, each word gets color1 or
     * color2 by comparison with the answer at the same index. Before submission, every word gets
     * color1, and the clear button and row area hide while the row is empty.
     */
    private void setUserAnswerTv() {
        colors.clear();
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
            String userAnswerTv = "";
            // The joined text serves only to test whether any word is placed.
            for (int i = 0; i < userAnswers.size(); i++) {
                userAnswerTv = userAnswerTv + userAnswers.get(i) + " ";
                colors.add(color1);
            }
            if (TextUtils.isEmpty(userAnswerTv)) {
                cleanAnswer.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
            } else {
                cleanAnswer.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adapter for the answer row. Each bind reads the outer isSubmit, movePosition and answer
     * count, so callers must call notifyDataSetChanged after changing any of them.
     */
    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> list;

        FlowAdapter(List<String> list) {
            this.list = list;
        }

        /**
         * Holds the text and background of one answer chip, which uses the same layout as the
         * option chips.
         */
        class MyHolder extends RecyclerView.ViewHolder {
            private TextView text;
            private FrameLayout bg;

            public MyHolder(View view) {
                super(view);
                this.text = (TextView) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                this.bg = (FrameLayout) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the XML root's layout params are not applied;
            // FlowLayoutManager places the chips.
            return new MyHolder(View.inflate(getContext(), R.layout.sentence_sort_fragment_grid_adapter, null));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            MyHolder myHolder = (MyHolder) holder;
            TextView textView = myHolder.text;
            FrameLayout bg = myHolder.bg;
            // After submission, a word is red when it differs from the answer at its index;
            // correct words, and all words before submission, use the grey text colour.
            if (isSubmit) {
                if (!list.get(position).equals(sentenceSortUtil.getAnswers().get(position))) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                } else {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
                }
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            }
            // Locked prefix chips get their own background and never the highlight; among the
            // other chips, the one at movePosition is highlighted. With 15 answers, positions 0 to
            // 2 are locked.
            if (sentenceSortUtil.getAnswers().size() > 12 && position < sentenceSortUtil.getAnswers().size() - 12) {
                bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_main_shape));
            } else {
                if (movePosition == position) {
                    bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.s7fffaa_shape));
                } else {
                    bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_shape));
                }
            }
            textView.setText(list.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is fixed when the chip is bound and changes only after a rebind;
                    // taps reach OnClick(position) only before submission and outside the prefix.
                    if (!isSubmit && !(sentenceSortUtil.getAnswers().size() > 12 && position < sentenceSortUtil.getAnswers().size() - 12)) {
                        OnClick(position);
                    }
                }
            });
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            // A move that comes within 100 ms of the press does not start a drag;
                            // a later move starts one, again only before submission and outside
                            // the prefix.
                            startTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE://移动
                            if (System.currentTimeMillis() - startTime > 100 && !isSubmit && !(sentenceSortUtil.getAnswers().size() > 12 && position < sentenceSortUtil.getAnswers().size() - 12)) {
                                itemTouchHelper.startDrag(holder);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL://取消
                            startTime = 0;
                            break;
                        case MotionEvent.ACTION_UP:
                            startTime = 0;
                            break;
                    }
                    // Returning false leaves the event to the item's normal handling, so the click
                    // listener above still receives taps.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void initList(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Press time of the current touch on an answer chip; it is 0 once the touch ends or is
     * cancelled.
     */
    private long startTime;
    /**
     * Created in onCreateView; answer chips call startDrag on it when a held press moves.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * isTrue becomes true only when both lists have the same size and every word matches at its
     * index. Two empty lists give false, because the loop never runs and isTrue stays false.
     */
    private void checkAnswer() {
        List<String> answers = sentenceSortUtil.getAnswers();
        isTrue = false;
        // With answers a b c and a placed row a c b, the loop breaks at index 1 and isTrue is
        // false.
        if (userAnswers.size() == answers.size()) {
            for (int i = 0; i < answers.size(); i++) {
                if (userAnswers.get(i).equals(answers.get(i))) {
                    isTrue = true;
                } else {
                    isTrue = false;
                    break;
                }
            }
        } else isTrue = false;
        // The result image is shown only when the order is correct, on the last remaining try, or
        // when the current model is already submitted. answerNum drops on every call, so three
        // wrong tries run 3, 2, 1, 0 and the toast after the first wrong try reads 2.
        if (isTrue || answerNum == 1 || isSubmit) {// 答对、最后一次机会或已提交
            if (isTrue) {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            checkAnswerBg.setVisibility(View.VISIBLE);
            answerNum--;
        } else {
            answerNum--;
            Toast.makeText(getContext(), "剩余" + answerNum + "答题机会", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses what shows for the two page kinds. For id 2, submission swaps the option pool for
     * the lyric and the check area. For id 3, the lyric always shows, the speech button hides and
     * the check area appears only after submission. Any other id changes nothing.
     */
    private void initLrcBg() {
        if (id == 2) {
            if (isSubmit) {
                lrcTv.setVisibility(View.VISIBLE);
                checkLrcBg.setVisibility(View.VISIBLE);
                tagFlowLayout.setVisibility(View.GONE);
            } else {
                lrcTv.setVisibility(View.GONE);
                checkLrcBg.setVisibility(View.GONE);
                tagFlowLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == 3) {
            lrcTv.setVisibility(View.VISIBLE);
            speechWordBg.setVisibility(View.GONE);
            if (isSubmit) {
                checkLrcBg.setVisibility(View.VISIBLE);
            } else {
                checkLrcBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns all four lyric icons off, then lights the one for lrcType and shows the matching
     * LrcBean text at the sentence start time. A value of -1, or any value outside 0 to 3, leaves
     * every icon off and passes no highlight text.
     */
    private void initLrcType() {
        String highLight = "";
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        newWord.setImageResource(R.drawable.ci_sheng_false);
        switch (lrcType) {
            case 0:
                newWord.setImageResource(R.drawable.ci_sheng);
                highLight = LrcParser.initLrcBeanItem(newWordLrcBean, sentenceSortUtil.getStartTime());
                break;
            case 1:
                notesWord.setImageResource(R.drawable.ci_zhu);
                highLight = LrcParser.initLrcBeanItem(notesWordLrcBean, sentenceSortUtil.getStartTime());
                break;
            case 2:
                englishWord.setImageResource(R.drawable.ci_ying);
                highLight = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceSortUtil.getStartTime());
                break;
            case 3:
                translateWord.setImageResource(R.drawable.ci_yi);
                highLight = LrcParser.initLrcBeanItem(translateWordLrcBean, sentenceSortUtil.getStartTime());
                break;
        }
        lrcTv.setText(Utils.getSpanned(highLight));
    }

    /**
     * Only a correct answer scores: the per-word rate for the model and id goes to Utils.mul
     * together with the answer count. The rates run 0.1, 0.15, 0.2, 0.3 for id 2 and 0.08, 0.12,
     * 0.12, 0.2 for id 3, so model 1 with id 2 and 10 answers passes 0.15 and 10. A wrong answer,
     * or any other id, leaves the score at 0.0.
     */
    private void initScore() {
        double score = 0.0;
        if (isTrue) {
            switch (sortModel) {
                case 0:
                    if (id == 2) {
                        score = Utils.mul(0.1, sentenceSortUtil.getAnswers().size());
                    } else if (id == 3) {
                        score = Utils.mul(0.08, sentenceSortUtil.getAnswers().size());
                    }
                    break;
                case 1:
                    if (id == 2) {
                        score = Utils.mul(0.15, sentenceSortUtil.getAnswers().size());
                    } else if (id == 3) {
                        score = Utils.mul(0.12, sentenceSortUtil.getAnswers().size());
                    }
                    break;
                case 2:
                    if (id == 2) {
                        score = Utils.mul(0.2, sentenceSortUtil.getAnswers().size());
                    } else if (id == 3) {
                        score = Utils.mul(0.12, sentenceSortUtil.getAnswers().size());
                    }
                    break;
                case 3:
                    if (id == 2) {
                        score = Utils.mul(0.3, sentenceSortUtil.getAnswers().size());
                    } else if (id == 3) {
                        score = Utils.mul(0.2, sentenceSortUtil.getAnswers().size());
                    }
                    break;
            }
            // Saving through SentenceDataHelperUtil happens in two cases: a correct type 1 answer
            // passes false, and a wrong type 0 answer passes true, both under the pId plus qId key
            // and the user's uid.
            if (type == 1) {
                // 保存用户填写的数据
                MusicApplication mMusicApplication = MusicApplication.the();
                // Without an application instance the method returns here, so neither setScore nor
                // the score entity is written.
                if (mMusicApplication == null) return;
                SentenceDataHelperUtil.addOrRemoveSentenceSortUtil(getContext(), pId + qId, mMusicApplication.getUserInfo().getUid(), mId, sentenceSortUtil, false);
            }
        }else{
            if (type == 0) {
                // 保存用户填写的数据
                MusicApplication mMusicApplication = MusicApplication.the();
                if (mMusicApplication == null) return;
                SentenceDataHelperUtil.addOrRemoveSentenceSortUtil(getContext(), pId + qId, mMusicApplication.getUserInfo().getUid(), mId, sentenceSortUtil, true);
            }
        }
        // Runs for right and wrong answers alike, so a wrong final try records 0.0.
        sentenceSortUtil.setScore(score);
        if (type == 0) {
            initScoreEntity(score);
        }
    }

    /**
     * Keys the score by joining mId, pId, qId, the model's lIds entry, tId and sType as one
     * string. It loads the row for that key, creates one with score 0.0 if none exists, sets the
     * score and writes it with insertOrReplace, so a resubmission replaces the earlier score for
     * the same key.
     */
    private void initScoreEntity(double score) {
        if (type == 0) {
            cId = mId + pId + qId + lIds[sortModel] + tId + sType;
            ScoreEntity entity = ScoreDaoHelper.getInstance(getContext()).load(cId);
            if (entity == null) {
                entity = ScoreDaoHelper.getInstance(getContext()).getScoreEntity(cId, mId, pId, qId, lIds[sortModel], tId, sType, pagePosition, 0.0);
            }
            entity.setScore(score);
            ScoreDaoHelper.getInstance(getContext()).insertOrReplace(entity);
        }
    }

    /**
     * Looks up every view, routes their clicks to onClick and fills the sentence id label once
     * from sentenceSortUtil.
     */
    private void initView(View view) {
        myRecyclerView = (MyRecyclerView) view.findViewById(R.id.sentence_sort_fragment_user_answer);
        answerView = view.findViewById(R.id.sentence_sort_fragment_user_answer_view);
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.sentence_sort_fragment_tag_flow_layout);
        checkAnswerBg = (ImageView) view.findViewById(R.id.sentence_sort_fragment_check_user_answer);
        checkLrcBg = (LinearLayout) view.findViewById(R.id.sentence_sort_fragment_top_bg_below);
        englishWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_english_word);
        notesWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_notes_word);
        translateWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_translate_word);
        newWord = (ImageView) view.findViewById(R.id.sentence_sort_fragment_new_word);
        speechWordBg = (RelativeLayout) view.findViewById(R.id.sentence_sore_fragment_speech_word);
        lrcTv = (TextView) view.findViewById(R.id.sentence_sore_fragment_lrc);
        report_error = (LinearLayout) view.findViewById(R.id.report_error);
        cleanAnswer = (LinearLayout) view.findViewById(R.id.sentence_sort_fragment_clean_user_answer);
        seekBar = (SeekBar) view.findViewById(R.id.music_seek);
        moveBg = (LinearLayout) view.findViewById(R.id.sentence_sore_fragment_move_bg);
        moveLeft = (TextView) view.findViewById(R.id.sentence_sort_fragment_move_left);
        moveRight = (TextView) view.findViewById(R.id.sentence_sort_fragment_move_right);
        rateBt = (Button) view.findViewById(R.id.sentence_sore_fragment_rang);
        share = (Button) view.findViewById(R.id.sentence_sore_fragment_share);
        TextView tv = (TextView) view.findViewById(R.id.sentence_sore_fragment_sentence_id);
        tv.setText(sentenceSortUtil.getSentenceId());
        seekBarBg = (RelativeLayout) view.findViewById(R.id.seek_bar_bg);
        dot1 = view.findViewById(R.id.seek_dot1);
        dot2 = view.findViewById(R.id.seek_dot2);
        dot3 = view.findViewById(R.id.seek_dot3);
        dot4 = view.findViewById(R.id.seek_dot4);
        dot5 = view.findViewById(R.id.seek_dot5);
        dotBg = (RelativeLayout) view.findViewById(R.id.seek_bar_dot_bg);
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
        dot1.setOnClickListener(this);
        dot2.setOnClickListener(this);
        dot3.setOnClickListener(this);
        dot4.setOnClickListener(this);
        dot5.setOnClickListener(this);
    }

    /**
     * A rate of -1 shows dashes; any other value is shown followed by a percent sign.
     */
    private void initRate() {
        if (sentenceSortUtil.getRate() == -1) {
            rateBt.setText("正确率:--");
        } else {
            rateBt.setText(String.valueOf("正确率:" + sentenceSortUtil.getRate() + "%"));
        }
    }

    /**
     * Listens for seven actions; the page-targeted ones carry positions and a type that onReceive
     * compares with this page.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallSortFragment.SURE");
        intentFilter.addAction("com.yctlw.ycwy.views.SortSetDialog.SORT_SET");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.TAB_CHANGE");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallSortFragment.STOP");
        intentFilter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallSortFragment.REDO");
        intentFilter.addAction("com.yctlw.ycwy.fragments.SentenceOverallSortFragment.PLAY");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Dispatches by action. SURE, PLAY, REDO and STOP act only when position, parentPagePosition
     * and type equal this page's. RATE matches type, id and parent position. SORT_SET has no
     * filter, so every registered page reloads its model. TAB_CHANGE needs a matching pId plus qId
     * and a visible page.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallSortFragment.SURE")) {
                // A missing extra reads as 0, so a broadcast without extras targets page 0 of
                // parent 0 with type 0.
                int position = intent.getIntExtra("position", 0);
                int parentPagePosition = intent.getIntExtra("parentPagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                if (pagePosition == position && parentPagePosition == SentenceOverallSortChildFragment.this.parentPagePosition && type == SentenceOverallSortChildFragment.this.type && !isSubmit) {
                    checkAnswer();
                    // Finalises on a correct order or once answerNum has reached 0; until then the
                    // page stays open for another try.
                    if (isTrue || answerNum == 0) {
                        // isSubmit has to turn true before sendRedoOrSureBroadcast, initSubmit and
                        // the view refreshes that follow, since all of them read it.
                        initScore();
                        sendCheckAnswerBroadcast(isTrue);
                        isSubmit = true;
                        sendRedoOrSureBroadcast();
                        initSubmit();
                        initLrcBg();
                        initLrcType();
                        setUserAnswerTv();
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.SortSetDialog.SORT_SET")) {
                // Reloads the lists for the new model and reports its submit state; taps, checks
                // and scoring on this page use the new model from here on.
                initSortModel();
                sendRedoOrSureBroadcast();
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallSortFragment.PLAY")) {
                if (!isSubmit) {
                    int position = intent.getIntExtra("position", 0);
                    int parentPagePosition = intent.getIntExtra("parentPagePosition", 0);
                    int type = intent.getIntExtra("type", 0);
                    if (pagePosition == position && parentPagePosition == SentenceOverallSortChildFragment.this.parentPagePosition && type == SentenceOverallSortChildFragment.this.type) {
                        // Runs the sentence span on the seek bar as a countdown from the current
                        // progress, which counts milliseconds into the sentence. With start 2000,
                        // end 5000 and progress 1000, the timer runs 2000 ms, and each 100 ms tick
                        // sets progress to 1000 plus the elapsed time.
                        int startTime = sentenceSortUtil.getStartTime();
                        int endTime = sentenceSortUtil.getEndTime();
                        // An end time of -1 means the sentence runs to the end of the media, less
                        // 300 ms.
                        if (endTime == -1) {
                            endTime = mediaPlayer.getDuration() - 300;
                        }
                        int duration = endTime - startTime;
                        int progress = seekBar.getProgress();
                        int millisInFuture = duration - progress;
                        seekBar.setVisibility(View.VISIBLE);
                        // Cancels the previous countdown first, so only one runs per page.
                        if (countDownTimer != null) countDownTimer.cancel();
                        countDownTimer = new CountDownTimer(millisInFuture, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                int current = progress + (int) (millisInFuture - millisUntilFinished);
                                seekBar.setProgress(current);
                            }

                            @Override
                            public void onFinish() {
                                // Finishing resets progress to 0. STOP leaves progress where it
                                // is, so the next PLAY after a STOP carries on from that point.
                                seekBar.setProgress(0);
                                seekBar.setVisibility(View.GONE);
                            }
                        }.start();
                        // In models 2 and 3 every play wipes the current arrangement back to the
                        // locked prefix.
                        if (sortModel >= 2) {
                            userAnswers.clear();
                            selectOption.clear();
                            initAnswer();
                            adapter.notifyDataChanged();
                            setUserAnswerTv();
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallSortFragment.REDO")) {
                int position = intent.getIntExtra("position", 0);
                int parentPagePosition = intent.getIntExtra("parentPagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                if (pagePosition == position && parentPagePosition == SentenceOverallSortChildFragment.this.parentPagePosition && type == SentenceOverallSortChildFragment.this.type) {
                    // The flag is cleared first, so initSubmit writes false into the current
                    // model's stored flag. Tries, score (set to -1.0), placed words and the prefix
                    // are then reset before the views refresh.
                    isSubmit = false;
                    initSubmit();
                    answerNum = 3;
                    userAnswers.clear();
                    sentenceSortUtil.setScore(-1.0);
                    selectOption.clear();
                    initAnswer();
                    adapter.notifyDataChanged();
                    setUserAnswerTv();
                    initLrcBg();
                    initLrcType();
                    // After the views reset, the host is told the page is open again, and
                    // REMOVE_CHECK_ANSWER goes out with the isTrue of the last check.
                    checkAnswerBg.setVisibility(View.GONE);
                    sendRedoOrSureBroadcast();
                    sendRemoveCheckAnswerBroadcast();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SentenceOverallSortFragment.STOP")) {
                int position = intent.getIntExtra("position", 0);
                int parentPagePosition = intent.getIntExtra("parentPagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                // Only a page with a countdown reacts; the seek progress is kept.
                if (pagePosition == position && parentPagePosition == SentenceOverallSortChildFragment.this.parentPagePosition && type == SentenceOverallSortChildFragment.this.type && countDownTimer != null) {
                    countDownTimer.cancel();
                    seekBar.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE")) {
                int type = intent.getIntExtra("type", 0);
                int id = intent.getIntExtra("id", 0);
                int parentPosition = intent.getIntExtra("parentPosition", 0);
                // The local type and id shadow the fields, which is why the fields are reached
                // through the qualified this.
                if (type == SentenceOverallSortChildFragment.this.type&&SentenceOverallSortChildFragment.this.id==id&&parentPosition==parentPagePosition) {
                    initRate();
                }
            }else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.TAB_CHANGE")){
                String id = intent.getStringExtra("id");
                // Only the visible page whose pId plus qId equals the tab key resends its state.
                if (id.equals(pId + qId)&&isVisibleToUser) {
                    sendRedoOrSureBroadcast();
                }
            }
        }
    };

    /**
     * Reports this page's submit state. It is called on resume, on becoming visible, on model
     * change, submit, redo and tab change, so the latest report comes from the page that last
     * appeared or changed.
     */
    private void sendRedoOrSureBroadcast() {
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), isSubmit);
    }

    /**
     * Writes isSubmit into the flag of the current model, the counterpart of the reads in
     * initSortModel; a value outside 0 to 3 writes nothing.
     */
    private void initSubmit() {
        switch (sortModel) {
            case 0:
                sentenceSortUtil.setIsSubmit(isSubmit);
                break;
            case 1:
                sentenceSortUtil.setSubmit2(isSubmit);
                break;
            case 2:
                sentenceSortUtil.setSubmit3(isSubmit);
                break;
            case 3:
                sentenceSortUtil.setSubmit4(isSubmit);
                break;
        }
    }

    /**
     * Uses getActivity, so it must run while the fragment is still attached, as it is in
     * onDestroy.
     */
    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        // The receiver registered in onCreate is removed here, and a running countdown is
        // cancelled so its ticks stop touching the seek bar.
        super.onDestroy();
        unregisterMyReceiver();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Leaving the screen stops the countdown and hides the bar. Becoming visible resends the state
     * only once onResume has run, and onResume covers the opposite order.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                seekBar.setVisibility(View.GONE);
            }
        }
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser&&isResume) {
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

    @Override
    public void onClick(View v) {
        if (v == speechWordBg) {
            OnClick();
        } else if (v == newWord) {
            // Each lyric icon reloads the text only when it actually changes lrcType.
            if (lrcType != 0) {
                lrcType = 0;
                initLrcType();
            }
        } else if (v == englishWord) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrcType();
            }
        } else if (v == notesWord) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrcType();
            }
        } else if (v == translateWord) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrcType();
            }
        } else if (v == cleanAnswer) {
            // Clearing goes back to the locked prefix rather than an empty row, and does nothing
            // after submission.
            if (!isSubmit) {
                userAnswers.clear();
                selectOption.clear();
                initAnswer();
                adapter.notifyDataChanged();
                setUserAnswerTv();
            }
        } else if (v == report_error) {// 点击报错按钮
            // Pauses playback, saves a screenshot of the window to the media store and opens
            // ImageEditorActivity on it with the media id, the lyric type and the sentence start
            // time; if the insert returns no path, nothing opens.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            String time = Utils.playTime(sentenceSortUtil.getStartTime(), 0);
            String lType = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", lType);
            intent.putExtra("time", time);
            intent.putExtra("screenType", 1);
            Bitmap bmp = Utils.getWindowBitmap(getActivity());
            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bmp, null, null);
            if (path == null) {
                return;
            }
            intent.setData(Uri.parse(path));
            startActivity(intent);
        } else if (v == moveLeft) {
            // Moves the current word one slot left through the drag callback and moves the
            // highlight with it, so a word at 4 goes to 3; the full adapter refresh comes when a
            // 300 ms timer finishes.
            if (movePosition > 0) {
                int newPosition = movePosition - 1;
                myItemTouchHelperCallback.moveTo(movePosition, newPosition);
                movePosition = newPosition;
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
        } else if (v == moveRight) {
            // Stops at the last word, so movePosition never passes userAnswers.size() minus 1.
            if (movePosition < userAnswers.size() - 1) {
                int newPosition = movePosition + 1;
                myItemTouchHelperCallback.moveTo(movePosition, newPosition);
                movePosition = newPosition;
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
        } else if (v == share){
            // The share key joins pId, qId and the model's lIds entry only, without the mId, tId
            // and sType that the score key adds.
            String cId = pId + qId + lIds[sortModel];
            //获取题名
            String title = Utils.getQuestionName(pId + qId, "0");
            SendBroadcastUtil.sendShareBroadcast(getContext(),cId,title);
        }else if (v == dot1){
            // Dots 1 to 4 send play with an index of 0 to 3 and set the bar to 0, a quarter, a
            // half or three quarters of its max; with a max of 4000, dot3 sets 2000.
            SendBroadcastUtil.sendPlayBroadcast(getContext(),parentPagePosition,false,0);
            seekBar.setProgress(0);
        }else if (v == dot2){
            SendBroadcastUtil.sendPlayBroadcast(getContext(),parentPagePosition,false,1);
            seekBar.setProgress(seekBar.getMax()/4);
        }else if (v == dot3){
            SendBroadcastUtil.sendPlayBroadcast(getContext(),parentPagePosition,false,2);
            seekBar.setProgress(seekBar.getMax()/2);
        }else if (v == dot4){
            SendBroadcastUtil.sendPlayBroadcast(getContext(),parentPagePosition,false,3);
            seekBar.setProgress(seekBar.getMax()*3/4);
        }
    }

    /**
     * Broadcasts play for this page's parent position with type 1; isStart is true for a double
     * tap on the speech button and false for a single tap.
     */
    private void sendPlayBroadcast(boolean b) {
        Intent intent = new Intent();
        intent.putExtra("position", parentPagePosition);
        intent.putExtra("type", 1);
        intent.putExtra("isStart", b);
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.PLAY");
        getContext().sendBroadcast(intent);
    }

    /**
     * Shared by both OnClick methods: the start of the open tap window, the time of a second tap,
     * the answer index tapped first (-1 for the speech button), and whether a double tap used up
     * the window.
     */
    private long firstClickTime = 0, secondClickTime = 0;
    private int firstClickPosition = -1;
    private boolean isDoubleClick;

    /**
     * Same 200 ms double-tap window for the speech button: a double tap sends play with isStart
     * true, a single tap sends it with false once the window closes. The worker clears
     * firstClickTime, so a tap after 200 ms opens a new window. firstClickPosition -1 marks a
     * first tap on the button, so a word tap and a button tap never pair up.
     */
    private void OnClick() {
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200 && firstClickPosition == -1) {
                playOnClick(true);
                firstClickTime = 0;
                isDoubleClick = true;
            } else {
                firstClickTime = System.currentTimeMillis();
                firstClickPosition = -1;
                final long clickTime = firstClickTime;
                isDoubleClick = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                            // A newer tap has replaced firstClickTime, so this worker's window is
                            // stale and it does nothing.
                            if (firstClickTime != clickTime) return;
                            firstClickTime = 0;
                            if (!isDoubleClick) {
                                playOnClick(false);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            firstClickTime = System.currentTimeMillis();
            firstClickPosition = -1;
            final long clickTime = firstClickTime;
            isDoubleClick = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        if (firstClickTime != clickTime) return;
                        firstClickTime = 0;
                        if (!isDoubleClick) {
                            playOnClick(false);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void playOnClick(boolean b) {
        sendPlayBroadcast(b);
    }

    /**
     * Sent once for each finalised answer, with its verdict and both positions.
     */
    private void sendCheckAnswerBroadcast(boolean isTrue) {
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        intent.putExtra("isTrue", isTrue);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("pagePosition", pagePosition);
        getContext().sendBroadcast(intent);
    }

    private void sendRemoveCheckAnswerBroadcast() {
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("isTrue", isTrue);
        intent.putExtra("parentPagePosition", parentPagePosition);
        intent.putExtra("pagePosition", pagePosition);
        getContext().sendBroadcast(intent);
    }

    /**
     * Tap handling on a placed word: two taps on the same word within 200 ms remove it. A single
     * tap waits 200 ms on a worker thread and then, through the handler, makes the word the
     * current move target.
     * Locked prefix entries never reach here.
     */
    private void OnClick(final int position) {
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200 && position == firstClickPosition) {
                firstClickTime = 0;
                isDoubleClick = true;
                // remove receives an int, so it removes by index: the entry at the same index as
                // the word. This relies on both lists being in the same order.
                selectOption.remove(position);
                userAnswers.remove(position);
                adapter.notifyDataChanged();
                initMoveBg();
                setUserAnswerTv();
            } else {
                firstClickTime = System.currentTimeMillis();
                firstClickPosition = position;
                final long clickTime = firstClickTime;
                isDoubleClick = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                            // Stands down if a newer tap opened another window during the wait.
                            if (firstClickTime != clickTime) return;
                            firstClickTime = 0;
                            // The worker thread hands the index to the handler instead of touching
                            // views, and the handler sets the move target.
                            Message message = new Message();
                            message.what = position;
                            handler.sendMessage(message);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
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
                        firstClickTime = 0;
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

    /**
     * Built with the looper of the thread that constructs the fragment. It turns a delayed single
     * tap into the move target unless a double tap came in the meantime.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isDoubleClick) {
                movePosition = msg.what;
                flowAdapter.notifyDataSetChanged();
            }
        }
    };
}
