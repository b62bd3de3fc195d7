package com.belnonix.smarthome;

import android.content.DialogInterface;

class RemoteCloseSelectorListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;

	RemoteCloseSelectorListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
