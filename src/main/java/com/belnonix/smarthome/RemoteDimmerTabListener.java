/*
 * Selects tab 3 in RemoteActivity and redraws through updateTabs; clicks while the progress bar
 * shows change nothing.
 */
package com.belnonix.smarthome;

import android.view.View;

class RemoteDimmerTabListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteDimmerTabListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.progressBar.isShown()) {
			activity.currentTab = 3; // mode 3 selected
			activity.updateTabs();
		}
	}
}
