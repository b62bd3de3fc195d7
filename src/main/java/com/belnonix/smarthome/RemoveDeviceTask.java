/*
 * Asks the gateway to remove one device by its gateway index. On success, the stored entry at that
 * device's position is dropped by shifting later entries down one slot, device_count is lowered
 * and the activity's list is reloaded. For a console, its console@<id>@count key is also removed.
 * If the gateway call returns -1, a toast is shown and prefs stay unchanged.
 */
package com.belnonix.smarthome;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belnonix.client.NetworkHelper;

class RemoveDeviceTask extends AsyncTask<Integer, Void, Boolean> {
    
    final DeviceActivity activity;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible to the UI-thread callback.
     */
    private DeviceEntry device = null;
    
    RemoveDeviceTask(DeviceActivity activity) {
        this.activity = activity;
    }
    
    protected Boolean removeDevice(Integer... target) {
        // -1 selects activity.console. Any other value is a position in activity.devices.
        if (target[0].intValue() == -1) {
            device = activity.console;
        } else {
            // The entry comes from activity.devices by list index, but its own position field
            // decides which stored slot is removed.
            device = activity.devices.get(target[0].intValue());
        }
        // Any controlResult value other than -1 counts as success.
        return NetworkHelper.controlResult(activity.gatewayIp, "\"remove_device\":\"" + device.index + "\"") != -1;
    }
    
    protected void onRemoveResult(Boolean result) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(ProgressBar.GONE);
        if (result) {
            // The count after removing one entry.
            int count = activity.prefs.getInt("device_count", 0) - 1;
            SharedPreferences.Editor editor = activity.prefs.edit();
            if (device.type == 0) { // Console
                // Only the count key goes; that console's type, id, name and icon keys stay in
                // prefs.
                editor.remove("console@" + device.id + "@count");
            }
            // Reads go to the committed prefs, not the editor's pending writes, so each slot
            // copies the original next entry. For example, with 4 entries and position 1, slot 1
            // takes slot 2, slot 2 takes slot 3 and device_count becomes 3. Slot 3's keys remain
            // but lie beyond the count.
            for (int pos = device.position; pos < count; pos++) {
                editor.putInt("device_index@" + pos, activity.prefs.getInt("device_index@" + (pos + 1), 0));
                editor.putInt("device_type@" + pos, activity.prefs.getInt("device_type@" + (pos + 1), 0));
                editor.putString("device_id@" + pos, activity.prefs.getString("device_id@" + (pos + 1), ""));
                editor.putString("device_name@" + pos, activity.prefs.getString("device_name@" + (pos + 1), ""));
                editor.putString("device_icon@" + pos, activity.prefs.getString("device_icon@" + (pos + 1), ""));
            }
            editor.putInt("device_count", count);
            editor.commit();
            // Reloaded only after commit, so the reload sees the shifted list.
            activity.reloadDevices();
        } else {
            Toast.makeText(activity.context, R.string.device_no_response, Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    protected Boolean doInBackground(Integer... params) {
        return removeDevice(params);
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        onRemoveResult(result);
    }
    
    @Override
    protected void onPreExecute() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(ProgressBar.VISIBLE);
    }
}
