/*
 * Dialog button handler that dismisses the dialog and then calls RemoteActivity.openDevices, in
 * that order.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class RemoteSetupListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;

	RemoteSetupListener(RemoteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openDevices();
	}
}
