/*
 * When the console delete control is clicked, opens a confirmation dialog. Delete runs
 * DeviceDeleteConfirmListener and Cancel runs DeviceDeleteCancelListener.
 */
package com.belnonix.smarthome;

import android.app.AlertDialog;
import android.view.View;

/**
 * Asks for confirmation before deleting the device in activity.console.
 */
class DeviceDeleteClickListener implements View.OnClickListener {
    
    final DeviceActivity activity;
    
    DeviceDeleteClickListener(DeviceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        // A visible progress bar means a gateway task is running, so the click is ignored then.
        if (!activity.progress.isShown()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // A non-cancelable dialog cannot be dismissed with back or an outside touch, so one of
            // the two buttons must be chosen.
            builder.setMessage(R.string.device_query_delete).setCancelable(false);
            builder.setPositiveButton(R.string.delete, new DeviceDeleteConfirmListener(this));
            builder.setNegativeButton(R.string.cancel, new DeviceDeleteCancelListener(this));
            builder.show();
        }
    }
}
