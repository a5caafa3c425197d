/*
 * Records the learner's choice in a JapanReviewActivity dialog: confirming stores 2 and cancelling
 * stores 1, under the preferences name uId plus "record" and the activity's static pId and qId.
 */
package com.alvonor.yctlw.activitys;

import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.views.MessageDialog;

class JapanReviewDialogListener implements MessageDialog.OnSureClickListener {
    final JapanReviewActivity activity;

    JapanReviewDialogListener(JapanReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSureClick() {
        SharedPreferencesUtil.setQuestionModel(activity.getApplicationContext(),activity.uId +"record",JapanReviewActivity.pId,JapanReviewActivity.qId,2);
    }

    @Override
    public void onCancelClick(int type) {
        SharedPreferencesUtil.setQuestionModel(activity.getApplicationContext(),activity.uId +"record",JapanReviewActivity.pId,JapanReviewActivity.qId,1);
    }
}
