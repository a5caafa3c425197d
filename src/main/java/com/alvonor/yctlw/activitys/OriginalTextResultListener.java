/*
 * Receives speech-evaluation callbacks for OriginalTextActivity and acts on that activity's fields
 * directly. The callbacks may arrive on another thread, so every UI change goes through
 * runOnUiThread. onBegin starts the two line animations and onEnd stops and hides them. onResult
 * parses the JSON result and merges per-word scores into evaWords for the current playPosition. It
 * may raise the overall score, then pushes the words and the score back to the activity. onReady
 * loads the activity's data and dismisses its dialog.
 */
package com.alvonor.yctlw.activitys;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.xs.impl.ResultListener;
import com.alvonor.yctlw.gson.SSoundResultGson;
import com.alvonor.yctlw.utils.SSoundDetailUtil;
import com.alvonor.yctlw.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class OriginalTextResultListener implements ResultListener {
    final OriginalTextActivity activity;

    OriginalTextResultListener(OriginalTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBegin() {
        activity.runOnUiThread(() -> {
            activity.line1.setVisibility(View.VISIBLE);
            activity.line2.setVisibility(View.VISIBLE);
            activity.line1.startAnim();
            activity.line2.startAnim();
        });
    }

    /**
     * Raw recorded audio is ignored, as are the record-stop and playback-complete events below.
     */
    @Override
    public void onRecordingBuffer(byte[] buffer, int length) {
    }

    @Override
    public void onResult(JSONObject json) {
        // Logs the raw JSON on the callback thread before parsing moves to the UI thread.
        Log.d("ReviewActivity", json.toString());
        activity.runOnUiThread(() -> {
            String result = json.toString();
            // An empty result skips everything, so the words and score from the last attempt stay
            // unchanged.
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();
                SSoundResultGson sSoundResultGson = gson.fromJson(result,
                        new SSoundResultTypeToken(this).getType());
                List<SSoundDetailUtil> details = sSoundResultGson.result.details;
                List<String> evaWord = activity.evaWords.get(activity.playPosition);
                // When the word counts match, the result is merged: only words scoring above 60
                // overwrite their slot, so words passed in earlier attempts stay. A score of
                // exactly 60 does not count.
                if (evaWord.size() == details.size()) {
                    for (int i = 0; i < details.size(); i++) {
                        SSoundDetailUtil detailUtil = details.get(i);
                        if (detailUtil.score > 60) {
                            evaWord.set(i, detailUtil.myChar);
                        }
                    }
                } else {
                    // When the counts differ, the list is rebuilt from this result alone, and each
                    // low-scoring word goes through Utils.getAsterisk.
                    evaWord = new ArrayList<>();
                    for (SSoundDetailUtil detail : details) {
                        if (detail.score > 60) {
                            evaWord.add(detail.myChar);
                        } else {
                            evaWord.add(Utils.getAsterisk(detail.myChar));
                        }
                    }
                }
                // Raise the score to a pass when at least 60% of the words were recognised
                if (sSoundResultGson.result.overall < 60) {
                    // Integer arithmetic, counting words without "*". With 6 of 10 clear, 600/10 =
                    // 60 and overall becomes 60. With 5 of 9, 500/9 = 55 and overall stays put.
                    // When num is 0, the division is skipped, which also covers an empty list.
                    int num = 0;
                    for (String s : evaWord) {
                        if (!s.contains("*")) {
                            num++;
                        }
                    }
                    if (num != 0 && num * 100 / evaWord.size() >= 60) {
                        sSoundResultGson.result.overall = 60;
                    }
                }
                // The word list is written back to both evaWords and the matching review child
                // before the score is shown.
                activity.evaWords.set(activity.playPosition, evaWord);
                activity.review.getReviewChild().get(activity.playPosition).setEvaWords(evaWord);
                activity.initScore(sSoundResultGson.result.overall);
            }
        });
    }

    @Override
    public void onEnd(int i, String s) {
        Log.w("ReviewActivity", "threadId: " + Thread.currentThread().getId() + "  onEnd: " + i);
        activity.runOnUiThread(() -> {
            activity.line1.stopAnim();
            activity.line2.stopAnim();
            activity.line1.setVisibility(View.GONE);
            activity.line2.setVisibility(View.GONE);
        });
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onPlayCompeleted() {
    }

    /**
     * The volume and timeout callbacks only log, with the thread id.
     */
    @Override
    public void onUpdateVolume(int i) {
        Log.w("ReviewActivity", "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + i);
    }

    @Override
    public void onFrontVadTimeOut() {
        Log.w("ReviewActivity", "threadId: " + Thread.currentThread().getId() + "  onFrontVadTimeOut: 前置超时");
    }

    @Override
    public void onBackVadTimeOut() {
        Log.w("ReviewActivity", "threadId: " + Thread.currentThread().getId() + "  onBackVadTimeOut: 后置超时");
    }

    @Override
    public void onRecordLengthOut() {
        Log.w("ReviewActivity", "threadId: " + Thread.currentThread().getId() + "  onRecordLengthOut: 录音超时");
    }

    @Override
    public void onReady() {
        // Runs in this order: initSetData, then initData, and only then dismisses the dialog.
        activity.runOnUiThread(() -> {
            activity.initSetData();
            activity.initData();
            activity.dialog.dismiss();
        });
        Log.w("ReviewActivity", "threadId: " + Thread.currentThread().getId() + "  onReady");
    }
}
