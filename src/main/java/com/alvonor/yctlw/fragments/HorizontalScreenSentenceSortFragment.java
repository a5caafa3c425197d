/*
 * Runs one page of a sentence-ordering exercise. The user taps shuffled word options in a
 * TagFlowLayout to append them to an answer row shown in a RecyclerView. Chips in that row can be
 * tapped to remove them or dragged to reorder them, and submit compares the row with the correct
 * order. All answer state lives in the page's SentenceSortUtil, which keeps four parallel sets
 * chosen by the sort difficulty model, so the fragment, its adapters and the touch-helper callback
 * share the same list objects. It talks to its host through broadcasts: it reacts to settings,
 * redo and playback-progress actions, and it sends check-answer results and play requests carrying
 * a time range.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.lrc.LrcBean;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.MyItemTouchHelperCallback;
import com.alvonor.yctlw.utils.SentenceOverallSortUtil;
import com.alvonor.yctlw.utils.SentenceSortUtil;
import com.alvonor.yctlw.utils.SpaceItemDecoration2;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.FlowLayoutManager;
import com.alvonor.yctlw.views.MyRecyclerView;
import com.alvonor.yctlw.views.RepeatControllView;
import com.alvonor.yctlw.views.SectionCustomView;
import com.alvonor.yctlw.views.listener.RepeatAreaChangedListener;
import com.alvonor.yctlw.views.listener.WaveMoveListener;
import com.alvonor.yctlw.wavefile.PcmWaveFileInfo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click handler for the submit, lyric and horn buttons. It is also the listener for
 * the submit-hide and horn-slide animations, whose end refreshes the layout.
 */
public class HorizontalScreenSentenceSortFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    /**
     * Sent once per submit, with a boolean "isTrue" extra holding the verdict from checkAnswer.
     */
    public static final String CHECK_ANSWER = "com.yctlw.ycwy.fragments.HorizontalScreenSentenceSortFragment.CHECK_ANSWER";
    /**
     * Sent with "position", "startTime" and "endTime" extras so the host can play a range for this
     * page.
     */
    public static final String PLAY = "com.yctlw.ycwy.fragments.HorizontalScreenSentenceSortFragment.PLAY";
    private MyItemTouchHelperCallback myItemTouchHelperCallback;
    private MediaPlayer mediaPlayer;
    /**
     * Rebuilt on every setUserAnswerTv call with one triplet per answer chip: color1 before submit
     * or for a correct slot, color2 for a wrong slot after submit.
     */
    private List<int[]> colors = new ArrayList<>();
    private TagFlowLayout tagFlowLayout;
    private MyRecyclerView myRecyclerView;
    private TagAdapter<String> adapter;
    /**
     * The same list instance held by sentenceSortUtil for the current model, by flowAdapter and by
     * myItemTouchHelperCallback. It is cleared and edited in place so all holders stay in step,
     * and initModel re-passes it to each holder when the model changes.
     */
    private List<String> userAnswers;
    private FlowAdapter flowAdapter;
    private AlphaAnimation showSubmitAnim;
    private AlphaAnimation hideSubmitAnim;
    private TranslateAnimation translateAnimation;
    private RelativeLayout submit;
    /**
     * Runs parallel to userAnswers: entry i is the index in the options list of the word at
     * userAnswers position i. Every add or remove touches both lists at the same index.
     */
    private List<Integer> selectOption;
    /**
     * Time of the last ACTION_DOWN on an answer chip, used to delay drag start; it is reset to 0
     * on up or cancel.
     */
    private long longStartTime;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set by setUserVisibleHint; onResume only auto-plays for a page marked visible.
     */
    private boolean isVisibleToUser;
    private String mId;
    private boolean isTrue;
    private LrcBean newWordLrcBean, translateWordLrcBean, englishWordLrcBean, notesWordLrcBean;
    private TextView lrc1, lrc2, lrc3, lrc4, lrcTv;
    private ImageButton horn1, horn2, submit1, checkAnswerBg;
    private RepeatControllView repeatControllView;
    private SectionCustomView sectionCustomView;
    private FrameLayout customBg;
    /**
     * Mirrors the submitted flag of the current model. While true, taps and removals are ignored
     * and chips are colored by correctness.
     */
    private boolean isSubmit;
    /**
     * A value of 2 selects the layout with the large submit button and horn2, and makes English
     * the default lyric. Other values use submit1 and default to the translation.
     */
    private int fragmentType;
    private SentenceOverallSortUtil sentenceOverallSortUtil;
    private SentenceSortUtil sentenceSortUtil;
    /**
     * Index into getSentenceSortUtils, and compared with the "position" extra of incoming
     * broadcasts.
     */
    private int pagePosition;
    private int[] color1, color2;
    /**
     * A value from 0 to 3 that picks which stored answer set is shown. For any nonzero value,
     * option taps are ignored while the media player is playing.
     */
    private int sortModel;
    private LinearLayout lrcBg, lrcBg2;
    /**
     * Stays -1 until onCreateView picks a default, so a recreated view keeps the user's choice. 0
     * selects newWordLrcBean (lrc1), 1 translateWordLrcBean (lrc4), 2 englishWordLrcBean (lrc2)
     * and 3 notesWordLrcBean (lrc3).
     */
    private int lrcType = -1;
    /**
     * Repeat range reported by repeatControllView, cast to int. When either is -1,
     * sendPlayBroadcast falls back to the sentence's own start and end.
     */
    private int startTime = -1, endTime = -1;
    private PcmWaveFileInfo mSoundFile;
    /**
     * firstClickTime is 0 when no single horn click is pending. Otherwise it holds the time of the
     * click still waiting out the 200 ms window.
     */
    private long firstClickTime = 0, secondClickTime = 0;
    private boolean isDoubleClick;

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receives broadcasts from every page, so the redo and progress branches act only when
            // both fragmentType and position match this page.
            if (intent.getAction().equals("com.yctlw.ycwy.views.SortSetDialog.SORT_SET")) {
                // The difficulty setting changed, so rebind every field to the answer set of the
                // newly chosen model.
                initModel();
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenSentenceActivity.REDO")) {
                int frgType = intent.getIntExtra("fragmentType", 0);
                int position = intent.getIntExtra("position", 0);
                if (frgType == fragmentType && position == pagePosition) {
                    // The flag is cleared and written back through initSubmit before the lists are
                    // cleared. The lists are cleared in place so the adapters and drag callback
                    // holding them see the empty state.
                    isSubmit = false;
                    initSubmit();
                    userAnswers.clear();
                    // Shadows the field but resolves to the same object, since both are looked up
                    // with pagePosition.
                    SentenceSortUtil sentenceSortUtil = sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition);
                    sentenceSortUtil.setScore(0);
                    selectOption.clear();
                    // For sentences with more than 12 words, this refills the preset prefix of the
                    // answer before the views are refreshed.
                    initAnswer();
                    adapter.notifyDataChanged();
                    setUserAnswerTv();
                    initLrcBg();
                    initLrc();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.NewActivity.HorizontalScreenSentenceActivity.MUSIC_PROGROSS")) {
                int frgType = intent.getIntExtra("fragmentType", 0);
                int position = intent.getIntExtra("position", 0);
                if (frgType == fragmentType && position == pagePosition) {
                    int progress = intent.getIntExtra("progress", 0);
                    // Moves the playback marker only on the page the progress belongs to.
                    repeatControllView.setProgress(progress, -1, true);
                }
            }
        }
    };


    /**
     * Fields are assigned directly on the new instance instead of through arguments, so pages must
     * be built here. onCreateView reads sentenceOverallSortUtil and pagePosition right away.
     */
    public static HorizontalScreenSentenceSortFragment getInstance(int fragmentType,
                                                                   int pagePosition,
                                                                   MediaPlayer mediaPlayer,
                                                                   SentenceOverallSortUtil sentenceOverallSortUtil,
                                                                   String mId, LrcBean englishWordLrcBean,
                                                                   LrcBean notesWordLrcBean,
                                                                   LrcBean translateWordLrcBean,
                                                                   LrcBean newWordLrcBean,
                                                                   PcmWaveFileInfo mSoundFile) {
        HorizontalScreenSentenceSortFragment horizontalScreenSentenceSortFragment = new HorizontalScreenSentenceSortFragment();
        horizontalScreenSentenceSortFragment.fragmentType = fragmentType;
        horizontalScreenSentenceSortFragment.sentenceOverallSortUtil = sentenceOverallSortUtil;
        horizontalScreenSentenceSortFragment.mSoundFile = mSoundFile;
        horizontalScreenSentenceSortFragment.pagePosition = pagePosition;
        horizontalScreenSentenceSortFragment.mId = mId;
        horizontalScreenSentenceSortFragment.mediaPlayer = mediaPlayer;
        horizontalScreenSentenceSortFragment.englishWordLrcBean = englishWordLrcBean;
        horizontalScreenSentenceSortFragment.notesWordLrcBean = notesWordLrcBean;
        horizontalScreenSentenceSortFragment.translateWordLrcBean = translateWordLrcBean;
        horizontalScreenSentenceSortFragment.newWordLrcBean = newWordLrcBean;
        return horizontalScreenSentenceSortFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.horizontal_screen_sentence_sort_fragment, container, false);
        // Must come before initModel, which reads sentenceSortUtil. initView must also run before
        // initModel, because initModel touches checkAnswerBg.
        sentenceSortUtil = sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition);
        initView(inflate);
        registerMyReceiver();
        // Runs before the adapters are created, so its adapter null checks skip the refresh. It
        // supplies the selectOption and userAnswers that the adapters below are built on.
        initModel();
        // hideSubmitAnim gets this fragment as listener in initAnimListener; its end calls
        // initLrcBg.
        showSubmitAnim = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.show_submit_anim);
        hideSubmitAnim = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.hide_submit_anim);
        initAnimListener();

        // The two triplets differ only in their last color: text_gray5 for correct entries, red
        // for wrong ones.
        color1 = new int[]{
                ContextCompat.getColor(getContext(), R.color.background),
                ContextCompat.getColor(getContext(), R.color.F4F4F4),
                ContextCompat.getColor(getContext(), R.color.text_gray5)};
        color2 = new int[]{
                ContextCompat.getColor(getContext(), R.color.background),
                ContextCompat.getColor(getContext(), R.color.F4F4F4),
                ContextCompat.getColor(getContext(), R.color.red)};

        sortModel = Utils.getSortDifficultModel(getContext());

        // Shows the options list. A tile whose index is in selectOption has its background frame
        // hidden. setSelected returns false so TagFlowLayout never marks tags itself; selection is
        // tracked only in selectOption.
        adapter = new TagAdapter<String>(sentenceSortUtil.getOptions()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View inflate = LayoutInflater.from(getContext()).inflate(R.layout.sentence_sort_fragment_grid_adapter, tagFlowLayout, false);
                FrameLayout bg = inflate.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
                TextView tv = inflate.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                tv.setText(s);
                if (selectOption.contains(position)) {
                    bg.setVisibility(View.GONE);
                } else {
                    bg.setVisibility(View.VISIBLE);
                }
                return inflate;
            }

            @Override
            public boolean setSelected(int position, String s) {
                return false;
            }
        };
        tagFlowLayout.setAdapter(adapter);
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (!isSubmit) {
                    // Returning false leaves the tap unhandled while audio plays in a nonzero
                    // model.
                    if (sortModel != 0 && mediaPlayer.isPlaying()) {
                        return false;
                    }
                    // Toggles the option. For example, with selectOption [4,1,7], tapping option 1
                    // finds index 1, removes userAnswers at 1, then removes the value 1 to leave
                    // [4,7]. The (Integer) cast makes it remove by value, not by index.
                    if (!selectOption.contains(position)) {
                        selectOption.add(position);
                        userAnswers.add(sentenceSortUtil.getOptions().get(position));
                    } else {
                        userAnswers.remove(selectOption.indexOf(position));
                        selectOption.remove((Integer) position);
                    }
                    adapter.notifyDataChanged();
                    setUserAnswerTv();
                }
                return true;
            }
        });


        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();

        // 3 dp gap between answer chips, converted to pixels for the current screen density.
        SpaceItemDecoration2 recyclerViewDecoration2 = new SpaceItemDecoration2(
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        myRecyclerView.addItemDecoration(recyclerViewDecoration2);
        myRecyclerView.setLayoutManager(flowLayoutManager);
        flowAdapter = new FlowAdapter(userAnswers);
        myRecyclerView.setAdapter(flowAdapter);

        // Receives the same answer and selection list instances plus the answer count; initModel
        // later swaps in other instances through initData.
        myItemTouchHelperCallback = new MyItemTouchHelperCallback(userAnswers, flowAdapter,
                selectOption, getContext(), sentenceSortUtil.getAnswers().size());
        itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        // Dragging is not started by a long press here; FlowAdapter's touch listener calls
        // startDrag.
        itemTouchHelper.attachToRecyclerView(myRecyclerView);

        setUserAnswerTv();
        // The default is applied only on first creation: English lyric for type 2, translation
        // otherwise.
        if (lrcType == -1) {
            if (fragmentType == 2) {
                lrcType = 2;
            } else {
                lrcType = 1;
            }
        }
        initLrc();
        return inflate;
    }

    /**
     * Rebinds selectOption, isSubmit and userAnswers to the set stored for the current model, then
     * restores the verdict, layout and adapters. A model outside 0 to 3 leaves the previous
     * references unchanged.
     */
    private void initModel() {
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
        // Runs before checkAnswer so preset entries count toward a restored verdict.
        initAnswer();
        if (isSubmit) {
            // Restoring an already submitted set shows its verdict badge again; an unsubmitted set
            // hides it.
            checkAnswer();
        } else {
            checkAnswerBg.setVisibility(View.GONE);
        }
        initLrcBg();
        if (adapter != null) {
            adapter.notifyDataChanged();
        }
        if (flowAdapter != null) {
            flowAdapter.initList(userAnswers);
            setUserAnswerTv();
        }
        if (myItemTouchHelperCallback != null) {
            myItemTouchHelperCallback.initData(userAnswers, selectOption);
        }
    }

    /**
     * 答案超过12个时，默认填好除最后12个以外的答案
     */
    private void initAnswer() {
        // Only an empty answer list gets prefilled, so a partly built answer is never overwritten.
        if (userAnswers.size() != 0) {
            return;
        }
        if (sentenceSortUtil.getAnswers().size() <= 12) {
            return;
        }
        // With 15 answers, the first 3 answers are appended and the loop returns at the 4th. Each
        // word is matched to the first option index with equal text not yet taken, so repeated
        // words map to distinct options: with options [a, b, a] and two "a" answers, the indices
        // are 0 and then 2.
        for (String answer : sentenceSortUtil.getAnswers()) {
            if (userAnswers.size() < sentenceSortUtil.getAnswers().size() - 12) {
                userAnswers.add(answer);
                for (int i = 0; i < sentenceSortUtil.getOptions().size(); i++) {
                    if (answer.equals(sentenceSortUtil.getOptions().get(i))) {
                        if (!selectOption.contains(i)) {
                            selectOption.add(i);
                            break;
                        }
                    }
                }
            } else {
                return;
            }
        }
    }

    private void initView(View inflate) {
        tagFlowLayout = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_answer);
        myRecyclerView = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_user);
        submit = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_submit);
        lrc1 = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc1);
        lrc2 = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc2);
        lrc3 = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc3);
        lrc4 = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc4);
        lrcTv = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc_tv);
        lrcBg = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc_bg);
        lrcBg2 = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_lrc_bg2);
        horn2 = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_horn2);
        horn1 = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_horn1);
        submit1 = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_submit1);
        checkAnswerBg = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_check_answer_bg);
        customBg = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_custom_bg);
        sectionCustomView = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_custom);
        repeatControllView = inflate.findViewById(R.id.horizontal_screen_sentence_sort_fragment_repeat);
        // Sets the repeat area to this sentence's start and end so playback controls cover only
        // this sentence.
        repeatControllView.setLrcBean(newWordLrcBean, 0);
        repeatControllView.setRepeat(true,
                sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition).getStartTime(),
                sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition).getEndTime(),
                false);
        repeatControllView.setSentenceRepeat(true);
        // Dragging the waveform section shifts the repeat view's wave window and puts the progress
        // back at the sentence start.
        sectionCustomView.setMoveListener(new WaveMoveListener() {
            @Override
            public void onMove(float startPercent, float endPercent) {
                repeatControllView.setWaveOffset(startPercent, endPercent);
                repeatControllView.setProgress(sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition).getStartTime(), mediaPlayer.getDuration(), true);
            }
        });
        // A changed repeat area is stored for later horn clicks and is also played at once.
        repeatControllView.setRepeatListener(new RepeatAreaChangedListener() {
            @Override
            public void onChanged(boolean setRepeat, float startTime, float endTime) {
                HorizontalScreenSentenceSortFragment.this.startTime = (int) startTime;
                HorizontalScreenSentenceSortFragment.this.endTime = (int) endTime;
                sendPlayBroadcast(HorizontalScreenSentenceSortFragment.this.startTime, HorizontalScreenSentenceSortFragment.this.endTime, 1);
            }
        });
        submit.setOnClickListener(this);
        submit1.setOnClickListener(this);
        lrc1.setOnClickListener(this);
        lrc4.setOnClickListener(this);
        lrc3.setOnClickListener(this);
        lrc2.setOnClickListener(this);
        horn1.setOnClickListener(this);
        horn2.setOnClickListener(this);
    }

    /**
     * Refreshes the answer row and rebuilds colors. After submit, each slot is compared with the
     * correct answer at the same index: with answers [I, am, fine] and user [am, I, fine], the
     * colors are color2, color2, color1.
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
            String s = "";
            for (String s1 : userAnswers) {
                s += s1 + " ";
                colors.add(color1);
            }
        }
    }

    /**
     * Correct only when the lengths match and every position is equal. The flag is set to true
     * only inside the loop, so two empty lists still give false.
     */
    private void checkAnswer() {
        List<String> answers = sentenceSortUtil.getAnswers();
        isTrue = false;
        if (userAnswers.size() == answers.size()) {
            for (int i = 0; i < answers.size(); i++) {
                if (!userAnswers.get(i).equals(answers.get(i))) {
                    isTrue = false;
                    break;
                } else {
                    isTrue = true;
                }
            }
        } else {
            isTrue = false;
        }

        // The badge is shown for both outcomes; only its drawable differs.
        checkAnswerBg.setVisibility(View.VISIBLE);
        if (isTrue) {
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
        } else {
            checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
        }
    }

    /**
     * Counterpart of the reads in initModel: it writes isSubmit into the flag belonging to the
     * current model.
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

    @Override
    public void onClick(View v) {
        if (v == submit || v == submit1) {
            // Order matters here. checkAnswer sets isTrue before it is broadcast, isSubmit must be
            // true before setUserAnswerTv so the colors reflect correctness, and the hide
            // animation's end calls initLrcBg to switch to the submitted layout.
            checkAnswer();
            sendCheckAnswerBroadcast(isTrue);
            isSubmit = true;
            initSubmit();
            setUserAnswerTv();
            hideSubmitAnim2();
        } else if (v == lrc1) {
            // The lyric buttons map to lrcType as lrc1→0, lrc2→2, lrc3→3 and lrc4→1, and they
            // redraw only when the choice changes.
            if (lrcType != 0) {
                lrcType = 0;
                initLrc();
            }
        } else if (v == lrc2) {
            if (lrcType != 2) {
                lrcType = 2;
                initLrc();
            }
        } else if (v == lrc3) {
            if (lrcType != 3) {
                lrcType = 3;
                initLrc();
            }
        } else if (v == lrc4) {
            if (lrcType != 1) {
                lrcType = 1;
                initLrc();
            }
        } else if (v == horn1 || v == horn2) {
            // Horn taps pass through click timing, which tells single plays apart from waveform
            // toggles.
            OnClick();
        }
    }

    // 200ms 内的第二次点击视为双击，否则单击播放
    private void OnClick() {
        // A second click within 200 ms of a pending first one counts as a double click. Zeroing
        // firstClickTime makes the first click's delayed task do nothing.
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200) {
                doubleClick();
                firstClickTime = 0;
                isDoubleClick = true;
                return;
            }
        }
        final long clickTime = System.currentTimeMillis();
        firstClickTime = clickTime;
        isDoubleClick = false;
        // Each click schedules a task that plays only if its own time is still pending. Example:
        // clicks at 1000 and 1150 ms form a double click, and the task at 1200 sees 0, not 1000,
        // so it skips. With clicks at 1000 and 1300, the task at 1200 plays, and 1300 starts a new
        // first click.
        horn1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (firstClickTime == clickTime) {
                    firstClickTime = 0;
                    if (!isDoubleClick) {
                        sendPlayBroadcast(startTime, endTime, 1);
                    }
                }
            }
        }, 200);
    }

    /**
     * Toggles the waveform panel, loading the sound file and this sentence's range each time it
     * opens. initLrcBg then runs because the button layout depends on customBg's visibility.
     */
    private void doubleClick() {
        if (customBg.getVisibility() == View.VISIBLE) {
            customBg.setVisibility(View.GONE);
        } else {
            customBg.setVisibility(View.VISIBLE);
            sectionCustomView.setCheapSoundFile(mediaPlayer.getDuration(), mSoundFile, sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition).getStartTime(), sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition).getEndTime());
        }
        initLrcBg();
    }

    private void initAnimListener() {
        hideSubmitAnim.setAnimationListener(this);
    }

    private void hideSubmitAnim2() {
        // On type 2, horn1 slides in from the left toward its place while the large submit fades
        // out. Both animations report to this fragment, so initLrcBg runs at the end of each.
        if (fragmentType == 2) {
            horn1.setVisibility(View.VISIBLE);
            if (translateAnimation == null) {
                // Built once and cached, so the offset uses the parent width measured at the first
                // submit; the parent must already be laid out.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                horn1.measure(widthMeasureSpec, heightMeasureSpec);
                int measuredWidth = horn1.getMeasuredWidth();
                int width = ((View) horn1.getParent()).getWidth();
                // The start offset is width/4 minus half the horn width. With a parent 800 px wide
                // and a 60 px horn, it starts 170 px right and slides to 0 over 500 ms.
                translateAnimation = new TranslateAnimation(
                        width / 4 - measuredWidth / 2,
                        0, 0, 0);
                translateAnimation.setDuration(500);
                translateAnimation.setAnimationListener(this);
            }
            horn1.startAnimation(translateAnimation);
            horn2.setVisibility(View.INVISIBLE);
            submit.startAnimation(hideSubmitAnim);
        } else {
            // Other page types just fade out submit1.
            submit1.startAnimation(hideSubmitAnim);
        }
    }

    /**
     * Shows the user's answer row. It holds a reference to the current model's answer list, which
     * initList replaces.
     */
    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<String> list;

        public FlowAdapter(List<String> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = View.inflate(getContext(), R.layout.sentence_sort_fragment_grid_adapter, null);
            return new MyHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            final TextView textView = ((MyHolder) holder).text;
            // After submit, a chip turns red when its word differs from the correct answer at the
            // same index, and text_gray5 otherwise; before submit every chip is text_gray5.
            if (isSubmit) {
                if (!list.get(position).equals(sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition).getAnswers().get(position))) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                } else {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
                }
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            }
            textView.setText(list.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSubmit) {
                        /**
                         * 答案超过12个时，前面默认填好的答案不可移除
                         */
                        if (sentenceSortUtil.getAnswers().size() <= 12 ||
                                (sentenceSortUtil.getAnswers().size() > 12 &&
                                        position >= sentenceSortUtil.getAnswers().size() - 12)) {
                            selectOption.remove(position);
                            userAnswers.remove(position);
                            adapter.notifyDataChanged();
                            setUserAnswerTv();
                        }
                    }
                }
            });
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A drag starts only when a move arrives more than 100 ms after the down event
                    // and the answer is not submitted. Returning false lets the click listener
                    // still handle plain taps.
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            longStartTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (System.currentTimeMillis() - longStartTime > 100) {
                                if (!isSubmit) {
                                    itemTouchHelper.startDrag(holder);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            longStartTime = 0;
                            break;
                    }
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Called when the model changes, pointing the adapter at that model's list and redrawing.
         */
        public void initList(List<String> userAnswers) {
            this.list = userAnswers;
            notifyDataSetChanged();
        }

        class MyHolder extends RecyclerView.ViewHolder {
            private TextView text;

            public MyHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        initLrcBg();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Resets all four lyric buttons to the default style and highlights the one matching lrcType.
     * It then loads that lyric's line at this sentence's start time into lrcTv. For an lrcType
     * outside 0 to 3, no button is highlighted.
     */
    private void initLrc() {
        lrc1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_default));
        lrc4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_default));
        lrc2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_default));
        lrc3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_default));

        lrc1.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        lrc2.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        lrc3.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
        lrc4.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));

        String str = "";
        switch (lrcType) {
            case 0: {
                lrc1.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                str = LrcParser.initLrcBeanItem(newWordLrcBean, sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition).getStartTime());
                break;
            }
            case 1: {
                lrc4.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                str = LrcParser.initLrcBeanItem(translateWordLrcBean, sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition).getStartTime());
                break;
            }
            case 2: {
                lrc2.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                str = LrcParser.initLrcBeanItem(englishWordLrcBean, sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition).getStartTime());
                break;
            }
            case 3: {
                lrc3.setTextColor(ContextCompat.getColor(getContext(), R.color.background));
                lrc3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_screen_lrc_bg_true));
                str = LrcParser.initLrcBeanItem(notesWordLrcBean, sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition).getStartTime());
                break;
            }
        }

        lrcTv.setText(Utils.getSpanned(str));
    }

    /**
     * Main visibility switch. Once submitted, it closes the waveform, shows both lyric panels,
     * horn1 and the badge, and hides every submit button. Otherwise the layout depends on
     * fragmentType and on whether the waveform panel is open.
     */
    private void initLrcBg() {
        if (isSubmit) {
            if (customBg.getVisibility() == View.VISIBLE) {
                customBg.setVisibility(View.GONE);
            }
            lrcBg.setVisibility(View.VISIBLE);
            lrcBg2.setVisibility(View.VISIBLE);
            submit.setVisibility(View.GONE);
            horn2.setVisibility(View.GONE);
            horn1.setVisibility(View.VISIBLE);
            submit1.setVisibility(View.GONE);
            checkAnswerBg.setVisibility(View.VISIBLE);
        } else {
            // On type 2, an open waveform swaps the large submit and horn2 for horn1 and submit1,
            // and the lyric panel stays hidden until submit.
            if (fragmentType == 2) {
                if (customBg.getVisibility() == View.VISIBLE) {
                    submit.setVisibility(View.GONE);
                    horn2.setVisibility(View.GONE);
                    horn1.setVisibility(View.VISIBLE);
                    submit1.setVisibility(View.VISIBLE);
                } else {
                    submit.setVisibility(View.VISIBLE);
                    horn2.setVisibility(View.VISIBLE);
                    horn1.setVisibility(View.GONE);
                    submit1.setVisibility(View.GONE);
                }
                lrcBg.setVisibility(View.GONE);
            } else {
                // On other types, the lyric panel gives way to an open waveform, and horn2 is kept
                // invisible and unclickable so only horn1 responds.
                if (customBg.getVisibility() == View.VISIBLE) {
                    lrcBg.setVisibility(View.GONE);
                } else {
                    lrcBg.setVisibility(View.VISIBLE);
                }
                horn2.setVisibility(View.INVISIBLE);
                horn2.setClickable(false);
                horn1.setVisibility(View.VISIBLE);
                submit1.setVisibility(View.VISIBLE);
                submit.setVisibility(View.GONE);
                lrcBg2.setVisibility(View.GONE);
            }
            checkAnswerBg.setVisibility(View.GONE);
        }
    }

    private void sendCheckAnswerBroadcast(boolean isTrue) {
        Intent intent = new Intent();
        intent.setAction(CHECK_ANSWER);
        intent.putExtra("isTrue", isTrue);
        Context context = getContext();
        // Skips sending when the fragment is no longer attached to a context.
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    private void sendPlayBroadcast(int startTime, int endTime, int action) {
        Intent intent = new Intent();
        intent.putExtra("position", pagePosition);
        // If either end of the stored range is -1, the whole sentence range is sent instead.
        if (startTime == -1 || endTime == -1) {
            intent.putExtra("startTime", sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition).getStartTime());
            intent.putExtra("endTime", sentenceOverallSortUtil.getSentenceSortUtils().get(pagePosition).getEndTime());
        } else {
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
        }
        intent.setAction(PLAY);
        Context context = getContext();
        if (context == null) return;
        context.sendBroadcast(intent);
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.views.SortSetDialog.SORT_SET");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenSentenceActivity.REDO");
        intentFilter.addAction("com.yctlw.ycwy.NewActivity.HorizontalScreenSentenceActivity.MUSIC_PROGROSS");
        // Registered on the activity each time the view is created and unregistered in onDestroy.
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a visible type-2 page resumes, playback of its range starts automatically.
        if (isVisibleToUser && fragmentType == 2) {
            sendPlayBroadcast(startTime, endTime, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterMyReceiver();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so onResume can tell whether this page is the one being shown.
        this.isVisibleToUser = isVisibleToUser;
    }
}
