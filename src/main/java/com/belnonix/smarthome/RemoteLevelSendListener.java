/*
 * When the level dialog is confirmed, sends the seek bar's value as the new level of the device at
 * index. It runs a SwitchSetTask on the thread pool, so such commands do not queue behind other
 * tasks.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.SeekBar;

class RemoteLevelSendListener implements DialogInterface.OnClickListener {

	private final int index;
	private final SeekBar seekBar;

	final RemoteActivity activity;

	RemoteLevelSendListener(RemoteActivity activity, int index, SeekBar seekBar) {
		this.activity = activity;
		this.index = index;
		this.seekBar = seekBar;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		RemoteDevice remoteDevice = activity.devices.get(index);
		// send the selected level
		SwitchCommand command = new SwitchCommand(activity);
		command.index = index;
		command.mode = seekBar.getProgress();
		// The device's current local and power flags pass through unchanged, so only the level
		// differs from its present state.
		command.on = remoteDevice.local;
		command.enabled = remoteDevice.on;
		new SwitchSetTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SwitchCommand[]{command});
	}
}
