/*
 * Checks the picture size the camera preview picks once its surface appears: each call writes a
 * supported-size list into the front camera's parameters, starts the home screen, raises the
 * preview surface and reads the chosen size back as "WxH".
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.brivolin.util.CameraPreview;

import org.junit.Test;

/** The camera preview (CameraPreview): what it sets up on the camera once its surface is there. */
public class CameraPreviewTest extends AppHarness {

    /** The picture size the home screen's preview sets when the front camera offers these sizes. */
    private static String pictureSizeFrom(String supported) {
        Camera device = Camera.open(1);
        // The list is written before the screen starts, so the preview finds it when its surface
        // comes up.
        device.getParameters().set("picture-size-values", supported);
        device.release();
        CameraPreview preview = start(PhotoTakeActivity.class).cameraPreview;
        HomeScreenTest.surfaceUp(preview);
        assertTrue(shadowOf(preview.camera).isPreviewing());
        Camera.Size size = preview.camera.getParameters().getPictureSize();
        return size.width + "x" + size.height;
    }

    @Test
    public void pictureSizeIs640x480ElseTheNearestFourByThreeAtLeast480Wide() {
        signedIn();
        assertEquals("640x480", pictureSizeFrom("800x600,640x480,1280x720"));
        // No 640x480 is offered here; of the 4:3 entries 320x240 is too narrow, and 1024x768 is
        // expected rather than 800x600.
        assertEquals("1024x768", pictureSizeFrom("1280x720,320x240,1024x768,800x600"));
    }
}
