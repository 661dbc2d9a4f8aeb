package com.brivolin.checkin;

import android.content.DialogInterface;

/**
 * Button listener for the dialog shown from onFailure.
 */
final class EnrollActivity$1$2 implements android.content.DialogInterface.OnClickListener {

	final EnrollActivity$1 callback;

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Restarts the live preview so the user can take another photo.
		callback.activity.cameraPreview.camera.startPreview();
	}

	EnrollActivity$1$2(EnrollActivity$1 callback) {
		this.callback = callback;
	}
}
