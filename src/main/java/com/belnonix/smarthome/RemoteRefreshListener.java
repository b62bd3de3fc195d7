package com.belnonix.smarthome;

import android.view.View;

class RemoteRefreshListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteRefreshListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleDay(v);
		activity.updateTimerLabels();
	}
}
