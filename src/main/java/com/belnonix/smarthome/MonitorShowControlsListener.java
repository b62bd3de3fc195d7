/*
 * Tap handler that shows the monitor's upper and lower menus and schedules the activity's timeout
 * runnable on the video view to run after 10 seconds.
 */
package com.belnonix.smarthome;

import android.view.View;

class MonitorShowControlsListener implements View.OnClickListener {
	final MonitorActivity activity;
	
	MonitorShowControlsListener(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		// Taps while the controls show don't queue extra timeouts.
		if(!activity.controlsShown) {
			activity.controlsShown = true;
			activity.upperMenu.setVisibility(View.VISIBLE);
			activity.lowerMenu.setVisibility(View.VISIBLE);
			activity.videoView.postDelayed(activity.timeoutTask, 10000);
		}
	}
}
