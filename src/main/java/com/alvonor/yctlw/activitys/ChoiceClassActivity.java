/*
 * Hosts one course-adding screen chosen by the classType intent extra. Values 0 and 1 show a
 * ClassifyFragment, 2 and 3 a VideoFragment for the user, and 4 a HomeTransFragment with the title
 * view hidden; each sets its own header text. While alive, the activity listens on EventBus and
 * closes itself when an ActivityToActivityMessage of type 0 arrives.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.fragments.ClassifyFragment;
import com.alvonor.yctlw.fragments.HomeTransFragment;
import com.alvonor.yctlw.fragments.VideoFragment;
import com.alvonor.yctlw.model.evenbus.activity.ActivityToActivityMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加课程
 */

public class ChoiceClassActivity extends BaseActivity {
    TextView baseTitle;
    private String uId;
    private Fragment fragment;
    private int classType;
    private FragmentManager fragmentManager;

    View titleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_class);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // The value is -1 when the extra is absent. Any value outside 0 to 4 leaves fragment null,
        // so nothing is attached and no header text is set.
        classType = getIntent().getIntExtra("classType", -1);
        uId = getIntent().getStringExtra("uId");
        fragmentManager = getSupportFragmentManager();
        if(classType == 0){
            fragment = ClassifyFragment.newInstance("0");
            baseTitle.setText("英语教材");
        }else  if(classType == 1){
            fragment = ClassifyFragment.newInstance("17");
            baseTitle.setText("日语教材");
        }else  if(classType == 2){
            fragment = VideoFragment.newInstance(uId,"287");
            baseTitle.setText("视频");
        }else  if(classType == 3){
            fragment = VideoFragment.newInstance(uId,"327");
            baseTitle.setText("配音");
        }else  if(classType == 4){
            fragment = HomeTransFragment.newInstance(uId);
            baseTitle.setText("翻译");
            titleView.setVisibility(View.GONE);
        }
        if(fragment == null){
            return;
        }
        fragmentManager.beginTransaction().add(R.id.class_fl,fragment).commit();
    }

    public void OnBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, which runs even when no fragment was chosen.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(ActivityToActivityMessage message){
        if (message.type == 0) {
            finish();
        }
    }
}
