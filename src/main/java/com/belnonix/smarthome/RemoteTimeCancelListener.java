/*
 * Cancel button of the time dialog: it only dismisses the dialog; the activity is not touched.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class RemoteTimeCancelListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;

	RemoteTimeCancelListener(RemoteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
