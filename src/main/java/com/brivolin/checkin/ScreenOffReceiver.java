/*
 * Turns the screen straight back on whenever it goes off while kiosk mode is set. It does this by
 * acquiring a wake-up wake lock and releasing it at once.
 */
package com.brivolin.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public final class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {

            // The cast requires the application class to be MyApplication, which holds the shared
            // wake lock.
            MyApplication application = (MyApplication)context.getApplicationContext();

            if (UiHelper.isKioskMode(application)){

                // The lock is created lazily on the first screen-off in kiosk mode and then reused
                // for later broadcasts.
                if (application.wakeLock == null) {
                    PowerManager powerManager = (PowerManager)application.getSystemService(Context.POWER_SERVICE);
                    application.wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wakeup");
                }

                PowerManager.WakeLock wakeLock = application.wakeLock;
                // Released first if still held, so the acquire below starts from an unheld lock.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }

                // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, so the immediate
                // release still leaves the screen woken.
                wakeLock.acquire();
                wakeLock.release();
            }
        }
    }
}
