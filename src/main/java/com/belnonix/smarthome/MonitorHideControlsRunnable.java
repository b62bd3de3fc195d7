package com.belnonix.smarthome;

import android.view.View;

class MonitorHideControlsRunnable implements Runnable {
	final MonitorActivity activity;
	
	MonitorHideControlsRunnable(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		// Clearing scaleToFit lets the next tap show the controls again.
		activity.scaleToFit = false;
		activity.upperMenu.setVisibility(View.INVISIBLE);
		activity.lowerMenu.setVisibility(View.INVISIBLE);
	}
}
