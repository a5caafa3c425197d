/*
 * Shows a textbook picker. onCreate creates a single ClassifyFragment with argument "0", sets the
 * title and attaches the fragment to choice_book_fl through tabFragment. Because tabPosition
 * starts at 0, that first call only adds; switching to another index would remove the current
 * fragment first, but the list holds only index 0.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.fragments.ClassifyFragment;

import java.util.ArrayList;
import java.util.List;

public class ChoiceBookActivity extends BaseActivity {
    TextView baseTitle;
    FrameLayout choiceBookFl;
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private int tabPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_book);
        ButterKnife.bind(this);
        fragments.add(ClassifyFragment.newInstance("0"));
        baseTitle.setText("选教材");
        fragmentManager = getSupportFragmentManager();
        tabFragment(tabPosition);
    }

    private void tabFragment(int position) {
        if (position != tabPosition) {
            fragmentManager.beginTransaction().remove(fragments.get(tabPosition)).commit();
            tabPosition = position;
        }
        fragmentManager.beginTransaction().add(R.id.choice_book_fl, fragments.get(position)).commit();
    }

    /**
     * Closes the screen; it takes a View so it can serve as a click handler.
     */
    public void OnBack(View view) {
        finish();
    }
}
