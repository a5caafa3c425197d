/*
 * Hosts the rhythm-game level picker that RhythmGameActivity opens. By default it shows a
 * new-point fragment built from the lesson list passed in the intent. Two tab images switch
 * fl_content between that fragment and a history fragment and swap their selected and unselected
 * images. The lesson list is read once in onCreate and reused each time the new-point tab is
 * chosen.
 */
package com.alvonor.yctlw.activitys;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.entity.RhythmEntity;
import com.alvonor.yctlw.fragments.RhythmHistoryPointFragment;
import com.alvonor.yctlw.fragments.RhythmNewPointFragment;
import com.alvonor.yctlw.game.keep_look.Config;

import java.util.List;

public class RhythmGameListActivity extends BaseActivity {

    @BindView(R.id.iv_new_point)
    ImageView iv_new_point;//新知识点
    @BindView(R.id.iv_history_point)
    ImageView iv_history_point;//复习
    @BindView(R.id.fl_content)
    FrameLayout fl_content;
    @BindView(R.id.ib_game_back)
    ImageButton ib_game_back;

    /**
     * Lesson list from the caller; it is null when RhythmGameActivity sent no list, which happens
     * unless its list came from the "new" picker result.
     */
    private List<RhythmEntity> rhythmEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        Config.setScreenWidth(widthPixels);
        Config.setScreenHeight(heightPixels);
        setContentView(R.layout.activity_rhythm_game_list);
        ButterKnife.bind(this);
        // getSerializableExtra returns null when the extra is absent, and that null goes to the
        // fragment unchanged.
        rhythmEntities = (List<RhythmEntity>) getIntent().getSerializableExtra("rhythmEntities");
        addOrReplaceFragment(RhythmNewPointFragment.newInstance(rhythmEntities), R.id.fl_content);
    }

    @OnClick({R.id.iv_new_point, R.id.iv_history_point, R.id.ib_game_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_new_point:
                // Each tab press builds a new fragment instance instead of reusing the one shown;
                // addOrReplaceFragment comes from the base activity.
                addOrReplaceFragment(RhythmNewPointFragment.newInstance(rhythmEntities), R.id.fl_content);
                iv_new_point.setImageResource(R.drawable.translation_game_new_point);
                iv_history_point.setImageResource(R.drawable.translation_game_history_point_unselect);
                break;
            case R.id.iv_history_point:
                addOrReplaceFragment(RhythmHistoryPointFragment.newInstance(), R.id.fl_content);
                iv_new_point.setImageResource(R.drawable.translation_game_new_point_unselect);
                iv_history_point.setImageResource(R.drawable.translation_game_history_point);
                break;
            case R.id.ib_game_back:
                finish();
                break;
        }
    }
}
