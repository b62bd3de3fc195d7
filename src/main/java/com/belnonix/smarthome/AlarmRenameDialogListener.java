/*
 * Dialog button handler that renames one alarm remote. It always dismisses the dialog first, then
 * reads the typed name. A blank name only shows a toast. Otherwise it stores the name in
 * preferences and updates the list item so the adapter redraws.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class AlarmRenameDialogListener implements DialogInterface.OnClickListener {
	final AlarmActivity activity;
	private final EditText nameInput;
	private final int position;
	
	AlarmRenameDialogListener(AlarmActivity act, EditText nameText, int pos) {
		activity = act;
		nameInput = nameText;
		position = pos;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		String newName = nameInput.getText().toString().trim();
		if(newName.isEmpty()) {
			Toast.makeText(activity.context, R.string.alarm_empty_name,
					Toast.LENGTH_SHORT).show();
		} else {
			// The key has the form console@<code>@name@<slot>, so code A1 and slot 3 give
			// console@A1@name@3.
			String prefix = "console@" + activity.console.code + "@";
			AlarmNameItem item = activity.remotes.get(position);
			activity.prefs.edit().putString(prefix + "name@" + item.slot,
					newName).commit();
			item.name = newName;
			activity.remotes.set(position, item);
			activity.remoteAdapter.notifyDataSetChanged();
		}
	}
}
