/*
 * Runs one handwriting question page with two pads, driven by a parent that sends numbered
 * commands over the default EventBus. When a pad reports its strokes through onClear, the strokes
 * are saved on the matching entity of child and sent to that pad's own HandwrittenHelper. The
 * helper's callback stores a user answer and may finish a submit that was waiting. Submit, reset,
 * undo and retry commands edit child, then initQuestionType redraws marks, writable pads and
 * backgrounds from that state. Grading reports the score over OkhttpUtil and posts a type-2
 * message back. Saved strokes are replayed onto the pads whenever the page becomes visible.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.model.ChildEnWriteModel;
import com.alvonor.yctlw.model.evenbus.ChildEn.ChildFragmentToFragmentMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.utils.HandwrittenHelper;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.views.SignaturePad.ChildEnWritePad;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <br> ClassName:   ChildEnglishWriteChildFragment
 * <br> Description: 手写填空题，两个手写板分别识别并判定对错
 */
public class ChildEnglishWriteChildFragment extends BaseFragment {
    /**
     * Pad for the first answer, graded against getChildEnWriteEntity1; writePad2, writeBg2 and
     * submitTypeIv2 are the matching views for the second entity.
     */
    @BindView(R.id.write_pad_1)
    ChildEnWritePad writePad1;
    @BindView(R.id.write_bg_1)
    ImageView writeBg1;
    @BindView(R.id.write_pad_2)
    ChildEnWritePad writePad2;
    @BindView(R.id.write_bg_2)
    ImageView writeBg2;
    /**
     * Right or wrong mark drawn over each pad after submission; initQuestionType makes visible
     * only the marks of pads that were graded.
     */
    @BindView(R.id.submit_type_iv_1)
    ImageView submitTypeIv1;
    @BindView(R.id.submit_type_iv_2)
    ImageView submitTypeIv2;
    /**
     * Shown with the recognising text while a submit waits on recognition, and hidden again by
     * submitQuestion, initQuestionType and the reset, undo and retry commands.
     */
    @BindView(R.id.identifying_bt)
    Button identifyingBt;
    /**
     * Set only when child is non-null, so onDestroyView must keep the same null check before
     * unbinding.
     */
    Unbinder unbinder;
    /**
     * Guards the 拗音 layout listener so the background widths are set once, although that listener
     * is never removed.
     */
    private boolean isFirst = true;
    /**
     * Question layout. Layouts 1 and 4 use both pads, 10 only pad 2 and 11 only pad 1. Incoming
     * messages are matched on this value together with position.
     */
    private int parentPosition;
    private int position;
    /**
     * Passed unchanged to OkhttpUtil.submitOneQuestion with each graded result.
     */
    private int addType;
    /**
     * Model holding both entities; answers, strokes and the submitted and right flags are written
     * here, so they outlive the view and let a rebuilt view show the same state.
     */
    private ChildEnWriteModel.Child child;
    /**
     * 当前操作的 手写板 0，1
     */
    private int writeType;
    /**
     * 手写识别类型：nId 为 0 时 1，否则 2
     */
    private int writtenType;
    private List<String> ignoreCase;

    /**
     * Compared with 拗音 to choose the helpers' multi mode and to widen the guide backgrounds.
     */
    private String unitName;
    /**
     * True while a submit command waits for recognition. The first helper callback that finds
     * getCanSubmit true clears it and submits, so the deferred submit runs once.
     */
    private boolean checkSubmit;
    /**
     * Whether pad 1 has a recognised answer since the last submit, reset or retry; success2 is the
     * same for pad 2. Together they gate the deferred submit for layouts other than 10 and 11.
     */
    private boolean success1;
    private boolean success2;
    /**
     * 0 selects the English prompts, the A to Z guide drawables and recognition type 1; any other
     * value selects the alternate prompts, picture backgrounds and type 2.
     */
    private int nId;
    /**
     * One helper per pad, so each callback knows which entity to fill without reading writeType.
     */
    private HandwrittenHelper handwrittenHelper1;
    private HandwrittenHelper handwrittenHelper2;

    /**
     * Fields are set directly instead of through arguments, so they exist only on this instance. A
     * page rebuilt by the system has child null, which onCreateView and onDestroyView both check.
     */
    public static ChildEnglishWriteChildFragment getInstance(int parentPosition, int position, ChildEnWriteModel.Child secondChild, List<String> allIgnoreCase, int addType, int nId, String unitName) {
        ChildEnglishWriteChildFragment fragment = new ChildEnglishWriteChildFragment();
        fragment.parentPosition = parentPosition;
        fragment.position = position;
        fragment.child = secondChild;
        fragment.ignoreCase = allIgnoreCase;
        fragment.addType = addType;
        fragment.nId = nId;
        fragment.unitName = unitName;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_child_en_write_child, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (child == null)
            return view;
        // Binding, pad setup and EventBus registration happen only past the null check;
        // onDestroyView undoes the binding and registration under the same check.
        unbinder = ButterKnife.bind(this, view);
        writePad1.setBackTime(100);
        writePad2.setBackTime(100);
        writtenType = nId == 0 ? 1 : 2;
        // Every registered page receives every message and filters it by its own positions in
        // fragmentToFragmentChildEventBus.
        EventBus.getDefault().register(this);
        // Builds the helpers and pad listeners, then calls initQuestionType, which needs the views
        // bound above.
        initData();
        // 拗音单元调整背景宽度
        if ("拗音".equals(unitName)) {
            // Reset here because the field outlives the view; without it a second view of this
            // page would skip the width change.
            isFirst = true;
            // Runs on every layout pass, but only the first one with isFirst true resizes.
            // Example: a root view 1080 pixels wide gives both backgrounds a width of 880.
            writeBg1.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (isFirst) {
                    isFirst = false;
                    // The cast requires both backgrounds to sit in a ConstraintLayout; any other
                    // parent type throws ClassCastException here.
                    ConstraintLayout.LayoutParams linearParams = (ConstraintLayout.LayoutParams) writeBg1.getLayoutParams();
                    linearParams.width = view.getWidth() - 200;
                    writeBg1.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
                    linearParams = (ConstraintLayout.LayoutParams) writeBg2.getLayoutParams();
                    linearParams.width = view.getWidth() - 200;
                    writeBg2.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
                }

            });
        }
        return view;
    }
    /**
     * 是否还可以提交填空
     */
    private boolean getCanSubmit(){
        // Layouts 10 and 11 grade one pad, so any recognition result may complete a waiting
        // submit; the others need both. Example: layout 4 with success1 true and success2 false
        // returns false, and the submit keeps waiting.
        return parentPosition==10||parentPosition==11||(success1&&success2);
    }

    private void initData() {

        // A failure only shows the message; checkSubmit stays set and the notice stays visible
        // until a later recognition succeeds.
        handwrittenHelper1 = new HandwrittenHelper(new HandwrittenHelper.ResultListener() {
            @Override
            public void onFail(String errorMsg) {
                L.t(getContext(), errorMsg);
            }

            @Override
            public void onSuccess(List<String> result) {
                // A null or empty result changes nothing, leaving the answer empty so the submit
                // command still treats it as pending. Any candidate equal to the expected letter
                // counts as that letter, otherwise the top candidate is kept. Example: candidates
                // o and a with letter a store a; with letter e they store o.
                if (result != null && result.size() > 0) {
                    // 手写内容是否包含
                    if (result.contains(child.getChildEnWriteEntity1().getLetter())) {
                        child.getChildEnWriteEntity1().setUserAnswer(child.getChildEnWriteEntity1().getLetter());
                    } else {
                        child.getChildEnWriteEntity1().setUserAnswer(result.get(0));
                    }
                    // Set only after the answer is stored, so a submit triggered next grades the
                    // new answer.
                    success1 = true;
                    // checkSubmit is cleared before submitQuestion so the other helper's callback
                    // cannot submit the same page a second time.
                    if (checkSubmit&&getCanSubmit()) {
                        checkSubmit = false;
                        submitQuestion();
                    }

                }
            }
        });
        // Same handling as helper 1, for the second entity and success2.
        handwrittenHelper2 = new HandwrittenHelper(new HandwrittenHelper.ResultListener() {
            @Override
            public void onFail(String errorMsg) {
                L.t(getContext(), errorMsg);
            }

            @Override
            public void onSuccess(List<String> result) {
                if (result != null && result.size() > 0) {
                    // 手写内容是否包含
                    if (result.contains(child.getChildEnWriteEntity2().getLetter())) {
                        child.getChildEnWriteEntity2().setUserAnswer(child.getChildEnWriteEntity2().getLetter());
                    } else {
                        child.getChildEnWriteEntity2().setUserAnswer(result.get(0));
                    }
                    success2 = true;
                    if (checkSubmit&&getCanSubmit()) {
                        checkSubmit = false;
                        submitQuestion();
                    }


                }
            }
        });

        // Multi mode 1 for the 拗音 unit and 0 otherwise, set before any strokes can reach the
        // helpers.
        if ("拗音".equals(unitName)){
            handwrittenHelper1.setMulti(1);
            handwrittenHelper2.setMulti(1);
        }else {
            handwrittenHelper1.setMulti(0);
            handwrittenHelper2.setMulti(0);
        }
        // onSigned does nothing; recognition starts from onClear, which hands over the strokes of
        // the finished writing.
        writePad1.setOnSignedListener(new ChildEnWritePad.OnSignedListener() {
            @Override
            public void onSigned() {
            }

            @Override
            public void onClear(List<Short> strokes) {
                // Remembers the last pad written, which the undo command uses to choose the pad to
                // undo.
                writeType = 0;
                // 返回坐标集合
                child.getChildEnWriteEntity1().setStrokes(strokes);
                // Strokes are stored before recognition starts, so the submit command can tell an
                // empty pad from one still being recognised, and initStrokes can redraw them
                // later.
                handwrittenHelper1.getWordResult(strokes, writtenType);


            }
        });
        writePad2.setOnSignedListener(new ChildEnWritePad.OnSignedListener() {
            @Override
            public void onSigned() {
            }

            @Override
            public void onClear(List<Short> strokes) {
                // Same as pad 1, for the second entity.
                writeType = 1;
                child.getChildEnWriteEntity2().setStrokes(strokes);
                handwrittenHelper2.getWordResult(strokes, writtenType);

            }
        });
        // Prompts per layout; a layout other than 1, 4, 10 or 11 gets no prompt text.
        if (parentPosition == 1) {
            writePad1.setTipText("请在方框内手写");
            writePad2.setTipText("请在方框内手写");
        } else if (parentPosition == 4) {
            if (nId == 0) {
                writePad1.setTipText("请写入大写");
                writePad2.setTipText("请写入小写");
            } else {
                writePad1.setTipText("请写入平假名");
                writePad2.setTipText("请写入片假名");
            }
        } else if (parentPosition == 10) {
            // 左边禁止手写
            writePad1.setPaintLetter(child.getChildEnWriteEntity1().getLetter());
            // The disabled pad shows the expected letter, so only the other pad asks for input.
            if (nId == 0) {
                writePad2.setTipText("请写入小写");
            } else {
                writePad2.setTipText("请写入片假名");
            }
        } else if (parentPosition == 11) {
            // 右边禁止手写
            writePad2.setPaintLetter(child.getChildEnWriteEntity2().getLetter());
            if (nId == 0) {
                writePad1.setTipText("请写入大写");
            } else {
                writePad1.setTipText("请写入平假名");
            }
        }

        // Sets writability, marks and backgrounds from child, which may already be submitted when
        // the view is rebuilt.
        initQuestionType();


    }

    /**
     * Runs on the main thread because every case touches views. Only the page whose parentPosition
     * and position both match acts. Type 1 submits, 2 resets, 3 undoes one stroke and 4 clears
     * wrong answers for another try.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fragmentToFragmentChildEventBus(FragmentToChildFragmentMessage message) {
        if (message.parentPosition == parentPosition && message.position == position) {
            switch (message.type) {
                case 1:
                    // 已提交则不处理
                    if (child.isSubmit()) {


                        return;
                    }
                    String tipText;
                    // Only graded pads must hold strokes: pad 2 for layout 10, pad 1 for 11, both
                    // otherwise. No strokes shows a prompt and stops; strokes with an empty answer
                    // mean recognition is still running, so the submit is left to the helper
                    // callback through checkSubmit.
                    if (parentPosition == 10) {
                        if (child.getChildEnWriteEntity2().getStrokes() == null ||
                                child.getChildEnWriteEntity2().getStrokes().size() <= 0) {
                            L.t(getContext(), getString(nId == 0 ? R.string.child_en_please_write_letter : R.string.child_japan_please_write_letter));
                            return;
                        } else {
                            // 只判断右边是否被手写
                            if (TextUtils.isEmpty(child.getChildEnWriteEntity2().getUserAnswer())) {
                                checkSubmit = true;
                                tipText = getString(R.string.child_en_write_Identifying);
                                // 等待手写识别
                                identifyingBt.setVisibility(View.VISIBLE);
                                identifyingBt.setText(tipText);
                                return;
                            }
                        }
                    } else if (parentPosition == 11) {
                        if (child.getChildEnWriteEntity1().getStrokes() == null ||
                                child.getChildEnWriteEntity1().getStrokes().size() <= 0) {
                            L.t(getContext(), getString(nId == 0 ? R.string.child_en_please_write_letter : R.string.child_japan_please_write_letter));
                            return;
                        } else {
                            // 只判断左边是否被手写
                            if (TextUtils.isEmpty(child.getChildEnWriteEntity1().getUserAnswer())) {
                                checkSubmit = true;
                                tipText = getString(R.string.child_en_write_Identifying);
                                // 等待手写识别
                                identifyingBt.setVisibility(View.VISIBLE);
                                identifyingBt.setText(tipText);
                                return;
                            }
                        }
                    } else {
                        if ((child.getChildEnWriteEntity1().getStrokes() == null ||
                                child.getChildEnWriteEntity1().getStrokes().size() <= 0) ||
                                (child.getChildEnWriteEntity2().getStrokes() == null ||
                                        child.getChildEnWriteEntity2().getStrokes().size() <= 0)) {
                            L.t(getContext(), getString(nId == 0 ? R.string.child_en_please_write_letter : R.string.child_japan_please_write_letter));
                            return;
                        } else {
                            // 准备提交
                            if (TextUtils.isEmpty(child.getChildEnWriteEntity1().getUserAnswer()) || TextUtils.isEmpty(child.getChildEnWriteEntity2().getUserAnswer())) {
                                checkSubmit = true;
                                tipText = getString(R.string.child_en_write_Identifying);
                                // 等待手写识别
                                identifyingBt.setVisibility(View.VISIBLE);
                                identifyingBt.setText(tipText);
                                return;
                            }
                        }


                    }

                    // Reached only when every graded pad already has an answer.
                    submitQuestion();
                    break;
                // Full reset: answers and strokes are dropped, the pads cleared and the submitted
                // state undone, so both pads need fresh recognition before the next submit.
                case 2:

                    success1 = false;
                    success2 = false;
                    identifyingBt.setVisibility(View.GONE);
                    child.getChildEnWriteEntity1().setStrokes(null);
                    child.getChildEnWriteEntity1().setUserAnswer("");
                    child.getChildEnWriteEntity2().setStrokes(null);
                    child.getChildEnWriteEntity2().setUserAnswer("");
                    writePad1.clear();
                    writePad2.clear();
                    child.setRight(false);
                    child.setSubmit(false);
                    // Cleared so a recognition still running cannot submit the page that was just
                    // reset.
                    checkSubmit = false;
                    initQuestionType();
                    break;
                // Undo is ignored after submission. If the last written pad holds no strokes, the
                // other pad is undone instead. Example: writeType 0 with entity 1 strokes null
                // calls writePad2.clearOne().
                case 3:
                    //手写题的撤销应该是针对一笔的
                    if (child.isSubmit()) {
                        return;
                    }
                    identifyingBt.setVisibility(View.GONE);
                    if (writeType == 0) {
                        if (child.getChildEnWriteEntity1().getStrokes() == null) {
                            writePad2.clearOne();
                            return;
                        }
                        if (child.getChildEnWriteEntity1().getStrokes().size() == 0) {
                            writePad2.clearOne();
                            return;
                        }
                        writePad1.clearOne();
                        return;
                    }
                    if (child.getChildEnWriteEntity2().getStrokes() == null) {
                        writePad1.clearOne();
                        return;
                    }
                    if (child.getChildEnWriteEntity2().getStrokes().size() == 0) {
                        writePad1.clearOne();
                        return;
                    }
                    writePad2.clearOne();

                    break;
                // Another try after grading: wrong answers are cleared and right ones kept.
                // Example: pad 1 right and pad 2 wrong clears pad 2 only, leaving success1 true
                // and success2 false, so a later deferred submit in layout 4 waits for pad 2.
                case 4:
                    if (!child.isSubmit()) {
                        return;
                    }
                    // The expected letter is the receiver of equals, so a null user answer counts
                    // as wrong instead of throwing.
                    if (!child.getChildEnWriteEntity1().getLetter().equals(child.getChildEnWriteEntity1().getUserAnswer())) {
                        child.getChildEnWriteEntity1().setStrokes(null);
                        child.getChildEnWriteEntity1().setUserAnswer("");
                        // 不是对的就删除
                        writePad1.clear();
                        writeType = 0;
                    }
                    if (!child.getChildEnWriteEntity2().getLetter().equals(child.getChildEnWriteEntity2().getUserAnswer())) {
                        child.getChildEnWriteEntity2().setStrokes(null);
                        child.getChildEnWriteEntity2().setUserAnswer("");
                        writePad2.clear();
                        // When both pads are wrong, pad 2 is cleared last and becomes the undo
                        // target.
                        writeType = 1;
                    }
                    // Recomputed from the kept answers because submitQuestion had reset both
                    // flags.
                    success1 = !TextUtils.isEmpty(child.getChildEnWriteEntity1().getUserAnswer());
                    success2 = !TextUtils.isEmpty(child.getChildEnWriteEntity2().getUserAnswer());
                    identifyingBt.setVisibility(View.GONE);
                    child.setRight(false);
                    child.setSubmit(false);
                    initQuestionType();
                    break;

                default:
                    break;
            }
        }

    }


    /**
     * Grades, records and reports the page; it is reached from the submit command when the graded
     * pads have answers, or from a helper callback finishing a deferred submit.
     */
    private void submitQuestion() {
        // The flags are reset so that the next attempt needs fresh recognition on each cleared pad
        // before a deferred submit can fire.
        success1 = false;
        success2 = false;
        identifyingBt.setVisibility(View.GONE);
        // Both pads are compared even when one is not graded; layouts 10 and 11 use only one of
        // the two results.
        boolean submitRight1 = child.getChildEnWriteEntity1().getLetter().equals(child.getChildEnWriteEntity1().getUserAnswer());
        boolean submitRight2 = child.getChildEnWriteEntity2().getLetter().equals(child.getChildEnWriteEntity2().getUserAnswer());
        boolean submitRight = false;

        if (parentPosition == 10) {
            //右边是否正确
            submitRight = submitRight2;
        } else if (parentPosition == 11) {
            //左边是否正确
            submitRight = submitRight1;
        } else {
            submitRight = (submitRight1 && submitRight2) ? true : false;
        }

        child.setSubmit(true);
        child.setRight(submitRight);
        // A right page scores 0.5 and a wrong one 0, with layouts 10 and 11 judged on their single
        // pad.
        if (submitRight) {
            child.setScore(0.5);
        } else {
            child.setScore(0);
        }
        // Sends the question id, a hyphen and the score, together with addType.
        OkhttpUtil.submitOneQuestion(child.gettId() + "-" + child.getScore(), addType);
        // Type 2 tells the parent this page was submitted, identified by parentPosition and
        // position.
        EventBus.getDefault().post(ChildFragmentToFragmentMessage.getInstance(parentPosition, position, 2));
        // Redraws the page as submitted, showing marks and locking both pads.
        initQuestionType();
    }


    /**
     * 控制显示几个手写板，提交类型标志，false或true
     */

    private void initQuestionType() {

        // A waiting recognition notice is dropped whenever the page is redrawn.
        identifyingBt.setVisibility(View.GONE);
        // Submitted: marks appear only over graded pads, each picked by comparing its letter with
        // its answer, and writing is locked. Not submitted: marks are hidden and only the layout's
        // pads are writable.
        if (child.isSubmit()) {

            if (parentPosition == 10) {
                submitTypeIv1.setVisibility(View.GONE);
                submitTypeIv2.setVisibility(View.VISIBLE);

            } else if (parentPosition == 11) {
                submitTypeIv1.setVisibility(View.VISIBLE);
                submitTypeIv2.setVisibility(View.GONE);
            } else {
                submitTypeIv1.setVisibility(View.VISIBLE);
                submitTypeIv2.setVisibility(View.VISIBLE);
            }
            if (child.getChildEnWriteEntity1().getLetter().equals(child.getChildEnWriteEntity1().getUserAnswer())) {
                submitTypeIv1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                submitTypeIv1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));

            }
            if (child.getChildEnWriteEntity2().getLetter().equals(child.getChildEnWriteEntity2().getUserAnswer())) {
                submitTypeIv2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                submitTypeIv2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));

            }

            writePad1.setCanWrite(false);
            writePad2.setCanWrite(false);

        } else {
            submitTypeIv1.setVisibility(View.GONE);
            submitTypeIv2.setVisibility(View.GONE);
            if (parentPosition == 10) {
                // 左边禁止手写
                writePad1.setCanWrite(false);
                writePad2.setCanWrite(true);

            } else if (parentPosition == 11) {
                // 右边禁止手写
                writePad1.setCanWrite(true);
                writePad2.setCanWrite(false);

            } else {
                writePad1.setCanWrite(true);
                writePad2.setCanWrite(true);
            }

        }
        // Backgrounds are set whatever the submitted state. INVISIBLE keeps the hidden
        // background's space, so the pads do not shift.
        if (parentPosition == 10) {
            // 左边禁止手写 ,不显示背景
            writeBg1.setVisibility(View.INVISIBLE);
            writeBg2.setVisibility(View.VISIBLE);
        } else if (parentPosition == 11) {
            // 右边禁止手写
            writeBg2.setVisibility(View.INVISIBLE);
            writeBg1.setVisibility(View.VISIBLE);
        } else if (parentPosition == 1) {
            writeBg1.setVisibility(View.VISIBLE);
            writeBg2.setVisibility(View.VISIBLE);
            // 习惯 大写字母-小写字母
            if (nId == 0) {
                switch (child.getChildEnWriteEntity1().getLetter()) {
                    case "A":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_a));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_a));

                        break;

                    case "B":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_b));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_b));

                        break;

                    case "C":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_c));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_c));

                        break;

                    case "D":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_d));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_d));

                        break;

                    case "E":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_e));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_e));

                        break;

                    case "F":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_f));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_f));

                        break;

                    case "G":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_g));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_g));

                        break;

                    case "H":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_h));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_h));

                        break;

                    case "I":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_i));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_i));

                        break;

                    case "J":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_j));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_j));

                        break;

                    case "K":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_k));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_k));

                        break;

                    case "L":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_l));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_l));

                        break;

                    case "M":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_m));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_m));

                        break;

                    case "N":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_n));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_n));

                        break;

                    case "O":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_o));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_o));

                        break;

                    case "P":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_p));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_p));

                        break;

                    case "Q":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_q));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_q));

                        break;

                    case "R":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_r));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_r));

                        break;

                    case "S":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_s));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_s));

                        break;

                    case "T":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_t));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_t));

                        break;

                    case "U":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_u));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_u));

                        break;

                    case "V":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_v));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_v));

                        break;

                    case "W":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_w));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_w));

                        break;

                    case "X":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_x));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_x));

                        break;

                    case "Y":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_y));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_y));

                        break;

                    case "Z":
                        writeBg1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.capital_z));
                        writeBg2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.lowercase_z));

                        break;


                    default:
                        break;
                }
            } else {
                // Other values of nId load each entity's picture, falling back to the default
                // background when loading fails.
                Glide.with(getContext()).load(child.getChildEnWriteEntity1().getPicture())
                        .apply(new RequestOptions().error(R.drawable.child_en_write_bg)).into(writeBg1);
                Glide.with(getContext()).load(child.getChildEnWriteEntity2().getPicture())
                        .apply(new RequestOptions().error(R.drawable.child_en_write_bg)).into(writeBg2);
            }

        } else if (parentPosition == 4) {

            // Layout 4 keeps the backgrounds from the layout file and only makes them visible.
            writeBg1.setVisibility(View.VISIBLE);
            writeBg2.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered and bound nothing.
        if (child == null)
            return;
        // Undoes the binding and registration made in onCreateView; after this the page receives
        // no more commands.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        LogUtil.d("onDestroyView" + position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a page whose user-visible hint is set restores its strokes here; setUserVisibleHint
        // covers a hint that arrives later.
        if (getUserVisibleHint()) {
            // The pads are null before the view is bound and on a rebuilt page, which never binds.
            if (writePad1 == null || writePad2 == null) {
                return;
            }
            initStrokes();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If the hint arrives before the pads are bound, nothing is restored here; onResume does
        // it when the hint is already set.
        if (isVisibleToUser) {
            if (writePad1 == null || writePad2 == null) {
                return;
            }
            initStrokes();

        }
    }

    /**
     * Replays the strokes saved on child onto both pads, so drawings survive view recreation and
     * page changes.
     */
    private void initStrokes() {
        // Waits for a layout pass so the pads are measured before drawing; the listener removes
        // itself, so each call replays once.
        writePad1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                writePad1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                writePad1.initData(child.getChildEnWriteEntity1().getStrokes());
                writePad2.initData(child.getChildEnWriteEntity2().getStrokes());

            }
        });
    }


}
