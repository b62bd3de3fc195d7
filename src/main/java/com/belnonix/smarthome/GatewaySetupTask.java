/*
 * Sets up a gateway in the background in ordered steps. Unless activity.gatewayReady is set, the
 * phone joins the default Wi-Fi, sends the router SSID and key, and then joins the router network.
 * It then listens for the gateway's UDP broadcast, pushes the app's settings, reads back the
 * linked account, and finally asks the gateway to reboot. runSetup returns a step code, leaves the
 * account outcome in result, and showSetupResult reads both on the main thread.
 */
package com.belnonix.smarthome;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belnonix.client.DriveAuthHelper;
import com.belnonix.client.InvalidAccountException;
import com.belnonix.client.NetworkHelper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class GatewaySetupTask extends AsyncTask<Void, Integer, Integer> {

	/**
	 * Filled only by discoverGateway and read by syncSettings and rebootGateway, so discovery must
	 * succeed before either of them runs.
	 */
	private final DeviceInfo device;
	/**
	 * Set on the background thread and read in showSetupResult: null means syncing failed, empty
	 * means no account is linked, and any other value came from readStoredUserId.
	 */
	private String result;
	
	final NetworkActivity activity;
	
	GatewaySetupTask(NetworkActivity activity) {
		this.activity = activity;
		device = new DeviceInfo(activity);
		result = null;
	}
	
	@Override
	protected void onPreExecute() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns true only when a broadcast matching the gateway address carries a non-empty name. A
	 * missing DHCP record or a zero gateway address returns false at once.
	 */
	private boolean discoverGateway() {
		DhcpInfo dhcpInfo = activity.wifiManager.getDhcpInfo(); // get DHCP information
		if (dhcpInfo == null || dhcpInfo.gateway == 0) {
			return false;
		} else {
			boolean found = false;
			try {
				int ip = dhcpInfo.gateway; // get gateway IP address
				String hostAddress = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
						+ ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
				byte[] buffer = new byte[0x100];
				DatagramSocket socket = new DatagramSocket(8880);
				// Each receive waits at most 600 ms, so 100 quiet tries give up after about a
				// minute; a cancelled task stops at the next try.
				socket.setSoTimeout(600);
				for (int i = 0; i < 100 && !found && !isCancelled(); i++) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet); // wait for the gateway's broadcast
						// Only the received length is decoded; the 256-byte buffer is reused, and
						// longer datagrams are cut to its size.
						String message = new String(packet.getData(), 0, packet.getLength());
						// A match needs the expected prefix and must end with the gateway's
						// address, and the text between them is the name. A message holding only
						// prefix and address leaves found false, so listening continues.
						if (message.startsWith("Exampleco-Hub") && message.endsWith(hostAddress)) {
							// The sender's address is kept as the device IP, which need not equal
							// the DHCP gateway address used in the match.
							device.ip = packet.getAddress().getHostAddress();
							device.name = message.substring("Exampleco-Hub".length(),
									message.length() - hostAddress.length());
							found = !device.name.isEmpty();
							SystemClock.sleep(2000L); // wait for gateway configuration
						}
					} catch (IOException e) {
						// Receive timeouts also land here, so a quiet interval just moves on to
						// the next try.
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return found;
		}
	}
	
	/**
	 * Sends the router credentials as a comma-separated command preceded by its length in four
	 * digits. SSID "ab" and key "cd" give a 43-character body and the request
	 * "0043command=router,...". Returns true only for an exact "OK" reply.
	 */
	private boolean configureRouter(String routerSsid, String routerKey) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("command=router");
		buffer.append(",router_ssid=" + routerSsid);
		buffer.append(",router_key=" + routerKey);
		// Inserted last so the count covers only the body, not the four prefix digits.
		buffer.insert(0, String.format("%04d", buffer.length()));
		return (NetworkHelper.sendRawRequest(activity.prefs.getString("router_address", "10.42.0.1"), buffer.toString())
				.equals("OK"));
	}
	
	/**
	 * Sends uid, password, registration ID, auth code, time zone and camera flag as one update
	 * request, then reads the gateway state. Returns null if either request or the JSON read
	 * fails, an empty string when no account is reported, or the stored user ID after import.
	 */
	private String syncSettings() {
		SharedPreferences sharedPreferences = activity.getSharedPreferences( // get registration ID
				MainApplication.class.getSimpleName(), Context.MODE_PRIVATE);
		TimeZone tz = TimeZone.getDefault(); // get current time zone
		// The offset includes daylight saving at this instant, and dividing by 60000 turns
		// milliseconds into whole minutes.
		int minutes = tz.getOffset(System.currentTimeMillis()) / 60000; // minutes from UTC
		// A positive offset is written with '-' and a negative one with '+', so +90 minutes gives
		// "GMT-01:30", -300 gives "GMT+05:00", and zero gives "GMT+00:00".
		String timeZone = String.format(Locale.ENGLISH, "GMT%c%02d:%02d", (minutes > 0) ? '-' : '+',
				Math.abs(minutes) / 60, Math.abs(minutes) % 60); // time zone in GMT hh:mm format
		// Stored preference strings go through JSONObject.quote so embedded quotes stay valid
		// JSON; time zone and camera values are built here and wrapped in literal quotes.
		String request = new StringBuilder("{\"action\":\"update\",\"settings\":")
				.append("{\"uid\":").append(JSONObject.quote(activity.prefs.getString("uid", "")))
				.append(",\"password\":").append(JSONObject.quote(activity.prefs.getString("password", "")))
				.append(",\"alarm_id\":").append(JSONObject.quote(sharedPreferences.getString("registration_id", "")))
				.append(",\"auth_code\":").append(JSONObject.quote(activity.prefs.getString("auth_code", ""))) // account credentials
				.append(",\"time_zone\":\"").append(timeZone).append("\"")
				.append(",\"camera\":\"").append(activity.cameraEnabled ? "yes" : "no")
				.append("\"}}").toString(); // send settings
		if (NetworkHelper.sendRequest(device.ip, request) != null) { // sync configuration with gateway
			JSONObject root = NetworkHelper.fetchState(device.ip); // read current state
			if (root != null) {
				try {
					String account = root.getString("authCode"); // get authorization code
					// An empty authCode removes the local "auth_code", so the app matches the
					// gateway's unlinked state.
					if (account.isEmpty()) {
						activity.prefs.edit().remove("auth_code").commit(); // no accounts linked
					} else {
						DriveAuthHelper.importAccount(activity.prefs, account);
						// Device IP and name are saved only on this branch, when the gateway
						// reports a linked account.
						SharedPreferences.Editor editor = activity.prefs.edit();
						editor.putString("device_ip", device.ip);
						editor.putString("device_name", device.name);
						editor.putString("auth_code", account);
						editor.commit();
						// account now holds the stored user ID instead of the auth code, and that
						// is what the method returns.
						account = DriveAuthHelper.readStoredUserId(activity.prefs);
					}
					return account;
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (InvalidAccountException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * The reply is ignored, so setup reports success whether or not this request gets through.
	 */
	private void rebootGateway() {
		NetworkHelper.sendRequest(device.ip, "{\"action\":\"update\",\"settings\":{\"reboot\":\"yes\"}}");
	}

	/**
	 * Returns -1 when joining the default Wi-Fi or configuring the router fails, -2 when joining
	 * the router network fails, -3 when no broadcast matches, and 0 otherwise. A failed sync still
	 * returns 0 and shows only in result.
	 */
	protected Integer runSetup(Void... params) { // called in a background thread
		String ssid = activity.prefs.getString("ssid", "");
		String key = activity.prefs.getString("key", "");
		// With gatewayReady set, both configuration and router joining are skipped and setup
		// starts at discovery; otherwise && stops at the first failing step.
		if ( activity.gatewayReady ||
			 (NetworkHelper.connectDefaultWifi(activity.wifiManager)
			 && configureRouter(ssid, key))) { // configuration
			if ( activity.gatewayReady ||
				 NetworkHelper.addWifiNetwork(activity.wifiManager, ssid, key) ) { // join router
				if (discoverGateway()) { // discover new device
					result = syncSettings(); // sync settings and get authorization code
					// The reboot is sent even when syncSettings returned null.
					rebootGateway(); // reboot gateway for new configuration to take effect
					return 0; // setup success
				} else {
					return -3; // gateway not found
				}
			} else {
				return -2; // router error
			}
		} else {
			return -1; // configuration error
		}
	}
	
	protected void showSetupResult(Integer code) { // called in the main thread
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.progressBar.setVisibility(View.GONE);
		switch (code) {
		case -1: // configuration error
			Toast.makeText(activity.appContext, R.string.gateway_gateway_error, Toast.LENGTH_LONG).show();
			break;
		case -2: // router error
			Toast.makeText(activity.appContext, R.string.gateway_router_error, Toast.LENGTH_LONG).show();
			break;
		case -3: // gateway not found
			Toast.makeText(activity.appContext, R.string.gateway_no_gateway, Toast.LENGTH_LONG).show();
			break;
		case 0: // setup success
			// Success with a null result means the gateway was found but its settings could not be
			// synced or read back.
			if (result == null) {
				Toast.makeText(activity.appContext, R.string.gateway_set_error, Toast.LENGTH_LONG).show();
			} else {
				if (result.isEmpty()) {
					Toast.makeText(activity.appContext, R.string.gateway_set_empty, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(activity.appContext, R.string.gateway_set_success, Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return runSetup(params);
	}
	
	@Override
	protected void onPostExecute(Integer code) {
		showSetupResult(code);
	}
}
