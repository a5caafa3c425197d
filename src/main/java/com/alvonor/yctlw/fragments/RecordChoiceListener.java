/*
 * Answers the two buttons of a message dialog by opening a record screen from the given
 * SetFragment. Confirming opens NewRecordActivity and cancelling opens JapanRecordActivity, using
 * the fragment's context for both intents.
 */
package com.alvonor.yctlw.fragments;

import android.content.Intent;

import com.alvonor.yctlw.record.JapanRecordActivity;
import com.alvonor.yctlw.record.NewRecordActivity;
import com.alvonor.yctlw.views.MessageDialog;

class RecordChoiceListener implements MessageDialog.OnSureClickListener {
    final SetFragment fragment;

    RecordChoiceListener(SetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSureClick() {
        Intent intent = new Intent(fragment.getContext(), NewRecordActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    public void onCancelClick(int imageId) {
        Intent intent = new Intent(fragment.getContext(), JapanRecordActivity.class);
        fragment.startActivity(intent);
    }
}
