package com.brivolin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Time tick broadcast message listener.
 */
final class TimeTickReceiver extends BroadcastReceiver {
	/**
	 * Registered for ACTION_TIME_TICK, which the system sends once a minute.
	 */
	final TimeTicker ticker;
	
	/**
	 * Default constructor.
	 * @param ticker TimeTicker.
	 */
	TimeTickReceiver(TimeTicker ticker) {
		super();
		this.ticker = ticker;
    }
	
	/**
	 * This method receives and propagates broadcast messages of TIME_TICK events.
	 * @param context Application context.
	 * @param intent The TIME_TICK event which provides ticker events every minute.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// Rereads the clock, so a tick that comes late or after missed ones still gives the time.
		ticker.time.setToNow();
		
		switch(ticker.mode) {
			case 0: //SCHEDULER
				for(TimeListener listener: ticker.listeners) {
				}
			break;
			case 1: //RECEIVER
				for(TimeListener listener: ticker.listeners) {
					// Every listener receives the same shared Time instance that the ticker keeps
					// advancing.
					listener.onTimeChanged(ticker.time);
				}
			break;
		}
	}
}
