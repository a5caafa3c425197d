/*
 * Runs one word-spelling question page for the word held in spellEntity. initQuestion turns the
 * entity's question model into one of four modes, with the model swapped for subject code "17".
 * Modes 0, 2 and 3 fill a grid of slots from an option grid, a handwriting pad or a popup
 * keyboard. Mode 1 builds a reorderable row of pieces from a second option grid. actionReceiver is
 * registered in onCreateView and unregistered in onDestroyView, and it carries out submit, redo,
 * clear, re-setup, keyboard input and animation requests addressed to this page. A submit checks
 * the answer, writes submit and right flags and scores back into spellEntity, sends the score
 * through OkhttpUtil and broadcasts the result.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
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
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.adapter.HandwrittenAdapter;
import com.alvonor.yctlw.dao.db.UserRangeDBHelper;
import com.alvonor.yctlw.entity.SpellEntity;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.utils.HandwrittenHelper;
import com.alvonor.yctlw.utils.JapanReviewDataHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MyItemTouchHelperCallback;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.QuestionNewTypeUtil;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SpaceItemDecoration2;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.utils.tts.AccountInfo;
import com.alvonor.yctlw.views.FlowLayoutManager;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.MyGridView;
import com.alvonor.yctlw.views.MyRecyclerView;
import com.alvonor.yctlw.views.SignaturePad.SignaturePad;

import com.sinovoice.hcicloudsdk.common.Session;
import com.sinovoice.hcicloudsdk.common.hwr.HwrConfig;
import com.alvonor.yctlw.adapter.SpellChildFragmentFillAdapter;
import com.alvonor.yctlw.adapter.WordOptionAdapter;
import com.alvonor.yctlw.adapter.WordSpellAdapter;
import com.alvonor.yctlw.lrc.LrcParser;

import org.jetbrains.annotations.Contract;

import java.util.List;
import java.util.Objects;

/**
 * Implements MoveCallBack so that a move reported by the item touch callback in the mode 1 row
 * rebuilds the joined answer text.
 */
public class WordSpellChildJapanFragment extends Fragment implements View.OnClickListener, MyItemTouchHelperCallback.MoveCallBack {

    /**
     * Action of the broadcast sent by sendRemoveCheckBroadcast, carrying the page identity
     * together with the submit and right flags.
     */
    public static final String REMOVE_CHECK_ANSWER_ACTION = "com.yctlw.ycwy.fragments.WordSpellChildFragment.REMOVE_CHECK_ANSWER";

    /**
     * Source of the word, answers, options, stored user answers and per-mode submit, right and
     * score fields. When it is null, onCreateView returns the bare layout.
     */
    public SpellEntity spellEntity;

    /**
     * Compared against 50 to decide whether the root-sound hint may show, both in
     * updateHintVisibility and on a prompt tap.
     */
    public double score;
    /**
     * Page index that incoming broadcasts must match through their "pagePosition" or "pager"
     * extra.
     */
    public int position;
    public String musicId;
    /**
     * Only type 0 sends scores, counts rights and allows the second attempt; other types only
     * touch the error list on a right answer.
     */
    public int type;
    public String uId;
    public String parentId;
    public String questionId;
    public int sType;
    /**
     * Indexed 0 to 3 when building submit ids; which index a mode uses depends on subject code and
     * addType, as chosen in initQuestion.
     */
    public String[] suffixes;
    public int extraType;
    /**
     * Checked through QuestionNewTypeUtil for intelligent, error-model and lock modes, and matched
     * against each submission record's add type.
     */
    public int addType;

    // 1、游标
    public int selectedIndex = -1;
    // 2、用户输入的结果
    public List<String> userAnswers;
    // 3、正确答案
    public List<String> answers;

    public TextView tipText;

    /**
     * Set by setUserVisibleHint and read by onResume, so the keyboard is only reopened for the
     * page the user is looking at.
     */
    public boolean visibleToUser;

    /**
     * Adapter for the slot grid used in modes 0, 2 and 3; it needs the cursor and submit state on
     * every refresh.
     */
    public SpellChildFragmentFillAdapter answerAdapter;
    public WordOptionAdapter optionAdapter;
    /**
     * Adapter for the mode 1 option grid; it is given the list of option positions already placed
     * so it can mark them.
     */
    public WordSpellAdapter optionGridAdapter;

    public TextView promptText;
    public TextView rootMeaningText;
    public TextView translateText;
    //选项
    public GridView optionGrid;
    //选项2
    public GridView optionGrid2;
    //答案
    public MyGridView dictationGrid;
    /**
     * Opens the image editor on a screenshot of the current screen.
     */
    public Button errorButton;
    //分享
    public Button shareButton;
    //清除作答
    public Button clearButton;
    // 选项
    public List<List<String>> optionLists;
    // 提示
    public TextView rootSoundText;
    /**
     * Shows the right or wrong drawable after submit and is hidden before it.
     */
    public ImageView answerBgImage;
    /**
     * Shows one of two status strings when an earlier submission record for this question exists.
     */
    public TextView submitStatusText;

    /**
     * Moves pieces in the mode 1 row; it holds the same user-answer and placed-position lists that
     * the row shows.
     */
    public MyItemTouchHelperCallback touchCallback;
    /**
     * Suffix chosen in initQuestion and used by buildSubmitId, so it must be set before any score
     * is sent.
     */
    public String questionSuffix;
    public String shareTitle;
    // 是否提交
    public boolean isSubmitted;
    // 是否错题
    public boolean isWrong;
    /**
     * Row of pieces for mode 1, laid out with FlowLayoutManager.
     */
    public MyRecyclerView userAnswerList;
    /**
     * Popup keyboard passed in by the caller; it is shown or hidden only for subject codes "0" and
     * "18".
     */
    public PopupKeyboardUtil keyboardUtil;
    /**
     * Created only when subject code is "17", so it stays null for every other subject.
     */
    public HandwrittenHelper handwrittenHelper;
    /**
     * Attempts left on a type 0 page. A first wrong submit drops it from 2 to 1 and offers a
     * retry, and a second wrong submit is final; redo and re-setup put it back to 2.
     */
    public int opportunityNum = 2;

    /**
     * Holds the left, right and down arrows for the mode 1 row; it shows only while the row has
     * slots.
     */
    public LinearLayout moveBgLayout;
    public ImageView moveLeftImage;
    public ImageView moveRightImage;
    /**
     * Mode after the mapping in initQuestion, from 0 to 3; almost every branch in the fragment
     * switches on it.
     */
    public int questionType;
    public LinearLayout userAnswerBgLayout;
    public TextView userAnswerText;
    public String subjectCode;
    /**
     * Cursor into the mode 1 row, separate from selectedIndex, which serves the slot grid.
     */
    public int inputIndex;
    public TextView optionExplainText;
    public ImageView moveDownImage;
    public RelativeLayout signatureBgLayout;

    /**
     * Set by handleDelayedClick so that a pending single tap is dropped once a double tap has
     * happened.
     */
    public boolean isDoubleClick;

    //手写
    public SignaturePad signaturePad;
    /**
     * Horizontal list of handwriting candidates; it only gets an adapter for subject code "17".
     */
    public RecyclerView signatureList;
    /**
     * True when the database finds Chinese or Japanese in the word name. It switches mode 0 from
     * "even slots are blanks" to "Chinese or Japanese slots are blanks".
     */
    public boolean hasCnOrJa;

    /**
     * Candidate adapter; it is filled by the recognition result and emptied after a candidate is
     * chosen.
     */
    public HandwrittenAdapter handwrittenAdapter;

    /**
     * Blanks the current slot or steps back to the previous blank; it is hidden in mode 1.
     */
    public ImageButton deleteButton;

    /**
     * Tapping it shows the prompt for two seconds, and the ANMI broadcast animates it.
     */
    public ImageView promptImage;


    /**
     * Builds a page by assigning the pager's values straight to public fields. userSubmitList
     * holds earlier submission records, read for the status text, best-score updates and right
     * counts.
     */
    public static WordSpellChildJapanFragment newInstance(int position, String shareTitle, String musicId, int type, String uId, String parentId, String questionId,
                                                          String[] suffixes, int sType, int extraType, int addType, SpellEntity spellEntity,
                                                          String subjectCode, AccountInfo accountInfo, HwrConfig hwrConfig,
                                                          Session session, PopupKeyboardUtil keyboardUtil, int extraIndex, double userCapacity,
                                                          List<UserSubmitGson.ListBean> userSubmitList, double score) {
        WordSpellChildJapanFragment fragment = new WordSpellChildJapanFragment();
        fragment.position = position;
        fragment.musicId = musicId;
        fragment.type = type;
        fragment.uId = uId;
        fragment.parentId = parentId;
        fragment.questionId = questionId;
        fragment.suffixes = suffixes;
        fragment.sType = sType;
        fragment.extraType = extraType;
        fragment.addType = addType;
        fragment.spellEntity = spellEntity;
        fragment.shareTitle = shareTitle;
        fragment.subjectCode = subjectCode;
        fragment.score = score;
        fragment.keyboardUtil = keyboardUtil;
        fragment.extraIndex = extraIndex;
        fragment.userCapacity = userCapacity;
        fragment.userSubmitList = userSubmitList;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers the receiver before the null check, so the unregister in onDestroyView always
        // has a matching registration, even when spellEntity is null.
        View view = inflater.inflate(R.layout.fragment_word_spell_child, container, false);
        //注册广播
        registerReceivers();
        if (spellEntity == null) {
            return view;
        }
        WordUtil wordUtil = spellEntity.getWordUtil();
        bindViews(view);
        // Computed before initQuestion because updateSelectedIndex, which initQuestion calls,
        // reads hasCnOrJa to find the blank slots.
        hasCnOrJa = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkHaveCnOrJa(wordUtil.getWordName());
        // Runs before any adapter exists; updateSelectedIndex skips its adapter refresh while they
        // are null, and selectedIndex leaves this call at 0 or above, so the get below cannot use
        // -1.
        initQuestion();
        answerAdapter = new SpellChildFragmentFillAdapter(getContext(), userAnswers, selectedIndex, isSubmitted, answers, questionType == 0, subjectCode, wordUtil);
        dictationGrid.setAdapter(answerAdapter);
        L.d(wordUtil.getWordName());
        optionAdapter = new WordOptionAdapter(optionLists.get(selectedIndex), getContext(), questionType == 0);
        optionGrid.setAdapter(optionAdapter);
        promptText.setText(wordUtil.getWordName() + "  " + wordUtil.getWordPhonogram());
        translateText.setText(wordUtil.getWordTranslate());
        rootMeaningText.setText(spellEntity.getRoot_meaning());
        // Keeps only the text after the first "<br />" and strips any further leading ones, six
        // characters each. For example "x<br /><br /> y" becomes "y".
        String root = wordUtil.getRoot_sound();
        if (!TextUtils.isEmpty(root) && root.contains("<br />")) {
            root = root.substring(root.indexOf("<br />") + 6).trim();
            while (root.startsWith("<br />")) {
                root = root.substring(6).trim();
            }
        }
        rootSoundText.setText(Utils.getOriSpanned(root));

        // Built for every mode but shown only in mode 1; it gets the option strings and the
        // positions already placed.
        optionGridAdapter = new WordSpellAdapter(getContext(), spellEntity.getSpellModel2Entity().getOptions(),
                spellEntity.getSpellModel2Entity().getAddAnswersPositions());
        optionGrid2.setAdapter(optionGridAdapter);

        FlowLayoutManager layoutManager = new FlowLayoutManager();
        // Converts 3 dp to pixels for the spacing between pieces in the row.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        userAnswerList.addItemDecoration(new SpaceItemDecoration2(space));
        userAnswerList.setLayoutManager(layoutManager);
        sortAdapter = new SortAdapter(userAnswers);
        userAnswerList.setAdapter(sortAdapter);
        // The callback shares userAnswers and the placed-position list with the row adapter. It is
        // attached with setCanMove(false), and the arrow buttons move pieces through moveTo.
        touchCallback = new MyItemTouchHelperCallback(userAnswers,
                sortAdapter,
                spellEntity.getSpellModel2Entity().getAddAnswersPositions(),
                getContext(), 8);
        ItemTouchHelper helper = new ItemTouchHelper(touchCallback);
        touchCallback.setMoveCallBack(this);
        touchCallback.setCanMove(false);
        //绑定给RecyclerView上
        helper.attachToRecyclerView(userAnswerList);
        // Subject code "17" gets handwriting input: a candidate list plus a recognition helper fed
        // by the signature pad.
        if ("17".equals(subjectCode)) {
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            signatureList.setLayoutManager(layoutManager1);
            handwrittenAdapter = new HandwrittenAdapter(R.layout.word_signture_adapter, null);
            // A chosen candidate must be one character. It fills the current slot, the candidates
            // are cleared and the options are reloaded for the new cursor.
            handwrittenAdapter.setOnItemClickListener((adapter, view1, position) -> {
                String m = handwrittenAdapter.getItem(position);
                if (!TextUtils.isEmpty(m)) {
                    if (m.length() > 1) {
                        L.t(getContext(), "一次只能输入一个字符");
                        return;
                    }
                    fillAnswer(m);
                    handwrittenAdapter.setNewData(null);
                    optionAdapter.initData(optionLists.get(selectedIndex));
                }
            });
            signatureList.setAdapter(handwrittenAdapter);
            handwrittenHelper = new HandwrittenHelper(new HandwrittenHelper.ResultListener() {
                @Override
                public void onFail(String msg) {
                    L.t(getContext(), msg);
                }

                // Always appends the kana "い" to the candidate list when it is missing. If any
                // candidate contains the current slot's answer, that answer is filled at once; for
                // example, with answer "か" and candidates ["か", "が"], "か" is filled. The list is
                // shown either way.
                @Override
                public void onSuccess(List<String> data) {
                    if (data == null) {
                        return;
                    }
                    if (!data.contains("い")) {
                        data.add("い");
                    }
                    String answer = answers.get(selectedIndex);
                    for (String s : data) {
                        if (s.contains(answer)) {
                            fillAnswer(answer);
                            optionAdapter.initData(optionLists.get(selectedIndex));
                            break;
                        }
                    }
                    handwrittenAdapter.setNewData(data);
                }
            });
            handwrittenHelper.setMulti(0);
        }
        // Subjects "0" and "18" call the pieces letters in the hint text, and other subjects call
        // them kana.
        if ("0".equals(subjectCode) || "18".equals(subjectCode)) {
            optionExplainText.setText("双击长方形可清空对应字母");
        } else {
            optionExplainText.setText("双击长方形可清空对应假名");
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerReceivers in onCreateView, so each created view holds exactly one
        // registration.
        getActivity().unregisterReceiver(actionReceiver);
        super.onDestroyView();
    }

    /**
     * Called by the touch callback after a move, so the joined text follows the new order.
     */
    @Override
    public void onMove() {
        refreshUserAnswerText();
    }

    @Override
    public void onSelectedChanged(int actionState) {

    }

    /**
     * Draws the mode 1 row. items is the userAnswers list, replaced through updateItems whenever
     * initQuestion or a reset swaps it.
     */
    public class SortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<String> items;

        /**
         * Keeps the given list as is, so changes the fragment makes to userAnswers show after a
         * notify.
         */
        public SortAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Text color shows correctness only after submit, the highlight marks inputIndex, and any
         * slot containing a space is drawn as a borderless separator.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            //绑定数据
            ItemHolder itemHolder = (ItemHolder) holder;
            TextView textView = itemHolder.textView;
            FrameLayout bgLayout = itemHolder.bgLayout;
            // After submit, a slot past the end of answers or different from its answer turns red,
            // and a match gets the title bar color. Before submit everything is gray.
            if (isSubmitted) {
                if (position >= answers.size()) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                } else {
                    String d = items.get(position);
                    if (d.equals(answers.get(position))) {
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    } else {
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    }
                }
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            }
            if (inputIndex == position) {
                bgLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_main_shape));
            } else {
                bgLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.s999999_white_shape));
            }
            String text = items.get(position);
            // Space slots lose the border even when they are under the cursor. A lone " " stays as
            // it is, and longer text has each space widened to five, so "a b" shows as "a     b".
            if (text.contains(" ")) {
                bgLayout.setBackground(null);
                //放大空格间距
                if (!text.equals(" ")) {
                    text = text.replace(" ", "     ");
                }
            }
            textView.setText(text);
            // Clicks go through handleDelayedClick, which tells a single tap (move the cursor)
            // from a double tap (remove the piece). Submitted rows ignore clicks.
            holder.itemView.setOnClickListener(v -> {
                if (!isSubmitted) {
                    handleDelayedClick(position);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item's layout params come from the RecyclerView.
            View view = View.inflate(getContext(), R.layout.word_spell_sort_fragment_grid_adapter, null);
            return new ItemHolder(view);
        }

        /**
         * Replaces the list reference, not its contents, and redraws every item; needed when
         * initQuestion has fetched a different list.
         */
        public void updateItems(List<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Holds the text view and its frame, whose background marks the cursor.
         */
        public class ItemHolder extends RecyclerView.ViewHolder {

            public TextView textView;
            public FrameLayout bgLayout;

            public ItemHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                bgLayout = itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
            }
        }
    }

    /**
     * Every action except WORD_SET reads pId, qId, type and pagePosition, and acts only when all
     * four match this page, because all pages of the pager receive the same broadcasts.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Submit request for this page.
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.WordSpellFragment.SURE")) {
                int intentType = intent.getIntExtra("type", 0);
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(parentId) && questionId.equals(qId) &&
                        type == intentType && pagePosition == position) {
                    // A page that is already submitted ignores further submit requests.
                    if (!isSubmitted) {
                        boolean wrong = isAnswerWrong();
                        // On a type 0 page, the first wrong attempt keeps the page open: the
                        // attempts drop to 1, and a dialog shows the count with the root sound.
                        // Its confirm button calls resetQuestion(1), which keeps correct slots. A
                        // second wrong attempt reaches the submit below as wrong.
                        if (type == 0 && opportunityNum != 1 && wrong) {
                            opportunityNum--;
                            String rootSound = spellEntity.getWordUtil().getRoot_sound();
                            showMessageDialog(getString(R.string.error_opportunity_num, opportunityNum), rootSound);
                            return;
                        }
                        // 改变提交状态
                        isWrong = wrong;
                        // isWrong is set first because updateSubmitState, updateSubmitResult and
                        // submitScore all read it. isSubmitted must be true before submitScore, or
                        // every mode would store 0.
                        isSubmitted = true;
                        updateSubmitState();
                        updateSubmitResult(isSubmitted);
                        submitScore();
                        // Mode 1 only needs the row redrawn with colors; the other modes pass the
                        // new submit state to the slot adapter.
                        if (questionType == 1) {
                            sortAdapter.notifyDataSetChanged();
                        } else {
                            answerAdapter.initData(userAnswers, questionType == 0, isSubmitted, selectedIndex);
                        }
                        // A word joins the range as right only when it was answered correctly with
                        // both attempts still left.
                        if (!isWrong && opportunityNum == 2) {
                            updateWordRange(true);
                        }
                        // Tells listeners about the result through REMOVE_CHECK_ANSWER_ACTION.
                        sendRemoveCheckBroadcast(isSubmitted, !isWrong);
                        StartIntentConfig.checkToMainShareIntent(getContext(), shareTitle, musicId, "01011");
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.WordSpellFragment.REDO")) {
                // Redo request. It acts only on a submitted page; attempts go back to 2 and every
                // slot is cleared through resetQuestion(0).
                int intentType = intent.getIntExtra("type", 0);
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(parentId) && questionId.equals(qId) &&
                        type == intentType && pagePosition == position) {
                    // 重做
                    if (isSubmitted) {
                        // 重做的时候重置所有状态
                        opportunityNum = 2;
                        promptText.setVisibility(View.INVISIBLE);
                        resetQuestion(0);
                        // Runs after resetQuestion has cleared both flags, so this broadcast
                        // carries isSubmit false and isRight true.
                        sendRemoveCheckBroadcast(isSubmitted, !isWrong);
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.views.WordSetDialog.WORD_SET")) {
                // Re-setup request. It matches only the "pager" extra against position, then
                // re-runs initQuestion, which may switch mode and lists, and refreshes both
                // adapters and the row. The keyboard is shown in mode 3 and hidden otherwise.
                int p = intent.getIntExtra("pager", -1);
                if (p == position) {
                    initQuestion();
                    opportunityNum = 2;
                    promptText.setVisibility(View.INVISIBLE);
                    answerAdapter.initData(answers);
                    answerAdapter.initData(userAnswers, questionType == 0, isSubmitted, selectedIndex);

                    sortAdapter.updateItems(userAnswers);
                    //显示键盘
                    if (questionType == 3) {
                        showKeyboard();
                    } else {
                        hideKeyboard();
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.WordSpellFragment.POP")) {
                // Popup keyboard input. It is ignored after submit, and putType 0 is a key, 1 is
                // delete and 2 is next.
                int intentType = intent.getIntExtra("type", 0);
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(parentId) && questionId.equals(qId) &&
                        type == intentType && pagePosition == position && !isSubmitted) {
                    promptText.setVisibility(View.INVISIBLE);
                    int putType = intent.getIntExtra("putType", -1);
                    if (putType == 0) {
                        //点击键盘上的文字
                        String key = intent.getStringExtra("inputPop");
                        // Stores the key at the cursor and moves on. On the last slot the keyboard
                        // closes and the method returns after a plain notify; for example, with
                        // four answers and the cursor at 3, the key is stored and the cursor stays
                        // at 3.
                        userAnswers.set(selectedIndex, key);
                        //切换下一个
                        if (selectedIndex < answers.size() - 1) {
                            selectedIndex++;
                        } else {
                            hideKeyboard();
                            answerAdapter.notifyDataSetChanged();
                            return;
                        }
                    } else if (putType == 1) {
                        //点击键盘的清除按钮
                        if (TextUtils.isEmpty(userAnswers.get(selectedIndex)) && selectedIndex > 0) {
                            // Deleting on an empty slot first steps back one, so with slot 2 empty
                            // and slot 1 filled, slot 1 is cleared.
                            selectedIndex--;
                        }
                        userAnswers.set(selectedIndex, "");
                    } else if (putType == 2) {
                        //键盘的下一个
                        String answer = answers.get(selectedIndex);
                        // A slot whose answer is blank after trimming gets the answer copied in,
                        // so "next" across a space slot leaves a matching value behind.
                        if (TextUtils.isEmpty(answer.trim())) {
                            userAnswers.set(selectedIndex, answer);
                        }
                        // On the last slot "next" closes the keyboard and skips the adapter
                        // refresh.
                        if (selectedIndex >= answers.size() - 1) {
                            hideKeyboard();
                            return;
                        }
                        selectedIndex++;
                    }

                    answerAdapter.initData(userAnswers, questionType == 0, isSubmitted, selectedIndex);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.WordSpellFragment.ANMI")) {
                // Plays the sound animation on the prompt image for the matching page.
                int intentType = intent.getIntExtra("type", 0);
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(parentId) && questionId.equals(qId) &&
                        type == intentType && pagePosition == position) {
                    Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.s_sound_anim);
                    //开始播放动画
                    promptImage.startAnimation(scaleAnimation);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.WordSpellFragment.CLEAR")) {
                // Clear request for the matching page, handled like the clear button.
                int intentType = intent.getIntExtra("type", 0);
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(parentId) && questionId.equals(qId) &&
                        type == intentType && pagePosition == position) {
                    clearAnswers();
                }
            }
        }
    };

    /**
     * Read by updateSubmitText and updateScore, and counted in submitScore; it may be null, and
     * each of these checks that.
     */
    public List<UserSubmitGson.ListBean> userSubmitList;
    public int extraIndex;
    /**
     * Compared with the word number and with 2000 in updateHintVisibility.
     */
    public double userCapacity;

    // 清除作答
    private void clearAnswers() {
        // No effect after submit. In mode 1, all placed positions and pieces are dropped, and
        // prepareOptions rebuilds the row at the answers' length with space slots prefilled; for
        // example, answers ["a", " ", "b"] give ["", " ", ""]. Other modes blank every slot and
        // move the cursor to the first blank.
        if (!isSubmitted) {
            if (questionType == 1) {
                //清除数据
                spellEntity.getSpellModel2Entity().getAddAnswersPositions().clear();
                userAnswers.clear();
                inputIndex = 0;
                prepareOptions(userAnswers, answers, spellEntity.getSpellModel2Entity().getOptions());
                optionGridAdapter.initData(spellEntity.getSpellModel2Entity().getAddAnswersPositions());
                sortAdapter.updateItems(userAnswers);
                updateSortView();
            } else {
                resetAnswers(0);
                updateSelectedIndex();
            }
        }
    }

    /**
     * Wrong whenever the lengths differ. Mode 0 compares only the slots the user fills and skips
     * the fixed ones, while the other modes compare every slot. For example, in mode 0 with no
     * Chinese or Japanese, answers [a, b, c, d] and input [a, x, c, y] match at 0 and 2, so the
     * answer is right.
     */
    private boolean isAnswerWrong() {
        boolean isWrong = true;
        if (userAnswers.size() == answers.size()) {
            isWrong = false;
            for (int i = 0; i < answers.size(); i++) {
                // Subjects "0" and "18" test only slots where Utils.checkVowel(answer, index)
                // holds; other slots continue without comparison.
                if (questionType == 0) {
                    if ("0".equals(subjectCode)|| "18".equals(subjectCode)) {
                        if (Utils.checkVowel(answers.get(i),i)) {
                            if (answers.get(i).equals(userAnswers.get(i))) {
                                continue;
                            }
                            isWrong = true;
                            break;
                        }
                        continue;
                    }
                    // With Chinese or Japanese in the word, only slots whose answer the helper
                    // reports as Chinese or Japanese are compared.
                    if (hasCnOrJa) {
                        boolean isChinese = JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(i));
                        boolean isJa = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(i));
                        if (isChinese || isJa) {
                            if (answers.get(i).equals(userAnswers.get(i))) {
                                continue;
                            }
                            isWrong = true;
                            break;
                        }
                    } else {
                        // Otherwise even indices are the blanks, and odd ones are given.
                        if (i % 2 == 0) {
                            if (answers.get(i).equals(userAnswers.get(i))) {
                                continue;
                            }
                            isWrong = true;
                            break;
                        }
                    }
                } else if (!answers.get(i).equals(userAnswers.get(i))) {
                    isWrong = true;
                    break;
                }
            }
        }
        return isWrong;
    }

    //重做题目
    private void resetQuestion(int resetType) {
        // Clears both flags and writes them to the entity before touching the answers, so the
        // stored state matches the view.
        isSubmitted = false;
        isWrong = false;
        updateSubmitResult(isSubmitted);
        updateSubmitState();
        if (questionType == 1) {
            // The placed list must be emptied before resetAnswers, because resetAnswers(1) adds
            // back the positions of slots it keeps.
            spellEntity.getSpellModel2Entity().getAddAnswersPositions().clear();
        }
        // resetType 0 blanks every slot; any other value keeps slots that already match and blanks
        // the rest.
        resetAnswers(resetType);
        // Each mode zeroes its own score and refreshes its own adapters; modes 0, 2 and 3 also
        // move the cursor to the first open slot.
        if (questionType == 0) {
            updateSelectedIndex();
            spellEntity.setScore1(0);
            answerAdapter.initData(userAnswers, true, isSubmitted, selectedIndex);
            optionAdapter.initData(optionLists.get(selectedIndex));
        } else if (questionType == 1) {
            spellEntity.getSpellModel2Entity().setScore(0);
            inputIndex = 0;
            optionGridAdapter.initData(spellEntity.getSpellModel2Entity().getAddAnswersPositions());
            sortAdapter.updateItems(userAnswers);
            updateSortView();
        } else if (questionType == 2) {
            updateSelectedIndex();
            spellEntity.setScore2(0);
            answerAdapter.initData(userAnswers, false, isSubmitted, selectedIndex);
            optionAdapter.initData(optionLists.get(selectedIndex));
        } else {
            updateSelectedIndex();
            spellEntity.setScore3(0);
            answerAdapter.initData(userAnswers, false, isSubmitted, selectedIndex);
            optionAdapter.initData(optionLists.get(selectedIndex));
        }
        // Has an effect only for mode 3 with subject "0" or "18".
        showKeyboard();
    }

    //拼接提交id
    private String buildSubmitId() {
        // Concatenates with no separators, so "m" + "p" + "q" + suffix "s" + tId "t" gives
        // "mpqst". The same string identifies the question in submission records.
        return musicId + parentId + questionId + questionSuffix + spellEntity.gettId();
    }

    // 更改提交状态
    private void updateSubmitState() {
        // Submitted pages show the prompt, the right or wrong image and the root meaning.
        // Unsubmitted pages hide the image and meaning but leave the prompt's visibility as it is.
        if (isSubmitted) {
            promptText.setVisibility(View.VISIBLE);
            if (isWrong) {
                answerBgImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            } else {
                answerBgImage.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            }
            answerBgImage.setVisibility(View.VISIBLE);
            rootMeaningText.setVisibility(View.VISIBLE);
        } else {
            answerBgImage.setVisibility(View.GONE);
            rootMeaningText.setVisibility(View.GONE);
        }
        updateHintVisibility();
    }

    // 初始化
    private void initQuestion() {
        // An entity model of -1 falls back to mode 0.
        questionType = spellEntity.getQuestionModel();
        //如果没有获取到值先默认用普通模式
        if (questionType == -1) {
            questionType = 0;
        }
        //手写模式转一下
        if ("17".equals(subjectCode)) {
            // For subject "17", model 0 becomes mode 1, model 1 becomes mode 0, and any other
            // model becomes mode 3.
            if (questionType == 0) {
                questionType = 1;
            } else if (questionType == 1) {
                questionType = 0;
            } else {
                questionType = 3;
            }
        }
        // One option list per slot, indexed by selectedIndex when loading the option grid.
        optionLists = spellEntity.getOptions();

        // Intelligent and error-model addTypes fix the suffix to index 0 or 3. Otherwise subject
        // "17" maps modes 0 and 1 to suffixes opposite to other subjects, which undoes the swap
        // above: model 0 becomes mode 1 there and still gets suffixes[0].
        if (QuestionNewTypeUtil.isIntelligent(addType)) {
            questionSuffix = suffixes[0];
        } else if (QuestionNewTypeUtil.isErrorModel(addType)) {
            questionSuffix = suffixes[3];
        } else if ("17".equals(subjectCode)) {
            if (questionType == 1) {
                questionSuffix = suffixes[0];
            } else if (questionType == 0) {
                questionSuffix = suffixes[2];
            } else if (questionType == 2) {
                questionSuffix = suffixes[1];
            } else if (questionType == 3) {
                questionSuffix = suffixes[3];
            }
        } else {
            if (questionType == 0) {
                questionSuffix = suffixes[0];
            } else if (questionType == 1) {
                questionSuffix = suffixes[2];
            } else if (questionType == 2) {
                questionSuffix = suffixes[1];
            } else if (questionType == 3) {
                questionSuffix = suffixes[3];
            }
        }

        // Mode 1 shows the second option grid and the row, hides the slot grid, the first options,
        // the handwriting area and the delete button, and starts the cursor at 0.
        if (questionType == 1) {
            isSubmitted = spellEntity.getSpellModel2Entity().isSubmit();
            optionGrid2.setVisibility(View.VISIBLE);
            userAnswerBgLayout.setVisibility(View.VISIBLE);
            dictationGrid.setVisibility(View.GONE);
            optionGrid.setVisibility(View.GONE);
            optionExplainText.setVisibility(View.VISIBLE);

            answers = spellEntity.getSpellModel2Entity().getAnswers();
            userAnswers = spellEntity.getSpellModel2Entity().getUserAnswers();
            selectedIndex = 0;
            // prepareOptions may replace options and rebuild the user answers, so it runs before
            // touchCallback gets them. The callback is null on the first call from onCreateView
            // and exists on a re-setup.
            prepareOptions(userAnswers, answers, spellEntity.getSpellModel2Entity().getOptions());
            if (touchCallback != null) {
                touchCallback.initData(userAnswers, spellEntity.getSpellModel2Entity().getAddAnswersPositions());
            }
            signatureBgLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            updateSortView();
        } else {
            // Slot modes show the grid, the handwriting area and the delete button, and hide the
            // row and its arrows.
            deleteButton.setVisibility(View.VISIBLE);
            moveBgLayout.setVisibility(View.GONE);
            optionGrid2.setVisibility(View.GONE);
            userAnswerBgLayout.setVisibility(View.GONE);
            dictationGrid.setVisibility(View.VISIBLE);
            signatureBgLayout.setVisibility(View.VISIBLE);

            // Subjects "0" and "18" never show handwriting; mode 3 uses the popup keyboard instead
            // of the option grid.
            if ("0".equals(subjectCode) || "18".equals(subjectCode)) {
                signaturePad.setVisibility(View.GONE);
                signatureList.setVisibility(View.GONE);
                if (questionType == 3) {
                    optionGrid.setVisibility(View.GONE);
                } else {
                    optionGrid.setVisibility(View.VISIBLE);
                }
            } else {
                // For other subjects, mode 2 picks from options and every other slot mode writes
                // by hand.
                if (questionType == 2) {
                    optionGrid.setVisibility(View.VISIBLE);
                    signaturePad.setVisibility(View.GONE);
                    signatureList.setVisibility(View.GONE);
                } else {
                    optionGrid.setVisibility(View.GONE);
                    signaturePad.setVisibility(View.VISIBLE);
                    signatureList.setVisibility(View.VISIBLE);
                }
            }

            // Modes 0, 2 and 3 share the answer list, but each keeps its own user answers and
            // submit flag.
            answers = spellEntity.getAnswers();
            optionExplainText.setVisibility(View.GONE);
            if (questionType == 0) {
                isSubmitted = spellEntity.isSubmit1();
                userAnswers = spellEntity.getUserAnswers1();
            } else if (questionType == 2) {
                isSubmitted = spellEntity.isSubmit2();
                userAnswers = spellEntity.getUserAnswers2();
            } else {
                isSubmitted = spellEntity.isSubmit3();
                userAnswers = spellEntity.getUserAnswers3();
            }
            updateSelectedIndex();
        }
        // Redraws submit visuals, then the status text, which needs questionSuffix from above.
        updateSubmitState();
        updateSubmitText();
    }

    /**
     * Hides the arrows when the row is empty and refreshes the joined text.
     */
    private void updateSortView() {
        if (userAnswers.size() != 0) {
            moveBgLayout.setVisibility(View.VISIBLE);
        } else {
            moveBgLayout.setVisibility(View.GONE);
        }
        refreshUserAnswerText();
    }

    // 更新提示框的显示状态
    private void updateHintVisibility() {
        // Below 50 the hint never shows, and after submit it always does. Before submit, mode 0
        // shows it when the word number exceeds userCapacity; otherwise the addType rules below
        // decide. For example, with score 60, unsubmitted and not intelligent, the word "cat"
        // (length 3) shows the hint.
        if (score < 50) {
            rootSoundText.setVisibility(View.GONE);
        } else {
            if (isSubmitted) {
                rootSoundText.setVisibility(View.VISIBLE);
            } else {
                // Parses the word number with Integer.parseInt, so in mode 0 it must be numeric
                // text.
                if (questionType == 0 && Integer.parseInt(spellEntity.getWordUtil().getWordNo()) > userCapacity) {
                    rootSoundText.setVisibility(View.VISIBLE);
                } else {
                    // Intelligent addTypes show the hint up to capacity 2000. Above that, mode 2
                    // needs a word name longer than five characters, and modes 0 and 1 need at
                    // least three slots that pass checkVowel.
                    if (QuestionNewTypeUtil.isIntelligent(addType)) {
                        if (userCapacity <= 2000) {
                            rootSoundText.setVisibility(View.VISIBLE);
                        } else {
                            int num = 0;
                            for (int i = 0; i < spellEntity.getAnswers().size(); i++) {
                                if (Utils.checkVowel(spellEntity.getAnswers().get(i),i)) num++;
                            }
                            if (questionType == 2 && spellEntity.getWordUtil().getWordName().length() > 5) {
                                rootSoundText.setVisibility(View.VISIBLE);
                            } else {
                                if (questionType == 0 || questionType == 1) {
                                    if (num >= 3) {
                                        rootSoundText.setVisibility(View.VISIBLE);
                                    } else {
                                        rootSoundText.setVisibility(View.GONE);
                                    }
                                } else {
                                    rootSoundText.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // Other addTypes show the hint for word names of three characters or more.
                        if (spellEntity.getWordUtil().getWordName().length() >= 3) {
                            rootSoundText.setVisibility(View.VISIBLE);
                        } else {
                            rootSoundText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }


    /**
     * 提交分数
     */
    private void submitScore() {
        // Only type 0 scores. The current mode's score becomes the model score on a right submit
        // and 0 otherwise, and that value is what gets sent.
        if (type == 0) {
            double score = 0.0;
            if (questionType == 0) {
                if (isSubmitted) {
                    if (isWrong) {
                        spellEntity.setScore1(0);
                    } else {
                        spellEntity.setScore1(getModelScore());
                    }
                } else {
                    spellEntity.setScore1(0);
                }
                score = spellEntity.getScore1();
            } else if (questionType == 1) {
                if (isSubmitted) {
                    if (isWrong) {
                        spellEntity.getSpellModel2Entity().setScore(0);
                    } else {
                        spellEntity.getSpellModel2Entity().setScore(getModelScore());
                    }
                } else {
                    spellEntity.getSpellModel2Entity().setScore(0);
                }
                score = spellEntity.getSpellModel2Entity().getScore();
            } else if (questionType == 2) {
                if (isSubmitted) {
                    if (isWrong) {
                        spellEntity.setScore2(0);
                    } else {
                        spellEntity.setScore2(getModelScore());
                    }
                } else {
                    spellEntity.setScore2(0);
                }
                score = spellEntity.getScore2();
            } else if (questionType == 3) {
                if (isSubmitted) {
                    if (isWrong) {
                        spellEntity.setScore3(0);
                    } else {
                        spellEntity.setScore3(getModelScore());
                    }
                } else {
                    spellEntity.setScore3(0);
                }
                score = spellEntity.getScore3();
            }

            // Sends the submit id, a dash and the score, so id "abc" with score 2.5 is sent as
            // "abc-2.5", and a wrong answer as "abc-0.0"; then the local best score is raised.
            if (type == 0) {
                //提交分数
                OkhttpUtil.submitOneQuestion(buildSubmitId() + "-" +
                        score, addType);
                //替换列表中的分数
                updateScore(score);
            }
            //统计各模式的答对次数
            if (!isWrong && !spellEntity.isSubmitCapacity() && userSubmitList != null) {
                // Runs on a right answer while the entity has no capacity credit yet. The counts
                // are the highest rights found in the records for the ids ending in suffixes 0, 2,
                // 1 and 3; updateScore changes only scores, so this submission is not counted.
                int count = 0;
                int count2 = 0;
                int count3 = 0;
                int count4 = 0;
                String id = musicId + parentId + questionId + suffixes[0] + spellEntity.gettId();
                String id2 = musicId + parentId + questionId + suffixes[2] + spellEntity.gettId();
                String id3 = musicId + parentId + questionId + suffixes[1] + spellEntity.gettId();
                String id4 = musicId + parentId + questionId + suffixes[3] + spellEntity.gettId();
                // Because the chain is else-if, each record adds to at most one counter, the first
                // id it matches.
                for (UserSubmitGson.ListBean listBean : userSubmitList) {
                    if (listBean.getQid().equals(id) && listBean.getRights() > count) {
                        count = listBean.getRights();
                    } else if (listBean.getQid().equals(id2) && listBean.getRights() > count2) {
                        count2 = listBean.getRights();
                    } else if (listBean.getQid().equals(id3) && listBean.getRights() > count3) {
                        count3 = listBean.getRights();
                    }else if (listBean.getQid().equals(id4) && listBean.getRights() > count4) {
                        count4 = listBean.getRights();
                    }
                }

                // Subjects "0" and "18": a lock addType needs 8 rights under suffixes[0];
                // otherwise all four counts need at least 2. Setting the flag stops the credit
                // from being sent again for this entity.
                if ("0".equals(subjectCode) || "18".equals(subjectCode)) {
                    if ((QuestionNewTypeUtil.isLock(addType) && count >= 8)) {
                        spellEntity.setSubmitCapacity(true);
                        QuestionGroupsDataHelper.submitCapacity(0.3);
                    } else {
                        if (count >= 2 && count3 >= 2 && count2 >= 2 &&count4 >= 2) {
                            spellEntity.setSubmitCapacity(true);
                            QuestionGroupsDataHelper.submitCapacity(0.3);
                        }
                    }
                } else {
                    // Other subjects: a lock addType needs 6 rights under suffixes[0]; otherwise
                    // the counts for suffixes 0, 2 and 3 need at least 2 each.
                    if ((QuestionNewTypeUtil.isLock(addType) && count >= 6)) {
                        spellEntity.setSubmitCapacity(true);
                        QuestionGroupsDataHelper.submitCapacity(0.3);
                    } else {
                        if (count >= 2 && count2 >= 2 && count4 >= 2) {
                            spellEntity.setSubmitCapacity(true);
                            QuestionGroupsDataHelper.submitCapacity(0.3);
                        }
                    }
                }
            }

            // 处理错题本：错误的新增
            if (isWrong) {
                // A wrong answer on a type 0 page calls the error-list helper with true.
                QuestionGroupsDataHelper.addOrRemoveErrorSpellQuestionUtil(getContext(), parentId, questionId,
                        sType, addType, uId, spellEntity, true, musicId);
            }
        } else {
            // On other page types, a right answer calls the same helper with false.
            if (!isWrong) {
                QuestionGroupsDataHelper.addOrRemoveErrorSpellQuestionUtil(getContext(), parentId, questionId,
                        sType, addType, uId, spellEntity, false, musicId);
            }
        }
    }

    // 保存提交状态与对错
    private void updateSubmitResult(boolean submitted) {
        // Stores the submit flag and a right flag, which is true only when submitted and not
        // wrong. Subjects other than "0" and "18" write modes 2 and 3 into the third set of
        // fields; "0" and "18" keep mode 2 in the second set.
        if (!"0".equals(subjectCode) && !"18".equals(subjectCode)) {
            if (questionType == 0) {
                spellEntity.setSubmit1(submitted);
                if (submitted) {
                    if (isWrong) {
                        spellEntity.setRight1(false);
                    } else {
                        spellEntity.setRight1(true);
                    }
                } else {
                    spellEntity.setRight1(false);
                }
            } else if (questionType == 1) {
                spellEntity.getSpellModel2Entity().setSubmit(submitted);
                if (submitted) {
                    if (isWrong) {
                        spellEntity.getSpellModel2Entity().setRight(false);
                    } else {
                        spellEntity.getSpellModel2Entity().setRight(true);
                    }
                } else {
                    spellEntity.getSpellModel2Entity().setRight(false);
                }
            } else {
                spellEntity.setSubmit3(submitted);
                if (submitted) {
                    if (isWrong) {
                        spellEntity.setRight3(false);
                    } else {
                        spellEntity.setRight3(true);
                    }
                } else {
                    spellEntity.setRight3(false);
                }
            }
        } else {
            if (questionType == 0) {
                spellEntity.setSubmit1(submitted);
                if (submitted) {
                    if (isWrong) {
                        spellEntity.setRight1(false);
                    } else {
                        spellEntity.setRight1(true);
                    }
                } else {
                    spellEntity.setRight1(false);
                }
            } else if (questionType == 1) {
                spellEntity.getSpellModel2Entity().setSubmit(submitted);
                if (submitted) {
                    if (isWrong) {
                        spellEntity.getSpellModel2Entity().setRight(false);
                    } else {
                        spellEntity.getSpellModel2Entity().setRight(true);
                    }
                } else {
                    spellEntity.getSpellModel2Entity().setRight(false);
                }
            } else if (questionType == 2) {
                spellEntity.setSubmit2(submitted);
                if (submitted) {
                    if (isWrong) {
                        spellEntity.setRight2(false);
                    } else {
                        spellEntity.setRight2(true);
                    }
                } else {
                    spellEntity.setRight2(false);
                }
            } else {
                spellEntity.setSubmit3(submitted);
                if (submitted) {
                    if (isWrong) {
                        spellEntity.setRight3(false);
                    } else {
                        spellEntity.setRight3(true);
                    }
                } else {
                    spellEntity.setRight3(false);
                }
            }
        }
    }

    /**
     * Joins all slots, with "_" for empty ones, so ["a", "", "c"] shows as "a_c".
     */
    private void refreshUserAnswerText() {
        String word = "";
        for (String a : userAnswers) {
            if (TextUtils.isEmpty(a)) {
                a = "_";
            }
            word = word + a;
        }
        userAnswerText.setText(word);
    }

    /**
     * Moves selectedIndex to the first slot to fill. Modes 1 to 3 take the first slot that differs
     * from its answer; when every slot matches, the old value stays.
     */
    private void updateSelectedIndex() {
        if (questionType != 0) {
            for (int i = 0; i < answers.size(); i++) {
                if (!userAnswers.get(i).equals(answers.get(i))) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            // Mode 0 with subject "0" or "18" takes the first checkVowel slot not yet correct. If
            // that leaves the cursor on a slot that fails checkVowel, for example when all are
            // correct, it falls back to the first checkVowel slot.
            if ("0".equals(subjectCode) || "18".equals(subjectCode)) {
                L.d("------" + spellEntity.getWordUtil().getWordName());
                for (int i = 0; i < answers.size(); i++) {
                    if (Utils.checkVowel(answers.get(i),i)) {
                        if (!userAnswers.get(i).equals(answers.get(i))) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
                // The -1 check keeps the start value from indexing answers.
                if (selectedIndex != -1 && !Utils.checkVowel(answers.get(selectedIndex),selectedIndex)) {
                    for (int i = 0; i < answers.size(); i++) {
                        if (Utils.checkVowel(answers.get(i),i)) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
            } else {
                // Other subjects take the first Chinese or Japanese slot, or the first even index,
                // without looking at what is already filled.
                for (int i = 0; i < answers.size(); i++) {
                    if (hasCnOrJa) {
                        if (JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(i))
                                || JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(i))) {
                            selectedIndex = i;
                            break;
                        }
                    } else {
                        if (i % 2 == 0) {
                            selectedIndex = i;
                            break;
                        }
                    }
                }
            }
        }
        // Adapters are null during the first call from onCreateView, so the -1 start value is
        // raised to 0 below before optionLists is ever indexed with it.
        if (answerAdapter != null && optionAdapter != null) {
            answerAdapter.initData(userAnswers, questionType == 0, isSubmitted, selectedIndex);
            optionAdapter.initModle(optionLists.get(selectedIndex), questionType == 0);
        }
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
    }

    /**
     * Lock mode counts only when addType is a lock type on a type 0 page.
     */
    @Contract(pure = true)
    private boolean isLockMode() {
        return QuestionNewTypeUtil.isLock(addType) && type == 0;
    }

    /**
     * Only subjects "0" and "18" use the popup keyboard, and it is hidden only while showing.
     */
    private void hideKeyboard() {
        if (("0".equals(subjectCode) || "18".equals(subjectCode)) && keyboardUtil.isShowing()) {
            keyboardUtil.hideSoftKeyboard();
        }
    }

    /**
     * Opens only for mode 3 with subject "0" or "18", and only when not already open.
     */
    private void showKeyboard() {
        if (questionType == 3) {
            if ("0".equals(subjectCode) || "18".equals(subjectCode)) {
                if (!keyboardUtil.isShowing()) {
                    keyboardUtil.showSoftKeyboard();
                }
            }
        }
    }

    /**
     * Receives six actions on the activity; each handler above checks the page identity itself.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.fragment.WordSpellFragment.SURE");
        intentFilter.addAction("com.yctlw.ycwy.fragment.WordSpellFragment.REDO");
        intentFilter.addAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");
        intentFilter.addAction("com.yctlw.ycwy.fragment.WordSpellFragment.POP");
        intentFilter.addAction("com.yctlw.ycwy.fragment.WordSpellFragment.ANMI");
        intentFilter.addAction("com.yctlw.ycwy.fragment.WordSpellFragment.CLEAR");
        getActivity().registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        if (v == errorButton) {
            // Screenshots the window, stores it with MediaStore and opens the image editor on its
            // uri. If the insert returns null, nothing opens.
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", musicId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", Utils.playTime(0, 0));
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            intent.setData(Uri.parse(imagePath));
            startActivity(intent);
        } else if (v == shareButton) {
            // 分享作答
            shareQuestion();
        } else if (v == clearButton) {
            // 清除作答
            clearAnswers();
        } else if (v == moveLeftImage) {
            // Moves the piece at the cursor one step left, skipping slots that contain a space.
            // For example, with the cursor at 2, slot 1 " " and slot 0 "a", it moves to 0; if slot
            // 0 also held a space, nothing moves.
            if (isSubmitted) {
                return;
            }
            if (inputIndex > 0) {
                //往左走
                int index = inputIndex - 1;
                while (userAnswers.get(index).contains(" ")) {
                    if (index != 0) {
                        index--;
                    } else {
                        return;
                    }
                }
                // Moves the piece, then points the cursor at its new slot. The timer does nothing
                // on ticks and redraws the row once, after 300 ms.
                touchCallback.moveTo(inputIndex, index);
                inputIndex = index;
                //动画
                new CountDownTimer(300, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        sortAdapter.notifyDataSetChanged();
                    }
                }.start();
            }
        } else if (v == moveRightImage) {
            if (isSubmitted) {
                return;
            }
            // Mirror of the left move, stopping without a move when only space slots lie to the
            // right.
            if (inputIndex < userAnswers.size() - 1) {
                int index = inputIndex + 1;
                while (userAnswers.get(index).contains(" ")) {
                    if (index != userAnswers.size() - 1) {
                        index++;
                    } else {
                        return;
                    }
                }
                touchCallback.moveTo(inputIndex, index);
                inputIndex = index;
                new CountDownTimer(300, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        sortAdapter.notifyDataSetChanged();
                    }
                }.start();
            }
        } else if (v == moveDownImage) {
            // Removes the piece at the cursor and hands its option back.
            if (!isSubmitted) {
                removeAnswerAt(inputIndex);
            }
        } else if (v == userAnswerText) {
            // Tapping the joined text removes the last non-empty slot. A trailing slot that
            // contains a space counts as non-empty, and removeAnswerAt leaves such slots
            // untouched.
            if (!isSubmitted) {
                for (int i = userAnswers.size() - 1; i >= 0; i--) {
                    if (!TextUtils.isEmpty(userAnswers.get(i))) {
                        removeAnswerAt(i);
                        break;
                    }
                }
            }
        } else if (v == deleteButton) {
            // If the current slot is blank after trimming, the cursor first steps back to the
            // previous fillable slot. In either case the slot is set to " ", which trim treats as
            // empty on the next press.
            if (!isSubmitted) {
                if (TextUtils.isEmpty(userAnswers.get(selectedIndex).trim())) {
                    if (questionType == 0) {
                        // Steps back past slots that fail checkVowel, never below 0.
                        if ("0".equals(subjectCode)|| "18".equals(subjectCode)) {
                            if (selectedIndex > 0) {
                                selectedIndex--;
                            }
                            while (selectedIndex > 0 && !Utils.checkVowel(answers.get(selectedIndex),selectedIndex)) {
                                selectedIndex--;
                            }
                        } else {
                            // Steps back until a slot's answer is Chinese or Japanese, or index 0
                            // is reached.
                            if (hasCnOrJa) {
                                if (selectedIndex > 0) {
                                    selectedIndex--;
                                }
                                boolean isC = JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(selectedIndex));
                                boolean isJ = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(selectedIndex));
                                while (selectedIndex > 0 && !isC && !isJ) {
                                    selectedIndex--;
                                    isC = JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(selectedIndex));
                                    isJ = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(selectedIndex));
                                }
                            } else {
                                // Blanks sit on even indices, so the cursor steps back two; for
                                // example, 4 becomes 2, and index 1 or 0 stays where it is.
                                if (selectedIndex >= 2) {
                                    selectedIndex -= 2;
                                }
                            }
                        }
                    } else {
                        // Modes other than 0 step back one slot.
                        if (selectedIndex > 0) {
                            selectedIndex--;
                        }
                    }
                    userAnswers.set(selectedIndex, " ");
                } else {
                    userAnswers.set(selectedIndex, " ");
                }
                if (questionType == 3) {
                    showKeyboard();
                }
                // Reloads the options for the possibly moved cursor and redraws the slots.
                optionAdapter.initData(optionLists.get(selectedIndex));
                answerAdapter.initData(userAnswers, questionType == 0, isSubmitted, selectedIndex);
            }
        } else if (v == promptImage) {
            // Asking for the prompt records the word in the range as not right. The root sound is
            // forced on only above 50.
            updateWordRange(false);
            promptText.setVisibility(View.VISIBLE);
            if (score > 50) {
                rootSoundText.setVisibility(View.VISIBLE);
            }
            // One timer is created and restarted on each tap, so repeated taps extend the two
            // seconds. When it finishes, it restores the hint rules and hides the prompt.
            if (hintTimer == null) {
                hintTimer = new CountDownTimer(2000, 2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        updateHintVisibility();
                        promptText.setVisibility(View.INVISIBLE);
                    }
                };
            }
            hintTimer.cancel();
            hintTimer.start();
        }
    }

    public CountDownTimer hintTimer;

    public int extraTypeIndexUnused;

    /**
     * Delivers a delayed single tap on the main thread. It moves the mode 1 cursor to the tapped
     * slot unless a double tap happened since.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isDoubleClick) {
                inputIndex = msg.what;
                sortAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Time of a pending first tap; 0 means none is pending.
     */
    public long lastClickTime = 0;

    public long timestamp;

    /**
     * A second tap within 200 ms removes the piece. Otherwise a thread waits 200 ms and posts the
     * position if no newer tap came. For example, taps at 1000 and 1150 ms differ by 150, so the
     * piece is removed; the waiting thread then finds lastClickTime 0, not its own time, and posts
     * nothing.
     */
    private void handleDelayedClick(int position) {
        if (lastClickTime > 0 && System.currentTimeMillis() - lastClickTime < 200) {
            lastClickTime = 0;
            isDoubleClick = true;
            removeAnswerAt(position);
        } else {
            lastClickTime = System.currentTimeMillis();
            final long clickTime = lastClickTime;
            isDoubleClick = false;
            new Thread(() -> {
                try {
                    // 延迟 200ms 再执行
                    Thread.sleep(200);
                    if (lastClickTime != clickTime) return;
                    lastClickTime = 0;
                    Message message = new Message();
                    message.what = position;
                    messageHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }


    public SortAdapter sortAdapter;

    /**
     * Writes the text at the cursor and advances. Mode 0 jumps to the next fillable slot by the
     * same rule as updateSelectedIndex and steps back if there is none; for example, with five
     * slots and the cursor at 4, it goes to 5, finds nothing and returns to 4. Other modes advance
     * by one, and the clamp keeps the last slot.
     */
    private void fillAnswer(String text) {
        userAnswers.set(selectedIndex, text);
        selectedIndex++;
        boolean hasNext = false;
        if (questionType == 0) {
            if ("0".equals(subjectCode) || "18".equals(subjectCode)) {
                for (int i = selectedIndex; i < answers.size(); i++) {
                    if (Utils.checkVowel(answers.get(i),i)) {
                        selectedIndex = i;
                        hasNext = true;
                        break;
                    }
                }
            } else {
                for (int i = selectedIndex; i < answers.size(); i++) {
                    if (hasCnOrJa) {
                        if (JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(i))
                                || JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(i))) {
                            selectedIndex = i;
                            hasNext = true;
                            break;
                        }
                    } else {
                        if (i % 2 == 0) {
                            selectedIndex = i;
                            hasNext = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!hasNext) {
            if (questionType == 0) {
                //没有下一个可填位置时退回
                selectedIndex--;
            }
        }
        //防止越界
        if (selectedIndex == answers.size()) {
            selectedIndex--;
        }
        answerAdapter.initData(userAnswers, questionType == 0, isSubmitted, selectedIndex);
    }

    /**
     * For the record whose id and add type match, shows tv2 when this mode's model score beats the
     * record's score, and tv1 otherwise. A later match overwrites an earlier one.
     */
    private void updateSubmitText() {
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                if (listBean.getQid().equals(buildSubmitId()) && listBean.getAdd_type() == addType) {
                    String showText;
                    if (getModelScore() > listBean.getScore()) {
                        showText = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv2);
                    } else {
                        showText = Objects.requireNonNull(getContext()).getResources().getString(R.string.submit_type_tv1);
                    }
                    submitStatusText.setText(showText);
                }
            }
        }
    }

    // 重置数据
    private void resetAnswers(int resetType) {
        // Changes slot contents in place, never the list length, so the adapters' sizes stay
        // valid.
        for (int i = 0; i < userAnswers.size(); i++) {
            if (resetType == 0) {
                userAnswers.set(i, "");
            } else {
                if (!userAnswers.get(i).equals(answers.get(i))) {
                    //如果用户答案与正确不一致需要清空去掉
                    userAnswers.set(i, "");
                } else {
                    // In mode 1, a kept slot's index is added to the placed list, which
                    // resetQuestion emptied just before.
                    if (questionType == 1) {
                        spellEntity.getSpellModel2Entity().getAddAnswersPositions().add(i);
                    }
                }
            }
        }
    }

    // 获取分值
    private double getModelScore() {
        // The score value depends on the question key, parentId plus questionId, and on the mode.
        return ScoreValueUtil.getInstance(getContext()).getModelScore(
                parentId + questionId, questionType);
    }

    /**
     * Binds the views and wires the click and item listeners; every listener reads the current
     * mode and lists when it fires.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View view) {
        tipText = view.findViewById(R.id.word_tip_tv);
        dictationGrid = view.findViewById(R.id.dictation_child_grid);
        promptText = view.findViewById(R.id.word_prompt);
        translateText = view.findViewById(R.id.word_wordTranslate);
        optionGrid = view.findViewById(R.id.word_option_grid);
        answerBgImage = view.findViewById(R.id.word_answer_bg);
        errorButton = view.findViewById(R.id.word_error);
        shareButton = view.findViewById(R.id.word_share);
        clearButton = view.findViewById(R.id.word_clear);
        moveBgLayout = view.findViewById(R.id.sentence_sore_fragment_move_bg);
        moveLeftImage = view.findViewById(R.id.sentence_sort_fragment_move_left);
        moveRightImage = view.findViewById(R.id.sentence_sort_fragment_move_right);
        userAnswerList = view.findViewById(R.id.word_spell_user_answer);
        optionGrid2 = view.findViewById(R.id.word_option_grid_2);
        userAnswerText = view.findViewById(R.id.word_spell_user_answer_tv);
        userAnswerBgLayout = view.findViewById(R.id.word_spell_user_answer_bg);
        optionExplainText = view.findViewById(R.id.word_option_grid_2_explain);
        moveDownImage = view.findViewById(R.id.sentence_sort_fragment_move_down);
        rootSoundText = view.findViewById(R.id.word_root_sound);
        rootMeaningText = view.findViewById(R.id.word_root_meaning);
        signatureBgLayout = view.findViewById(R.id.word_signature_bg);
        signaturePad = view.findViewById(R.id.word_signature);
        signatureList = view.findViewById(R.id.word_signature_h_s_list);
        deleteButton = view.findViewById(R.id.dictate_delete_spell);
        promptImage = view.findViewById(R.id.word_spell_prompt);
        submitStatusText = view.findViewById(R.id.user_submit_tv);
        // Clearing the pad hands its strokes to the recognizer; languageType 1 selects option 2,
        // and anything else selects 0.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
            }

            @Override
            public void onClear(List<Short> strokes) {
                // The recognition helper exists only for subjectCode "17", while the pad also shows
                // for other subject codes outside 0 and 18.
                if (handwrittenHelper == null) {
                    return;
                }
                if (MusicApplication.languageType == 1) {
                    handwrittenHelper.getWordResult(strokes, 2);
                } else {
                    handwrittenHelper.getWordResult(strokes, 0);
                }
            }
        });

        userAnswerText.setOnClickListener(this);
        // In mode 0, taps on given slots are ignored by the same rules as isAnswerWrong. Any other
        // tap moves the cursor there and reloads that slot's options.
        dictationGrid.setOnItemClickListener((parent, view1, position, id) -> {
            if (questionType == 0) {
                if ("0".equals(subjectCode) || "18".equals(subjectCode)) {
                    if (!Utils.checkVowel(answers.get(position),position)) return;
                } else {
                    if (hasCnOrJa) {
                        boolean isChinese = JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(position));
                        boolean checkJa = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(position));
                        if (!isChinese && !checkJa) {
                            return;
                        }
                    } else {
                        if (position % 2 != 0) {
                            return;
                        }
                    }
                }
            }
            if (questionType == 3) {
                showKeyboard();
            }
            selectedIndex = position;
            optionAdapter.initData(optionLists.get(selectedIndex));
            answerAdapter.initData(userAnswers, questionType == 0, isSubmitted, selectedIndex);
        });
        //單擊
        optionGrid.setOnItemClickListener((parent, view1, position, id) -> {
            // Fills the cursor slot with the option and reloads the options for the cursor's new
            // slot.
            if (!isSubmitted) {
                promptText.setVisibility(View.INVISIBLE);
                fillAnswer((String) optionAdapter.getItem(position));
                optionAdapter.initData(optionLists.get(selectedIndex));
            }
        });
        // Options already placed, or any option after submit, cannot be picked. A filled cursor
        // slot is emptied first, so its piece returns to the grid.
        optionGrid2.setOnItemClickListener((parent, view1, position, id) -> {
            if (spellEntity.getSpellModel2Entity().getAddAnswersPositions().contains(position) ||
                    spellEntity.getSpellModel2Entity().isSubmit()) {
                return;
            }
            //先清空
            if (!TextUtils.isEmpty(userAnswers.get(inputIndex))) {
                removeAnswerAt(inputIndex);
            }
            String key = (String) optionGridAdapter.getItem(position);
            promptText.setVisibility(View.INVISIBLE);
            // Multi-character options are refused while any unused single-character option
            // remains; with "a" unused, tapping "bc" only shows a toast.
            if (key.length() >= 2) {
                for (int i = 0; i < spellEntity.getSpellModel2Entity().getOptions().size(); i++) {
                    if (!spellEntity.getSpellModel2Entity().getAddAnswersPositions().contains(i)) {
                        String op = (String) optionGridAdapter.getItem(i);
                        if (op.length() == 1) {
                            L.t(getContext(), "请优先选择单个字母");
                            return;
                        }
                    }
                }
            }
            // Places the piece, records the option position as used and redraws the grid, the row
            // and the joined text.
            inputAnswer(key);
            //更新
            spellEntity.getSpellModel2Entity().getAddAnswersPositions().add(position);
            optionGridAdapter.initData(spellEntity.getSpellModel2Entity().getAddAnswersPositions());
            sortAdapter.updateItems(userAnswers);
            refreshUserAnswerText();
            updateSortView();
        });
        // Returning isSubmitted consumes touches after submit, so the pad gets no strokes.
        signaturePad.setOnTouchListener((v, event) -> isSubmitted);
        moveLeftImage.setOnClickListener(this);
        moveRightImage.setOnClickListener(this);
        moveDownImage.setOnClickListener(this);
        errorButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        promptImage.setOnClickListener(this);
    }

    //准备选择项
    private void prepareOptions(List<String> userAnswers, List<String> answers, List<String> options) {
        // Each option containing a space is replaced by a random two-character string not already
        // in the list.
        boolean needRefresh = false;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).contains(" ")) {
                String str = Utils.getRandomString(2, false);
                while (options.contains(str)) {
                    str = Utils.getRandomString(2, false);
                }
                options.set(i, str);
                needRefresh = true;
            }
        }

        // The row is rebuilt when options changed or its length differs from answers. Space
        // answers are copied in as fixed separators, and the rest start empty.
        if (needRefresh || userAnswers.size() != answers.size()) {
            userAnswers.clear();
            for (String a : answers) {
                if (a.contains(" ")) {
                    userAnswers.add(a);
                } else {
                    userAnswers.add("");
                }
            }
        }
    }

    // 移除指定位置的答案
    private void removeAnswerAt(int pos) {
        // Space slots are fixed and cannot be removed.
        final String added = userAnswers.get(pos);
        if (added.contains(" ")) {
            return;
        }
        // Frees the first option whose text equals the piece and is marked placed. indexOf gives
        // the list position, so remove(int) drops that entry rather than the Integer value.
        for (int i = 0; i < spellEntity.getSpellModel2Entity().getOptions().size(); i++) {
            String s = spellEntity.getSpellModel2Entity().getOptions().get(i);
            if (s.equals(added) && spellEntity.getSpellModel2Entity().getAddAnswersPositions().contains(i)) {
                int deleteIndex = spellEntity.getSpellModel2Entity().getAddAnswersPositions().indexOf(i);
                spellEntity.getSpellModel2Entity().getAddAnswersPositions().remove(deleteIndex);
                break;
            }
        }
        // Empties the slot and puts the cursor on it, so the next option fills the gap.
        userAnswers.set(pos, "");
        inputIndex = pos;
        optionGridAdapter.notifyDataSetChanged();
        sortAdapter.updateItems(userAnswers);
        updateSortView();
    }

    //输入答案
    private void inputAnswer(String key) {
        // Fills the cursor slot only when empty, then advances past space slots and stops at the
        // last slot. For example, with ["", " ", ""] and the key "a", slot 0 becomes "a" and the
        // cursor lands on 2. A slot with a space sends the key forward; other filled slots ignore
        // it.
        if (TextUtils.isEmpty(userAnswers.get(inputIndex))) {
            //可以填写
            userAnswers.set(inputIndex, key);
            //每次完成后 - 位置往后
            inputIndex++;
            //跳过带空格的位置
            while (inputIndex < userAnswers.size() && userAnswers.get(inputIndex).contains(" ")) {
                inputIndex++;
            }
            //防止越界
            if (inputIndex == userAnswers.size()) {
                inputIndex--;
            }
        } else {
            //要填的位置是空格键,去往下一个
            if (userAnswers.get(inputIndex).contains(" ")) {
                inputIndex++;
                inputAnswer(key);
            }
        }
    }

    /**
     * Created on first use and reused for later wrong attempts.
     */
    public MessageDialog mDialog;

    /**
     * 加入用户单词范围
     */
    private void updateWordRange(boolean isRight) {
        // Only mode 0 words with difficulty 1 are added, and only when the range helper allows the
        // word.
        if (questionType == 0 && spellEntity.getWordUtil().getWordDiff() == 1) {
            if (UserRangeDBHelper.getInstance(getContext()).
                    canWordAdd(musicId, uId, spellEntity.getWordUtil().getWordName())) {
                UserRangeDBHelper.getInstance(getContext()).
                        addUserWordRangeEntity(spellEntity.getWordUtil().getWordName(), musicId,
                                uId, spellEntity.getWordUtil().getWordNo(), isRight);
            }
        }
    }

    /**
     * Identifies the page by parent, question, type and position so that listeners can match it.
     */
    private void sendRemoveCheckBroadcast(boolean isSubmit, boolean isRight) {
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER_ACTION);
        intent.putExtra("pId", parentId);
        intent.putExtra("qId", questionId);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        intent.putExtra("isSubmit", isSubmit);
        intent.putExtra("isRight", isRight);
        getContext().sendBroadcast(intent);
    }

    /**
     * The confirm button resets with type 1, keeping correct slots for the second attempt; the
     * dialog has no cancel button and ignores outside touches.
     */
    private void showMessageDialog(String str, String url) {
        if (mDialog == null) {
            mDialog = new MessageDialog(getActivity(), getString(R.string.tip), getString(R.string.confirm), Gravity.CENTER);
            mDialog.setCancelVisibility(View.GONE);
            mDialog.setTouchOutside(false);
            mDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onCancelClick(int type) {

                }

                @Override
                public void onSureClick() {
                    promptText.setVisibility(View.INVISIBLE);
                    resetQuestion(1);
                }
            });
        }
        mDialog.show();
        mDialog.initData(str);
        mDialog.setRootSoundTv(url);
    }

    // 更新列表中的分数
    private void updateScore(double s) {
        // Raises the stored score of the first matching record that is lower than the new score,
        // then refreshes the status text. An equal or higher stored score is left alone.
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                if (listBean.getQid().equals(buildSubmitId()) && addType == listBean.getAdd_type()) {
                    if (listBean.getScore() < s) {
                        listBean.setScore(s);
                        updateSubmitText();
                        break;
                    }
                }
            }
        }
    }

    // 分享题目
    private void shareQuestion() {
        // Share ids leave out musicId and tId: mode 0 uses suffixes[0], mode 1 uses suffixes[2],
        // and modes 2 and 3 use suffixes[1].
        String id;
        if (questionType == 0) {
            id = parentId + questionId + suffixes[0];
        } else if (questionType == 1) {
            id = parentId + questionId + suffixes[2];
        } else {
            id = parentId + questionId + suffixes[1];
        }
        String questionName = Utils.getQuestionName(parentId + questionId, subjectCode);
        SendBroadcastUtil.sendShareBroadcast(getContext(),
                id, questionName, parentId, questionId);
    }

    /**
     * When the page becomes visible in mode 3 with subject "0" or "18", waits 200 ms and then
     * hides or shows the keyboard by submit state.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (keyboardUtil != null && isVisibleToUser) {
            if ("0".equals(subjectCode)|| "18".equals(subjectCode)) {
                if (questionType == 3) {
                    new CountDownTimer(200, 200) {

                        @Override
                        public void onFinish() {
                            if (isSubmitted) {
                                hideKeyboard();
                            } else {
                                showKeyboard();
                            }
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {

                        }
                    }.start();
                }
            }
        }
    }

    /**
     * On resume, reopens the keyboard after 200 ms for a visible, unsubmitted mode 3 page with
     * subject "0" or "18".
     */
    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser) {
            if (!isSubmitted) {
                if (questionType == 3) {
                    if ("0".equals(subjectCode)|| "18".equals(subjectCode)) {
                        new CountDownTimer(200, 200) {

                            @Override
                            public void onFinish() {
                                showKeyboard();
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {

                            }
                        }.start();
                    }
                }
            }
        }
    }
}
