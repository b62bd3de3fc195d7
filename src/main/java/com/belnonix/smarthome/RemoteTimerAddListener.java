/*
 * Starts a new timer for the selected device by resetting the timer forms, unless it already has
 * eight timers, when a toast explains the limit.
 */
package com.belnonix.smarthome;

import android.view.View;
import android.widget.Toast;

class RemoteTimerAddListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteTimerAddListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.timerProgressBar.isShown()) {
			RemoteDevice remoteDevice = activity.devices.get(activity.selectedIndex);
			// A count of 8 or more is refused, so this path never lets a device reach a ninth
			// timer.
			if (remoteDevice.timerCount >= 8) { // cannot add another timer
				Toast.makeText(activity.context, R.string.timer_too_many, Toast.LENGTH_SHORT).show();
			} else { // add timer
				activity.resetTimerForms();
			}
		}
	}
}
