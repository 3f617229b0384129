/*
 * Moves queue draining onto the main thread: each run posts the same ExecuteAllTasksRunnable to a
 * Handler bound to the main Looper.
 */
package com.solsarix.classkit.util;

import android.os.Handler;
import android.os.Looper;

class QueueProcessor implements Runnable {
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable innerTask = new ExecuteAllTasksRunnable(this);
	
	/** {@inheritDoc} */
	@Override
	public void run() {
		handler.post(innerTask);
	}
}
