package com.belnonix.smarthome;

import android.view.View;

class RemoteActionClickListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteActionClickListener(RemoteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showTimePicker(v);
	}
}
