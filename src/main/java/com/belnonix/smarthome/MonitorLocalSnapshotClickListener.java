/*
 * Click handler that requests a local snapshot by raising MonitorActivity.snapshotPending; several
 * clicks before it is handled still leave a single pending request.
 */
package com.belnonix.smarthome;

import android.view.View;

class MonitorLocalSnapshotClickListener implements View.OnClickListener {
	final MonitorActivity activity;
	
	MonitorLocalSnapshotClickListener(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		if(!activity.progress.isShown() && activity.streamStarted &&
				!activity.streamError) {
			// Only sets snapshotPending. No command is sent from this handler.
			activity.snapshotPending = true;
		}
	}
}
