package com.brivolin.checkin;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Started service. Its thread checks every 2 seconds whether another app is in front and, in kiosk
 * mode, brings LoginActivity back.
 */
public class KioskService extends Service {
	/**
	 * 2 seconds, which is 2000 ms between foreground checks.
	 */
	static final long checkIntervalMillis = TimeUnit.SECONDS.toMillis(2);

	static final String TAG = KioskService.class.getSimpleName();

	private Thread monitorThread = null;
	Context context = null;
	volatile boolean running = false;

	// Brings the login screen back to the front when kiosk mode is on and another app is on top
	static void restoreAppIfNeeded(KioskService service) {
		if (UiHelper.isKioskMode(service.context.getApplicationContext())) {
			// Get & compare current app in foreground: other apps' tasks are not listed to this
			// app, so its own process's importance tells
			ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
			ActivityManager.getMyMemoryState(processInfo);

			// Below visible, none of this app's screens is in front, so another app is.
			if (processInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
				// CLEAR_TASK takes effect only together with NEW_TASK. NEW_TASK is also required
				// when starting from a service context.
				Intent intent = new Intent(service.context, LoginActivity.class);
				// One of the flag to move app in front.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
						Intent.FLAG_ACTIVITY_NEW_TASK);
				service.context.startActivity(intent);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Starting service '" + TAG + "'");
		running = true;
		// The service itself is the context for the later checks.
		context = this;

		// Start Thread to monitor kiosk mode
		monitorThread = new Thread(new MonitorLoop(this));

		// Each onStartCommand starts another monitor thread.
		monitorThread.start();

		// After being killed, the service is not recreated, so monitoring stops until it is
		// started again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Stopping service '" + TAG + "'");
		// Only signals the loop. The thread sees it after its current sleep, up to 2 seconds
		// later.
		running = false;
		super.onDestroy();
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static final class MonitorLoop implements Runnable {

		final KioskService service;

		/**
		 * Checks first, then sleeps, then tests running, so at least one check always runs.
		 */
		@Override
		public final void run() {
			// Loop while the service runs to keep the app on top
			while (true) {
				KioskService.restoreAppIfNeeded(service);

				// Pause the loop for some time
				try {
					// An interrupt only ends the sleep early. The loop still continues while running
					// is true.
					Thread.sleep(KioskService.checkIntervalMillis);

				} catch (InterruptedException e) {
					// Got interrupted by calling thread via Thread.interrupt()

					Log.i(KioskService.TAG, "Thread interrupted: 'KioskService'");

				}

				// Terminating the loop?

				if (!service.running) {
					break;
				}
			}
			// Stops the service once the loop has ended.
			service.stopSelf();
		}

		MonitorLoop(KioskService service) {
			this.service = service;
		}
	}
}
