package com.belnonix.smarthome;

import android.view.View;
import android.widget.SeekBar;

/**
 * Redraws the dimmer level icons in the given view on every progress change. fromUser is ignored,
 * so changes set in code update the icons too; touch start and stop need no action.
 */
class RemoteSeekListener implements SeekBar.OnSeekBarChangeListener {

	private final View view;
	
	final RemoteActivity activity;
	
	RemoteSeekListener(RemoteActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		activity.updateDimmerIcons(progress, view); // update dimmer level icons
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// nothing to do
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// nothing to do
	}
}
