/*
 * Runs the sing-along rhythm game screen. It pages through exercise lessons from the server and
 * loads one lesson's questions on demand, showing them in a RhythmGameFragment inside fl_content.
 * A RecyclerView behind it scrolls as a moving background, and a countdown drives the progress and
 * time display. Start fetches the current lesson's questions, or restarts the round once they are
 * loaded. Jump advances currentPosition and fetches the next page when the current one runs out.
 * The level button opens RhythmGameListActivity, whose result replaces the lesson list and
 * position.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.adapter.ScrollAdapter;
import com.alvonor.yctlw.entity.RhythmDetailListEntity;
import com.alvonor.yctlw.entity.RhythmEntity;
import com.alvonor.yctlw.entity.RhythmListEntity;
import com.alvonor.yctlw.fragments.RhythmGameFragment;
import com.alvonor.yctlw.game.keep_look.Config;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;
import com.alvonor.yctlw.views.ScrollLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 跟着节奏唱
 */

public class RhythmGameActivity extends BaseActivity {

    @BindView(R.id.ib_check_point)
    ImageButton ib_check_point;
    @BindView(R.id.ib_jump)
    ImageButton ib_jump;
    @BindView(R.id.ib_start)
    ImageButton ib_start;
    @BindView(R.id.fl_content)
    FrameLayout fl_content;
    @BindView(R.id.tv_score)
    TextView tv_score;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    /**
     * Countdown for the current round; it stays null until setTimer runs and is cancelled on
     * restart, skip, level change and destroy.
     */
    private CountDownTimer timer;

    private RhythmGameFragment rhythmGameFragment;
    /**
     * Score shown in tv_score, fetched once at creation and truncated to int.
     */
    private int score;
    /**
     * True once a lesson's questions are loaded and displayed; it decides whether ib_start
     * restarts the round or fetches the questions.
     */
    private boolean isStart;
    /**
     * True when the current list came back from the picker with type "new"; only then is the list
     * passed back into the picker.
     */
    private boolean isNewFlag;
    /**
     * Page of the lesson list, starting at 1 and incremented when currentPosition runs past the
     * loaded page.
     */
    private int p = 1;
    /**
     * Lessons of the current page, or the list returned by the picker; currentPosition indexes
     * into it.
     */
    private List<RhythmEntity> rhythmEntities = new ArrayList<>();
    /**
     * Questions of the lesson last loaded by getRhythmTopic, reused on restart and for the round
     * length in setTimer.
     */
    private RhythmDetailListEntity rhytmDetailListEntity;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        // Screen width and height are recorded in Config before the layout is set.
        Config.setScreenWidth(widthPixels);
        Config.setScreenHeight(heightPixels);
        setContentView(R.layout.activity_rhythm_game);
        // initRecyclerView looks up the list with findViewById itself, so it works before
        // ButterKnife.bind, which later assigns the same view to mRecyclerView again.
        initRecyclerView();
        ButterKnife.bind(this);
        // Both requests report back through callbacks; the game itself starts only when the user
        // presses start.
        getRhythmList(p);
        getQuestionScore();
    }

    private void initRecyclerView() {
        mRecyclerView = findViewById(R.id.mRecyclerView);
        ScrollAdapter adapter = new ScrollAdapter();
        mRecyclerView.setAdapter(adapter);
        ScrollLinearLayoutManager manager = new ScrollLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
    }

    //添加fragment
    private void addFragment(RhythmDetailListEntity rhytmDetailListEntity) {
        rhythmGameFragment = RhythmGameFragment.newInstance(rhytmDetailListEntity);
        // replace() swaps out whatever fragment fl_content holds, so each call shows a fresh
        // instance for the given questions.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, rhythmGameFragment).commit();
    }

    @OnClick({R.id.ib_check_point, R.id.ib_jump, R.id.ib_start, R.id.ib_game_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_check_point:
                // Opening the picker first resets the round: the fragment is removed, the start
                // button reset, and the timer and background stopped.
                checkPoint();
                Intent intent = new Intent(this, RhythmGameListActivity.class);
                Bundle bundle = new Bundle();
                // The current list is forwarded only when it came from the new-point picker;
                // otherwise the picker receives no list extra.
                if (rhythmEntities != null && rhythmEntities.size() > 0 && isNewFlag) {
                    bundle.putSerializable("rhythmEntities", ((Serializable) rhythmEntities));
                }
                intent.putExtras(bundle);
                // Request code 33 is matched in onActivityResult.
                startActivityForResult(intent, 33);
                break;
            case R.id.ib_jump:
                nextLevel();
                cancelTimer();
                setBgMove(false);
                break;
            case R.id.ib_start:
                // isStart true means the questions are already loaded. The old fragment is removed
                // and a new one is added for the cached rhytmDetailListEntity, with no new
                // request.
                if (isStart) {
                    if (rhythmEntities != null && rhythmEntities.size() > 0) {
                        //重玩的时候,清除上次的rhythmGameFragment
                        if (rhythmGameFragment != null) {
                            getSupportFragmentManager().beginTransaction().remove(rhythmGameFragment).commit();
                        }
                        addFragment(rhytmDetailListEntity);
                        cancelTimer();
                        setBgMove(false);
                    }
                } else {
                    // Otherwise the questions of the lesson at currentPosition are fetched. An
                    // index past the list shows the no-exercises toast; with an empty list, 0 < 0
                    // is false.
                    if (currentPosition < rhythmEntities.size()) {
                        getRhythmTopic(rhythmEntities.get(currentPosition).getCid());
                    } else {
                        Toast toast = Toast.makeText(RhythmGameActivity.this, "暂无习题，请先学习课文达到合格", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
            case R.id.ib_game_back:
                finish();
                break;
        }
    }

    /**
     * With a non-empty list this moves to the next lesson. Stepping past the last index requests
     * the next page, whose success handler resets currentPosition to 0; with 25 lessons, moving
     * from index 24 to 25 loads page p+1. The start button returns to its start state either way,
     * so the next press fetches the new lesson.
     */
    public void nextLevel() {
        if (rhythmEntities != null && rhythmEntities.size() > 0) {
            currentPosition++;
            if (currentPosition > rhythmEntities.size() - 1) {
                p++;
                getRhythmList(p);
                //跳动新一页的第一题
            }
        }
        //点击开始
        ib_start.setBackgroundResource(R.drawable.rhythm_game_start);
        isStart = false;
        tv_time.setVisibility(View.INVISIBLE);
        if (rhythmGameFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(rhythmGameFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the picker are handled. Types "new" and "history" both replace the
        // list and position, falling back to the old position when the extra is missing. isNewFlag
        // records which type arrived; any other type leaves the state unchanged.
        if (requestCode == 33 && resultCode == RESULT_OK) {
            String type = data.getStringExtra("type");
            if (type.equals("new")) {
                currentPosition = data.getIntExtra("currentPosition", currentPosition);
                rhythmEntities = (List<RhythmEntity>) data.getSerializableExtra("rhythmEntities");
                isNewFlag = true;
            } else if (type.equals("history")) {
                currentPosition = data.getIntExtra("currentPosition", currentPosition);
                rhythmEntities = (List<RhythmEntity>) data.getSerializableExtra("rhythmEntities");
                isNewFlag = false;
            }
        }
    }

    /**
     * Resets the screen to its pre-start state; unlike nextLevel it hides tv_time with GONE, and
     * it stops the timer and background itself.
     */
    private void checkPoint() {
        if (rhythmGameFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(rhythmGameFragment).commit();
        }
        //点击开始
        ib_start.setBackgroundResource(R.drawable.rhythm_game_start);
        isStart = false;
        tv_time.setVisibility(View.GONE);
        cancelTimer();
        setBgMove(false);
    }

    //请求节奏游戏课文列表
    public void getRhythmList(int p) {
        // Requests one page of 25 lessons. ret "0" means success, "2000" triggers repeatLogin, and
        // anything else shows the generic error.
        YcGetBuild.get().url("https://api.learning.example/api_question/explist")
                .addParams("p", String.valueOf(p))
                .addParams("ps", String.valueOf(25))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<RhythmListEntity> listEntityRequestResult = gson.fromJson(response, new TypeToken<RequestResult<RhythmListEntity>>() {
                        }.getType());
                        if (listEntityRequestResult.ret.equals("0")) {
                            // A non-empty page replaces the whole list and restarts at index 0; an
                            // empty page leaves the old list and position in place.
                            if (listEntityRequestResult.data.getList() != null && listEntityRequestResult.data.getList().size() > 0) {
                                rhythmEntities = listEntityRequestResult.data.getList();
                                currentPosition = 0;
                            } else {
                                Toast toast = Toast.makeText(RhythmGameActivity.this, "暂无习题，请先学习课文达到合格", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else if ("2000".equals(listEntityRequestResult.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }).Build();

    }

    private void getQuestionScore() {
        // The returned score is truncated to int before display; errors are ignored and leave
        // tv_score unchanged.
        OkhttpUtil.getQuestionScore("99999", new InterfaceUtil.QuestionScoreListener() {
            @Override
            public void onSuccess(double score) {
                RhythmGameActivity.this.score = (int) score;
                tv_score.setText(String.valueOf(RhythmGameActivity.this.score));
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    //请求节奏游戏习题列表
    public void getRhythmTopic(String cid) {
        // Fetches the questions of one lesson by its cid, using the same ret codes as
        // getRhythmList.
        YcGetBuild.get().url("https://api.learning.example/api_question/expDetail")
                .addParams("cid", cid)
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<RhythmDetailListEntity> rhythmghythmDetailListEntityRequestResult = gson.fromJson(response, new TypeToken<RequestResult<RhythmDetailListEntity>>() {
                        }.getType());
                        if (rhythmghythmDetailListEntityRequestResult.ret.equals("0")) {
                            // Only a non-empty question list is stored and shown, and only then
                            // does the start button switch to restart mode with isStart set; the
                            // timer is not started here.
                            if (rhythmghythmDetailListEntityRequestResult.data.getList() != null && rhythmghythmDetailListEntityRequestResult.data.getList().size() > 0) {
                                rhytmDetailListEntity = rhythmghythmDetailListEntityRequestResult.data;
                                addFragment(rhytmDetailListEntity);
                                //点击取消
                                ib_start.setBackgroundResource(R.drawable.translation_game_restart);
                                isStart = true;
                                tv_time.setVisibility(View.VISIBLE);
                            } else {
                                Toast toast = Toast.makeText(RhythmGameActivity.this, "暂无习题，请先学习课文达到合格", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else if ("2000".equals(rhythmghythmDetailListEntityRequestResult.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(RhythmGameActivity.this, R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }).Build();

    }

    public void setTimer() {
        // The round length comes from getTimes() in seconds, ticking once per second; this needs a
        // prior successful getRhythmTopic, which sets rhytmDetailListEntity.
        long millisInFuture = rhytmDetailListEntity.getTimes() * 1000L;
        Log.i("act", "setTimer: " + millisInFuture);
        //背景移动
        setBgMove(true);
        timer = new CountDownTimer(millisInFuture, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (rhythmGameFragment != null) {
                    // Progress is the elapsed share in percent: with times 30 and 20000 ms left,
                    // elapsed is 30 - 20 = 10 and progress is 10*100/30 = 33.
                    long elapsedSeconds = rhytmDetailListEntity.getTimes() - (millisUntilFinished / 1000);
                    int progress = (int) (elapsedSeconds * 100 / rhytmDetailListEntity.getTimes());
                    rhythmGameFragment.setGameProgress(progress);
                }

                tv_time.setText(Utils.playTime(millisUntilFinished, 1));

            }

            @Override
            public void onFinish() {
                //背景停止移动
                setBgMove(false);
            }
        };
        timer.start();
    }

    //背景移动
    private void setBgMove(boolean isMove) {
        if (isMove) {
            // Requests a smooth scroll toward position Integer.MAX_VALUE / 2 so the background
            // keeps moving; stopScroll halts whatever scroll is in progress.
            mRecyclerView.smoothScrollToPosition(Integer.MAX_VALUE / 2);
        } else {
            mRecyclerView.stopScroll();
        }

    }

    /**
     * Does nothing when no timer has been created yet; the field keeps the cancelled timer
     * afterwards.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled on destroy so its ticks stop writing to the views of a
        // finished screen.
        cancelTimer();
        super.onDestroy();
    }
}
