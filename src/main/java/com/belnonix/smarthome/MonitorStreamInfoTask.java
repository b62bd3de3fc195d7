/*
 * Background task that connects to the camera with the activity's uid and password, asks for audio
 * and video, starts the command client and queries the named stream's parameters. On the UI thread
 * the reply is parsed into the recording state and the decoded sps and pps, and then streaming
 * starts. Any failure shows an error toast for the result code and disconnects.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;

import com.belnonix.client.TutkSession;

class MonitorStreamInfoTask extends AsyncTask<Void, Void, Integer> {
	final MonitorActivity activity;
	private String streamParams = null;
	
	MonitorStreamInfoTask(MonitorActivity act) {
		activity = act;
	}
	
	protected Integer fetchStreamInfo(Void... params) {
		// Result codes work as follows. A negative connect result passes through unchanged. A
		// failed client start gives -3. A rejected av request or a missing reply keeps -4. Success
		// returns the connection value.
		int result = -4;
		// connect with uid and password
		int connection = TutkSession.connectWithPassword(activity.uid,
				activity.password);
		if(connection >= 0) {
			// ask for audio and video streaming
			if(TutkSession.sendCommandStatus(
					"\"start_command\":\"av_yes\"") == 1) {
				// start command client
				if(!TutkSession.startClient(true, 5)) {
					result = -3;
				} else {
					// show stream information
					streamParams = TutkSession.queryCommand("command=" +
							activity.streamName);
					if(streamParams != null)
						result = connection;
				}
			}
		} else {
			result = connection;
		}
		
		return result;
	}
	
	protected void applyStreamInfo(Integer result) {
		activity.progress.setVisibility(View.GONE);
		if(result >= 0) {
			try {
				// Expects exactly three fields, such as record=yes,sps=<base64>,pps=<base64>. Any
				// other shape or an undecodable Base64 value falls through to -4.
				String[] params = streamParams.split(",");
				if(params.length == 3) {
					String[] number = params[0].split("=");
					if(number.length == 2 && number[0].equals("record")) {
						activity.remoteRecording = number[1].equals("yes");
						if(params[1].startsWith("sps=")) {
							activity.sps = Base64.decode(
									params[1].substring("sps=".length()),
									Base64.NO_WRAP);
							if(params[2].startsWith("pps=")) {
								activity.pps = Base64.decode(
										params[2].substring("pps=".length()),
										Base64.NO_WRAP);
								activity.startStreaming();
								return;
							}
						}
					}
				}
			} catch(RuntimeException e) {
				e.printStackTrace();
			}
			result = -4;
		}
		
		// report the error and stop command client connection
		TutkSession.showErrorToast(activity.context, result);
		TutkSession.disconnect();
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return fetchStreamInfo(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		applyStreamInfo(result);
	}
	
	@Override
	protected void onPreExecute() {
		activity.progress.setVisibility(View.VISIBLE);
	}
}
