/*
 * Click handler that checks the gateway form and, if every field passes, saves it and starts
 * GatewaySetupTask. Each field is trimmed, and the trimmed text is written back to its view. The
 * checks run in order and stop at the first failure, which shows a matching toast. The camera
 * switch state is saved as with_camera, which MainCameraClickListener reads.
 */
package com.belnonix.smarthome;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

class NetworkSaveClickListener implements View.OnClickListener {
	final NetworkActivity activity;
	
	NetworkSaveClickListener(NetworkActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		if(!activity.progressBar.isShown()) {
			String uid = activity.uidText.getText().toString().trim();
			String password = activity.passwordText.getText().toString().trim();
			String ssid = activity.ssidText.getText().toString().trim();
			String key = activity.keyText.getText().toString().trim();
			activity.uidText.setText(uid);
			activity.passwordText.setText(password);
			activity.ssidText.setText(ssid);
			activity.keyText.setText(key);
			if(uid.isEmpty()) {
				Toast.makeText(activity.appContext, R.string.gateway_empty_uid,
						Toast.LENGTH_SHORT).show();
			} else if(uid.length() != 20) {
				// The uid must be exactly 20 characters, so a 19- or 21-character uid gets the uid
				// error.
				Toast.makeText(activity.appContext, R.string.gateway_uid_error,
						Toast.LENGTH_SHORT).show();
			} else if(password.isEmpty()) {
				Toast.makeText(activity.appContext, R.string.gateway_empty_pwd,
						Toast.LENGTH_SHORT).show();
			} else if(password.length() < 8 ||
					password.length() > 32) {
				// The password and key must each be 8 to 32 characters long, and the ssid 1 to 32.
				Toast.makeText(activity.appContext, R.string.gateway_pwd_error,
						Toast.LENGTH_SHORT).show();
			} else if(ssid.isEmpty()) {
				Toast.makeText(activity.appContext, R.string.gateway_empty_ssid,
						Toast.LENGTH_SHORT).show();
			} else if(ssid.length() < 1 ||
					ssid.length() > 32) {
				Toast.makeText(activity.appContext, R.string.gateway_ssid_error,
						Toast.LENGTH_SHORT).show();
			} else if(key.isEmpty()) {
				Toast.makeText(activity.appContext, R.string.gateway_empty_key,
						Toast.LENGTH_SHORT).show();
			} else if(key.length() < 8 ||
					key.length() > 32) {
				Toast.makeText(activity.appContext, R.string.gateway_key_error,
						Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences.Editor editor = activity.prefs.edit();
				editor.putBoolean("with_camera", activity.cameraEnabled);
				editor.putString("uid", uid);
				editor.putString("password", password);
				editor.putString("ssid", ssid);
				editor.putString("key", key);
				
				// commit writes synchronously, so the saved values are in place before
				// GatewaySetupTask starts.
				editor.commit();
				new GatewaySetupTask(activity).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{ null });
			}
		}
	}
}
