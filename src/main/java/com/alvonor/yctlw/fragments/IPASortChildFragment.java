/*
 * Shows one phonetic-symbol ordering question. The user taps option tags to build an answer
 * sequence, then reorders or removes entries by dragging, by arrow broadcasts or by tapping the
 * answer text, and submits or redoes through broadcasts. The answer list, the parallel list of
 * chosen option indexes and the submitted and right flags live in the question entity. initModel
 * copies those list references into fields, so edits here change the entity directly. Each
 * incoming broadcast is handled only when its page position, type, pId and qId all match this
 * instance, and each state change is announced with a remove-check-answer broadcast.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.IPASortEntity;
import com.alvonor.yctlw.utils.IPADataDBHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MyItemTouchHelperCallback;
import com.alvonor.yctlw.utils.SpaceItemDecoration2;
import com.alvonor.yctlw.views.FlowLayoutManager;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.MyRecyclerView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * Implements the drag callback's move listener so the answer text follows reordering done by drag
 * or arrows.
 */
public class IPASortChildFragment extends Fragment implements View.OnClickListener, MyItemTouchHelperCallback.MoveCallBack {
    private TagFlowLayout tagFlowLayout;
    private TagAdapter tagAdapter;
    private ImageView playIv;
    private TextView sylTv;
    private TextView wordNameTv;
    private MyRecyclerView myRecyclerView;//排序选项view
    private TextView userAnswerTv;//用户答案
    private ImageView answerStateIv;//对错图标
    /**
     * Draws userAnswers as chips in myRecyclerView and is rebound whenever the selection or list
     * changes.
     */
    private FlowAdapter flowAdapter;

    private int pagePosition;//当前页面
    /**
     * Matched against the type extra of incoming broadcasts. A wrong-answer message uses a dialog
     * when it is 0 and a toast otherwise. It also decides which submit outcome calls the database
     * helper.
     */
    private int type;
    private int addType;
    private List<String> answers;//正确答案
    private List<String> userAnswers;//用户答案  用于显示
    private List<Integer> optionIndexs;//答案选项下标   判断是否选中
    /**
     * Copied from the question entity by initModel. While true, tag taps, chip taps, drags, arrows
     * and deletion are all ignored.
     */
    private boolean isSubmit;

    private String uId;
    private String pId;
    private String qId;
    private String[] lIds;

    private ItemTouchHelper itemTouchHelper;
    private MyItemTouchHelperCallback myItemTouchHelperCallback;
    private String mId;
    /**
     * Threshold on the expected answer length. When the answer has more entries than this, the
     * first (length minus moveSize) positions are drawn fixed and can't be dragged. The same value
     * is passed to the drag callback through setType.
     */
    private int moveSize = 30;
    /**
     * Time of the last ACTION_DOWN on a chip, reset to 0 on up or cancel, so a move only starts a
     * drag 100 ms after a press.
     */
    private long startTime;
    /**
     * Set to size minus one after each change, so it is -1 when nothing has been chosen yet.
     */
    private int movePosition;//被选中答案 索引
    private MessageDialog errorMessageDialog;//错误提示
    private IPASortEntity ipaSortEntity;
    /**
     * Tries left before a wrong answer is recorded. Starting at 2, the first wrong submission
     * drops it to 1 and only warns. The second records the answer as wrong and resets the count to
     * 2.
     */
    private int errorNum = 2;
    private int sType;

    private String musicTitle;
    private LinearLayout ipaBg1;
    private LinearLayout ipaBg2;
    private LinearLayout ipaBg3;
    private LinearLayout ipaBg4;
    /**
     * Five hint panels; initModel shows at most one of them after submission, picked from
     * musicTitle.
     */
    private LinearLayout ipaBg5;

    /**
     * Action sent by sendPlayBroadcast, with position, type, pId and qId extras identifying this
     * question.
     */
    public static final String PLAY_MUSIC = "com.yctlw.ycwy.fragments.IPASortChildFragment.PLAY_MUSIC";
    /**
     * Action sent after a submit or redo, carrying the new submitted state and whether the answer
     * was right.
     */
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.IPASortChildFragment.REMOVE_CHECK_ANSWER";

    /**
     * Handles the SURE action (submit, or redo once submitted) and the ARROW action (move or
     * delete the selected chip), both registered in registerMyReceiver.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isRight = false;
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.IPASortFragment.SURE")) {
                int position = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == IPASortChildFragment.this.type && IPASortChildFragment.this.pId.equals(pId) && IPASortChildFragment.this.qId.equals(qId)) {
                    // A SURE that arrives while already submitted acts as a redo. The entity's
                    // result is reset and its answer lists are cleared in place, so userAnswers
                    // and optionIndexs, which reference them, empty too.
                    if (isSubmit) {
                        ipaSortEntity.getIpaQuestionEntity().setSubmit(false);
                        ipaSortEntity.getIpaQuestionEntity().setScore(0);
                        ipaSortEntity.getIpaQuestionEntity().setRight(false);
                        ipaSortEntity.getIpaQuestionEntity().getUserAnswers().clear();
                        ipaSortEntity.getIpaQuestionEntity().getOptionIndexs().clear();
                        // The field isSubmit still holds the old value here, so !isSubmit sends
                        // false for a redo. initModel then reloads the flags and views from the
                        // entity.
                        sendRedoOrSureBroadcast(!isSubmit, false);
                        initModel();
                        initAnswerTv();
                        tagAdapter.notifyDataChanged();
                        flowAdapter.notifyDataSetChanged();
                    } else {
                        // The answer is right only when the lengths match and every position holds
                        // an equal string. For example, answers [a, b] against user answers [b, a]
                        // fail at index 0.
                        if (userAnswers.size() == answers.size()) {
                            isRight = true;
                            for (int i = 0; i < userAnswers.size(); i++) {
                                if (!userAnswers.get(i).equals(answers.get(i))) {
                                    isRight = false;
                                    break;
                                }
                            }
                        }
                        // A right answer is accepted at once; a wrong one is accepted only on the
                        // last try (errorNum 1). Either way the counter goes back to 2 for the
                        // next round.
                        if (isRight || errorNum == 1) {
                            errorNum = 2;
                            ipaSortEntity.getIpaQuestionEntity().setSubmit(true);
                            ipaSortEntity.getIpaQuestionEntity().setRight(isRight);
                            if (isRight) {
                                ipaSortEntity.getIpaQuestionEntity().setScore(0.3);
                                // For type 1, only a right answer calls the database helper, with
                                // false. For type 0, only a wrong answer calls it (below), with
                                // true. Other combinations skip the helper.
                                if (IPASortChildFragment.this.type == 1) {
                                    IPADataDBHelper.initIPADataDBHelper(getContext()).addOrRemoveIPASortEntity(getContext(), IPASortChildFragment.this.pId, IPASortChildFragment.this.qId, IPASortChildFragment.this.mId, uId, IPASortChildFragment.this.sType, IPASortChildFragment.this.addType, false, ipaSortEntity);
                                }
                            } else {
                                ipaSortEntity.getIpaQuestionEntity().setScore(0.0);
                                if (IPASortChildFragment.this.type == 0) {
                                    IPADataDBHelper.initIPADataDBHelper(getContext()).addOrRemoveIPASortEntity(getContext(), IPASortChildFragment.this.pId, IPASortChildFragment.this.qId, IPASortChildFragment.this.mId, uId, IPASortChildFragment.this.sType, IPASortChildFragment.this.addType, true, ipaSortEntity);
                                }
                            }
                            // The field isSubmit is still false before initModel reloads it, so
                            // this sends true along with the result.
                            sendRedoOrSureBroadcast(!isSubmit, isRight);
                            initModel();
                            initAnswerTv();
                            tagAdapter.notifyDataChanged();
                            flowAdapter.notifyDataSetChanged();
                        } else {
                            // Wrong with tries left: one try is used and nothing is saved. After
                            // the first miss errorNum is 1, so the message reports one remaining
                            // chance.
                            errorNum--;
                            String message = "排序错误,剩余" + errorNum + "答题机会";
                            if (type == 0) {
                                initErrorMessageDialog(message);
                            } else {
                                L.t(getContext(), message, Gravity.CENTER);
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.IPASortFragment.ARROW")) {
                int position = intent.getIntExtra("pagePosition", 0);
                int type = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (position == pagePosition && type == IPASortChildFragment.this.type && IPASortChildFragment.this.pId.equals(pId) && IPASortChildFragment.this.qId.equals(qId)) {
                    // Arrows are ignored after submission. arrowType 0 moves the selected chip one
                    // place left, 1 deletes it, and 2 moves it one place right.
                    if (!isSubmit) {
                        int arrowType = intent.getIntExtra("arrowType", 0);
                        if (arrowType == 0) {
                            // No move happens at the first slot. The drag callback performs the
                            // move, and the selection follows the moved item to its new index.
                            if (movePosition > 0) {
                                int toPosition = movePosition - 1;
                                myItemTouchHelperCallback.moveTo(movePosition, toPosition);
                                movePosition = toPosition;
                            }
                            // Rebinds the chips after 300 ms so the highlight follows
                            // movePosition. The timer starts even when no move was made.
                            new CountDownTimer(300, 100) {

                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    flowAdapter.notifyDataSetChanged();
                                }
                            }.start();
                        } else if (arrowType == 1) {
                            // Removes the answer and its option index at the same position, which
                            // gives that tag its visible text back. The new last entry is then
                            // selected, or -1 when the list is empty.
                            if (movePosition < userAnswers.size() && movePosition >= 0) {
                                userAnswers.remove(movePosition);
                                optionIndexs.remove(movePosition);
                                movePosition = userAnswers.size() - 1;
                                tagAdapter.notifyDataChanged();
                                flowAdapter.initList(userAnswers);
                                initAnswerTv();
                            }
                        } else if (arrowType == 2) {
                            // Keeps the target inside the list. With an empty list, movePosition
                            // is -1 and the check -1 < -1 fails, so nothing moves.
                            if (movePosition < userAnswers.size() - 1) {
                                int toPosition = movePosition + 1;
                                myItemTouchHelperCallback.moveTo(movePosition, toPosition);
                                movePosition = toPosition;
                            }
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
            }
        }
    };

    /**
     * Builds the fragment by setting its fields directly. If ipaSortEntity is null, onCreateView
     * only inflates the layout and registers the receiver.
     */
    public static IPASortChildFragment newInstance(int position, String musicTitle, String mId, int type, String uId, String pId, String qId, String[] lIds, int sType, int addType, IPASortEntity ipaSortEntity) {
        IPASortChildFragment ipaSortChildFragment = new IPASortChildFragment();
        ipaSortChildFragment.pagePosition = position;
        ipaSortChildFragment.mId = mId;
        ipaSortChildFragment.type = type;
        ipaSortChildFragment.uId = uId;
        ipaSortChildFragment.pId = pId;
        ipaSortChildFragment.qId = qId;
        ipaSortChildFragment.lIds = lIds;
        ipaSortChildFragment.sType = sType;
        ipaSortChildFragment.addType = addType;
        ipaSortChildFragment.ipaSortEntity = ipaSortEntity;
        ipaSortChildFragment.musicTitle = musicTitle;
        return ipaSortChildFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ipasort_child, container, false);
        // The receiver is registered here and unregistered in onDestroyView().
        registerMyReceiver();
        if (ipaSortEntity != null) {
            // initView must run before initModel, which changes visibility on these views.
            // initModel must run before the adapters, which read optionIndexs and userAnswers.
            initView(view);
            initModel();
            tagAdapter = new TagAdapter<String>(ipaSortEntity.getOptions()) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.ipa_sort_child_option_tag, tagFlowLayout, false);
                    TextView optionTv = (TextView) view.findViewById(R.id.ipa_sort_child_option_tag_tv);
                    optionTv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.e6e6e6_tra_shape));
                    // Chosen options keep their slot but get transparent text, so the tag layout
                    // doesn't shift as answers are picked.
                    if (optionIndexs.contains(position)) {
                        optionTv.setTextColor(ContextCompat.getColor(getContext(), R.color.transparent));
                    } else {
                        optionTv.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                    }
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) optionTv.getLayoutParams();
                    // Converts a 6 dp right margin to pixels for the current screen density.
                    lp.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), 0);
                    optionTv.setText(s);
                    return view;
                }
            };
            tagFlowLayout.setAdapter(tagAdapter);
            // Tapping an unchosen option appends its text to the answer and its index to
            // optionIndexs, keeping both lists aligned. It then selects the new last entry and
            // redraws both views. Taps on chosen options, or after submission, do nothing.
            tagFlowLayout.setOnTagClickListener((view1, position, parent) -> {
                if (!isSubmit) {
                    if (!optionIndexs.contains(position)) {
                        optionIndexs.add(position);
                        userAnswers.add((String) tagAdapter.getItem(position));
                        movePosition = userAnswers.size() - 1;
                        tagAdapter.notifyDataChanged();
                        flowAdapter.initList(userAnswers);
                        initAnswerTv();
                    }
                }
                return false;
            });
            FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
            myRecyclerView.addItemDecoration(new SpaceItemDecoration2((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics())));
            myRecyclerView.setLayoutManager(flowLayoutManager);
            flowAdapter = new FlowAdapter(userAnswers);
            myRecyclerView.setAdapter(flowAdapter);
            // The drag callback receives the same answer and index lists and the same adapter used
            // here, plus the expected answer length.
            myItemTouchHelperCallback = new MyItemTouchHelperCallback(userAnswers, flowAdapter, optionIndexs, getContext(), answers.size());
            itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
            itemTouchHelper.attachToRecyclerView(myRecyclerView);
            myItemTouchHelperCallback.setType(moveSize);
            myItemTouchHelperCallback.setMoveCallBack(this);
            // Word, translation and phonetic text are filled in here but stay hidden until
            // initModel sees a submitted question.
            wordNameTv.setText(ipaSortEntity.getWordUtil().getWordName() + " " + ipaSortEntity.getWordUtil().getWordTranslate());
            sylTv.setText(ipaSortEntity.getWordUtil().getWordPhonogram());
            initAnswerTv();
        }
        return view;
    }

    private void initView(View view) {
        tagFlowLayout = (TagFlowLayout) view.findViewById(R.id.ipa_sort_child_option_view);
        playIv = (ImageView) view.findViewById(R.id.ipa_sort_child_play);
        sylTv = (TextView) view.findViewById(R.id.ipa_sort_child_syl);
        userAnswerTv = (TextView) view.findViewById(R.id.ipa_sort_child_user_answer);
        wordNameTv = (TextView) view.findViewById(R.id.ipa_sort_child_word_name);
        myRecyclerView = (MyRecyclerView) view.findViewById(R.id.ipa_sort_child_user_answer_view);
        answerStateIv = (ImageView) view.findViewById(R.id.ipa_sort_child_answer_state);
        ipaBg1 = (LinearLayout) view.findViewById(R.id.ipa_child_fragment_ipa_1);
        ipaBg2 = (LinearLayout) view.findViewById(R.id.ipa_child_fragment_ipa_2);
        ipaBg3 = (LinearLayout) view.findViewById(R.id.ipa_child_fragment_ipa_3);
        ipaBg4 = (LinearLayout) view.findViewById(R.id.ipa_child_fragment_ipa_4);
        ipaBg5 = (LinearLayout) view.findViewById(R.id.ipa_child_fragment_ipa_5);
        playIv.setOnClickListener(this);
        userAnswerTv.setOnClickListener(this);
    }

    /**
     * Reloads state from the entity and sets what is visible. It is called on creation, after each
     * submit or redo, and after the wrong-answer dialog is confirmed.
     */
    private void initModel() {
        isSubmit = ipaSortEntity.getIpaQuestionEntity().isSubmit();
        boolean answerState = ipaSortEntity.getIpaQuestionEntity().isRight();//答题对错
        optionIndexs = ipaSortEntity.getIpaQuestionEntity().getOptionIndexs();
        answers = ipaSortEntity.getAnswers();
        userAnswers = ipaSortEntity.getIpaQuestionEntity().getUserAnswers();
        movePosition = userAnswers.size() - 1;
        // Once submitted, the right or wrong icon, phonetic text and word are shown. Before
        // submission, all of them and every hint panel are hidden.
        if (isSubmit) {
            if (answerState) {
                answerStateIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                answerStateIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            answerStateIv.setVisibility(View.VISIBLE);
            sylTv.setVisibility(View.VISIBLE);
            wordNameTv.setVisibility(View.VISIBLE);
            // The first title fragment that matches picks the panel. A title matching none of them
            // hides all five panels.
            if (musicTitle.contains("单元音")) {
                ipaBg1.setVisibility(View.VISIBLE);
            } else if (musicTitle.contains("双元音")) {
                ipaBg2.setVisibility(View.VISIBLE);
            } else if (musicTitle.contains("单辅音")) {
                ipaBg3.setVisibility(View.VISIBLE);
            } else if (musicTitle.contains("双辅音")) {
                ipaBg4.setVisibility(View.VISIBLE);
            } else if (musicTitle.contains("辅音[n]、[m]、[l]在音节首") || musicTitle.contains("辅音[w]、[j]、[r]") || musicTitle.contains("辅音[m]、[l]在音节尾") || musicTitle.contains("辅音[n]、[ŋ]在音节尾")) {
                ipaBg5.setVisibility(View.VISIBLE);
            } else {
                ipaBg1.setVisibility(View.GONE);
                ipaBg2.setVisibility(View.GONE);
                ipaBg3.setVisibility(View.GONE);
                ipaBg4.setVisibility(View.GONE);
                ipaBg5.setVisibility(View.GONE);
            }
        } else {
            answerStateIv.setVisibility(View.GONE);
            sylTv.setVisibility(View.GONE);
            wordNameTv.setVisibility(View.GONE);
            ipaBg1.setVisibility(View.GONE);
            ipaBg2.setVisibility(View.GONE);
            ipaBg3.setVisibility(View.GONE);
            ipaBg4.setVisibility(View.GONE);
            ipaBg5.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the answers with no separator inside brackets. For example, [a, b] gives "[ab]", and
     * an empty list gives "[]".
     */
    private void initAnswerTv() {
        String text = "";
        for (String userAnswer : userAnswers) {
            text += userAnswer;
        }
        userAnswerTv.setText("[" + text + "]");
    }

    @Override
    public void onClick(View v) {
        // The play button asks listeners to play audio. Tapping the answer text removes the last
        // entry whose text isn't empty, along with its option index, and stops after that one
        // removal.
        if (v == playIv) {
            sendPlayBroadcast();
        } else if (v == userAnswerTv) {
            if (!isSubmit) {
                if (userAnswers.size() != 0) {
                    for (int i = userAnswers.size() - 1; i >= 0; i--) {
                        if (!TextUtils.isEmpty(userAnswers.get(i))) {
                            userAnswers.remove(i);
                            optionIndexs.remove(i);
                            movePosition = userAnswers.size() - 1;
                            tagAdapter.notifyDataChanged();
                            flowAdapter.initList(userAnswers);
                            initAnswerTv();
                            return;
                        }
                    }
                }
            }
        }
    }

    private void sendPlayBroadcast() {
        Intent intent = new Intent();
        // The page index goes under the key "position", while incoming broadcasts carry it as
        // "pagePosition".
        intent.putExtra("position", pagePosition);
        intent.putExtra("type", type);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.setAction(PLAY_MUSIC);
        getContext().sendBroadcast(intent);
    }

    private void registerMyReceiver() {
        // 带广播消息过滤器的广播接收者注册
        IntentFilter filter = new IntentFilter();
        // Both actions are filtered per question inside onReceive, since every child fragment
        // receives them.
        filter.addAction("com.yctlw.ycwy.fragment.IPASortFragment.SURE");
        filter.addAction("com.yctlw.ycwy.fragment.IPASortFragment.ARROW");
        //注册
        getActivity().registerReceiver(myReceiver, filter);
    }

    /**
     * 发送 重做或者提交的广播
     */
    private void sendRedoOrSureBroadcast(boolean isSubmit, boolean isRight) {
        // The isSubmit and isRight values sent here are the parameters, meaning the new state, not
        // the fields.
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("position", pagePosition);
        intent.putExtra("isSubmit", isSubmit);
        intent.putExtra("isRight", isRight);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onMove() {
        initAnswerTv();
    }

    @Override
    public void onSelectedChanged(int dragPosition) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made in onCreateView; each view creation registers once, and
        // each destruction unregisters once.
        getActivity().unregisterReceiver(myReceiver);
    }

    /**
     * 错误提示窗口
     */
    private void initErrorMessageDialog(String message) {
        // The dialog is built once and reused; later calls only show it with the new message.
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.CENTER);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onCancelClick(int cancelClick) {

                }

                @Override
                public void onSureClick() {
                    // Confirming clears the answer in place, reloads the views and replays the
                    // audio. The user then tries again with one try already used.
                    ipaSortEntity.getIpaQuestionEntity().getUserAnswers().clear();
                    ipaSortEntity.getIpaQuestionEntity().getOptionIndexs().clear();
                    initModel();
                    initAnswerTv();
                    tagAdapter.notifyDataChanged();
                    flowAdapter.notifyDataSetChanged();
                    sendPlayBroadcast();
                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(message);
    }

    /**
     * Draws the user's answer sequence as chips over a list reference that initList can replace.
     */
    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> list;

        FlowAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates without a parent, so the chip's own layout parameters come from the layout
            // manager.
            return new MyHolder(View.inflate(getContext(), R.layout.ipa_sort_child_option_tag, null));
        }

        class MyHolder extends RecyclerView.ViewHolder {
            private TextView text;

            MyHolder(View itemView) {
                super(itemView);
                text = (TextView) itemView.findViewById(R.id.ipa_sort_child_option_tag_tv);
            }

        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TextView text = ((MyHolder) holder).text;
            // With more answers than moveSize, the leading positions are fixed. For example, 35
            // answers and a moveSize of 30 make positions 0 to 4 white and non-draggable, matching
            // the drag check below.
            if (answers.size() > moveSize && position < answers.size() - moveSize) {
                holder.itemView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_main_shape));
                text.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
            } else {

                // After submission, each chip is coloured by comparing it with the answer at the
                // same position. Before submission, only the chip at movePosition is highlighted.
                if (isSubmit) {
                    if (list.get(position).equals(answers.get(position))) {
                        text.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    } else {
                        text.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    }
                    holder.itemView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.e6e6e6_tra_shape));
                } else {
                    text.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
                    if (movePosition == position) {
                        holder.itemView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.s21b0ff_white_shape));
                        text.setTextColor(ContextCompat.getColor(getContext(), R.color.S21B0FF));
                    } else {
                        holder.itemView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.e6e6e6_tra_shape));
                    }
                }
            }
            text.setText(list.get(position));
            // Tapping a chip selects it, and a full rebind moves the highlight. The position used
            // is the one captured when the chip was bound.
            holder.itemView.setOnClickListener(view -> {
                if (!isSubmit) {
                    movePosition = position;
                    notifyDataSetChanged();
                }
            });
            // A drag starts only when a move arrives more than 100 ms after the press, the
            // question is still open and the chip is not fixed. Returning false lets click
            // handling still run.
            holder.itemView.setOnTouchListener((v, event) -> {

                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN: {
                        startTime = System.currentTimeMillis();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        startTime = 0;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        // 按住超过100毫秒后才开始拖动
                        if (System.currentTimeMillis() - startTime > 100) {
                            if (!isSubmit) {
                                if (answers.size() <= moveSize || (answers.size() > moveSize && position >= answers.size() - moveSize)) {
                                    itemTouchHelper.startDrag(holder);
                                }
                            }
                        }
                }
                return false;
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Replaces the list reference and redraws. The callers pass the same userAnswers list
         * after changing it.
         */
        void initList(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

    }

}
