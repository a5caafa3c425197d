/*
 * Shows a centred dialog of five radio options for a player setting and reports the choice through
 * OnSureClickListener. The caller sets type and model. model decides which options are visible,
 * and type is passed back unchanged in each onSure call. Picking one of the first three options
 * also stores its value for the user id through SharedPreferencesUtil before the choice is
 * reported and the dialog closes.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.dao.MusicBean;
import com.alvonor.yctlw.utils.SharedPreferencesUtil;

public class PlaySetDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private int type;
    private RadioButton set1;
    private RadioButton set2;
    private RadioButton set3;
    private RadioButton set4;
    private RadioButton set5;
    private RadioGroup setBg;
    private Button setSure;
    private OnSureClickListener onSureClickListener;
    /**
     * Visibility mode read by initModel: 1 hides the third and fifth options, 2 shows the fifth,
     * and any other value hides the fifth.
     */
    private int model;
    private String uId;
    private MusicBean musicBean;

    public PlaySetDialog(Context context, String uId) {
        super(context);
        this.context = context;
        this.uId = uId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        //设置不显示标题，必须在setContentView()之前调用
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置显示的布局文件
        this.setContentView(R.layout.player_set);
        //根据窗口大小调整对话框
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();          // 获取屏幕宽、高用
        // The context is cast to Activity to read the display, so this dialog must be built with
        // an Activity context or onCreate throws ClassCastException. For example, a width of 1080
        // px gives a dialog width of 864.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = display.getWidth() * 4 / 5;  // 设置dialog宽度为屏幕的4/5
        this.getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        set1 = (RadioButton) findViewById(R.id.play_set_1);
        set2 = (RadioButton) findViewById(R.id.play_set_2);
        set3 = (RadioButton) findViewById(R.id.play_set_3);
        set4 = (RadioButton) findViewById(R.id.play_set_4);
        set5 = (RadioButton) findViewById(R.id.play_set_5);
        setBg = (RadioGroup) findViewById(R.id.play_set_bg);
        setSure = (Button) findViewById(R.id.play_set_sure);
        initModel();
        // Options map to values: the first, second and third give 0, 1 and 2 and are stored for
        // uId, while the fourth and fifth give 1 and 2 and are not stored. The checked button is
        // then unchecked, onSure receives type and the value, and the dialog closes.
        setBg.setOnCheckedChangeListener((group, checkedId) -> {
            int set = 0;
            if (set1.getId() == checkedId) {
                set = 0;
                SharedPreferencesUtil.setPlayerSet(context, set, uId);
                set1.setChecked(false);
            } else if (set2.getId() == checkedId) {
                set = 1;
                SharedPreferencesUtil.setPlayerSet(context, set, uId);
                set2.setChecked(false);
            } else if (set3.getId() == checkedId) {
                set = 2;
                SharedPreferencesUtil.setPlayerSet(context, set, uId);
                set3.setChecked(false);
            } else if (set4.getId() == checkedId) {
                set = 1;
                set4.setChecked(false);
            } else if (set5.getId() == checkedId) {
                set = 2;
                set5.setChecked(false);
            }
            if (onSureClickListener != null) {
                onSureClickListener.onSure(type, set);
            }
            dismiss();
        });
        setSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The confirm button reports value 0 with the current type. Unlike a radio choice, it
        // stores nothing and leaves the dialog open.
        if (v == setSure) {

            if (onSureClickListener != null) {
                onSureClickListener.onSure(type, 0);
            }
        }
    }

    public void setOnSectionListener(OnSureClickListener onSureClickListener) {
        this.onSureClickListener = onSureClickListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Before onCreate the radio views are unbound, so initModel skips its work and the mode is
     * applied later from initView.
     */
    public void setModel(int model) {
        this.model = model;
        initModel();
    }

    public MusicBean getMusicBean() {
        return musicBean;
    }

    public void setMusicBean(MusicBean musicBean) {
        this.musicBean = musicBean;
    }

    private void initModel() {
        if (set5 != null) {
            if (model == 1) {
                set3.setVisibility(View.GONE);
                set5.setVisibility(View.GONE);
            } else if (model == 2) {
                set5.setVisibility(View.VISIBLE);
            } else {
                set5.setVisibility(View.GONE);
            }
        }
    }

    public interface OnSureClickListener {
        void onSure(int type, int setType);
    }

}
