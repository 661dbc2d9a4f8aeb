package com.brivolin.checkin;

import android.content.DialogInterface;

/**
 * Button listener for the dialog shown when a success response cannot be read.
 */
final class EnrollActivity$1$1 implements android.content.DialogInterface.OnClickListener {

	final EnrollActivity$1 callback;

	/**
	 * Restarts the live preview so the user can take another photo.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		callback.activity.cameraPreview.camera.startPreview();
	}

	EnrollActivity$1$1(EnrollActivity$1 callback) {
		this.callback = callback;
	}
}
