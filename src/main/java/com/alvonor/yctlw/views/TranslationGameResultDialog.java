/*
 * Centered result dialog for a translation game, driven by a result code given to the constructor.
 * Code 1 shows the correct-answer message and the smiling image; every other value shows the
 * time-up message and the anxious image. The window is sized to four fifths of the screen width
 * and closes on an outside tap.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.InterfaceUtil;

public class TranslationGameResultDialog extends Dialog {
    /**
     * Must be an Activity, since onCreate casts it to read the display metrics.
     */
    private Context context;

    private TextView tv_result_tips;
    private ImageView iv_result_status;
    /**
     * Read once, by initView during onCreate, and it has no setter, so the constructor is the only
     * place to supply it.
     */
    private int result;
    private InterfaceUtil.OnDialogDissmissListener onDialogDissmissListener;

    public TranslationGameResultDialog(Context context,int result) {
        super(context, R.style.word_set_dialog);
        this.context = context;
        this.result=result;
    }

    public void setOnDialogDissmissListener(InterfaceUtil.OnDialogDissmissListener onDialogDissmissListener) {
        this.onDialogDissmissListener = onDialogDissmissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
        dialogWindow.setWindowAnimations(R.style.bottom_menu_animation);
        // Placed before setContentView, while feature requests are still allowed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_translation_game_result);
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        DisplayMetrics dm =new DisplayMetrics();
        // These metrics set the width below, which multiplies before the integer division: 1080 px
        // gives 4320 / 5 = 864 px.
        d.getMetrics(dm);

        //获得dialog的window窗口
        WindowManager.LayoutParams p = getWindow().getAttributes();
        //设置x,y, 初始的时候会显示在中心位置
        p.x = 0;
        p.y = 0;
        //宽度为屏幕宽度的4/5
        p.width = dm.widthPixels*4/5;

        //设置生效.
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(true);
        initView();

    }

    private void initView() {
        tv_result_tips=findViewById(R.id.tv_result_tips);
        iv_result_status=findViewById(R.id.iv_result_status);
        // Any value other than 1, including 0 or a negative code, falls into the time-up branch.
        if (result==1){
            //回答正确
            tv_result_tips.setText("恭喜你，回答正确");
            iv_result_status.setImageResource(R.drawable.translation_game_smile);
        }else {
            tv_result_tips.setText("很遗憾,时间已到");
            iv_result_status.setImageResource(R.drawable.translation_game_anxious);
        }


    }

    /**
     * Only delegates to Dialog.dismiss; nothing extra runs when the dialog closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
