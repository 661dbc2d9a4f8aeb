package com.brivolin.checkin;

import android.content.DialogInterface;

/**
 * Button listener for the invalid subject id error dialog.
 */
final class EnrollActivity$2 implements android.content.DialogInterface.OnClickListener {

	final EnrollActivity activity;

	/**
	 * Closes the enroll screen, since enrollment cannot go on without an id.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		activity.finish();
	}

	EnrollActivity$2(EnrollActivity activity) {
		this.activity = activity;
	}
}
