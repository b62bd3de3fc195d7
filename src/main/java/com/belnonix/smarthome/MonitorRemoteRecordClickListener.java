/*
 * Click handler that starts or stops recording on the device by running MonitorRecordTask on the
 * thread pool. The mode is chosen from remoteRecording as it stands at click time.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;

class MonitorRemoteRecordClickListener implements View.OnClickListener {
	final MonitorActivity activity;
	
	MonitorRemoteRecordClickListener(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		if(!activity.progress.isShown() && activity.streamStarted &&
				!activity.streamError) {
			// If the device is already recording, mode 3 is sent; otherwise mode 2. The same
			// progress and stream guard applies.
			new MonitorRecordTask(activity).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					activity.remoteRecording ? 3 : 2);
		}
	}
}
