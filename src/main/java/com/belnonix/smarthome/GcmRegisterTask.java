/*
 * Fetches the push token in the background and stores it in the application-wide preferences named
 * after MainApplication. It then reports on the main thread whether a usable token was obtained.
 * That flag is copied to activity.gcmRegistered and picks the success or error toast, while the
 * screen stays on with the progress bar shown.
 */
package com.belnonix.smarthome;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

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
		SharedPreferences sp = activity.getSharedPreferences(MainApplication.class.getSimpleName(), Context.MODE_PRIVATE);
		String token = FirebaseInstanceId.a().c();
		// Stored as MyInstanceIdService does: a different token is saved and marked with token_updated.
		if (token != null && !token.equals(sp.getString("registration_id", ""))) {
			// An unchanged token is not rewritten, so token_updated is set only when the stored
			// value actually changes.
			sp.edit().putString("registration_id", token).putBoolean("token_updated", true).commit();
		}
		// A null or empty token counts as failure; an empty one is still stored above if it
		// differed from the saved ID.
		return token != null && !token.isEmpty();
	}
	
	protected void showGcmResult(Boolean result) { // called in the main thread
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.progressBar.setVisibility(View.GONE);
		activity.gcmRegistered = result;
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
