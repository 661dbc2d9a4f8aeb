package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;

final class PinQrCodeActivity$3$1 implements DialogInterface.OnClickListener {
    final PinQrCodeActivity$3 runnable;

    PinQrCodeActivity$3$1(PinQrCodeActivity$3 runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Clears the whole task and restarts at PhotoTakeActivity, so Back cannot return to this
        // screen.
        Intent intent = new Intent(runnable.activity, PhotoTakeActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        runnable.activity.startActivity(intent);
    }
}
