/*
 * Copies the picked hour and minute into the activity's on or off timer, chosen by which view
 * opened the picker, then refreshes the timer labels.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

class TimePickerListener implements DialogInterface.OnClickListener {

	private final View view;
	private final TimePicker picker;
	
	final RemoteActivity activity;
	
	TimePickerListener(RemoteActivity activity, View view, TimePicker picker) {
		this.activity = activity;
		this.view = view;
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Views are matched by identity; a view that is neither on nor off icon or text changes no
		// timer, yet labels still refresh.
		if (view == activity.onSetIcon || view == activity.onTimeText) { // turn on time
			// getCurrentHour gives 0 to 23 whatever the picker's display format.
			activity.onTimer.hour = picker.getCurrentHour();
			activity.onTimer.minute = picker.getCurrentMinute();	
		} else if (view == activity.offSetIcon || view == activity.offTimeText) { // turn off time
			activity.offTimer.hour = picker.getCurrentHour();
			activity.offTimer.minute = picker.getCurrentMinute();	
		}
		activity.updateTimerLabels();
	}
}
