package com.belnonix.smarthome;

import android.view.View;

/**
 * Same as MainModeClickListener1, but opens the alarm screen with mode 2.
 */
class MainModeClickListener2 implements View.OnClickListener {
	final MainActivity activity;
	
	MainModeClickListener2(MainActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.openAlarmMode(2);
	}
}
