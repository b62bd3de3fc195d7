/*
 * Click handler with no busy check: every click calls openAlarmMode(1) on MainActivity.
 */
package com.belnonix.smarthome;

import android.view.View;

/**
 * Click handler that opens the alarm screen with mode 1; the sibling listeners pass 2 and 3.
 */
class MainAlarmClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainAlarmClickListener(MainActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.openAlarmMode(1);
	}
}
