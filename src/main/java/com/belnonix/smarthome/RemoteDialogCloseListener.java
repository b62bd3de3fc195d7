/*
 * Dialog button handler whose only effect is closing the dialog; the activity reference is kept
 * but never used.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class RemoteDialogCloseListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;

	RemoteDialogCloseListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss(); // close dialog
	}
}
