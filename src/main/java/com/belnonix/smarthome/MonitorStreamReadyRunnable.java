/*
 * Runnable that hides the monitor's progress view once the stream thread has finished its setup.
 */
package com.belnonix.smarthome;

import android.view.View;

class MonitorStreamReadyRunnable implements Runnable {
	final MonitorStreamThread outer;
	
	MonitorStreamReadyRunnable(MonitorStreamThread parent) {
		outer = parent;
	}
	
	@Override
	public void run() {
		outer.activity.progress.setVisibility(View.GONE);
	}
}
