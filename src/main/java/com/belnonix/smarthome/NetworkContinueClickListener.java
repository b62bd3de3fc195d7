/*
 * Continue button of the network setup screen. It first requires push registration. When no
 * account picker is shown, it saves a placeholder account and its serialized form as auth_code.
 * Then it moves NetworkActivity to page 2.
 */
package com.belnonix.smarthome;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.belnonix.client.DriveAuthHelper;
import com.belnonix.client.InvalidAccountException;

class NetworkContinueClickListener implements View.OnClickListener {
	final NetworkActivity activity;
	
	NetworkContinueClickListener(NetworkActivity act) {
		activity = act;
	}
	
	@Override
	public void onClick(final View v) {
		if(!activity.progressBar.isShown()) {
			// These app-wide prefs are separate from activity.prefs, which holds the account and
			// auth_code.
			SharedPreferences globalPrefs = activity.getSharedPreferences(
					MainApplication.class.getSimpleName(), Context.MODE_PRIVATE);
			// Page 2 needs either a finished push registration or a stored registration_id in the
			// app-wide prefs. A missing id reads as empty.
			if(!activity.gcmRegistered && globalPrefs.getString(
					"registration_id", "").isEmpty()) {
				// Only the toast is shown; the page does not change.
				Toast.makeText(activity.appContext, R.string.cloud_not_register,
						Toast.LENGTH_SHORT).show();
			} else {
				// without the account selection, store a dummy account
				if(activity.accountSpinner.getVisibility() != View.VISIBLE) {
					DriveAuthHelper.saveAccount(activity.prefs,
							"dummy@gmail.com", "dummyAccessToken",
							"dummyRefreshToken");
					// With no account picker visible, a placeholder account fills auth_code so the
					// next page finds a value.
					try {
						String authCode = DriveAuthHelper.serializeAccount(
								activity.prefs, "dummy@gmail.com");
						// commit writes synchronously, so auth_code is stored before showPage(2)
						// runs.
						activity.prefs.edit().putString("auth_code",
								authCode).commit();
					} catch(InvalidAccountException e) {
						// If the placeholder cannot be serialized, stay on this page.
						return;
					}
				}
				// When the account spinner is visible, nothing is saved here and the page changes
				// directly.
				activity.showPage(2);
			}
		}
	}
}
