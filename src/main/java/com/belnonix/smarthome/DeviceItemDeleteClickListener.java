/*
 * DeviceListAdapter creates one of these per bound row. A click asks for confirmation and hands
 * the row's position on to DeviceItemDeleteConfirmListener.
 */
package com.belnonix.smarthome;

import android.app.AlertDialog;
import android.view.View;

class DeviceItemDeleteClickListener implements View.OnClickListener {
    
    final DeviceListAdapter adapter;
    /**
     * Captured when the row was bound. RemoveDeviceTask later uses it as an index into
     * activity.devices.
     */
    private final int position;
    
    DeviceItemDeleteClickListener(DeviceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    
    @Override
    public void onClick(View view) {
        // Ignored while the progress bar is visible, which is while a gateway task runs.
        if (!adapter.activity.progress.isShown()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
            builder.setMessage(R.string.device_query_delete).setCancelable(false);
            builder.setPositiveButton(R.string.delete, new DeviceItemDeleteConfirmListener(this, position));
            builder.setNegativeButton(R.string.cancel, new DeviceItemDeleteCancelListener(this));
            builder.show();
        }
    }
}
