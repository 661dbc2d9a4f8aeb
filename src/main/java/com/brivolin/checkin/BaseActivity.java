/*
 * Base screen for the app's activities. In kiosk mode it swallows the volume keys. While resumed,
 * it keeps the screen on and records itself as the application's current activity. Every user
 * interaction clears the application's idle counter. Each loss of window focus sends a
 * close-system-dialogs broadcast. The application field is filled in onCreate, which the lifecycle
 * runs before onResume and onUserInteraction can read it.
 */
package com.brivolin.checkin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

public class BaseActivity extends Activity {
    private final List<Integer> volumeKeys = Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP);

    private MyApplication application;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks the event handled, so super.dispatchKeyEvent is skipped for either
        // volume key. Other keys, or any key outside kiosk mode, pass through unchanged.
        if (UiHelper.isKioskMode(this) && volumeKeys.contains(event.getKeyCode())) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        a.a.a.a.e.a(this, new com.b.a.a_2());

        // The cast assumes the manifest's application class is MyApplication; a different one
        // would throw ClassCastException here.
        application = (MyApplication) getApplication();
    }


    @Override
    protected void onPause()
    {
        super.onPause();

        // The flag is dropped on pause and set again on resume, so the screen stays on only while
        // this activity is in the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        application.currentActivity = this;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key resets idle time. Only an exact PhotoTakeActivity, not a subclass, also
        // restores brightness and clears the dimmed flag.
        application.idleMillis = 0;

        if (getClass() == PhotoTakeActivity.class) {
            PhotoTakeActivity home = (PhotoTakeActivity) this;
            home.setScreenBrightness(home.defaultBrightness);

            home.screenDimmed = false;
            home.capturing = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Gaining focus sends nothing; only a loss of focus broadcasts
        // ACTION_CLOSE_SYSTEM_DIALOGS.
        if(!hasFocus) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }
}
