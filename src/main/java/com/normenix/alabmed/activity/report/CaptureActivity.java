/*
 * Runs a camera preview on a SurfaceView and tries to decode preview frames with ZXing until one
 * yields a barcode. The preview needs two things, the camera opened in onResume and the surface
 * created, so each side checks the other through camera and hasSurface before calling
 * startPreview. Frames are requested one at a time with a one-shot callback: a frame without a
 * code requests the next, and the first decoded text is returned before the activity finishes. The
 * camera is released in onPause and reopened on every resume.
 */
package com.normenix.alabmed.activity.report;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evmero.log.LogManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.normenix.alabmed.R;
import com.normenix.alabmed.util.AppUtil;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Scans a barcode with the camera. The first preview frame that decodes is returned as the String
 * extra "barcode" with RESULT_OK; back leaves with RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder holder;
    private boolean hasSurface;
    /**
     * One reader is reused for every frame; its hints are set once in onCreate.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frames come in the sensor's landscape orientation, across which 1D codes are read.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.scan);
        holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        holder.addCallback(this);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.ITF, BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.QR_CODE));
        // TRY_HARDER trades decoding speed for accuracy on each frame.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() takes the first back-facing camera. Any failure here, for example the
            // camera being in use, shows a message and closes the screen.
            camera = Camera.open();
            // Registered before the preview starts, so the first frame after startPreview reaches
            // onPreviewFrame.
            camera.setOneShotPreviewCallback(this);
            if (hasSurface) {
                startPreview();
            }
        } catch (Exception e) {
            LogManager.e(e.getMessage(), e);
            AppUtil.showShortMessage(this, getString(R.string.msg_camera_framework_bug));
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released while paused, and the field is set to null so that surfaceCreated
        // does not start a preview on a released camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            // This needs both an open camera and a surface; both callers check before calling.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            LogManager.e(e.getMessage(), e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so that a later onResume waits for the next surfaceCreated before starting the
        // preview.
        hasSurface = false;
    }

    /**
     * Decodes the Y plane of a preview frame (NV21, the default preview format) at the preview size
     * the camera reports.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || camera == null || isFinishing()) {
            return;
        }
        // The size is read from the camera for each frame, so the luminance source matches the
        // size the frame was produced at.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop is the whole frame: left 0, top 0, full width and height. Only the leading
        // width*height bytes, the Y plane, are read; a 640x480 frame gives 307200 luminance bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("barcode", result.getText()));
            finish();
        } catch (ReaderException e) {
            // no code in this frame: ask for the next one
            camera.setOneShotPreviewCallback(this);
        } finally {
            // The reader is reset after every attempt, whether a code was found or not, so state
            // kept by decodeWithState does not carry into the next frame.
            reader.reset();
        }
    }
}
