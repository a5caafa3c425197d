/*
 * Shows one word of a spelling exercise as a pager page and runs its answer, check, score and redo
 * cycle. The mode read from the SpellEntity picks the input. Modes 0, 2 and 3 share spellEntity's
 * answers and use a fill grid with tappable options, a handwriting pad or a popup keyboard. Mode 1
 * instead arranges letter pieces in a flowing RecyclerView. User input is written straight into
 * lists owned by the entity, so the entity holds the page's state. Broadcasts that name pId, qId,
 * type and page position drive the page: SURE checks and scores, REDO resets, POP feeds keyboard
 * input, WORD_SET reloads the mode and ANMI animates the prompt icon. After each submit or redo
 * the page answers with a REMOVE_CHECK_ANSWER broadcast.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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

import com.sinovoice.hcicloudsdk.common.Session;
import com.sinovoice.hcicloudsdk.common.hwr.HwrConfig;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ImageEditorActivity;
import com.alvonor.yctlw.adapter.HandwrittenAdapter;
import com.alvonor.yctlw.adapter.SpellChildFragmentFillAdapter;
import com.alvonor.yctlw.adapter.WordOptionAdapter;
import com.alvonor.yctlw.adapter.WordSpellAdapter;
import com.alvonor.yctlw.dao.db.UserRangeDBHelper;
import com.alvonor.yctlw.entity.SpellEntity;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.HandwrittenHelper;
import com.alvonor.yctlw.utils.JapanReviewDataHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MyItemTouchHelperCallback;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.PopupKeyboardUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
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

import java.util.List;

public class WordSpellChildFragment extends Fragment implements View.OnClickListener, MyItemTouchHelperCallback.MoveCallBack {

    /**
     * Page index within the pager; a broadcast must carry this value (as pagePosition, or as pager
     * for WORD_SET) before it is acted on.
     */
    private int pagePosition;
    private int type;
    private String uId;
    private String pId;
    private String qId;
    private String[] lIds;
    /**
     * Expected piece per cell; mode 1 takes them from SpellModel2Entity, the other modes from
     * spellEntity.getAnswers().
     */
    private List<String> answers;
    /**
     * List owned by spellEntity, so every edit here changes the entity directly; FlowAdapter and
     * the touch helper callback hold the same list object, which is why clearing and refilling
     * happen in place.
     */
    private List<String> uswerAnswers;
    /**
     * One list of choices per answer cell, looked up with wordIndex.
     */
    private List<List<String>> options;
    private boolean isSubmit;
    private TextView wordPrompt;
    /**
     * Current cell of the fill grid; -1 until initModel or initWordIndex chooses a cell.
     */
    private int wordIndex = -1;
    private MyGridView gridView;
    private TextView wordWordTransla;
    private GridView optionGridView;
    private ImageView wordAnswerBg;
    private SpellChildFragmentFillAdapter spellChildFragmentFillAdapter;
    private WordOptionAdapter wordOptionAdapter;
    private Button error;
    private boolean isDoubleClick;
    /**
     * Selected cell in the mode 1 arrangement, moved by the arrow buttons, by single taps and by
     * each piece placed.
     */
    private int movePosition;
    private LinearLayout moveBg;
    private ImageView moveLeft;
    private ImageView moveRight;
    private MyRecyclerView myRecyclerView;
    private FlowAdapter flowAdapter;
    private WordSpellAdapter wordSpellAdapter;
    private GridView optionGrid2;
    private MyItemTouchHelperCallback myItemTouchHelperCallback;
    private TextView userAnswerTv;
    private ImageView moveDown;
    private TextView rootSound;
    private TextView rootMean;
    private RelativeLayout signatureBg;
    private SignaturePad signaturePad;
    private String nId;
    private RecyclerView horizontalListView;
    private boolean isVisibleToUser;
    private PopupKeyboardUtil popupKeyboardUtil;
    private ImageButton deleteSpellBt;
    private HandwrittenHelper handwrittenHelper;
    private HandwrittenAdapter handwrittenAdapter;
    private Button share;
    private Button clearTv;
    private TextView grid2Explain;
    private int sType;
    private TextView userSubmitTv;
    private List<UserSubmitGson.ListBean> userSubmitList;
    private CountDownTimer countDownTimer;
    private ImageView wordPromptIv;
    /**
     * Input mode 0 to 3 derived in initModel; nearly every branch in this class keys on it.
     */
    private int isRapidlyListen;
    /**
     * True when the last check found the answer wrong; it is set before the submit helpers run
     * because initAnswerBg, initSubmit and initScore all read it.
     */
    private boolean isShowErrorAnswerBg;
    /**
     * One entry of lIds picked in initModel and joined into the submit id by getSubmitType.
     */
    private String lId;
    private int model;
    /**
     * Consulted only for nIds other than 0 and 18 in mode 0: when true a cell is fillable if the
     * helper reports Japanese or Chinese text for it, otherwise only even-indexed cells are.
     */
    private boolean isFill;
    private int addType;
    private SpellEntity spellEntity;
    private LinearLayout userAnswerBg;
    private String musicTitle;
    private MessageDialog errorMessageDialog;
    private double userCapacity;
    /**
     * Tries left on a type 0 page: the first wrong check drops it from 2 to 1 and asks for a
     * retry, and the next wrong check is submitted as wrong.
     */
    private int spNum = 2;
    private String mId;
    private int clearanceNum;
    private double questionScore;

    public WordSpellChildFragment() {
    }

    /**
     * Values go into fields rather than fragment arguments, so a fragment rebuilt by the system
     * through the empty constructor has a null spellEntity, and onCreateView then returns the bare
     * layout.
     */
    public static WordSpellChildFragment newInstance(int i, String musicTitle, String mId, int type, String uId, String pId, String qId, String[] lIds, int sType, int model, int addType, SpellEntity spellEntity, String nId, AccountInfo accountInfo, HwrConfig hwrConfig, Session session, PopupKeyboardUtil popupKeyboardUtil, int clearanceNum, double userCapacity, List<UserSubmitGson.ListBean> userSubmitList, double questionScore) {
        WordSpellChildFragment wordSpellChildFragment = new WordSpellChildFragment();
        wordSpellChildFragment.pagePosition = i;
        wordSpellChildFragment.mId = mId;
        wordSpellChildFragment.type = type;
        wordSpellChildFragment.uId = uId;
        wordSpellChildFragment.pId = pId;
        wordSpellChildFragment.qId = qId;
        wordSpellChildFragment.lIds = lIds;
        wordSpellChildFragment.sType = sType;
        wordSpellChildFragment.model = model;
        wordSpellChildFragment.addType = addType;
        wordSpellChildFragment.spellEntity = spellEntity;
        wordSpellChildFragment.musicTitle = musicTitle;
        wordSpellChildFragment.nId = nId;
        wordSpellChildFragment.questionScore = questionScore;
        wordSpellChildFragment.popupKeyboardUtil = popupKeyboardUtil;
        wordSpellChildFragment.clearanceNum = clearanceNum;
        wordSpellChildFragment.userCapacity = userCapacity;
        wordSpellChildFragment.userSubmitList = userSubmitList;
        return wordSpellChildFragment;
    }

    /**
     * Action of the status broadcast sent after each submit or redo; sendRedoOrSureBroadcast lists
     * its extras.
     */
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.WordSpellChildFragment.REMOVE_CHECK_ANSWER";
    private long startTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_spell_child, container, false);
        // Registering before the null check keeps it paired with the unregister in onDestroyView,
        // which runs whether or not the page was filled in.
        registerMyReceiver();
        if (spellEntity == null)
            return view;
        WordUtil wordUtil = spellEntity.getWordUtil();
        // initView comes first because initModel sets visibility on these views, and the adapters
        // below depend on the lists and wordIndex that initModel chooses.
        initView(view);
        // isFill decides which cells are fillable in mode 0 for nIds other than 0 and 18.
        isFill = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkHaveCnOrJa(wordUtil.getWordName());
        initModel();
        spellChildFragmentFillAdapter = new SpellChildFragmentFillAdapter(getContext(), uswerAnswers, wordIndex, isSubmit, answers, isRapidlyListen == 0, nId, wordUtil);
        gridView.setAdapter(spellChildFragmentFillAdapter);
        L.d(wordUtil.getWordName());
        wordOptionAdapter = new WordOptionAdapter(options.get(wordIndex), getContext(), isRapidlyListen == 0);
        optionGridView.setAdapter(wordOptionAdapter);
        wordPrompt.setText(wordUtil.getWordName() + "  " + wordUtil.getWordPhonogram());
        wordWordTransla.setText(wordUtil.getWordTranslate());
        rootMean.setText(spellEntity.getRoot_meaning());
        // Drops the text up to and including the first "<br />" (6 characters), then any further
        // leading breaks: "x<br /><br />y" becomes "<br />y" and then "y". Text without a break is
        // shown as it is.
        String rSound = wordUtil.getRoot_sound();
        if (!TextUtils.isEmpty(rSound) && rSound.contains("<br />")) {
            rSound = rSound.substring(rSound.indexOf("<br />") + 6).trim();
            while (rSound.startsWith("<br />")) {
                rSound = rSound.substring(6).trim();
            }
        }
        rootSound.setText(Utils.getOriSpanned(rSound));

        // The piece grid is given the entity's addAnswersPositions list, so pieces placed earlier
        // stay marked as used.
        wordSpellAdapter = new WordSpellAdapter(getContext(), spellEntity.getSpellModel2Entity().getOptions(), spellEntity.getSpellModel2Entity().getAddAnswersPositions());
        optionGrid2.setAdapter(wordSpellAdapter);
        /**
         * 创建管理器对象
         */
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        myRecyclerView.addItemDecoration(new SpaceItemDecoration2((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics())));
        /**
         * 给RecyclerView设置管理器
         */
        myRecyclerView.setLayoutManager(flowLayoutManager);
        // The adapter holds the same list object as uswerAnswers, so edits show up on the next
        // redraw.
        flowAdapter = new FlowAdapter(uswerAnswers);
        /**
         * 给RecyclerView设置适配器
         */
        myRecyclerView.setAdapter(flowAdapter);
        // The callback receives the same user-answer list and the same used-position list, so its
        // moves land in the entity and in FlowAdapter; onMove below refreshes the joined text
        // after each one.
        myItemTouchHelperCallback = new MyItemTouchHelperCallback(uswerAnswers, flowAdapter, spellEntity.getSpellModel2Entity().getAddAnswersPositions(), getContext(), 8);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        myItemTouchHelperCallback.setMoveCallBack(this);
        myItemTouchHelperCallback.setCanMove(false);
        itemTouchHelper.attachToRecyclerView(myRecyclerView);
        // Only nId 17 builds the handwriting candidate strip and the recognizer; the pad's onClear
        // sends its stroke points to that recognizer.
        if ("17".equals(nId)) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.A2));
            textView.setTextSize(18);
            textView.setText("请在下方空白手写板写入对应日文");
            /**
             *
             * LinearLayoutManager.VERTICAL：垂直方向
             * LinearLayoutManager.HORIZONTAL：水平方向
             */
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            //横向布局
            horizontalListView.setLayoutManager(layoutManager1);
            handwrittenAdapter = new HandwrittenAdapter(R.layout.word_signture_adapter, null);
            handwrittenAdapter.setEmptyView(textView);
            // Tapping a candidate writes it into the current cell, advances the cell, empties the
            // strip and shows the choices for the new cell.
            handwrittenAdapter.setOnItemClickListener((adapter, view1, position) -> {
                String recognitResult = handwrittenAdapter.getItem(position);
                if (!TextUtils.isEmpty(recognitResult)) {
                    setOptionClick(recognitResult);
                    handwrittenAdapter.setNewData(null);
                    wordOptionAdapter.initData(options.get(wordIndex));
                }
            });
            horizontalListView.setAdapter(handwrittenAdapter);

            handwrittenHelper = new HandwrittenHelper(new HandwrittenHelper.ResultListener() {

                @Override
                public void onSuccess(List<String> strings) {
                    // When the expected answer for the current cell is among the recognized
                    // strings, it is filled in at once; all candidates are still listed so another
                    // one can be picked.
                    String recognitResult = answers.get(wordIndex);
                    if (strings.contains(recognitResult)) {
                        setOptionClick(recognitResult);
                        wordOptionAdapter.initData(options.get(wordIndex));
                    }
                    handwrittenAdapter.setNewData(strings);
                }

                @Override
                public void onFail(String errorStr) {
                    L.t(getContext(), errorStr);
                }
            });
            handwrittenHelper.setMulti(0);
        }
        // The hint under the piece grid is worded by nId: nIds 0 and 18 use one wording and every
        // other nId uses the second.
        if ("0".equals(nId) || "18".equals(nId)) {
            grid2Explain.setText("双击长方形可清空对应字母");
        } else {
            grid2Explain.setText("双击长方形可清空对应假名");
        }
        return view;
    }

    /**
     * Binds the layout's views and attaches every click, touch and signing listener; the handlers
     * read the mode fields that initModel sets afterwards.
     */
    private void initView(View view) {
        gridView = view.findViewById(R.id.dictation_child_grid);
        wordPrompt = view.findViewById(R.id.word_prompt);
        wordWordTransla = view.findViewById(R.id.word_wordTranslate);
        optionGridView = view.findViewById(R.id.word_option_grid);
        wordAnswerBg = view.findViewById(R.id.word_answer_bg);
        error = view.findViewById(R.id.word_error);
        share = view.findViewById(R.id.word_share);
        clearTv = view.findViewById(R.id.word_clear);
        moveBg = view.findViewById(R.id.sentence_sore_fragment_move_bg);
        moveLeft = view.findViewById(R.id.sentence_sort_fragment_move_left);
        moveRight = view.findViewById(R.id.sentence_sort_fragment_move_right);
        myRecyclerView = view.findViewById(R.id.word_spell_user_answer);
        optionGrid2 = view.findViewById(R.id.word_option_grid_2);
        userAnswerTv = view.findViewById(R.id.word_spell_user_answer_tv);
        userAnswerBg = view.findViewById(R.id.word_spell_user_answer_bg);
        grid2Explain = view.findViewById(R.id.word_option_grid_2_explain);
        moveDown = view.findViewById(R.id.sentence_sort_fragment_move_down);
        rootSound = view.findViewById(R.id.word_root_sound);
        rootMean = view.findViewById(R.id.word_root_meaning);
        signatureBg = view.findViewById(R.id.word_signature_bg);
        signaturePad = view.findViewById(R.id.word_signature);
        horizontalListView = view.findViewById(R.id.word_signature_h_s_list);
        deleteSpellBt = view.findViewById(R.id.dictate_delete_spell);
        wordPromptIv = view.findViewById(R.id.word_spell_prompt);
        userSubmitTv = view.findViewById(R.id.user_submit_tv);
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {

            }

            @Override
            public void onClear(List<Short> points) {
                // The recognition helper exists only for nId "17", while the pad also shows for
                // other nIds outside 0 and 18.
                if (handwrittenHelper != null)
                    handwrittenHelper.getWordResult(points, 2);
            }
        });
        userAnswerTv.setOnClickListener(this);
        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            // In mode 0 only fillable cells can be selected, by the same test used in
            // initWordIndex, checkAnswer and setOptionClick: Utils.checkVowel for nIds 0 and 18,
            // the Japanese or Chinese check when isFill, and even indexes otherwise. Other modes
            // accept any cell.
            if (isRapidlyListen == 0) {
                if ("0".equals(nId) || "18".equals(nId)) {
                    if (!Utils.checkVowel(answers.get(position), position)) {
                        return;
                    }
                } else {
                    if (isFill) {
                        boolean ja = JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(position));
                        boolean jiaAnswer = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(position));
                        if (!ja && !jiaAnswer) {
                            return;
                        }
                    } else {
                        if (position % 2 != 0)
                            return;
                    }
                }
            }
            // Picking a cell in mode 3 reopens the popup keyboard, which popShow only does for
            // nIds 0 and 18.
            if (isRapidlyListen == 3) {
                popShow();
            }
            wordIndex = position;
            wordOptionAdapter.initData(options.get(wordIndex));
            spellChildFragmentFillAdapter.initData(uswerAnswers, isRapidlyListen == 0, isSubmit, wordIndex);
        });
        optionGridView.setOnItemClickListener((parent, view1, position, id) -> {
            // Options are ignored once submitted; a pick hides the prompt, fills the current cell
            // and moves on to the next one.
            if (isSubmit)
                return;
            wordPrompt.setVisibility(View.INVISIBLE);
            String recognitResult = (String) wordOptionAdapter.getItem(position);
            setOptionClick(recognitResult);
            wordOptionAdapter.initData(options.get(wordIndex));
        });
        optionGrid2.setOnItemClickListener((parent, view1, position, id) -> {
            // A tap on a used piece, or any tap after submit, does nothing.
            if (spellEntity.getSpellModel2Entity().getAddAnswersPositions().contains(position) || spellEntity.getSpellModel2Entity().isSubmit()) {
            } else {
                // When the selected cell already holds a piece, that piece is returned to the grid
                // first; the new piece then goes into the first empty cell.
                if (!TextUtils.isEmpty(uswerAnswers.get(movePosition))) {
                    moveAnswerInPosition(movePosition);
                }
                String s = (String) wordSpellAdapter.getItem(position);
                wordPrompt.setVisibility(View.INVISIBLE);
                // A piece of two or more characters is refused while any unused single-character
                // piece remains: with pieces [a, bc, d] and only a used, tapping bc is refused
                // because d is still free.
                if (s.length() >= 2) {
                    for (int i = 0; i < spellEntity.getSpellModel2Entity().getOptions().size(); i++) {
                        if (!spellEntity.getSpellModel2Entity().getAddAnswersPositions().contains(i)) {
                            if (((String) wordSpellAdapter.getItem(i)).length() == 1) {
                                L.t(getContext(), "请优先选择单个字母");
                                return;
                            }
                        }
                    }
                }
                // Places the piece, marks its grid position as used, then redraws the grid, the
                // cells, the joined text and the move controls.
                addSpell2UserAnswer(s);
                spellEntity.getSpellModel2Entity().getAddAnswersPositions().add(position);
                wordSpellAdapter.initData(spellEntity.getSpellModel2Entity().getAddAnswersPositions());
                flowAdapter.initList(uswerAnswers);
                initUserAnswerTv();
                initMoveBg();
            }

        });
        // Returning isSubmit consumes touches after a submit, so nothing can be drawn on the pad
        // then.
        signaturePad.setOnTouchListener((v, event) -> {
            return isSubmit;
        });
        moveLeft.setOnClickListener(this);
        moveRight.setOnClickListener(this);
        moveDown.setOnClickListener(this);
        error.setOnClickListener(this);
        share.setOnClickListener(this);
        clearTv.setOnClickListener(this);
        deleteSpellBt.setOnClickListener(this);
        wordPromptIv.setOnClickListener(this);
    }

    /**
     * Derives the mode, lId and the lists this page edits from spellEntity, then sets view
     * visibility. It runs again on WORD_SET, so it also reloads a page that was already set up.
     */
    private void initModel() {
        isRapidlyListen = spellEntity.getQuestionModel();
        // A stored model of -1 is treated as mode 0.
        if (isRapidlyListen == -1) {
            isRapidlyListen = 0;
        }

        // nId 17 swaps modes 0 and 1 and turns every other stored model into 3, so it never runs
        // in mode 2.
        if ("17".equals(nId)) {
            if (isRapidlyListen == 0)
                isRapidlyListen = 1;
            else if (isRapidlyListen == 1) {
                isRapidlyListen = 0;
            } else {
                isRapidlyListen = 3;
            }
        }
        options = spellEntity.getOptions();
        // For stored models 0 and 1, lId follows the stored model rather than the swapped mode.
        // For nId 17, model 0 becomes mode 1 and still takes lIds[0], as model 0 does for other
        // nIds. addType 5 always uses lIds[0].
        if (addType == 5) {
            lId = lIds[0];
        } else if ("17".equals(nId)) {
            if (isRapidlyListen == 1)
                lId = lIds[0];
            else if (isRapidlyListen == 0)
                lId = lIds[2];
            else if (isRapidlyListen == 2)
                lId = lIds[1];
            else if (isRapidlyListen == 3) {
                lId = lIds[3];
            }
        } else {
            if (isRapidlyListen == 0)
                lId = lIds[0];
            else if (isRapidlyListen == 1)
                lId = lIds[2];
            else if (isRapidlyListen == 2)
                lId = lIds[1];
            else if (isRapidlyListen == 3) {
                lId = lIds[3];
            }
        }

        // Mode 1 keeps its own answers, user answers and options in SpellModel2Entity. The other
        // modes share spellEntity.getAnswers() but keep separate user answer lists and submit
        // flags: 1 for mode 0, 2 for mode 2 (its submit flag is 3 outside nIds 0 and 18), 3 for
        // everything else.
        if (isRapidlyListen == 1) {
            isSubmit = spellEntity.getSpellModel2Entity().isSubmit();
            optionGrid2.setVisibility(View.VISIBLE);
            userAnswerBg.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            optionGridView.setVisibility(View.GONE);
            grid2Explain.setVisibility(View.VISIBLE);
            answers = spellEntity.getSpellModel2Entity().getAnswers();
            uswerAnswers = spellEntity.getSpellModel2Entity().getUserAnswers();
            // Mode 1 does not move through cells with wordIndex, but 0 keeps
            // options.get(wordIndex) valid in onCreateView.
            wordIndex = 0;
            initSpell2Data(uswerAnswers, answers, spellEntity.getSpellModel2Entity().getOptions());
            // This is null on the first call from onCreateView, where the callback is built
            // afterwards with the lists chosen here; a WORD_SET reload passes the new lists to it.
            if (myItemTouchHelperCallback != null) {
                myItemTouchHelperCallback.initData(uswerAnswers, spellEntity.getSpellModel2Entity().getAddAnswersPositions());
            }
            signatureBg.setVisibility(View.GONE);
            deleteSpellBt.setVisibility(View.GONE);
            initMoveBg();
        } else {
            deleteSpellBt.setVisibility(View.VISIBLE);
            moveBg.setVisibility(View.GONE);
            optionGrid2.setVisibility(View.GONE);
            userAnswerBg.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            signatureBg.setVisibility(View.VISIBLE);
            // nIds 0 and 18 never show the pad: they use the option grid, or the popup keyboard in
            // mode 3. Other nIds use the option grid only in mode 2 and the pad otherwise.
            if ("0".equals(nId) || "18".equals(nId)) {
                signaturePad.setVisibility(View.GONE);
                horizontalListView.setVisibility(View.GONE);
                if (isRapidlyListen == 3)
                    optionGridView.setVisibility(View.GONE);
                else
                    optionGridView.setVisibility(View.VISIBLE);
            } else {
                if (isRapidlyListen == 2) {
                    optionGridView.setVisibility(View.VISIBLE);
                    signaturePad.setVisibility(View.GONE);
                    horizontalListView.setVisibility(View.GONE);
                } else {
                    optionGridView.setVisibility(View.GONE);
                    signaturePad.setVisibility(View.VISIBLE);
                    horizontalListView.setVisibility(View.VISIBLE);
                }
            }

            answers = spellEntity.getAnswers();
            grid2Explain.setVisibility(View.GONE);
            if (isRapidlyListen == 0) {
                isSubmit = spellEntity.isSubmit1();
                uswerAnswers = spellEntity.getUserAnswers1();
            } else if (isRapidlyListen == 2) {
                // Outside nIds 0 and 18 initSubmit keeps mode 2's flags in slot 3, where
                // WordSpellFragment also reads them.
                isSubmit = "0".equals(nId) || "18".equals(nId) ? spellEntity.isSubmit2() : spellEntity.isSubmit3();
                uswerAnswers = spellEntity.getUserAnswers2();
            } else {
                isSubmit = spellEntity.isSubmit3();
                uswerAnswers = spellEntity.getUserAnswers3();
            }
            // When the adapters already exist, as on WORD_SET, this also refreshes them with the
            // new lists.
            initWordIndex();
        }
        // Both read isSubmit and the mode chosen above.
        initAnswerBg();
        setUserSubmitTv();
    }

    /**
     * Prepares mode 1 data in place. Any option containing a space is replaced by a random
     * two-character string not already among the options. The user list is rebuilt when that
     * happened or when its size differs from answers. Answers containing a space are copied in as
     * fixed cells, and every other cell starts empty, so ["ab", " ", "cd"] gives ["", " ", ""].
     */
    private void initSpell2Data(List<String> uswerAnswers, List<String> answers, List<String> options) {
        boolean isChange = false; //是否需要修改uswerAnswer
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).contains(" ")) {
                isChange = true;
                String r = Utils.getRandomString(2, false);
                while (options.contains(r)) {
                    r = Utils.getRandomString(2, false);
                }
                options.set(i, r);
            }
        }

        if (isChange || uswerAnswers.size() != answers.size()) {
            uswerAnswers.clear();
            for (String answer : answers) {
                if (answer.contains(" ")) {
                    uswerAnswers.add(answer);
                } else {
                    uswerAnswers.add("");
                }
            }
        }
    }

    /**
     * Puts the piece into the first empty cell and moves the selection one step, clamped to the
     * last cell: with 3 cells and movePosition 2 it goes to 3 and back to 2. When no cell is empty
     * nothing changes.
     */
    private void addSpell2UserAnswer(String s) {
        for (int i = 0; i < uswerAnswers.size(); i++) {
            if (TextUtils.isEmpty(uswerAnswers.get(i))) {
                uswerAnswers.set(i, s);
                movePosition++;
                if (movePosition == uswerAnswers.size())
                    movePosition--;
                break;
            }
        }
    }

    /**
     * Picks the cell to edit first. Modes other than 0 take the first cell that differs from its
     * answer. Mode 0 for nIds 0 and 18 takes the first unmatched cell that passes
     * Utils.checkVowel, and other nIds take the first fillable cell whether filled or not. When
     * nothing is found wordIndex keeps its value, and a -1 turns into 0 at the end.
     */
    private void initWordIndex() {
        if (isRapidlyListen != 0) {
            for (int i = 0; i < answers.size(); i++) {
                if (!uswerAnswers.get(i).equals(answers.get(i))) {
                    wordIndex = i;
                    break;
                }
            }
        } else {
            if ("0".equals(nId) || "18".equals(nId)) {
                L.d("------" + spellEntity.getWordUtil().getWordName());
                for (int i = 0; i < answers.size(); i++) {
                    if (Utils.checkVowel(answers.get(i), i)) {
                        if (!uswerAnswers.get(i).equals(answers.get(i))) {
                            wordIndex = i;
                            break;
                        }
                    }
                }
                // When every checkVowel cell already matches, the previous index is kept only if
                // it passes the test too; otherwise the first passing cell is chosen.
                if (wordIndex != -1 && !Utils.checkVowel(answers.get(wordIndex), wordIndex)) {
                    for (int i = 0; i < answers.size(); i++) {
                        if (Utils.checkVowel(answers.get(i), i)) {
                            wordIndex = i;
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < answers.size(); i++) {
                    if (isFill) {
                        if (JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(i)) || JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(i))) {
                            wordIndex = i;
                            break;
                        }
                    } else {
                        if (i % 2 == 0) {
                            wordIndex = i;
                            break;
                        }
                    }
                }
            }
        }

        // The adapters are null on the first call from onCreateView; they are built just after
        // with the index chosen here.
        if (spellChildFragmentFillAdapter != null && wordOptionAdapter != null) {
            spellChildFragmentFillAdapter.initData(uswerAnswers, isRapidlyListen == 0, isSubmit, wordIndex);
            wordOptionAdapter.initModle(options.get(wordIndex), isRapidlyListen == 0);
        }
        if (wordIndex == -1)
            wordIndex = 0;
    }

    /**
     * Shows the mode 1 answer as one line, with _ for each empty cell: ["a", "", "c"] gives "a_c".
     */
    private void initUserAnswerTv() {
        String s = "";
        for (String answerStr : uswerAnswers) {
            if (TextUtils.isEmpty(answerStr))
                answerStr = "_";
            s = s + answerStr;
        }
        userAnswerTv.setText(s);
    }

    /**
     * Stores the submit flag in the entity slot for the current mode and marks it right only when
     * a correct answer is submitted; unsubmitting clears right. Mode 2 writes slot 2 only for nIds
     * 0 and 18 and slot 3 elsewhere, which matches where initModel reads it.
     */
    private void initSubmit(boolean submit) {
        if (!"0".equals(nId) && !"18".equals(nId)) {
            if (isRapidlyListen == 0) {
                spellEntity.setSubmit1(submit);
                if (submit) {
                    if (isShowErrorAnswerBg) {
                        spellEntity.setRight1(false);
                    } else {
                        spellEntity.setRight1(true);
                    }
                } else {
                    spellEntity.setRight1(false);
                }
            } else if (isRapidlyListen == 1) {
                spellEntity.getSpellModel2Entity().setSubmit(submit);
                if (submit) {
                    if (isShowErrorAnswerBg) {
                        spellEntity.getSpellModel2Entity().setRight(false);
                    } else {
                        spellEntity.getSpellModel2Entity().setRight(true);
                    }
                } else {
                    spellEntity.getSpellModel2Entity().setRight(false);
                }
            } else {
                spellEntity.setSubmit3(submit);
                if (submit) {
                    if (isShowErrorAnswerBg) {
                        spellEntity.setRight3(false);
                    } else {
                        spellEntity.setRight3(true);
                    }
                } else {
                    spellEntity.setRight3(false);
                }
            }
        } else {
            if (isRapidlyListen == 0) {
                spellEntity.setSubmit1(submit);
                if (submit) {
                    if (isShowErrorAnswerBg) {
                        spellEntity.setRight1(false);
                    } else {
                        spellEntity.setRight1(true);
                    }
                } else {
                    spellEntity.setRight1(false);
                }
            } else if (isRapidlyListen == 1) {
                spellEntity.getSpellModel2Entity().setSubmit(submit);
                if (submit) {
                    if (isShowErrorAnswerBg) {
                        spellEntity.getSpellModel2Entity().setRight(false);
                    } else {
                        spellEntity.getSpellModel2Entity().setRight(true);
                    }
                } else {
                    spellEntity.getSpellModel2Entity().setRight(false);
                }
            } else if (isRapidlyListen == 2) {
                spellEntity.setSubmit2(submit);
                if (submit) {
                    if (isShowErrorAnswerBg) {
                        spellEntity.setRight2(false);
                    } else {
                        spellEntity.setRight2(true);
                    }
                } else {
                    spellEntity.setRight2(false);
                }
            } else {
                spellEntity.setSubmit3(submit);
                if (submit) {
                    if (isShowErrorAnswerBg) {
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
     * Runs after a submit. On a type 0 page it stores the mode's score, which is getScore() when
     * right and 0 when wrong. It uploads that score with OkhttpUtil as the submit id, a dash and
     * the score, and raises the cached best in userSubmitList. A wrong type 0 answer is passed to
     * addOrRemoveErrorSpellQuestionUtil with true; on other types a right answer is passed with
     * false.
     */
    private void initScore() {
        if (type == 0) {
            double score = 0;
            if (isRapidlyListen == 0) {
                if (isSubmit) {
                    if (isShowErrorAnswerBg)
                        spellEntity.setScore1(0);
                    else
                        spellEntity.setScore1(getScore());
                } else {
                    spellEntity.setScore1(0);
                }
                score = spellEntity.getScore1();
            } else if (isRapidlyListen == 1) {
                if (isSubmit) {
                    if (isShowErrorAnswerBg)
                        spellEntity.getSpellModel2Entity().setScore(0);
                    else
                        spellEntity.getSpellModel2Entity().setScore(getScore());
                } else {
                    spellEntity.getSpellModel2Entity().setScore(0);
                }
                score = spellEntity.getSpellModel2Entity().getScore();
            } else if (isRapidlyListen == 2) {
                if (isSubmit) {
                    if (isShowErrorAnswerBg)
                        spellEntity.setScore2(0);
                    else
                        spellEntity.setScore2(getScore());
                } else {
                    spellEntity.setScore2(0);
                }
                score = spellEntity.getScore2();
            } else if (isRapidlyListen == 3) {
                if (isSubmit) {
                    if (isShowErrorAnswerBg)
                        spellEntity.setScore3(0);
                    else
                        spellEntity.setScore3(getScore());
                } else {
                    spellEntity.setScore3(0);
                }
                score = spellEntity.getScore3();
            }

            if (type == 0) {
                String tId = getSubmitType();
                OkhttpUtil.submitOneQuestion(tId + "-" + score, addType);
                setNewSubmitScore(score);
            }
            // A capacity grant happens at most once per entity, only after a correct answer and
            // only when saved results are at hand.
            if (!isShowErrorAnswerBg) {
                if (!spellEntity.isSubmitCapacity() && userSubmitList != null) {
                    // The four ids are the submit ids for modes 0, 1, 2 and 3 on nIds other than
                    // 17 (lIds[0], [2], [1], [3]). Each saved result counts toward the first id it
                    // matches, keeping the highest rights seen per id.
                    String markId1 = mId + pId + qId + lIds[0] + spellEntity.gettId();
                    String markId2 = mId + pId + qId + lIds[2] + spellEntity.gettId();
                    String markId3 = mId + pId + qId + lIds[1] + spellEntity.gettId();
                    String markId4 = mId + pId + qId + lIds[3] + spellEntity.gettId();
                    int rights1 = 0;
                    int rights2 = 0;
                    int rights3 = 0;
                    int rights4 = 0;
                    for (UserSubmitGson.ListBean listBean : userSubmitList) {
                        if (listBean.getQid().equals(markId1) && listBean.getRights() > rights1) {
                            rights1 = listBean.getRights();
                        } else if (listBean.getQid().equals(markId2) && listBean.getRights() > rights2) {
                            rights2 = listBean.getRights();
                        } else if (listBean.getQid().equals(markId3) && listBean.getRights() > rights3) {
                            rights3 = listBean.getRights();
                        } else if (listBean.getQid().equals(markId4) && listBean.getRights() > rights4) {
                            rights4 = listBean.getRights();
                        }
                    }
                    // && binds tighter than ||, so the grant needs addType 3 with rights1 of at
                    // least 8, or at least 2 in all four ids; rights of 2, 3, 2 and 0 do not
                    // qualify. Other nIds need 6 in the first case and do not require rights3 in
                    // the second.
                    if ("0".equals(nId) || "18".equals(nId)) {
                        if (addType == 3 && rights1 >= 8 || rights1 >= 2 && rights2 >= 2 && rights3 >= 2 && rights4 >= 2) {
                            spellEntity.setSubmitCapacity(true);
                            QuestionGroupsDataHelper.submitCapacity(0.3);
                        }
                    } else {
                        if (addType == 3 && rights1 >= 6 || rights1 >= 2 && rights2 >= 2 && rights4 >= 2) {
                            spellEntity.setSubmitCapacity(true);
                            QuestionGroupsDataHelper.submitCapacity(0.3);
                        }
                    }
                }
            }
            if (isShowErrorAnswerBg) {
                QuestionGroupsDataHelper.addOrRemoveErrorSpellQuestionUtil(getContext(), pId, qId, sType, addType, uId, spellEntity, true, mId);
            }
        } else {
            if (!isShowErrorAnswerBg) {
                QuestionGroupsDataHelper.addOrRemoveErrorSpellQuestionUtil(getContext(), pId, qId, sType, addType, uId, spellEntity, false, mId);

            }
        }
    }

    /**
     * Returns true when the answer is wrong, and a size mismatch counts as wrong. Mode 0 compares
     * only fillable cells, by the same per-nId test used for selection, so cells the user cannot
     * select need no input. Other modes compare every cell.
     */
    private boolean checkAnswer() {
        if (uswerAnswers.size() == answers.size()) {
            for (int i = 0; i < answers.size(); i++) {
                if (isRapidlyListen == 0) {
                    if ("0".equals(nId) || "18".equals(nId)) {
                        if (Utils.checkVowel(answers.get(i), i)) {
                            if (!answers.get(i).equals(uswerAnswers.get(i)))
                                return true;
                        }
                    } else {
                        if (isFill) {
                            boolean ja = JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(i));
                            boolean jiaAnswer = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(i));
                            if (ja || jiaAnswer) {
                                if (!answers.get(i).equals(uswerAnswers.get(i))) {
                                    return true;
                                }
                            }
                        } else {
                            if (i % 2 == 0 && !answers.get(i).equals(uswerAnswers.get(i))) {
                                return true;
                            }
                        }
                    }
                } else {
                    if (!answers.get(i).equals(uswerAnswers.get(i))) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * After a submit it reveals the prompt and the root meaning and shows the right or wrong
     * background chosen by isShowErrorAnswerBg; before a submit it hides the background and the
     * meaning.
     */
    private void initAnswerBg() {
        if (isSubmit) {
            wordPrompt.setVisibility(View.VISIBLE);
            if (isShowErrorAnswerBg) {
                wordAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            } else {
                wordAnswerBg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            }
            wordAnswerBg.setVisibility(View.VISIBLE);
            rootMean.setVisibility(View.VISIBLE);
        } else {
            wordAnswerBg.setVisibility(View.GONE);
            rootMean.setVisibility(View.GONE);
        }
        initRootSound();
    }

    /**
     * Decides whether the root-sound hint shows. It stays hidden when questionScore is below 50
     * and shows after a submit. Before a submit, mode 0 shows it when the word's number exceeds
     * userCapacity; getWordNo must hold an integer string or parseInt throws. Otherwise addType 5
     * shows it up to a capacity of 2000 and decides by length or checkVowel count beyond that.
     * Other addTypes show it for names of three or more characters.
     */
    private void initRootSound() {
        if (questionScore < 50) {
            rootSound.setVisibility(View.GONE);
        } else {
            if (isSubmit) {
                rootSound.setVisibility(View.VISIBLE);
            } else {
                if (isRapidlyListen == 0 && Integer.parseInt(spellEntity.getWordUtil().getWordNo()) > userCapacity) {
                    rootSound.setVisibility(View.VISIBLE);
                } else {
                    if (addType == 5) {
                        double capacity = userCapacity;
                        if (capacity <= 2000) {
                            rootSound.setVisibility(View.VISIBLE);
                        } else {
                            int vowelSize = 0;
                            for (int i = 0; i < spellEntity.getAnswers().size(); i++) {
                                if (Utils.checkVowel(spellEntity.getAnswers().get(i), i)) {
                                    vowelSize++;
                                }
                            }
                            // With addType 5 and capacity 3000, mode 2 shows the hint for names
                            // longer than five characters. Mode 1 with two checkVowel cells in
                            // getAnswers() leaves it hidden, and three cells would show it.
                            if (isRapidlyListen == 2 && spellEntity.getWordUtil().getWordName().length() > 5) {
                                rootSound.setVisibility(View.VISIBLE);
                            } else {
                                if (isRapidlyListen == 0 || isRapidlyListen == 1) {
                                    if (vowelSize >= 3) {
                                        rootSound.setVisibility(View.VISIBLE);
                                    } else {
                                        rootSound.setVisibility(View.GONE);
                                    }
                                } else {
                                    rootSound.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        if (spellEntity.getWordUtil().getWordName().length() >= 3) {
                            rootSound.setVisibility(View.VISIBLE);
                        } else {
                            rootSound.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * The receiver is registered on the activity and removed in onDestroyView, so each created
     * view registers once. On API 33 and later RECEIVER_NOT_EXPORTED keeps broadcasts from other
     * apps out.
     */
    private void registerMyReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.yctlw.ycwy.fragment.WordSpellFragment.SURE");
        myIntentFilter.addAction("com.yctlw.ycwy.fragment.WordSpellFragment.REDO");
        myIntentFilter.addAction("com.yctlw.ycwy.views.WordSetDialog.WORD_SET");
        myIntentFilter.addAction("com.yctlw.ycwy.fragment.WordSpellFragment.POP");
        myIntentFilter.addAction("com.yctlw.ycwy.fragment.WordSpellFragment.ANMI");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(myReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(myReceiver, myIntentFilter);
        }
    }

    /**
     * Each action except WORD_SET is handled only when pId, qId, type and pagePosition in the
     * intent match this page; the pId extra must be present because equals is called on it.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.WordSpellFragment.SURE")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("pagePosition", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");

                if (pId.equals(WordSpellChildFragment.this.pId) && WordSpellChildFragment.this.qId.equals(qId) && WordSpellChildFragment.this.type == type && pagePosition == position) {
                    // A page that is already submitted ignores further SURE broadcasts.
                    if (!isSubmit) {
                        boolean isShowErrorAnswerBg = checkAnswer();
                        if (WordSpellChildFragment.this.type == 0) {
                            // On a type 0 page, the first wrong check uses up a try and shows the
                            // retry dialog without submitting. Once spNum is 1, a wrong answer is
                            // submitted. Other types submit on the first check.
                            if (spNum != 1 && isShowErrorAnswerBg) {
                                spNum--;
                                String rootSound = spellEntity.getWordUtil().getRoot_sound();
                                initErrorMessageDialog("答题错误,剩余" + spNum + "次机会", rootSound);

                                return;
                            }
                        }
                        // The outcome is stored before the helpers below, which all read it.
                        WordSpellChildFragment.this.isShowErrorAnswerBg = isShowErrorAnswerBg;
                        isSubmit = true;
                        initAnswerBg();
                        initSubmit(isSubmit);
                        initScore();
                        // Mode 1 redraws the piece cells, which colour by match after submit;
                        // other modes redraw the fill grid with the new submit flag.
                        if (isRapidlyListen == 1) {
                            flowAdapter.notifyDataSetChanged();
                        } else {
                            spellChildFragmentFillAdapter.initData(uswerAnswers, isRapidlyListen == 0, isSubmit, wordIndex);
                        }
                        // Only a right answer on the first try, with spNum still 2, adds the word
                        // to the range with the isSpuer flag set.
                        if (!WordSpellChildFragment.this.isShowErrorAnswerBg && spNum == 2) {
                            addWordToRange(true);
                        }
                        // Reports that the page is submitted and whether it is right.
                        sendRedoOrSureBroadcast(isSubmit, !WordSpellChildFragment.this.isShowErrorAnswerBg);
                        StartIntentConfig.checkToMainShareIntent(getContext(), musicTitle, mId, "01011");
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.WordSpellFragment.REDO")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("pagePosition", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(WordSpellChildFragment.this.pId) && WordSpellChildFragment.this.qId.equals(qId) && WordSpellChildFragment.this.type == type && pagePosition == position) {
                    // Only a submitted page can be redone. redoQuestion(0) empties every cell and
                    // clears the submit state, so the broadcast after it reports isSubmit false
                    // and isRight true.
                    if (isSubmit) {
                        spNum = 2;
                        wordPrompt.setVisibility(View.INVISIBLE);
                        redoQuestion(0);
                        sendRedoOrSureBroadcast(isSubmit, !WordSpellChildFragment.this.isShowErrorAnswerBg);
                    }
                }

            } else if (intent.getAction().equals("com.yctlw.ycwy.views.WordSetDialog.WORD_SET")) {
                // WORD_SET is matched on the "pager" extra alone. It reloads the mode from the
                // entity and resets the tries; a page rebuilt without its entity ignores it.
                int pager = intent.getIntExtra("pager", -1);
                if (pager == pagePosition && spellEntity != null) {
                    initModel();
                    spNum = 2;
                    wordPrompt.setVisibility(View.INVISIBLE);
                    // Both adapters and the piece cells are given the lists reloaded by initModel.
                    spellChildFragmentFillAdapter.initData(answers);
                    spellChildFragmentFillAdapter.initData(uswerAnswers, isRapidlyListen == 0, isSubmit, wordIndex);
                    flowAdapter.initList(uswerAnswers);
                    if (isRapidlyListen == 3) {
                        popShow();
                    } else {
                        popHide();
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.WordSpellFragment.POP")) {
                // Popup keyboard input for the current cell: putType 0 types text, 1 deletes, and
                // 2 copies the answer only when it is blank, then advances. Other values only
                // refresh the grid.
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("pagePosition", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(WordSpellChildFragment.this.pId) && WordSpellChildFragment.this.qId.equals(qId) && WordSpellChildFragment.this.type == type && pagePosition == position) {
                    if (!isSubmit) {
                        wordPrompt.setVisibility(View.INVISIBLE);
                        int putType = intent.getIntExtra("putType", -1);
                        if (putType == 0) {
                            String inputPop = intent.getStringExtra("inputPop");
                            uswerAnswers.set(wordIndex, inputPop);
                            // At the last cell the text is kept, the keyboard closes and wordIndex
                            // stays on that cell.
                            if (wordIndex < answers.size() - 1)
                                wordIndex++;
                            else {
                                //隐藏popu
                                popHide();
                                spellChildFragmentFillAdapter.notifyDataSetChanged();
                                return;
                            }
                        } else if (putType == 1) {
                            // Deleting from an empty cell steps back first, so repeated deletes
                            // walk left; at cell 0 the cell is just cleared.
                            if (TextUtils.isEmpty(uswerAnswers.get(wordIndex)) && wordIndex > 0) {
                                wordIndex--;
                            }
                            uswerAnswers.set(wordIndex, "");
                        } else if (putType == 2) {
                            // A blank answer, such as a single space, is copied in so the cell
                            // matches in checkAnswer; a cell with a real answer is left for the
                            // user.
                            String s = answers.get(wordIndex);
                            if (TextUtils.isEmpty(s.trim())) {
                                uswerAnswers.set(wordIndex, s);
                            }
                            if (wordIndex < answers.size() - 1)
                                wordIndex++;
                            else {
                                //隐藏popu
                                popHide();
                                return;
                            }
                        }
                        spellChildFragmentFillAdapter.initData(uswerAnswers, isRapidlyListen == 0, isSubmit, wordIndex);
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.WordSpellFragment.ANMI")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("pagePosition", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(WordSpellChildFragment.this.pId) && WordSpellChildFragment.this.qId.equals(qId) && WordSpellChildFragment.this.type == type && position == pagePosition) {
                    // Plays the sound animation on the prompt icon of the matching page.
                    Animation cutOffAnim = AnimationUtils.loadAnimation(getContext(), R.anim.s_sound_anim);
                    wordPromptIv.startAnimation(cutOffAnim);
                }
            }
        }
    };

    private void dataRedo(int type) {
        // type 0 empties every cell. Any other type keeps the cells that already match and empties
        // the rest. In mode 1 the option that fills a kept cell is also added to addAnswersPositions.
        for (int i = 0; i < uswerAnswers.size(); i++) {
            if (type == 0) {
                uswerAnswers.set(i, "");
            } else {
                if (!uswerAnswers.get(i).equals(answers.get(i))) {
                    uswerAnswers.set(i, "");
                } else {
                    if (isRapidlyListen == 1) {
                        List<Integer> used = spellEntity.getSpellModel2Entity().getAddAnswersPositions();
                        List<String> pieces = spellEntity.getSpellModel2Entity().getOptions();
                        for (int j = 0; j < pieces.size(); j++) {
                            if (pieces.get(j).equals(uswerAnswers.get(i)) && !used.contains(j)) {
                                used.add(j);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the choice into the current cell and moves to the next cell to edit. Mode 0 jumps to
     * the next fillable cell and stays put when none is left; other modes step by one. With even
     * cells fillable in a five-cell word, filling cell 2 selects cell 4, and filling cell 4 keeps
     * 4.
     */
    private void setOptionClick(String recognitResult) {
        uswerAnswers.set(wordIndex, recognitResult);
        wordIndex++;
        boolean isFined = false;
        if (isRapidlyListen == 0) {
            if ("0".equals(nId) || "18".equals(nId)) {
                for (int i = wordIndex; i < answers.size(); i++) {
                    if (Utils.checkVowel(answers.get(i), i)) {
                        isFined = true;
                        wordIndex = i;
                        break;
                    }
                }
            } else {
                for (int i = wordIndex; i < answers.size(); i++) {
                    if (isFill) {
                        if (JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(i)) || JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(i))) {
                            isFined = true;
                            wordIndex = i;
                            break;
                        }
                    } else {
                        if (i % 2 == 0) {
                            isFined = true;
                            wordIndex = i;
                            break;
                        }
                    }
                }
            }
        }
        if (!isFined && isRapidlyListen == 0) {
            wordIndex--;
        }
        // Clamps the step past the end in modes 1 to 3: in a four-cell word, filling cell 3 leaves
        // wordIndex at 3.
        if (wordIndex == answers.size()) {
            wordIndex--;
        }
        spellChildFragmentFillAdapter.initData(uswerAnswers, isRapidlyListen == 0, isSubmit, wordIndex);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration made in onCreateView.
        getActivity().unregisterReceiver(myReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v == error) {
            // Captures the window as a bitmap and saves it to the shared image store. insertImage
            // returns null when saving fails, and then no editor opens; otherwise the editor gets
            // the saved image's URI with the course id and screen settings.
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", Utils.playTime(0, 0));
            intent.putExtra("screenType", 1);
            Bitmap mBitmap = Utils.getWindowBitmap(getActivity());
            ContentResolver mContentResolver = getActivity().getContentResolver();
            String imagePath = MediaStore.Images.Media.insertImage(mContentResolver, mBitmap, null, null);
            if (imagePath == null) {
                return;
            }
            intent.setData(Uri.parse(imagePath));
            startActivity(intent);
        } else if (v == share) {
            sendShareBroadcast();
        } else if (v == clearTv) {
            // Clearing works only before a submit. In mode 1 the used positions and the cells are
            // emptied, and the empty list no longer matches answers in size, so initSpell2Data
            // rebuilds it with fixed cells restored. Other modes empty every cell and reselect the
            // first cell to edit.
            if (!isSubmit) {
                if (isRapidlyListen == 1) {
                    spellEntity.getSpellModel2Entity().getAddAnswersPositions().clear();
                    uswerAnswers.clear();
                    movePosition = 0;
                    initSpell2Data(uswerAnswers, answers, spellEntity.getSpellModel2Entity().getOptions());
                    wordSpellAdapter.initData(spellEntity.getSpellModel2Entity().getAddAnswersPositions());
                    flowAdapter.initList(uswerAnswers);
                    initMoveBg();
                } else {
                    dataRedo(0);
                    initWordIndex();
                }
            }
        } else if (v == moveLeft) {
            if (isSubmit)
                return;
            // Finds the nearest earlier cell that is not fixed; if every earlier cell is fixed,
            // nothing moves. moveTo is asked to move from the selected cell to that one, and the
            // selection follows.
            if (movePosition > 0) {
                int i = movePosition - 1;
                while (uswerAnswers.get(i).contains(" ")) {
                    if (i != 0) {
                        i--;
                    } else {
                        return;
                    }
                }
                myItemTouchHelperCallback.moveTo(movePosition, i);
                movePosition = i;
                // The cells are redrawn once, 300 ms after the move.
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
        } else if (v == moveRight) {
            if (isSubmit)
                return;
            // Mirrors the left move, searching later cells and stopping at the last one.
            if (movePosition < uswerAnswers.size() - 1) {
                int i = movePosition + 1;
                while (uswerAnswers.get(i).contains(" ")) {
                    if (i != uswerAnswers.size() - 1) {
                        i++;
                    } else {
                        return;
                    }
                }
                myItemTouchHelperCallback.moveTo(movePosition, i);
                movePosition = i;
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
        } else if (v == moveDown) {
            if (isSubmit)
                return;
            // Returns the selected cell's piece to the grid and empties that cell.
            moveAnswerInPosition(movePosition);
        } else if (v == userAnswerTv) {
            if (isSubmit)
                return;
            // Tapping the answer line removes the piece in the last non-empty cell, like a
            // backspace; when that cell is fixed, nothing changes.
            for (int i = uswerAnswers.size() - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(uswerAnswers.get(i))) {
                    moveAnswerInPosition(i);
                    return;
                }
            }
        } else if (v == deleteSpellBt) {
            if (isSubmit)
                return;
            // With the current cell blank, steps back to the previous cell this mode lets the user
            // fill and blanks that one; otherwise the current cell is blanked. Blanks are written
            // as one space, which trim reads as empty. Mode 0 words without isFill step back two
            // cells, keeping to even indexes.
            if (TextUtils.isEmpty(uswerAnswers.get(wordIndex).trim())) {
                if (isRapidlyListen == 0) {
                    if ("0".equals(nId) || "18".equals(nId)) {
                        if (wordIndex > 0)
                            wordIndex = wordIndex - 1;
                        // Walks back until a checkVowel cell or cell 0 is reached.
                        while (wordIndex > 0) {
                            if (Utils.checkVowel(answers.get(wordIndex), wordIndex)) {
                                break;
                            } else {
                                wordIndex = wordIndex - 1;
                            }
                        }
                    } else {
                        if (isFill) {
                            if (wordIndex > 0)
                                wordIndex = wordIndex - 1;
                            boolean ja = JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(wordIndex));
                            boolean jiaAnswer = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(wordIndex));
                            while (wordIndex > 0 && !ja && !jiaAnswer) {
                                wordIndex = wordIndex - 1;
                                ja = JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(wordIndex));
                                jiaAnswer = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(wordIndex));
                            }
                        } else {
                            if (wordIndex >= 2) {
                                wordIndex = wordIndex - 2;
                            }
                        }
                    }
                } else {
                    if (wordIndex > 0) {
                        wordIndex = wordIndex - 1;
                    }
                }
                uswerAnswers.set(wordIndex, " ");
            } else {
                uswerAnswers.set(wordIndex, " ");
            }
            // Mode 3 reopens the keyboard, and the options switch to those of the newly selected
            // cell.
            if (isRapidlyListen == 3) {
                popShow();
            }
            wordOptionAdapter.initData(options.get(wordIndex));
            spellChildFragmentFillAdapter.initData(uswerAnswers, isRapidlyListen == 0, isSubmit, wordIndex);
        } else if (v == wordPromptIv) {
            // Each tap passes false to addWordToRange. It then reveals the word, and for question
            // scores above 50 the root sound, for two seconds, after which initRootSound restores
            // the usual rule. One timer is reused, and cancelling before start restarts the two
            // seconds on every tap.
            addWordToRange(false);
            wordPrompt.setVisibility(View.VISIBLE);
            if (questionScore > 50)
                rootSound.setVisibility(View.VISIBLE);

            if (countDownTimer == null) {
                countDownTimer = new CountDownTimer(2000, 2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        initRootSound();
                        wordPrompt.setVisibility(View.INVISIBLE);
                    }
                };
            }
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    /**
     * Only mode 0 words whose getWordDiff() is 1 are recorded, and only when canWordAdd allows the
     * word for this course and user. isSpuer is true when the call comes from a first-try right
     * answer.
     */
    private void addWordToRange(boolean isSpuer) {
        if (isRapidlyListen == 0 && spellEntity.getWordUtil().getWordDiff() == 1) {
            if (UserRangeDBHelper.getInstance(getContext()).canWordAdd(mId, uId, spellEntity.getWordUtil().getWordName()))
                UserRangeDBHelper.getInstance(getContext()).addUserWordRangeEntity(spellEntity.getWordUtil().getWordName(), mId, uId, spellEntity.getWordUtil().getWordNo(), isSpuer);
        }
    }

    private void sendShareBroadcast() {
        // Modes 2 and 3 both use lIds[1] here, and this id leaves out mId and tId, unlike
        // getSubmitType.
        String markId;
        if (isRapidlyListen == 0) {
            markId = pId + qId + lIds[0];
        } else if (isRapidlyListen == 1) {
            markId = pId + qId + lIds[2];
        } else {
            markId = pId + qId + lIds[1];
        }
        String name = Utils.getQuestionName(pId + qId, nId);
        SendBroadcastUtil.sendShareBroadcast(getContext(), markId, name, pId, qId);
    }

    /**
     * The page index goes out under the key position, while incoming broadcasts use pagePosition.
     */
    private void sendRedoOrSureBroadcast(boolean isSubmit, boolean isSure) {
        Intent intent = new Intent();
        intent.setAction(WordSpellChildFragment.REMOVE_CHECK_ANSWER);
        intent.putExtra("pId", pId);
        intent.putExtra("qId", qId);
        intent.putExtra("type", type);
        intent.putExtra("position", pagePosition);
        intent.putExtra("isSubmit", isSubmit);
        intent.putExtra("isRight", isSure);
        getContext().sendBroadcast(intent);
    }

    /**
     * Called after the touch helper moves a piece, so the joined text matches the cells.
     */
    @Override
    public void onMove() {
        initUserAnswerTv();
    }

    @Override
    public void onSelectedChanged(int actionState) {

    }

    @SuppressLint("HandlerLeak")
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

    /**
     * 第一次点击的时间
     */
    private long firstClickTime = 0;
    /**
     * Cell of the first tap, so a second tap only counts as a double tap on the same cell.
     */
    private int firstClickPosition = -1;

    private void OnClick(final int position) {
        // A second click on the same cell within 200 ms clears it. A single click selects the cell
        // through the handler after the 200 ms window has passed.
        if (firstClickTime > 0 && System.currentTimeMillis() - firstClickTime < 200
                && position == firstClickPosition) {
            firstClickTime = 0;
            isDoubleClick = true;
            moveAnswerInPosition(position);
        } else {
            firstClickTime = System.currentTimeMillis();
            firstClickPosition = position;
            final long clickTime = firstClickTime;
            isDoubleClick = false;
            // The waiting thread posts only if no later click replaced firstClickTime; the handler
            // then selects the cell.
            new Thread(() -> {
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
            }).start();
        }
    }

    /**
     * The move controls show only while the word has cells.
     */
    private void initMoveBg() {
        if (uswerAnswers.size() != 0) {
            moveBg.setVisibility(View.VISIBLE);
        } else {
            moveBg.setVisibility(View.GONE);
        }
        initUserAnswerTv();
    }

    /**
     * Fixed cells are left alone. Otherwise the first used option whose text equals the cell loses
     * its used mark, and the cell empties, becomes selected and everything redraws. Casting i to
     * Integer makes remove drop that value, not the element at index i.
     */
    private void moveAnswerInPosition(int position) {
        if (uswerAnswers.get(position).contains(" "))
            return;
        for (int i = 0; i < spellEntity.getSpellModel2Entity().getOptions().size(); i++) {
            if (spellEntity.getSpellModel2Entity().getOptions().get(i).equals(uswerAnswers.get(position))
                    && spellEntity.getSpellModel2Entity().getAddAnswersPositions().contains(i)) {
                spellEntity.getSpellModel2Entity().getAddAnswersPositions().remove((Integer) i);
                break;
            }
        }
        uswerAnswers.set(position, "");
        movePosition = position;
        wordSpellAdapter.notifyDataSetChanged();
        flowAdapter.initList(uswerAnswers);
        initMoveBg();
    }

    /**
     * Draws the mode 1 cells from the shared user list, with the selected cell highlighted.
     */
    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<String> list;

        FlowAdapter(List<String> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyHolder(View.inflate(getContext(), R.layout.word_spell_sort_fragment_grid_adapter, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MyHolder myViewHolder = (MyHolder) holder;
            TextView textView = myViewHolder.text;
            FrameLayout bg = myViewHolder.bg;
            // After a submit, a cell is red when it differs from its answer or lies beyond the
            // answers, and takes the title colour when it matches; before a submit every cell is
            // grey.
            if (isSubmit) {
                if (position >= answers.size()) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                } else {
                    if (!list.get(position).equals(answers.get(position))) {
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    } else {
                        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    }
                }
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            }
            if (movePosition == position) {
                bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_main_shape));
            } else {
                bg.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.s999999_white_shape));
            }
            // Fixed cells lose their frame; in a multi-character one each space widens to five,
            // while a lone space stays as it is.
            String text = list.get(position);
            if (text.contains(" ")) {
                bg.setBackground(null);
                if (!text.equals(" ")) {
                    text = text.replace(" ", "     ");
                }
            }
            textView.setText(text);
            // The position is captured at bind time; taps are ignored after submit and otherwise
            // go through the double-tap check.
            holder.itemView.setOnClickListener(v -> {
                if (isSubmit)
                    return;
                OnClick(position);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Swaps in a list and redraws all cells.
         */
        void initList(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class MyHolder extends RecyclerView.ViewHolder {
            private TextView text;
            private FrameLayout bg;

            MyHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                bg = itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When this page is visible and unsubmitted, mode 3 for nIds 0 and 18 shows the keyboard
        // after 200 ms.
        if (isVisibleToUser && !isSubmit) {
            if (isRapidlyListen == 3) {
                if ("0".equals(nId) || "18".equals(nId)) {
                    new CountDownTimer(200, 200) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            popShow();
                        }
                    }.start();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On becoming visible, nIds 0 and 18 in mode 3 show or hide the keyboard 200 ms later,
        // depending on isSubmit.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (popupKeyboardUtil != null && isVisibleToUser) {
            if ("0".equals(nId) || "18".equals(nId)) {
                if (isRapidlyListen == 3) {
                    new CountDownTimer(200, 200) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            if (isSubmit) {
                                popHide();
                            } else {
                                popShow();
                            }

                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Only mode 3 with nId 0 or 18 uses the popup keyboard, and popupKeyboardUtil must be set for
     * those pages.
     */
    private void popShow() {
        if (isRapidlyListen == 3) {
            if ("0".equals(nId) || "18".equals(nId)) {
                if (!popupKeyboardUtil.isShowing())
                    popupKeyboardUtil.showSoftKeyboard();
            }
        }
    }

    /**
     * Hides the keyboard in any mode, for nIds 0 and 18.
     */
    private void popHide() {
        if ("0".equals(nId) || "18".equals(nId)) {
            if (popupKeyboardUtil.isShowing()) {
                popupKeyboardUtil.hideSoftKeyboard();
            }
        }
    }

    private boolean isCheckpoint() {
        // True for type 0 pages whose addType is 3 or 4.
        if ((addType == 3 || addType == 4) && type == 0) {
            return true;
        }
        return false;
    }

    /**
     * The dialog is built once and reused. It has no cancel button and ignores outside taps, so
     * its confirm, which runs redoQuestion(1), is the way out. The message and root sound are set
     * again on each call.
     */
    private void initErrorMessageDialog(String message, String rootSound) {
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.CENTER);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    wordPrompt.setVisibility(View.INVISIBLE);
                    redoQuestion(1);
                }

                @Override
                public void onCancelClick(int position) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(message);
        errorMessageDialog.setRootSoundTv(rootSound);
    }

    /**
     * type  0:用户手动重做   1:答错提示确定
     *
     * @param type
     */
    private void redoQuestion(int type) {
        // Clears the submit flags, hides the result, empties cells through dataRedo and zeroes the
        // mode's score; type 1 keeps cells that were already right.
        isSubmit = false;
        isShowErrorAnswerBg = false;
        initSubmit(isSubmit);
        initAnswerBg();
        // The used positions are cleared before dataRedo so that it can mark again the pieces of
        // cells it keeps.
        if (isRapidlyListen == 1) {
            spellEntity.getSpellModel2Entity().getAddAnswersPositions().clear();
        }
        dataRedo(type);
        if (isRapidlyListen == 0) {
            initWordIndex();
            spellEntity.setScore1(0);
            spellChildFragmentFillAdapter.initData(uswerAnswers, true, isSubmit, wordIndex);
            wordOptionAdapter.initData(options.get(wordIndex));
        } else if (isRapidlyListen == 1) {
            spellEntity.getSpellModel2Entity().setScore(0);
            movePosition = 0;
            wordSpellAdapter.initData(spellEntity.getSpellModel2Entity().getAddAnswersPositions());
            flowAdapter.initList(uswerAnswers);
            initMoveBg();
        } else if (isRapidlyListen == 2) {
            initWordIndex();
            spellEntity.setScore2(0);
            spellChildFragmentFillAdapter.initData(uswerAnswers, false, isSubmit, wordIndex);
            wordOptionAdapter.initData(options.get(wordIndex));
        } else {
            initWordIndex();
            spellEntity.setScore3(0);
            spellChildFragmentFillAdapter.initData(uswerAnswers, false, isSubmit, wordIndex);
            wordOptionAdapter.initData(options.get(wordIndex));
        }
        // Reopens the keyboard, which takes effect only for mode 3 with nId 0 or 18.
        popShow();
    }

    /**
     * Raises the cached best score of the first entry with this page's submit id and addType whose
     * score is lower, then refreshes the tip; when no such entry exists nothing changes.
     */
    private void setNewSubmitScore(double score) {
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                if (listBean.getQid().equals(getSubmitType())) {
                    if (addType == listBean.getAdd_type() && listBean.getScore() < score) {
                        listBean.setScore(score);
                        setUserSubmitTv();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Chooses submit_type_tv2 when this mode's full score is above the saved best for the same
     * submit id and addType, else submit_type_tv1; without a matching entry the text is left as it
     * was.
     */
    private void setUserSubmitTv() {
        if (userSubmitList != null) {
            for (UserSubmitGson.ListBean listBean : userSubmitList) {
                if (listBean.getQid().equals(getSubmitType())) {
                    if (addType == listBean.getAdd_type()) {
                        String tip;
                        if (getScore() > listBean.getScore())
                            tip = getContext().getResources().getString(R.string.submit_type_tv2);
                        else {
                            tip = getContext().getResources().getString(R.string.submit_type_tv1);
                        }
                        userSubmitTv.setText(tip);
                    }
                }
            }
        }
    }

    /**
     * Id used for uploads and saved results: mId, pId, qId, lId and tId joined with no separator.
     */
    private String getSubmitType() {
        return mId + pId + qId + lId + spellEntity.gettId();
    }

    /**
     * Full score for this question and mode from ScoreValueUtil, used both as the awarded score
     * and in the tip comparison.
     */
    private double getScore() {
        return ScoreValueUtil.getInstance(getContext()).getModelScore(pId + qId, isRapidlyListen);
    }
}
