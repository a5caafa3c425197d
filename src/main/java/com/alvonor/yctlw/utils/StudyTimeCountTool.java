/*
 * Counts study time in a process-wide singleton, stores it per day in SharedPreferences and sends
 * the day's total to a server. Calls to start and stop are counted: only the first start begins
 * counting, and only the stop that brings stopNum level with startNum ends counting, saves and
 * submits. While counting runs, a java.util.Timer adds one to time every second. A one-minute
 * CountDownTimer re-runs checkTime, which at 23:59 saves, submits and restarts the per-second
 * timer before rearming itself.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.os.CountDownTimer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvonor.yctlw.gson.RequestResult;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class StudyTimeCountTool {

    /**
     * Created on the first getInstance call and kept from then on; later calls return it whatever
     * Context they pass.
     */
    private static StudyTimeCountTool studyTimeCountTool;

    private Context context;

    private long time;//学习的时间,每秒加一,超过阈值时调保存方法

    private Timer timer;
    private TimerTask timerTask;
    private CountDownTimer countDownTimer;

    /*
    用来判定是否进行时间统计
     */
    private int startNum;
    private int stopNum;
    /*
    提交失败可以最多重复三次
     */
    private int submitNum = 3;

    private StudyTimeCountTool(Context context) {
        this.context = context;
    }

    /**
     * 获取单例
     *
     * @param context
     * @return
     */
    public static StudyTimeCountTool getInstance(Context context) {
        if (studyTimeCountTool == null)
            studyTimeCountTool = new StudyTimeCountTool(context);
        return studyTimeCountTool;
    }

    /**
     * 开始统计学习时间
     */
    public void start() {
        // The post-increment compares the old startNum. With both counters at 0, the first call
        // proceeds and leaves startNum at 1. A second start before any stop sees 1 != 0 and
        // returns, only raising the count.
        if (startNum++ != stopNum)
            return;
        startTime();
        if (countDownTimer == null) {
            // The total duration and the tick interval are both one minute, so only onFinish does
            // work. Because checkTime restarts this countdown, the check repeats every minute.
            countDownTimer = new CountDownTimer(60 * 1000, 60 * 1000) {

                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    checkTime();
                }
            };
        }
        checkTime();
    }

    /**
     * 停止统计,最后一次stop时保存并提交
     */
    public void stop() {
        // For example, after two starts (startNum 2), the first stop makes stopNum 1 and does
        // nothing. The second stop makes it 2 and ends counting.
        stopNum++;
        if (stopNum == startNum) {
            stopTime();
            stopCheckTime();
            // saveTime runs first so the day's stored total already includes the seconds just
            // counted. submitTime then reads that total back by the returned key.
            submitTime(saveTime());
        }
    }


    private void startTime() {
        if (timer == null)
            timer = new Timer();
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Once time passes this threshold, it is flushed into the day's stored total
                    // and reset to 0 without waiting for stop.
                    if (time > 10 * 60 * 1000)
                        saveTime();
                    else
                        time++;
                }
            };
        }
        // stopTime nulls both timer and timerTask, so a later start builds fresh ones. A cancelled
        // Timer or TimerTask cannot be scheduled again.
        timer.schedule(timerTask, 100, 1000);
    }

    private void stopTime() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void stopCheckTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 把当前累计的时间加到当天的保存值上并给出key值
     */
    private String saveTime() {
        // The key joins SaveTime with the yyyy-MM-dd date in the default time zone, so each
        // calendar day accumulates under its own entry.
        String key = "SaveTime" + new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
        long saveTime = SharedPreferencesUtil.getLong(context, key);
        // Only a positive stored value is added to; otherwise the entry is overwritten with the
        // current count.
        if (saveTime > 0)
            SharedPreferencesUtil.setLong(context, key, time + saveTime);
        else
            SharedPreferencesUtil.setLong(context, key, time);
        time = 0;
        return key;
    }

    /**
     * 检测是否到达23:59,到达时提交当天数据
     */
    private void checkTime() {
        // The comparison uses the device's default time zone. The per-second timer is stopped
        // before saving, so the count restarts from 0 after submission.
        if ("23:59".equals(new SimpleDateFormat("HH:mm").format(System.currentTimeMillis()))) {
            stopTime();
            submitTime(saveTime());
            startTime();
        }
        // Rearms the one-minute countdown whose onFinish calls checkTime again, which forms the
        // periodic loop.
        countDownTimer.start();
    }

    /**
     * 提交学习时长数据
     *
     * @param key
     */
    private void submitTime(final String key) {
        YcGetBuild.get()
                .url("https://api.service.example/api_question/time")
                .addParams("time", String.valueOf(SharedPreferencesUtil.getLong(context, key)))
                .execute(new InterfaceUtil.GetBuildListener() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // submitNum is shared by all submissions. Each failure retries with the
                        // same key and uses up one of three tries. The count is reset to 3 only
                        // after a response whose ret is "0".
                        if (submitNum > 0) {
                            submitNum--;
                            submitTime(key);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Parses the body as RequestResult. A ret of "0" counts as success; any
                        // other value is retried like a network error.
                        if ("0".equals(((RequestResult) new Gson().fromJson(response, new TypeToken<RequestResult>() {
                        }.getType())).ret)) {
                            submitNum = 3;
                        } else
                            if (submitNum > 0) {
                                submitNum--;
                                submitTime(key);
                            }
                    }
                })
                .Build();
    }

}
