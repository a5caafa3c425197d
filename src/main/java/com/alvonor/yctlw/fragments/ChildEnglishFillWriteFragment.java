/*
 * Holds a pager field and the ids, parent position and question list given to getInstance.
 * onCreateView registers the page with EventBus and binds views, and onDestroyView unregisters and
 * unbinds, so each create is paired with one destroy.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.gson.ChildEnglishGson;
import com.alvonor.yctlw.utils.ViewPagerSlide;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChildEnglishFillWriteFragment extends BaseFragment {
    Unbinder unbinder;
    ViewPagerSlide viewPager;
    private String cId, uId;
    private int parentPosition;
    private List<ChildEnglishGson.ListBean> childEnList;

    /**
     * Values go straight into fields rather than an arguments Bundle, so a page the system
     * recreates starts with all of them unset.
     */
    public static ChildEnglishFillWriteFragment getInstance(String cId, List<ChildEnglishGson.ListBean> childEnList, String uId, int parentPosition) {
        ChildEnglishFillWriteFragment sentenceFillChildFragment = new ChildEnglishFillWriteFragment();
        sentenceFillChildFragment.cId = cId;
        sentenceFillChildFragment.childEnList = childEnList;
        sentenceFillChildFragment.uId = uId;
        sentenceFillChildFragment.parentPosition = parentPosition;
        return sentenceFillChildFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_english_fill, container, false);
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the registration in onCreateView; a page left registered
        // would keep receiving events after its views are gone.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
