package com.alvonor.yctlw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alvonor.yctlw.fragments.FillQuestionFragment;
import com.alvonor.yctlw.utils.QuestionUtils;

import java.util.List;

/**
 * The fill-in question pages of the lesson player: the QuestionViewPagerAdapter with one
 * FillQuestionFragment per question.
 */
public class FillQuestionViewPagerAdapter extends QuestionViewPagerAdapter {

    public FillQuestionViewPagerAdapter(FragmentManager fm, List<QuestionUtils> questionUtils) {
        super(fm, questionUtils, null);
    }

    @Override
    public Fragment getItem(int position) {
        return FillQuestionFragment.getInstance(questionUtils.get(position), position);
    }
}
