/*
 * Shows a lesson's choice questions one per page in a ViewPager and keeps a running count of right
 * and wrong answers. The questions are fetched after onCreate, and the page adapter is installed
 * only when the fetch returns a non-empty list. Each page gets its question, its index, new flip
 * animations, the two shared sound players and addType. The activity and its pages talk by
 * broadcast: submitReceiver counts each QUESTION_SUBMIT result and refreshes the score line, while
 * the redo button sends REDO with the current page index. The receiver is registered in onCreate,
 * and onDestroy unregisters it and releases both players.
 */
package com.alvonor.yctlw.activitys;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.fragments.ChoiceQuestionFragment;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpQuestionUtil;
import com.alvonor.yctlw.utils.QuestionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声选择题：课文（mId）的选择题一页一题，统计答对答错，可重做当前题
 */
public class QuestionActivity extends BaseActivity {
    /**
     * Action of the redo broadcast; its "pagerPosition" extra carries the index of the page on
     * screen when the button is tapped.
     */
    public static final String REDO = "com.alvonor.yctlw.activitys.QuestionActivity.REDO";

    /**
     * Lesson id from the "mId" extra, sent with the question request.
     */
    private String mId;
    /**
     * Read from the "addType" extra (0 when absent) and passed unchanged to every page.
     */
    private int addType;
    private ViewPager viewPager;
    private TextView scoreTv;
    /**
     * Filled once in onSuccess and read by the adapter's getItem and getCount; final, so the
     * adapter always reads this same list object.
     */
    private final List<QuestionUtils> questions = new ArrayList<>();
    /**
     * Each player is created once from a raw resource and shared by every page; MediaPlayer.create
     * can return null, which is why onDestroy checks before releasing.
     */
    private MediaPlayer trueMediaPlayer, falseMediaPlayer;
    /**
     * Start at 0 and only grow, one step per submit broadcast; redo does not reset them.
     */
    private int rightNum, errorNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getIntent().getStringExtra("mId");
        addType = getIntent().getIntExtra("addType", 0);
        trueMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.correct);
        falseMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.warning);
        initView(getIntent().getStringExtra("title"));
        // Registered before the questions load, so a page's first submit is already counted.
        registerReceiver(submitReceiver, new IntentFilter(ChoiceQuestionFragment.QUESTION_SUBMIT));
        initBaseLoadingDialog();
        // The loading dialog stays up until getQuestions' callback dismisses it, on success or on
        // error.
        dialog.show();
        getQuestions();
    }

    private void initView(String title) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        Button backBt = new Button(this);
        backBt.setText("返回");
        backBt.setOnClickListener(v -> finish());
        titleBar.addView(backBt);
        TextView titleTv = new TextView(this);
        titleTv.setText(title);
        titleBar.addView(titleTv);
        root.addView(titleBar);
        viewPager = new ViewPager(this);
        // A ViewPager fed by a fragment adapter needs a view id, because the fragments are
        // attached to their container by that id.
        viewPager.setId(View.generateViewId());
        // Height 0 with weight 1 gives the pager all the height left over by the title bar and the
        // bottom row.
        root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bottom = new LinearLayout(this);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        scoreTv = new TextView(this);
        bottom.addView(scoreTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button redoBt = new Button(this);
        redoBt.setText(R.string.redo);
        redoBt.setOnClickListener(v -> redo());
        bottom.addView(redoBt);
        root.addView(bottom);
        setContentView(root);
        // Shows both counts as 0 before any answer.
        showScore();
    }

    private void getQuestions() {
        OkhttpQuestionUtil questionUtil = new OkhttpQuestionUtil(mId, "2");
        questionUtil.setOnOkhttpQuestionLister(new OkhttpQuestionUtil.OnOkhttpQuestionLister() {
            @Override
            public void onSuccess(List<QuestionUtils> questionUtilsList, String type) {
                dialog.dismiss();
                // A null or empty list shows data_error and leaves the pager with no adapter, so
                // no pages appear.
                if (questionUtilsList == null || questionUtilsList.isEmpty()) {
                    L.t(getApplicationContext(), getString(R.string.data_error));
                    return;
                }
                questions.addAll(questionUtilsList);
                // The adapter is set only after questions is filled, so getCount never sees a
                // partial list.
                viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        // flipOut and flipIn build new AnimatorSets on each call, so no two pages
                        // share animator state.
                        return ChoiceQuestionFragment.getInstance(questions.get(position), position,
                                flipOut(), flipIn(), trueMediaPlayer, falseMediaPlayer, addType);
                    }

                    @Override
                    public int getCount() {
                        return questions.size();
                    }
                });
            }

            @Override
            public void onError(String ret) {
                dialog.dismiss();
                // Only the error value "2000" leads to repeatLogin; any other value shows the
                // network error toast.
                if ("2000".equals(ret)) {
                    repeatLogin();
                } else {
                    L.t(getApplicationContext(), getString(R.string.intent_error));
                }
            }
        });
        questionUtil.postOkhttpQuestion();
    }

    /**
     * 收藏按钮翻转动画，目标由题目页设置
     */
    private AnimatorSet flipOut() {
        AnimatorSet set = new AnimatorSet();
        // Both animators run together for 300 ms, turning the view from 0 to 180 degrees about its
        // Y axis while fading alpha from 1 to 0.
        set.playTogether(ObjectAnimator.ofFloat(null, "rotationY", 0f, 180f), ObjectAnimator.ofFloat(null, "alpha", 1f, 0f));
        set.setDuration(300);
        return set;
    }

    private AnimatorSet flipIn() {
        AnimatorSet set = new AnimatorSet();
        // Mirror of flipOut: turns from -180 to 0 degrees while fading in, so running out and then
        // in ends with the view face-on and opaque.
        set.playTogether(ObjectAnimator.ofFloat(null, "rotationY", -180f, 0f), ObjectAnimator.ofFloat(null, "alpha", 0f, 1f));
        set.setDuration(300);
        return set;
    }

    /**
     * 重做当前题
     */
    private void redo() {
        Intent intent = new Intent(REDO);
        // getCurrentItem is 0-based, so the first question sends 0.
        intent.putExtra("pagerPosition", viewPager.getCurrentItem());
        sendBroadcast(intent);
    }

    private void showScore() {
        // For example, after three right and one wrong answer it reads "<correct>: 3  <wrong>: 1".
        scoreTv.setText(getString(R.string.correct) + ": " + rightNum + "  " + getString(R.string.wrong) + ": " + errorNum);
    }

    private final BroadcastReceiver submitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the isTrue extra counts as wrong.
            if (intent.getBooleanExtra("isTrue", false)) {
                rightNum++;
            } else {
                errorNum++;
            }
            showScore();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(submitReceiver);
        if (trueMediaPlayer != null) trueMediaPlayer.release();
        if (falseMediaPlayer != null) falseMediaPlayer.release();
    }
}
