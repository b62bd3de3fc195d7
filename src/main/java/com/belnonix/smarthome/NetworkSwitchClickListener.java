/*
 * Click handler that toggles the activity's cameraEnabled flag and the switch icon.
 * NetworkSaveClickListener stores the flag as with_camera once its checks pass.
 */
package com.belnonix.smarthome;

import android.view.View;

class NetworkSwitchClickListener implements View.OnClickListener {
	final NetworkActivity activity;
	
	NetworkSwitchClickListener(NetworkActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.cameraEnabled = !activity.cameraEnabled;
		activity.cameraSwitch.setImageResource(activity.cameraEnabled ?
				R.drawable.icon_switch_on : R.drawable.icon_switch_off);
	}
}
