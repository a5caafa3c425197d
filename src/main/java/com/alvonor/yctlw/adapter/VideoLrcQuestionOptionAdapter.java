/*
 * Draws the answer options of one question. Each option is coloured by the state held in a Child:
 * whether it was submitted, whether it was right, the correct index and the user's index. Option
 * rows are matched to those indexes by layout position. Each label is prefixed with the entry at
 * the same index from `Utils.get26Letter()`. `setChild` swaps in another question's state and
 * redraws.
 */
package com.alvonor.yctlw.adapter;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.VideoLrcQuestionEntity;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class VideoLrcQuestionOptionAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private VideoLrcQuestionEntity.Child child;

    public VideoLrcQuestionOptionAdapter(int layoutResId, List<String> data, VideoLrcQuestionEntity.Child child) {
        super(layoutResId, data);
        this.child = child;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
            // Decision table. If not submitted, every option is grey. If submitted and right, the
            // correct option is green and the others grey. If submitted and wrong, the correct
            // option is green, the user's pick is red, and the rest grey. Example: answer 1 and
            // user answer 2, submitted wrong, makes row 1 green, row 2 red, and rows 0 and 3 grey.
            if (child.isSubmit()) {
                if (child.isRight()) {
                    //已做，做对
                    if (helper.getLayoutPosition() == child.getAnswer()) {
                        //自己的正确选项 绿色
                        helper.setBackgroundRes(R.id.option_tv, R.drawable.s80db30_semi_shape);
                        helper.setTextColor(R.id.option_tv, ContextCompat.getColor(mContext, R.color.white));
                    } else {
                        //灰色
                        helper.setBackgroundRes(R.id.option_tv, R.drawable.e6e6e6_semi_shape);
                        helper.setTextColor(R.id.option_tv, ContextCompat.getColor(mContext, R.color.A2));
                    }
                } else {
                    //已做，做错
                    if (helper.getLayoutPosition() == child.getAnswer()) {
                        //正确选项 绿色
                        helper.setBackgroundRes(R.id.option_tv, R.drawable.s80db30_semi_shape);
                        helper.setTextColor(R.id.option_tv, ContextCompat.getColor(mContext, R.color.white));
                    } else if (helper.getLayoutPosition() == child.getUserAnswer()) {
                        //自己选错 红色
                        helper.setBackgroundRes(R.id.option_tv, R.drawable.f67a54_semi_shape);
                        helper.setTextColor(R.id.option_tv, ContextCompat.getColor(mContext, R.color.white));
                    } else {
                        //灰色
                        helper.setBackgroundRes(R.id.option_tv, R.drawable.e6e6e6_semi_shape);
                        helper.setTextColor(R.id.option_tv, ContextCompat.getColor(mContext, R.color.A2));
                    }
                }
            } else {
                //未做
                helper.setBackgroundRes(R.id.option_tv, R.drawable.e6e6e6_semi_shape);
                helper.setTextColor(R.id.option_tv, ContextCompat.getColor(mContext, R.color.A2));
            }

        // Indexes the letter array by layout position, so a list with more options than that array
        // holds would throw ArrayIndexOutOfBoundsException.
        helper.setText(R.id.option_tv, Utils.get26Letter()[helper.getLayoutPosition()] + "." + item);
    }

    public void setChild(VideoLrcQuestionEntity.Child child) {
        this.child = child;
        notifyDataSetChanged();
    }
}
