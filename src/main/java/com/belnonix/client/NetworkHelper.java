/*
 * Sends JSON requests over raw TCP to port 8280 of a host and reads the whole reply until the peer
 * closes or the socket times out. It then unwraps the body; fetchState, sendControl and
 * controlResult are layered on sendRequest in that order. sendRawRequest does one bare exchange on
 * port 8680 with no framing or status check. addWifiNetwork adds or reuses a Wi-Fi entry, and
 * waitForNetwork polls until the phone is on it. Static tables map numeric indexes to display
 * names and type codes.
 */
package com.belnonix.client;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.belnonix.smarthome.R;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NetworkHelper {

    /**
     * DEVICE_NAMES, DEVICE_ICONS and DEVICE_TYPES are parallel, so one index picks the name,
     * drawable and type code of one entry, and their order and lengths must stay in step. Indexes
     * 0 and 2 both name "Console".
     */
    private static final String[] DEVICE_NAMES = { "Console", "Doorbell", "Console",
        "Remote Control", "Magnetic Sensor", "Panic Button", "PIR Sensor" };
    private static final String[] CONSOLE_NAMES = { "Console" };
    private static final String[] LIGHT_NAMES = { "Light Switch" };
    private static final int[] DEVICE_ICONS = { R.drawable.console, R.drawable.doorbell,
            R.drawable.console, R.drawable.remote_control, R.drawable.magnetic_sensor,
            R.drawable.panic_button, R.drawable.pir_sensor };
    private static final int[] CONSOLE_ICON = { R.drawable.console };
    private static final int[] LIGHT_ICON = { R.drawable.light_switch };
    private static final int[] DEVICE_TYPES = { 1, 3, 2, 1, 1, 2, 1 };

    /**
     * Returns the code stored at that index, or 0 outside 0..6; for example, index 1 gives 3 and
     * index 7 gives 0.
     */
    public static int getDeviceType(int index) {
        return (index >= 0 && index < DEVICE_TYPES.length) ? DEVICE_TYPES[index] : 0;
    }

    /**
     * With isDevice true the index goes straight into DEVICE_NAMES; otherwise 100 and up is
     * shifted down by 100 into LIGHT_NAMES, and anything lower goes into CONSOLE_NAMES. So (100,
     * false) gives "Light Switch", (0, false) gives "Console", and (1, false) or (101, false) give
     * "Unknown".
     */
    public static String getDeviceName(int index, boolean isDevice) {
        if (isDevice) {
            if (index < 0 || index >= DEVICE_NAMES.length) {
                return "Unknown";
            }
            return DEVICE_NAMES[index];
        } else if (index >= 100) {
            index -= 100;
            if (index < 0 || index >= LIGHT_NAMES.length) {
                return "Unknown";
            }
            return LIGHT_NAMES[index];
        } else {
            if (index < 0 || index >= CONSOLE_NAMES.length) {
                return "Unknown";
            }
            return CONSOLE_NAMES[index];
        }
    }

    /**
     * Five-second connect, read and linger timeouts; returns the reply body or null.
     */
    public static String sendRequest(String server, String request) {
        return sendRequestTimeout(server, request, 5000);
    }

    /**
     * Writes a URL line ending in a blank line, then the request wrapped in CRLFs, and reads until
     * end of stream. The reply counts only if it contains "200 OK" and a double LF; the text after
     * the first double LF is returned, and anything else gives null.
     */
    public static String sendRequestTimeout(String server, String request, int timeout) {
        // The body runs exactly once; on a failure path it still waits one second before returning
        // null.
        for (int retry = 0; retry < 1; ++retry) {
            Socket socket = new Socket();
            try {
                socket.setSoLinger(true, timeout / 1000);
                socket.setSoTimeout(timeout);
                SocketAddress endPoint = new InetSocketAddress(server, 8280);
                socket.connect(endPoint, timeout);
                OutputStream writer = socket.getOutputStream();
                InputStream reader = socket.getInputStream();
                try {
                    String header = "http://" + server + ":8280/request.json?post";
                    writer.write((header + "\r\n\r\n").getBytes("UTF-8"));
                    writer.write(("\r\n" + request + "\r\n").getBytes("UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    try {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = reader.read(buf)) > 0) {
                            sb.append(new String(buf, 0, len));
                        }
                    } catch (InterruptedIOException ex) {
                        ex.printStackTrace();
                    }
                    String response = sb.toString();
                    if (response.contains("200 OK")) {
                        String markStart = "\n\n";
                        int index = response.indexOf(markStart);
                        if (index != -1) {
                            return response.substring(index + markStart.length());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    writer.close();
                    reader.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    socket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            SystemClock.sleep(1000);
        }
        return null;
    }

    /**
     * Posts the state action and returns the "state" member of the reply object, or null when
     * there is no reply or the JSON cannot be parsed or lacks that member.
     */
    public static JSONObject fetchState(String hostname) {
        String data = sendRequest(hostname, "{\"action\":\"state\"}");
        if (data != null) {
            try {
                JSONTokener json = new JSONTokener(data);
                JSONObject result = (JSONObject)json.nextValue();
                return result.getJSONObject("state");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Joins the built-in default network through addWifiNetwork, blocking for roughly 20 seconds
     * at most.
     */
    public static boolean connectDefaultWifi(WifiManager manager) {
        return addWifiNetwork(manager, "SN986-SmartHome",
                "smart123456789");
    }

    /**
     * Enables netId, disabling the others, then polls 100 times at 200 ms intervals. It waits
     * until the connection shows a non-null SSID, a non-zero IPv4 address and the wanted name. On
     * a match it saves the configuration and waits one more second before returning true; a
     * refused enable or no match gives false.
     */
    private static boolean waitForNetwork(WifiManager manager, String wifiName, int netId) {
        if (manager.enableNetwork(netId, true)) {
            for (int i = 0; i < 100; ++i) {
                SystemClock.sleep(200);
                WifiInfo info = manager.getConnectionInfo();
                if (info == null) {
                    continue;
                }
                String ssid = info.getSSID();
                if (ssid == null) {
                    continue;
                }
                int ipAddr = info.getIpAddress();
                if (ipAddr == 0) {
                    continue;
                }
                // getSSID wraps names in double quotes when they decode as UTF-8, so the quotes
                // are stripped before comparing with the bare wifiName.
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
                if (ssid.equals(wifiName)) {
                    manager.saveConfiguration();
                    SystemClock.sleep(1000);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true only after waitForNetwork sees the phone on wifiName. The SSID and passphrase
     * are stored in double quotes, which WifiConfiguration reads as plain text rather than hex.
     */
    public static boolean addWifiNetwork(WifiManager manager, String wifiName,
            String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + wifiName + "\"";

        // Ciphers and protocols
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        // Authentication
        if (password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }

        // getConfiguredNetworks may return null, in which case the reuse search is skipped and a
        // new entry is added.
        List<WifiConfiguration> netList = manager.getConfiguredNetworks();
        if (netList != null) {
            // Do not add duplicate networks!
            for (WifiConfiguration netConfig : netList) {
                // A saved entry with the same quoted SSID is enabled as it is, so the password
                // passed in here is not applied to it.
                if (netConfig.SSID != null && netConfig.SSID.equals(config.SSID)
                        && netConfig.networkId != -1) {
                    return waitForNetwork(manager, wifiName, netConfig.networkId);
                }
            }
        }

        int netId = manager.addNetwork(config);
        if (netId == -1) {
            return false;
        }
        return waitForNetwork(manager, wifiName, netId);
    }

    /**
     * command is spliced in as raw JSON members after the action, without its own braces:
     * "\"id\":3" produces {"action":"control","id":3}. Returns the reply's control.status, or null
     * on no reply or any parse or lookup failure.
     */
    public static String sendControl(String hostname, String command) {
        String data = sendRequest(hostname, "{\"action\":\"control\"," + command + "}");
        if (data != null) {
            try {
                JSONTokener json = new JSONTokener(data);
                JSONObject result = (JSONObject)json.nextValue();
                JSONObject control = result.getJSONObject("control");
                return control.getString("status");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Compares case-sensitively: "OK" gives 1, "ERR" gives 2, and any other text or no reply gives
     * -1.
     */
    public static int controlResult(String hostname, String command) {
        String status = sendControl(hostname, command);
        if (status != null) {
            if (status.equals("OK")) {
                return 1;
            } else if (status.equals("ERR")) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Same single exchange as sendRequestTimeout, but on port 8680 with fixed five-second timeouts
     * and the request sent as default-charset bytes. Returns whatever was read, possibly empty. If
     * connecting or sending fails, it returns "" after a one-second pause.
     */
    public static String sendRawRequest(String hostname, String request) {
        for (int retry = 0; retry < 1; ++retry) {
            Socket socket = new Socket();
            try {
                socket.setSoLinger(true, 5);
                socket.setSoTimeout(5000);
                SocketAddress endPoint = new InetSocketAddress(hostname, 8680);
                socket.connect(endPoint, 5000);
                OutputStream writer = socket.getOutputStream();
                InputStream reader = socket.getInputStream();
                try {
                    writer.write(request.getBytes());
                    StringBuilder sb = new StringBuilder();
                    try {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = reader.read(buf)) > 0) {
                            sb.append(new String(buf, 0, len));
                        }
                    } catch (InterruptedIOException ex) {
                        ex.printStackTrace();
                    }
                    return sb.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    writer.close();
                    reader.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    socket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            SystemClock.sleep(1000);
        }
        return "";
    }

}
