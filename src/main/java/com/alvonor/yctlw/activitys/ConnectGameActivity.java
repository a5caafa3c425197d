/*
 * Runs a timed line-connecting quiz. It fetches a question bank for the current type from the
 * server and shows one question at a time in a ConnectGameFragment inside fl_content, keeping a
 * running score. Each time a question is shown, addFragment starts a fresh countdown; nextLevel,
 * checkPoint and the reset button cancel it and remove the old fragment before showing another.
 * Finishing the last question of a bank raises type by one and fetches that bank, stopping after
 * 57. The chooser button opens ConnectGameListActivity for a result, whose extras replace the
 * bank, type and position.
 */
package com.alvonor.yctlw.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ConnectPointEntity;
import com.alvonor.yctlw.entity.ConnectPointList;
import com.alvonor.yctlw.entity.ConnectPointListEntity;
import com.alvonor.yctlw.fragments.ConnectGameFragment;
import com.alvonor.yctlw.game.keep_look.Config;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.io.Serializable;
import java.util.List;

import okhttp3.Call;

public class ConnectGameActivity extends BaseActivity {


    /**
     * Package-private so that ConnectGameActivity_ViewBinding, reached through ButterKnife.bind in
     * onCreate, can assign them; they are null until that call.
     */
    ImageButton ib_check_point;
    ImageButton ib_jump;
    ImageView iv_reset;
    FrameLayout fl_content;
    TextView tv_score;
    TextView tv_time;
    ImageView iv_revoke;


    /**
     * 当前题库中的题目列表
     */
    private List<ConnectPointList> lists;

    /**
     * 点连线fragment
     */
    private ConnectGameFragment connectGameFragment;

    /**
     * 点连线题目类型
     */
    private int type = 55;

    /**
     * Index of the shown question in lists; callers check it against lists.size() before reading,
     * and a newly fetched bank resets it to 0.
     */
    private int currentPosition;

    /**
     * Starts from the server score truncated to an int and grows by 2 for each question completed
     * here.
     */
    private int score;

    /**
     * 倒计时
     */
    private CountDownTimer timer;


    /**
     * 当前题库是否是最新使用的题目
     */
    private boolean isNewFlag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen size is stored in Config before any fragment exists, since a fragment is only
        // added after the bank request answers or a chooser result arrives.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int mHeight = dm.heightPixels;
        int mWidth = dm.widthPixels;

        Config.setScreenWidth(mWidth);
        Config.setScreenHeight(mHeight);

        setContentView(R.layout.activity_connect_game);
        ButterKnife.bind(this);


        // Loads the bank for the starting type 55; the first question appears only inside the
        // response callback.
        getConnectGameList(type);

        //查询当前用户的分数
        getQuestionScore();

    }


    /**
     * 添加点连线的fragment
     */
    private void addFragment(List<ConnectPointEntity> entityList) {
        // The countdown starts before the fragment is committed, and its onFinish acts on whatever
        // connectGameFragment holds when time runs out.
        setTimer();
        connectGameFragment = ConnectGameFragment.newInstance(entityList, type);
        // replace swaps out whatever sits in fl_content, so only one question fragment is shown at
        // a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, connectGameFragment).commit();
    }


    /**
     * 点击事件
     *
     * @param view view
     */
    public void onViewClicked(View view) {
        // ConnectGameActivity_ViewBinding routes clicks from the back, chooser, skip, reset and
        // undo views here.
        switch (view.getId()) {
            case R.id.ib_game_back:
                this.finish();
                break;
            case R.id.ib_check_point:

                Intent intent = new Intent(this, ConnectGameListActivity.class);
                Bundle bundle = new Bundle();
                if (lists != null && lists.size() > 0) {
                    // The bank is passed to the chooser only after it came from a chooser result
                    // (isNewFlag); a bank loaded from the server is not sent, so the chooser then
                    // gets no connectPointList extra.
                    if (isNewFlag) {
                        bundle.putSerializable("connectPointList", (Serializable) lists);
                    }
                }
                bundle.putInt("type", type);
                intent.putExtras(bundle);
                // Request code 33 is the one onActivityResult checks for.
                startActivityForResult(intent, 33);

                break;
            case R.id.ib_jump:


                // Skipping counts as incomplete: no submission and no points, just the next
                // question.
                nextLevel(false);

                break;
            case R.id.iv_reset:
                if (lists != null && lists.size() > 0) {
                    // Reset rebuilds the current question from its stored points with a new
                    // fragment and a full new countdown; with no bank loaded it does nothing.
                    showClearButton(false);
                    if (connectGameFragment != null) {
                        cancelTimer();
                        getSupportFragmentManager().beginTransaction().remove(connectGameFragment).commit();
                    }
                    if (currentPosition < lists.size()) {
                        Log.i("ConnectGameActivity", "onViewClicked: " + lists.get(currentPosition).pointList.size());
                        addFragment(lists.get(currentPosition).pointList);
                    }
                }
                break;
            case R.id.iv_revoke:

                if (connectGameFragment != null) {
                    connectGameFragment.stepBack();
                }
                break;
            default:
        }
    }


    /**
     * 检查点
     */
    private void checkPoint() {

        // Called after a chooser result. The time view is hidden here and shown again by setTimer
        // inside addFragment; if currentPosition is out of range, nothing is added and the time
        // stays hidden.
        tv_time.setVisibility(View.GONE);
        cancelTimer();

        if (lists != null && lists.size() > 0) {

            if (connectGameFragment != null) {
                showClearButton(false);
                getSupportFragmentManager().beginTransaction().remove(connectGameFragment).commit();

            }
            if (currentPosition < lists.size()) {
                addFragment(lists.get(currentPosition).pointList);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (33 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Missing extras fall back to type 55 and the position already held.
                type = data.getIntExtra("type", 55);
                Log.i("ConnectGameActivity", "onActivityResult: " + type);
                lists = (List<ConnectPointList>) data.getSerializableExtra("connectPointList");
                currentPosition = data.getIntExtra("currentPosition", currentPosition);
                // Marks the bank as chooser-supplied so the next chooser visit passes it back.
                isNewFlag = true;
                checkPoint();
            }
        }
    }


    /**
     * 进入下一关
     *
     * @param isComplete 是否回答完整
     */
    public void nextLevel(boolean isComplete) {
        // Example: with 5 questions at position 4 of type 55, the else branch sets type to 56 and
        // fetches that bank, which restarts at position 0. At the end of type 57, type becomes 58
        // and only a message is shown, though type stays at 58.
        tv_time.setVisibility(View.INVISIBLE);
        cancelTimer();

        if (isComplete) {
            // A completed question is reported to the server and marked complete in the bank, and
            // it adds 2 to the displayed score.
            OkhttpUtil.submitOneQuestion("07031001-2", 1);
            lists.get(currentPosition).isComplete = true;
            score = score + 2;
            tv_score.setText(String.valueOf(score));
        }


        if (connectGameFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(connectGameFragment).commit();
            showClearButton(false);
        }

        if (lists != null && lists.size() > 0) {
            if (currentPosition < lists.size() - 1) {
                currentPosition = currentPosition + 1;
                addFragment(lists.get(currentPosition).pointList);
            } else {
                type = type + 1;
                if (type <= 57) {
                    getConnectGameList(type);
                } else {
                    L.t(getApplicationContext(), "暂无习题，请先学习课文达到合格", Gravity.CENTER);
                }
            }
        }
    }


    /**
     * 是否显示重置按钮
     *
     * @param isShow isShow
     */
    public void showClearButton(boolean isShow) {

        // INVISIBLE rather than GONE keeps the button's layout space, so neighbouring views do not
        // shift.
        iv_reset.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);

    }


    /**
     * Counts down 60 seconds, or 90 when type is above 60, writing the remaining time to tv_time
     * every second; at zero the fragment receives showResult(2). Each call builds a new timer and
     * overwrites the field.
     */
    private void setTimer() {
        tv_time.setVisibility(View.VISIBLE);
        long time = 60 * 1000;
        if (type > 60) {
            time = 90 * 1000;
        }
        timer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_time.setText(Utils.playTime(millisUntilFinished, 1));
            }

            @Override
            public void onFinish() {
                if (connectGameFragment != null) {
                    connectGameFragment.showResult(2);
                }
            }
        };
        timer.start();
    }


    @Override
    protected void onDestroy() {
        // Cancelling here stops onTick and onFinish from touching the views and fragment of a
        // destroyed activity.
        cancelTimer();
        super.onDestroy();
    }

    /**
     * 取消倒计时
     */
    public void cancelTimer() {
        // Only cancels; the timer reference stays, so repeated calls are harmless.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 获取关联题目
     */
    public void getConnectGameList(int type) {
        // Sends a GET with the type parameter and parses the body as
        // RequestResult<ConnectPointListEntity>. A ret of "0" with a non-empty list replaces the
        // bank, rewinds to position 0 and shows the first question. A ret of "0" with an empty
        // list shows a message, "2000" calls repeatLogin, and any other code shows intent_error.
        YcGetBuild.get()
                .url("https://api.quizhost.example/api_question/line")
                .addParams("type", String.valueOf(type))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(final String response, final int id) {
                        //解析获取到的连线题目列表
                        Gson gson = new Gson();
                        RequestResult<ConnectPointListEntity> requestResult = gson.fromJson(response,
                                new TypeToken<RequestResult<ConnectPointListEntity>>() {
                                }.getType());
                        if (requestResult.ret.equals("0")) {
                            if (requestResult.data.list != null && requestResult.data.list.size() > 0) {
                                lists = requestResult.data.list;
                                currentPosition = 0;
                                addFragment(lists.get(currentPosition).pointList);
                            } else {
                                L.t(getApplicationContext(), "暂无习题，请先学习课文达到合格", Gravity.CENTER);
                            }
                        } else if ("2000".equals(requestResult.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    R.string.intent_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                }).Build();
    }




    /**
     * 获取用户分数
     */
    private void getQuestionScore() {
        OkhttpUtil.getQuestionScore("99999", new InterfaceUtil.QuestionScoreListener() {
            @Override
            public void onSuccess(double scores) {
                // The cast drops the fraction, so 12.7 becomes 12 before it is shown.
                score = (int) scores;
                tv_score.setText(String.valueOf(score));
            }

            @Override
            public void onError(String error) {

            }
        });
    }


}
