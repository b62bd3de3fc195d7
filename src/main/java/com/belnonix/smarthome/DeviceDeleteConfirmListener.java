package com.belnonix.smarthome;

import android.content.DialogInterface;
import android.os.AsyncTask;

class DeviceDeleteConfirmListener implements DialogInterface.OnClickListener {
    
    final DeviceDeleteClickListener deleteListener;
    
    DeviceDeleteConfirmListener(DeviceDeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // -1 makes RemoveDeviceTask remove activity.console instead of a list position. The
        // thread pool keeps it from queuing behind other tasks.
        new RemoveDeviceTask(deleteListener.activity).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{ -1 });
    }
}
