package com.brivolin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * Time ticker which sends events every time when time changes. 
 */
public final class TimeTicker
{
	/**
	 * Handler turning time tick event into run() method.
	 */
	Handler handler;
	/**
	 * Ticker's runnable object.
	 */
	Runnable tickRunnable;
	/**
	 * Ticker's listeners.
	 */
	List<TimeListener> listeners = new ArrayList<TimeListener>();
	/**
	 * Ticking mode.
	 */
	int mode = 0;
	/**
	 * State object to send on tick.
	 */
	Time time;
	/**
	 * Application context.
	 */
	Context context;
	
	private BroadcastReceiver tickReceiver;
	private IntentFilter tickFilter;
	
	/**
	 * Ticking mode enum.
	 */
	private enum TickerMode
	{
		/**
		 * Approximation of time tick, implemented using Handler.postAtTime() method.
		 * @see TickRunnable
		 */
		SCHEDULER,
		/**
		 * System time tick emitting a tick each minute.
		 * @see TimeTickReceiver
		 */
		RECEIVER
	}
	
	/**
	 * Default constructor.
	 * @param context Application context.
	 */
	public TimeTicker(Context context)
	{
		// The public constructor always uses RECEIVER mode.
		this(context, TickerMode.RECEIVER);		
	}
	
	private TimeTicker(Context context, TickerMode mode)
	{
		this.context = context;
		// Stored as the enum ordinal: 0 is SCHEDULER, 1 is RECEIVER. TickRunnable and
		// TimeTickReceiver switch on these numbers, so the enum order must not change.
		this.mode = mode.ordinal();
		this.time = new Time();
		// The time is read from the clock here and again on each tick.
		time.setToNow();
		
        switch(this.mode)
        {
        	case 0: //SCHEDULER
        		this.handler = new Handler();
        		this.tickRunnable = new TickRunnable(this);
        		// Runs the first tick at once. The runnable then reposts itself every second.
        		this.tickRunnable.run();
        	break;
        	case 1: //RECEIVER
        		
        		// Clean up any leftovers.
        		if (this.tickReceiver != null) 
        		{
        			this.context.unregisterReceiver(this.tickReceiver);
        		}
        		if (this.handler != null) 
        		{
        			this.handler.removeCallbacks(this.tickRunnable);
        		}
        		
        		this.tickReceiver = new TimeTickReceiver(this);
        		
        		this.tickFilter = new IntentFilter();
        		this.tickFilter.addAction(Intent.ACTION_TIME_TICK);
        		// In RECEIVER mode handler is null, so onReceive runs on the main thread.
        		this.context.registerReceiver(tickReceiver, this.tickFilter, null, this.handler);
        	break;
        }
	}
	
	/**
	 * Add new listener to all time ticks.
	 * @param listener Object implementing TimeListener interface.
	 */
	public final void addListener(TimeListener listener)
	{
		this.listeners.add(listener);
	}

	/**
	 * Stops the ticks; the owner calls it when it is destroyed.
	 */
	public final void stop()
	{
		if (this.tickReceiver != null)
		{
			this.context.unregisterReceiver(this.tickReceiver);
		}
		if (this.handler != null)
		{
			this.handler.removeCallbacks(this.tickRunnable);
		}
	}
}
