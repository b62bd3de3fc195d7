/*
 * Closes the dialog first and then calls onBackPressed, so confirming leaves the screen just as
 * the back button would.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class RemoteExitListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;

	RemoteExitListener(RemoteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onBackPressed();
	}
}
