/*
 * Shows the answer slots of a spelling question and colours them in one of two modes chosen by
 * showResult. Before results are shown, only the slot at selectedPosition gets the highlighted
 * shape. Afterwards, each slot's text is compared with the reference answer at the same position:
 * equal text turns mainColor and anything else turns red. The two setters only store state, so the
 * caller has to refresh the adapter for a change to appear.
 */
package com.alvonor.yctlw.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.PhonicsSpellAnswer;

import java.util.List;

/**
 * 拼读测试答题选项适配器
 */
public class PhonicsSpellAnswerAdapter extends BaseQuickAdapter<PhonicsSpellAnswer, BaseViewHolder> {
    //选中的位置
    public int selectedPosition;
    //是否显示结果
    public boolean showResult;
    //用于对比的答案
    public final List<PhonicsSpellAnswer> referenceAnswers;

    /**
     * @param data         数据
     * @param selectedPosition          初始选中position
     * @param showResult   是否显示结果
     */
    public PhonicsSpellAnswerAdapter(@Nullable List<PhonicsSpellAnswer> data, List<PhonicsSpellAnswer> referenceAnswers, int selectedPosition, boolean showResult) {
        super(R.layout.phonics_spell_answer_adapter, data);
        this.referenceAnswers = referenceAnswers;
        this.selectedPosition = selectedPosition;
        this.showResult = showResult;
    }

    @Override
    public void convert(BaseViewHolder helper, PhonicsSpellAnswer item) {
        // Type 0 items get a transparent background and skip both modes, but their text is still
        // set below.
        if (item.getType() == 0){
            helper.setBackgroundColor(R.id.item_name_tv, ContextCompat.getColor(mContext, R.color.transparent));
        } else {
            if (showResult) {//已提交结果，显示对错
                helper.setBackgroundRes(R.id.item_name_tv, R.drawable.f4f4f4_gray_shape);
                // referenceAnswers is indexed by layout position, so it needs at least as many
                // entries as the data, and the item's getAnswer() must be non-null for equals to
                // run.
                if (item.getAnswer().equals(referenceAnswers.get(helper.getLayoutPosition()).getAnswer())){
                    helper.setTextColor(R.id.item_name_tv, ContextCompat.getColor(mContext, R.color.mainColor));
                } else {
                    helper.setTextColor(R.id.item_name_tv, ContextCompat.getColor(mContext, R.color.red));
                }
            } else {//未提交结果
                if (selectedPosition == helper.getLayoutPosition()) {
                    helper.setBackgroundRes(R.id.item_name_tv, R.drawable.phonics_spell_answer_item_shape);
                } else {
                    helper.setBackgroundRes(R.id.item_name_tv, R.drawable.f4f4f4_gray_shape);
                }
            }
        }
        helper.setText(R.id.item_name_tv, item.getAnswer());
    }

    /**
     * 设置是否显示结果
     *
     * @param showResult
     */
    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    /**
     * 设置选中的位置
     *
     * @param selectedPosition
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
