/*
 * Click handler that asks the device for a snapshot by running MonitorRecordTask with mode 1,
 * under the same stream and progress guard as the other monitor buttons.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;

class MonitorRemoteSnapshotClickListener implements View.OnClickListener {
	final MonitorActivity activity;
	
	MonitorRemoteSnapshotClickListener(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		if(!activity.progress.isShown() && activity.streamStarted &&
				!activity.streamError) {
			// Mode 1 asks the device for a snapshot; see MonitorRecordTask for the command.
			new MonitorRecordTask(activity).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, 1);
		}
	}
}
