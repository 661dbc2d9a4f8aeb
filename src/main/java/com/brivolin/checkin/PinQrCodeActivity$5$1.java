package com.brivolin.checkin;

import android.content.DialogInterface;
import android.content.Intent;

final class PinQrCodeActivity$5$1 implements DialogInterface.OnClickListener {
    final PinQrCodeActivity$5 runnable;

    PinQrCodeActivity$5$1(PinQrCodeActivity$5 runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // As with the other error dialogs, confirming clears the task and returns to
        // PhotoTakeActivity.
        Intent intent = new Intent(runnable.activity, PhotoTakeActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        runnable.activity.startActivity(intent);
    }
}
