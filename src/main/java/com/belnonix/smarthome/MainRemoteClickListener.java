/*
 * Passes every click straight to MainActivity.openRemote, without checking whether work is in
 * progress.
 */
package com.belnonix.smarthome;

import android.view.View;

/**
 * Click handler that only calls openRemote on the activity.
 */
class MainRemoteClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainRemoteClickListener(MainActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.openRemote();
	}
}
