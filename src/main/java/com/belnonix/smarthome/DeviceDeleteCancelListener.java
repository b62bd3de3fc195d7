/*
 * Handles Cancel on the console delete confirmation by closing the dialog, so nothing is removed
 * and no task starts.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class DeviceDeleteCancelListener implements DialogInterface.OnClickListener {
    
    final DeviceDeleteClickListener deleteListener;
    
    DeviceDeleteCancelListener(DeviceDeleteClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
