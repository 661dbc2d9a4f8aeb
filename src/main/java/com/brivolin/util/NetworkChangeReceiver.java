/*
 * Shows a toast saying Connected or Disconnected for each broadcast it receives. The result
 * depends on whether the mobile or the Wi-Fi network reports the CONNECTED state.
 */
package com.brivolin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkChangeReceiver extends BroadcastReceiver {
	private static boolean isNetworkConnected(Context context) {

		try {
			ConnectivityManager conmgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Mobile is checked first; a null result, as for a device without that network type,
			// counts as not connected.
			NetworkInfo networkInfo = conmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
				// We are connected to a network
			}

			networkInfo = conmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
				// We are connected to a network
			}

		} catch (Exception e) {
			// Any failure while querying, such as a missing connectivity service, is logged and
			// reported as disconnected.
			e.printStackTrace();
			return false;
		}

		return false;

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String message = isNetworkConnected(context) ? "Connected" : "Disconnected";

		Toast.makeText(context, message,
				Toast.LENGTH_LONG).show();
	}
}
