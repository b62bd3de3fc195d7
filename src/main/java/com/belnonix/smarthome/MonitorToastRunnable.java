/*
 * Runnable that shows a long toast for the given string resource, so other threads can queue a
 * message for the UI thread.
 */
package com.belnonix.smarthome;

import android.widget.Toast;

class MonitorToastRunnable implements Runnable {
	final MonitorActivity activity;
	private final int messageResId;
	
	MonitorToastRunnable(MonitorActivity act, int resId) {
		activity = act;
		messageResId = resId;
	}
	
	@Override
	public void run() {
		Toast.makeText(activity.context, messageResId, Toast.LENGTH_LONG).show();
	}
}
