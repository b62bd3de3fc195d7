package com.belnonix.smarthome;

import android.view.View;

class MonitorHideControlsRunnable implements Runnable {
	final MonitorActivity activity;
	
	MonitorHideControlsRunnable(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		// Clearing controlsShown lets the next tap show the controls again.
		activity.controlsShown = false;
		activity.upperMenu.setVisibility(View.INVISIBLE);
		activity.lowerMenu.setVisibility(View.INVISIBLE);
	}
}
