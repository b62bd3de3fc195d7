/*
 * Toggles power of the selected device from the timer popup. The power icon is flipped at once,
 * and a SwitchSetTask carrying the opposite on state is started. Taps are ignored while the timer
 * progress bar is shown.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;

class RemoteSwitchToggleListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemoteSwitchToggleListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.timerProgressBar.isShown()) {
			RemoteDevice remoteDevice = activity.devices.get(activity.selectedIndex);
			// update power icon
			activity.timerPowerIcon.setImageResource((remoteDevice.on) ? R.drawable.icon_switch_off : R.drawable.icon_switch_on);
			// update switch
			SwitchCommand command = new SwitchCommand(activity);
			command.index = activity.selectedIndex;
			// Level and local flag keep their current values, so the command changes only the
			// power state.
			command.mode = remoteDevice.level;
			command.on = remoteDevice.local;
			command.enabled = !remoteDevice.on;
			new SwitchSetTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SwitchCommand[]{command});
		}
	}
}
