/*
 * Click handler that passes a tap on the network screen's back control to the activity's back
 * handling.
 */
package com.belnonix.smarthome;

import android.view.View;

class NetworkBackClickListener implements View.OnClickListener {
	final NetworkActivity activity;
	
	NetworkBackClickListener(NetworkActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
