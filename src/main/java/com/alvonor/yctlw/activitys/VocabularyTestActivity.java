/*
 * Hosts a one-tab pager for the vocabulary test. It reads the "uId" extra and builds one
 * VocabularySpellFragment for it. That fragment is attached to the ViewPager through a
 * SlidingTabLayout. It reuses the composition layout and its view ids.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.flyco.tablayout.SlidingTabLayout;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.fragments.VocabularySpellFragment;

import java.util.ArrayList;

/**
 * 词汇量测试
 */

public class VocabularyTestActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    private ImageButton backBt;

    /**
     * Holds one title, matching the single fragment added in initFragments; both arrays must stay
     * the same length.
     */
    private String[] titles = {"词汇量测试"};
    private String uId;

    private ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composition);

        // Must be read before initFragments, which passes it to the fragment.
        uId = getIntent().getStringExtra("uId");

        initView();

        initFragments();

        // Runs last, after initFragments has filled the list it is given.
        slidingTabLayout.setViewPager(viewPager, titles, this, fragments);
    }

    private void initView() {
        backBt = (ImageButton) findViewById(R.id.composition_back);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.composition_tab);
        viewPager = (ViewPager) findViewById(R.id.composition_view_pager);

        backBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backBt){
            finish();
        }
    }

    private void initFragments() {
        fragments.add(VocabularySpellFragment.newInstance(uId));
    }
}
