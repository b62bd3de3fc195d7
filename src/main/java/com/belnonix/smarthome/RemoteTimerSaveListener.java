/*
 * Save button of the timer dialog: it closes the dialog, then runs TimerSaveTask on the thread
 * pool with the activity's onTimer and offTimer commands, in that order.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;
import android.os.AsyncTask;

class RemoteTimerSaveListener implements DialogInterface.OnClickListener {

	final RemoteActivity activity;

	RemoteTimerSaveListener(RemoteActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// save timer settings
		new TimerSaveTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new SwitchCommand[]{activity.onTimer, activity.offTimer});
	}
}
