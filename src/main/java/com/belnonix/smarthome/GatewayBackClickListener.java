/*
 * Calls NetworkActivity.onBackPressed on every click, with no progress check, so it acts even
 * while work runs.
 */
package com.belnonix.smarthome;

import android.view.View;

/**
 * Second back button on the network screen; same as system Back.
 */
class GatewayBackClickListener implements View.OnClickListener {
	final NetworkActivity activity;
	
	GatewayBackClickListener(NetworkActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
