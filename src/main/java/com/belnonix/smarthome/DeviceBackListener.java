/*
 * Click handler that calls the device activity's onBackPressed, so the view acts like the Back
 * key.
 */
package com.belnonix.smarthome;

import android.view.View;

class DeviceBackListener implements View.OnClickListener
{
    final DeviceActivity activity;

    DeviceBackListener(DeviceActivity parent)
    {
        activity = parent;
    }

    public void onClick(View view)
    {
        activity.onBackPressed();
    }
}
