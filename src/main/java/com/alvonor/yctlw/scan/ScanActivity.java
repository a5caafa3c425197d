/*
 * Scans a QR code with the camera view and hands the decoded text back to the calling screen as
 * its result. The camera runs between onStart and onStop, and the view's delegate callback closes
 * the screen on the first successful read. When the camera permission is missing at creation, a
 * dialog either goes to the app settings or closes the screen.
 */
package com.alvonor.yctlw.scan;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.utils.StartIntentConfig;
import com.alvonor.yctlw.utils.Utils;
import com.alvonor.yctlw.views.MessageDialog;

/**
 * 二维码
 */
public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {

    private QRCodeView mQRCodeView;

    private static final String CAMERA = Manifest.permission.CAMERA;

    private MessageDialog permissionMessageDialog;  //权限不足提示框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        mQRCodeView = findViewById(R.id.zxingview);

        mQRCodeView.setDelegate(this);


        // The permission is checked only once, in onCreate; coming back from the settings screen
        // restarts the camera in onStart but does not repeat this check.
        if (!Utils.hasPermission(getApplicationContext(), Manifest.permission.CAMERA)) {  //权限提示框
            initPermissionMessageDialog();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        mQRCodeView.startCamera();
        mQRCodeView.showScanRect();
        mQRCodeView.startSpot();
    }


    @Override
    protected void onStop() {
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Toast.makeText(this, "扫描成功", Toast.LENGTH_SHORT).show();
        // The launching intent is reused as the result, so the caller gets its own extras back
        // plus the decoded text under "codedContent".
        Intent intent = getIntent();
        intent.putExtra("codedContent", result);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    public void Back(View v) {
        finish();
    }

    /**
     * 权限提示框
     */
    private void initPermissionMessageDialog() {
        // The dialog is built once and kept, so repeated calls only show it again.
        if (permissionMessageDialog == null) {
            permissionMessageDialog = new MessageDialog(this, "获取相机权限失败,无法扫描二维码", "权限说明", "取消", "去设置");
            permissionMessageDialog.setOnSureClickListener(new MessageDialog.OnSureClickListener() {
                @Override
                public void onSureClick() {
                    // Confirm hands off to StartIntentConfig.startAppSettings and leaves the
                    // scanner open, while cancel closes it.
                    StartIntentConfig.startAppSettings(getApplicationContext());
                }

                @Override
                public void onCancelClick(int index) {
                    //取消跳转
                    finish();
                }
            });
            permissionMessageDialog.setTouchOutside(false);

        }
        permissionMessageDialog.show();
    }
}
