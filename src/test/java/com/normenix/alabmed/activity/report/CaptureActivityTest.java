/*
 * Tests the barcode scanner by handing its camera synthetic preview frames. A blank frame leaves
 * the activity running, and a frame holding a Code 128 barcode makes it finish with RESULT_OK and
 * the text in the "barcode" extra. Destroying the activity must release the camera.
 */
package com.normenix.alabmed.activity.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    @Test
    public void decodedFrameIsReturned() {
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup();
        // The camera is taken before destroy, so its release can still be checked afterwards.
        Camera camera = ReflectionHelpers.getField(c.get(), "camera");
        show(c.get(), null); // blank frame: nothing decoded
        assertEquals(false, c.get().isFinishing());
        show(c.get(), "AB1234567890");
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertEquals("AB1234567890", shadowOf(c.get()).getResultIntent().getStringExtra("barcode"));
        c.pause().stop().destroy();
        assertEquals(true, shadowOf(camera).isReleased());
    }

    /** Hands the scanner's camera a preview frame holding the text as a Code 128 barcode (null: a blank frame). */
    static void show(CaptureActivity scanner, String text) {
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 frame is width × height luma bytes plus half as many chroma bytes; for
        // example, a 640 × 480 preview gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A luma of 255 is white, so the frame starts blank.
        java.util.Arrays.fill(frame, (byte) 255);
        // A 1 × 1 matrix has no set bits, so nothing is drawn for null.
        BitMatrix m = text == null ? new BitMatrix(1) : new Code128Writer().encode(text, BarcodeFormat.CODE_128, 500, 120);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                if (m.get(x, y)) frame[(y + 180) * size.width + x + 70] = 0;
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
