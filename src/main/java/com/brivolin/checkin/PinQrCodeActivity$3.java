package com.brivolin.checkin;

import android.support.v7.app.AlertDialog;

final class PinQrCodeActivity$3 implements Runnable {
    final PinQrCodeActivity activity;

    PinQrCodeActivity$3(PinQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                    .setTitle("Failed")
                    .setMessage("This QR code has expired. Please try again.")
                    .setPositiveButton("OK", new PinQrCodeActivity$3$1(this)).create().show();
        } catch (Exception exc) {
        }
    }
}
