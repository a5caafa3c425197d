/*
 * Runs one page of a sentence-ordering exercise backed by a SpotReadSentenceSortUtil. The shuffled
 * words appear in a TagFlowLayout, and tapping one appends it to the user's answer. That answer is
 * shown in a RecyclerView, where a highlighted slot can be dragged, stepped left or right with
 * arrow buttons, or removed with a double tap. The util's answer list and its selectOption list
 * are shared by both adapters and the drag callback, and every edit goes through them before the
 * views are refreshed. When a sentence has more than 12 words, the leading ones are pre-filled so
 * only the last 12 are sorted. SURE and REDO broadcasts addressed to this page switch it between
 * result display and editing, and a bar of four icons picks which text the caption shows.
 */
package com.alvonor.yctlw.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.MyItemTouchHelperCallback;
import com.alvonor.yctlw.utils.SpaceItemDecoration2;
import com.alvonor.yctlw.utils.SpotReadSentenceSortUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.FlowLayoutManager;
import com.alvonor.yctlw.views.MyRecyclerView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SpotReadSentenceSortChildFragment extends Fragment implements View.OnClickListener {
    private int lrcType = 3;      //0===新词,  1===注释, 2===英文, 3===译
    private LinearLayout checkLrcBg;
    private ImageView englishWord;
    private ImageView notesWord;
    private ImageView translateWord;
    private ImageView newWord;
    private RelativeLayout speechWordBg;
    private LinearLayout report_error;
    private TextView lrcTv;
    private SpotReadSentenceSortUtil spotReadSentenceSortUtil;
    /**
     * Index of this page in its pager; a SURE or REDO broadcast acts here only when its
     * "pagerPosition" extra equals this value.
     */
    private int position;
    private View answerView;
    private LinearLayout cleanAnswer;
    private TagFlowLayout tagFlowLayout;
    private TagAdapter<String> adapter;     /**  加载页面的TagAdapter  */
    private List<Integer> selectOption;     /**  保存用户选择的答案是哪一个选项  */
    private MyRecyclerView myRecyclerView;
    private FlowAdapter flowAdapter;
    private ImageView checkAnswerBg;
    /**
     * Matched against the broadcast's "fragmentType" extra together with position, so pages of
     * different exercise types at the same index are told apart.
     */
    private int fragmentType;
    private ItemTouchHelper itemTouchHelper;
    private LinearLayout moveBg;
    private ImageView moveLeft;
    private ImageView moveRight;
    private MyItemTouchHelperCallback myItemTouchHelperCallback;     /** 移动要通过他来移动 */
    /**
     * Index in the user's answer list that is highlighted and moved by the arrow buttons; it may
     * sit at -1 or at the list size, and then no item is highlighted.
     */
    private int movePosition;
    /**
     * Double-tap state for the answer list: the time and slot of the pending first tap, and
     * whether the last tap completed a double tap.
     */
    private boolean isDoubleClick;
    private long firstClickTime = 0;
    private long secondClickTime = 0;
    private int firstClickPosition = -1;
    /**
     * Press time of the latest ACTION_DOWN on any answer item, used to tell a drag from a tap; one
     * field serves every item.
     */
    private long startTime;
    /**
     * Colour triples of background, light grey and text colour; color2 differs only by using red
     * text, marking a word placed in the wrong slot.
     */
    private int[] color1;
    private int[] color2;

    /**
     * 创建实例
     */
    public static SpotReadSentenceSortChildFragment getInstance(int fragmentType, int position, SpotReadSentenceSortUtil spotReadSentenceSortUtil) {
        // The fields are set directly on the new instance rather than through an arguments Bundle,
        // so they exist only for this object.
        SpotReadSentenceSortChildFragment fragment = new SpotReadSentenceSortChildFragment();
        fragment.position = position;
        fragment.spotReadSentenceSortUtil = spotReadSentenceSortUtil;
        fragment.fragmentType = fragmentType;
        if (spotReadSentenceSortUtil != null) {
            // selectOption stays null when no util is given, and onCreateView then builds no
            // content.
            fragment.selectOption = spotReadSentenceSortUtil.getSelectOption();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spot_read_senetence_sort_child_fragment, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (spotReadSentenceSortUtil == null)
            return view;

        // Both triples are built here because ContextCompat needs a context, which is only
        // available once the fragment is attached.
        color1 = new int[] {ContextCompat.getColor(getContext(), R.color.background), ContextCompat.getColor(getContext(), R.color.F4F4F4), ContextCompat.getColor(getContext(), R.color.text_gray5)};
        color2 = new int[] {ContextCompat.getColor(getContext(), R.color.background), ContextCompat.getColor(getContext(), R.color.F4F4F4), ContextCompat.getColor(getContext(), R.color.red)};

        // Registered before the views exist; onDestroyView removes it under the same util check,
        // so registrations and removals pair up per view.
        registerMyReceiver();

        initView(view);
        // initAnswer must run before the adapters are built, because it may pre-fill the answer
        // and selectOption lists that they read.
        initAnswer();

        tagFlowLayout.setAdapter(adapter = new TagAdapter<String>(spotReadSentenceSortUtil.getOptions()) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View viewLayout = LayoutInflater.from(getContext()).inflate(R.layout.sentence_sort_fragment_grid_adapter, tagFlowLayout, false);
                FrameLayout bg = (FrameLayout) viewLayout.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
                TextView tv = (TextView) viewLayout.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                tv.setText(s);
                // An option already chosen is drawn greyed, and if it was pre-filled it is hidden.
                // For example, with 15 answers, picks at index 0 to 2 in selectOption are hidden;
                // with 12 or fewer the bound is zero or negative, so nothing is hidden.
                if (selectOption.contains(position)) {
                    if (selectOption.indexOf(position) < spotReadSentenceSortUtil.getAnswers().size() - 12) {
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
                return viewLayout;
            }

            @Override
            public boolean setSelected(int position, String s) {
                // No tag starts in the layout's own selected state; which words are chosen is
                // tracked only in selectOption.
                return false;
            }
        });

        // 设置点击监听
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // After submission taps are ignored, and tapping a word already chosen does
                // nothing, so each option index enters selectOption at most once this way.
                if (!spotReadSentenceSortUtil.isSubmit()) {
                    if (!selectOption.contains(position)) {
                        selectOption.add(position);
                        spotReadSentenceSortUtil.getMyAnswers().add(spotReadSentenceSortUtil.getOptions().get(position));
                        adapter.notifyDataChanged();
                        initMoveBg();
                        movePosition = spotReadSentenceSortUtil.getMyAnswers().size() - 1;      //设置显示移动条的位置
                        setUserAnswerTv();
                    }
                }

                // Returning true consumes the tap.
                return true;
            }
        });

        // 设置较正列表
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        myRecyclerView.addItemDecoration(new SpaceItemDecoration2((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics())));
        myRecyclerView.setLayoutManager(flowLayoutManager);
        // The adapter holds the util's answer list itself, so changes made elsewhere appear after
        // a notify call.
        myRecyclerView.setAdapter(flowAdapter = new FlowAdapter(spotReadSentenceSortUtil.getMyAnswers()));

        // The drag callback receives the same answer and selectOption list objects and the
        // adapter, so a drag works on the state this fragment reads.
        myItemTouchHelperCallback = new MyItemTouchHelperCallback(spotReadSentenceSortUtil.getMyAnswers(), flowAdapter, selectOption, getContext(), spotReadSentenceSortUtil.getAnswers().size());
        itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(myRecyclerView);     // 要attach 加载页面的 recyclerView 对象上

        // Must follow the creation of flowAdapter, since setUserAnswerTv refreshes it.
        setUserAnswerTv();

        // A page rebuilt after submission shows the right or wrong mark at once.
        if (spotReadSentenceSortUtil.isSubmit()) {
            checkAnswer();
        }

        initLrcBg();
        initLrcType();
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView(View v) {
        myRecyclerView = (MyRecyclerView) v.findViewById(R.id.sentence_sort_fragment_user_answer);
        answerView = v.findViewById(R.id.sentence_sort_fragment_user_answer_view);
        tagFlowLayout = (TagFlowLayout) v.findViewById(R.id.sentence_sort_fragment_tag_flow_layout);
        checkAnswerBg = (ImageView) v.findViewById(R.id.sentence_sort_fragment_check_user_answer);
        checkLrcBg = (LinearLayout) v.findViewById(R.id.sentence_sort_fragment_top_bg_below);
        englishWord = (ImageView) v.findViewById(R.id.sentence_sort_fragment_english_word);
        notesWord = (ImageView) v.findViewById(R.id.sentence_sort_fragment_notes_word);
        translateWord = (ImageView) v.findViewById(R.id.sentence_sort_fragment_translate_word);
        newWord = (ImageView) v.findViewById(R.id.sentence_sort_fragment_new_word);
        speechWordBg = (RelativeLayout) v.findViewById(R.id.sentence_sore_fragment_speech_word);
        speechWordBg.setVisibility(View.GONE);
        lrcTv = (TextView) v.findViewById(R.id.sentence_sore_fragment_lrc);
        report_error = (LinearLayout) v.findViewById(R.id.report_error);
        cleanAnswer = (LinearLayout) v.findViewById(R.id.sentence_sort_fragment_clean_user_answer);
        TextView sentenceId = (TextView) v.findViewById(R.id.sentence_sore_fragment_sentence_id);
        sentenceId.setText(spotReadSentenceSortUtil.getSentenceId());

        lrcTv.setVisibility(View.VISIBLE);
        lrcTv.setText(spotReadSentenceSortUtil.getCnLrc());

        moveBg = (LinearLayout) v.findViewById(R.id.sentence_sore_fragment_move_bg);
        moveLeft = (ImageView) v.findViewById(R.id.sentence_sort_fragment_move_left);
        moveRight = (ImageView) v.findViewById(R.id.sentence_sort_fragment_move_right);

        speechWordBg.setOnClickListener(this);
        englishWord.setOnClickListener(this);
        notesWord.setOnClickListener(this);
        translateWord.setOnClickListener(this);
        cleanAnswer.setOnClickListener(this);
        report_error.setOnClickListener(this);
        newWord.setOnClickListener(this);
        moveLeft.setOnClickListener(this);
        moveRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //                 -----清空用户答案-----
        if (v == cleanAnswer) {
            // Clearing empties both parallel lists and then runs initAnswer again, which refills
            // the pre-filled part when there are more than 12 answers and resets the cursor.
            if (!spotReadSentenceSortUtil.isSubmit()) {
                spotReadSentenceSortUtil.getMyAnswers().clear();
                selectOption.clear();
                initAnswer();           /** 如果自己没有选答案, 又是大于12个的 */
                initMoveBg();
                adapter.notifyDataChanged();
                setUserAnswerTv();
            }
        } else if (v == newWord) {
            // Each caption button switches lrcType only if it differs, then initLrcType repaints
            // the icons and text.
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
        } else if (v == report_error) {
            // Takes a screenshot of the window, stores it in the device's image store, and opens
            // the image editor on it with the sentence id and fixed extras.
            String type = LrcParser.getLrcType(5);
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", spotReadSentenceSortUtil.getSentenceId().substring(0, spotReadSentenceSortUtil.getSentenceId().length() - 4));  // 去掉最后4位
            intent.putExtra("lrcType", type);
            intent.putExtra("time", "[00:00.00]");
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            // insertImage returns the new item's content URI as a string, or null if storing
            // failed; in that case no editor is opened.
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            intent.setData(Uri.parse(imagePath));
            startActivity(intent);
        } else if (v == moveLeft) {
            // The cursor moves only when a slot exists to its left; moveTo is given the old and
            // new indices and the cursor follows the moved word.
            if (movePosition > 0) {
                int newPosition = movePosition - 1;
                myItemTouchHelperCallback.moveTo(movePosition, newPosition);
                movePosition = newPosition;

                // 延迟更新布局
                new CountDownTimer(300, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // The timer's ticks do nothing; only onFinish, about 300 ms later, rebinds
                        // every item so the highlight follows movePosition.
                        flowAdapter.notifyDataSetChanged();
                    }
                }.start();
            }
        } else if (v == moveRight) {
            // Bound is the last index, so the cursor never passes the end of the answer list.
            if (movePosition < spotReadSentenceSortUtil.getMyAnswers().size() - 1) {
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
        }
    }

    /**
     * 答案多于12个时, 预先填入前面的答案, 只留最后12个给用户排序
     */
    private void initAnswer() {
        /** 如果自己没有选答案, 又是大于12个的 */
        if (spotReadSentenceSortUtil.getMyAnswers().size() == 0 && spotReadSentenceSortUtil.getAnswers().size() > 12) {
            // Walks the answers in order and copies them until size minus 12 are placed. For
            // example, 15 answers give 3 pre-filled words and 12 left to sort.
            for (String answer : spotReadSentenceSortUtil.getAnswers()) {
                if (spotReadSentenceSortUtil.getMyAnswers().size() >= spotReadSentenceSortUtil.getAnswers().size() - 12) {
                    break;
                } else {
                    spotReadSentenceSortUtil.getMyAnswers().add(answer);
                    // Each pre-filled word is paired with the first option index holding the same
                    // text that is not used yet, so repeated words map to distinct options.
                    for (int j = 0; j < spotReadSentenceSortUtil.getOptions().size(); j ++) {
                        if (answer.equals(spotReadSentenceSortUtil.getOptions().get(j))) {
                            if (!selectOption.contains(j)) {
                                selectOption.add(j);
                                break;
                            }
                        }
                    }
                }
            }
            // With 3 pre-filled words the cursor is 3, one past the end, so nothing is highlighted
            // until the user adds a word.
            movePosition = spotReadSentenceSortUtil.getMyAnswers().size();
        } else {
            // Also taken when the list is not empty, as when REDO arrives with answers still
            // present.
            movePosition = 0;      //设置显示移动条的位置
        }
    }

    /**
     * 初始化移动条样式
     */
    private void initMoveBg() {
        /** 是否显示移动的框框 */
        if (spotReadSentenceSortUtil.getMyAnswers().size() != 0 && spotReadSentenceSortUtil.getMyAnswers().size() > spotReadSentenceSortUtil.getAnswers().size() - 12) {
            // The move bar appears only once the user has added a word beyond the pre-filled ones.
            // With 15 answers it needs 4 or more entries; with 12 or fewer, any entry.
            moveBg.setVisibility(View.VISIBLE);
        } else {
            moveBg.setVisibility(View.GONE);
        }
    }

    //监听单击事件

    private Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Runs on the thread that created the fragment, after the 200 ms wait in OnClick; a
            // single tap that was not turned into a double tap moves the cursor to the tapped
            // slot.
            if (!isDoubleClick) {
                movePosition = msg.what;
                flowAdapter.notifyDataSetChanged();
            }
        }
    };
    private void OnClick(final int position) {
        // A second tap within 200 ms on the same slot deletes that word. Clearing firstClickTime
        // makes the pending waiter thread exit without moving the cursor.
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 200 && position == firstClickPosition) {
                firstClickTime = 0;
                isDoubleClick = true;
                // remove(int) removes by index, which keeps selectOption aligned with the answer
                // list; the option becomes selectable again in the tag layout.
                selectOption.remove(position);
                spotReadSentenceSortUtil.getMyAnswers().remove(position);
                // The cursor stays on a slot that still exists.
                if (movePosition >= spotReadSentenceSortUtil.getMyAnswers().size()) {
                    // Becomes -1 when the list empties, which also blocks both arrow buttons.
                    movePosition = spotReadSentenceSortUtil.getMyAnswers().size() - 1;
                }
                adapter.notifyDataChanged();
                initMoveBg();
                setUserAnswerTv();
                return;
            }
        }
        // Any other tap starts a new pending single tap. A tap on a different slot within 200 ms
        // replaces the pending one, so only the last tap moves the cursor.
        firstClickTime = System.currentTimeMillis();
        firstClickPosition = position;
        final long clickTime = firstClickTime;
        isDoubleClick = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    // A newer tap changed firstClickTime, so this tap is stale and is dropped.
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

    private List<int[]> colors = new ArrayList<>();

    private void setUserAnswerTv() {
        // Rebuilds the per-word colour list and refreshes the answer list.
        colors.clear();
        /** 刷新矫正列表 */
        flowAdapter.notifyDataSetChanged();
        // After submission each slot is compared with the correct answer at the same index, so a
        // word shifted by one place counts as wrong.
        if (spotReadSentenceSortUtil.isSubmit()) {
            for (int i = 0; i < spotReadSentenceSortUtil.getMyAnswers().size(); i ++) {
                if (spotReadSentenceSortUtil.getMyAnswers().get(i).equals(spotReadSentenceSortUtil.getAnswers().get(i))) {
                    colors.add(color1);
                } else {
                    colors.add(color2);
                }
            }
        } else {
            // The joined string only serves the empty check; with no words the clear button and
            // answer area are hidden.
            String s = "";
            for (String t : spotReadSentenceSortUtil.getMyAnswers()) {
                s += t + " ";
                colors.add(color1);
            }
            /** 如果没有回答, 不显示清空按钮 */
            if (TextUtils.isEmpty(s)) {
                cleanAnswer.setVisibility(View.GONE);
                answerView.setVisibility(View.GONE);
            } else {
                cleanAnswer.setVisibility(View.VISIBLE);
                answerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 检查答案是否正确
     */
    private void checkAnswer() {
        // Reads only the util's submit and right flags, so it also hides the mark again after a
        // redo.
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

    /**
     * 注册广播接收提交和重做的通知
     */
    private void registerMyReceiver() {
        // Both actions arrive at every page registered on the activity; onReceive filters by page
        // and type.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yctlw.ycwy.fragments.SpotReadSentenceSortFragment.SURE");
        myIntentFilter.addAction("com.yctlw.ycwy.fragments.SpotReadSentenceSortFragment.REDO");
        getActivity().registerReceiver(myReceiver, myIntentFilter);
    }

    /**
     * 需要广播注销
     */
    private void unregisterMyReceiver() {
        getActivity().unregisterReceiver(myReceiver);
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0, so a broadcast without them reaches the page at index 0 of
            // type 0.
            if (intent.getAction().equals("com.yctlw.ycwy.fragments.SpotReadSentenceSortFragment.SURE")) {
                int notPosition = intent.getIntExtra("pagerPosition", 0);
                int notFragmentType = intent.getIntExtra("fragmentType", 0);
                if (notPosition == position && notFragmentType == fragmentType) {

                    // On submit the caption switches to the English text, then the result mark,
                    // colours and caption bar are refreshed from the util's current state.
                    lrcType = 2;
                    checkAnswer();
                    setUserAnswerTv();
                    initLrcType();
                    initLrcBg();
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragments.SpotReadSentenceSortFragment.REDO")) {
                int notPosition = intent.getIntExtra("pagerPosition", 0);
                int notFragmentType = intent.getIntExtra("fragmentType", 0);
                if (notPosition == position && notFragmentType == fragmentType) {

                    // On redo the caption returns to the translation, the pre-filled words are
                    // restored if the list is empty, and the result mark and caption bar are
                    // hidden again if the util is no longer submitted.
                    lrcType = 3;
                    initAnswer();
                    initMoveBg();
                    adapter.notifyDataChanged();
                    checkAnswer();
                    setUserAnswerTv();
                    initLrcType();
                    initLrcBg();
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is registered in onCreateView of a page with its util and removed here,
        // once per such view.
        if (spotReadSentenceSortUtil != null)
            unregisterMyReceiver();
    }

    /**
     * 最底部的隐藏和显示
     */
    private void initLrcBg() {
        // The caption text stays visible; the four-icon bar appears only after submission.
        lrcTv.setVisibility(View.VISIBLE);
        speechWordBg.setVisibility(View.GONE);
        if (spotReadSentenceSortUtil.isSubmit()) {
            checkLrcBg.setVisibility(View.VISIBLE);
        } else {
            checkLrcBg.setVisibility(View.GONE);
        }
    }

    /**
     * 记录中的显示方式
     */
    private void initLrcType() {
        String lrc = "";
        // All four icons are reset to their inactive image first, so exactly one is active for
        // values 0 to 3; any other value leaves an empty caption and no icon active.
        translateWord.setImageResource(R.drawable.ci_yi_false);
        englishWord.setImageResource(R.drawable.ci_ying_false);
        notesWord.setImageResource(R.drawable.ci_zhu_false);
        newWord.setImageResource(R.drawable.ci_sheng_false);
        switch (lrcType) {
            case 0:
                lrc = spotReadSentenceSortUtil.getNewWordLrc();
                newWord.setImageResource(R.drawable.ci_sheng);
                break;
            case 1:
                lrc = spotReadSentenceSortUtil.getNotesLrc();
                notesWord.setImageResource(R.drawable.ci_zhu);
                break;
            case 2:
                lrc = spotReadSentenceSortUtil.getEnLrc();
                englishWord.setImageResource(R.drawable.ci_ying);
                break;
            case 3:
                lrc = spotReadSentenceSortUtil.getCnLrc();
                translateWord.setImageResource(R.drawable.ci_yi);
                break;
        }
        lrcTv.setText(Utils.getSpanned(lrc));
    }

    /**
     * Shows the user's answer list; it reads movePosition, the submit state and the correct
     * answers from the enclosing fragment on each bind.
     */
    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> list;
        public FlowAdapter(List<String> list) {
            this.list = list;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the same item layout as the tag layout, inflated without a parent.
            return new MyHolder(View.inflate(getContext(), R.layout.sentence_sort_fragment_grid_adapter, null));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // 绑定数据
            MyHolder myHolder = (MyHolder) holder;
            TextView tv = myHolder.text;
            FrameLayout textLayout = myHolder.bg;

            // After submission, text turns red where the word differs from the correct one at that
            // index.
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            if (spotReadSentenceSortUtil.isSubmit()) {
                if (!list.get(position).equals(spotReadSentenceSortUtil.getAnswers().get(position))) {
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                }
            }
            // 修改背景颜色
            if (spotReadSentenceSortUtil.getAnswers().size() > 12 && position < spotReadSentenceSortUtil.getAnswers().size() - 12) {     //预先填入的答案
                // Pre-filled slots get their own background, and they take precedence over the
                // cursor highlight.
                textLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_main_shape));
            } else if (movePosition == position) {
                textLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.s7fffaa_shape));
            } else {
                textLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_shape));
            }

            tv.setText(list.get(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!spotReadSentenceSortUtil.isSubmit()) {
                        if (spotReadSentenceSortUtil.getAnswers().size() > 12 && position < spotReadSentenceSortUtil.getAnswers().size() - 12) {     //预先填入的答案不能点击

                        } else {
                            // Pre-filled slots and submitted pages ignore taps; other taps go to
                            // the single- or double-tap logic.
                            OnClick(position);
                        }
                    }
                }
            });
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A move more than 100 ms after the press starts a drag through the
                    // ItemTouchHelper, unless the answer is submitted.
                    switch (MotionEventCompat.getActionMasked(event)) {
                        case MotionEvent.ACTION_DOWN:
                            startTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if ((System.currentTimeMillis() - startTime) > 100) {
                                if (!spotReadSentenceSortUtil.isSubmit()) {
                                    itemTouchHelper.startDrag(holder);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            startTime = 0;
                            break;
                    }
                    // Returning false leaves the event to the click listener and the view, so taps
                    // still reach OnClick.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared answer list, so it tracks adds and removals made anywhere in the
            // fragment.
            return list.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {
            private TextView text;
            private FrameLayout bg;
            public MyHolder(View view) {
                super(view);
                // Both views come from the same item layout the tag layout uses.
                text = (TextView) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                bg = (FrameLayout) view.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
            }
        }

    }
}
