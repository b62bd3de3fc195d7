/*
 * Spinner handler that keeps the auth_code preference in step with the chosen account. The first
 * entry clears it, and any other entry stores the serialized account. An account that can't be
 * serialized shows a toast and moves the spinner back to the first entry.
 */
package com.belnonix.smarthome;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belnonix.client.DriveAuthHelper;
import com.belnonix.client.InvalidAccountException;

class NetworkAccountSelectListener implements AdapterView.OnItemSelectedListener {
	final NetworkActivity activity;
	
	NetworkAccountSelectListener(NetworkActivity act) {
		activity = act;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(position == 0) {
			activity.prefs.edit().remove("auth_code").commit();
		} else {
			try {
				// check if the selected account was serializable
				String account = (String)activity.accountSpinner.
						getItemAtPosition(position);
				String authCode = DriveAuthHelper.serializeAccount(
						activity.prefs, account);
				activity.prefs.edit().putString("auth_code",
						authCode).commit();
			} catch(InvalidAccountException e) {
				Toast.makeText(activity.appContext, R.string.gateway_account_error,
						Toast.LENGTH_SHORT).show();
				// Selecting entry 0 makes the spinner report it, which removes any stored
				// auth_code.
				activity.accountSpinner.setSelection(0);
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
