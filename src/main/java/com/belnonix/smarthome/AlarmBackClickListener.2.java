package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;

class AlarmReloadClickListener implements View.OnClickListener {

	final AlarmActivity activity;

	AlarmReloadClickListener(AlarmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.progressBar.isShown()) {
			activity.offset = 0; // start again from the beginning
			activity.resetList();
			new AlarmLoadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
		}
	}
}
