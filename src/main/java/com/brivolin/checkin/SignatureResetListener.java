/*
 * Dialog button handler that erases the drawn signature and disables the finalize button until the
 * user draws again.
 */
package com.brivolin.checkin;

import android.content.DialogInterface;

final class SignatureResetListener implements DialogInterface.OnClickListener {

    final SignatureView view;

    SignatureResetListener(SignatureView signatureView){
        view = signatureView;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        // Acts on the activity's signatureView, not directly on the stored view.
        // SignatureView.onTouchEvent re-enables the button on the next touch.
        view.activity.signatureView.clearSignature();
        view.activity.finalizeButton.setEnabled(false);
        return;
    }
}
