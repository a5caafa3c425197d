/*
 * Sets up a screen with a back button, a sliding tab strip and a view pager, each looked up by id.
 * Only the back button gets a listener, and that listener closes the activity.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.flyco.tablayout.SlidingTabLayout;
import com.alvonor.yctlw.R;

import java.util.ArrayList;

public class CompositionActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backBt;
    private SlidingTabLayout slidingTabLayout;
    private String[] titles = new String[]{"口译","复述"};
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private String uId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_composition);
        // Read from the launching intent; it is null when the extra is absent.
        uId = getIntent().getStringExtra("uId");
        initView();
    }

    private void initView() {
        backBt = (ImageButton) findViewById(R.id.composition_back);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.composition_tab);
        // Each cast assumes the layout view has this type, and a mismatch throws
        // ClassCastException here.
        viewPager = (ViewPager) findViewById(R.id.composition_view_pager);


        backBt.setOnClickListener(this);
    }

    private void initFragments() {


    }

    @Override
    public void onClick(View v) {
        // Compared by identity, since in this class the listener is registered only on backBt.
        if (v == backBt)
            finish();
    }
}
