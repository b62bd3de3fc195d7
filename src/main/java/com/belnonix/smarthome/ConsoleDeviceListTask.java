/*
 * A background scan of every device slot of activity.console on the gateway at activity.gatewayIp.
 * It collects one entry per type and id, then replaces the stored list in shared preferences.
 * onPreExecute keeps the screen on and shows the progress bar. onPostExecute undoes both and shows
 * a toast for the result. Every gateway request first sleeps 2.2 s, so a full scan of 256 slots
 * takes many minutes.
 */
package com.belnonix.smarthome;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belnonix.client.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads, one position at a time, the device list held by activity.console and stores it under
 * "console@<id>@" keys. Returns 1 if entries were stored, 2 if none, -1 on no response.
 */
class ConsoleDeviceListTask extends AsyncTask<Void, Void, Integer> {
    
    final DeviceActivity activity;
    /**
     * Filled only on the background thread. Because each slot is queried more than once, the same
     * device can arrive several times, so the loop below keeps only the first copy.
     */
    private final List<DeviceEntry> devices = new ArrayList<DeviceEntry>();
    
    ConsoleDeviceListTask(DeviceActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Returns 1 for any +DEVICEINFO reply, whether or not it was new. Returns 2 for "OK", which
     * ends the list, and 3 for "ERR". Returns -1 for null, for any other reply, or for a parse
     * failure such as a missing id field.
     */
    private int queryDevice(int position) {
        SystemClock.sleep(2200);
        try {
            String status = NetworkHelper.sendControl(activity.gatewayIp,
                    "\"console_list_device\":\"" + activity.console.index + "," + position + "\"");
            if (status != null) {
                if (status.startsWith("+DEVICEINFO:")) {
                    String[] params = status.substring("+DEVICEINFO:".length()).split(",");
                    DeviceEntry device = new DeviceEntry(activity);
                    // Position and index stay 0, since only type, id, name and icon are written to
                    // prefs later.
                    device.position = 0;
                    device.index = 0;
                    device.type = Integer.parseInt(params[0]);
                    device.id = params[1];
                    device.name = NetworkHelper.getDeviceName(device.type, true);
                    device.icon = "";
                    boolean exists = false;
                    // The loop condition stops at the first entry with the same type and id.
                    for (int j = 0; (j < devices.size()) && (!exists); j++) {
                        if ((devices.get(j).type == device.type) &&
                                (devices.get(j).id.equals(device.id))) {
                            exists = true;
                        } else {
                            exists = false;
                        }
                    }
                    if (!exists) {
                        devices.add(device);
                    }
                    return 1;
                } else if (status.equals("OK")) {
                    return 2;
                } else if (status.equals("ERR")) {
                    return 3;
                }
            }
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Each slot is probed first: a second try is made only if the first gets no response, and two
     * failures in a row abort with -1 without writing anything. The slot is then queried again and
     * retried once unless it answers 1 or 2. Cancelling exits the loop but still stores what was
     * found.
     */
    protected Integer queryConsoleDevices(Void... none) {
        for (int i = 0; (i <= 255) && !isCancelled(); i++) {
            if ((queryDevice(i) < 0) && (queryDevice(i) < 0)) {
                return -1;
            }
            // This fresh answer, not the probe's, decides whether to continue, stop or retry.
            int status = queryDevice(i);
            if (status != 1) {
                if (status == 2) {
                    break;
                }
                int retryStatus = queryDevice(i);
                if (retryStatus != 1) {
                    if (retryStatus != 2) {
                        return -1;
                    }
                    break;
                }
            }
        }
        // For console id C1, the keys are console@C1@type@0, console@C1@id@0 and so on, plus
        // console@C1@count.
        String prefix = "console@" + activity.console.id + "@";
        SharedPreferences.Editor editor = activity.prefs.edit();
        int index = 0;
        for (DeviceEntry device : devices) {
            editor.putInt(prefix + "type@" + index, device.type);
            editor.putString(prefix + "id@" + index, device.id);
            editor.putString(prefix + "name@" + index, device.name);
            editor.putString(prefix + "icon@" + index, device.icon);
            index++;
        }
        editor.putInt(prefix + "count", index);
        // commit writes synchronously, which is acceptable on this background thread.
        editor.commit();
        // An empty list gives 2 even after a complete scan.
        return (index == 0) ? 2 : 1;
    }
    
    protected void showConsoleResult(Integer result) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(ProgressBar.GONE);
        // queryConsoleDevices only returns -1, 1 or 2, so each result has its own toast.
        switch (result) {
        case -1:
            Toast.makeText(activity.context, R.string.device_no_response, Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(activity.context, R.string.device_console_update, Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(activity.context, R.string.device_console_empty, Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected Integer doInBackground(Void... params) {
        return queryConsoleDevices(params);
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        showConsoleResult(result);
    }
    
    @Override
    protected void onPreExecute() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(ProgressBar.VISIBLE);
    }
}
