/*
 * Click handler that opens the camera monitor only when the with_camera preference is set, which
 * NetworkSaveClickListener stores; otherwise it shows a long toast.
 */
package com.belnonix.smarthome;

import android.view.View;
import android.widget.Toast;

class MainCameraClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	MainCameraClickListener(MainActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		if(activity.prefs.getBoolean("with_camera", false)) {
			activity.openMonitor();
		} else {
			Toast.makeText(activity.context, R.string.main_no_camera,
					Toast.LENGTH_LONG).show();
		}
	}
}
