/*
 * Handles events from an SSoundBuild recording session on behalf of PlayerVideoActivity, acting
 * only on begin, result and init error; the other callbacks are empty. Each acting callback moves
 * its UI work onto the UI thread and reads or writes the activity's fields directly. onBegin and
 * onInitError show the repeat button and start the countdown. onResult scores the reading and
 * submits it, then either leaves read mode or moves to the next subtitle line and resumes
 * playback.
 */
package com.alvonor.yctlw.activitys;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.constraint.ResultBody;
import com.google.gson.Gson;
import com.xs.utils.LogUtil;
import com.alvonor.yctlw.gson.SSoundResultGson;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.OkhttpUtil;
import com.alvonor.yctlw.utils.SSoundBuild;
import com.alvonor.yctlw.utils.Utils;

import org.json.JSONObject;

class SSoundBuildCallback implements SSoundBuild.SSoundBuildListener {

    /**
     * Shared with the activity: volume, readVideoType, startTime, endTime and lrcPosition are
     * changed in place here.
     */
    final PlayerVideoActivity playerActivity;

    SSoundBuildCallback(PlayerVideoActivity playerActivity) {
        this.playerActivity = playerActivity;
    }


    @Override
    public void onRecordingBuffer(byte[] bytes, int size) {

    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void onFrontVadTimeOut() {

    }

    @Override
    public void onBackVadTimeOut() {

    }

    @Override
    public void onRecordLengthOut() {

    }

    @Override
    public void onPlayCompleted() {

    }

    @Override
    public void onUpdateVolume(int i) {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onBegin() {
        playerActivity.runOnUiThread(() -> {


            // A null countDownTimer means nothing is shown or started.
            if (playerActivity.countDownTimer == null) return;
            playerActivity.videoRepeatBt.setVisibility(View.VISIBLE);
            playerActivity.playVideoPlayerView.showVideoRepeatBt(true);
            // Volume is captured only while it is still 0, so the first begin stores the player's
            // volume and later begins leave it alone.
            if (playerActivity.volume == 0) {
                playerActivity.volume = playerActivity.player.getVolume();
            }

            playerActivity.countDownTimer.start();


        });

    }


    @Override
    public void onAudioError(int code) {

    }

    @Override
    public void onEnd(int i, String s) {

    }

    @Override
    public void onEnd(ResultBody resultBody) {

    }

    @Override
    public void onResult(JSONObject jsonObject) {
        playerActivity.runOnUiThread(() -> {
            double add = 0;
            String json = jsonObject.toString();
            if (TextUtils.isEmpty(json)) return;
            // SSoundResultType is created on each call with this callback to give Gson the target
            // type.
            SSoundResultGson ssoundResultGson = (new Gson()).fromJson(json, new SSoundResultType(this).getType());

            int overall = ssoundResultGson.result.overall; //得到准确率
            double oneSorce = 0;

            // Base points per typePosition 0 to 3; any other value leaves the base at 0.
            if (playerActivity.typePosition == 0) {
                oneSorce = 0.6;
            } else if (playerActivity.typePosition == 1) {
                oneSorce = 0.5;
            } else if (playerActivity.typePosition == 2) {
                oneSorce = 0.9;
            } else if (playerActivity.typePosition == 3) {
                oneSorce = 1.2;
            }

            // Overall 80 or more adds 0.1 to the base, 60 to 79 gives the base, and below 60 gives
            // 0. Example: typePosition 2 with overall 85 gives doubleSum(0.9, 0.1).
            if (overall >= 80) {

                add = Utils.doubleSum(oneSorce, 0.1);
            } else if (60 <= overall) {

                add = Utils.doubleSum(oneSorce, 0);
            }
            // After overall and points are reported through L.t, the next statement submits a key
            // joining videoId, fixed entries from three id tables, the line index through
            // getThreeDigits, then "-" and the points.
            L.t(playerActivity.getApplicationContext(), "准确率:" + overall + "%,得" + add + "分", Gravity.TOP, playerActivity.playVideoPlayerView.getHeight() / 2 - 100);
            //提交练习
            OkhttpUtil.submitOneQuestion(playerActivity.videoId + Utils.getPIds()[4] + Utils.getQIds()[1] + Utils.getLIds()[0] + Utils.getThreeDigits(playerActivity.lrcPosition) + "-" + add, 0);

            // An end time equal to duration minus cutTime, or an end time of -2, ends reading
            // mode; otherwise the next line's bounds are loaded.
            if (playerActivity.endTime == playerActivity.player.getDuration() - playerActivity.cutTime || playerActivity.endTime == -2) {
                playerActivity.readVideoType = 0;
                playerActivity.initVideoReadTv();
            } else {
                playerActivity.initStartAndEndTime(playerActivity.lrcPosition + 1);
                // This -2 check runs on the bounds just loaded for the next line.
                if (playerActivity.endTime != -2) {
                    playerActivity.player.seekTo(playerActivity.startTime);
                }
                playerActivity.setPlayWhenReady(true);

            }
            // Hidden in both branches once a result is handled.
            playerActivity.videoRepeatBt.setVisibility(View.GONE);
            playerActivity.playVideoPlayerView.showVideoRepeatBt(false);
        });


    }

    @Override
    public void onInitError() {
        playerActivity.runOnUiThread(() -> {

            if (playerActivity.countDownTimer == null) return;
            playerActivity.videoRepeatBt.setVisibility(View.VISIBLE);
            playerActivity.playVideoPlayerView.showVideoRepeatBt(true);
            playerActivity.countDownTimer.start();
        });
        // Logged on the calling thread, not inside the UI block.
        LogUtil.d("初始化错误");
    }

}
