/*
 * Click handler that runs MonitorClockSyncTask for MonitorActivity on the thread pool, passing a
 * single null argument. Clicks while progress shows, before the stream starts, or after a stream
 * error do nothing.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;

class MonitorClockSyncClickListener implements View.OnClickListener {
	final MonitorActivity activity;
	
	MonitorClockSyncClickListener(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		// This is the same guard as the other monitor buttons: no overlapping requests, and the
		// stream must be running without error.
		if(!activity.progress.isShown() && activity.streamStarted &&
				!activity.streamError) {
			// This button sends the clock sync command.
			new MonitorClockSyncTask(activity).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{ null });
		}
	}
}
