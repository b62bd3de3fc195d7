package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

class GcmRegisterTask extends AsyncTask<Void, Boolean, Boolean> {
	
	final NetworkActivity activity;
	
	GcmRegisterTask(NetworkActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	protected Boolean registerGcm(Void... params) { // called in a background thread
		return true;
	}
	
	protected void showGcmResult(Boolean result) { // called in the main thread
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.progressBar.setVisibility(View.GONE);
		Toast.makeText(activity.appContext, (result) ? R.string.cloud_gcm_success : R.string.cloud_gcm_error, Toast.LENGTH_LONG).show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return registerGcm(params);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		showGcmResult(result);
	}
}
