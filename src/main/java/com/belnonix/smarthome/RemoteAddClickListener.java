/*
 * Click handler that opens the device screen through RemoteActivity.openDevices, ignored while the
 * progress bar is visible.
 */
package com.belnonix.smarthome;

import android.view.View;

class RemoteAddClickListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteAddClickListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.progressBar.isShown()) {
			activity.openDevices(); // go to devices
		}
	}
}
