package com.belnonix.smarthome;

import android.view.View;

/**
 * Click handler that only calls openRemote on the activity.
 */
class MainRefreshClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainRefreshClickListener(MainActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.openRemote();
	}
}
