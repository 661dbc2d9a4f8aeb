/*
 * Sets up app-wide pieces once per process: the InitManager client in UiHelper.apiClient, a
 * screen-off receiver and KioskService. The public fields are shared state that BaseActivity and
 * ScreenOffReceiver read and write directly.
 */
package com.brivolin.checkin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.client.InitManager;

/**
 * The application: creates the face-recognition client, wakes the screen when it goes off in
 * kiosk mode and starts the service that keeps the app in front.
 */
public class MyApplication extends Application {

    /** The activity that resumed last; BaseActivity sets it. */
    public Activity currentActivity;
    /** Time without input; BaseActivity resets it on every touch or key. */
    public long idleMillis;
    /** Created by ScreenOffReceiver on the first screen-off in kiosk mode. */
    public PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here so that it exists before the first activity's onCreate runs.
        UiHelper.apiClient = new InitManager(UiHelper.appId, UiHelper.appKey);

        // ACTION_SCREEN_OFF reaches only receivers registered at run time.
        registerReceiver(new ScreenOffReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Runs on every process start; calling startService on a service that is already running
        // only delivers another start command.
        startService(new Intent(this, KioskService.class));
    }
}
