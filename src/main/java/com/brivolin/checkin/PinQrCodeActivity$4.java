package com.brivolin.checkin;

import android.support.v7.app.h;

final class PinQrCodeActivity$4 implements Runnable {
    final PinQrCodeActivity activity;

    PinQrCodeActivity$4(PinQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            new h(activity, R.style.Theme_AppCompat_Dialog_Alert)
                    .a("Failed")
                    .b("Something went wrong. Please try again. time_key:"+activity.timeKey)
                    .a(new PinQrCodeActivity$4$1(this)).a().c();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
