/*
 * Puts the gateway into pairing mode, polls until a device reports in, and records it in the
 * stored device list. Results are: 1 or 2 for a new console or remote; 3 or 4 when it was already
 * stored; -1 no response; -2 full; -3 failed; -4 timeout. onPostExecute reloads the activity's
 * list and shows a toast. For result 1 it also starts a ConsoleDeviceListTask.
 */
package com.belnonix.smarthome;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belnonix.client.NetworkHelper;

class PairDeviceTask extends AsyncTask<Void, Void, Integer> {
    
    final DeviceActivity activity;
    
    PairDeviceTask(DeviceActivity activity) {
        this.activity = activity;
    }
    
    private int saveDevice(DeviceEntry device) {
        int count = activity.prefs.getInt("device_count", 0);
        for (int pos = 0; pos < count; pos++) {
            if ((device.type == activity.prefs.getInt("device_type@" + pos, 0)) &&
                  device.id.equals(activity.prefs.getString("device_id@" + pos, ""))) {
                // Name and icon of the existing entry are kept; only the index may have changed on
                // the gateway.
                activity.prefs.edit().putInt("device_index@" + pos, device.index).commit();
                return (device.type == 0) ? 3 : 4;
            }
        }
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putInt("device_index@" + count, device.index);
        editor.putInt("device_type@" + count, device.type);
        editor.putString("device_id@" + count, device.id);
        editor.putString("device_name@" + count, device.name);
        editor.putString("device_icon@" + count, device.icon);
        // The pre-increment makes the stored count include the new entry.
        editor.putInt("device_count", ++count);
        editor.commit();
        return (device.type == 0) ? 1 : 2;
    }
    
    protected Integer pairDevice(Void... none) {
        int result = NetworkHelper.controlResult(activity.gatewayIp, "\"set_pair\":\"\"");
        // Any result other than 1 is reported as no response.
        if (result != 1) {
            return -1;
        }
        // Polls every 3 s for at most 45 s. misses counts polls since the last PAIRING reply. Three
        // such polls in a row end with -1, while PAIRING until 45 s ends with -4.
        long startTime = SystemClock.elapsedRealtime();
        int misses = 0;
        while ((SystemClock.elapsedRealtime() - startTime < 45000) && (misses < 3)) {
            // The sleep comes before the request, so the first poll goes out about 3 s after
            // pairing starts.
            SystemClock.sleep(3000);
            String status = NetworkHelper.sendControl(activity.gatewayIp, "\"get_pair\":\"\"");
            if (status != null) {
                try {
                    // Null replies, replies without +PAIR:, other +PAIR words and parse errors all
                    // reach misses++.
                    if (status.startsWith("+PAIR:")) {
                        String[] params = status.substring("+PAIR:".length()).split(",");
                        // PAIRING resets misses and skips the misses++ below.
                        if ((params.length == 1) && params[0].equals("PAIRING")) {
                            misses = 0;
                            continue;
                        }
                        // EXIST is handled like SUCCESS; saveDevice decides from prefs whether the
                        // device is new. For example, "+PAIR:SUCCESS,5,1,AB12" gives index 5, type
                        // 1 and id AB12.
                        if ((params.length == 4) && (params[0].equals("SUCCESS") ||
                                params[0].equals("EXIST"))) {
                            DeviceEntry device = new DeviceEntry(activity);
                            device.position = 0;
                            // A non-numeric field throws NumberFormatException, which is caught
                            // below and counted as a miss.
                            device.index = Integer.parseInt(params[1]);
                            device.type = Integer.parseInt(params[2]);
                            device.id = params[3];
                            device.name = NetworkHelper.getDeviceName(device.type, false);
                            device.icon = "";
                            return saveDevice(device);
                        } else if ((params.length == 1) && (params[0].equals("FULL"))) {
                            return -2;
                        } else if ((params.length == 1) && (params[0].equals("FAIL"))) {
                            return -3;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            misses++;
        }
        // For example, three null replies end the loop after about 9 s with -1.
        return (misses >= 3) ? -1 : -4;
    }
    
    protected void showPairResult(Integer result) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(ProgressBar.GONE);
        // Reloaded for every result, so the list shows whatever saveDevice wrote before the toast.
        activity.reloadDevices();
        switch (result) {
        case -1:
            Toast.makeText(activity.context, R.string.device_no_response, Toast.LENGTH_LONG).show();
            break;
        case -2:
            Toast.makeText(activity.context, R.string.device_pair_full, Toast.LENGTH_LONG).show();
            break;
        case -3:
            Toast.makeText(activity.context, R.string.device_pair_error, Toast.LENGTH_LONG).show();
            break;
        case -4:
            Toast.makeText(activity.context, R.string.device_pair_timeout, Toast.LENGTH_LONG).show();
            break;
        case 1:
            // The new task reads activity.console. It runs on the thread pool rather than
            // AsyncTask's default serial executor.
            new ConsoleDeviceListTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
            Toast.makeText(activity.context, R.string.device_pair_add_console, Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(activity.context, R.string.device_pair_add_remote, Toast.LENGTH_LONG).show();
            break;
        case 3:
            Toast.makeText(activity.context, R.string.device_pair_exist_console, Toast.LENGTH_LONG).show();
            break;
        case 4:
            Toast.makeText(activity.context, R.string.device_pair_exist_remote, Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected Integer doInBackground(Void... params) {
        return pairDevice(params);
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        showPairResult(result);
    }
    
    @Override
    protected void onPreExecute() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(ProgressBar.VISIBLE);
    }
}
