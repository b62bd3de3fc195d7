/*
 * Handles a click by setting the activity's current tab to 4 and refreshing its tabs, but ignores
 * clicks while the progress bar is shown.
 */
package com.belnonix.smarthome;

import android.view.View;

class RemoteTimerTabListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteTimerTabListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.progressBar.isShown()) {
			activity.currentTab = 4; // mode 4 selected
			activity.updateTabs();
		}
	}
}
