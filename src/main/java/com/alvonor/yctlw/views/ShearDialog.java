/*
 * Centered dialog, four fifths of the screen wide, that cuts a section out of the audio file given
 * by setPath and saves it under a name the user types. On submit, the start, end and name fields
 * are checked on the calling thread. A worker thread then passes the file to CaoZuoMp3Utils:
 * fenLiData's result goes to initMP3Frame to get a frame list, and that list plus the two times go
 * to CutingMp3. Results come back as toasts posted through a Handler, and only a successful cut
 * closes the dialog. setPath has to be called before the user submits.
 */
package com.alvonor.yctlw.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.utils.CaoZuoMp3Utils;
import com.alvonor.yctlw.utils.MusicUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 剪切音频
 */
public class ShearDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private EditText shearEndTimeEd;
    private EditText shearStartTimeEd;
    private EditText shearNameEd;
    private Button submit;
    private String path;
    /**
     * Created when the dialog is constructed, so it is bound to that thread's looper; the worker
     * thread uses it to run toasts and dismiss there instead of on itself.
     */
    Handler handler = new Handler();

    public ShearDialog(Context context) {
        super(context, R.style.word_set_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shear_dialog);

        // Needs an Activity context for the cast; for example, a display 1080 pixels wide gives
        // 1080 * 4 / 5 = 864 pixels of dialog width.
        WindowManager wm = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.x = 0;
        wl.y = 0;
        wl.width = dm.widthPixels * 4 / 5;
        getWindow().setAttributes(wl);
        setCanceledOnTouchOutside(true);
        initView();
        initListener();
    }

    private void initView(){
        shearEndTimeEd = (EditText) findViewById(R.id.shear_end_time);
        shearStartTimeEd = (EditText) findViewById(R.id.shear_start_time);
        shearNameEd = (EditText) findViewById(R.id.shear_name);
        submit = (Button) findViewById(R.id.shear_submit);
    }

    private void initListener(){
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view == submit) {
            final String startTime = shearStartTimeEd.getText().toString();
            final String endTime = shearEndTimeEd.getText().toString();
            final String name = shearNameEd.getText().toString();

            // All three fields must be filled in; a blank one stops the click here with a toast,
            // before any parsing.
            if(TextUtils.isEmpty(endTime) || TextUtils.isEmpty(startTime) || TextUtils.isEmpty(name)){
                Toast.makeText(context,"开始或结束时间或音频名称未填写",Toast.LENGTH_SHORT).show();
                return;
            }
            final int start_time;
            final int end_time;
            // Both times must be plain integers; text such as 1.5 or 1:30 makes parseInt throw,
            // and the click ends with the format toast.
            try {
                start_time = Integer.parseInt(startTime);
                end_time = Integer.parseInt(endTime);
            } catch (NumberFormatException e) {
                Toast.makeText(context,"时间格式不正确",Toast.LENGTH_SHORT).show();
                return;
            }
            // Equal times are refused as well as reversed ones, so start 5 with end 5 is rejected
            // just like start 6 with end 5.
            if(start_time >= end_time){
                Toast.makeText(context,"开始时间不能大于结束时间",Toast.LENGTH_SHORT).show();
                return;
            }
            // An existing file with the same name in the user directory's 剪辑 folder blocks the
            // cut, so nothing is overwritten from this dialog.
            if(new File(MusicUtil.getUserDir()+"剪辑/"+name+".mp3").exists()){
                Toast.makeText(context,"该音频已存在",Toast.LENGTH_SHORT).show();
                return;
            }
            // The MP3 work runs off the calling thread; the locals are final so the anonymous
            // Runnable can capture them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String fenLiResult = CaoZuoMp3Utils.fenLiData(path);
                        List<Integer> frames = CaoZuoMp3Utils.initMP3Frame(fenLiResult);
                        // A null frame list means the frames could not be read, so the cut is
                        // skipped, the failure toast is shown and the dialog stays open.
                        if (frames == null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "剪切失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else{
                            CaoZuoMp3Utils.CutingMp3(fenLiResult, name, frames, start_time, end_time);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "剪切成功", Toast.LENGTH_SHORT).show();
                                    // Dismiss is posted together with the success toast, so it
                                    // runs on the handler's thread.
                                    dismiss();
                                }
                            });
                        }
                    } catch (IOException e1) {
                        // An I/O failure in any of the three steps ends the same way as a null
                        // frame list: a failure toast, with the dialog left open.
                        e1.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "剪切失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    public void setPath(String path) {
        this.path = path;
    }
}
