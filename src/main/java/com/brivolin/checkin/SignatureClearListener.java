/*
 * Dialog button handler that erases the drawn signature and disables the finalize button until the
 * user draws again.
 */
package com.brivolin.checkin;

import android.content.DialogInterface;

final class SignatureClearListener implements DialogInterface.OnClickListener {

    final SignatureView view;

    SignatureClearListener(SignatureView signatureView){
        view = signatureView;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        // Acts on the activity's own signatureView, reached through the stored view. The next
        // touch on the view enables the button again.
        view.activity.signatureView.clearSignature();
        view.activity.finalizeButton.setEnabled(false);
        return;
    }
}
