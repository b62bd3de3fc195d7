/*
 * Runnable that switches the main screen from its landing view to the container view by hiding the
 * first and showing the second.
 */
package com.belnonix.smarthome;

import android.view.View;

class MainShowStatusRunnable implements Runnable {
	final MainActivity activity;
	
	MainShowStatusRunnable(MainActivity act) {
		activity = act;
	}
	
	@Override
	public void run() {
		activity.landing.setVisibility(View.GONE);
		activity.container.setVisibility(View.VISIBLE);
	}
}
