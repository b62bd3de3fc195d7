/*
 * Click handler that closes the network screen unless the progress bar shows or the activity is
 * already finishing.
 */
package com.belnonix.smarthome;

import android.view.View;

class NetworkFinishClickListener implements View.OnClickListener {
	final NetworkActivity activity;
	
	NetworkFinishClickListener(NetworkActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		if(!activity.progressBar.isShown() && !activity.isFinishing())
			activity.finish();
	}
}
