/*
 * Click handler that starts console pairing for DeviceActivity: it shows the console pairing
 * message and runs PairDeviceTask on the thread pool, unless progress is visible. The task gets a
 * single null argument.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

class DeviceConsolePairListener implements View.OnClickListener
{
    final DeviceActivity activity;

    DeviceConsolePairListener(DeviceActivity parent)
    {
        // Kept for every click, so the activity must outlive the button.
        activity = parent;
    }

    public void onClick(View view)
    {
        // Ignored while the progress indicator is visible. Otherwise the toast shows first, then
        // pairing starts on the thread pool.
        if (!activity.progress.isShown()) {
            Toast.makeText(activity.context, R.string.device_pair_message_console, Toast.LENGTH_LONG).show();
            (new PairDeviceTask(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
        }
    }
}
