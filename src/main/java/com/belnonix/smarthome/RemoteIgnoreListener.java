/*
 * Empty button handler for a choice that needs no action; the activity reference is unused.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class RemoteIgnoreListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;

	RemoteIgnoreListener(RemoteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// nothing to do
	}
}
