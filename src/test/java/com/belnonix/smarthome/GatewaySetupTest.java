/*
 * Robolectric tests of NetworkActivity's gateway setup against a Gateway named Hub7 started on
 * this machine. The user fills in the gateway uid and password and the home network's SSID and
 * key, then searches. The activity sends these settings, the push token and the auth code to the
 * gateway, reboots it, joins the home network and stores the gateway found there.
 * JoiningWifiManager makes joining a network connect the phone to it with this machine as router,
 * so the search after the join reaches the same gateway. start registers a push token, points the
 * router command here, links an account and leaves the cloud step.
 */
package com.belnonix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.belnonix.client.DriveAuthHelper;

import gateway.Gateway;

import java.io.IOException;
import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GatewaySetupTest.JoiningWifiManager.class)
public class GatewaySetupTest {
    /** The phone's Wi-Fi: joining a network makes it the connection, whose router (DHCP gateway) is this machine. */
    @Implements(WifiManager.class)
    public static class JoiningWifiManager extends ShadowWifiManager {
        @Implementation
        protected boolean enableNetwork(int netId, boolean attemptConnect) {
            // Only the configuration with the requested id becomes the connection; its SSID is
            // stored in quotes, which are removed for WifiInfo.
            for (WifiConfiguration config : getConfiguredNetworks()) {
                if (config.networkId == netId) {
                    WifiInfo info = ShadowWifiInfo.newInstance();
                    shadowOf(info).setSSID(config.SSID.replace("\"", ""));
                    shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
                    setConnectionInfo(info);
                    DhcpInfo dhcp = new DhcpInfo();
                    dhcp.gateway = 0x0100007f;
                    setDhcpInfo(dhcp);
                }
            }
            // The base call still records the network as enabled and returns its result.
            return super.enableNetwork(netId, attemptConnect);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final Gateway gateway = new Gateway();
    private NetworkActivity activity;

    @Before
    public void start() throws IOException {
        gateway.name = "Hub7";
        gateway.start();
        // Registered for push, and the router command goes to this machine.
        app.getSharedPreferences("MainApplication", Context.MODE_PRIVATE).edit()
                .putString("registration_id", "token1").commit();
        prefs.edit().putString("router_address", "127.0.0.1").commit();
        // Linking an account adds an entry at position 1 of the account spinner.
        DriveAuthHelper.saveAccount(prefs, "a@example.com", "at", "rt"); // a linked account
        activity = Robolectric.buildActivity(NetworkActivity.class).setup().get();
        // Continue leaves the cloud step for the gateway form.
        activity.findViewById(R.id.cloud_btn_continue).performClick();
    }

    @After
    public void stop() {
        gateway.stop();
    }

    private void search(String uid) {
        activity.uidText.setText(uid);
        activity.passwordText.setText("password1");
        activity.ssidText.setText("HomeNet");
        activity.keyText.setText("homekey12");
        activity.findViewById(R.id.gateway_btn_search).performClick();
        // The search ends when progressBar hides.
        TestUtil.waitFor(() -> !activity.progressBar.isShown());
    }

    @Test
    public void setupSendsSettingsAndStoresGateway() {
        // Choosing the linked account fetches an auth code in the background, so the test waits
        // until it is stored.
        activity.accountSpinner.setSelection(1); // the linked account
        TestUtil.waitFor(() -> prefs.contains("auth_code"));
        String authCode = prefs.getString("auth_code", "");
        search("ABCDEFGHIJKLMNOPQRST");
        assertEquals(app.getString(R.string.gateway_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.1", prefs.getString("device_ip", ""));
        assertEquals("Hub7", prefs.getString("device_name", ""));
        // The stored auth code is unchanged, and the same value reached the gateway below.
        assertEquals(authCode, prefs.getString("auth_code", ""));
        assertEquals("ABCDEFGHIJKLMNOPQRST", gateway.settings.get("uid"));
        assertEquals("password1", gateway.settings.get("password"));
        assertEquals("HomeNet", gateway.settings.get("router_ssid"));
        assertEquals("homekey12", gateway.settings.get("router_key"));
        // The push registration token is sent to the gateway as alarm_id.
        assertEquals("token1", gateway.settings.get("alarm_id"));
        assertEquals(authCode, gateway.settings.get("auth_code"));
        // The gateway reboots exactly once.
        assertEquals(1, gateway.reboots);
        // The phone ends up joined to the home network.
        assertEquals("\"HomeNet\"", activity.wifiManager.getConnectionInfo().getSSID());
    }

    @Test
    public void uidOf19CharactersIsRefused() {
        // A 19-character uid, one short of the 20 in the success case, is refused before anything
        // is stored or sent.
        search("ABCDEFGHIJKLMNOPQRS");
        assertEquals(app.getString(R.string.gateway_uid_error), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("uid"));
        assertFalse(prefs.contains("device_ip"));
        assertTrue(gateway.settings.isEmpty());
    }
}
