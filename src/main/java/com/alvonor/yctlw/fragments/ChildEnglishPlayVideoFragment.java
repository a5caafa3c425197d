/*
 * Shows one group of videos as swipeable pages, one ChildEnglishPlayVideoChildFragment per video,
 * with play/pause, previous and next buttons. The video list comes from a JSON entity stored in
 * shared preferences under a key built from user, course, the activity's addType and
 * parentPosition. When nothing is stored, the list comes instead from the one passed to
 * getInstance. The current page index lives in childPosition and in the entity, which is saved
 * when the view is destroyed or state is saved, so the group reopens on the same page. Buttons and
 * pages talk over EventBus: buttons post toggle requests, pages report play state and end of
 * video, and moving past the last video posts to the activity.
 */
package com.alvonor.yctlw.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.ChildEnglishActivity;
import com.alvonor.yctlw.entity.ChildEnVideoEntity;
import com.alvonor.yctlw.gson.ChildEnglishGson;
import com.alvonor.yctlw.model.evenbus.ChildEn.ChildFragmentToFragmentMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToActivityMessage;
import com.alvonor.yctlw.model.evenbus.ChildEn.FragmentToChildFragmentMessage;
import com.alvonor.yctlw.utils.GsonUtils;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;
import com.alvonor.yctlw.utils.ViewPagerSlide;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildEnglishPlayVideoFragment extends BaseFragment {
    Unbinder unbinder;
    @BindView(R.id.play_type_bt)
    Button playTypeBt;
    @BindView(R.id.last_question_bt)
    Button lastQuestionBt;
    @BindView(R.id.next_question_bt)
    Button nextQuestionBt;
    @BindView(R.id.view_pager)
    ViewPagerSlide viewPager;

    private String uId;
    private String cId;
    private int parentPosition;
    /**
     * Used only when nothing is stored under getKey(); each entry yields one page built from its
     * video URL.
     */
    private List<ChildEnglishGson.ListBean> childEnList;
    private List<ChildEnVideoEntity.Child> children;
    private ChildEnVideoEntity childEnVideoEntity;

    /**
     * Index of the page shown now; onPageSelected keeps it equal to the pager's current item and
     * to the entity's pager position.
     */
    private int childPosition=0;

    /**
     * Values are kept only in fields, not in arguments, and are read later by initData and getKey.
     */
    public static ChildEnglishPlayVideoFragment getInstance(String cId, List<ChildEnglishGson.ListBean> childEnList,
                                                            String uId, int parentPosition){
        ChildEnglishPlayVideoFragment playVideoFragment=new ChildEnglishPlayVideoFragment();
        playVideoFragment.cId=cId;
        playVideoFragment.childEnList=childEnList;
        playVideoFragment.uId=uId;
        playVideoFragment.parentPosition=parentPosition;
        return playVideoFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_play_child_english_video,container,false);

        unbinder= ButterKnife.bind(this,view);
        EventBus.getDefault().register(this);

        initData();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Persists the entity, including the current page, each time the view goes away. saveData
        // touches no views, so running it after unbind works.
        saveData();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildFragmentToFragmentEventbus(ChildFragmentToFragmentMessage message){
        // Acts only on messages from the page currently shown in this group; pages of other groups
        // and neighbouring pages are ignored.
        if (message.parentPosition==parentPosition&&childPosition==message.childPosition){
            // type 0: play state changed, type 1: video finished
            if(message.type==0){
                // A playing state sets the child_en_stop drawable and a paused state sets
                // child_en_play.
                if(message.playWhenReady){
                    playTypeBt.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(getContext()),R.drawable.child_en_stop));
                }else{
                    playTypeBt.setBackground(ContextCompat.getDrawable(Objects.requireNonNull(getContext()),R.drawable.child_en_play));
                }
            }else if(message.type==1){
                // Auto-advance example with 3 videos: ending video 0 or 1 moves to the next page,
                // while ending video 2 instead posts a FragmentToActivityMessage built from 1 and
                // parentPosition.
                if(childPosition<children.size()-1){
                    childPosition++;
                    viewPager.setCurrentItem(childPosition);
                }else{
                    EventBus.getDefault().post(FragmentToActivityMessage
                            .getInstance(1,parentPosition));
                }
            }
        }
    }

    private void initData(){
        // When this yields null, a fresh entity is built from childEnList. Once something is saved
        // for this key, childEnList is no longer consulted.
        childEnVideoEntity= GsonUtils.stringToBean(SharedPreferencesUtil.getString(getContext(),
                "CHILD_ENGLISH_1",getKey(),null),ChildEnVideoEntity.class);
        if(childEnVideoEntity==null){
            childEnVideoEntity=new ChildEnVideoEntity();
            List<ChildEnVideoEntity.Child> childList=new ArrayList<>();
            // A null or empty source list gives an empty child list, so the pager gets no pages.
            if(childEnList!=null&&childEnList.size()>0){
                for (ChildEnglishGson.ListBean listBean:childEnList){
                    ChildEnVideoEntity.Child child=new ChildEnVideoEntity.Child();
                    child.setVideoUrl(listBean.getVideo_url());
                    childList.add(child);
                }
            }
            childEnVideoEntity.setChildList(childList);
        }

        children=childEnVideoEntity.getChildList();

        initFragment();
    }

    private void initFragment(){
        // Without children, neither an adapter nor a page listener is installed.
        if(children==null){
            return;
        }

        // Pages are owned by the child fragment manager. FragmentPagerAdapter calls getItem only
        // for a position that has no existing fragment, so getInstance runs once per page while
        // that page is kept.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ChildEnglishPlayVideoChildFragment.getInstance(parentPosition,position,cId,uId,children.get(position));
            }

            @Override
            public int getCount() {
                return children.size();
            }
        });

        // Every page change, whether by swipe or by setCurrentItem, updates childPosition and the
        // saved pager position, then the previous button.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageScrollStateChanged(int state) { }
            @Override public void onPageSelected(int position) {
                childPosition=position;
                childEnVideoEntity.setPagerPosition(position);
                initLastQuestionBt();
            }
        });
        // Restoring to page 0 does not fire onPageSelected because the pager already sits there,
        // so the previous button is set up directly. Any other index moves the pager, and
        // onPageSelected does that work; for example, a stored 3 moves to page 3 and sets
        // childPosition to 3 again.
        childPosition=childEnVideoEntity.getPagerPosition();
        if(childPosition==0){
            initLastQuestionBt();
        }else{
            viewPager.setCurrentItem(childPosition);
        }
    }

    @OnClick({R.id.play_type_bt, R.id.last_question_bt, R.id.next_question_bt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.play_type_bt:
                // Asks the shown page to toggle play or pause; the page answers with its new
                // state, and that answer updates this button's icon.
                EventBus.getDefault().post(FragmentToChildFragmentMessage.getInstance(parentPosition,
                        0,childPosition));
                break;
            case R.id.last_question_bt:
                // At page 0 nothing happens here.
                if(childPosition!=0){
                    childPosition--;
                    viewPager.setCurrentItem(childPosition);
                }
                break;
            case R.id.next_question_bt:
                // From the last page, next hands over to the activity with the same message that
                // auto-advance uses.
                if(childPosition==children.size()-1){
                    EventBus.getDefault().post(FragmentToActivityMessage.getInstance(1,
                            parentPosition));
                }else{
                    childPosition++;
                    viewPager.setCurrentItem(childPosition);
                }
                break;
        }
    }

    private void initLastQuestionBt(){
        // Hidden only for the first video of the first group, i.e. parentPosition 0 with
        // childPosition 0; page 0 of group 1 still shows it.
        if(parentPosition==0&&childPosition==0){
            lastQuestionBt.setVisibility(View.GONE);
        }else{
            lastQuestionBt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving here as well keeps the position when state is saved without the view being
        // destroyed.
        saveData();
    }

    private void saveData(){
        if(childEnVideoEntity!=null){
            SharedPreferencesUtil.setString(getContext(),"CHILD_ENGLISH_1",
                    getKey(),GsonUtils.objectToString(childEnVideoEntity));
        }
    }

    private String getKey(){
        // One stored entry exists per user, course, addType and group; for example, uId u1, cId
        // c2, addType 3 and parentPosition 0 give u1_c2_3_0.
        return uId+"_"+cId+"_"+ ChildEnglishActivity.addType+"_"+parentPosition;
    }
}
