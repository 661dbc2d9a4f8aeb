package com.brivolin.checkin;

import android.support.v7.app.AlertDialog;

final class PinQrCodeActivity$4 implements Runnable {
    final PinQrCodeActivity activity;

    PinQrCodeActivity$4(PinQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                    .setTitle("Failed")
                    .setMessage("Something went wrong. Please try again. time_key:"+activity.timeKey)
                    .setPositiveButton("OK", new PinQrCodeActivity$4$1(this)).create().show();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
