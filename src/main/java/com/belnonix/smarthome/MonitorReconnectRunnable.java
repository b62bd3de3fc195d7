package com.belnonix.smarthome;

class MonitorReconnectRunnable implements Runnable {
	final MonitorActivity activity;
	
	MonitorReconnectRunnable(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		// streamer stays null until MonitorStreamThread assigns it, hence the check.
		if(activity.streamer != null)
			activity.streamer.stop();
		activity.runOnUiThread(new MonitorReconnectStartTask(this));
	}
}
