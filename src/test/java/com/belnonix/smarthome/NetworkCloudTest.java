/*
 * Drives NetworkActivity's cloud setup screen under Robolectric and checks what it writes to two
 * stores: the default preferences and the "MainApplication" ones. Every click goes through
 * click(), which idles the main looper until the progress bar is gone, so toasts and preference
 * writes from background tasks are in place before the assertions. Linking a Drive code fills
 * cloudAuthText and expects per-account keys with an "@0" suffix plus a serialized auth_code. Push
 * registration must store registration_id, and continue is let through only then, revealing
 * gateway_container, where the account spinner writes or removes auth_code.
 */
package com.belnonix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import com.belnonix.client.DriveAuthHelper;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkCloudTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Account keys and auth_code live in the default preferences, while registration_id and
     * token_updated live in the "MainApplication" store, so each assertion must read the right
     * one.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final SharedPreferences appPrefs = app.getSharedPreferences("MainApplication", Context.MODE_PRIVATE);
    private NetworkActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(NetworkActivity.class).setup().get();
    }

    /** Clicks a view and waits for the task it may start (the progress bar shows while it runs). */
    private void click(int id) {
        activity.findViewById(id).performClick();
        // A click that starts no task returns after one idle, because the bar is already hidden at
        // the first check.
        TestUtil.waitFor(() -> !activity.progressBar.isShown());
    }

    private void linkCode(String code) {
        // The text must be in the field before the Drive button is clicked; tests pass padded,
        // blank and spaced codes through here.
        activity.cloudAuthText.setText(code);
        click(R.id.cloud_btn_drive);
    }

    private void assertToast(int resId) {
        assertEquals(app.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    private boolean onGatewayPage() {
        return activity.findViewById(R.id.gateway_container).getVisibility() == View.VISIBLE;
    }

    @Test
    public void registerStoresTokenThenContinueOpensGatewayPage() {
        click(R.id.cloud_btn_auth);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent must carry exactly the URL DriveAuthHelper builds, compared as a
        // string.
        assertEquals(DriveAuthHelper.buildAuthorizationUrl(), browser.getDataString());

        click(R.id.cloud_btn_gcm);
        assertToast(R.string.cloud_gcm_success);
        // The stored id must equal the token FirebaseInstanceId reports, and it is read from the
        // "MainApplication" store, not the default one.
        assertEquals(FirebaseInstanceId.a().c(), appPrefs.getString("registration_id", null));
        assertTrue(appPrefs.getBoolean("token_updated", false));
        click(R.id.cloud_btn_continue);
        assertTrue(onGatewayPage());
    }

    @Test
    public void continueIsRefusedBeforeRegistering() {
        click(R.id.cloud_btn_continue);
        assertToast(R.string.cloud_not_register);
        assertFalse(onGatewayPage());
    }

    @Test
    public void codeLinksAccount() throws Exception {
        // The surrounding spaces must be trimmed before the exchange: c.d() refuses any code
        // containing whitespace, so an untrimmed " 4/one-time-code " would end in the drive error.
        linkCode(" 4/one-time-code ");
        assertToast(R.string.cloud_drive_success);
        // "user" is the default of the cloud.user.id property, and suffix @0 marks the first saved
        // account.
        assertEquals("user", prefs.getString("user_id@0", null));
        assertTrue(prefs.getString("access_token@0", "").startsWith("access."));
        // Only a flow built with access type "offline" gets a refresh token; otherwise c.d() gives
        // null, the key holds no string, and the "" default fails this check.
        assertTrue(prefs.getString("refresh_token@0", "").startsWith("refresh."));
        assertEquals(DriveAuthHelper.serializeAccount(prefs, "user"), prefs.getString("auth_code", null));

        // A blank code gets its own message, distinct from the drive error a refused exchange
        // gives.
        linkCode("  ");
        assertToast(R.string.cloud_empty_auth);
    }

    @Test
    public void refusedCodeLinksNothing() {
        // The inner space survives trimming, so c.d() throws invalid_grant and the activity must
        // report the drive error.
        linkCode("4/one time");
        assertToast(R.string.cloud_drive_error);
        // Neither an account count nor auth_code may be written when the exchange fails.
        assertEquals(0, prefs.getInt("user_count", 0));
        assertFalse(prefs.contains("auth_code"));
    }

    @Test
    public void gatewayPageAccountSelectionSetsAuthCode() throws Exception {
        // Writing a registration id directly lets continue pass without the push-registration
        // step.
        appPrefs.edit().putString("registration_id", "token").commit();
        DriveAuthHelper.saveAccount(prefs, "a@example.com", "at", "rt");
        click(R.id.cloud_btn_continue);
        assertTrue(onGatewayPage());
        Spinner spinner = activity.accountSpinner;
        // none and a@example.com: with the account picker on page 2, continue stores no placeholder
        assertEquals(2, spinner.getCount());

        // Row 1 is the saved account; the test waits on the preference itself until the serialized
        // account appears there.
        spinner.setSelection(1);
        TestUtil.waitFor(() -> prefs.getString("auth_code", "").contains("a@example.com"));
        assertEquals(DriveAuthHelper.serializeAccount(prefs, "a@example.com"), prefs.getString("auth_code", null));
        // Row 0 stands for no account and must remove auth_code outright rather than write an
        // empty value.
        spinner.setSelection(0);
        TestUtil.waitFor(() -> !prefs.contains("auth_code"));

        click(R.id.gateway_set_camera);
        assertTrue(activity.cameraEnabled);
        // Back must hide gateway_container again and return to the first page.
        click(R.id.gateway_back);
        assertFalse(onGatewayPage());
    }
}
