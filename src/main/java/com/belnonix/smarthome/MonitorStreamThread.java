/*
 * Thread that builds the stream session from the activity's video size, sps, pps and sample rate,
 * then hides the progress view on the UI thread.
 */
package com.belnonix.smarthome;

import com.belnonix.client.ClientException;
import com.belnonix.client.StreamSession;

class MonitorStreamThread extends Thread {
	final MonitorActivity activity;
	
	MonitorStreamThread(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		// start audio and video streaming
		try {
			activity.streamer = new StreamSession(activity, activity.videoView,
					true, false, activity.videoWidth, activity.videoHeight,
					activity.sps, activity.pps, activity.sampleRate,
					1000);
		} catch(ClientException e) {
			activity.showToast(R.string.monitor_no_streaming);
		}
		
		// This is posted whether or not the session was created, so a failed setup also clears the
		// progress view.
		activity.runOnUiThread(new MonitorStreamReadyRunnable(this));
	}
}
