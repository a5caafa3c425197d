/*
 * Runs one fill-in-the-letters word question inside a parent page. The word's slots sit in one
 * horizontal list and candidate letters in another. Clicking an option writes its letter into the
 * slot under the cursor (letterIndex), then moves the cursor to the next empty slot. All answer
 * state lives in the shared ChildEnFillEntity, and changeOptionAdapter and changeWordAdapter
 * refresh both adapters from it after each change. The parent starts submit and redo through
 * EventBus messages addressed by parentPosition and position, and this page posts back each chosen
 * letter and each grading; getInstance must set these fields before the view is created.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.adapter.ChildEnOptionAdapter;
import com.alvonor.yctlw.adapter.ChildEnWordAdapter;
import com.alvonor.yctlw.entity.ChildEnFillEntity;
import com.alvonor.yctlw.model.evenbus.ChildEn.ChildFragmentToFragmentMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildEnglishWordFillChildFragment extends BaseFragment {

    /**
     * Filled by the generated binding when ButterKnife.bind runs in onCreateView, and set back to
     * null by unbind in onDestroyView.
     */
    ImageView wordImageView;
    TextView wordTv;
    RecyclerView wordRecyclerView;
    ImageView answerTypeIv;
    RecyclerView optionRecyclerView;
    Button tipBt;
    Unbinder unbinder;

    /**
     * Index of this question among the parent's children; together with parentPosition it
     * addresses EventBus messages in both directions.
     */
    private int position;
    private int parentPosition;
    private String cId;
    private String uId;
    private ChildEnOptionAdapter optionAdapter;
    private ChildEnFillEntity child;
    /**
     * Cursor into the user-answer slots: the next chosen option fills this slot. It is copied into
     * the entity with setAnswerIndex so initData can restore it.
     */
    private int letterIndex;
    private ChildEnWordAdapter wordAdapter;
    /**
     * Created on the first hint request and reused for every later hint.
     */
    private CountDownTimer countDownTimer;

    public ChildEnglishWordFillChildFragment() {

    }

    /**
     * Assigns fields directly rather than through a Bundle; the caller's entity object itself is
     * kept, so answers recorded here are visible to whoever else holds it.
     */
    public static ChildEnglishWordFillChildFragment getInstance(int parentPosition, String cId, String uId, int position, ChildEnFillEntity child) {
        ChildEnglishWordFillChildFragment instance = new ChildEnglishWordFillChildFragment();
        instance.parentPosition = parentPosition;
        instance.cId = cId;
        instance.uId = uId;
        instance.position = position;
        instance.child = child;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_en_fill_child, container, false);
        // A page the system recreates has none of getInstance's fields, so it builds no content.
        if (child == null)
            return view;
        // Registration comes before binding and initData and is undone in onDestroyView; without
        // it the parent's submit and redo messages never arrive.
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, view);
        initData();
        return view;
    }

    private void initData() {
        wordTv.setText(child.getWord());
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        optionRecyclerView.setLayoutManager(manager);
        // The cursor is restored from the entity, so a recreated view resumes at the same slot.
        letterIndex = child.getAnswerIndex();
        // Each adapter is built once per fragment; when the view is recreated, the existing one is
        // attached to the new RecyclerView.
        if (optionAdapter == null) {
            optionAdapter = new ChildEnOptionAdapter(R.layout.child_en_option_adapter, child.getOptions(), child.isSubmit(), child.getUserAnswers(),child.getAnswers());
            // Refuses changes after submit, when the cursor's slot already holds its correct
            // letter, or while the hint shows. It ignores re-picking the option already in this
            // slot. Example: option 2 in slot 0, cursor on slot 1 holding option 4; clicking
            // option 2 empties slot 0, releases option 4 and puts option 2 in slot 1.
            optionAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (child.isSubmit()) return;
                if(child.getAnswers().get(letterIndex).equals(child.getUserAnswers().get(letterIndex).getUserAnswer())){
                    L.t(getContext(),getString(R.string.fill_is_true_no_change));
                    return;
                }
                if (isTip) {
                    L.t(getContext(), getString(R.string.child_en_answer_no_input));
                    return;
                }
                if(child.getOptions().get(position).getAnswerIndex()==letterIndex)return;

                // If the clicked option already sits in a fillable slot, that slot is emptied, so
                // the option moves instead of showing in two slots.
                for (ChildEnFillEntity.UserAnswer answer : child.getUserAnswers()) {
                    if (answer.getOptionIndex() != position) continue;
                    if (answer.isFill()) {
                        answer.setUserAnswer("");
                        answer.setOptionIndex(-1);
                    }
                    break;
                }
                // The option that held the cursor's slot is released so it can be picked again.
                for(ChildEnFillEntity.Option option:child.getOptions()){
                    if(option.getAnswerIndex()!=letterIndex)continue;
                    option.setAnswerIndex(-1);
                    option.setSelect(false);
                    break;
                }

                child.getOptions().get(position).setAnswerIndex(letterIndex);
                child.getOptions().get(position).setSelect(true);
                setUserAnswer(position);
            });
        }
        optionRecyclerView.setAdapter(optionAdapter);

        LinearLayoutManager wordManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        wordRecyclerView.setLayoutManager(wordManager);
        if (wordAdapter == null) {
            wordAdapter = new ChildEnWordAdapter(R.layout.child_en_letter_adapter, child.getUserAnswers(), letterIndex, child.isSubmit(),child.getAnswers());
            // Only fillable slots can take the cursor; the new position is stored in the entity
            // and both lists are redrawn to show it.
            wordAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (!wordAdapter.getData().get(position).isFill()) return;
                letterIndex = position;
                child.setAnswerIndex(letterIndex);
                changeWordAdapter();
                changeOptionAdapter();
            });
        }
        wordRecyclerView.setAdapter(wordAdapter);

        Glide.with(getContext()).load(child.getWordImageUrl()).into(wordImageView);
        initAnswerTypeBg();
    }

    /**
     * Type 3 tells the parent which letter was just placed in this question.
     */
    private void eventBusLetter(String letter) {
        ChildFragmentToFragmentMessage message = ChildFragmentToFragmentMessage.getInstance(parentPosition, position, 3);
        message.letter = letter;
        EventBus.getDefault().post(message);
    }

    /**
     * After submit, the right or wrong icon and the word are shown. Before it, question model 1
     * hides the word with no hint, model 2 hides it but offers the hint button, and any other
     * model shows the word.
     */
    private void initAnswerTypeBg() {
        if (child.isSubmit()) {
            answerTypeIv.setVisibility(View.VISIBLE);
            if (child.isRight()) {
                answerTypeIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_true));
            } else {
                answerTypeIv.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.answer_error));
            }
            wordTv.setVisibility(View.VISIBLE);
        } else {
            if (child.getQuestionModel() == 1) {
                wordTv.setVisibility(View.INVISIBLE);
                tipBt.setVisibility(View.GONE);
            } else if (child.getQuestionModel() == 2) {
                wordTv.setVisibility(View.INVISIBLE);
                tipBt.setVisibility(View.VISIBLE);
            } else {
                wordTv.setVisibility(View.VISIBLE);
                tipBt.setVisibility(View.GONE);
            }
            answerTypeIv.setVisibility(View.GONE);
        }
    }

    /**
     * Records which option filled the slot, which the option click uses to free it later. It then
     * notifies the parent, redraws, and searches for an empty slot after the cursor.
     */
    private void setUserAnswer(int position) {
        if (child.isSubmit()) return;
        String userAnswer = optionAdapter.getItem(position).getAnswer();
        child.getUserAnswers().get(letterIndex).setUserAnswer(userAnswer);
        child.getUserAnswers().get(letterIndex).setOptionIndex(position);
        eventBusLetter(userAnswer);
        changeWordAdapter();
        changeOptionAdapter();
        nextFill(letterIndex+1);
    }

    // Moves the cursor to the next letter that has not been filled in yet
    private void nextFill(int index) {
        // Reaching the end leaves the cursor where it was; the search never wraps back. Example:
        // four slots, cursor on 1, slot 2 holding a letter: nextFill(2) moves on to 3 and stops
        // there if slot 3 is empty.
        if (index == child.getAnswers().size()) {
            return;
        }
        if (TextUtils.isEmpty(child.getUserAnswers().get(index).getUserAnswer())) {
            letterIndex = index;
            child.setAnswerIndex(letterIndex);
            changeOptionAdapter();
            changeWordAdapter();
        } else {
            nextFill(index+1);
        }
    }

    /**
     * Marks the question submitted before grading, so a repeated submit message does nothing. The
     * answer is right only if every slot's text equals its answer; the first mismatch ends the
     * check.
     */
    private void submitQuestion() {
        if (child.isSubmit()) return;
        child.setSubmit(true);
        boolean right = true;
        for (int i = 0; i < child.getAnswers().size(); i++) {
            if (!child.getAnswers().get(i).equals(child.getUserAnswers().get(i).getUserAnswer())) {
                right = false;
                break;
            }
        }
        child.setRight(right);
        // A right answer scores 0.5, otherwise 0.0. The server receives questionId-score, e.g. id
        // 12 gives 12-0.5.
        if (child.isRight()) {
            child.setScore(0.5);
        } else {
            child.setScore(0.0);
        }
        OkhttpUtil.submitOneQuestion(child.getQuestionId() + "-" + child.getScore(), ChildEnglishActivity.addType);
        initAnswerTypeBg();
        changeOptionAdapter();
        changeWordAdapter();

        // Type 2 reports back to the parent that this question has been graded.
        ChildFragmentToFragmentMessage message = ChildFragmentToFragmentMessage.getInstance(parentPosition, position, 2);
        EventBus.getDefault().post(message);
    }

    /**
     * Delivered on the main thread, so it may change views; messages for another question fail the
     * position check and are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fragmentToFragmentChildEventBus(FragmentToChildFragmentMessage message) {
        if (message.parentPosition != parentPosition || message.position != position) return;
        if (message.type == 2) {
            redoQuestion();
        } else if (message.type == 1) {
            submitQuestion();
        }
    }

    /**
     * Resets the question for another try. The cursor returns to the entity's fill start, fillable
     * slots are emptied, and options at the same indices are unselected and detached; slots that
     * are not fillable keep their text.
     */
    private void redoQuestion() {
        letterIndex = child.getFillStart();
        for (int i = 0; i < child.getAnswers().size(); i++) {
            if (child.getUserAnswers().get(i).isFill()) {
                child.getUserAnswers().get(i).setUserAnswer("");
                child.getUserAnswers().get(i).setOptionIndex(-1);
            }
            child.getOptions().get(i).setSelect(false);
            child.getOptions().get(i).setAnswerIndex(-1);
        }
        child.setRight(false);
        child.setSubmit(false);
        child.setAnswerIndex(letterIndex);
        initAnswerTypeBg();
        changeOptionAdapter();
        changeWordAdapter();

    }

    /**
     * Both refreshers push the entity's current answers and submit flag into the adapters; before
     * initData has built an adapter they do nothing.
     */
    private void changeOptionAdapter() {
        if (optionAdapter != null) {
            optionAdapter.setUserAnswer(child.getUserAnswers());
            optionAdapter.setSubmit(child.isSubmit());
            optionAdapter.notifyDataSetChanged();
        }
    }

    private void changeWordAdapter() {
        if (wordAdapter != null) {
            wordAdapter.setPosition(letterIndex);
            wordAdapter.setSubmit(child.isSubmit());
            wordAdapter.notifyDataSetChanged();
        }
    }


    /**
     * True while the two-second hint shows the word; option clicks are refused meanwhile.
     */
    private boolean isTip;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated page registered and bound nothing.
        if (child == null)
            return;
        // Unregistering stops submit and redo messages from reaching a page whose views are gone.
        EventBus.getDefault().unregister(this);
        // Cancelling a running hint means onFinish never runs, so isTip is cleared here instead.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            isTip = false;
        }
        // Clears the bound view fields; the binding throws if unbind is called a second time.
        unbinder.unbind();
    }

    // Shows the word for two seconds as a hint
    public void onViewClicked() {
        // A click while the hint is already showing is ignored rather than restarting it.
        if (!isTip) {
            isTip = true;
            if (countDownTimer == null) {
                // The single 2000 ms interval equals the total length, so onTick has no work and
                // only onFinish matters.
                countDownTimer = new CountDownTimer(2000, 2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        isTip = false;
                        // After submit the word stays visible, as initAnswerTypeBg shows it.
                        if (!child.isSubmit())
                            wordTv.setVisibility(View.INVISIBLE);
                    }
                };
            }
            wordTv.setVisibility(View.VISIBLE);
            countDownTimer.start();
        }
    }
}
