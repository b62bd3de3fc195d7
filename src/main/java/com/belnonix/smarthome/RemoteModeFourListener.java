package com.belnonix.smarthome;

import android.view.View;

class RemoteModeFourListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteModeFourListener(RemoteActivity activity) {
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
