/*
 * Dialog button handler for the main activity that only dismisses the dialog it was clicked in.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	DismissDialogListener(MainActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
