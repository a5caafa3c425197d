/*
 * Relays speech-evaluation callbacks to ReviewActivity, posting every view or data change through
 * runOnUiThread. onBegin and onEnd start and stop the two line animations around a recording.
 * onReady runs the activity's data setup and closes its loading dialog. onResult parses the
 * scoring JSON, merges the per-word results into the current item's word list and shows the
 * overall score. The other callbacks only log or do nothing. The listener reads and writes the
 * activity's evaWords and playPosition, so playPosition must still point at the evaluated item
 * when a result arrives.
 */
package com.alvonor.yctlw.activitys;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xs.impl.ResultListener;
import com.alvonor.yctlw.gson.SSoundResultGson;
import com.alvonor.yctlw.utils.SSoundDetailUtil;
import com.alvonor.yctlw.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class ReviewResultListener implements ResultListener{
    private final ReviewActivity reviewActivity;

    ReviewResultListener(ReviewActivity reviewActivity) {
        this.reviewActivity = reviewActivity;
    }

    @Override
    public void onBegin() {
        reviewActivity.runOnUiThread(() -> {
            reviewActivity.line1.setVisibility(View.VISIBLE);
            reviewActivity.line2.setVisibility(View.VISIBLE);
            reviewActivity.line1.startAnim();
            reviewActivity.line2.startAnim();
        });
    }

    @Override
    public void onPlayCompeleted() {
    }

    @Override
    public void onRecordingBuffer(byte[] bytes, int size) {
    }

    @Override
    public void onResult(JSONObject resultData) {
        Log.d("ReviewActivity", resultData.toString());
        // Parsing and list updates run inside runOnUiThread, so they happen on the thread that
        // owns the views, whatever thread delivered the result.
        reviewActivity.runOnUiThread(() -> {
            //获得评测json信息
            String finalResult = resultData.toString();
            if (!TextUtils.isEmpty(finalResult)) {
                Gson gson = new Gson();
                SSoundResultGson scoreResult = gson.fromJson(finalResult,
                        new TypeToken<SSoundResultGson>() {
                        }.getType());
                List<SSoundDetailUtil> details = scoreResult.result.details;//得到评测单词数组
                List<String> strings = reviewActivity.evaWords.get(reviewActivity.playPosition);
                // When the word counts match, the stored list is edited in place. A word scoring
                // above 60 replaces its entry with the recognized text. A word at 60 or below
                // keeps whatever the entry already held, so a word passed in an earlier attempt
                // stays passed.
                if (strings.size() == details.size()) {
                    for (int i = 0; i < details.size(); i++) {
                        SSoundDetailUtil detail = details.get(i);
                        if (detail.score > 60) {
                            strings.set(i, detail.myChar);
                        }
                    }
                } else {
                    // When the counts differ, the list is rebuilt from scratch: passing words show
                    // their text and failing ones show the masked form from Utils.getAsterisk.
                    strings = new ArrayList<>();
                    for (SSoundDetailUtil detail : details) {
                        if (detail.score > 60) {
                            strings.add(detail.myChar);
                        } else {
                            strings.add(Utils.getAsterisk(detail.myChar));
                        }
                    }
                }

                int passNum = 0;
                // A failing overall score is raised to exactly 60 when at least 60% of the entries
                // contain no asterisk. For example, 3 clean entries of 5 give 3*100/5 = 60, so
                // overall becomes 60, while 2 of 5 give 40 and the score stays. Integer division
                // truncates, so 2 of 3 gives 66.
                if (scoreResult.result.overall < 60) {
                    for (String string : strings) {
                        if (!string.contains("*")) {
                            passNum++;
                        }
                    }
                    // With no clean entries nothing changes, which also keeps an empty list from
                    // reaching the division.
                    if (passNum == 0) {
                    } else {
                        int passPercent = passNum * 100 / strings.size();
                        if (passPercent >= 60) {
                            scoreResult.result.overall = 60;
                        }
                    }
                }

                // The activity cache and the matching review child receive the same list object,
                // so the next result for this position starts from these merged entries.
                reviewActivity.evaWords.set(reviewActivity.playPosition, strings);
                reviewActivity.review.getReviewChild().get(reviewActivity.playPosition).setEvaWords(strings);

                //显示评测接口返回的总分
                reviewActivity.initScore(scoreResult.result.overall);
            }
        });
    }

    @Override
    public void onEnd(int retcode, String breakType) {
        Log.w("ReviewActivity", "threadId: " + Thread.currentThread().getId() + "  onEnd: " + retcode);
        reviewActivity.runOnUiThread(() -> {
            reviewActivity.line1.stopAnim();
            reviewActivity.line2.stopAnim();
            reviewActivity.line1.setVisibility(View.GONE);
            reviewActivity.line2.setVisibility(View.GONE);
        });
    }

    @Override
    public void onUpdateVolume(int vol) {
        Log.w("ReviewActivity", "threadId: " + Thread.currentThread().getId() + "  onUpdateVolume: " + vol);
    }

    @Override
    public void onFrontVadTimeOut() {
        //前端点超时
        Log.w("ReviewActivity", "threadId: " + Thread.currentThread().getId() + "  onFrontVadTimeOut: 前置超时");
    }

    @Override
    public void onBackVadTimeOut() {
        //后端点超时
        Log.w("ReviewActivity", "threadId: " + Thread.currentThread().getId() + "  onBackVadTimeOut: 后置超时");
    }

    @Override
    public void onRecordLengthOut() {
        //录音超时
        Log.w("ReviewActivity", "threadId: " + Thread.currentThread().getId() + "  onRecordLengthOut: 录音超时");
    }

    @Override
    public void onRecordStop() {
        //录音终止
    }

    @Override
    public void onReady() {
        reviewActivity.runOnUiThread(() -> {
            // Once the engine reports ready, the activity loads its data and the loading dialog is
            // dismissed.
            reviewActivity.initSetData();
            reviewActivity.initData();
            reviewActivity.dialog.dismiss();
        });
        Log.w("ReviewActivity", "threadId: " + Thread.currentThread().getId() + "  onReady");
    }
}
