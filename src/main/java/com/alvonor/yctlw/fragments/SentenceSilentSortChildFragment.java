/*
 * A fragment that shows one sentence-ordering question. The user taps word options in a tag flow
 * layout to append them to an answer row, and can reorder that row by dragging or with the left
 * and right buttons. Entries are removed by a double click or the down button. Additions and
 * removals keep two lists in step, index for index: selectOption holds option indexes and the
 * util's getMyAnswers() holds the chosen strings. When the answer key has more than maxOptionNum
 * entries, its leading entries are prefilled and locked. Submit and redo arrive as broadcasts
 * filtered by page and ids, and results go back out as broadcasts.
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
import com.alvonor.yctlw.utils.SpaceItemDecoration2;
import com.alvonor.yctlw.utils.SpotReadSentenceSortUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class SentenceSilentSortChildFragment extends Fragment implements View.OnClickListener {
    /**
     * Action broadcast by sendChangeViewPagerSlide when a drag starts or ends, only for addType 3.
     * REMOVE_CHECK_ANSWER is broadcast after each final submit and each redo.
     */
    public static final String MOVE_CALL_BACK = "com.yctlw.ycwy.fragments.SentenceSilentSortChildFragment.MOVE_CALL_BACK";
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.SentenceSilentSortChildFragment.REMOVE_CHECK_ANSWER";

    private MyRecyclerView myRecyclerView;
    /**
     * Identifies this page: incoming SURE and REDO broadcasts are ignored unless their
     * pagePosition equals it and their type, pId and qId also match.
     */
    private int pagerPosition;

    private View answerView;
    private TagAdapter<String> adapter;
    private TagFlowLayout tagFlowLayout;
    private SpotReadSentenceSortUtil spotReadSentenceSortUtil;
    /**
     * Indexes into getOptions() for the chosen options, kept in the same order as getMyAnswers(),
     * so the entry at index i of both lists describes the same answer slot.
     */
    private List<Integer> selectOption;
    private ImageView checkAnswerBg;
    private LinearLayout checkLrcBg;
    private ImageView englishWord;
    private ImageView notesWord;
    private ImageView newWord;
    private ImageView translateWord;
    private RelativeLayout speechWordBg;
    private TextView lrcTv;
    private LinearLayout report_error;
    /**
     * Set to 2 after a final submit and back to 3 after a redo; initLrcType reads it to pick the
     * icon and the text.
     */
    private int lrcType = 3;//0:生  1：注 2：英 3：译
    /**
     * These four fields form the double-click detector used by OnClick. A firstClickTime of 0
     * means no first click is pending.
     */
    private boolean isDoubleClick;//是否是双击
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    private int firstClickPosition = -1;
    /**
     * Decremented on each rejected submission. Once it is 1, the next submission is graded even if
     * wrong, so the user gets three tries in all (3 → 2 → 1 → graded). Redo resets it to 3.
     */
    private int submitNum = 3;//可提交次数  默认3次
    private MessageDialog errorMessageDialog;//提示显示  当有错误排序时候的提示
    private int type;
    private String pId;
    private String qId;
    private LinearLayout cleanAnswer;
    private String musicTitle;
    private String mId;
    private int sType;
    private String uId;//用户id
    private int addType;
    private LinearLayout moveBg;
    private ImageView moveLeft;
    private ImageView moveRight;
    private ImageView moveDown;
    /**
     * Index in getMyAnswers() of the highlighted slot that the left, right and down buttons act
     * on. It can equal the list size (one past the end) right after initAnswer prefills entries.
     */
    private int movePosition;//移动的位置
    private FlowAdapter flowAdapter;
    private ItemTouchHelper itemTouchHelper;
    private MyItemTouchHelperCallback myItemTouchHelperCallback;
    private TextView shareTv;
    private String nId;
    private TextView userSubmitTv;
    private List<UserSubmitGson.ListBean> userSubmitList;
    private String[] lIds;

    /**
     * Rebuilt by setUserAnswerTv with one colour triple per answer entry: color1 for unsubmitted
     * or correct entries, color2 for wrong ones.
     */
    private List<int[]> colors = new ArrayList<>();
    private int[] color1;
    private int[] color2;
    /**
     * Result of the latest checkAnswer call. initScore and the SURE branch of the receiver read it
     * afterwards.
     */
    private boolean isRight;

    private SyntheticAudio syntheticAudio;

    /**
     * Set in onCreateView to 7 or 12 from nId. With N answers and N > maxOptionNum, the first N -
     * maxOptionNum slots are prefilled and locked. For example, N = 10 with max 7 locks 3 slots.
     */
    private int maxOptionNum = 7;//最多可选集合范围

    /**
     * Time of the latest ACTION_DOWN on an answer item. A move event only starts a drag once more
     * than 100 ms have passed since then.
     */
    private long startTime;

    /**
     * Only the failure callback acts, by showing a toast. Start and completion are ignored.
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
            L.t(getContext(), "后台未合成语音");
        }
    };

    /**
     * Receives the delayed single-click messages posted by OnClick's background thread, with
     * msg.what carrying the clicked position. It is bound to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Skipped when a double click has been recorded since the message was queued.
            // Otherwise the clicked slot becomes the move target and the row is redrawn to show
            // the highlight.
            if (!isDoubleClick) {
                //双击间隔,进行单击事件
                movePosition = msg.what;
                flowAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * All state is set directly on the new instance. selectOption is taken from the util only when
     * the util is non-null; with a null util, onCreateView returns the bare layout.
     */
    public static SentenceSilentSortChildFragment getInstance(int pagerPosition, SpotReadSentenceSortUtil spotReadSentenceSortUtil,
                                                              String musicTitle, String mId, int type, String pId, String qId, String[] lIds,
                                                              int sType, int addType, String uId,
                                                              String nId, List<UserSubmitGson.ListBean> list) {
        SentenceSilentSortChildFragment sentenceSilentSortFragment = new SentenceSilentSortChildFragment();
        sentenceSilentSortFragment.pagerPosition = pagerPosition;
        sentenceSilentSortFragment.spotReadSentenceSortUtil = spotReadSentenceSortUtil;
        if (spotReadSentenceSortUtil != null) {
            sentenceSilentSortFragment.selectOption = spotReadSentenceSortUtil.getSelectOption();
        }
        sentenceSilentSortFragment.musicTitle = musicTitle;
        sentenceSilentSortFragment.mId = mId;
        sentenceSilentSortFragment.type = type;
        sentenceSilentSortFragment.pId = pId;
        sentenceSilentSortFragment.qId = qId;
        sentenceSilentSortFragment.lIds = lIds;
        sentenceSilentSortFragment.sType = sType;
        sentenceSilentSortFragment.uId = uId;
        sentenceSilentSortFragment.addType = addType;
        sentenceSilentSortFragment.nId = nId;
        sentenceSilentSortFragment.userSubmitList = list;
        return sentenceSilentSortFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sentence_silent_sort_child, container, false);
        // Registered before the null check so that onDestroyView, which unregisters
        // unconditionally, finds a registration even when the util is null.
        registerMyReceiver();
        if (spotReadSentenceSortUtil == null) {
            return view;
        }
        // The two triples differ only in their third colour. setUserAnswerTv picks color2 for
        // wrong entries after submission.
        color1 = new int[]{ContextCompat.getColor(getContext(), R.color.background),
                ContextCompat.getColor(getContext(), R.color.F4F4F4), ContextCompat.getColor(getContext(), R.color.text_gray5)};
        color2 = new int[]{ContextCompat.getColor(getContext(), R.color.background),
                ContextCompat.getColor(getContext(), R.color.F4F4F4), ContextCompat.getColor(getContext(), R.color.red)};
        initView(view);
        // maxOptionNum must be fixed before initAnswer, the adapters and the touch callback, since
        // all of them read it.
        if ("0".equals(nId) || "18".equals(nId)) {
            maxOptionNum = 7;
        } else {
            maxOptionNum = 12;
        }
        initAnswer();
        // Options already chosen are drawn greyed. Among them, the ones whose order in
        // selectOption falls before answers.size() - maxOptionNum are the locked prefix and are
        // hidden. With 10 answers and max 7, the first 3 chosen are hidden.
        adapter = new TagAdapter<String>(spotReadSentenceSortUtil.getOptions()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.sentence_sort_fragment_grid_adapter, tagFlowLayout, false);
                FrameLayout bg = (FrameLayout) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
                TextView tv = (TextView) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                tv.setText(s);
                if (selectOption.contains(position)) {
                    if (selectOption.indexOf(position) < spotReadSentenceSortUtil.getAnswers().size() - maxOptionNum) {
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
            public boolean setSelected(int position, String option) {
                // Returning false means the flow layout preselects nothing. The chosen state is
                // drawn from selectOption in getView instead.
                return false;
            }
        };
        tagFlowLayout.setAdapter(adapter);
        tagFlowLayout.setOnTagClickListener((view1, position, parent) -> {
            // Ignored after submission or when the option is already chosen. Returning true
            // consumes the tap in both cases.
            if (!spotReadSentenceSortUtil.isSubmit() && !selectOption.contains(position)) {
                String myAnswer = spotReadSentenceSortUtil.getOptions().get(position);
                myAnswer = myAnswer.trim();
                //判断是否还有单独选项没有选完
                if (myAnswer.contains("  ")) {
                    // An option that still contains a double space after trimming counts as
                    // multi-word. It is refused while any unchosen option without a double space
                    // remains.
                    boolean isHad = false;
                    for (int i = 0; i < spotReadSentenceSortUtil.getOptions().size(); i++) {
                        if (!selectOption.contains(i)) {
                            if (spotReadSentenceSortUtil.getOptions().get(i).contains("  ")) {
                                continue;
                            }
                            isHad = true;
                            break;
                        }
                    }
                    if (isHad) {
                        L.t(getContext(), "请先选择单个单词的选项");
                        return true;
                    }
                }
                // The index and the string are appended together so the two lists stay aligned.
                // The new last entry becomes the move target.
                selectOption.add(position);
                spotReadSentenceSortUtil.getMyAnswers().add(myAnswer);
                adapter.notifyDataChanged();
                initMoveBg();
                movePosition = spotReadSentenceSortUtil.getMyAnswers().size() - 1;
                //设置答案
                setUserAnswerTv();
            }
            return true;
        });
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        // A gap of 3 dp, converted to pixels for the current screen density.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        myRecyclerView.addItemDecoration(new SpaceItemDecoration2(space));
        myRecyclerView.setLayoutManager(flowLayoutManager);
        flowAdapter = new FlowAdapter(spotReadSentenceSortUtil.getMyAnswers());
        myRecyclerView.setAdapter(flowAdapter);
        // The callback receives both lists, the adapter and the answer count, so drags can work on
        // the same data the buttons use. setType later passes it maxOptionNum.
        myItemTouchHelperCallback = new MyItemTouchHelperCallback(spotReadSentenceSortUtil.getMyAnswers(),
                flowAdapter, selectOption, getContext(), spotReadSentenceSortUtil.getAnswers().size());
        itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        myItemTouchHelperCallback.setMoveCallBack(new MyItemTouchHelperCallback.MoveCallBack() {
            @Override
            public void onMove() {
            }

            @Override
            public void onSelectedChanged(int actionState) {
                // While an item is being dragged, mType 0 is broadcast; on return to idle, mType 1
                // is broadcast. Both only happen when addType is 3.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {//非拖动状态
                    sendChangeViewPagerSlide(1);
                } else {
                    sendChangeViewPagerSlide(0);
                }
            }
        });
        itemTouchHelper.attachToRecyclerView(myRecyclerView);
        myItemTouchHelperCallback.setType(maxOptionNum);
        setUserAnswerTv();//设置提交后答案
        //若已提交则初始化正确错误图标
        if (spotReadSentenceSortUtil.isSubmit()) {
            checkAnswerBg();
        }
        initLrcBg();
        initLrcType();
        setUserSubmitTv();
        return view;
    }

    /**
     * Needs a non-null util, since it reads the sentence id and the Chinese lyric. The speech area
     * visibility set here is overridden by initLrcBg later in onCreateView, which hides it.
     */
    private void initView(View view) {
        //答案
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
        if (MusicApplication.isJapan){
            speechWordBg.setVisibility(View.GONE);
        }else {
            speechWordBg.setVisibility(View.VISIBLE);
        }
        lrcTv = (TextView) view.findViewById(R.id.sentence_sore_fragment_lrc);
        report_error = (LinearLayout) view.findViewById(R.id.report_error);
        cleanAnswer = (LinearLayout) view.findViewById(R.id.sentence_sort_fragment_clean_user_answer);
        TextView tId = (TextView) view.findViewById(R.id.sentence_sore_fragment_sentence_id);
        tId.setText(spotReadSentenceSortUtil.getSentenceId());
        lrcTv.setVisibility(View.VISIBLE);
        lrcTv.setText(spotReadSentenceSortUtil.getCnLrc());
        moveBg = (LinearLayout) view.findViewById(R.id.sentence_sore_fragment_move_bg);
        moveLeft = (ImageView) view.findViewById(R.id.sentence_sort_fragment_move_left);
        moveRight = (ImageView) view.findViewById(R.id.sentence_sort_fragment_move_right);
        moveDown = (ImageView) view.findViewById(R.id.sentence_sort_fragment_move_down);
        shareTv = (TextView) view.findViewById(R.id.sentence_sort_fragment_share);
        userSubmitTv = (TextView) view.findViewById(R.id.user_submit_tv);
        speechWordBg.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        cleanAnswer.setOnClickListener(this);
        report_error.setOnClickListener(this);
        newWord.setOnClickListener(this);
        moveLeft.setOnClickListener(this);
        moveRight.setOnClickListener(this);
        moveDown.setOnClickListener(this);
        shareTv.setOnClickListener(this);
    }

    /**
     * 朗读该句子
     */
    private void playOnClick() {
        // The synthesizer is created on first use and reused afterwards. Nothing is played when
        // isJapan is set.
        if (!MusicApplication.isJapan) {
            if (syntheticAudio == null) {
                syntheticAudio = SyntheticAudio.createSynthesizer(getContext());
            }
            syntheticAudio.startSynthesisAudio(spotReadSentenceSortUtil.getSentenceId(), syntheticAudioListener);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cleanAnswer) {//删除答案
            // Both lists are cleared, and then initAnswer adds the locked prefix back (when the
            // key exceeds maxOptionNum), so clearing never leaves the locked slots empty.
            if (!spotReadSentenceSortUtil.isSubmit()) {
                spotReadSentenceSortUtil.getMyAnswers().clear();
                selectOption.clear();
                initAnswer();
                initMoveBg();
                adapter.notifyDataChanged();
                setUserAnswerTv();
            }
        } else if (v == speechWordBg) {
            // no action
        } else if (v == newWord) {//生词
            // Each of the four lyric buttons only refreshes the text when it changes the current
            // lrcType.
            if (lrcType != 0) {
                lrcType = 0;
                initLrcType();
            }
        } else if (v == englishWord) {//英文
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
        } else if (v == report_error) {
            //报告纠错
            String type = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            // The mId extra is the sentence id with its last four characters dropped.
            intent.putExtra("mId", spotReadSentenceSortUtil.getSentenceId().substring(0, spotReadSentenceSortUtil.getSentenceId().length() - 4));
            intent.putExtra("lrcType", type);
            intent.putExtra("time", "[00:00.00]");
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            // The screenshot is stored through MediaStore. If insertImage returns null, the editor
            // is not opened.
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            intent.setData(Uri.parse(imagePath));
            startActivity(intent);
        } else if (v == moveLeft) {
            //左移
            if (movePosition > 0) {
                int position1 = movePosition;
                int position2 = movePosition - 1;
                boolean bl = myItemTouchHelperCallback.moveTo(position1, position2);
                if (!bl) {
                    movePosition = position2;
                    CountDownTimer countDownTimer = new CountDownTimer(300, 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            flowAdapter.notifyDataSetChanged();
                        }
                    };
                    countDownTimer.start();
                }
            }
        } else if (v == moveRight) {
            //右移
            if (movePosition < spotReadSentenceSortUtil.getMyAnswers().size() - 1) {
                int position1 = movePosition;
                int position2 = movePosition + 1;
                boolean bl = myItemTouchHelperCallback.moveTo(position1, position2);
                if (!bl) {
                    movePosition = position2;
                    CountDownTimer countDownTimer = new CountDownTimer(300, 100) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            flowAdapter.notifyDataSetChanged();
                        }
                    };
                    countDownTimer.start();
                }
            }
        } else if (v == moveDown) {
            //去除
            if (!spotReadSentenceSortUtil.isSubmit()) {
                // The bounds check also stops removal right after a prefill. With 10 answers and
                // max 7, initAnswer adds 3 entries and sets movePosition to 3, so size 3 > 3 fails
                // and nothing is removed.
                if (spotReadSentenceSortUtil.getMyAnswers().size() > movePosition && movePosition >= 0) {
                    // Both lists are removed from at the same index to keep them aligned.
                    // Afterwards the highlight goes to the new last entry, or -1 when the row is
                    // empty.
                    selectOption.remove(movePosition);
                    spotReadSentenceSortUtil.getMyAnswers().remove(movePosition);
                    movePosition = spotReadSentenceSortUtil.getMyAnswers().size() - 1;
                    adapter.notifyDataChanged();
                    initMoveBg();
                    //设置答案
                    setUserAnswerTv();
                }
            }
        } else if (v == shareTv) {
            //分享
            sendShareBroadcast();
        }
    }

    /**
     * The share broadcast's type extra is pId + qId + "1", and typeName comes from
     * Utils.getQuestionName for the same pair plus nId.
     */
    private void sendShareBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.yctlw.ycwy.NewActivity.SentenceOverallActivity.SHARE");
        intent.putExtra("type", pId + qId + "1");
        intent.putExtra("typeName", Utils.getQuestionName(pId + qId, nId));
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        getContext().sendBroadcast(intent);
    }

    private void initAnswer() {

        // Prefills only when nothing is chosen yet and the key is longer than maxOptionNum. It
        // copies leading answers until the row holds answers.size() - maxOptionNum entries. For
        // each copied answer, it marks the first matching option index not yet chosen, so repeated
        // words map to distinct options.
        if (spotReadSentenceSortUtil.getMyAnswers().size() == 0 && spotReadSentenceSortUtil.getAnswers().size() > maxOptionNum) {
            for (String answer : spotReadSentenceSortUtil.getAnswers()) {
                if (spotReadSentenceSortUtil.getMyAnswers().size() >= spotReadSentenceSortUtil.getAnswers().size() - maxOptionNum) {
                    break;
                }
                spotReadSentenceSortUtil.getMyAnswers().add(answer);
                for (int i = 0; i < spotReadSentenceSortUtil.getOptions().size(); i++) {
                    if (answer.equals(spotReadSentenceSortUtil.getOptions().get(i)) && !selectOption.contains(i)) {
                        selectOption.add(i);
                        break;
                    }
                }
            }
            // The move target is set one past the locked prefix. For example, 9 answers with max 7
            // gives 2 prefilled entries and movePosition 2.
            movePosition = spotReadSentenceSortUtil.getMyAnswers().size();
        } else {
            movePosition = 0;
        }
    }

    /**
     * Draws the answer row from the list it was given, which onCreateView passes from
     * getMyAnswers(). Changes made through the util show up after a notify call.
     */
    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<String> list;

        FlowAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(View.inflate(getContext(), R.layout.sentence_sort_fragment_grid_adapter, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyHolder myHolder = (MyHolder) holder;
            TextView tv = myHolder.text;
            FrameLayout bg = myHolder.bg;
            // After submission, an entry that differs exactly from the key at the same position
            // turns red. This check is stricter than checkAnswer, which ignores spaces and case.
            if (spotReadSentenceSortUtil.isSubmit() && !list.get(position).equals(spotReadSentenceSortUtil.getAnswers().get(position))) {
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            } else {
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            }
            // Because && binds tighter than ||, this branch covers locked slots and also slot 0 in
            // every case. Slot 0 therefore never shows the move highlight, even when movePosition
            // is 0.
            if (spotReadSentenceSortUtil.getAnswers().size() > maxOptionNum && (position < (spotReadSentenceSortUtil.getAnswers().size() - maxOptionNum)) || position == 0) {
                bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_main_shape));
            } else {
                if (movePosition == position) {
                    bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.s7fffaa_shape));
                } else {
                    bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_shape));
                }
            }
            tv.setText(list.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps reach OnClick only before submission, and only on unlocked slots: any
                    // slot when the key fits in maxOptionNum, otherwise positions at or after
                    // answers.size() - maxOptionNum.
                    if (!spotReadSentenceSortUtil.isSubmit() && (spotReadSentenceSortUtil.getAnswers().size() <= maxOptionNum || (spotReadSentenceSortUtil.getAnswers().size() > maxOptionNum && (position >= (spotReadSentenceSortUtil.getAnswers().size() - maxOptionNum))))) {
                        OnClick(position);
                    }
                }
            });
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            startTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            long time = System.currentTimeMillis() - startTime;
                            if (time > 100 && !spotReadSentenceSortUtil.isSubmit()) {
                                // A move more than 100 ms after the press starts a drag, and only
                                // before submission. Returning false leaves the event to the click
                                // listener as well.
                                itemTouchHelper.startDrag(holder);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            startTime = 0;
                            break;
                        case MotionEvent.ACTION_UP:
                            startTime = 0;
                            break;
                        default:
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


        class MyHolder extends RecyclerView.ViewHolder {
            private TextView text;
            private FrameLayout bg;

            public MyHolder(View view) {
                super(view);
                text = (TextView) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                bg = (FrameLayout) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
            }
        }

    }

    private void initMoveBg() {
        // The move bar is hidden when the row is empty or holds only the locked prefix. With 10
        // answers and max 7, it is hidden at size 3 and shown at size 4.
        if (spotReadSentenceSortUtil.getMyAnswers().size() == 0 || spotReadSentenceSortUtil.getMyAnswers().size() <= (spotReadSentenceSortUtil.getAnswers().size() - maxOptionNum)) {
            moveBg.setVisibility(View.GONE);
        } else {
            moveBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A second click on the same item within 200 ms counts as a double click and removes it.
     * Otherwise, once 200 ms have passed, the click makes the item the move target.
     */
    private void OnClick(int position) {
        // A second click on the same slot within 200 ms clears firstClickTime, sets isDoubleClick
        // and removes the slot from both lists, so the pending single click is dropped.
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200 && position == firstClickPosition) {
                //双击
                firstClickTime = 0;
                isDoubleClick = true;
                selectOption.remove(position);
                spotReadSentenceSortUtil.getMyAnswers().remove(position);
                movePosition = spotReadSentenceSortUtil.getMyAnswers().size() - 1;
                adapter.notifyDataChanged();
                initMoveBg();
                //设置答案
                setUserAnswerTv();
                return;
            }
        }
        firstClickTime = System.currentTimeMillis();
        firstClickPosition = position;
        final long clickTime = firstClickTime;
        isDoubleClick = false;
        // The thread sleeps 200 ms and then posts a single click, but only if firstClickTime still
        // equals the stamp captured here. A later click or a double click changes it, which
        // cancels this one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);//200毫秒内再次点击不作处理
                    if (firstClickTime != clickTime) return;
                    firstClickTime = 0;
                    Message message = new Message();
                    message.what = position;
                    handler.sendMessage(message);
                    //进行单击事件
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 设置用户答案
     */
    private void setUserAnswerTv() {
        colors.clear();
        // The row is redrawn first, so text colours and highlights reflect the current lists
        // before the branches below run.
        flowAdapter.notifyDataSetChanged();
        // After submission, each position gets color1 when it exactly matches the key and color2
        // otherwise.
        if (spotReadSentenceSortUtil.isSubmit()) {
            for (int i = 0; i < spotReadSentenceSortUtil.getMyAnswers().size(); i++) {
                String s = spotReadSentenceSortUtil.getMyAnswers().get(i);
                if (s.equals(spotReadSentenceSortUtil.getAnswers().get(i))) {
                    colors.add(color1);
                } else {
                    colors.add(color2);
                }
            }
        } else {
            String value = "";
            for (String myAnswer : spotReadSentenceSortUtil.getMyAnswers()) {
                value += myAnswer + " ";
                colors.add(color1);

            }
            // Each entry adds at least a space to value, so it is empty only when no entry is
            // chosen. In that case the clear button and the answer view are hidden.
            if (TextUtils.isEmpty(value)) {
                cleanAnswer.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
            } else {
                cleanAnswer.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 检查答案
     */
    private void checkAnswer() {
        List<String> userAnswers = spotReadSentenceSortUtil.getMyAnswers();
        List<String> answers = spotReadSentenceSortUtil.getAnswers();
        isRight = true;
        // A length mismatch fails at once. Otherwise entries are compared with spaces removed and
        // in lower case, so "New York" and "newyork" count as equal.
        if (userAnswers.size() == answers.size()) {
            for (int i = 0; i < userAnswers.size(); i++) {
                if (!userAnswers.get(i).replace(" ", "").toLowerCase().equals(answers.get(i).replace(" ", "").toLowerCase())) {
                    isRight = false;
                    break;
                }
            }
        } else {
            isRight = false;
        }
    }

    /**
     * 重做答案
     */
    private void redoAnswer() {
        // Resets the shared util to an unanswered state. The receiver then calls initAnswer to
        // rebuild the locked prefix and the move target.
        spotReadSentenceSortUtil.getMyAnswers().clear();
        spotReadSentenceSortUtil.setRight(false);
        spotReadSentenceSortUtil.setSubmit(false);
        spotReadSentenceSortUtil.setScore(0);
        spotReadSentenceSortUtil.getSelectOption().clear();
    }

    /**
     * 初始化分数
     */
    private void initScore() {
        //把答错的题添加到错题本
        if (type == 0) {
            // For type 0, a wrong answer triggers the helper call with true. For other types, a
            // right answer triggers it with false.
            if (!isRight) {
                QuestionGroupsDataHelper.addOrRemoveErrorSentenceSilentSortQuestionUtil(getContext(), pId, qId, sType, addType, uId,
                        spotReadSentenceSortUtil, true,mId);
            }
        } else {
            if (isRight) {
                QuestionGroupsDataHelper.addOrRemoveErrorSentenceSilentSortQuestionUtil(getContext(), pId, qId, sType, addType, uId,
                        spotReadSentenceSortUtil, false,mId);
            }
        }
        // A right answer scores getScore(); a wrong one scores 0. For type 0, the score is then
        // sent as "<submit key>-<score>" and compared with the stored best.
        if (isRight) {
            //计算分数
            spotReadSentenceSortUtil.setScore(getScore());
        } else {
            spotReadSentenceSortUtil.setScore(0);
        }
        if (type == 0) {
            OkhttpUtil.submitOneQuestion(getSubmitType() + "-" + spotReadSentenceSortUtil.getScore(), addType);
            setNewSubmitScore(spotReadSentenceSortUtil.getScore());
        }
        // The submitted and right flags are set last. Callers that run after this method read
        // isSubmit to switch views into the graded state.
        spotReadSentenceSortUtil.setSubmit(true);
        spotReadSentenceSortUtil.setRight(isRight);
    }

    /**
     * 初始化答案图标,若已提交则显示对错,否则关闭
     */
    private void checkAnswerBg() {
        // Shows the right or wrong icon after submission and hides it before.
        if (spotReadSentenceSortUtil.isSubmit()) {
            if (spotReadSentenceSortUtil.isRight()) {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                checkAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            checkAnswerBg.setVisibility(View.VISIBLE);
        } else {
            checkAnswerBg.setVisibility(View.GONE);
        }
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceSilentSortFragment.SURE");//提交
        intentFilter.addAction("com.yctlw.ycwy.fragment.SentenceSilentSortFragment.REDO");//重做
        // On API 33 and above, the receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, intentFilter);
        }
    }

    /**
     * 初始化错误的选项个数
     */
    private int initErrorNum() {
        List<String> answers = spotReadSentenceSortUtil.getAnswers();
        int errorNum = 0;
        // Counts positions that differ exactly, but only when the lengths match. A length mismatch
        // returns 0, which the SURE branch reports as options not yet all placed.
        if (spotReadSentenceSortUtil.getMyAnswers().size() == answers.size()) {
            for (int i = 0; i < answers.size(); i++) {
                if (!spotReadSentenceSortUtil.getMyAnswers().get(i).equals(answers.get(i))) {
                    errorNum++;
                }
            }
        }
        return errorNum;
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceSilentSortFragment.SURE")) {
                //提交
                int position = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                // Acts only when this page, type, pId and qId all match the broadcast, and only if
                // the question has not been submitted yet.
                if (position == pagerPosition && type == SentenceSilentSortChildFragment.this.type && SentenceSilentSortChildFragment.this.pId.equals(pId) && SentenceSilentSortChildFragment.this.qId.equals(qId)) {
                    if (!spotReadSentenceSortUtil.isSubmit()) {
                        checkAnswer();
                        // A right answer, or any answer on the last chance, is graded. initScore
                        // runs first because the later view updates read the submitted state it
                        // sets.
                        if (isRight || submitNum == 1) {
                            initScore();
                            lrcType = 2;
                            checkAnswerBg();
                            setUserAnswerTv();
                            initLrcType();
                            initLrcBg();
                            sendRedoOrSureBroadcast(true, isRight);
                            StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId, "01011");
                        } else {
                            // A rejected try uses up one chance and opens a dialog naming the
                            // number of misplaced entries, or unplaced options, plus the chances
                            // left. For example, 2 errors with submitNum going from 3 to 2 gives
                            // that count and 2 chances.
                            submitNum--;
                            int errorNum = initErrorNum();
                            String msg = "";
                            if (errorNum == 0) {
                                msg = "还有选项未排列";
                            } else {
                                msg = "还有" + errorNum + "处排列错误";
                            }
                            msg = msg + ",剩余" + submitNum + "答题机会";
                            initErrorMessageDialog(msg);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.SentenceSilentSortFragment.REDO")) {
                //重做
                int position = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (position == pagerPosition && type == SentenceSilentSortChildFragment.this.type && SentenceSilentSortChildFragment.this.pId.equals(pId) && SentenceSilentSortChildFragment.this.qId.equals(qId)) {
                    // Redo only applies to a submitted question. It clears the answers, restores
                    // the prefix, resets the chances to 3, redraws everything in the unsubmitted
                    // state and reports back with isSubmit false.
                    if (spotReadSentenceSortUtil.isSubmit()) {
                        redoAnswer();
                        lrcType = 3;
                        //初始化答案
                        initAnswer();
                        initMoveBg();
                        submitNum = 3;
                        adapter.notifyDataChanged();
                        checkAnswerBg();
                        setUserAnswerTv();
                        initLrcType();
                        initLrcBg();
                        sendRedoOrSureBroadcast(false, false);
                    }
                }
            }
        }
    };

    /**
     * 取消广播
     */
    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView, so each created view registers and
        // unregisters once.
        unregisterMyReceiver();
    }

    private void initLrcBg() {
        // The speech area is hidden here in every case. The lyric switch bar is shown only after
        // submission.
        lrcTv.setVisibility(View.VISIBLE);
        speechWordBg.setVisibility(View.GONE);
        if (spotReadSentenceSortUtil.isSubmit()) {
            checkLrcBg.setVisibility(View.VISIBLE);
        } else {
            checkLrcBg.setVisibility(View.GONE);
        }
    }

    private void initLrcType() {
        // All four icons are reset to their off state, then the one for lrcType is lit. An unknown
        // lrcType leaves an empty text.
        String lrc = "";
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        newWord.setImageResource(R.drawable.ci_sheng_false);
        switch (lrcType) {
            case 0:
                newWord.setImageResource(R.drawable.ci_sheng);
                lrc = spotReadSentenceSortUtil.getNewWordLrc();
                break;
            case 1:
                notesWord.setImageResource(R.drawable.ci_zhu);
                lrc = spotReadSentenceSortUtil.getNotesLrc();
                break;
            case 2:
                englishWord.setImageResource(R.drawable.ci_ying);
                lrc = spotReadSentenceSortUtil.getEnLrc();
                break;
            case 3:
                translateWord.setImageResource(R.drawable.ci_yi);
                lrc = spotReadSentenceSortUtil.getCnLrc();
                break;
            default:
                break;
        }
        lrcTv.setText(Utils.getSpanned(lrc));
    }

    /**
     * 发送取出答题信息广播
     *
     * @param isSubmit 是否提交 true：提交
     */
    private void sendRedoOrSureBroadcast(boolean isSubmit, boolean isRight) {
        // Reports submit or redo for this page. isRight is sent as false on redo.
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
     * 初始化错题提示提示框
     */
    private void initErrorMessageDialog(String msg) {
        // The dialog is built once and reused for later rejected tries, showing only a confirm
        // button and ignoring outside touches.
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {

                }

                @Override
                public void onCancelClick(int cancel) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(msg);
    }

    private void setNewSubmitScore(double score) {
        // Finds the record whose qid equals getSubmitType() and whose add_type matches. It raises
        // the stored score only when the new one is higher, then refreshes the label. The loop
        // stops only after a raise.
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                if (listBean.getQid().equals(getSubmitType()) && addType == listBean.getAdd_type()) {
                    //对比分数设置最高分
                    if (listBean.getScore() < score) {
                        listBean.setScore(score);
                        setUserSubmitTv();
                        break;
                    }
                }
            }
        }
    }

    private void setUserSubmitTv() {
        // For each matching record, the label uses submit_type_tv2 when the full score for this
        // question exceeds the recorded one, and submit_type_tv1 otherwise. The last match sets
        // the final text.
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                if (listBean.getQid().equals(getSubmitType()) && addType == listBean.getAdd_type()) {
                    String submitType;
                    if (getScore() > listBean.getScore()) {
                        submitType = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv2);
                    } else {
                        submitType = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv1);
                    }
                    userSubmitTv.setText(submitType);
                }
            }
        }
    }

    private String getSubmitType() {
        // The key concatenates mId, pId, qId, the first lId and the util's tId, so lIds needs at
        // least one element.
        return mId + pId + qId + lIds[0] + spotReadSentenceSortUtil.gettId();
    }

    private double getScore() {
        // The score comes from ScoreValueUtil for the question type pId + qId, given the answer
        // count and maxOptionNum.
        int[] s = new int[]{spotReadSentenceSortUtil.getAnswers().size(), maxOptionNum};
        return ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, s);
    }

    private void sendChangeViewPagerSlide(int type) {
        // Broadcasts only when addType is 3. mType is 0 while dragging and 1 when idle, and
        // this.type carries the question type.
        if (addType == 3) {
            Intent intent = new Intent();
            intent.setAction(MOVE_CALL_BACK);
            intent.putExtra("pId", pId);
            intent.putExtra("qId", qId);
            intent.putExtra("position", pagerPosition);
            intent.putExtra("type", this.type);
            intent.putExtra("mType", type);
            getContext().sendBroadcast(intent);
        }
    }
}
