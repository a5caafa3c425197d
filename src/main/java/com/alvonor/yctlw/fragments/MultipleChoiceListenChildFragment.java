/*
 * Shows one listening question whose title has blanks, with the options as a list or grid, and
 * handles the learner's picks, submission, redo and scoring. onCreateView registers the broadcast
 * receiver, picks the active set through refreshTestModel, and builds choiceUtil, spanHelper and
 * the adapter. The user taps a blank in the title, which sets selectedPosition, then taps an
 * option, which writes that option's letter into myAnswers at that index. The SURE, REDO, STOP,
 * QUESTION_TEST and SUBMIT_ALL broadcasts then drive checking, retries and resets. Results are
 * written to the shared QuestionUtils in the fields of set 1 or set 2, as chosen by useSecondSet.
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
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.NewPagerAdapter;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.MultipleChoiceUtil;
import com.alvonor.yctlw.utils.MultipleFillSpanHelper;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.QuestionGroupsDataHelper;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.ScoreValueUtil;
import com.alvonor.yctlw.utils.SendBroadcastUtil;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.ImageDetailDialog;
import com.alvonor.yctlw.views.MessageDialog;

import com.alvonor.yctlw.lrc.LrcParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds its answer state from the QuestionUtils given at creation, so several views of the same
 * question see the letters, submit flags and scores it writes there.
 */
public class MultipleChoiceListenChildFragment extends Fragment implements View.OnClickListener {

    /**
     * Action sent by sendRemoveCheckAnswer after each submit or redo, with this question's ids,
     * type, page position and result as extras.
     */
    public static final String REMOVE_CHECK_ANSWER = "com.yctlw.ycwy.fragments.MultipleChoiceListenChildFragment.REMOVE_CHECK_ANSWER";

    public String subjectId;
    public MultipleChoiceUtil choiceUtil;
    public RecyclerView recyclerView;
    public TextView titleView;
    public NewPagerAdapter adapter;
    public boolean fromUser;
    public LinearLayout errorLayout;
    public MessageDialog messageDialog;
    public boolean allRight;
    /**
     * Times taken from the "[...]" suffixes of the answers by initAnswerState; iv_play looks one
     * up by the index of the tapped letter in the answer list.
     */
    public List<String> bracketAnswers;
    public MediaPlayer mediaPlayer;

    public int type;
    public String[] subIds;
    public int grade, mode, sectionIndex, modelLevel;
    public String parentId,questionId,prefKey;
    public double totalScore;
    public int position;
    public boolean useSecondSet;//是否使用第二套，默认false

    public TextView parseView;
    public QuestionUtils question;
    /**
     * Mirrors the submit flag of the active set; once true, option taps are ignored and SURE
     * returns at once.
     */
    public boolean submitted;
    public MultipleFillSpanHelper spanHelper;
    public LinearLayout titleBgLayout;
    public List<String> myAnswers = new ArrayList<>();
    /**
     * Index of the highlighted blank in the title; -1 means none, which lets onSpanSelected(0,
     * ...) always reselect the first blank.
     */
    public int selectedPosition = -1;
    public boolean clickable;


    /**
     * chances starts at 2, so one wrong SURE gives a warning and a retry and a second wrong one
     * submits as wrong; attemptCount grows on each STOP and gates the capacity bonus in
     * saveResult.
     */
    public int chances = 2,attemptCount;
    public String questionTitle;


    /**
     * Assigns the fields directly on the new instance; useSecondSet is not passed in because
     * refreshTestModel works it out when the view is created.
     */
    public static MultipleChoiceListenChildFragment newInstance(final int position, final int type, String prefKey, String questionTitle, MediaPlayer mediaPlayer,
                                                                QuestionUtils question, String subjectId, String parentId, String questionId, String[] subIds, int sectionIndex, int grade, double totalScore, int modelLevel,
                                                                int mode) {
        MultipleChoiceListenChildFragment choiceFragment = new MultipleChoiceListenChildFragment();
        choiceFragment.position = position;
        choiceFragment.questionTitle = questionTitle;
        choiceFragment.type = type;
        choiceFragment.question = question;
        choiceFragment.parentId = parentId;
        choiceFragment.questionId = questionId;
        choiceFragment.subIds = subIds;
        choiceFragment.sectionIndex = sectionIndex;
        choiceFragment.subjectId = subjectId;
        choiceFragment.mediaPlayer = mediaPlayer;
        choiceFragment.prefKey = prefKey;
        choiceFragment.grade = grade;
        choiceFragment.totalScore = totalScore;
        choiceFragment.mode = mode;
        choiceFragment.modelLevel = modelLevel;
        return choiceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_question_multiple_choice_child, container, false);
        // Registered before the null check so that each onCreateView pairs with the unregister in
        // onDestroyView.
        registerActions();
        if (question == null) {
            return view;
        }
        bindViews(view);
        String titleText = question.getTitle();
        if (titleText != null && titleText.contains("[") && titleText.contains("]")) {
            String[] strings = titleText.split("]");
            String result = "";
            for (int i = 0; i < strings.length; i++) {
                if (strings[i].contains("[")) {
                    String[] strings1 = strings[i].split("\\[");
                    result += strings1[0];
                } else {
                    result += strings[i];
                }
            }
        } else {
            // Titles without a "[...]" pair are shown in gray.
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray5));
        }
        // This picks the set in use, as the QUESTION_TEST broadcast does, and runs initAnswerState.
        // It must run before the layout manager and adapter are set up, because initAnswerState
        // builds choiceUtil. At this point adapter is still null, which is why selectItem checks it.
        refreshTestModel();
        // For a question already submitted, works out allRight again from the stored answers so
        // the view opens in its checked state.
        if (submitted) {
            checkAnswers();
            onResetUi();
        }

        // The "0320" question shows its options as a single column; for the others, more than four
        // options use three columns, so 5 options give two rows, while up to four use two columns.
        if ("0320".equals(parentId + questionId)) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }else {
            if (choiceUtil.getOption().size() > 4) {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            }
        }

        // The adapter gets the learner's letters, the answers and the times so it can mark right
        // letters and play clips.
        adapter = new NewPagerAdapter(parentId, questionId, choiceUtil.getMyAnswers(), choiceUtil.getAnswer(),bracketAnswers,submitted);

        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter.setNewData(choiceUtil.getOption());
        // Puts the tapped option's letter into the selected blank; requires selectedPosition to be
        // a valid index, which initAnswerState and REDO make sure of by selecting blank 0.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (isQuestionSubmitted()) {
                    return;
                }
                List<String> myAnswers = choiceUtil.getMyAnswers();
                String[] letter26 = Utils.get26Letter();
                String s = letter26[position];

                // a letter may only be used once: clear it from any other blank
                for (int i = 0; i < myAnswers.size(); i++) {
                    if (s.equals(myAnswers.get(i))) {
                        myAnswers.set(i, "");
                        spanHelper.setChoiceSpanData("", i);
                        break;
                    }
                }

                // Example: with myAnswers ["A", ""] and blank 1 selected, tapping option A clears
                // blank 0 and then sets blank 1 to "A". The spaces around the letter pad it inside
                // the span.
                myAnswers.set(selectedPosition, s);
                spanHelper.setChoiceSpanData("   " + s + "  ", selectedPosition);
                // Moves the highlight on to the next blank; on the last blank it keeps the
                // highlight where it is.
                if (selectedPosition + 1 < myAnswers.size()) {
                    selectItem(selectedPosition + 1);
                } else {
                    spanHelper.setSelectPosition(selectedPosition);
                }
                MultipleChoiceListenChildFragment.this.adapter.setCorrectLetters(myAnswers, isQuestionSubmitted());
            }
        });

        // Child views of an option row: the enlarge icon opens the option's image in a dialog, and
        // the play icon asks for that option's clip to be played.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.iv_enlarge) {
                    new ImageDetailDialog(getContext(), Utils.getNoImageString(choiceUtil.getOption().get(position))).show();
                } else if (view.getId() == R.id.iv_play) {
                    // The option's letter is looked up in the answer list, and its index picks the
                    // time. Example: answers ["C", "A"] and times ["3.5", "8.0"]; tapping option 0
                    // ("A") gives index 1 and plays at "8.0". Letters that are not among the
                    // answers play nothing.
                    int answerIndex = choiceUtil.getAnswer().indexOf(Utils.get26Letter()[position]);
                    if (answerIndex != -1) {
                        SendBroadcastUtil.sendPlayQuestionBroadcast(MultipleChoiceListenChildFragment.this.getContext(), parentId, questionId, type, bracketAnswers.get(answerIndex));
                        MultipleChoiceListenChildFragment.this.adapter.setSelectedPosition(position);
                    }
                }
            }
        });
        // A null parse becomes the text "null", but updateParseView hides the view then, since
        // TextUtils.isEmpty treats null as empty.
        parseView.setText(String.valueOf(question.getParse()));

        return view;
    }


    /**
     * Handles taps on the title background and on the error-report area, the two views bindViews
     * wires to this listener.
     */
    @Override
    public void onClick(View v) {
        if (v == titleBgLayout) {
            if (clickable) {
                clearSelection();
            }
        } else if (errorLayout == v) {
            // Pauses playback before the screenshot so the error-report screen does not open over
            // running audio.
            if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
            String time = Utils.playTime(0, 0);
            String uuid = LrcParser.getLrcType(5);
            Bitmap windowBitmap = Utils.getWindowBitmap(getActivity());
            // Saves a screenshot of the window to the media store; insertImage returns null when
            // saving fails, and then no report screen is opened.
            String uriString = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                    windowBitmap, null, null);
            if (uriString == null) {
                return;
            }
            Uri parse = Uri.parse(uriString);
            StartIntentConfig.startToErrorImageActivity(getContext(), subjectId, uuid, time, 1, parse);
        }
    }

    /**
     * Unregisters the receiver added in registerActions, so no broadcast reaches this fragment
     * after its view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(actionReceiver);
    }

    /**
     * Sets allRight to true only if every blank matches its answer after both are normalised by
     * Utils.getTureAnswerString, and stops at the first mismatch. With an empty myAnswers the loop
     * does not run and allRight keeps its previous value. The answer list must be at least as long
     * as myAnswers.
     */
    private void checkAnswers() {
        for (int i = 0; i < myAnswers.size(); i++) {
            String my = myAnswers.get(i);
            my = Utils.getTureAnswerString(my, true);
            String answer = choiceUtil.getAnswer().get(i);
            answer = Utils.getTureAnswerString(answer, true);
            if (my.equals(answer)) {
                allRight = true;
            } else {
                allRight = false;
                break;
            }
        }
    }


    /**
     * Before submission it moves the highlight to the first empty blank, or keeps the current one
     * when all are filled. After submission it counts trimmed matches against the answers.
     */
    private void handleSubmit() {
        boolean submit = choiceUtil.isSubmit();
        List<String> myAnswers = choiceUtil.getMyAnswers();
        List<String> answer = choiceUtil.getAnswer();
        if (!submit) {
            int temp = -1;
            for (int i = 0; i < myAnswers.size(); i++) {
                String s = myAnswers.get(i);
                if (TextUtils.isEmpty(s)) {
                    temp = i;
                    break;
                }
            }
            if (temp != -1) {
                onSpanSelected(temp, false);
            } else {
                spanHelper.setSelectPosition(selectedPosition);
            }
        } else {
            // Example: answers ["A", "B"] and letters ["A", "C"] give right = 1, less than 2, so
            // one chance is used and the warning shows how many are left.
            int right = 0;
            for (int i = 0; i < answer.size(); i++) {
                String answer1 = answer.get(i).trim();
                String answer2 = myAnswers.get(i).trim();
                if (answer1.equals(answer2)) {
                    right++;
                }
            }
            if (right == answer.size()) {
                SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), true);
                adapter.setCorrectLetters(myAnswers, submitted);
                updateParseView();
                sendRemoveCheckAnswer(submitted, allRight);
            } else {
                chances--;
                showMessage(getString(R.string.error_opportunity_num, chances));
            }
        }
    }

    /**
     * Set 2 reads subIds[1], so subIds needs at least two entries whenever useSecondSet can be
     * true.
     */
    private String getSubId() {
        return useSecondSet ? subIds[1] : subIds[0];
    }

    private List<String> loadMyAnswers() {
        return question.getMyAnswers();
    }

    private boolean isCorrect() {
        return useSecondSet ? question.isRight2() : question.isRight1();
    }

    private double getScore() {
        return useSecondSet ? question.getScore2() : question.getScore1();
    }

    /**
     * Score for a correct answer, looked up by the key parentId + questionId and by modelLevel.
     */
    private double loadModelScore() {
        return ScoreValueUtil.getInstance(getContext()).getModelScore(parentId + questionId, modelLevel);
    }

    /**
     * This and the getters above read whichever set useSecondSet selects, so useSecondSet must be
     * settled before they are called.
     */
    private boolean isQuestionSubmitted() {
        return useSecondSet ? question.isSubmit2() : question.isSubmit();
    }

    /**
     * Rewrites the shared question in place: the title loses its first " [x]" part and each answer
     * loses its bracketed part. Later calls, from updateViewVisibility and SUBMIT_ALL, therefore
     * find no brackets, so they keep the existing bracketAnswers and stored times.
     */
    private void initAnswerState() {
        // Reads the submit flag of the active set, so refreshTestModel must set useSecondSet
        // first.
        myAnswers = loadMyAnswers();
        submitted = isQuestionSubmitted();
        // Takes the text between the first "[" and the first "]" and removes it only when it is
        // written with a leading space as " [x]". A "[" with no "]" after it makes substring
        // throw.
        if (question.getTitle().contains("[")) {
            String newAnswer = question.getTitle().substring(question.getTitle().indexOf("[") + 1,
                    question.getTitle().indexOf("]")).trim();
            if (question.getTitle().contains(newAnswer)) {
                question.setTitle(question.getTitle().replace(" [" + newAnswer + "]", ""));
            }
        }
        List<String> newTimes = new ArrayList<>();
        for (int i = 0; i < question.getAnswer().size(); i++) {
            String str = question.getAnswer().get(i);
            // For example, "B[12.3]" adds "12.3" to newTimes and leaves "B" as the answer.
            // Entries are added only for answers that had a bracket, so their indexes match the
            // answer list only when every answer has one.
            if (str.contains("[")) {
                String newAnswer = str.substring(
                        str.indexOf("[") + 1, str.indexOf("]")).trim();
                newTimes.add(newAnswer);
                if (str.contains(newAnswer)) {
                    str = str.replace("[" + newAnswer + "]", "");
                    question.getAnswer().set(i, str);
                }
            }
        }
        // An empty newTimes keeps the times found earlier, because a second pass over the answers
        // finds no brackets left to strip.
        if (bracketAnswers == null || !newTimes.isEmpty()) {
            bracketAnswers = newTimes;
            question.setNewTimes(bracketAnswers);
        }

        choiceUtil = new MultipleChoiceUtil();
        choiceUtil.setOption(question.getOption());
        choiceUtil.setAnswer(question.getAnswer());
        choiceUtil.setTitle(question.getTitle());
        choiceUtil.setSubmit(isQuestionSubmitted());
        // A new question gets one empty string for each answer, stored on the question so that
        // clicks and REDO fill the same slots.
        if (myAnswers == null || myAnswers.size() == 0) {
            myAnswers = new ArrayList<>();
            for (int i = 0; i < choiceUtil.getAnswer().size(); i++) {
                myAnswers.add("");
            }
            question.setMyAnswers(myAnswers);
        }
        choiceUtil.setMyAnswers(question.getMyAnswers());
        // collapse longer underscore runs so each blank becomes one "[A]" placeholder
        String content = choiceUtil.getTitle();
        // Example: a run of five underscores becomes four and then three, so "I _____ it ___" ends
        // up as "I [A] it [A]". Runs of one or two underscores are left as they are.
        while (content.contains("____")) {
            content = content.replaceAll("____", "___");
        }
        content = content.replaceAll("___", "[A]");
        // The span helper draws each "[A]" as a clickable blank, and a tap on a blank goes through
        // onSpanSelected, which highlights it.
        spanHelper = new MultipleFillSpanHelper(getContext(), 0, content,
                titleView, submitted, choiceUtil.getAnswer(), choiceUtil.getMyAnswers(), new MultipleFillSpanHelper.SpanClickLister() {
            @Override
            public void onSpanClick(int index) {
                onSpanSelected(index, true);
            }
        });
        // Starts with the first blank highlighted so an option can be tapped right away.
        onSpanSelected(0, false);
    }

    /**
     * The explanation is shown only after submission, and only when it has text.
     */
    private void updateParseView() {
        if (submitted) {
            parseView.setVisibility(TextUtils.isEmpty(question.getParse()) ? View.GONE : View.VISIBLE);
        } else {
            parseView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the result on the active set. For type 0, a right answer scores the model score, and
     * it also reports a capacity of 1.0 when it came on the first SURE, at model level 1, with at
     * most one STOP and mode at least half of totalScore (for example, mode 5 with totalScore 10).
     * A wrong answer scores 0 and calls addOrRemoveQuestionUtils with true.
     */
    private void saveResult() {
        setRight(allRight);
        if (type == 0) {
            if (allRight) {
                if (chances == 2) {
                    if (modelLevel == 1) {
                        if (attemptCount <= 1) {
                            if (mode >= totalScore / 2.0) {
                                QuestionGroupsDataHelper.submitCapacity(1.0);
                            }
                        }
                    }
                }
                setScore(loadModelScore());
            } else {
                setScore(0);
                QuestionGroupsDataHelper.addOrRemoveQuestionUtils(getContext(), parentId, questionId, grade, sectionIndex, prefKey, question, true, subjectId);
            }
            if (type == 0) {
                // The sent string joins the ids, the question's tId and the score after a "-"; a
                // score of 2.0 ends it with "-2.0".
                OkhttpUtil.submitOneQuestion(subjectId + parentId + questionId + getSubId() + question.gettId() + "-" + getScore(), grade);
            }
        } else {
            // For other types no score is stored, and a right answer calls
            // addOrRemoveQuestionUtils with false.
            if (allRight) {
                QuestionGroupsDataHelper.addOrRemoveQuestionUtils(getContext(), parentId, questionId, grade, sectionIndex, prefKey, question, false, subjectId);
            }
        }
    }

    private void onResetUi() {

    }

    private void onStopped() {

    }

    /**
     * Grade 5 uses set 2 when half of totalScore is above classCapacity; for example, totalScore
     * 10 and capacity 4 give 5 > 4. Other cases read the stored choice for prefKey.
     */
    private void refreshTestModel() {
        if (grade == 5 && totalScore / 2.0 > QuestionGroupsDataHelper.classCapacity) {
            useSecondSet = true;
        } else {
            useSecondSet = SharedPreferencesUtil.getQuestionTestModel(getContext(), prefKey);
        }
        // Grade 3 always uses set 1, which overrides both rules above.
        if (grade == 3) {
            useSecondSet = false;
        }
        // Visibility and answer state come before the parse view, because updateParseView reads
        // the submitted flag that initAnswerState sets.
        updateViewVisibility();
        updateParseView();
    }

    /**
     * Set 2 hides the error-report area; both sets show the title. Each call rebuilds the answer
     * state for the chosen set.
     */
    private void updateViewVisibility() {
        if (useSecondSet) {
            titleView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.VISIBLE);
        }
        initAnswerState();
    }

    private void clearSelection() {
        adapter.setSelectedPosition(-1);
    }

    /**
     * These six actions are the ones handled in actionReceiver.
     */
    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.SURE");
        filter.addAction("com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.REDO");
        filter.addAction("com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.STOP");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_TEST");
        filter.addAction("com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.SUBMIT_ALL");
        filter.addAction("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE");
        getActivity().registerReceiver(actionReceiver, filter);
    }

    /**
     * Marks the active set as submitted, stores the result, and then tells the other views through
     * the REDO/SURE broadcast and REMOVE_CHECK_ANSWER.
     */
    private void submitAndSave() {
        submitted = true;
        setSubmitState(submitted);
        saveResult();
        onResetUi();
        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), true);
        adapter.setCorrectLetters(myAnswers, submitted);
        updateParseView();
        sendRemoveCheckAnswer(submitted, allRight);
    }

    /**
     * SURE, REDO and STOP act only when page position, type, pId and qId all match this fragment;
     * SUBMIT_ALL matches on type and ids only; QUESTION_TEST applies to every instance.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.SURE")) {
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                int actionType = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if ((pagePosition == position) && (actionType == type)
                        && (parentId.equals(pId)) && (questionId.equals(qId))) {
                    // A repeated SURE after submission does nothing, so saveResult cannot run
                    // twice for one attempt.
                    if (submitted) {
                        return;
                    }

                    // allRight must be fresh here, since saveResult and the broadcasts below read
                    // it.
                    checkAnswers();
                    if (allRight) {
                        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), true);
                        adapter.setCorrectLetters(myAnswers, true);
                        updateParseView();
                        saveResult();
                        setSubmitState(true);
                        setRight(true);
                        submitted = true;
                        sendRemoveCheckAnswer(true, allRight);
                        spanHelper.setSubmit(true);
                        L.t(getContext(),"恭喜你答对啦");
                    } else {
                        // The first wrong SURE only uses up a chance (2 becomes 1) and warns; the
                        // second one (1 becomes 0) goes on to submit the answer as wrong.
                        if (chances == 2) {
                            chances--;
                            showMessage(getString(R.string.error_opportunity_num, chances));
                            return;
                        } else {
                            chances--;
                        }
                        // saveResult reads allRight and chances before the submit flag is set, so
                        // a wrong answer is stored with score 0.
                        saveResult();
                        setSubmitState(true);
                        setRight(false);
                        SendBroadcastUtil.sendRedoOrSureBroadcast(getContext(), true);
                        adapter.setCorrectLetters(myAnswers, true);
                        updateParseView();
                        submitted = true;
                        sendRemoveCheckAnswer(true, false);
                        spanHelper.setSubmit(true);
                        L.t(getContext(),getString(R.string.unfortunately));

                    }
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.REDO")) {
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                int actionType = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if ((pagePosition == position) && (actionType == type)
                        && (parentId.equals(pId)) && (questionId.equals(qId))
                        && submitted) {
                    // Once set 2 is submitted, only grade 5 may redo it.
                    if (useSecondSet) {
                        if (grade != 5) {
                            return;
                        }
                    }
                    // Setting attemptCount to 2 means a correct answer after a redo can no longer
                    // earn the capacity report in saveResult.
                    attemptCount = 2;
                    chances = 2;
                    submitted = false;
                    setSubmitState(false);
                    setRight(false);
                    spanHelper.initData(0);
                    spanHelper.setSubmit(false);
                    setScore(0);
                    for (int i = 0; i < myAnswers.size(); i++) {
                        myAnswers.set(i, "");
                        spanHelper.setChoiceSpanData("", i);
                    }
                    // Resetting to -1 makes onSpanSelected(0, ...) go through selectItem instead
                    // of only refreshing the highlight.
                    selectedPosition = -1;
                    onSpanSelected(0, false);
                    spanHelper.setSelectPosition(0);
                    setMyAnswers(myAnswers);
                    adapter.setCorrectLetters(myAnswers, submitted);
                    updateParseView();
                    sendRemoveCheckAnswer(false, false);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.QUESTION_TEST")) {
                if (question == null) {
                    return;
                }
                // Picks the set again and rebuilds the answer state, then redraws the option marks
                // for that set.
                refreshTestModel();
                adapter.setCorrectLetters(myAnswers,submitted);
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.STOP")) {
                int pagePosition = intent.getIntExtra("pagePosition", 0);
                int actionType = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if ((pagePosition == position) && (actionType == type)
                        && (parentId.equals(pId)) && (questionId.equals(qId))) {
                    // Counts stops; saveResult only reports capacity when this count is at most
                    // one.
                    attemptCount++;
                    onStopped();
                    adapter.setSelectedPosition(-1);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.utils.BroadcastActionUtil.RATE")) {
                int actionType = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if ((actionType == type) && (parentId.equals(pId))) {
                    questionId.equals(qId);
                }
            } else if (intent.getAction().equals("com.yctlw.ycwy.fragment.MultipleChoiceListenFragment.SUBMIT_ALL")) {
                int actionType = intent.getIntExtra("type", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if ((actionType == type) && (parentId.equals(pId))
                        && (questionId.equals(qId))) {
                    // Rebuilds the state from the shared question so that submissions made
                    // elsewhere show here, then checks the answers again and redraws.
                    initAnswerState();
                    checkAnswers();
                    onResetUi();
                    updateParseView();
                    adapter.setCorrectLetters(myAnswers, submitted);
                }
            }
        }
    };

    /**
     * Compares the letter at selectedPosition with the first answer, ignoring case; -1 reads
     * element 26 of the letter array instead.
     */
    private boolean isCorrectAt(int selectedPosition) {
        boolean correct;
        String tempStr;
        if (selectedPosition == -1) {
            tempStr = Utils.get26Letter()[26];
        } else {
            tempStr = Utils.get26Letter()[selectedPosition];
        }
        correct = (tempStr)
                .equalsIgnoreCase(question.getAnswer().get(0).trim());
        return correct;
    }

    /**
     * The dialog is built once and reused. Pressing OK redraws the option marks from the current
     * letters.
     */
    private void showMessage(String message) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(getActivity(), getString(R.string.tip),
                    getString(R.string.confirm), Gravity.TOP);
            messageDialog.setCancelVisibility(View.GONE);
            messageDialog.setTouchOutside(false);
            messageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    adapter.setCorrectLetters(myAnswers, submitted);
                }

                @Override
                public void onCancelClick(int which) {

                }
            });
        }
        // The dialog is shown before initData puts the message text in it.
        messageDialog.show();
        messageDialog.initData(message);
    }

    /**
     * These setters write to set 1 or set 2 according to useSecondSet; setMyAnswers has no such
     * split, so both sets share one list of letters.
     */
    private void setSubmitState(boolean submitState) {
        if (useSecondSet) {
            question.setSubmit2(submitState);
        } else {
            question.setSubmit(submitState);
        }
    }

    private void setScore(double score) {
        if (useSecondSet) {
            question.setScore2(score);
        } else {
            question.setScore1(score);
        }
    }

    private void setRight(boolean right) {
        if (useSecondSet) {
            question.setRight2(right);
        } else {
            question.setRight1(right);
        }
    }

    private void setMyAnswers(List<String> answers) {
        question.setMyAnswers(answers);
    }

    /**
     * Highlights the blank, records it, and clears fromUser; the adapter is redrawn only once it
     * exists.
     */
    private void selectItem(int position) {
        spanHelper.setSelectPosition(position);
        this.selectedPosition = position;
        fromUser = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receivers can tell which question and page sent this from the ids, type and position extras.
     */
    private void sendRemoveCheckAnswer(boolean isSubmit, boolean isRight) {
        Intent intent = new Intent();
        intent.setAction(REMOVE_CHECK_ANSWER);
        intent.putExtra("pId", parentId);
        intent.putExtra("qId", questionId);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        intent.putExtra("isSubmit", isSubmit);
        intent.putExtra("isRight", isRight);
        getContext().sendBroadcast(intent);
    }

    /**
     * Choosing a different blank goes through selectItem; choosing the current one only applies
     * the highlight again.
     */
    private void onSpanSelected(int position, boolean fromUser) {
        if (position != selectedPosition) {
            this.fromUser = fromUser;
            selectItem(position);
        } else {
            spanHelper.setSelectPosition(selectedPosition);
        }
    }

    /**
     * The error area and title background use this fragment's onClick.
     */
    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recommend_question_child_fragment_list);
        titleView = (TextView) view.findViewById(R.id.recommend_question_child_fragment_title);
        errorLayout = (LinearLayout) view.findViewById(R.id.recommend_question_child_fragment_error);
        parseView = (TextView) view.findViewById(R.id.recommend_question_child_fragment_parse);
        titleBgLayout = (LinearLayout) view.findViewById(R.id.recommend_question_child_fragment_title_bg);

        errorLayout.setOnClickListener(this);
        titleBgLayout.setOnClickListener(this);
    }
}
