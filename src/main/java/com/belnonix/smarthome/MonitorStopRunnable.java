/*
 * Stops MonitorActivity's streamer if one exists, then posts MonitorStopTaskStarter to the UI
 * thread, so the stop task starts only after stop has returned.
 */
package com.belnonix.smarthome;

class MonitorStopRunnable implements Runnable {
	final MonitorActivity activity;
	
	MonitorStopRunnable(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		// streamer stays null until MonitorStreamThread assigns it, hence the check.
		if(activity.streamer != null)
			activity.streamer.stop();
		activity.runOnUiThread(new MonitorStopTaskStarter(this));
	}
}
