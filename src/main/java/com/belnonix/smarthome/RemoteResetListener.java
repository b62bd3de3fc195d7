package com.belnonix.smarthome;

import android.content.DialogInterface;

class RemoteResetListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;

	RemoteResetListener(RemoteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.openDevices();
	}
}
