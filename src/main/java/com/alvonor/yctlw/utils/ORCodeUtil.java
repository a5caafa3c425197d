/*
 * Generates a QR code bitmap, with the share_icon drawable as logo, on a background thread and
 * reports the result through a listener. createORCode rejects empty text at once, calling onError
 * without starting any task. Otherwise an AsyncTask encodes the text and delivers the bitmap or an
 * error on the main thread. The listener field is read when each result arrives, so a listener set
 * after createORCode but before the task finishes still gets the result.
 */
package com.alvonor.yctlw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.alvonor.yctlw.R;

public class ORCodeUtil {
    private Context context;
    /**
     * Side length of the code in dp; it is converted to pixels before encoding.
     */
    private int dp;
    private CreateORCodeListener createORCodeListener;
    public ORCodeUtil(Context context,int dp){
        this.context=context;
        this.dp=dp;
    }
    public void createORCode(String message){
        if (TextUtils.isEmpty(message)) {
            if (createORCodeListener!=null){
                createORCodeListener.onError("二维码代码不能为空");
            }
        } else {
            new FaceToFaceTask().execute(message);
        }
    }
    private class FaceToFaceTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs off the main thread; a null result from the encoder is turned into onError in
            // onPostExecute.
            Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
            return QRCodeEncoder.syncEncodeQRCode(params[0], BGAQRCodeUtil.dp2px(context, dp), Color.BLACK, Color.WHITE, logo);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                if (createORCodeListener!=null){
                    createORCodeListener.onComplete(bitmap);
                }
            }else{
                if (createORCodeListener!=null){
                    createORCodeListener.onError("生成二维码失败");
                }
            }
        }
    }
    public interface CreateORCodeListener{
        void onComplete(Bitmap bitmap);
        void onError(String error);
    }

    public void setDownLoaderListener(CreateORCodeListener createORCodeListener){
        this.createORCodeListener=createORCodeListener;
    }
}
