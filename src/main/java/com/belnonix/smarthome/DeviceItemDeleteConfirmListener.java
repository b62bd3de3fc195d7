/*
 * Delete button of a row's confirmation. It closes the dialog, then asks RemoveDeviceTask to
 * remove the device at the captured row position.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;
import android.os.AsyncTask;

class DeviceItemDeleteConfirmListener implements DialogInterface.OnClickListener {
    
    final DeviceItemDeleteClickListener owner;
    private final int position;
    
    DeviceItemDeleteConfirmListener(DeviceItemDeleteClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Adapter positions are 0 or more, so this never takes RemoveDeviceTask's -1 console path.
        new RemoveDeviceTask(owner.adapter.activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Integer[]{ position });
    }
}
