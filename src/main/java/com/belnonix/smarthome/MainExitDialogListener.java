/*
 * Dialog button handler that dismisses the dialog first and then runs the activity's own back
 * handling.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class MainExitDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	MainExitDialogListener(MainActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onBackPressed();
	}
}
