package com.brivolin.checkin;

import android.support.v7.app.h;

final class PinQrCodeActivity$3 implements Runnable {
    final PinQrCodeActivity activity;

    PinQrCodeActivity$3(PinQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            new h(activity, R.style.Theme_AppCompat_Dialog_Alert)
                    .a("Failed")
                    .b("This QR code has expired. Please try again.")
                    .a(new PinQrCodeActivity$3$1(this)).a().c();
        } catch (Exception exc) {
        }
    }
}
