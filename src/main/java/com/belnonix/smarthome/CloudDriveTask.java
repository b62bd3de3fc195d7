/*
 * Links a cloud drive account in the background. The auth code passed to execute is exchanged for
 * a token response, and the account ID is read from that response. Both are stored in
 * activity.prefs, and the serialized account is kept under "auth_code". doInBackground delegates
 * to linkCloud and onPostExecute to showResult, whose integer code picks the toast. The screen is
 * kept on and the progress bar shown from onPreExecute until showResult clears both.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belnonix.client.DriveAuthHelper;
import com.belnonix.client.InvalidAccountException;

import java.io.IOException;

class CloudDriveTask extends AsyncTask<String, Integer, Integer> {

	final NetworkActivity activity;
	
	CloudDriveTask(NetworkActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns 1 once everything is stored, -1 on an IOException and -2 on an
	 * InvalidAccountException; no other value is returned.
	 */
	protected Integer linkCloud(String... params) { // called in a background thread
		try {
			com.google.a.a.a.a.h tokenResponse = activity.client.exchangeAuthCode( // link cloud account
					params[0]);
			String accountId = activity.client.fetchUserInfo(tokenResponse).a();
			DriveAuthHelper.saveTokenResponse(activity.prefs, accountId, tokenResponse);
			// Runs only after the token response has been saved under accountId, and its result
			// replaces any earlier "auth_code" value.
			String authCode = DriveAuthHelper.serializeAccount(activity.prefs, accountId);
			activity.prefs.edit().putString("auth_code", authCode).commit();
			return 1; // authorization success
		} catch (IOException e) {
			return -1; // authorization error
		} catch (InvalidAccountException e) {
			return -2; // account error
		}
	}
	
	protected void showResult(Integer result) { // called in the main thread
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.progressBar.setVisibility(View.GONE);
		// A code other than 1, -1 or -2 shows no toast, though the screen flag and progress bar
		// are still cleared above.
		switch (result) {
		case -1: // authorization error
			Toast.makeText(activity.appContext, R.string.cloud_drive_error, Toast.LENGTH_LONG).show();
			break;
		case -2: // account error
			Toast.makeText(activity.appContext, R.string.cloud_account_error, Toast.LENGTH_LONG).show();
			break;
		case 1: // authorization success
			Toast.makeText(activity.appContext, R.string.cloud_drive_success, Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		return linkCloud(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		showResult(result);
	}
}
