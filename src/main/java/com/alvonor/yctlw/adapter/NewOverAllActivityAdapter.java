package com.alvonor.yctlw.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list of word groups on the side of the overall word screens: one numbered button per
 * group, the selected group on a green circle. Its rows are QuestionGroupsPositionBaseAdapter's
 * (new_over_all_activity_adapter), every group with status 0 (not on the green circle, its number
 * in title_bar_bg_color).
 */
public class NewOverAllActivityAdapter extends QuestionGroupsPositionBaseAdapter {

    public NewOverAllActivityAdapter(int num, Context context) {
        super(context, groups(num), 0);
    }

    /**
     * The group count changed (a group was emptied); position is the group now selected.
     */
    public void setNum(int num, int position) {
        setPositions(groups(num));
        setSelectPosition(position);
    }

    private static List<Integer> groups(int num) {
        return new ArrayList<>(Collections.nCopies(num, 0));
    }
}
