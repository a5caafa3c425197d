/*
 * Shows the translation game's check-point list, with two image tabs that swap a new-points
 * fragment and a history fragment into fl_content. onCreate records the screen size in Config,
 * inflates the layout, binds the views through ButterKnife, reads the exercise list from the
 * launching intent and shows the new-points tab first. The generated binding sends clicks here:
 * the back button finishes the screen, and each tab replaces the fragment and swaps the selected
 * and unselected images on both tabs.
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
import com.alvonor.yctlw.entity.TranslationExerciseEntity;
import com.alvonor.yctlw.fragments.TranslationHistoryPointFragment;
import com.alvonor.yctlw.fragments.TranslationNewPointFragment;
import com.alvonor.yctlw.game.keep_look.Config;

import java.util.List;

public class TranslationGameListActivity extends BaseActivity {

    /**
     * These fields stay package-private because the generated binding class assigns them directly.
     */
    ImageView iv_new_point, iv_history_point;
    FrameLayout fl_content;
    ImageButton ib_game_back;

    private List<TranslationExerciseEntity.ListBean> listBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen width and height in pixels are stored in Config before any fragment is created.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        Config.setScreenWidth(screenWidth);
        Config.setScreenHeight(screenHeight);

        setContentView(R.layout.activity_translation_game_list);
        // Must follow setContentView, because the binding looks up its ids in the window's decor
        // view.
        ButterKnife.bind(this);
        // The list is stored so both the first fragment and a later return to the new-points tab
        // get the same list; it is null if the extra is absent.
        listBeans= (List<TranslationExerciseEntity.ListBean>) getIntent().getSerializableExtra("translationList");
        addOrReplaceFragment(TranslationNewPointFragment.newInstance(listBeans), R.id.fl_content);
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ib_game_back:
                finish();
                break;
            case R.id.iv_new_point:
                // A new fragment instance is built on every tab tap, and only the new-points
                // fragment receives the exercise list.
                addOrReplaceFragment(TranslationNewPointFragment.newInstance(listBeans), R.id.fl_content);
                iv_new_point.setImageResource(R.drawable.translation_game_new_point);
                iv_history_point.setImageResource(R.drawable.translation_game_history_point_unselect);
                break;
            case R.id.iv_history_point:
                addOrReplaceFragment(TranslationHistoryPointFragment.newInstance(), R.id.fl_content);
                iv_new_point.setImageResource(R.drawable.translation_game_new_point_unselect);
                iv_history_point.setImageResource(R.drawable.translation_game_history_point);
                break;
        }
    }
}
