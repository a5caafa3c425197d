/*
 * Renders QuestionUtils items as cards holding a score line, a title and the reference answers.
 * The total score passed to the constructor is turned into a string once and fills the second slot
 * of every row's score template, beside the item's own score. All text goes through
 * Utils.getOriSpanned before display. Taps on the two play controls are registered for the
 * adapter's child-click listener.
 */
package com.alvonor.yctlw.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.L;
import com.alvonor.yctlw.utils.QuestionUtils;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class AdapterInformation extends BaseQuickAdapter<QuestionUtils, BaseViewHolder> {
    public String scoreText;

    public AdapterInformation(@Nullable List<QuestionUtils> data,double totalScore) {
        super(R.layout.adapter_information_item, data);
        scoreText = String.valueOf(totalScore);
    }

    @Override
    public void convert(BaseViewHolder helper, QuestionUtils item) {
        TextView textView = helper.getView(R.id.tv_score);
        // Example: a total of 10 becomes "10.0", because String.valueOf is applied to a double.
        String scoreStr = String.format(mContext.getResources().getString(R.string.information_adapter_score),
                                        String.valueOf(item.getScore1()), scoreText);
        L.d("----" + scoreStr);
        textView.setText(Utils.getOriSpanned(scoreStr));
        helper.setText(R.id.tv_title, Utils.getOriSpanned(item.getTitle()));
        StringBuilder sb = new StringBuilder();
        sb.append(mContext.getString(R.string.reference_answer));
        // Each answer is followed by a newline, so the text ends with one after the last answer,
        // and an empty answer list leaves only the label.
        for (String i : item.getAnswer()) {
            sb.append(i).append("\n");
        }
        helper.setText(R.id.tv_answer, Utils.getOriSpanned(sb.toString()));
        helper.addOnClickListener(R.id.bt_play_2).addOnClickListener(R.id.tv_play_2);
    }
}
