/*
 * Connects GameKeepLookActivity's view fields to the views in its layout and routes back-button
 * clicks to onViewClicked. The constructor looks up each required view by id and assigns it
 * straight to the activity's package-private fields. unbind reverses this and may run only once.
 */
package com.alvonor.yctlw.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.game.keep_look.GameView;

public class GameKeepLookActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a second unbind call sees null and throws.
     */
    private GameKeepLookActivity target;

    /**
     * The back button is kept separately so that unbind can detach its click listener after the
     * activity fields are cleared.
     */
    private View gameBackBtView;

    public GameKeepLookActivity_ViewBinding(GameKeepLookActivity target) {
        // Uses the window's decor view as the root for every id lookup.
        this(target, target.getWindow().getDecorView());
    }

    public GameKeepLookActivity_ViewBinding(final GameKeepLookActivity target, View source) {
        this.target = target;

        View view;
        // Fails with a message naming the field and method if the layout has no view with this id.
        view = Utils.findRequiredView(source, R.id.game_back_bt, "field 'gameBackBt' and method 'onViewClicked'");
        target.gameBackBt = Utils.castView(view, R.id.game_back_bt, "field 'gameBackBt'", ImageButton.class);
        gameBackBtView = view;
        // The debouncing listener ignores repeat clicks that arrive while an earlier click is
        // still being handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.gameTitleTv = Utils.findRequiredViewAsType(source, R.id.game_title_tv, "field 'gameTitleTv'", TextView.class);
        target.gameResetBt = Utils.findRequiredViewAsType(source, R.id.game_reset_bt, "field 'gameResetBt'", Button.class);
        target.gameTipBt = Utils.findRequiredViewAsType(source, R.id.game_tip_bt, "field 'gameTipBt'", Button.class);
        target.gameView = Utils.findRequiredViewAsType(source, R.id.game_view, "field 'gameView'", GameView.class);
        target.gameLevelTv = Utils.findRequiredViewAsType(source, R.id.game_level_tv, "field 'gameLevelTv'", TextView.class);
        target.gameOverTimeTv = Utils.findRequiredViewAsType(source, R.id.game_over_time_tv, "field 'gameOverTimeTv'", TextView.class);
        target.gamePauseBt = Utils.findRequiredViewAsType(source, R.id.game_pause_bt, "field 'gamePauseBt'", Button.class);
    }

    @Override
    public void unbind() {
        GameKeepLookActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gameBackBt = null;
        target.gameTitleTv = null;
        target.gameResetBt = null;
        target.gameTipBt = null;
        target.gameView = null;
        target.gameLevelTv = null;
        target.gameOverTimeTv = null;
        target.gamePauseBt = null;

        gameBackBtView.setOnClickListener(null);
        gameBackBtView = null;
    }
}
