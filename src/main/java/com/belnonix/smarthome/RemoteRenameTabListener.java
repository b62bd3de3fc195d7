/*
 * Selects tab 2 in RemoteActivity and redraws through updateTabs; clicks while the progress bar
 * shows change nothing.
 */
package com.belnonix.smarthome;

import android.view.View;

class RemoteRenameTabListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteRenameTabListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.progressBar.isShown()) {
			activity.currentTab = 2; // mode 2 selected
			activity.updateTabs();
		}
	}
}
