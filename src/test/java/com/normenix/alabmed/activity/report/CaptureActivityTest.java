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
        Camera camera = ReflectionHelpers.getField(c.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame); // blank frame: nothing decoded
        assertEquals(false, c.get().isFinishing());
        BitMatrix m = new Code128Writer().encode("AB1234567890", BarcodeFormat.CODE_128, 500, 120);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                if (m.get(x, y)) frame[(y + 180) * size.width + x + 70] = 0;
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertEquals("AB1234567890", shadowOf(c.get()).getResultIntent().getStringExtra("barcode"));
        c.pause().stop().destroy();
        assertEquals(true, shadowOf(camera).isReleased());
    }
}
