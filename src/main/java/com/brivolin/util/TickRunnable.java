package com.brivolin.util;

import android.os.SystemClock;

/**
 * Time tick handling runnable.
 */
final class TickRunnable implements Runnable {	
	final TimeTicker ticker;
	
	/**
	 * Default constructor.
	 * @param ticker TimeTicker.
	 */
	TickRunnable(TimeTicker ticker) {	
		this.ticker = ticker;
	}
	
	/**
	 * Run method of runnable, which is emitted every second.
	 */
	@Override
	public final void run() {
		long uptime;
		// Rereads the clock, so a late run still gives the time.
		ticker.time.setToNow();
		
		switch(ticker.mode) {
			case 0: //SCHEDULER
				for(TimeListener listener: ticker.listeners) {
				}
			break;
			case 1: //RECEIVER
				for(TimeListener listener: ticker.listeners) {
					listener.onTimeChanged(ticker.time);
				}
			break;
		}
		
		//Schedule next run at the start of the next second.
		uptime = SystemClock.uptimeMillis();
		// Rounds up to the next whole second of uptime. 12345 becomes 13000, and exactly 13000
		// becomes 14000.
		uptime = uptime + (1000 - uptime%1000);
		
        ticker.handler.postAtTime(ticker.tickRunnable, uptime);
	}
}
