package com.zenratra.keosklib.util;

import android.os.Handler;

import java.util.Date;

/**
 * Re-posts itself on the Handler until the callback returns true, 3000 ms pass after the first
 * run, or stop() is called.
 */
public class ValueChangeRunnable <T> implements Runnable {
	
	public interface ValueChangeCallback <T> {
		
		/**
		 * Returns true if changed values where handled.
		 * If false is returned, the polling has to continue,
		 * otherwise, if true is returned, the polling stops.
		 * @param values The start values to compare against
		 * @return True if changes where handled and polling can stop. 
		 */
		public boolean valuesChanged(T... values);
	}
	
	/**
	 * Handler for looping
	 */
	private final Handler mHandler;
	
	/**
	 * Callback on value changes
	 */
	private volatile ValueChangeCallback<T> mCallback;
	
	/**
	 * Which values to check
	 */
	private final T[] mStartValues;
	
	/**
	 * Stops the loop if this timeout is reached
	 */
	private final long mTimeout = 3000;
	
	/**
	 * The date when this handler was started
	 */
	private long mTimestamp = 0;
	
	/**
	 * Volatile flag in case the activity was destroyed or hidden
	 * and the loop needs to be stopped
	 */
	private volatile boolean mStop = false;
	
	/********************************************
	 * CONSTRUCTORS
	 ********************************************/

	/**
	 * Creates a new runnable for checking if any of the given
	 * values changed and timeout after 3 seconds.
	 * @param handler The handler
	 * @param callback The callback to reset values
	 * @param values The set of values 
	 */
	public ValueChangeRunnable(Handler handler, ValueChangeCallback<T> callback, T... values) {
		mHandler = handler;
		mCallback = callback;
		mStartValues = values;
	}
	
	public void run() {
		
		//Stop externally
		if (mStop) return;
		
		//Start timer on first hit
		if (mTimestamp == 0) {
			// The first run records the start time. It is never reset, so after a timeout further
			// runs return at once.
			mTimestamp = new Date().getTime();
		} else {
			//Check if we timed out
			if (new Date().getTime() - mTimestamp >= mTimeout) return;
		}
		
		//Check callback (might be null on destruction processes
		if (mCallback != null) {
			//Wait for changes, otherwise restart handler
			if (!mCallback.valuesChanged(mStartValues)) {
				// Posting with no delay polls again on the next pass of the handler's queue.
				mHandler.post(this);	
			}
		}
	}
	
	/**
	 * Call the stop. Needs to be called when the activity
	 * was destroyed or left.
	 */
	public void stop() {
		//Remove callback reference
		mCallback = null;
		
		//Stop the loop
		mStop = true;
	}
}
