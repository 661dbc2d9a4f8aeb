package com.brivolin.checkin;

import android.content.Intent;
import android.util.Log;

import com.recognition.RecognitionCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the enrollment response. onSuccess expects JSON holding images[0].transaction.status.
 */
final class EnrollActivity$1 implements RecognitionCallback {

	final EnrollActivity activity;

	/**
	 * A missing key or unparsable body shows the raw response in a "Failed" dialog. A status other
	 * than "success" does nothing further.
	 */
	@Override
	public final void onSuccess(String result) {
		Log.d("KAIROS DEMO", result);
		activity.progressDialog.hide();

		try {
			JSONObject resultOBj = new JSONObject(result);
			JSONArray images = resultOBj.getJSONArray("images");
			JSONObject candidates = images.getJSONObject(0);
			JSONObject transaction = candidates.getJSONObject("transaction");
			if (transaction.getString("status").equals("success")) {
				// Hides the review layouts before leaving the screen.
				activity.toggleOverlay();

				try {
					// The camera is released before SetPinActivity starts. Release errors are
					// ignored so the navigation still happens.
					if (activity.cameraPreview != null) {
						activity.cameraPreview.release();
					}
				} catch (Exception ex) {

				}

				Intent intent = new Intent(activity, SetPinActivity.class);
				intent.putExtra("subjectId", activity.subjectId);
				intent.putExtra("manualpage", activity.manualPage);
				activity.startActivity(intent);

			}

		} catch (Exception ex) {
			try {
				new android.support.v7.app.AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert).setTitle("Failed").setMessage(result).setPositiveButton("OK", new EnrollActivity$1$1(this)).create().show();
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}

	@Override
	public final void onError(String result) {
		Log.d("KAIROS DEMO", result);
		activity.progressDialog.hide();
		try {

			new android.support.v7.app.AlertDialog.Builder(activity, R.style.Theme_AppCompat_Dialog_Alert).setTitle("Failed").setMessage(result).setPositiveButton("OK", new EnrollActivity$1$2(this)).create().show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	EnrollActivity$1(EnrollActivity activity) {
		this.activity = activity;
	}
}
