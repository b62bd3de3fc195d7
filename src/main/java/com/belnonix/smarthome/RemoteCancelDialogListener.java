/*
 * Dialog button handler that only dismisses the dialog, leaving the activity and its data
 * unchanged; the stored activity is unused.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class RemoteCancelDialogListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;

	RemoteCancelDialogListener(RemoteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
