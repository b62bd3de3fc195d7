package com.belnonix.smarthome;

import android.view.View;

/**
 * Same as MainModeClickListener1, but opens the alarm screen with mode 3.
 */
class MainModeClickListener3 implements View.OnClickListener {
	final MainActivity activity;
	
	MainModeClickListener3(MainActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.openAlarmMode(3);
	}
}
