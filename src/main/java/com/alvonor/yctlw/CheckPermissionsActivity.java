/*
 * Base activity that, on each resume, requests only those of needPermissions that are not yet
 * granted. After any refusal it shows an explanatory dialog and stops asking for the rest of this
 * instance's life. Subclasses can replace needPermissions to change the set.
 */
package com.alvonor.yctlw;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alvonor.yctlw.activitys.BaseActivity;
import com.alvonor.yctlw.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查：每次回到前台时请求缺少的权限，被拒绝后提示一次
 */
public class CheckPermissionsActivity extends BaseActivity {
    /**
     * The same code is checked in onRequestPermissionsResult, so results of other permission
     * requests made by a subclass are ignored here.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x701;

    /**
     * 需要进行检测的权限数组
     */
    protected String[] needPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Becomes false once the user has refused, so the request is not repeated on every resume.
     */
    private boolean isNeedCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The system delivers the permission result before the onResume that follows its dialog,
        // so a refusal has already cleared this flag and the request does not reopen in a loop.
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
    }

    private void checkPermissions(String... permissions) {
        List<String> needRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        // When everything is granted nothing is requested and no result callback follows.
        if (!needRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, needRequest.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // One refused permission is enough to stop asking. An empty grantResults, as when the
            // request is interrupted, leaves isNeedCheck true, so the next resume asks again.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isNeedCheck = false;
                    new MessageDialog(this, getString(R.string.permission_description)).show();
                    return;
                }
            }
        }
    }
}
