/*
 * Opens the device camera into a SurfaceView preview, decodes each preview frame with ZXing's
 * QRCodeReader once startSpot is set, and posts the first decoded text to the Delegate after
 * dropping the frame callback; unlike the library's abstract view, this class is concrete and does
 * the decoding itself.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Stand-in for BGAQRCode's scanner view (not served), written from this app's calls. The camera
 * is a device: startCamera opens it (android.hardware.Camera) and shows its preview, or tells
 * the Delegate it could not; once startSpot is called each preview frame is decoded with ZXing
 * core, and the first QR code found goes to Delegate.onScanQRCodeSuccess on the main thread.
 * showScanRect draws a plain frame where to hold the code.
 */
public class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final SurfaceView preview;
    private final View scanRect;
    private Delegate delegate;
    private Camera camera;
    private SurfaceHolder holder;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanRect = new View(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(BGAQRCodeUtil.dp2px(context, 2), Color.GREEN);
        scanRect.setBackground(frame);
        scanRect.setVisibility(GONE);
        int side = BGAQRCodeUtil.dp2px(context, 200);
        addView(scanRect, new LayoutParams(side, side, Gravity.CENTER));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        if (camera != null) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
            return;
        }
        startPreview();
    }

    /**
     * Only a plain green 200 dp border is shown, not the library's scan box with its corners and
     * scan line.
     */
    public void showScanRect() {
        scanRect.setVisibility(VISIBLE);
    }

    public void startSpot() {
        spotting = true;
        if (camera != null) camera.setPreviewCallback(this);
    }

    public void stopCamera() {
        spotting = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!spotting || data == null) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            spotting = false;
            cam.setPreviewCallback(null);
            post(() -> {
                if (delegate != null) delegate.onScanQRCodeSuccess(text);
            });
        }
    }

    /** The text of the QR code in an NV21 preview frame, or null when none is found. */
    protected String decode(byte[] nv21, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height,
                    0, 0, width, height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException | RuntimeException e) {
            return null;
        }
    }

    private void startPreview() {
        if (camera == null || holder == null) return;
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            if (spotting) camera.setPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            if (delegate != null) delegate.onScanQRCodeOpenCameraError();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        holder = h;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        holder = null;
        if (camera != null) camera.stopPreview();
    }
}
