/*
 * Shows one word-spelling question inside a paged test and keeps the learner's answer in lists
 * taken from a SpellEntity. The integer mode in isRapidlyListen picks the layout. In mode 1 the
 * word is built from letter tiles in optionGrid2 that land in a reorderable RecyclerView; the
 * other modes fill the slots of gridView one at a time from option taps or handwriting candidates,
 * with wordIndex as the cursor. The hosting activity drives submit and clear through SURE and
 * CLEAR broadcasts filtered by pagePosition. On submit the page grades itself with checkAnswer,
 * writes its flags into spellEntity through initSubmit and replies with a REMOVE_CHECK_ANSWER
 * broadcast. newInstance must set the fields before the view is created, and the receiver
 * registered in onCreateView is removed in onDestroyView.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.alvonor.yctlw.adapter.SpellChildFragmentFillAdapter;
import com.alvonor.yctlw.adapter.WordOptionAdapter;
import com.alvonor.yctlw.adapter.WordSignatureAdapter;
import com.alvonor.yctlw.adapter.WordSpellAdapter;
import com.alvonor.yctlw.entity.SpellEntity;
import com.alvonor.yctlw.lrc.LrcParser;
import com.alvonor.yctlw.utils.HandwrittenHelper;
import com.alvonor.yctlw.utils.JapanReviewDataHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MyItemTouchHelperCallback;
import com.alvonor.yctlw.utils.SpaceItemDecoration2;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.WordUtil;
import com.alvonor.yctlw.utils.tts.AccountInfo;
import com.alvonor.yctlw.views.FlowLayoutManager;
import com.alvonor.yctlw.views.HorizontalListView;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.MyGridView;
import com.alvonor.yctlw.views.MyRecyclerView;
import com.alvonor.yctlw.views.SignaturePad.SignaturePad;

import java.util.List;

public class WordSpellTestFragment extends Fragment implements View.OnClickListener, MyItemTouchHelperCallback.MoveCallBack {


    /**
     * Action of the broadcast sent by sendRedoOrSureBroadcast after this page is submitted; it
     * carries the page position, the submit flag, whether the answer is right and the submit type.
     */
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.WordSpellTestFragment.REMOVE_CHECK_ANSWER";
    /**
     * Index of this page among its siblings; activity broadcasts carry it so that only the
     * addressed page reacts.
     */
    private int pagePosition;
    private String mId;
    private String nId;
    private SpellEntity spellEntity;
    /**
     * Cursor into uswerAnswers for the slot that the next chosen option fills in modes other than
     * 1; it is -1 until initModel or initWordIndex sets it.
     */
    private int wordIndex = -1;
    /**
     * Question mode read by nearly every branch: 1 is tile spelling, while 0, 2 and 3 fill slots.
     * It is assigned only in initModel, which swaps 0 and 1 and turns 2 into 3 when nId is "17".
     */
    private int isRapidlyListen;
    /**
     * Expected entry for each slot, taken from the mode-1 entity in mode 1 and from spellEntity
     * otherwise.
     */
    private List<String> answers;
    /**
     * Option lists per slot; options.get(wordIndex) is what the option grid shows for the current
     * slot.
     */
    private List<List<String>> options;
    /**
     * True when the word database finds Chinese or Japanese in the word name; mode 0 then makes
     * only Chinese or Japanese slots editable instead of even-indexed ones, unless nId is "0" or
     * "18".
     */
    private boolean isFill;
    private boolean isSubmit;
    /**
     * The learner's entries, one per slot of answers, picked from spellEntity by mode in initModel
     * and edited in place by every input path. In mode 1 "" marks a free slot and an entry
     * containing a space is a fixed part of the word.
     */
    private List<String> uswerAnswers;
    private MessageDialog errorMessageDialog;
    private TextView wordPrompt;
    private Button error;
    private MyGridView gridView;
    private SpellChildFragmentFillAdapter spellChildFragmentFillAdapter;
    private GridView optionGridView;
    private WordOptionAdapter wordOptionAdapter;
    private ImageView wordAnswerBg;
    /**
     * Result of checkAnswer at submit: true means the answer is wrong, so the error background is
     * shown and isRight goes out as false.
     */
    private boolean isShowErrorAnswerBg;
    private TextView wordWordTransla,rootSound,rootMean;

    private LinearLayout moveBg;
    private ImageView moveLeft, moveRight, moveDown;
    private MyRecyclerView myRecyclerView;
    private GridView optionGrid2;
    private WordSpellAdapter wordSpellAdapter;
    private FlowAdapter flowAdapter;
    private TextView userAnswerTv,grid2Explain;
    private LinearLayout userAnswerBg;
    private String lId;
    private AccountInfo mAccountInfo;
    private HwrConfig hwrConfig;
    private Session session;
    private RelativeLayout signatureBg;
    private SignaturePad signaturePad;
    private ImageButton deleteSpellBt;
    private WordSignatureAdapter signatureAdapter;
    private HandwrittenHelper handwrittenHelper;
    private HorizontalListView horizontalListView;




    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A SURE for a page that is already submitted is ignored by the isSubmit check, so
            // grading and the reply broadcast happen once per submission.
            if (intent.getAction().equals("com.yctlw.ycwy.WordSpellTestActivity.SURE")) {
                // Every page registers for the same actions, so the pagePosition extra, read as 0
                // when missing, picks the one page that acts.
                if (intent.getIntExtra("pagePosition", 0) == pagePosition) {
                    if (!isSubmit) {
                        int submitType = intent.getIntExtra("submitType", 0);
                        // checkAnswer runs before isSubmit is set, and both initAnswerBg and
                        // initSubmit read its result, so this order decides which background shows
                        // and which right flag is stored.
                        isShowErrorAnswerBg = checkAnswer();
                        isSubmit = true;
                        initAnswerBg();
                        initSubmit(isSubmit);
                        // Mode 1 redraws its tile list so FlowAdapter can colour right and wrong
                        // tiles; the other modes pass the submitted state to the fill grid.
                        if (isRapidlyListen==1) {
                            flowAdapter.notifyDataSetChanged();
                        }else {
                            spellChildFragmentFillAdapter.initData(uswerAnswers, isRapidlyListen==0, isSubmit, wordIndex);
                        }
                        // isRight is the opposite of the error flag, and submitType goes back
                        // unchanged as the type extra.
                        sendRedoOrSureBroadcast(isSubmit, !isShowErrorAnswerBg, submitType);
                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.WordSpellTestActivity.CLEAR")) {
                if (intent.getIntExtra("pagePosition", 0) == pagePosition) {
                    // Mode 1 frees every used tile and rebuilds the list with its fixed entries;
                    // other modes blank every entry to "" and put the cursor back on the first
                    // editable slot.
                    if (isRapidlyListen==1) {
                        spellEntity.getSpellModel2Entity().getAddAnswersPositions().clear();
                        // Emptying the list makes its size differ from answers, which forces
                        // initSpell2Data to rebuild it with the fixed entries unless answers is
                        // empty.
                        uswerAnswers.clear();
                        movePosition = 0;
                        initSpell2Data(uswerAnswers, answers, spellEntity.getSpellModel2Entity().getOptions());
                        wordSpellAdapter.initData(spellEntity.getSpellModel2Entity().getAddAnswersPositions());
                        flowAdapter.initList(uswerAnswers);
                        initMoveBg();
                    } else {
                        dataRedo();
                        initWordIndex();
                    }
                }
            }
        }
    };
    /**
     * Drag callback for the tile list, built in onCreateView after initModel; it works on the same
     * answer list and used-option list as the click handlers.
     */
    private MyItemTouchHelperCallback myItemTouchHelperCallback;
    /**
     * Double-tap state for tiles: the time and position of the last single tap, and whether a
     * double tap overrode the pending selection.
     */
    private long firstClickTime = 0;
    private int firstClickPosition = -1;
    private boolean isDoubleClick;
    /**
     * Index of the selected tile in mode 1; the move buttons and the down button act on it, and
     * FlowAdapter highlights it.
     */
    private int movePosition;

    /**
     * Fields are assigned directly on the new object rather than through a Bundle, so they exist
     * only on this instance and must be set here before the view is created.
     */
    public static WordSpellTestFragment newInstance(int pagePosition, String mId, SpellEntity spellEntity, String nId,
                                                    AccountInfo mAccountInfo, HwrConfig hwrConfig, Session session) {
        WordSpellTestFragment fragment = new WordSpellTestFragment();
        fragment.pagePosition = pagePosition;
        fragment.mId = mId;
        fragment.spellEntity = spellEntity;
        fragment.nId = nId;
        fragment.mAccountInfo = mAccountInfo;
        fragment.hwrConfig = hwrConfig;
        fragment.session = session;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_word_spell_child, container, false);
        // A page the system recreates has none of newInstance's fields, so it builds no content.
        if (spellEntity == null)
            return inflate;
        initView(inflate);
        registerMyReceiver();
        WordUtil wordUtil = spellEntity.getWordUtil();
        // isFill must be known before initModel, because initWordIndex uses it to choose the first
        // editable slot.
        isFill = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkHaveCnOrJa(wordUtil.getWordName());

        // initModel picks the mode, the answer lists and wordIndex, and it has to run before the
        // adapters below because they are built from those values.
        initModel();

        spellChildFragmentFillAdapter = new SpellChildFragmentFillAdapter(getContext(), uswerAnswers, wordIndex, isSubmit, answers, isRapidlyListen == 0,
                nId, wordUtil);
        gridView.setAdapter(spellChildFragmentFillAdapter);
        L.d(wordUtil.getWordName());

        // Shows the options for the slot at wordIndex, which initModel has already moved to the
        // first editable slot.
        wordOptionAdapter = new WordOptionAdapter(options.get(wordIndex), getContext(), isRapidlyListen == 0
        );
        optionGridView.setAdapter(wordOptionAdapter);

        wordPrompt.setText(String.valueOf(wordUtil.getWordName() + "  " + wordUtil.getWordPhonogram()));
        wordWordTransla.setText(wordUtil.getWordTranslate());

        rootMean.setText(spellEntity.getRoot_meaning());
        rootSound.setText(Utils.getOriSpanned(spellEntity.getRoot_sound()));

        // The tile adapter reads the option list and the list of used option indices, which the
        // click handlers update before calling initData.
        wordSpellAdapter = new WordSpellAdapter(getContext(), spellEntity.getSpellModel2Entity().getOptions(), spellEntity.getSpellModel2Entity().getAddAnswersPositions());
        optionGrid2.setAdapter(wordSpellAdapter);

        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        // Tile spacing of 3 dp converted to pixels for the screen density and truncated, for
        // example 6 px at density 2.0.
        myRecyclerView.addItemDecoration(new SpaceItemDecoration2((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics())));
        myRecyclerView.setLayoutManager(flowLayoutManager);
        flowAdapter = new FlowAdapter(uswerAnswers);
        myRecyclerView.setAdapter(flowAdapter);
        // The drag callback edits the same uswerAnswers and used-index lists and reports each move
        // back through onMove.
        myItemTouchHelperCallback = new MyItemTouchHelperCallback(uswerAnswers, flowAdapter, spellEntity.getSpellModel2Entity().getAddAnswersPositions(), getContext(), 8);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        myItemTouchHelperCallback.setMoveCallBack(this);
        myItemTouchHelperCallback.setCanMove(false);
        itemTouchHelper.attachToRecyclerView(myRecyclerView);
        // Handwriting recognition is set up only for nId "17"; its candidates fill the horizontal
        // strip, and failures show the message as a toast.
        if ("17".equals(nId)) {
            signatureAdapter = new WordSignatureAdapter(getContext(), null);
            horizontalListView.setAdapter(signatureAdapter);
            handwrittenHelper = new HandwrittenHelper(new HandwrittenHelper.ResultListener() {
                @Override
                public void onFail(String msg) {
                    L.t(getContext(), msg);
                }

                @Override
                public void onSuccess(List<String> itemList) {
                    signatureAdapter.setHwrResultItems(itemList);
                }
            });
        }
        return inflate;
    }

    private void initView(View inflate) {
        gridView = inflate.findViewById(R.id.dictation_child_grid);
        wordPrompt = inflate.findViewById(R.id.word_prompt);
        wordWordTransla = inflate.findViewById(R.id.word_wordTranslate);
        optionGridView = inflate.findViewById(R.id.word_option_grid);
        wordAnswerBg = inflate.findViewById(R.id.word_answer_bg);
        error = inflate.findViewById(R.id.word_error);
        Button share = inflate.findViewById(R.id.word_share);
        share.setVisibility(View.GONE);
        Button clear = inflate.findViewById(R.id.word_clear);
        clear.setVisibility(View.GONE);
        moveBg = inflate.findViewById(R.id.sentence_sore_fragment_move_bg);
        moveLeft = inflate.findViewById(R.id.sentence_sort_fragment_move_left);
        moveRight = inflate.findViewById(R.id.sentence_sort_fragment_move_right);
        myRecyclerView = inflate.findViewById(R.id.word_spell_user_answer);
        optionGrid2 = inflate.findViewById(R.id.word_option_grid_2);
        userAnswerTv = inflate.findViewById(R.id.word_spell_user_answer_tv);
        userAnswerBg = inflate.findViewById(R.id.word_spell_user_answer_bg);
        grid2Explain = inflate.findViewById(R.id.word_option_grid_2_explain);
        moveDown = inflate.findViewById(R.id.sentence_sort_fragment_move_down);
        rootSound =  inflate.findViewById(R.id.word_root_sound);
        rootMean = inflate.findViewById(R.id.word_root_meaning);

        signatureBg = (RelativeLayout) inflate.findViewById(R.id.word_signature_bg);
        signaturePad = (SignaturePad) inflate.findViewById(R.id.word_signature);
        horizontalListView = (HorizontalListView) inflate.findViewById(R.id.word_signature_h_s_list);
        deleteSpellBt = (ImageButton) inflate.findViewById(R.id.dictate_delete_spell);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.word_spell_prompt);
        imageView.setVisibility(View.GONE);

        // When the pad reports onClear, its stroke trace goes to the recognizer; the helper exists
        // only for nId "17", so other pages skip this.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
            }

            @Override
            public void onClear(List<Short> trace) {
                if (handwrittenHelper != null) {
                    handwrittenHelper.getWordResult(trace, 2);
                }
            }
        });
        // Picking a non-empty recognition candidate fills the current slot and moves the cursor,
        // just as an option tap does.
        horizontalListView.setOnItemClickListener((adapterView, view, i, l) -> {
            String itemString = (String) signatureAdapter.getItem(i);
            if (!TextUtils.isEmpty(itemString)) {
                setOptionClick(itemString);
                wordOptionAdapter.initData(options.get(wordIndex));
            }
        });


        userAnswerTv.setOnClickListener(this);
        // In mode 0 only editable slots may take the cursor: with nId "0" or "18" those passing
        // Utils.checkVowel, with isFill those whose answer is Chinese or Japanese, and otherwise
        // even indexes, so a tap on slot 3 does nothing. Other modes accept any slot.
        gridView.setOnItemClickListener((adapterView, view, i, l) -> {
            if (isRapidlyListen==0) {
                if ("0".equals(nId) || "18".equals(nId)) {
                    if (!Utils.checkVowel(answers.get(i), i)) {
                        return;
                    }
                } else {
                    if (isFill) {
                        boolean isChinese = JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(i));
                        boolean checkJa = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(i));
                        if (!(isChinese || checkJa)) {
                            return;
                        }
                    } else {
                        if ((i % 2) != 0) {
                            return;
                        }
                    }
                }
            }


            wordIndex = i;
            wordOptionAdapter.initData(options.get(wordIndex));
            spellChildFragmentFillAdapter.initData(uswerAnswers, isRapidlyListen==0, isSubmit, wordIndex);
        });
        // After submit, option taps are ignored. Before it, the option fills the slot and the
        // cursor moves on, so the option list is reloaded for the new slot.
        optionGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            if (!isSubmit) {
                wordPrompt.setVisibility(View.INVISIBLE);
                setOptionClick((String) wordOptionAdapter.getItem(i));
                wordOptionAdapter.initData(options.get(wordIndex));
            }
        });

        // Taps on a tile that is already used, or on any tile once mode 1 is submitted, are
        // ignored; with no "" slot left the word is full and nothing changes.
        optionGrid2.setOnItemClickListener((adapterView, view, i, l) -> {
            if (!spellEntity.getSpellModel2Entity().getAddAnswersPositions().contains(i) && !spellEntity.getSpellModel2Entity().isSubmit()) {
                if (!uswerAnswers.contains("")) {
                    return;
                } else {
                    String item = (String) wordSpellAdapter.getItem(i);
                    wordPrompt.setVisibility(View.INVISIBLE);
                    // Tiles of two or more letters are refused while any unused single-letter tile
                    // remains, and a toast asks for single letters first.
                    if (item.length() >= 2) {
                        for (int j = 0; j < spellEntity.getSpellModel2Entity().getOptions().size(); j++) {
                            if (!spellEntity.getSpellModel2Entity().getAddAnswersPositions().contains(j) && ((String) wordSpellAdapter.getItem(j)).length() == 1) {
                                L.t(getContext(), "请优先选择单个字母");
                                return;
                            }
                        }
                    }
                    // Fills the first free slot, then marks option index i as used so the tile
                    // adapter shows the tile as taken and it cannot be picked twice.
                    addSpell2UserAnswer(item);
                    spellEntity.getSpellModel2Entity().getAddAnswersPositions().add(i);
                    wordSpellAdapter.initData(spellEntity.getSpellModel2Entity().getAddAnswersPositions());
                    flowAdapter.initList(uswerAnswers);
                    initUserAnswerTv();
                    initMoveBg();
                }
            }
        });

        // Returning isSubmit consumes every touch once the page is submitted, so the pad can no
        // longer be drawn on; before that it handles touches itself.
        signaturePad.setOnTouchListener((view, motionEvent) -> isSubmit);

        moveLeft.setOnClickListener(this);
        moveRight.setOnClickListener(this);
        moveDown.setOnClickListener(this);
        error.setOnClickListener(this);
        share.setOnClickListener(this);
        clear.setOnClickListener(this);
        deleteSpellBt.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    /**
     * Called once from onCreateView before the adapters and the drag callback exist, which is why
     * the callback is null-checked here and initWordIndex skips its adapter refresh.
     */
    private void initModel() {
        // For nId "17" modes 0 and 1 trade places and mode 2 becomes 3; mode 3 stays as it is.
        if ("17".equals(nId)) {
            if (isRapidlyListen==0) {
                isRapidlyListen = 1;
            }else if (isRapidlyListen==1) {
                isRapidlyListen = 0;
            }else if (isRapidlyListen==2) {
                isRapidlyListen = 3;
            }
        }
        options = spellEntity.getOptions();
        if (isRapidlyListen==1) {
            isSubmit = spellEntity.getSpellModel2Entity().isSubmit();
            optionGrid2.setVisibility(View.VISIBLE);
            userAnswerBg.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            optionGridView.setVisibility(View.GONE);
            grid2Explain.setVisibility(View.VISIBLE);


            // Mode 1 uses its own answer and tile lists, starts the cursor at 0 and prepares the
            // slot list before the move controls are shown.
            answers = spellEntity.getSpellModel2Entity().getAnswers();
            uswerAnswers = spellEntity.getSpellModel2Entity().getUserAnswers();
            wordIndex = 0;
            initSpell2Data(uswerAnswers, answers, spellEntity.getSpellModel2Entity().getOptions());
            if (myItemTouchHelperCallback != null) {
                myItemTouchHelperCallback.initData(uswerAnswers, spellEntity.getSpellModel2Entity().getAddAnswersPositions());
            }
            signatureBg.setVisibility(View.GONE);
            deleteSpellBt.setVisibility(View.GONE);
            initMoveBg();
        }else {
            deleteSpellBt.setVisibility(View.VISIBLE);
            moveBg.setVisibility(View.GONE);
            optionGrid2.setVisibility(View.GONE);
            userAnswerBg.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            signatureBg.setVisibility(View.VISIBLE);
            // nId "0" and "18" never show the handwriting pad and show the option grid except in
            // mode 3. Other nIds show options only in mode 2 and the handwriting pad in every
            // other slot mode.
            if ("0".equals(nId) || "18".equals(nId)) {
                signaturePad.setVisibility(View.GONE);
                horizontalListView.setVisibility(View.GONE);
                if (isRapidlyListen==3) {
                    optionGridView.setVisibility(View.GONE);
                }else {
                    optionGridView.setVisibility(View.VISIBLE);
                }
            }else {
                if (isRapidlyListen==2) {
                    optionGridView.setVisibility(View.VISIBLE);
                    signaturePad.setVisibility(View.GONE);
                    horizontalListView.setVisibility(View.GONE);
                }else {
                    optionGridView.setVisibility(View.GONE);
                    signaturePad.setVisibility(View.VISIBLE);
                    horizontalListView.setVisibility(View.VISIBLE);
                }
            }


            answers = spellEntity.getAnswers();
            grid2Explain.setVisibility(View.GONE);
            // Each slot mode keeps its own submit flag and answer list: mode 0 uses set 1, mode 2
            // uses set 2 and any other mode uses set 3.
            if (isRapidlyListen==0) {
                isSubmit = spellEntity.isSubmit1();
                uswerAnswers = spellEntity.getUserAnswers1();
            }else if (isRapidlyListen==2) {
                isSubmit = spellEntity.isSubmit2();
                uswerAnswers = spellEntity.getUserAnswers2();
            }else {
                isSubmit = spellEntity.isSubmit3();
                uswerAnswers = spellEntity.getUserAnswers3();
            }
            initWordIndex();
        }
        initAnswerBg();
    }

    /**
     * Prepares mode-1 data in place. Each option containing a space is replaced by a two-character
     * string from Utils.getRandomString that is not already an option. The slot list is rebuilt
     * when a replacement happened or its size differs from answers: answers with a space are
     * copied as fixed entries and the rest become "", so answers ["b","o o","k"] give ["", "o o",
     * ""].
     */
    private void initSpell2Data(List<String> userAnswers, List<String> answers, List<String> opstions) {
        boolean isSame = false;
        for (int i = 0; i < opstions.size(); i++) {
            if (opstions.get(i).contains(" ")) {
                isSame = true;
                String rstring = Utils.getRandomString(2, false);
                while (opstions.contains(rstring)) {
                    rstring = Utils.getRandomString(2, false);
                }
                opstions.set(i, rstring);
            }
        }
        // A list of matching size with no replacement is kept, so progress made earlier survives
        // when the page is rebuilt.
        if (!isSame && userAnswers.size() == answers.size()) return;
        userAnswers.clear();
        for (String answer : answers) {
            if (answer.contains(" ")) {
                userAnswers.add(answer);
            } else {
                userAnswers.add("");
            }
        }
    }

    /**
     * Puts the tile into the first null or empty slot and selects that slot; fixed entries and " "
     * are not empty and are skipped, and a full list is left unchanged.
     */
    private void addSpell2UserAnswer(String spell) {
        for (int i = 0; i < uswerAnswers.size(); i++) {
            if (TextUtils.isEmpty(uswerAnswers.get(i))) {
                uswerAnswers.set(i, spell);
                movePosition = i;
                break;
            }
        }
    }

    /**
     * Puts the cursor on the first editable slot in mode 0, by the same rules as the grid click,
     * or on slot 0 in other modes, then refreshes the adapters once both exist. If no slot
     * qualifies, the cursor keeps its earlier value and -1 falls back to 0.
     */
    private void initWordIndex() {
        //完形填空第一个空
        if (isRapidlyListen==0) {
            if ("0".equals(nId) || "18".equals(nId)) {
                for (int i = 0; i < answers.size(); i++) {
                    if (Utils.checkVowel(answers.get(i), i)) {
                        wordIndex = i;
                        break;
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
                        if ((i % 2) == 0) {
                            wordIndex = i;
                            break;
                        }
                    }
                }
            }
        }else {
            wordIndex = 0;
        }

        if (spellChildFragmentFillAdapter != null && wordOptionAdapter != null) {
            spellChildFragmentFillAdapter.initData(uswerAnswers, isRapidlyListen==0, isSubmit, wordIndex);
            wordOptionAdapter.initModle(options.get(wordIndex), isRapidlyListen==0);
        }

        if (wordIndex == -1) {
            wordIndex = 0;
        }
    }

    /**
     * Shows the answer as one string with "_" for each empty slot, so ["c","","t"] reads "c_t".
     */
    private void initUserAnswerTv() {
        String s = "";
        for (String anUswerAnswer : uswerAnswers) {
            if (TextUtils.isEmpty(anUswerAnswer)) {
                anUswerAnswer = "_";
            }
            s += anUswerAnswer;
        }
        userAnswerTv.setText(s);
    }

    /**
     * Writes the submit flag and the right flag into spellEntity for the current mode; right is
     * true only when submitted and not wrong. For nIds other than "0" and "18", every mode except
     * 0 and 1 uses set 3; for those two nIds mode 2 uses set 2 and the rest use set 3.
     */
    private void initSubmit(boolean isSubmit) {
        if (!"0".equals(nId) && !"18".equals(nId)) {
            if (isRapidlyListen==0) {
                spellEntity.setSubmit1(isSubmit);
                if (isSubmit) {
                    if (isShowErrorAnswerBg) {
                        spellEntity.setRight1(false);
                    } else {
                        spellEntity.setRight1(true);
                    }
                } else {
                    spellEntity.setRight1(false);
                }
            } else if (isRapidlyListen==1) {
                spellEntity.getSpellModel2Entity().setSubmit(isSubmit);
                if (isSubmit) {
                    if (isShowErrorAnswerBg) {
                        spellEntity.getSpellModel2Entity().setRight(false);
                    } else {
                        spellEntity.getSpellModel2Entity().setRight(true);
                    }
                } else {
                    spellEntity.getSpellModel2Entity().setRight(false);
                }
            } else {
                spellEntity.setSubmit3(isSubmit);
                if (isSubmit) {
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
            if (isRapidlyListen==0) {
                spellEntity.setSubmit1(isSubmit);
                if (isSubmit) {
                    if (isShowErrorAnswerBg) {
                        spellEntity.setRight1(false);
                    } else {
                        spellEntity.setRight1(true);
                    }
                } else {
                    spellEntity.setRight1(false);
                }
            } else if (isRapidlyListen==1) {
                spellEntity.getSpellModel2Entity().setSubmit(isSubmit);
                if (isSubmit) {
                    if (isShowErrorAnswerBg) {
                        spellEntity.getSpellModel2Entity().setRight(false);
                    } else {
                        spellEntity.getSpellModel2Entity().setRight(true);
                    }
                } else {
                    spellEntity.getSpellModel2Entity().setRight(false);
                }
            } else if (isRapidlyListen==2) {
                spellEntity.setSubmit2(isSubmit);
                if (isSubmit) {
                    if (isShowErrorAnswerBg) {
                        spellEntity.setRight2(false);
                    } else {
                        spellEntity.setRight2(true);
                    }
                } else {
                    spellEntity.setRight2(false);
                }
            } else {
                spellEntity.setSubmit3(isSubmit);
                if (isSubmit) {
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
     * Returns true when the answer is wrong, and differing list sizes count as wrong. Mode 0
     * compares only the editable slots, while other modes compare every slot. With the even rule,
     * answers ["c","x","t"] against entries ["c","","t"] compare slots 0 and 2 only and return
     * false.
     */
    private boolean checkAnswer() {
        if (uswerAnswers.size() != answers.size()) {
            return true;
        }
        for (int i = 0; i < answers.size(); i++) {
            if (isRapidlyListen==0) {
                if ("0".equals(nId) || "18".equals(nId)) {
                    if (Utils.checkVowel(answers.get(i), i)) {
                        if (!answers.get(i).equals(uswerAnswers.get(i))) {
                            return true;
                        }
                    }
                } else {
                    if (isFill) {
                        boolean isChinese = JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(i));
                        boolean checkJa = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(i));
                        if ((isChinese || checkJa)) {
                            if (!answers.get(i).equals(uswerAnswers.get(i))) {
                                return true;
                            }
                        }
                    } else {
                        if ((i % 2) == 0) {
                            if (!answers.get(i).equals(uswerAnswers.get(i))) {
                                return true;
                            }
                        }
                    }
                }
            }else {
                if (!answers.get(i).equals(uswerAnswers.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A submitted page shows the prompt, the wrong or right background and the root sound and
     * meaning; an open page hides all three views.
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
            rootSound.setVisibility(View.VISIBLE);
            rootMean.setVisibility(View.VISIBLE);
        } else {
            wordAnswerBg.setVisibility(View.GONE);
            rootSound.setVisibility(View.GONE);
            rootMean.setVisibility(View.GONE);
        }
    }

    /**
     * Registered on the activity and unregistered in onDestroyView; the two must stay paired. A
     * recreated page registers nothing.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yctlw.ycwy.WordSpellTestActivity.SURE");
        intentFilter.addAction("com.yctlw.ycwy.WordSpellTestActivity.CLEAR");
        getActivity().registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Blanks every entry to "" without changing the list size.
     */
    private void dataRedo() {
        for (int i = 0; i < uswerAnswers.size(); i++) {
            uswerAnswers.set(i, "");
        }
    }


    /**
     * Stores the option at the cursor and advances it. In mode 0 the cursor moves to the next
     * editable slot, so with the even rule a fill at 0 moves it to 2.
     */
    private void setOptionClick(String optionString) {
        uswerAnswers.set(wordIndex, optionString);
        wordIndex++;
        boolean flag = true;

        if (isRapidlyListen==0) {
            if ("0".equals(nId) || "18".equals(nId)) {
                for (int i = wordIndex; i < answers.size(); i++) {
                    if (Utils.checkVowel(answers.get(i), i)) {
                        wordIndex = i;
                        flag = false;
                        break;
                    }
                }
            } else {
                for (int i = wordIndex; i < answers.size(); i++) {
                    if (isFill) {
                        if (JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(i)) || JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(i))) {
                            wordIndex = i;
                            flag = false;
                            break;
                        }
                    } else {
                        if ((i % 2) == 0) {
                            wordIndex = i;
                            flag = false;
                            break;
                        }
                    }
                }
            }
        }

        // If mode 0 found no later editable slot, the cursor steps back so it stays on the slot
        // just filled; with 4 slots and the even rule, filling 2 goes to 3 and back to 2.
        if (flag && isRapidlyListen==0) {
            wordIndex--;
        }
        // In other modes, filling the last slot would push the cursor past the end: with 3 slots
        // the cursor goes from 2 to 3 and back to 2.
        if (wordIndex == answers.size()) {
            wordIndex--;
        }
        spellChildFragmentFillAdapter.initData(uswerAnswers, isRapidlyListen==0, isSubmit, wordIndex);
    }

    @Override
    public void onDestroyView() {
        if (spellEntity != null)
            getActivity().unregisterReceiver(myReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view == error) {
            // Screenshots the window, saves it to the media store and opens the image editor on it
            // with this question's id and fixed type, time and screen extras.
            Intent intent = new Intent(getContext(), ImageEditorActivity.class);
            intent.putExtra("mId", mId);
            intent.putExtra("lrcType", LrcParser.getLrcType(5));
            intent.putExtra("time", Utils.playTime(0L, 0));
            intent.putExtra("screenType", 1);
            Bitmap bitmap = Utils.getWindowBitmap(getActivity());
            // insertImage returns the new image's content URI as a string, or null when saving
            // fails, in which case no editor is opened.
            String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                    bitmap, null, null);
            if (imagePath == null) {
                return;
            }
            Uri uri = Uri.parse(imagePath);
            intent.setData(uri);
            startActivity(intent);
        } else if (view == moveLeft) {
            // The move buttons act only before submit.
            if (isSubmit) {
                return;
            }
            // Moves the selected tile left past fixed entries: in ["a","o o","b"] with selection 2
            // it lands on 0. If only fixed entries lie to the left, nothing moves.
            if (movePosition > 0) {
                int toPosition = movePosition - 1;
                while (uswerAnswers.get(toPosition).contains(" ")) {
                    if (toPosition == 0) {
                        return;
                    }
                    toPosition--;
                }
                myItemTouchHelperCallback.moveTo(movePosition, toPosition);
                movePosition = toPosition;
                // Redraws the tiles when the 300 ms timer finishes so that the highlight follows
                // the new movePosition.
                CountDownTimer countDownTimer = new CountDownTimer(300, 100) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        flowAdapter.notifyDataSetChanged();
                    }
                };
                countDownTimer.start();

            }
        } else if (view == moveRight) {
            if (isSubmit) {
                return;
            }
            // Mirror of the left move: it skips fixed entries to the right and does nothing if
            // only fixed entries remain up to the last slot.
            if (movePosition < uswerAnswers.size() - 1) {
                int toPosition = movePosition + 1;
                while (uswerAnswers.get(toPosition).contains(" ")) {
                    if (toPosition == uswerAnswers.size() - 1) {
                        return;
                    }
                    toPosition++;
                }
                myItemTouchHelperCallback.moveTo(movePosition, toPosition);
                movePosition = toPosition;
                CountDownTimer countDownTimer = new CountDownTimer(300, 100) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        flowAdapter.notifyDataSetChanged();
                    }
                };
                countDownTimer.start();
            }

        } else if (view == moveDown) {
            if (isSubmit) {
                return;
            }
            // Sends the selected tile back to the option grid and frees its slot.
            moveAnswerInPosition(movePosition);
        } else if (view == userAnswerTv) {
            if (isSubmit) {
                return;
            }

            // A tap on the joined answer text takes back the last non-empty entry; if that entry
            // is fixed, moveAnswerInPosition refuses it and nothing changes.
            for (int i = uswerAnswers.size() - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(uswerAnswers.get(i))) {
                    moveAnswerInPosition(i);
                    break;
                }
            }
        } else if (view == deleteSpellBt) {
            if (isSubmit) {
                return;
            }

            // If the current slot is already blank (empty or spaces only), the cursor first steps
            // back to the previous editable slot, and that slot is cleared instead; otherwise the
            // current slot is cleared in place.
            if (TextUtils.isEmpty(uswerAnswers.get(wordIndex).trim())) {
                if (isRapidlyListen==0) {
                    if ("0".equals(nId) || "18".equals(nId)) {
                        if (wordIndex > 0) {
                            wordIndex--;
                        }
                        // Stops at slot 0 even if slot 0 is not editable, so the loop cannot run
                        // past the start.
                        while (wordIndex > 0 && !Utils.checkVowel(answers.get(wordIndex), wordIndex)) {
                            wordIndex--;
                        }
                    } else {
                        if (isFill) {
                            if (wordIndex > 0) {
                                wordIndex--;
                            }
                            boolean isChinese = JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(wordIndex));
                            boolean checkJa = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(wordIndex));
                            while (wordIndex > 0 && !(isChinese || checkJa)) {
                                wordIndex--;
                                isChinese = JapanReviewDataHelper.initIPADataDBHelper(getContext()).isChinese(answers.get(wordIndex));
                                checkJa = JapanReviewDataHelper.initIPADataDBHelper(getContext()).checkJa(answers.get(wordIndex));
                            }
                        } else {
                            // With the even rule the cursor jumps back two slots, for example from
                            // 4 to 2, and does not move from slot 0 or 1.
                            if (wordIndex >= 2) {
                                wordIndex -= 2;
                            }
                        }
                    }
                }else {
                    if (wordIndex > 0) {
                        wordIndex--;
                    }
                }

                // A cleared slot gets " " rather than "", so it still counts as touched in both
                // branches.
                uswerAnswers.set(wordIndex, " ");
            } else {
                uswerAnswers.set(wordIndex, " ");
            }

            // Reloads the options for the slot the cursor now points at and redraws the fill grid
            // with the new cursor.
            wordOptionAdapter.initData(options.get(wordIndex));
            spellChildFragmentFillAdapter.initData(uswerAnswers, isRapidlyListen==0, isSubmit, wordIndex);
        }
    }

    /**
     * 删除检测答案广播
     *
     * @param isSubmit
     */
    private void sendRedoOrSureBroadcast(boolean isSubmit, boolean isRight, int type) {
        // The intent is built first, but if the fragment is no longer attached and has no context,
        // nothing is sent.
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("position", pagePosition);
        intent.putExtra("isSubmit", isSubmit);
        intent.putExtra("isRight", isRight);
        intent.putExtra("type", type);
        Context context = getContext();
        if (context == null) {
            return;
        }
        context.sendBroadcast(intent);
    }

    @Override
    public void onSelectedChanged(int actionState) {

    }

    /**
     * Called by the drag callback after a tile moves, so the joined answer text matches the new
     * order.
     */
    @Override
    public void onMove() {
        initUserAnswerTv();
    }


    /**
     * 处理点击事件 单双击事件
     *
     * @param position
     */
    private void OnClick(int position) {
        // A second tap on the same tile within 200 ms of the first takes the tile back. Otherwise a
        // background thread waits 200 ms and posts the position to handler, which selects the tile
        // unless a double tap came in between. Example: taps on one tile at 0 and 150 ms are a
        // double tap, while taps at 0 and 250 ms are two selections.
        if (firstClickTime > 0 && (System.currentTimeMillis() - firstClickTime) < 200
                && position == firstClickPosition) {
            firstClickTime = 0;
            isDoubleClick = true;
            moveAnswerInPosition(position);
        } else {
            firstClickTime = System.currentTimeMillis();
            firstClickPosition = position;
            final long clickTime = firstClickTime;
            isDoubleClick = false;
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    // A newer tap has replaced firstClickTime, so this wait belongs to an earlier
                    // tap and ends without selecting.
                    if (firstClickTime != clickTime) return;
                    firstClickTime = 0;
                    Message message = new Message();
                    // message.what carries the tile position to handler.
                    message.what = position;
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment, so selection and
     * redraw run there instead of on the waiting thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A double tap that arrives after the message was posted leaves isDoubleClick true, so
            // the tile is not selected.
            if (!isDoubleClick) {
                movePosition = msg.what;
                flowAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The move controls appear whenever there is at least one slot, and the joined answer text is
     * refreshed on every call.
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
     * Returns a tile to the pool, refusing fixed entries. The first option equal to the entry
     * whose index is marked used gets unmarked, so with duplicate letters only one copy is freed;
     * remove((Integer) i) removes by value, not by position. The slot becomes "" and is selected.
     */
    private void moveAnswerInPosition(int nowPosition) {
        String item = uswerAnswers.get(nowPosition);
        if (item.contains(" ")) {
            return;
        }
        for (int i = 0; i < spellEntity.getSpellModel2Entity().getOptions().size(); i++) {
            if (spellEntity.getSpellModel2Entity().getOptions().get(i).equals(item)) {
                if (spellEntity.getSpellModel2Entity().getAddAnswersPositions().contains(i)) {
                    spellEntity.getSpellModel2Entity().getAddAnswersPositions().remove((Integer) i);
                    break;
                }
            }
        }
        uswerAnswers.set(nowPosition, "");
        movePosition = nowPosition;
        wordSpellAdapter.notifyDataSetChanged();
        flowAdapter.initList(uswerAnswers);
        initMoveBg();
    }

    /**
     * The dialog is built once and reused; confirming it hides the prompt and resets the question
     * through redoQuestion.
     */
    private void initErrorMessageDialog(String message) {
        if (errorMessageDialog == null) {
            errorMessageDialog = new MessageDialog(getActivity(), "提示", "确定", Gravity.CENTER);
            errorMessageDialog.setCancelVisibility(View.GONE);
            errorMessageDialog.setTouchOutside(false);
            errorMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    wordPrompt.setVisibility(View.INVISIBLE);
                    redoQuestion();
                }

                @Override
                public void onCancelClick(int editType) {

                }
            });
        }
        errorMessageDialog.show();
        errorMessageDialog.initData(message);
    }

    /**
     * Clears the submitted state and the stored right flag, blanks the entries and sets the mode's
     * score to 0, then redraws. Mode 1 also frees every tile and rebuilds its slot list with the
     * fixed entries.
     */
    private void redoQuestion() {
        isSubmit = false;
        isShowErrorAnswerBg = false;
        initSubmit(isSubmit);
        initAnswerBg();
        dataRedo();
        if (isRapidlyListen==0) {
            initWordIndex();
            spellEntity.setScore1(0.0);
            spellChildFragmentFillAdapter.initData(uswerAnswers, true, isSubmit, wordIndex);
            wordOptionAdapter.initData(options.get(wordIndex));
        }else if (isRapidlyListen==1){
            spellEntity.getSpellModel2Entity().setScore(0.0);
            spellEntity.getSpellModel2Entity().getAddAnswersPositions().clear();
            uswerAnswers.clear();
            movePosition = 0;
            initSpell2Data(uswerAnswers,answers,spellEntity.getSpellModel2Entity().getOptions());
            wordSpellAdapter.initData(spellEntity.getSpellModel2Entity().getAddAnswersPositions());
            flowAdapter.initList(uswerAnswers);
            initMoveBg();
        }else if (isRapidlyListen==2) {
            initWordIndex();
            spellEntity.setScore2(0.0);
            spellChildFragmentFillAdapter.initData(uswerAnswers, false, isSubmit, wordIndex);
            wordOptionAdapter.initData(options.get(wordIndex));
        }else {
            initWordIndex();
            spellEntity.setScore3(0.0);
            spellChildFragmentFillAdapter.initData(uswerAnswers, false, isSubmit, wordIndex);
            wordOptionAdapter.initData(options.get(wordIndex));
        }
    }

    /**
     * Renders the mode-1 answer tiles from the shared list; a tap selects a tile or takes it back
     * through OnClick.
     */
    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<String> list;


        public FlowAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyHolder(View.inflate(getContext(), R.layout.word_spell_sort_fragment_grid_adapter, null));
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MyHolder myHolder = (MyHolder) holder;
            TextView tv = myHolder.text;
            FrameLayout frameLayout = myHolder.bg;
            // After submit a tile is red when it differs from the answer at its position or has
            // none, and gets the title colour when it matches; before submit it is grey.
            if (isSubmit) {
                if (position >= answers.size()) {
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                } else {
                    if (!list.get(position).equals(answers.get(position))) {
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    } else {
                        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
                    }
                }
            } else {
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
            }

            // The selected tile gets the highlighted background and the others get the plain one.
            if (movePosition == position) {
                frameLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.white_main_shape));
            } else {
                frameLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.s999999_white_shape));

            }
            String spell = list.get(position);
            // Fixed entries lose their background, and any fixed entry other than a single space
            // has each space widened to five, so "o o" shows as "o     o".
            if (spell.contains(" ")) {
                frameLayout.setBackground(null);
                if (!spell.equals(" ")) {
                    spell = spell.replace(" ", "     ");
                }
            }
            tv.setText(spell);
            // Taps are ignored once submitted, so tiles cannot be selected or taken back after
            // grading.
            holder.itemView.setOnClickListener(view -> {
                if (!isSubmit) {
                    OnClick(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Swaps in the given list and redraws every tile, which is how edits to the answer list
         * reach the view.
         */
        void initList(List<String> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        class MyHolder extends RecyclerView.ViewHolder {
            private TextView text;
            private FrameLayout bg;

            public MyHolder(View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_tv);
                bg = itemView.findViewById(R.id.sentence_sort_fragment_grid_adapter_bg);
            }
        }


    }
}
