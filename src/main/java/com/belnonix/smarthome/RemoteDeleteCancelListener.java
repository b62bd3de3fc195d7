/*
 * Cancel button of the delete dialog: it only dismisses the dialog and never uses the activity it
 * holds.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class RemoteDeleteCancelListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;

	RemoteDeleteCancelListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
