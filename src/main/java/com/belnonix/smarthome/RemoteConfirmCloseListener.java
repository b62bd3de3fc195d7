package com.belnonix.smarthome;

import android.content.DialogInterface;

class RemoteConfirmCloseListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;

	RemoteConfirmCloseListener(RemoteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
