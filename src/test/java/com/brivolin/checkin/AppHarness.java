/*
 * Base class for the Robolectric tests. Before each test it starts a new CheckinServer, points
 * ClientProvider at it and resets UiHelper's statics, and after each test it stops the server.
 * Tests start a screen and press buttons, then use waitFor, next and dialogMessage so that the
 * asynchronous answers posted to the main looper arrive before anything is checked. face, jpeg and
 * nv21 build camera input for the recognition tests.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import com.brivolin.droidsdk.ClientProvider;
import com.brivolin.host.CameraStandIn;
import com.brivolin.server.CheckinServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-in server for each test, the app's static state as a fresh
 * start leaves it, waiting for answers that come through the main looper, following the app from
 * screen to screen, and pictures of faces.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h900dp")
public abstract class AppHarness {

    protected CheckinServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = CheckinServer.start();
        // Assigning baseUrl makes ClientProvider rebuild its client whenever the URL differs from
        // the one it last used.
        ClientProvider.baseUrl = server.url();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so screens that check the CAMERA permission find it already granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Clears any picture an earlier test left in CameraStandIn.
        CameraStandIn.picture = null;

        // Statics keep their values from one test to the next, so every field a test may change is
        // set back here.
        UiHelper.facialRecognitionEnabled = true;
        UiHelper.signatureEnabled = false;
        UiHelper.qrCodeEnabled = true;
        UiHelper.galleryId = null;
        UiHelper.locationId = null;
        UiHelper.locationName = null;
        UiHelper.timeZone = null;
        UiHelper.frontCameraEnabled = true;
        UiHelper.currentUserId = null;
        UiHelper.capturedFace = null;
        // Names and notice start as empty strings rather than null.
        UiHelper.firstName = "";
        UiHelper.lastName = "";
        UiHelper.notice = "";
        UiHelper.userType = "";
        UiHelper.checkinRecords = null;
        // Rooms start as an empty list rather than null.
        UiHelper.rooms = new ArrayList<>();
    }

    @After
    public void stopServer() {
        server.stop();
        CameraStandIn.picture = null;
    }

    /** The station as a login to the seed account leaves it (capture, QR and signature on). */
    protected void signedIn() {
        UiHelper.galleryId = "maplestreet";
        UiHelper.locationId = "7";
        UiHelper.locationName = "Maple Street Center";
        UiHelper.timeZone = "America/New_York";
        // Signature is the only feature flag this method changes; capture and QR keep the values
        // set in startServer.
        UiHelper.signatureEnabled = true;
    }

    /** Runs the main looper until the condition holds; server and recognition answers come there. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 10 seconds; fail throws an error, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Retrofit posts its callbacks to the main looper from a network thread, so idle runs
            // any that have arrived so far.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The short sleep lets the network threads make progress between checks instead of
                // spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity that the given one starts, checks its class and brings it up. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // A one-slot array, because the lambda can only capture effectively final locals;
        // getNextStartedActivity removes the intent it returns, so the intent must be kept here.
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // Building from the started intent passes its extras, such as firstname and lastname, to
        // the new activity; the activity in from stays alive.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        // setup runs create, start, postCreate, resume and visible in turn.
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Waits for a dialog with a message and returns that message. */
    protected static String dialogMessage() {
        // The latest dialog must be showing and have a message view; a dialog without one keeps
        // the wait going.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        return message.getText().toString();
    }

    /** Presses OK on the dialog on top. */
    protected static void pressOk() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idles so the button's handler, and any screen it starts, runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the screen a network failure without a message, as many are, and checks a new alert shows. */
    protected static void failWithoutMessage(retrofit2.Callback<?> screen) {
        // Keeps the dialog shown before the call, so an alert left over from earlier cannot pass
        // the check.
        Dialog before = ShadowDialog.getLatestDialog();
        // A SocketException built this way has a null getMessage; the call argument is null, so
        // onFailure must not use it.
        screen.onFailure(null, new java.net.SocketException());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert != before && alert instanceof android.support.v7.app.AlertDialog && alert.isShowing());
    }

    /** A face: a skin-toned oval in the middle of a coloured background, with a dark band of hair. */
    protected static Bitmap face(int background, int skin, int hairTop) {
        // 640 by 480, which nv21 turns into 460800 bytes.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        Paint paint = new Paint();
        paint.setColor(skin);
        // The oval spans x 220 to 420 and y 110 to 390 and is centred on x 320.
        canvas.drawOval(220, 110, 420, 390, paint);
        paint.setColor(Color.rgb(40, 25, 15));
        // The 240-by-60 band starts at hairTop: at 80 it covers y 80 to 140, over the oval's top,
        // and at 330 it covers y 330 to 390, the oval's bottom.
        canvas.drawRect(200, hairTop, 440, hairTop + 60, paint);
        return bitmap;
    }

    protected static Bitmap personA() {
        return face(Color.rgb(60, 90, 200), Color.rgb(224, 172, 140), 80);
    }

    /** Unlike person A in the overall light and dark layout. */
    protected static Bitmap personB() {
        // A light background, dark skin and the band at the bottom, against person A's blue
        // background, light skin and band at the top.
        return face(Color.rgb(235, 235, 225), Color.rgb(90, 58, 36), 330);
    }

    protected static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The bitmap as a camera preview frame (NV21). */
    protected static byte[] nv21(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // A full-size Y plane followed by half as many bytes of interleaved chroma: 640 by 480
        // gives 307200 plus 153600.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // Y uses the BT.601 weights, which sum to 1, so it stays within 0 to 255; the byte
                // cast stores values over 127 as negatives, which readers treat as unsigned.
                frame[y * width + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                // Chroma is sampled once per 2-by-2 block, from its top-left pixel only, with no
                // averaging.
                if (y % 2 == 0 && x % 2 == 0) {
                    // Each chroma row is width bytes long, holding half-width pairs; for 640 by
                    // 480, pixel (2, 4) writes at 307200 + 2 * 640 + 2 = 308482.
                    int uv = width * height + (y / 2) * width + x;
                    // V comes before U, which is the NV21 order; pure red gives V = 127.5 + 128 =
                    // 255.5, which rounds to 256 and is clamped to 255.
                    frame[uv] = (byte) clamp(Math.round(0.5 * r - 0.4187 * g - 0.0813 * b + 128));
                    frame[uv + 1] = (byte) clamp(Math.round(-0.1687 * r - 0.3313 * g + 0.5 * b + 128));
                }
            }
        }
        return frame;
    }

    private static long clamp(long value) {
        return Math.max(0, Math.min(255, value));
    }
}
