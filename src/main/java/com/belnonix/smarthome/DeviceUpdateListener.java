/*
 * Click handler that reloads DeviceActivity's device list from the console by running
 * ConsoleDeviceListTask on the thread pool with a single null argument.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;

class DeviceUpdateListener implements View.OnClickListener
{
    final DeviceActivity activity;

    DeviceUpdateListener(DeviceActivity parent)
    {
        activity = parent;
    }

    public void onClick(View view)
    {
        // Skipped while the progress indicator is visible, so a press during running work starts
        // nothing.
        if (!activity.progress.isShown())
            (new ConsoleDeviceListTask(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
    }
}
