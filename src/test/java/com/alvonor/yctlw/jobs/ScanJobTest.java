/*
 * Checks that scanning a user's QR code sends a friend request. The test logs in, grants camera
 * permission, opens the home screen's friends tab and picks the add menu's scan row, which must
 * start ScanActivity. The test reaches the scanner view's private camera by reflection and feeds
 * it one synthetic NV21 frame at the camera's preview size. Idling the main looper delivers the
 * decode, after which the scan screen finishes. Its result is handed back to the home screen,
 * whose friend request is confirmed by a toast.
 */
package com.alvonor.yctlw.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.content.Intent;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvonor.yctlw.R;
import com.alvonor.yctlw.activitys.NewHomeActivity;
import com.alvonor.yctlw.scan.ScanActivity;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The friends tab's scan entry; a camera frame holding a code_uid QR code sends a friend request. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {
    @BeforeClass
    public static void start() throws Exception {
        JobEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        JobEnv.stopServer();
    }

    @Test
    public void scannedUserCodeSendsFriendRequest() throws Exception {
        JobEnv.login("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_common_tab)).getChildAt(0);
        // Child 1 of the tab strip is the friends tab that holds the add button.
        JobEnv.tap(tabs.getChildAt(1));
        JobEnv.waitFor(() -> home.findViewById(R.id.my_friend_add) != null);
        JobEnv.tap(home.findViewById(R.id.my_friend_add));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Row 1 of the add menu is the entry that starts ScanActivity, as the next assertion
        // checks.
        JobEnv.tap(JobEnv.row(menu.getContentView().findViewById(R.id.question_pop_menu_list), 1));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), started.getComponent().getClassName());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, started).setup().get();
        // QRCodeView keeps its camera in a private field, so reflection is the only way to reach
        // the shadow camera that takes preview callbacks.
        Field field = QRCodeView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan.findViewById(R.id.zxingview));
        // The frame is sized to the camera's own preview size, so its byte count matches what the
        // decoder expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("code_uid10003", size.width, size.height));
        // Idling runs the work the decode posted to the main thread; without it, the finish and
        // the result would not happen yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());

        // This stands in for the platform returning the scan's result to the screen that started
        // it.
        shadowOf(home).receiveResult(started, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertTrue(JobEnv.waitFor(() -> "已发送请求".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** An NV21 preview frame showing the QR code of text on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // A square code fits inside the frame; for a 640x480 preview, side is 480.
        int side = Math.min(width, height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full luma plane plus half as many chroma bytes; for 640x480 that is 307200
        // + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // A chroma value of 128 is neutral, so the picture is grey-scale and set by luma alone.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set modules in the top-left square become black (luma 0); everything else,
                // including columns at x >= side, stays white.
                nv21[y * width + x] = (byte) (x < side && y < side && code.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }
}
