/*
 * Background task that sends the phone's current time zone offset to the camera as a clock command
 * and reports the outcome. The progress view is shown before the query, and the query runs off the
 * UI thread. The result step hides the progress view and shows a success or error toast; only an
 * exact OK reply counts as success.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.belnonix.client.TutkSession;

import java.util.Locale;
import java.util.TimeZone;

class MonitorClockSyncTask extends AsyncTask<Void, Void, Boolean> {
	final MonitorActivity activity;
	
	MonitorClockSyncTask(MonitorActivity act) {
		activity = act;
	}
	
	/**
	 * Sends the local offset from UTC in whole minutes, including daylight saving at this instant.
	 */
	protected Boolean sendClockSync(Void... params) {
		// send camera synchronization command
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) /
				60000;
		// A positive offset gets a minus sign: 120 minutes gives GMT-02:00, -330 gives GMT+05:30,
		// and 0 gives GMT+00:00.
		String clockSync = "command=clock,timezone=" + String.format(
				Locale.ENGLISH, "GMT%c%02d:%02d", offset > 0 ? '-' : '+',
				Math.abs(offset) / 60, Math.abs(offset) % 60);
		String sync = TutkSession.queryCommand(clockSync);
		return sync != null && sync.equals("OK");
	}
	
	protected void showClockSyncResult(Boolean result) {
		activity.progress.setVisibility(View.GONE);
		
		Toast.makeText(activity.context,
				result ? R.string.monitor_sync_clock : R.string.monitor_set_error,
				Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return sendClockSync(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		showClockSyncResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		activity.progress.setVisibility(View.VISIBLE);
	}
}
