/*
 * Handles the rename dialog's confirm button. A trimmed, non-empty name is stored in the
 * preferences and on the device at index, then the list adapter redraws.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Toast;

class DeviceRenameListener implements DialogInterface.OnClickListener {
	
	private final int index;
	private final EditText nameInput;
	
	final RemoteActivity activity;

	DeviceRenameListener(RemoteActivity activity, EditText nameInput, int index) {
		this.activity = activity;
		this.nameInput = nameInput;
		this.index = index;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Trimming makes an input of only spaces count as empty in the check below.
		String deviceName = nameInput.getText().toString().trim();
		if (deviceName.isEmpty()) { // blank names are not allowed
			Toast.makeText(activity.context, R.string.remote_empty_name, Toast.LENGTH_SHORT).show();
		} else { // rename device
			RemoteDevice remoteDevice = activity.devices.get(index);
			SharedPreferences.Editor editor = activity.preferences.edit();
			// Keyed by deviceId rather than index, so the stored name follows the device, not its
			// list position.
			editor.putString("device_name@" + remoteDevice.deviceId, deviceName);
			editor.commit();
			remoteDevice.name = deviceName; // new name
			// The same object is written back, and the adapter refresh that follows redraws its
			// row with the new name.
			activity.devices.set(index, remoteDevice);
			((BaseAdapter) activity.deviceList.getAdapter()).notifyDataSetChanged();
		}
	}
}
