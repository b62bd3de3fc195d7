/*
 * Background task that sends a snapshot, start-recording or stop-recording command to the camera
 * and updates the monitor from the reply. The background step keeps the requested mode in a field,
 * so the result step on the UI thread knows which sound and icon to use. A failed or non-OK reply
 * only shows an error toast.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.belnonix.client.RecordingStorage;
import com.belnonix.client.TutkSession;

class MonitorRecordTask extends AsyncTask<Integer, Void, Boolean> {
	final MonitorActivity activity;
	private int mode = 0;
	
	MonitorRecordTask(MonitorActivity act) {
		activity = act;
	}
	
	protected Boolean sendRecordCommand(Integer... params) {
		mode = params[0];
		String modeStr = "command=record";
		// Mode 1 maps to snapshot, 2 maps to record, and any other value, such as 3, maps to stop.
		modeStr += ",mode=" + (mode == 1 ? "snapshot" :
				mode == 2 ? "record" : "stop");
		String record = TutkSession.queryCommand(modeStr);
		return record != null && record.equals("OK");
	}
	
	protected void showRecordResult(Boolean result) {
		activity.progress.setVisibility(View.GONE);
		
		if(result) {
			// Only modes 1 to 3 have a case, so a success with any other mode just hides the
			// progress view.
			switch(mode) {
			case 1:
				RecordingStorage.playSound(R.raw.snapshot);
				break;
			case 2:
				activity.remoteRecording = true;
				RecordingStorage.playSound(R.raw.video);
				activity.remoteRecordIcon.setImageResource(
						R.drawable.icon_remote_video_on);
				break;
			case 3:
				activity.remoteRecording = false;
				RecordingStorage.playSound(R.raw.video);
				activity.remoteRecordIcon.setImageResource(
						R.drawable.icon_remote_video_off);
				break;
			}
		} else {
			Toast.makeText(activity.context, R.string.monitor_set_error,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected Boolean doInBackground(Integer... params) {
		return sendRecordCommand(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		showRecordResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		activity.progress.setVisibility(View.VISIBLE);
	}
}
