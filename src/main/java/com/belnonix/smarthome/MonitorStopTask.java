package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;

import com.belnonix.client.TutkSession;

/**
 * Stops the device streams in the background, then disconnects and finishes the activity on the UI
 * thread.
 */
class MonitorStopTask extends AsyncTask<Void, Void, Void> {
	final MonitorActivity activity;
	
	MonitorStopTask(MonitorActivity act) {
		activity = act;
	}
	
	/**
	 * The command's status is ignored, so disconnect and finish happen even if it fails.
	 */
	protected Void stopInBackground(Void... params) {
		// stop all command clients
		TutkSession.sendCommandStatus("\"stop_command\":\"all\"");
		return null;
	}
	
	protected void onStopResult(Void result) {
		activity.progress.setVisibility(View.GONE);
		
		// stop command client connection
		TutkSession.disconnect();
		// The activity always closes after a stop, including when this is reached through
		// MonitorStopRunnable.
		activity.finish();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return stopInBackground(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		onStopResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		activity.progress.setVisibility(View.VISIBLE);
	}
}
