/*
 * Click handler that opens the URL from DriveAuthHelper.buildAuthorizationUrl through an
 * ACTION_VIEW intent, unless NetworkActivity's progress bar is showing.
 */
package com.belnonix.smarthome;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belnonix.client.DriveAuthHelper;

class NetworkAuthClickListener implements View.OnClickListener {
	final NetworkActivity activity;
	
	NetworkAuthClickListener(NetworkActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		if(!activity.progressBar.isShown()) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(DriveAuthHelper.buildAuthorizationUrl())));
		}
	}
}
