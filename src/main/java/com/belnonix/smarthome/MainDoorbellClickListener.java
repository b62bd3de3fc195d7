/*
 * Click handler with no busy check: every click calls openAlarmMode(3) on MainActivity.
 */
package com.belnonix.smarthome;

import android.view.View;

/**
 * Same as MainAlarmClickListener, but opens the alarm screen with mode 3.
 */
class MainDoorbellClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainDoorbellClickListener(MainActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.openAlarmMode(3);
	}
}
