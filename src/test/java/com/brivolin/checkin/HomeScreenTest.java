/*
 * Exercises the home screen's camera work. The shutter captures, greys and turns the photo into
 * UiHelper.capturedFace, then opens the PIN screen. Preview frames with a QR code for the account
 * open QR verification. The settings and no-recognition buttons release the camera before leaving.
 * The room list loads in the background. A tick count dims the screen until a frame with a face is
 * seen. surfaceUp fires the surface callbacks that the preview needs before it starts, and qrFrame
 * builds preview frames for the shadow camera's preview callback.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.brivolin.host.CameraStandIn;
import com.brivolin.util.CameraPreview;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The home screen (PhotoTakeActivity) with its camera. */
public class HomeScreenTest extends AppHarness {

    /** The window shows the preview's surface, as the system does on a device (the host never does). */
    static void surfaceUp(CameraPreview preview) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Every registered callback gets the creation, including the preview's own.
            callback.surfaceCreated(holder);
        }
        // A 600x800 surface change is emitted twice after creation.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 600, 800);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 600, 800);
    }

    private PhotoTakeActivity home() {
        signedIn();
        PhotoTakeActivity home = start(PhotoTakeActivity.class);
        surfaceUp(home.cameraPreview);
        return home;
    }

    /** A preview frame (NV21, the preview size) showing a QR code of the text. */
    static byte[] qrFrame(String text) throws Exception {
        // The 300x300 code placed at (170, 90) is centred in the 640x480 frame: 170 + 300 + 170 =
        // 640 and 90 + 300 + 90 = 480.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (code.get(x, y)) {
                    frame.setPixel(170 + x, 90 + y, Color.BLACK);
                }
            }
        }
        return nv21(frame);
    }

    @Test
    public void shutterTakesTheGreyTurnedPhotoAndOpensPin() {
        // Every media source gets a 300 ms duration and no preparation delay, so the shutter sound
        // can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        CameraStandIn.picture = jpeg(personA());
        signedIn();
        PhotoTakeActivity home = start(PhotoTakeActivity.class);
        Camera camera = home.cameraPreview.camera;
        home.findViewById(R.id.btnShutter).performClick();

        assertTrue(home.shutterPlayer.isPlaying());
        // The loading dialog was shown for the capture and is already closed once the photo has
        // been handled.
        assertSame(home.loadingDialog, ShadowDialog.getLatestDialog());
        assertFalse(home.loadingDialog.isShowing());
        Bitmap photo = UiHelper.capturedFace;
        // Portrait, 480 by 640, after the turn.
        assertEquals(480, photo.getWidth());
        assertEquals(640, photo.getHeight());
        // The hair band, at the top of the picture, lies at the left after the front camera's 270 degrees.
        assertTrue(Color.red(photo.getPixel(110, 320)) < 60);
        int background = photo.getPixel(10, 10);
        assertEquals(Color.red(background), Color.blue(background), 8);
        // The camera is released before PinActivity opens.
        assertTrue(shadowOf(camera).isReleased());
        next(home, PinActivity.class);
    }

    @Test
    public void shutterWithoutACameraFreesTheScreenForTheNextTry() {
        // With the permission denied there is no camera for the shutter to use.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        signedIn();
        PhotoTakeActivity home = start(PhotoTakeActivity.class);
        home.findViewById(R.id.btnShutter).performClick();

        // No dialog may be left open and both flags must be reset, or the next press could not
        // capture.
        assertFalse(home.loadingDialog.isShowing());
        assertTrue(home.canTakePicture);
        assertFalse(home.capturing);
    }

    @Test
    public void shutterWithCaptureOffOnlyWarns() {
        // With capture off, the press only alerts: no face is stored and nothing starts.
        UiHelper.facialRecognitionEnabled = false;
        CameraStandIn.picture = jpeg(personA());
        PhotoTakeActivity home = home();
        home.findViewById(R.id.btnShutter).performClick();

        assertTrue(dialogMessage().startsWith("Facial Recognition is turned off."));
        assertNull(UiHelper.capturedFace);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void qrCodeWithTheAccountNameOpensQrVerification() throws Exception {
        PhotoTakeActivity home = home();
        Camera camera = home.cameraPreview.camera;
        // A code whose first part is not this account's name is ignored, and no activity starts.
        shadowOf(camera).invokePreviewCallback(qrFrame("northside-2-4102444799"));
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(camera).invokePreviewCallback(qrFrame("maplestreet-2-4102444799"));
        // A match releases the camera before opening verification, and the full code text is
        // passed on as time_key.
        assertTrue(shadowOf(camera).isReleased());
        PinQrCodeActivity verify = next(home, PinQrCodeActivity.class);
        assertEquals("maplestreet-2-4102444799", verify.getIntent().getStringExtra("time_key"));
    }

    @Test
    public void settingsAndNoRecognitionReleaseTheCameraAndLeave() {
        signedIn();
        // Built with a controller so the same activity can be paused and resumed.
        ActivityController<PhotoTakeActivity> controller = Robolectric.buildActivity(PhotoTakeActivity.class).setup();
        PhotoTakeActivity home = controller.get();
        Camera camera = home.cameraPreview.camera;
        home.findViewById(R.id.btnSetting).performClick();
        assertTrue(shadowOf(camera).isReleased());
        next(home, CredentialActivity.class);

        controller.pause().resume();
        // After pause and resume the preview holds a camera again, so it is read again for the
        // second check.
        camera = home.cameraPreview.camera;
        home.findViewById(R.id.btnNoRecog).performClick();
        assertTrue(shadowOf(camera).isReleased());
        next(home, ManualEmailActivity.class);
    }

    @Test
    public void roomListLoadsAndIsEmptyWithoutTheServer() {
        // Cleared so the wait sees the home screen's own load fill the list.
        UiHelper.rooms = null;
        home();
        waitFor("the room list", () -> UiHelper.rooms != null);
        assertEquals(3, UiHelper.rooms.size());
        assertEquals("Infants", UiHelper.rooms.get(0).name);

        // With the server stopped, the load still ends, with an empty list rather than null.
        server.stop();
        UiHelper.rooms = null;
        home();
        waitFor("the room list", () -> UiHelper.rooms != null);
        assertTrue(UiHelper.rooms.isEmpty());
    }

    @Test
    public void twentyTicksWithoutAFaceDimTheScreenAndStopScanningUntilAFaceIsSeen() throws Exception {
        PhotoTakeActivity home = home();
        Camera camera = home.cameraPreview.camera;
        // Starting at 19 makes the next tick the 20th, which dims the screen to brightness 0.
        home.tickCount = 19;
        waitFor("the 20th tick", () -> home.screenDimmed);
        assertEquals(0f, home.getWindow().getAttributes().screenBrightness, 0f);

        // A QR frame for this account holds no face: while the screen is dimmed it neither wakes
        // the screen nor opens verification.
        byte[] noFace = qrFrame("maplestreet-2-4102444799");
        for (int i = 0; i < 5; i++) {
            shadowOf(camera).invokePreviewCallback(noFace);
        }
        assertTrue(home.screenDimmed);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Frames with a face wake the screen and restore the brightness saved in
        // defaultBrightness.
        byte[] face = nv21(personA());
        for (int i = 0; i < 5; i++) {
            shadowOf(camera).invokePreviewCallback(face);
        }
        assertFalse(home.screenDimmed);
        assertEquals(home.defaultBrightness, home.getWindow().getAttributes().screenBrightness, 0f);
    }
}
