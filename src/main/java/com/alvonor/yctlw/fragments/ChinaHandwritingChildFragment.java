/*
 * Runs one handwriting question over a sequence of Chinese characters. The user writes on a pad, a
 * recognizer returns candidate characters, and a horizontal list shows the user's answer for each
 * position. Answers, user answers, current position, icon URLs, submit and right flags, and score
 * are written back into the shared entity as they change. Submit, redo and clear commands arrive
 * as broadcasts that are filtered by parent id, question id, type and page position, and the
 * outcome goes back out as another broadcast. Type-0 questions give one retry before a wrong
 * answer is finally submitted.
 */
package com.alvonor.yctlw.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.ChinaHandwritingWordAdapter;
import com.alvonor.yctlw.entity.ChinaHandwritingChildEntity;
import com.alvonor.yctlw.gson.ChinaWordGifGson;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.gson.UserSubmitGson;
import com.alvonor.yctlw.utils.HandwrittenHelper;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.YcPostBuild;
import com.alvonor.yctlw.views.MessageDialog;
import com.alvonor.yctlw.views.SignaturePad.SignaturePad;

import ext.app.core.ApiUrls;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import okhttp3.Call;

public class ChinaHandwritingChildFragment extends BaseFragment {

    /**
     * Action of the result broadcast sent by broadcastCheckResult; it carries the same ids so
     * listeners can match the page.
     */
    public static final String ACTION_REMOVE_CHECK_ANSWER = "com.alvonor.yctlw.fragments.ChinaHandwritingChildFragment.REMOVE_CHECK_ANSWER";

    public ChinaHandwritingWordAdapter wordAdapter;
    public RecyclerView recyclerView;
    public SignaturePad signaturePad;
    public ImageView wordImageView;
    public TextView wordTextView;

    public ChinaHandwritingChildEntity entity;
    public String[] words;
    public List<String> answers;
    public List<String> userAnswers;
    public boolean isRight, isSubmitted;
    /**
     * opportunityLeft counts attempts for type-0 questions and is set back to 2 on redo;
     * pagePosition is one of the four keys used to match incoming broadcasts.
     */
    public int opportunityLeft = 2,
            pagePosition,
            count,
            unitIndex, sort;
    public double totalScore, duration;

    public HandwrittenHelper handwrittenHelper;
    /**
     * Index into answers and userAnswers that the next recognized character is checked against;
     * every change is mirrored into entity.
     */
    public int currentPosition; // current index answer position

    public int index, questionType;
    public String questionId, parentId, subject, userId, taskId,
            extraId, firstWord;

    //本地音频bean
    public MediaPlayer wrongPlayer, correctPlayer;
    public List<UserSubmitGson.ListBean> submitList;

    /**
     * Everything is passed in through fields. The two media players come from the caller, and this
     * fragment starts and pauses them but never releases them.
     */
    public static ChinaHandwritingChildFragment newInstance(int position, String userId, String extraId, int type, String subject,
                                                            String parentId, String questionId, String[] words, int index, int unitIndex, ChinaHandwritingChildEntity entity,
                                                            String taskId, int sort, double duration, List<UserSubmitGson.ListBean> submitList, MediaPlayer correctPlayer, MediaPlayer wrongPlayer) {

        ChinaHandwritingChildFragment f = new ChinaHandwritingChildFragment();
        f.pagePosition = position;
        f.extraId = extraId;
        f.questionType = type;
        f.subject = subject;
        f.parentId = parentId;
        f.questionId = questionId;
        f.words = words;
        f.index = index;
        f.unitIndex = unitIndex;
        f.entity = entity;
        f.userId = userId;
        f.taskId = taskId;
        f.sort = sort;
        f.duration = duration;
        f.submitList = submitList;
        f.wrongPlayer = wrongPlayer;
        f.correctPlayer = correctPlayer;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_china_handwriting_child, container, false);
        // Order matters: initHandwriting needs the views from bindViews and the lists from
        // loadData. The receiver registered here is unregistered in onDestroyView.
        bindViews(view);
        registerActionReceiver();
        loadData();
        initHandwriting();
        return view;
    }

    /**
     * 注册广播接收者
     */
    private void registerActionReceiver() {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.alvonor.yctlw.fragments.ChinaHandwritingFragment.SURE");
        actionFilter.addAction("com.alvonor.yctlw.fragments.ChinaHandwritingFragment.REDO");
        actionFilter.addAction("com.alvonor.yctlw.fragments.ChinaHandwritingFragment.CLEAR");
        getActivity().registerReceiver(actionReceiver, actionFilter);
    }

    /**
     * 绑定控件
     *
     * @param view
     */
    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.china_list);
        signaturePad = view.findViewById(R.id.china_handwriting_pad);
        wordImageView = view.findViewById(R.id.china_word_iv);
        wordTextView = view.findViewById(R.id.china_word_tv);

        // Recognition starts from onClear, which hands over the stroke points. handwrittenHelper
        // is created later in initHandwriting, but this callback only fires on user input after
        // that.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {

            }

            @Override
            public void onClear(List<Short> wordPoint) {
                handwrittenHelper.getWordResult(wordPoint, 0);
            }
        });
    }

    private void loadData() {
        // words must hold at least one element, or this throws.
        firstWord = words[0];
        userAnswers = entity.getUserAnswers();
        answers = entity.getAnswers();
        loadStatus();
    }

    private void loadStatus() {
        isSubmitted = entity.isSubmit();
        isRight = entity.isRight();
    }

    /**
     * Compares position by position and stops at the first mismatch. An empty answers list counts
     * as correct, and userAnswers must be at least as long as answers.
     */
    private boolean isAnswerCorrect() {
        for (int i = 0; i < answers.size(); i++) {
            if (!answers.get(i).equals(userAnswers.get(i))) {
                return false;
            }
        }
        return true;
    }

    @SuppressLint("SetTextI18n")
    private void initHandwriting() {
        // Resumes at the position saved in the entity, so a recreated view continues where the
        // user left off.
        currentPosition = entity.getPosition();

        handwrittenHelper = new HandwrittenHelper(new HandwrittenHelper.ResultListener() {

            @Override
            public void onFail(String msg) {
                L.t(getContext(), msg);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(List<String> results) {
                if (results == null) {
                    return;
                }
                // Any candidate matching the expected character counts, e.g. candidates [X, Y]
                // with expected Y is correct. On a miss the top candidate is stored so the user
                // sees what was recognized, and the position does not move.
                String answer = answers.get(currentPosition);
                if (!results.contains(answer)) {

                    playResultSound(false);

                    userAnswers.set(currentPosition, results.get(0));
                    wordAdapter.notifyDataSetChanged();
                    return;
                }

                playResultSound(true);

                userAnswers.set(currentPosition, answer);
                // Advances only when another character follows. After the last character is
                // correct the position stays put and the list is just refreshed.
                if (currentPosition + 1 < answers.size()) {
                    currentPosition++;
                    entity.setPosition(currentPosition);
                    loadWordIcon();
                    wordAdapter.setHighlightPosition(currentPosition);
                } else {
                    wordAdapter.notifyDataSetChanged();
                }
            }
        });
        handwrittenHelper.setMulti(0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // The adapter gets the same answer list references used here. It starts in check mode if
        // the entity is already submitted.
        wordAdapter = new ChinaHandwritingWordAdapter(userAnswers, entity.getPosition(), answers, entity.isSubmit());
        // Tapping a cell makes it the writing target and loads that character's icon.
        wordAdapter.setOnItemClickListener((adapter, view, position) -> {
            currentPosition = position;
            entity.setPosition(currentPosition);
            loadWordIcon();
            wordAdapter.setHighlightPosition(position);
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wordAdapter);

        String word = entity.getWordUtil().getWordName();
        String phonogram = entity.getWordUtil().getWordPhonogram();
        String translate = entity.getWordUtil().getWordTranslate();
        // Header shows three lines: word, phonogram and translation.
        wordTextView.setText(word + "\n" + phonogram +
                "\n" + translate);
        loadWordIcon();
    }


    private void loadWordIcon() {
        // Icon URLs are cached per position in entity.getIcons(). An empty slot triggers a fetch,
        // and a successful fetch stores the URL and calls this method again, which then takes the
        // Glide branch. The phonogram is stripped of brackets, e.g. "[abc]" becomes "abc".
        if (TextUtils.isEmpty(entity.getIcons().get(currentPosition))) {
            String result = entity.getWordUtil().getWordPhonogram();
            result = result.replaceAll("\\[", "").replaceAll("]", "").trim();
            fetchWordIcon(currentPosition, answers.get(currentPosition), result);
        } else {
            Glide.with(getContext()).asGif().load(entity.getIcons().get(currentPosition))
                    .apply(new RequestOptions().error(R.drawable.default_error_image)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)).into(wordImageView);
        }
    }

    /**
     * 获取单词图标
     */
    private void fetchWordIcon(int position, String word, String phonogram) {
        YcPostBuild.post().url(ApiUrls.CHINA_WORD_GIF_URL).addParams("word", word)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String result, int id) {
                        RequestResult requestResult = new Gson().fromJson(result,
                                new TypeToken<RequestResult<ChinaWordGifGson>>() {
                                }.getType());
                        // Only a ret of "0" with a non-empty list is used, and then only the first
                        // item's picture.
                        if (requestResult.ret.equals("0")) {
                            if (requestResult.data != null && ((ChinaWordGifGson) requestResult.data).list != null
                                    && ((ChinaWordGifGson) requestResult.data).list.size() > 0) {
                                // 设置数据
                                entity.getIcons().set(position, ((ChinaWordGifGson) requestResult.data).list.get(0).picture);
                                // The URL is cached even if the view is gone by the time the
                                // response arrives, so the next loadWordIcon for that position
                                // loads it directly.
                                if (getView() != null) {
                                    loadWordIcon();
                                }
                            }
                        }
                    }

                    // Failures are ignored. The slot stays empty and is fetched again the next
                    // time this position's icon is loaded.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                }).Build();
    }

    /**
     * 播放音效
     *
     * @param isRight
     */
    private void playResultSound(boolean isRight) {
        // Pauses the other player so only one sound plays. A player that is already playing is not
        // restarted, so a repeated result during playback does not cut the sound off.
        if (isRight) {
            if (wrongPlayer.isPlaying()) {
                wrongPlayer.pause();
            }

            if (!correctPlayer.isPlaying()) {
                correctPlayer.seekTo(0);
                correctPlayer.start();
            }
        } else {
            if (correctPlayer.isPlaying()) {
                correctPlayer.pause();
            }
            if (!wrongPlayer.isPlaying()) {
                wrongPlayer.seekTo(0);
                wrongPlayer.start();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration made in onCreateView.
        getActivity().unregisterReceiver(actionReceiver);
    }

    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each of the three actions only applies when pId, qId, type and pagePosition all
            // match this page. SURE is ignored once the question is submitted.
            if (intent.getAction().equals("com.alvonor.yctlw.fragments.ChinaHandwritingFragment.SURE")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("pagePosition", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(parentId)
                        && questionId.equals(qId)
                        && questionType == type
                        && position == pagePosition) {
                    if (isSubmitted) {
                        return;
                    }

                    submitAnswer();
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.ChinaHandwritingFragment.REDO")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("pagePosition", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(parentId)
                        && questionId.equals(qId)
                        && questionType == type
                        && position == pagePosition) {
                    // Redo only applies after submission. It restores both chances, clears every
                    // answer (type 0), and broadcasts the reset flags, which are now both false.
                    if (!isSubmitted) {
                        return;
                    }
                    opportunityLeft = 2;
                    resetFragment(0);
                    broadcastCheckResult(isSubmitted, isRight);
                }
            } else if (intent.getAction().equals("com.alvonor.yctlw.fragments.ChinaHandwritingFragment.CLEAR")) {
                int type = intent.getIntExtra("type", 0);
                int position = intent.getIntExtra("pagePosition", 0);
                String pId = intent.getStringExtra("pId");
                String qId = intent.getStringExtra("qId");
                if (pId.equals(parentId)
                        && questionId.equals(qId)
                        && questionType == type
                        && position == pagePosition) {
                    // Clear only acts before submission; see redoAnswers.
                    redoAnswers();
                }
            }
        }
    };

    /**
     * 提交答案
     */
    private void submitAnswer() {
        // Trace for type 0 with two chances: first wrong submit leaves opportunityLeft at 1 and
        // shows the dialog; second wrong submit finalizes. A correct answer, or any other type,
        // finalizes at once.
        isRight = isAnswerCorrect();
        if (questionType == 0
                && opportunityLeft != 1
                && !isRight) {
            opportunityLeft--;
            showTipDialog(getString(R.string.error_opportunity_num, opportunityLeft));

        } else {
            isSubmitted = true;
            setSubmitted(isSubmitted);
            setRight(isRight);
            computeScore();

            // Switches the list to check mode after the entity has been updated.
            wordAdapter.setCheckMode(isSubmitted);
            broadcastCheckResult(isSubmitted, isRight);
        }
    }

    /**
     * 计算分数
     */
    private void computeScore() {
        // The score is the number of matching positions and is not scaled, e.g. 3 of 4 characters
        // correct gives 3.0.
        double score = 0;
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).equals(userAnswers.get(i))) {
                score++;
            }
        }
        entity.setScore(score);
    }

    /**
     * 设置提交状态
     *
     * @param isSubmitted
     */
    private void setSubmitted(boolean isSubmitted) {
        entity.setSubmit(isSubmitted);
    }

    /**
     * 清空答案
     */
    private void redoAnswers() {
        // Clearing is blocked after submission. It empties every answer and moves to the first
        // empty cell, which is then position 0.
        if (isSubmitted) {
            return;
        }
        clearWrongAnswers(0);
        findFirstUnanswered();
        wordAdapter.setModeAndPosition(isSubmitted, currentPosition);
    }

    /**
     * 设置是否正确
     *
     * @param isRight
     */
    private void setRight(boolean isRight) {
        entity.setRight(isRight);
    }

    /**
     * 重置Fragment
     */
    private void resetFragment(int type) {
        resetState(type);
    }

    /**
     * 重置题目到初始
     */
    private void resetState(int type) {
        // Type 0 (redo) empties all answers. Type 1 (dialog confirm) keeps the correct ones. Both
        // clear the flags, zero the score and return to the first empty cell.
        isSubmitted = false;
        setSubmitted(isSubmitted);
        isRight = false;
        setRight(isRight);

        clearWrongAnswers(type);
        findFirstUnanswered();
        entity.setScore(0);
        wordAdapter.setModeAndPosition(isSubmitted, currentPosition);
    }

    /**
     * type 为 0 时清空全部答案，否则只清空错误的答案
     */
    private void clearWrongAnswers(int type) {
        // Example: answers [A, B] and userAnswers [A, C] become ["", ""] with type 0, or [A, ""]
        // with type 1. answers must be at least as long as userAnswers.
        for (int index = 0; index < userAnswers.size(); index++) {
            if (type == 0) {
                userAnswers.set(index, "");
            } else {
                if (!userAnswers.get(index).equals(answers.get(index))) {
                    userAnswers.set(index, "");
                }
            }

        }
    }

    /**
     * 找到第一个未作答的汉字
     */
    private void findFirstUnanswered() {
        // -1 marks "none found". If every cell is filled it falls back to 0, e.g. [A, "", ""]
        // gives 1 and [A, B] gives 0.
        currentPosition = -1;
        for (int index = 0; index < userAnswers.size(); index++) {
            if (TextUtils.isEmpty(userAnswers.get(index))) {
                currentPosition = index;
                break;
            }
        }
        if (currentPosition == -1) {
            currentPosition = 0;
        }
        entity.setPosition(currentPosition);
        loadWordIcon();
    }

    public MessageDialog tipDialog;


    private void showTipDialog(String errorNum) {
        // Built once and reused. Confirming resets with type 1, so the user keeps correct
        // characters and rewrites only the wrong ones. Tapping outside does not dismiss it.
        if (tipDialog == null) {
            tipDialog = new MessageDialog(getActivity()
                    , getString(R.string.tip)
                    , getString(R.string.confirm)
                    , Gravity.CENTER);
            // Only the confirm button shows.
            tipDialog.setCancelVisibility(View.GONE);
            tipDialog.setTouchOutside(false);
            tipDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    resetFragment(1);
                }

                @Override
                public void onCancelClick(int whichBtn) {

                }
            });
        }

        tipDialog.show();
        // The message is the remaining-chances text passed in by submitAnswer.
        tipDialog.initData(errorNum);
    }

    //广播作答结果
    private void broadcastCheckResult(boolean isSubmit, boolean isRight) {
        // Uses the key "position" for the page, while incoming commands use "pagePosition".
        Intent intent = new Intent();
        intent.setAction(ACTION_REMOVE_CHECK_ANSWER);
        intent.putExtra("pId", parentId);
        intent.putExtra("qId", questionId);
        intent.putExtra("type", questionType);
        intent.putExtra("position", pagePosition);
        intent.putExtra("isSubmit", isSubmit);
        intent.putExtra("isRight", isRight);
        getContext().sendBroadcast(intent);
    }
}
