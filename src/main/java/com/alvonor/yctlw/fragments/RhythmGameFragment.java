/*
 * Runs one round of a rhythm game: once the round's audio starts, each sentence of the shared list
 * is split into word blocks that fall one after another in four shuffled columns, and the player
 * taps each block as it passes the progress bar's bottom edge. setData turns the next sentence
 * into blocks and update places the next block through addText. Each block's onAnimationEnd calls
 * update again, so the blocks form one chain that moves on to the next sentence when the current
 * one runs out. A tap in the hit zone explodes the block and grows a combo count, while a tap
 * outside it plays a warning sound and resets the count. newInstance must set the static entity
 * before the view is created.
 */
package com.alvonor.yctlw.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.RhythmGameActivity;
import com.alvonor.yctlw.entity.RhythmBean;
import com.alvonor.yctlw.entity.RhythmDetailEntity;
import com.alvonor.yctlw.entity.RhythmDetailListEntity;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.SyntheticAudioListener;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.TextMoveView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import tyrantgit.explosionfield.ExplosionField;

/***节奏打卡 主界面Fragment***/
public class RhythmGameFragment extends BaseFragment implements InterfaceUtil.OnAnimationListener {

    private RelativeLayout rl_content;
    private ProgressBar game_progress;
    private RelativeLayout.LayoutParams params;
    private RelativeLayout relativeLayout;
    private RhythmDetailEntity rhythmDetailEntity;
    /**
     * Static, so every instance shares the entity last passed to newInstance; initData and setData
     * read it, and setData reads its list directly once the audio has started.
     */
    private static RhythmDetailListEntity sRhytmDetailListEntity;
    /**
     * Blocks of the current sentence, refilled by setData; count is the index of the next one to
     * show.
     */
    private List<RhythmBean> rhythmBeans = new ArrayList<>();
    //设置延迟时长
    private int delay;
    private int count;
    /**
     * Index of the next sentence setData turns into blocks; once it reaches the list size, no more
     * blocks are added.
     */
    private int listPosition;
    //移动位置
    private Integer[] array;
    //前进条的下边界
    private int borderY;
    //当前移动的位置下标
    private int currentPosition;
    private int correctCount;
    //音频合成
    private SyntheticAudio syntheticAudio;
    private RhythmGameActivity activity;
    //爆炸效果
    private ExplosionField explosionField;
    private MediaPlayer falseMediaPlayer;
    /**
     * Correct taps in a row; a miss, or a block that ends untapped, sets it to 0, and from 2 up
     * showBatterNum shows it.
     */
    private int batterCount;
    /**
     * Set when the moving block is tapped in the hit zone and cleared in onAnimationEnd, so the
     * combo survives only when the block that just ended was hit.
     */
    private boolean isClickTrue;
    TextView tv_new_word;
    private ImageView iv_batter;
    /**
     * First sentence's start, used to hold back the first block after the audio starts; stays 0 if
     * the list is empty.
     */
    private int startDelay;

    public static RhythmGameFragment newInstance(RhythmDetailListEntity rhytmDetailListEntity) {
        RhythmGameFragment rhythmGameFragment = new RhythmGameFragment();
        // The entity goes into the static field rather than the fragment's arguments, so every
        // instance shares it and the next call replaces it.
        sRhytmDetailListEntity = rhytmDetailListEntity;
        return rhythmGameFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rhythm_game, null);
        activity = (RhythmGameActivity) getActivity();
        initView(view);
        initData();
        // Created once here and rewound on each miss, so repeated misses reuse one player.
        falseMediaPlayer = MediaPlayer.create(getActivity(), R.raw.warning);
        //爆炸
        explosionField = ExplosionField.attach2Window(activity);
        return view;
    }

    private void initView(View view) {
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl_content = view.findViewById(R.id.rl_content);
        game_progress = view.findViewById(R.id.game_progress);
        tv_new_word = view.findViewById(R.id.tv_new_word);
        iv_batter = view.findViewById(R.id.iv_batter);

        //测量前进条底边界
        game_progress.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when getBottom is valid; borderY stays 0 until then.
                borderY = game_progress.getBottom();
            }
        });
    }

    private void initData() {

        //生成随机点位下标
        getNotRepeating();

        //如果第一句的开始时间不为0，则在这段时间做一个延迟展示方块
        if (sRhytmDetailListEntity != null
                && sRhytmDetailListEntity.getList() != null
                && sRhytmDetailListEntity.getList().size() > 0) {
            startDelay = Utils.getMillisecond(sRhytmDetailListEntity.getList().get(0).getStart());
        }
        syntheticAudio = new SyntheticAudio(getContext());
        if (sRhytmDetailListEntity != null && !TextUtils.isEmpty(sRhytmDetailListEntity.getAudio_url())) {
            // Without an audio URL nothing starts, since the timer and the first block are both
            // driven by the audio's onStart.
            syntheticAudio.startUrlSpeaking(sRhytmDetailListEntity.getAudio_url(), new SyntheticAudioListener() {
                @Override
                public void onStart() {
                    //调用activity的计时器
                    if (activity != null) {
                        activity.setTimer();
                    }
                    // The first block waits for the first sentence's start: a start of 2000 ms
                    // shows it two seconds after the audio begins.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                        }
                    }, startDelay);
                }

                @Override
                public void onCompleted(MediaPlayer mp) {
                    Log.i("fragmetn1q", "onStart: " + System.currentTimeMillis());
                }

                @Override
                public void onError(String errorMsg) {
                    // Without its audio the round can't start: the user is told, as the game's
                    // screen tells of a failed request.
                    Toast.makeText(getContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Adds the next block of the current sentence, or, once all are shown, resets count and calls
     * setData, which loads the next sentence and calls update itself to show that sentence's first
     * block.
     */
    private void update() {
        // Block times are in seconds, so each is scaled to milliseconds and truncated: 1.25 s
        // becomes 1250.
        if (count < rhythmBeans.size()) {
            //执行动画
            addText(currentPosition, rhythmBeans.get(count).getWord(), (int) (rhythmBeans.get(count).getTime() * 1000), rhythmBeans.get(count).getNewWord());
            count++;
        } else {
            count = 0;
            setData();
        }
        if (currentPosition > 2) {
            currentPosition = 0;
        } else {
            currentPosition++;
        }
    }

    public void setGameProgress(int progress) {
        game_progress.setProgress(progress);
    }

    /**
     * Turns the sentence at listPosition into one block per word and shows the first; once every
     * sentence is used it does nothing, which ends the chain.
     */
    private void setData() {
        if (listPosition < sRhytmDetailListEntity.getList().size()) {
            rhythmDetailEntity = sRhytmDetailListEntity.getList().get(listPosition);
            rhythmBeans.clear();
            // Only the first sentence seeds delay, so later sentences are timed against the blocks
            // actually shown.
            if (listPosition == 0) {
                delay = Utils.getMillisecond(rhythmDetailEntity.getStart());
            }
            String time;
            // extraTime is how far the blocks so far run past this sentence's start, negative when
            // they end early, and each word's share is corrected by it. Example: blocks ended at
            // 5000 ms and the sentence starts at 5200 ms with time 2.0 and 2 words, so extraTime
            // is -200 and each word gets (2.0 + 0.2) / 2 = 1.1 s, absorbing the gap.
            int extraTime = delay - Utils.getMillisecond(rhythmDetailEntity.getStart());
            double extraTimeNew = extraTime / 1000.0;
            for (int i = 0; i < rhythmDetailEntity.getWord().size(); i++) {
                RhythmBean rhythmBean = new RhythmBean();
                // An entry is either the word alone or word/new-word; a non-empty second part
                // marks the block as carrying a new word, and an entry with more than one slash
                // gets none.
                String[] arr = rhythmDetailEntity.getWord().get(i).split("/");
                rhythmBean.word = arr[0];
                if (arr.length == 2 && !TextUtils.isEmpty(arr[1])) {
                    rhythmBean.newWord = arr[1];
                }
                // Formatted with the US locale so the decimal point parses back with
                // Double.valueOf whatever the device locale.
                time = String.format(Locale.US, "%.4f", rhythmDetailEntity.getTime());
                rhythmBean.time = (Double.valueOf(time) - extraTimeNew) / rhythmDetailEntity.getWord().size();
                rhythmBeans.add(rhythmBean);
            }
            listPosition++;
            update();
        }
    }

    /**
     * Shows the combo image for 2 to 5 in a row and the default image for any other count, then
     * hides it after 500 ms; it is only called with counts above 1, so the default covers 6 and
     * up.
     */
    private void showBatterNum(int batterNum) {
        switch (batterNum) {
            case 2:
                iv_batter.setImageResource(R.drawable.rhythm_two_batter);
                break;
            case 3:
                iv_batter.setImageResource(R.drawable.rhythm_three_batter);
                break;
            case 4:
                iv_batter.setImageResource(R.drawable.rhythm_four_batter);
                break;
            case 5:
                iv_batter.setImageResource(R.drawable.rhythm_five_batter);
                break;
            default:
                iv_batter.setImageResource(R.drawable.rhythm_perfect_batter);
                break;
        }
        iv_batter.setVisibility(View.VISIBLE);
        iv_batter.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_batter.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Inflates a new block, places it in its column, wires its tap handling, starts its fall over
     * time ms and adds time to delay; the block's animation end, sent to onAnimationEnd, brings
     * the next block. With no context it returns before creating anything.
     */
    private void addText(int array_position, String text, int time, String newWord) {

        if (getContext() == null) {
            return;
        }
        relativeLayout = (RelativeLayout) (LayoutInflater.from(getContext()).inflate(R.layout.txt_move, null));
        TextMoveView view = relativeLayout.findViewById(R.id.tv1);
        if (!TextUtils.isEmpty(newWord)) {
            // Blocks that carry a new word get the green background.
            view.setBackgroundResource(R.drawable.rhythm_green_bg);
        }
        view.setOnAnimationListener(this);
        // The shared params only hold the margin; a copy is passed to addView, so each block keeps
        // its own column.
        params.leftMargin = array[array_position] * 200;
        rl_content.addView(relativeLayout, new RelativeLayout.LayoutParams(params));

        //格子点击事件
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A miss is a tap more than one block height from borderY: with height 100 and
                // borderY 900, a block at Y 750 is 150 away and misses, while one at Y 850 hits.
                if (borderY - view.getCurrentY() > view.getHeight() || borderY - view.getCurrentY() < -view.getHeight()) {
                    if (falseMediaPlayer.isPlaying()) {
                        falseMediaPlayer.pause();
                    }
                    // Rewinding then starting replays the warning from its beginning even when the
                    // last one is still playing.
                    falseMediaPlayer.seekTo(0);
                    falseMediaPlayer.start();
                    batterCount = 0;
                    return true;
                } else {
                    // Marks the hit so onAnimationEnd keeps the combo.
                    isClickTrue = true;
                    explosionField.explode(view);
                    if (!TextUtils.isEmpty(newWord)) {
                        // The new word shows at the tapped block's x position for one second.
                        tv_new_word.setX(relativeLayout.getX());
                        tv_new_word.setText(newWord);
                        tv_new_word.setVisibility(View.VISIBLE);
                        tv_new_word.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tv_new_word.setVisibility(View.GONE);
                            }
                        }, 1000);
                    }
                    batterCount++;
                    if (batterCount > 1) {
                        showBatterNum(batterCount);
                    }

                    view.setVisibility(View.INVISIBLE);
                }
            }
            return false;
        });

        Random random = new Random();
        int duration = random.nextInt(200);
        if (time > 0) {
            view.setAnimation(duration, game_progress.getBottom(), time, 0);
        }
        // delay grows by every block's time, animated or not, and setData compares it with the
        // next sentence's start.
        delay += time;
        view.setText(text);
    }

    /**
     * Fills array with a random order of 1 to 4: each draw is from 1 to 4, and a draw equal to an
     * earlier entry steps i back so that slot is drawn again, e.g. 3, 3 redrawn, 1, 4, 2 gives {3,
     * 1, 4, 2}.
     */
    private void getNotRepeating() {
        int i, j;
        array = new Integer[4];
        for (i = 0; i < array.length; i++) {
            array[i] = (int) (Math.random() * 4 + 1);
            for (j = 0; j < i; j++) {
                if (array[i].equals(array[j])) {
                    i--;
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the round audio and frees the warning player along with the fragment.
        if (syntheticAudio != null) {
            syntheticAudio.stopSpeaking();
        }
        if (falseMediaPlayer != null) {
            falseMediaPlayer.release();
            falseMediaPlayer = null;
        }
    }

    /**
     * Called when a block's fall ends: adds the next block, resets the combo if that block was not
     * hit, then clears the hit flag for the next block.
     */
    @Override
    public void onAnimationEnd(int currentY) {
        update();
        if (!isClickTrue) {
            batterCount = 0;
        }
        isClickTrue = false;
    }
}
