/*
 * Click handler that passes a tap on the monitor's back control to the activity's back handling.
 */
package com.belnonix.smarthome;

import android.view.View;

class MonitorBackClickListener implements View.OnClickListener {
	final MonitorActivity activity;
	
	MonitorBackClickListener(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
