/*
 * Switches AlarmActivity to the alert list and reloads it, unless progress is showing.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;

class AlarmShowAlertsListener implements View.OnClickListener {

	final AlarmActivity activity;

	AlarmShowAlertsListener(AlarmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.progress.isShown()) {
			activity.currentMode = 0; // the alert list
			activity.updateModeViews();
			// The mode and views switch first; the list then loads on the shared thread pool.
			new AlarmListLoadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
		}
	}
}
