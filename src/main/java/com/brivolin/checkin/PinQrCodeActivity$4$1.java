package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;

final class PinQrCodeActivity$4$1 implements DialogInterface.OnClickListener {
    final PinQrCodeActivity$4 runnable;

    PinQrCodeActivity$4$1(PinQrCodeActivity$4 runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Confirming starts PhotoTakeActivity in a fresh task, discarding this screen and
        // everything beneath it.
        Intent intent = new Intent(runnable.activity, PhotoTakeActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        runnable.activity.startActivity(intent);
    }
}
