/*
 * Dialog button handler that dismisses the dialog before calling MainActivity.openNetwork, so the
 * dialog is gone before the network screen opens.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

/**
 * Closes the dialog, then calls openNetwork on the activity.
 */
class MainSetupDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	MainSetupDialogListener(MainActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openNetwork();
	}
}
