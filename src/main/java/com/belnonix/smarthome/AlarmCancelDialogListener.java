/*
 * Dialog button handler that only dismisses the dialog; it never reads the stored activity
 * reference.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class AlarmCancelDialogListener implements DialogInterface.OnClickListener {
	final AlarmActivity activity;
	
	AlarmCancelDialogListener(AlarmActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
