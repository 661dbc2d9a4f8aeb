/*
 * A dialog in the app's dialog style whose content, set when it is created, is the loading_dialog
 * layout.
 */
package com.brivolin.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.brivolin.checkin.R;

public final class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);
	}
	
	
}
