/*
 * Makes a clicked view act like the system back button by calling the activity's onBackPressed.
 */
package com.belnonix.smarthome;

import android.view.View;

class RemoteBackClickListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteBackClickListener(RemoteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPressed();	
	}
}
