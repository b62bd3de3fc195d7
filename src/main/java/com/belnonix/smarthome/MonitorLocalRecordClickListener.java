/*
 * Click handler that toggles local recording on MonitorActivity and plays the R.raw.video sound
 * through RecordingStorage, but only while the stream runs without error and no progress shows.
 */
package com.belnonix.smarthome;

import android.view.View;

import com.belnonix.client.RecordingStorage;

class MonitorLocalRecordClickListener implements View.OnClickListener {
	final MonitorActivity activity;
	
	MonitorLocalRecordClickListener(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		if(!activity.progress.isShown() && activity.streamStarted &&
				!activity.streamError) {
			// Flips the local recording state, separate from remoteRecording. The sound plays on
			// both start and stop.
			activity.setLocalRecording(!activity.localRecording);
			RecordingStorage.playSound(R.raw.video);
		}
	}
}
