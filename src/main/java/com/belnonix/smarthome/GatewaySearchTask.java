/*
 * Finds the gateway by listening for UDP broadcasts on port 8880, with the screen kept on and the
 * progress bar shown. A packet counts only if it starts with a fixed marker and ends with the
 * Wi-Fi DHCP gateway address in dotted form; the text between them becomes the name. On success
 * the sender's IP and name go to prefs and into activity.gatewayIp. On failure a toast is shown
 * and the activity's onBackPressed runs.
 */
package com.belnonix.smarthome;

import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

class GatewaySearchTask extends AsyncTask<Void, Void, Boolean> {
    
    final DeviceActivity activity;
    /**
     * Written on the background thread and read in onPostExecute only when the search succeeded.
     */
    final GatewayInfo gatewayInfo;
    
    GatewaySearchTask(DeviceActivity activity) {
        this.activity = activity;
        this.gatewayInfo = new GatewayInfo(activity);
    }
    
    private boolean searchGateway() {
        boolean result = false;
        DhcpInfo dhcpInfo = activity.wifi.getDhcpInfo();
        // 0 means DHCP reports no gateway; the search is then skipped and false returned.
        if ((dhcpInfo != null) && (dhcpInfo.gateway != 0)) {
            try {
                // The int holds the first octet in its low byte, so 0x0101A8C0 becomes
                // 192.168.1.1.
                String gateway = (dhcpInfo.gateway & 0xff) + "." + ((dhcpInfo.gateway >> 8) & 0xff) + "." +
                        ((dhcpInfo.gateway >> 16) & 0xff) + "." + ((dhcpInfo.gateway >> 24) & 0xff);
                byte[] buffer = new byte[256];
                // If port 8880 cannot be bound, the outer catch takes the IOException and the
                // search returns false.
                DatagramSocket socket = new DatagramSocket(8880);
                // A timed-out receive throws inside the loop and uses one of the 100 tries. With
                // no traffic the search gives up after about 20 s; non-matching packets use tries
                // too.
                socket.setSoTimeout(200);
                for (int i = 0; (i < 100) && (!result) && !isCancelled(); i++) {
                    try {
                        DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
                        socket.receive(datagramPacket);
                        // Only the received length is decoded, so bytes left in the reused buffer
                        // by a longer earlier packet are ignored.
                        String packetContent = new String(datagramPacket.getData(), 0, datagramPacket.getLength());
                        if (packetContent.startsWith("Crosslink-SmartHome") && packetContent.endsWith(gateway)) {
                            gatewayInfo.ip = datagramPacket.getAddress().getHostAddress();
                            gatewayInfo.name = packetContent.substring("Crosslink-SmartHome".length(), (packetContent.length() - gateway.length()));
                            // An empty name leaves result false, so listening continues.
                            result = !gatewayInfo.name.isEmpty();
                        }
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    } catch (RuntimeException exception) {
                        exception.printStackTrace();
                    }
                }
                socket.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return result;
    }
    
    protected Boolean runSearch(Void... none) {
        return searchGateway();
    }
    
    protected void onGatewayFound(Boolean result) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(ProgressBar.GONE);
        if (result) {
            // Runs on the UI thread. The stored device_ip and device_name replace any earlier
            // gateway.
            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putString("device_ip", gatewayInfo.ip);
            editor.putString("device_name", gatewayInfo.name);
            editor.commit();
            // gatewayIp is read back from prefs, so it equals the stored value.
            activity.gatewayIp = activity.prefs.getString("device_ip", "");
        } else {
            Toast.makeText(activity.context, R.string.gateway_no_gateway, Toast.LENGTH_LONG).show();
            activity.onBackPressed();
        }
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        return runSearch(params);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        onGatewayFound(result);
    }
    
    @Override
    protected void onPreExecute() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(ProgressBar.VISIBLE);
    }
}
