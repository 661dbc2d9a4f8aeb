/*
 * Exercises face enrollment. enrollDana opens the screen with a subject id and a name in its
 * intent. shoot sets the JPEG that the next capture yields, presses the shutter and checks that
 * the review layouts show the captured bitmap. From there the tests continue, retake or switch
 * cameras. Continue is expected to add the photo to the session gallery under the subject id and
 * to pass that id on to SetPinActivity.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.brivolin.host.CameraStandIn;
import com.brivolin.util.CameraPreview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

/** Face enrollment (EnrollActivity), as the user lists open it for a person. */
public class EnrollTest extends AppHarness {

    private EnrollActivity enrollDana() {
        signedIn();
        // subjectId goes in as an int extra and is read back as an int from the PIN setup screen's
        // intent below.
        Intent intent = new Intent(app, EnrollActivity.class).putExtra("subjectId", 2).putExtra("username", "Dana Whitfield");
        // Built directly instead of through start so the intent carries the extras; setup runs the
        // lifecycle up to a visible activity.
        return Robolectric.buildActivity(EnrollActivity.class, intent).setup().get();
    }

    private static Bitmap shoot(EnrollActivity enroll, Bitmap face) {
        CameraStandIn.picture = jpeg(face);
        enroll.findViewById(R.id.btnShutter).performClick();
        assertEquals(View.VISIBLE, enroll.findViewById(R.id.secondcenterlayout).getVisibility());
        assertEquals(View.VISIBLE, enroll.findViewById(R.id.secondbottomlayout).getVisibility());
        // assertSame checks that the preview image is the very bitmap held in capturedBitmap.
        assertSame(enroll.capturedBitmap, ((BitmapDrawable) enroll.takenPhoto.getDrawable()).getBitmap());
        return enroll.capturedBitmap;
    }

    @Test
    public void continueEnrollsTheGreyPhotoAndOpensSetPin() throws Exception {
        EnrollActivity enroll = enrollDana();
        Bitmap photo = shoot(enroll, personA());
        // 480 wide, the portrait width after the turn.
        assertEquals(480, photo.getWidth());
        int background = photo.getPixel(10, 10);
        // Greyscale check: the red and blue channels of a background pixel agree within 8.
        assertEquals(Color.red(background), Color.blue(background), 8);

        enroll.findViewById(R.id.btnContinue).performClick();
        SetPinActivity setPin = next(enroll, SetPinActivity.class);
        assertEquals(2, setPin.getIntent().getIntExtra("subjectId", -1));
        // After continue, the gallery holds exactly one image, for subject 2.
        assertEquals(java.util.List.of("2"), GalleryUpkeepTest.gallery());
    }

    @Test
    public void retakeGoesBackToTheLivePreviewForAnotherPhoto() {
        EnrollActivity enroll = enrollDana();
        Bitmap first = shoot(enroll, personA());
        enroll.findViewById(R.id.btnRetake).performClick();
        assertEquals(View.GONE, enroll.findViewById(R.id.secondcenterlayout).getVisibility());
        assertEquals(View.GONE, enroll.findViewById(R.id.secondbottomlayout).getVisibility());
        // Retake hides both review layouts, and the camera is previewing again.
        assertTrue(shadowOf(enroll.cameraPreview.camera).isPreviewing());

        // The second shot yields a new bitmap rather than the first one.
        assertNotSame(first, shoot(enroll, personB()));
    }

    @Test
    public void switchCameraRebuildsThePreviewOnTheOtherCamera() {
        EnrollActivity enroll = enrollDana();
        CameraPreview front = enroll.cameraPreview;
        Camera frontCamera = front.camera;
        // Switching releases the front camera, opens the back camera, and puts a new preview view
        // in layoutCamera in place of the old one.
        enroll.findViewById(R.id.txtSwitchCamera).performClick();

        assertTrue(shadowOf(frontCamera).isReleased());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        ViewGroup layout = enroll.findViewById(R.id.layoutCamera);
        assertSame(enroll.cameraPreview, layout.getChildAt(0));
        // -1 means the old preview view is no longer a child of the layout.
        assertEquals(-1, layout.indexOfChild(front));

        // The back camera's 90 degrees put the hair band at the top of the JPEG on the right of
        // the portrait photo; the front camera's 270 would put it on the left.
        Bitmap photo = shoot(enroll, personA());
        // In the 480-wide photo at mid-height 320, x 369 lies 129 px right of centre and x 110
        // lies 130 px left of centre.
        assertTrue(Color.red(photo.getPixel(369, 320)) < 80);
        assertTrue(Color.red(photo.getPixel(110, 320)) > 120);
    }

    @Test
    public void withoutASubjectIdTheAlertClosesTheScreen() {
        // Started with no extras, so there is no subject id.
        EnrollActivity enroll = start(EnrollActivity.class);
        assertEquals("You can't enroll with this name.", dialogMessage());
        pressOk();
        // OK on the alert finishes the activity.
        assertTrue(enroll.isFinishing());
    }
}
