package com.belnonix.smarthome;

import android.view.View;

class RemoteToggleListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteToggleListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.progressBar.isShown()) {
			activity.openDevices(); // go to devices
		}
	}
}
