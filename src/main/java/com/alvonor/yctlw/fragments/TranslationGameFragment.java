/*
 * Runs one word-ordering round: the words of a sentence float as tappable bubbles, and the player
 * must tap them in sentence order. newInstance stores the round in a static field. onCreateView
 * builds the expected answer, puts the first seven words into the bubble view and starts a timer
 * whose task, every 500 ms, has the handler call random() on the bubble view's getmBubble()
 * object. Each correct tap removes its bubble, adds the next unseen word and extends the text the
 * activity shows; a wrong tap plays a warning sound and flashes the bubble. When the last bubble
 * goes, a full match shows the success dialog and speaks the sentence, then submits the result and
 * updates the score.
 */
package com.alvonor.yctlw.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.TranslationGameActivity;
import com.alvonor.yctlw.entity.TranslationExerciseEntity;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.views.TranslationGameResultDialog;
import com.alvonor.yctlw.views.bubble.BubbleView;

import java.util.Timer;
import java.util.TimerTask;

public class TranslationGameFragment extends BaseFragment {
    /**
     * Static, so every instance shares the round last passed to newInstance; the words, the
     * question id and the completion flag are all read from it.
     */
    private static TranslationExerciseEntity.ListBean lists;
    private View view;
    private BubbleView bubble_view;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Index of the last word that has been given a bubble. It starts at 6 because initData shows
     * words 0 to 6; with fewer than seven words it is already at or past the last index, so a
     * correct tap never adds another bubble.
     */
    private int currentPosition = 6;
    private MediaPlayer falseMediaPlayer;
    private Timer timer = new Timer();
    private TimerTask task;
    private StringBuilder answer = new StringBuilder();
    /**
     * Set once any tapped bubble's text is a prefix of answer and never cleared, so from then on
     * only the in-order check decides.
     */
    private boolean firstIsMatch;
    private TranslationGameResultDialog translationGameResultDialog;
    private TranslationGameActivity activity;
    private LinearLayout ll_content;
    private SyntheticAudio syntheticAudio;

    public static TranslationGameFragment newInstance(TranslationExerciseEntity.ListBean list, int position) {
        TranslationGameFragment translationGameFragment = new TranslationGameFragment();
        lists = list;
        return translationGameFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_translation_game, null);
        activity = (TranslationGameActivity) getActivity();
        syntheticAudio = new SyntheticAudio(getActivity());
        initView(view);
        initData();
        falseMediaPlayer = MediaPlayer.create(getActivity(), R.raw.warning);
        // The task is created in initView, so this call must come after it. The first run is after
        // 200 ms, then every 500 ms.
        timer.schedule(task, 200, 500);
        return view;
    }

    private void initView(View view) {
        bubble_view = (BubbleView) view.findViewById(R.id.bubble_view);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the bubble work is sent to handler
                // as message 1 instead of being done here.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
    }

    private void initData() {
        for (int i = 0; i < lists.getWord().size(); i++) {
            answer.append(lists.getWord().get(i));
            answer.append(" ");
        }

        // At most seven bubbles are shown at once: with 10 words, words 0 to 6 appear now and
        // words 7 to 9 are added one by one as correct taps remove bubbles.
        if (lists.getWord().size() <= 7) {
            for (int i = 0; i < lists.getWord().size(); i++) {
                addText(lists.getWord().get(i));
            }
        } else {
            for (int i = 0; i < 7; i++) {
                addText(lists.getWord().get(i));
            }
        }
    }

    /**
     * Words tapped correctly so far, each followed by a space. It has the same form as answer, so
     * the prefix test and the final equality test both work.
     */
    String english = "";

    // 添加文字到气泡
    public void addText(String text) {
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setBackgroundResource(R.drawable.translation_game_bubble_bg3);
        // Words longer than 7 characters get a 330 px bubble and text size 30 minus the length,
        // floored at 15: length 10 gives 20, and length 15 or more gives 15. Shorter words get a
        // 220 px bubble and size 20.
        if (textView.getText().toString().length() > 7) {
            layoutParams = new FrameLayout.LayoutParams(330, 330);
            layoutParams.gravity = Gravity.CENTER;
            if ((30 - textView.getText().toString().length()) > 15)
                textView.setTextSize(30 - textView.getText().toString().length());
            else textView.setTextSize(15);
        } else {
            textView.setTextSize(20);
            layoutParams = new FrameLayout.LayoutParams(220, 220);
            layoutParams.gravity = Gravity.CENTER;
        }

        // 设置点击监听;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a timeout result, every tap only shows a redo hint until clearData resets
                // the flag.
                if (isTimeout) {
                    L.t(getContext(), "请点击重做");
                    return;
                }
                if (answer.toString().startsWith(textView.getText().toString())) {
                    firstIsMatch = true;
                }
                if (firstIsMatch) {
                    if (answer.toString().startsWith(english + textView.getText().toString() + " ")) {
                        textView.setBackgroundResource(R.drawable.translation_game_bubble_bg2);
                        english += textView.getText().toString() + " ";
                        activity.setEnglishText(english);
                        textView.setVisibility(View.GONE);
                        bubble_view.removeView(textView);
                        // Replaces the removed bubble with the next unseen word, which keeps the
                        // bubble count steady until the last word has a bubble.
                        if (currentPosition < lists.getWord().size() - 1) {
                            currentPosition++;
                            addText(lists.getWord().get(currentPosition));
                        }
                    } else {
                        //答错;
                        if (falseMediaPlayer.isPlaying()) {
                            falseMediaPlayer.pause();
                        }
                        falseMediaPlayer.seekTo(0);
                        falseMediaPlayer.start();

                        textView.setBackgroundResource(R.drawable.translation_game_bubble_bg1);

                        // The wrong-answer background is swapped back to the normal one after 1000
                        // ms.
                        textView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                textView.setBackgroundResource(R.drawable.translation_game_bubble_bg3);
                            }
                        }, 1000);

                    }
                } else {
                    //答错;
                    if (falseMediaPlayer.isPlaying()) {
                        falseMediaPlayer.pause();
                    }
                    falseMediaPlayer.seekTo(0);
                    falseMediaPlayer.start();
                    textView.setBackgroundResource(R.drawable.translation_game_bubble_bg1);
                    textView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            textView.setBackgroundResource(R.drawable.translation_game_bubble_bg3);
                        }
                    }, 1000);
                }

                // Checked after every tap, right or wrong. Only correct taps remove bubbles, so
                // the view empties only once each word has been tapped in order.
                if (bubble_view.getChildCount() == 0) {
                    // contentEquals compares this String with the StringBuilder's current
                    // characters.
                    if (english.contentEquals(answer)) {
                        showResult(1);
                        activity.cancelTimer();
                        // Completion, submission and the score update run after the spoken
                        // sentence finishes or fails.
                        syntheticAudio.startSpeaking(english, new SyntheticAudioListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onCompleted(MediaPlayer player) {
                                lists.setComplete(true);
                                OkhttpUtil.submitOneQuestion(lists.getQid() + "-1", 1);
                                activity.setScore();
                            }

                            @Override
                            public void onError(String s) {
                                lists.setComplete(true);
                                OkhttpUtil.submitOneQuestion(lists.getQid() + "-1", 1);
                                activity.setScore();
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), "答错啦", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The choice depends on currentPosition, not on this bubble's word. During initData it is
        // 6 for every bubble, so with exactly seven words all seven get false, and with five words
        // all five get true.
        if (currentPosition == lists.getWord().size() - 1) {
            textView.setTag(R.id.mobike_view_circle_tag, false);
        } else {
            textView.setTag(R.id.mobike_view_circle_tag, true);
        }
        bubble_view.addView(textView, layoutParams);
    }


    /**
     * Empties the board for a retry and lifts the timeout block; english, answer, currentPosition
     * and firstIsMatch keep their values.
     */
    public void clearData() {
        isTimeout = false;
        activity.setEnglishText("");
        bubble_view.removeAllViews();
    }

    /**
     * Built with the no-argument constructor, so it delivers messages on the looper of the thread
     * that constructs the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                bubble_view.getmBubble().random();
            }
        }
    };

    private boolean isTimeout = false;

    /**
     * Result 2 sets the timeout block. Result 1 dismisses the dialog after 1000 ms and asks the
     * activity for the next level. Any other value only shows the dialog.
     */
    public void showResult(int result) {
        if (getActivity() == null) {
            return;
        }
        if (result == 2) {
            isTimeout = true;
        }
        translationGameResultDialog = new TranslationGameResultDialog(getActivity(), result);
        if (result == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (translationGameResultDialog != null) {
                        translationGameResultDialog.dismiss();
                        if (activity != null)
                            activity.nextLevel();
                    }

                }
            }, 1000);
        }
        translationGameResultDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes the fragment's start and stop on to the bubble view's getmBubble() object.
        bubble_view.getmBubble().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        bubble_view.getmBubble().onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is created in onCreateView, so releasing it here pairs with that creation.
        if (falseMediaPlayer != null) {
            falseMediaPlayer.release();
            falseMediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel();
            task = null;
        }

        // A cancelled java.util.Timer accepts no new tasks, so once the fragment is destroyed the
        // bubble task stops for good.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
