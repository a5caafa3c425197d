/*
 * Runs a timed translation game. Questions are fetched 25 per page and appended to listBeans, and
 * the Chinese text of the current question is shown. Pressing start puts a TranslationGameFragment
 * for that question in fl_content and starts a countdown. currentPosition indexes listBeans:
 * moving past the end raises page and fetches more, and a failed fetch steps both back. The
 * check-point button opens TranslationGameListActivity, whose result replaces the list and
 * position and returns the game to its stopped state.
 */
package com.alvonor.yctlw.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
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
import com.alvonor.yctlw.entity.TranslationExerciseEntity;
import com.alvonor.yctlw.fragments.TranslationGameFragment;
import com.alvonor.yctlw.game.keep_look.Config;
import com.alvonor.yctlw.gson.RequestResult;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.utils.YcGetBuild;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 翻译游戏页
 */
public class TranslationGameActivity extends BaseActivity {

    @BindView(R.id.ib_game_back)
    ImageButton ib_game_back;
    @BindView(R.id.tv_score)
    TextView tv_score;
    @BindView(R.id.tv_english)
    TextView tv_english;
    @BindView(R.id.tv_cn_translation)
    TextView tv_cn_translation;

    @BindView(R.id.fl_content)
    FrameLayout fl_content;
    @BindView(R.id.ib_start)
    ImageButton ib_start;
    @BindView(R.id.ib_check_point)
    ImageButton ib_check_point;
    @BindView(R.id.ib_jump)
    ImageButton ib_jump;
    @BindView(R.id.tv_time)
    TextView tv_time;

    private static final String TAG = "TranslationGameActivity";
    /**
     * Shown in tv_score; it is first set from the server by getQuestionScore, and each setScore
     * call raises it by one.
     */
    private int score;
    /**
     * True while a question is in play. While it is true the start button acts as restart and
     * tv_time is visible.
     */
    private boolean isStart;
    TranslationGameFragment translationGameFragment;
    private List<TranslationExerciseEntity.ListBean> listBeans = new ArrayList<>();
    private int currentPosition;
    /**
     * Seconds allowed per word of a question; setTimer multiplies this by the question's word
     * count.
     */
    private final int countTime = 4;//每个单词4s;
    private CountDownTimer timer;
    /**
     * True when listBeans came from a "new" result of the list screen; only then is the list sent
     * back when that screen is opened.
     */
    private boolean isNewFlag;
    /**
     * Number of the last requested page. It starts at 1, rises when nextLevel runs past the end of
     * the list, and drops back when that fetch fails.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size is stored in the shared Config before the layout is inflated.
        Config.setScreenWidth(dm.widthPixels);
        int screenHeight = dm.heightPixels;
        Config.setScreenHeight(screenHeight);
        setContentView(R.layout.activity_game);
        ButterKnife.bind(this);
        // Both requests start together and update different state (the question list and the
        // score), so the order in which they answer does not matter.
        getTranslationTopic(page);
        getQuestionScore();
    }

    @OnClick({R.id.ib_game_back, R.id.ib_start, R.id.ib_check_point, R.id.ib_jump})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_game_back:
                finish();
                break;
            case R.id.ib_check_point:
                Intent intent = new Intent(this, TranslationGameListActivity.class);
                Bundle bundle = new Bundle();
                // Without isNewFlag the bundle stays empty, so the list screen receives no list,
                // for example before any "new" pick or after a "history" pick.
                if (listBeans != null && isNewFlag) {
                    bundle.putSerializable("translationList", (Serializable) listBeans);
                }
                intent.putExtras(bundle);
                // Request code 33 is the one matched in onActivityResult.
                startActivityForResult(intent, 33);
                break;
            case R.id.ib_jump:
                // nextLevel advances and resets the game state; the countdown is then cancelled so
                // its onFinish does not fire for the skipped question.
                nextLevel();
                cancelTimer();
                break;
            case R.id.ib_start:
                if (isStart) {
                    // Restart: clears the English text, replaces the fragment for the same
                    // question, and cancels the old countdown before starting a new one, so only
                    // one timer runs.
                    if (listBeans != null && listBeans.size() > 0) {
                        setEnglishText("");
                        addFragment(listBeans.get(currentPosition));
                        cancelTimer();
                        setTimer();
                    }
                } else {
                    if (listBeans != null && listBeans.size() > 0) {
                        // currentPosition can be past the end after nextLevel while the next page
                        // is loading or came back empty; in that case the no-questions toast is
                        // shown instead.
                        if (currentPosition <= listBeans.size() - 1) {
                            addFragment(listBeans.get(currentPosition));
                            ib_start.setBackgroundResource(R.drawable.translation_game_restart);
                            isStart = true;
                            tv_time.setVisibility(View.VISIBLE);
                            setTimer();
                        } else {
                            Toast toast = Toast.makeText(this, "暂无习题，请先学习课文达到合格", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, "暂无习题，请先学习课文达到合格", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 33 && resultCode == RESULT_OK) {
            String type = data.getStringExtra("type");
            if (type.equals("new")) {
                listBeans = (List<TranslationExerciseEntity.ListBean>) data.getSerializableExtra("translationList");
                // If the extra is missing, the current index is kept.
                currentPosition = data.getIntExtra("currentPosition", currentPosition);
                tv_cn_translation.setText(listBeans.get(currentPosition).getCn());
                isNewFlag = true;
                // Stops any question in play so the picked one starts fresh on the next start
                // press.
                checkPoint();
            } else if (type.equals("history")) {
                listBeans = (List<TranslationExerciseEntity.ListBean>) data.getSerializableExtra("translationList");
                currentPosition = data.getIntExtra("currentPosition", currentPosition);
                tv_cn_translation.setText(listBeans.get(currentPosition).getCn());
                isNewFlag = false;
                checkPoint();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled first so that no later onTick or onFinish runs for this screen.
        cancelTimer();
        super.onDestroy();
    }

    public void cancelTimer() {
        if (timer != null)
            timer.cancel();
    }

    public void setScore() {
        score++;
        tv_score.setText(String.valueOf(score));
    }

    public void getTranslationTopic(int page) {
        YcGetBuild.get().url("https://api.app.example/api_question/tran")
                .addParams("p", String.valueOf(page))
                .addParams("ps", String.valueOf(25))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        RequestResult<TranslationExerciseEntity> result =
                                gson.fromJson(response, new TypeToken<RequestResult<TranslationExerciseEntity>>() {
                                }.getType());
                        if (result.ret.equals("0")) {
                            if (result.data.getList() != null && result.data.getList().size() > 0) {
                                // New pages are appended, so earlier indexes stay valid. A
                                // currentPosition already moved past the old end now points into
                                // the new page: with 25 loaded and currentPosition 25, page 2
                                // fills indexes from 25 on.
                                listBeans.addAll(result.data.getList());
                                tv_cn_translation.setText(listBeans.get(currentPosition).getCn());
                            } else {
                                Toast toast = Toast.makeText(TranslationGameActivity.this, "暂无习题，请先学习课文达到合格", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else if ("2000".equals(result.ret)) {
                            repeatLogin();
                        } else {
                            Toast.makeText(TranslationGameActivity.this.getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Undoes nextLevel's step when it ran past the end. With 25 questions and
                        // currentPosition 25, it goes back to 24 and page goes back one, so the
                        // last loaded question shows again.
                        if (currentPosition > 0 && currentPosition > listBeans.size() - 1) {
                            currentPosition--;
                            TranslationGameActivity.this.page--;
                            tv_cn_translation.setText(listBeans.get(currentPosition).getCn());
                        }
                        Toast.makeText(TranslationGameActivity.this.getApplicationContext(), R.string.intent_error, Toast.LENGTH_SHORT).show();
                    }
                }).Build();
    }

    private void getQuestionScore() {
        OkhttpUtil.getQuestionScore("99999", new InterfaceUtil.QuestionScoreListener() {
            @Override
            public void onSuccess(double wordScore) {
                // The cast drops the fraction, so 12.7 becomes 12.
                score = (int) wordScore;
                tv_score.setText(String.valueOf(score));
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    public void setEnglishText(String en) {
        this.tv_english.setText(en);
    }

    private void addFragment(TranslationExerciseEntity.ListBean listBean) {
        translationGameFragment = TranslationGameFragment.newInstance(listBean, currentPosition);
        // replace removes any earlier fragment in fl_content, so only the current question's
        // fragment is attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, translationGameFragment).commit();
    }

    /**
     * 切换关卡
     */
    public void nextLevel() {
        tv_cn_translation.setText("");
        if (listBeans != null && listBeans.size() > 0) {
            // Advances first and then checks the bound. An index inside the list shows that
            // question's text; past the end, the next page is requested and its response fills in
            // the text.
            currentPosition++;
            if (currentPosition <= listBeans.size() - 1) {
                tv_cn_translation.setText(listBeans.get(currentPosition).getCn());
            } else {
                page++;
                getTranslationTopic(page);
            }
        }
        ib_start.setBackgroundResource(R.drawable.translation_game_start);
        isStart = false;
        tv_time.setVisibility(View.GONE);
        if (translationGameFragment != null)
            translationGameFragment.clearData();
    }

    /**
     * Performs the same reset as the end of nextLevel and also cancels the timer, but leaves
     * currentPosition unchanged.
     */
    private void checkPoint() {
        ib_start.setBackgroundResource(R.drawable.translation_game_start);
        isStart = false;
        tv_time.setVisibility(View.GONE);
        cancelTimer();
        if (translationGameFragment != null)
            translationGameFragment.clearData();
    }

    private void setTimer() {
        //毫秒为单位倒计时
        long countTimeAll = listBeans.get(currentPosition).getWord().size() * countTime * 1000;
        timer = new CountDownTimer(countTimeAll, 1000) {
            // 每隔countDownInterval毫秒执行一次onTick()    第一个参数时总时间，第二个参数是间隔时间
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the remaining time as formatted by Utils.playTime.
                tv_time.setText(Utils.playTime(millisUntilFinished, 1));
            }

            @Override
            public void onFinish() {
                // 如果计时器正常结束，则执行此方法
                if (translationGameFragment != null) {
                    // Runs only if the countdown was not cancelled first; it asks the current
                    // fragment to show its result with code 2.
                    translationGameFragment.showResult(2);
                }
            }
        }.start();
    }

}
