/*
 * Click handler that starts GcmRegisterTask on the shared thread pool with a single null argument,
 * unless the progress bar shows.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;

class NetworkRegisterClickListener implements View.OnClickListener {
	final NetworkActivity activity;
	
	NetworkRegisterClickListener(NetworkActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		if(!activity.progressBar.isShown()) {
			new GcmRegisterTask(activity).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{ null });
		}
	}
}
