/*
 * Passes the clicked view to RemoteActivity.showTimePicker on every click, with no progress check.
 */
package com.belnonix.smarthome;

import android.view.View;

class RemoteTimeClickListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteTimeClickListener(RemoteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showTimePicker(v);
	}
}
