/*
 * Dialog that slides up from the bottom, showing a remote image with close and play buttons.
 * initData stores a position and a word, shows the dialog and loads the image; the play button
 * hands those two values to the registered listener and leaves the dialog open.
 */
package com.alvonor.yctlw.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alvonor.yctlw.R;

public class IPAPlayDialog extends Dialog implements View.OnClickListener {


    private Context context; //上下文
    private Button closeBt; //关闭按钮
    private Button playBt; //播放按钮
    private ImageView playImage; //播放图片

    private int position; //数据位置
    private String ipaWord; //音标文字

    public IPAPlayDialog(Context context) {
        super(context, R.style.Theme_MyDialog);
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //从底部弹出
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        // The title feature must be requested before setContentView, or the window rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.ipa_play_dialog);
        initView();
    }

    private void initView() {
        closeBt = (Button) findViewById(R.id.ipa_play_dialog_close);
        playBt = (Button) findViewById(R.id.ipa_play_dialog_play);
        playImage = (ImageView) findViewById(R.id.ipa_play_dialog_image);
        closeBt.setOnClickListener(this);
        playBt.setOnClickListener(this);
    }

    /**
     * show() must come first: the first show runs onCreate, which inflates the layout and assigns
     * playImage, and only then can the image be loaded into it. Glide keeps the image in its disk
     * cache for later calls.
     */
    public void initData(String ipaWord , String url ,int position){
        this.position = position;
        this.ipaWord = ipaWord;
        show();
        Glide.with(context).load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(playImage);
    }

    @Override
    public void onClick(View v) {
        // The close button only dismisses; the play button does nothing if no listener is set.
        if(v == closeBt){
            dismiss();
        }else if(v == playBt){
            if(onButtonClickedListener != null){
                onButtonClickedListener.onButtonClick(position , ipaWord);
            }
        }
    }

    private OnButtonClickedListener onButtonClickedListener; //设置监听事件

    public interface OnButtonClickedListener {
        void onButtonClick(int position , String ipaWord);
    }

    public void setOnButtonClickedListener(OnButtonClickedListener onButtonClickedListener){
        this.onButtonClickedListener = onButtonClickedListener;
    }
}
