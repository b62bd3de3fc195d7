/*
 * Click handler that flips the monitor between two display formats, saves the choice under
 * display_format and reapplies it.
 */
package com.belnonix.smarthome;

import android.content.SharedPreferences;
import android.view.View;

class MonitorFormatToggleListener implements View.OnClickListener {
	final MonitorActivity activity;
	
	MonitorFormatToggleListener(MonitorActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		// Ignored while a task shows progress, before the stream starts or after a stream error.
		if(!activity.progress.isShown() && activity.streamStarted &&
				!activity.streamError) {
			SharedPreferences.Editor editor = activity.prefs.edit();
			// Cycles 0 to 1, and 1 back to 0.
			activity.displayFormat = (activity.displayFormat + 1) % 2;
			editor.putInt("display_format", activity.displayFormat).commit();
			activity.applyDisplayFormat();
		}
	}
}
