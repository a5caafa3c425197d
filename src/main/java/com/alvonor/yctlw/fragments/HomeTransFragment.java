/*
 * Builds the home screen's translation tab from the same layout the translation activity uses. It
 * reads the user id from its arguments, hides the back control and fills a swipeable pager with
 * voice, text and photo translation pages. All three pages get the same TranslateUtil and
 * SyntheticAudio, built once per view creation on the application context, so they share one
 * translator and one speech synthesizer. Create it through newInstance, because onCreateView reads
 * the id only from the arguments bundle.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.SyntheticAudio;
import com.alvonor.yctlw.utils.TranslateUtil;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;

/**
 * 翻译页：语音、文本、拍照翻译三个标签，与TransActivity相同，作为首页的一个标签
 */
public class HomeTransFragment extends Fragment {
    private String uId;
    private String[] titles = {"语音", "文本", "拍照"};

    /**
     * The id goes into the arguments bundle, not a field, so it survives the system recreating the
     * fragment.
     */
    public static HomeTransFragment newInstance(String uId) {
        HomeTransFragment fragment = new HomeTransFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uId", uId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_trans, container, false);
        uId = getArguments() != null ? getArguments().getString("uId") : null;
        // The tab has no screen to go back to.
        view.findViewById(R.id.trans_back).setVisibility(View.GONE);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.trans_tab);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.trans_view_pager);
        TranslateUtil translateUtil = new TranslateUtil(getContext().getApplicationContext());
        SyntheticAudio syntheticAudio = SyntheticAudio.createSynthesizer(getContext().getApplicationContext());
        // The fragment order must match titles: voice, text, photo.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(VoiceTransFragment.getInstance(translateUtil, syntheticAudio, uId));
        fragments.add(TransFragment.getInstance(translateUtil, syntheticAudio, uId));
        fragments.add(PhotoTransFragment.getInstance(translateUtil, syntheticAudio, uId));
        slidingTabLayout.setViewPager(viewPager, titles, getActivity(), fragments);
        return view;
    }
}
