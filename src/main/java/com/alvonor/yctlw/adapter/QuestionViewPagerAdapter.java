package com.alvonor.yctlw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alvonor.yctlw.fragments.QuestionFragment;
import com.alvonor.yctlw.utils.QuestionUtils;

import java.util.List;

/**
 * The question pages of the lesson player: one QuestionFragment per question. updateData puts a
 * new question list in, and every page is built again.
 */
public class QuestionViewPagerAdapter extends FragmentStatePagerAdapter {

    protected List<QuestionUtils> questionUtils;

    private QuestionFragment.OnRedoQuestionListener onRedoQuestionListener;

    public QuestionViewPagerAdapter(FragmentManager fm, List<QuestionUtils> questionUtils,
                                    QuestionFragment.OnRedoQuestionListener onRedoQuestionListener) {
        super(fm);
        this.questionUtils = questionUtils;
        this.onRedoQuestionListener = onRedoQuestionListener;
    }

    @Override
    public Fragment getItem(int position) {
        return QuestionFragment.getInstance(questionUtils.get(position), position, onRedoQuestionListener, getCount());
    }

    @Override
    public int getCount() {
        return questionUtils != null ? questionUtils.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // The pages are built again after updateData.
        return POSITION_NONE;
    }

    public void updateData(List<QuestionUtils> questionUtils) {
        this.questionUtils = questionUtils;
        notifyDataSetChanged();
    }
}
