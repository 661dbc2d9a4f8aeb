/*
 * Tests WelcomeActivity, whose six pages show one at a time. Pages are changed by the Prev and
 * Next buttons and by flings dispatched through the window. The screen also reacts to the light
 * sensor, to the camera permission answer and to a tap on the "tap here" text. page reports which
 * page is showing. Each test starts a fresh screen, sometimes after changing preferences,
 * permissions, sensors or UiHelper fields first.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivolin.util.CameraPreview;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

/** The walkthrough; its "tap here" opens the camera choice. */
public class WalkthroughTest extends AppHarness {

    private static final int[] PAGES = {R.id.rlPage1, R.id.rlPage2, R.id.rlPage3, R.id.rlPage4, R.id.rlPage5, R.id.rlPage6};

    private static int page(Activity a) {
        // Stays -1 when no page is visible. The assert in the loop fails if two pages are visible
        // at once.
        int shown = -1;
        for (int i = 0; i < PAGES.length; i++) {
            if (a.findViewById(PAGES[i]).getVisibility() == View.VISIBLE) {
                assertEquals(-1, shown);
                shown = i;
            }
        }
        return shown;
    }

    /** A horizontal fling across the middle of the screen, through the window as a finger does it. */
    private static void swipe(Activity a, float dx) {
        // All three events share the down time t. With dx of -250 the finger moves from x 300 to
        // 50, leftwards, within 80 ms; a positive dx moves rightwards.
        long t = SystemClock.uptimeMillis();
        float x = 300, y = 450;
        // Dispatched to the activity instead of a single view, so the window routes the events as
        // it would for a real finger.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void buttonsAndSwipesMoveThroughSixPagesAndFinishOpensHome() {
        signedIn();
        WelcomeActivity w = start(WelcomeActivity.class);
        View prev = w.findViewById(R.id.imgPrev), next = w.findViewById(R.id.imgNext), finish = w.findViewById(R.id.imgFinish);
        assertTrue(((ViewGroup) w.findViewById(R.id.layoutCamera)).getChildAt(0) instanceof CameraPreview);
        assertEquals(View.GONE, w.findViewById(R.id.bottomTextLayout).getVisibility()); // no light sensor
        assertEquals(0, page(w));
        // On the first page, neither Prev nor a rightward swipe moves the walkthrough.
        prev.performClick();
        swipe(w, 250);
        assertEquals(0, page(w));
        swipe(w, -250);
        assertEquals(1, page(w));
        // From page 1, five Next clicks reach page 5 at most, and the leftward swipe after them
        // still leaves it on page 5.
        for (int i = 0; i < 5; i++) {
            next.performClick();
        }
        swipe(w, -250);
        assertEquals(5, page(w));
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, finish.getVisibility());
        // The rightward swipe goes from page 5 to 4, and Prev then goes to page 3.
        swipe(w, 250);
        prev.performClick();
        assertEquals(3, page(w));
        assertEquals(View.INVISIBLE, finish.getVisibility());
        // Two Next clicks go back to the last page, where Finish shows again.
        next.performClick();
        next.performClick();

        finish.performClick();
        // Finish stores the "welcome" flag that the login screen reads to choose between the
        // walkthrough and home.
        assertTrue(app.getSharedPreferences(UiHelper.prefsName, Context.MODE_PRIVATE).getBoolean("welcome", false));
        next(w, PhotoTakeActivity.class);
    }

    @Test
    public void cameraAnswerLaysOutTheWalkthroughEitherWayAndOpensTheChosenCamera() {
        String[] camera = {Manifest.permission.CAMERA};
        // The header size on a normally started screen is the reference for the denied case.
        float laidOut = ((TextView) start(WelcomeActivity.class).findViewById(R.id.txtHeader)).getTextSize();
        shadowOf(app).denyPermissions(camera);
        WelcomeActivity w = start(WelcomeActivity.class);
        // The denied answer is delivered straight to the activity. The layout must come out the
        // same as without it.
        w.onRequestPermissionsResult(101, camera, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(laidOut, ((TextView) w.findViewById(R.id.txtHeader)).getTextSize(), 0);

        // With the front camera turned off, a granted answer opens the back camera.
        UiHelper.frontCameraEnabled = false;
        w = start(WelcomeActivity.class);
        shadowOf(app).grantPermissions(camera);
        w.onRequestPermissionsResult(101, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        // CameraStandIn registers the back camera under the id CAMERA_FACING_BACK, so that id is
        // also the one opened.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void doneWalkthroughOpenedNotFromAdminGoesHomeAndCloses() {
        // With the walkthrough already done and no admin extra in the intent, the screen forwards
        // to home and finishes.
        app.getSharedPreferences(UiHelper.prefsName, Context.MODE_PRIVATE).edit().putBoolean("welcome", true).commit();
        WelcomeActivity w = start(WelcomeActivity.class);
        next(w, PhotoTakeActivity.class);
        assertTrue(w.isFinishing());
    }

    @Test
    public void lightReadoutFollowsTheLightSensor() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the screen starts, so the activity finds it when it looks for
        // a light sensor.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        WelcomeActivity w = start(WelcomeActivity.class);
        // Two Next clicks reach page index 2, where the readout is shown.
        w.findViewById(R.id.imgNext).performClick();
        w.findViewById(R.id.imgNext).performClick();
        assertEquals(View.VISIBLE, w.findViewById(R.id.bottomTextLayout).getVisibility());
        TextView level = w.findViewById(R.id.txtLightLevel);
        for (float lux : new float[] {123.7f, 40f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {lux}).build());
            // The int cast cuts off the fraction: 123.7 shows as "123" and 40 shows as "40".
            assertEquals(String.valueOf((int) lux), level.getText().toString());
        }
    }

    @Test
    public void tapHereOpensTheCameraChoice() {
        WelcomeActivity w = start(WelcomeActivity.class);
        w.findViewById(R.id.imgNext).performClick();
        // Running the main looper completes the pending layout, so desc.getLayout() below is not
        // null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView desc = w.findViewById(R.id.txt2Desc1);
        Layout layout = desc.getLayout();
        // Two characters past the start of the "tap here" text puts the point inside that text
        // rather than on its edge.
        int at = desc.getText().toString().indexOf(w.getString(R.string.tap_here)) + 2;
        int line = layout.getLineForOffset(at);
        // x and y are in the TextView's own coordinates. x is the left padding plus the horizontal
        // position of that character; y is the top padding plus the vertical middle of its line.
        float x = desc.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        float y = desc.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap on that character.
        desc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        desc.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        next(w, CameraModeActivity.class);
    }
}
