/*
 * Shows a QR code for the URL passed in the intent's "url" extra. onCreate reads the "url" and
 * "type" extras, shows a "generating" message and starts a background task. That task decodes a
 * logo drawable and encodes the URL into a 150dp black-on-white QR bitmap carrying that logo. Back
 * on the UI thread, the result replaces the message with a caption chosen by type, or with a
 * failure message if the encoder returned null.
 */
package com.alvonor.yctlw.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.alvonor.yctlw.MusicApplication;
import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.BaseActivity;

public class FaceToFaceActivity extends BaseActivity {
    private ImageView orCode;
    private TextView  codeState;
    private FaceToFaceTask faceToFaceTask;
    private String url;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams	attr = getWindow().getAttributes();
        setContentView(R.layout.activity_face_to_face);
        url = getIntent().getStringExtra("url");
        // Defaults to 0, so a missing extra gets the download caption; values other than 0, 1 and
        // 2 keep the "generating" text but still show the bitmap.
        type = getIntent().getIntExtra("type",0);
        showSystemUi(true);
        // Writes the window's attributes back after the system-UI flags have been changed.
        getWindow().setAttributes(attr);
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        initView();
        codeState.setText("生成二维码中...");
        faceToFaceTask = new FaceToFaceTask();
        // Runs on the thread-pool executor so it does not queue behind other AsyncTasks; the ""
        // argument is ignored by doInBackground.
        faceToFaceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    private void initView(){
        orCode = (ImageView) findViewById(R.id.or_code);
        codeState = (TextView) findViewById(R.id.code_state);
    }

    // 是否显示系统栏
    private void showSystemUi(boolean visible) {
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the destroyed
        // activity's views are not touched.
        if(faceToFaceTask != null)
       faceToFaceTask.cancel(true);
    }

    private class FaceToFaceTask extends AsyncTask<Object,Object,Bitmap>{

        @Override
        protected Bitmap doInBackground(Object[] params) {
            Bitmap logo = BitmapFactory.decodeResource(getResources(), MusicApplication.isJapan ? R.drawable.japan_icon : R.drawable.share_icon);
            // dp2px scales 150dp by display density, e.g. 450 px at density 3.0.
            return QRCodeEncoder.syncEncodeQRCode(url, BGAQRCodeUtil.dp2px(FaceToFaceActivity.this, 150), Color.BLACK, Color.WHITE,logo);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(bitmap != null){
                if (type == 0){
                    codeState.setText("扫描二维码下载资源");
                }else if(type == 1){
                    codeState.setText("扫描二维码加好友");
                }else if(type == 2){
                    codeState.setText("扫描二维码加群");
                }
                orCode.setImageBitmap(bitmap);
            }else{
                codeState.setText("二维码生成失败");
            }
        }
    }
}
