/*
 * Dismisses the dialog whose button was pressed and does nothing else; the stored activity is not
 * touched.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class RemoteDismissListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;

	RemoteDismissListener(RemoteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
