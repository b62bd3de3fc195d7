/*
 * Cancel button of a list row's delete confirmation: it just closes the dialog, so nothing is
 * removed.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class DeviceItemDeleteCancelListener implements DialogInterface.OnClickListener {
    
    final DeviceItemDeleteClickListener owner;
    
    DeviceItemDeleteCancelListener(DeviceItemDeleteClickListener owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
