package com.brivolin.util;

import android.text.format.Time;

/**
 * Listener to getting events of time ticks.
 */
public interface TimeListener
{
	/**
	 * This will be called when system gives time tick event to application.
	 * 
	 * @param time
	 *            Time emitted by time ticker.
	 */
	public void onTimeChanged(Time time);
}
