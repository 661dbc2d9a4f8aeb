package com.brivolin.checkin;

final class PinQrCodeActivity$2 implements Runnable {
    final PinQrCodeActivity activity;

    PinQrCodeActivity$2(PinQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Hides the loading indicator once any response arrives, success or not.
        activity.progressIndicator.hide();
    }
}
