/*
 * Enables kiosk mode through UiHelper with the application context, then opens the login screen;
 * NEW_TASK is added because a receiver's context has no activity task to start into.
 */
package com.brivolin.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UiHelper.enableKioskMode(context.getApplicationContext());

        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
