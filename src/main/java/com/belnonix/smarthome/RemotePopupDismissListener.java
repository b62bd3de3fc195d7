/*
 * Closes the timer popup and clears editingTimer, but ignores the tap while timerProgressBar is
 * shown, keeping the popup open then.
 */
package com.belnonix.smarthome;

import android.view.View;

class RemotePopupDismissListener implements View.OnClickListener {

	final RemoteActivity activity;

	RemotePopupDismissListener(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.timerProgressBar.isShown()) {
			activity.timerDialog.dismiss(); // close popup
			activity.editingTimer = false;
		}
	}
}
