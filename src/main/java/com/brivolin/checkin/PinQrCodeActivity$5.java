package com.brivolin.checkin;

import android.support.v7.app.AlertDialog;

final class PinQrCodeActivity$5 implements Runnable {
    final PinQrCodeActivity activity;
    final Throwable error;

    PinQrCodeActivity$5(PinQrCodeActivity activity, Throwable error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        // onResponse never runs after a failure, so the indicator must be hidden here.
        activity.progressIndicator.hide();
        String message = error.getMessage();
        String lowerCaseMessage = message == null ? "" : message.toLowerCase();
        // A message containing "timeout" in lower case, once lowered, is replaced; others, or
        // none, are shown as received.
        if (lowerCaseMessage.contains("timeout")) {
            message = "Oops! Your request has timed out.  Please try again.";
        }
        try {
            new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert)
                    .setTitle("Failed1")
                    .setMessage(message)
                    .setPositiveButton("OK", new PinQrCodeActivity$5$1(this)).create().show();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
