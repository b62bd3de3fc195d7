/*
 * UI-thread half of the stop sequence: MonitorStopRunnable posts it after stopping the streamer,
 * and it launches MonitorStopTask on the thread pool.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;

class MonitorStopTaskStarter implements Runnable {
	final MonitorStopRunnable outer;
	
	MonitorStopTaskStarter(MonitorStopRunnable parent) {
		outer = parent;
	}
	
	@Override
	public void run() {
		// AsyncTask must be started on the UI thread. This task ends by finishing the activity.
		new MonitorStopTask(outer.activity).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{ null });
	}
}
