/*
 * Hosts three translation tabs (voice, text, photo) in a ViewPager linked to a SlidingTabLayout.
 * Each fragment receives the same TranslateUtil, the same SyntheticAudio synthesizer and the user
 * id read from the Intent.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.flyco.tablayout.SlidingTabLayout;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.fragments.PhotoTransFragment;
import com.alvonor.yctlw.fragments.TransFragment;
import com.alvonor.yctlw.fragments.VoiceTransFragment;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.TranslateUtil;

import java.util.ArrayList;

public class TransActivity extends BaseActivity {
    private String uId;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    /**
     * Order matches the fragments added in initFragment, so the i-th title labels the i-th
     * fragment.
     */
    private String[] titles = {"语音","文本","拍照"};//tab名的列
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TranslateUtil translateUtil;
    private SyntheticAudio syntheticAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans);
        initView();
        uId = getIntent().getStringExtra("uId");
        translateUtil = new TranslateUtil(getApplicationContext());
        syntheticAudio = SyntheticAudio.createSynthesizer(getApplicationContext());
        // initFragment must run after initView, which sets slidingTabLayout and viewPager, and
        // after uId and both helpers are set, so the fragments receive them.
        initFragment();
    }

    private void initFragment() {
        fragments.add(VoiceTransFragment.getInstance(translateUtil,syntheticAudio,uId));
        fragments.add(TransFragment.getInstance(translateUtil,syntheticAudio,uId));
        fragments.add(PhotoTransFragment.getInstance(translateUtil,syntheticAudio,uId));
        slidingTabLayout.setViewPager(viewPager,titles,this,fragments);
    }


    private void initView() {
        ImageButton trans_back = (ImageButton) findViewById(R.id.trans_back);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.trans_tab);
        viewPager = (ViewPager) findViewById(R.id.trans_view_pager);
        trans_back.setOnClickListener(view -> finish());
    }
}
