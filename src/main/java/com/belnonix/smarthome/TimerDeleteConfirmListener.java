/*
 * Confirm button of a timer delete dialog. It copies the timer at the given position of
 * deviceTimers into a new SwitchCommand with action 2, and sends that command through
 * TimerSaveTask on the thread pool.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;
import android.os.AsyncTask;

class TimerDeleteConfirmListener implements DialogInterface.OnClickListener {

	private final int index;

	final RemoteActivity activity;

	TimerDeleteConfirmListener(RemoteActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The list position was fixed when the listener was built; the timer's own index field is
		// what goes into the command.
		Timer remoteTimer = activity.deviceTimers.get(index); // get timer
		SwitchCommand command = new SwitchCommand(activity);
		command.index = remoteTimer.index;
		command.action = 2;
		command.hour = remoteTimer.hour;
		command.minute = remoteTimer.minute;
		command.weekday = remoteTimer.weekday;
		command.on = remoteTimer.on;
		new TimerSaveTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SwitchCommand[]{command});
	}
}
