/*
 * Shows lines of timed text as checkable rows so the user can pick sentences for a group exam. The
 * selection comes from a list of GroupExamBean whose tPosition marks a chosen row. A row is
 * checked when any bean carries its position. Checkbox taps are not written back here: they go to
 * a GroupExamChoiceListener with the position and the new state, and the caller is expected to
 * update the bean list through initData.
 */
package com.alvonor.yctlw.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.GroupExamBean;
import com.alvonor.yctlw.lrc.LrcTimeItem;
import com.alvonor.yctlw.utils.InterfaceUtil;
import com.alvonor.yctlw.utils.Utils;

import java.util.List;

public class GroupExamChoiceAdapter extends BaseAdapter {
    private List<LrcTimeItem> lrcTimeItems;
    private Context context;
    private List<GroupExamBean> groupExamBeans;
    private String mId;
    private InterfaceUtil.GroupExamChoiceListener listener;
    public GroupExamChoiceAdapter(List<LrcTimeItem> lrcTimeItems, Context context, List<GroupExamBean> groupExamBeans, String mId) {
        this.lrcTimeItems = lrcTimeItems;
        this.context = context;
        this.groupExamBeans = groupExamBeans;
        this.mId = mId;
    }

    @Override
    public int getCount() {
        // Requires a non-null lrcTimeItems; unlike the other adapters, there is no null guard.
        return lrcTimeItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        HolderView holderView;

        if (view == null) {
            holderView = new HolderView();
            view = LayoutInflater.from(context).inflate(R.layout.group_exam_choice_adapter, viewGroup, false);
            holderView.idTv = view.findViewById(R.id.group_exam_choice_adapter_id);
            holderView.checkBox = view.findViewById(R.id.group_exam_choice_adapter_check);
            holderView.lrcTv = view.findViewById(R.id.group_exam_choice_adapter_lrc);
            holderView.constraintLayout = view.findViewById(R.id.group_exam_choice_adapter_bg);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        // This local String hides the Context field of the same name, so the Utils.getSpanned call
        // below receives the trimmed text.
        String context = lrcTimeItems.get(position).content.trim();
        // Rows are hidden when the trimmed text is empty, and the first and last positions are
        // always hidden. A list of 5 lines can therefore show at most positions 1 to 3.
        if (TextUtils.isEmpty(context)) {
            holderView.constraintLayout.setVisibility(View.GONE);
        } else {
            if (position == 0) {
                holderView.constraintLayout.setVisibility(View.GONE);
            } else if (position == lrcTimeItems.size() - 1) {
                holderView.constraintLayout.setVisibility(View.GONE);
            } else {
                holderView.constraintLayout.setVisibility(View.VISIBLE);
            }

        }
        holderView.idTv.setVisibility(View.GONE);
        holderView.lrcTv.setText(Utils.getSpanned(context, true, "#21B0FE", true));
        // A linear scan per row: the box is checked as soon as any bean has this position, and
        // unchecked when there is no match or no bean list.
        if (groupExamBeans != null) {
            boolean isExit = false;
            for (GroupExamBean groupExamBean : groupExamBeans) {
                if (groupExamBean.getTPosition() == position) {
                    isExit = true;
                    break;
                }
            }
            if (isExit) {
                holderView.checkBox.setChecked(true);
            } else {
                holderView.checkBox.setChecked(false);
            }
        } else {
            holderView.checkBox.setChecked(false);
        }

        // Uses a click listener rather than the checked-change listener, so the setChecked calls
        // above, which restore state on rebinding, do not raise a callback. Only a user tap
        // reports the toggled state.
        holderView.checkBox.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChoice(position, ((CheckBox) v).isChecked());
            }
        });
        holderView.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
        });
        return view;
    }

    /**
     * Stores the new selection list without calling notifyDataSetChanged; rows show it when they
     * are next bound.
     */
    public void initData(List<GroupExamBean> groupExamBeans) {
        this.groupExamBeans = groupExamBeans;
    }

    public void setGroupExamChoiceListener(InterfaceUtil.GroupExamChoiceListener listener) {
        this.listener = listener;
    }

    private class HolderView {
        ConstraintLayout constraintLayout;
        TextView idTv;
        TextView lrcTv;
        CheckBox checkBox;
    }
}
