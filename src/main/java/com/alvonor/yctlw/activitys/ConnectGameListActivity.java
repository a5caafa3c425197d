/*
 * Lets the player pick a question bank for ConnectGameActivity. One of two list fragments is shown
 * in fl_content, and two tab images switch between them, swapping their selected and unselected
 * pictures on each tap. The bank list and type come from the launching intent and are handed
 * unchanged to whichever fragment is shown.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.ConnectPointList;
import com.alvonor.yctlw.fragments.ConnectGame55PointFragment;
import com.alvonor.yctlw.fragments.ConnectGame66PointFragment;
import com.alvonor.yctlw.game.keep_look.Config;

import java.util.List;

public class ConnectGameListActivity extends BaseActivity {


    ImageView iv_new_point;
    ImageView iv_history_point;
    FrameLayout fl_content;
    ImageButton ib_game_back;

    private List<ConnectPointList> lists;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int mHeight = dm.heightPixels;
        int mWidth = dm.widthPixels;

        Config.setScreenWidth(mWidth);
        Config.setScreenHeight(mHeight);

        setContentView(R.layout.activity_connect_game_list);
        ButterKnife.bind(this);

        // The list extra is absent when ConnectGameActivity had no chooser-supplied bank, so
        // fragments can receive null; type falls back to 55, the same default ConnectGameActivity
        // uses.
        lists = (List<ConnectPointList>) getIntent().getSerializableExtra("connectPointList");
        type = getIntent().getIntExtra("type", 55);


        // The 55 fragment is shown first, the same one the iv_new_point tab selects.
        addOrReplaceFragment(ConnectGame55PointFragment.newInstance(lists, type), R.id.fl_content);

    }


    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_game_back:
                this.finish();
                break;
            case R.id.iv_new_point:


                // Each tab tap builds a new fragment instance instead of reusing the previous one,
                // so it starts from the current lists and type.
                addOrReplaceFragment(ConnectGame55PointFragment.newInstance(lists, type), R.id.fl_content);
                iv_new_point.setImageResource(R.drawable.connect_55_select);
                iv_history_point.setImageResource(R.drawable.connect_66_unselect);


                break;
            case R.id.iv_history_point:

                addOrReplaceFragment(ConnectGame66PointFragment.newInstance(lists, type), R.id.fl_content);
                iv_new_point.setImageResource(R.drawable.connect_55_unselect);
                iv_history_point.setImageResource(R.drawable.connect_66_select);

                break;
            default:
        }
    }
}
