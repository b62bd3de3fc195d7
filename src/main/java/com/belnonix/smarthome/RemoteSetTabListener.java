/*
 * Selects tab 1 in RemoteActivity and redraws through updateTabs; clicks while the progress bar
 * shows change nothing.
 */
package com.belnonix.smarthome;

import android.view.View;

class RemoteSetTabListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteSetTabListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.progressBar.isShown()) {
			activity.currentTab = 1; // mode 1 selected
			activity.updateTabs();
		}
	}
}
