/*
 * Click handler that starts remote pairing for DeviceActivity. It runs the same PairDeviceTask as
 * the console pair button; only the toast text differs, so the task cannot tell which button
 * started it.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

class DeviceRemotePairListener implements View.OnClickListener {
    
    final DeviceActivity activity;
    
    DeviceRemotePairListener(DeviceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        // Ignored while another task shows progress.
        if (!activity.progress.isShown()) {
            Toast.makeText(activity.context, R.string.device_pair_message_remote, Toast.LENGTH_LONG).show();
            // Pairing can poll the gateway for up to 45 s, so it runs on the thread pool. The
            // toast appears before the task starts.
            new PairDeviceTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{ null });
        }
    }
}
