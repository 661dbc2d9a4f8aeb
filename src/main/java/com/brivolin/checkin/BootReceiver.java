package com.brivolin.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Kiosk mode is switched on before the login screen opens.
        final MyApplication controller = (MyApplication) context.getApplicationContext();
        UiHelper.enableKioskMode(controller);

        Intent i = new Intent(context, LoginActivity.class);
        // A receiver context has no task of its own, so NEW_TASK is required.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
