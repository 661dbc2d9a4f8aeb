/*
 * Covers kiosk upkeep across the app: the boot receiver, key and touch handling with the
 * application's idle timer, the screen-off wake lock, KioskService bringing login back, network
 * toasts and the check screen's clock. Kiosk mode is a flag read through UiHelper.isKioskMode, and
 * several behaviours change only after enableKioskMode has set it. broadcast sends an intent and
 * idles the main looper so the registered receivers have run before the assertions.
 */
package com.brivolin.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Kiosk upkeep. */
public class KioskTest extends AppHarness {

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootTurnsKioskModeOnAndOpensLoginInANewTask() {
        assertFalse(UiHelper.isKioskMode(app));
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // Boot both turns kiosk mode on and starts login.
        assertTrue(UiHelper.isKioskMode(app));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a receiver's non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void volumeKeysBlockedOnlyInKioskModeScreenKeptOnTouchResetsIdle() {
        MyApplication application = (MyApplication) app;
        ActivityController<AdministratorActivity> controller = Robolectric.buildActivity(AdministratorActivity.class).setup();
        AdministratorActivity admin = controller.get();
        int flags = admin.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The application tracks the resumed screen as currentActivity.
        assertEquals(admin, application.currentActivity);

        // A key that reaches the screen counts as input and resets the idle time; a swallowed one does not.
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        application.idleMillis = 5000;
        admin.dispatchKeyEvent(volume);
        // Outside kiosk mode the volume key passes through and resets the idle time to 0.
        assertEquals(0, application.idleMillis);
        UiHelper.enableKioskMode(app);
        application.idleMillis = 5000;
        // In kiosk mode dispatchKeyEvent returns true for the volume key and leaves idleMillis at
        // 5000, while Enter still resets it to 0.
        assertTrue(admin.dispatchKeyEvent(volume));
        assertEquals(5000, application.idleMillis);
        admin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(0, application.idleMillis);

        application.idleMillis = 5000;
        long t = SystemClock.uptimeMillis();
        admin.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A touch resets the idle time as well.
        assertEquals(0, application.idleMillis);

        controller.pause();
        flags = admin.getWindow().getAttributes().flags;
        // Pausing clears the keep-screen-on flag that was set while the screen was resumed.
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void screenOffWakesTheScreenOnlyInKioskMode() {
        MyApplication application = (MyApplication) app;
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Outside kiosk mode, screen-off creates no wake lock.
        assertNull(application.wakeLock);

        UiHelper.enableKioskMode(app);
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_OFF);
        PowerManager.WakeLock lock = application.wakeLock;
        assertEquals("wakeup", shadowOf(lock).getTag());
        // One lock serves both screen-offs: it was acquired twice and is not held afterwards.
        assertEquals(2, shadowOf(lock).getTimesHeld());
        assertFalse(lock.isHeld());
    }

    @Test
    public void serviceBringsLoginBackOverAnotherAppAndStopsWhenDestroyed() {
        UiHelper.enableKioskMode(app);
        // As on current platforms: the task list holds only the app's own task, and with another
        // app in front the app's process drops to the background.
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, PhotoTakeActivity.class);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // IMPORTANCE_SERVICE ranks below foreground, so the app's process reads as not in front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf(manager).setProcesses(Collections.singletonList(process));

        // startCommand(0, 1) means no flags and start id 1.
        ServiceController<KioskService> service = Robolectric.buildService(KioskService.class).create().startCommand(0, 1);
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it took from the queue, because
        // getNextStartedActivity removes it.
        waitFor("login brought back", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        // Exactly CLEAR_TASK plus NEW_TASK, so login replaces the app's task instead of stacking
        // on it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, started[0].getFlags());

        service.destroy();
        // After destroy, the monitor ends and the service stops itself.
        waitFor("the monitor to end", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void networkChangeShowsConnectedOrDisconnected() {
        // With the default network info the change reads as connected.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and wifi are both set to disconnected, so no network type is left connected.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkScreenClockShowsTheTimeOnEachTimeTickUntilTheScreenCloses() {
        signedIn();
        ActivityController<CheckActivity> check = Robolectric.buildActivity(CheckActivity.class).setup();
        TextView clock = check.get().findViewById(R.id.txtTime);
        Time now = new Time();
        now.setToNow();
        // The clock uses the h:mm aa pattern, which gives for example 3:07 PM.
        assertEquals(DateFormat.format("h:mm aa", now.toMillis(true)).toString(), clock.getText().toString());
        SystemClock.setCurrentTimeMillis(now.toMillis(true) + 3 * 60000L); // two ticks missed asleep
        broadcast(Intent.ACTION_TIME_TICK);
        // A single tick shows the current time, three minutes on, rather than advancing one minute
        // per tick.
        assertEquals(DateFormat.format("h:mm aa", now.toMillis(true) + 3 * 60000L).toString(), clock.getText().toString());

        check.destroy();
        // Destroying the screen unregisters its time-tick receiver.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
    }
}
