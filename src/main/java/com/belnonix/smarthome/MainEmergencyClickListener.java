/*
 * Click handler with no busy check: every click calls openAlarmMode(2) on MainActivity.
 */
package com.belnonix.smarthome;

import android.view.View;

/**
 * Same as MainAlarmClickListener, but opens the alarm screen with mode 2.
 */
class MainEmergencyClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainEmergencyClickListener(MainActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.openAlarmMode(2);
	}
}
