/*
 * Toggles the clicked day view, then refreshes the timer labels so they show the new day state.
 */
package com.belnonix.smarthome;

import android.view.View;

class RemoteDayToggleListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteDayToggleListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleDay(v);
		activity.updateTimerLabels();
	}
}
