package com.brivolin.checkin;

import android.util.Log;

final class KioskService$1 implements Runnable {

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

	KioskService$1(KioskService service) {
		this.service = service;
	}
}
