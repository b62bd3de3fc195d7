/*
 * Handles a pick in the main dialog. Item 0 calls activity.openDevices(), item 1 calls
 * activity.openNetwork(), and any other index only closes the dialog.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class MainDialogClickListener implements DialogInterface.OnClickListener {
    
    final MainActivity activity;
    
    MainDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
        case 0:
            activity.openDevices();
            break;
        case 1:
            activity.openNetwork();
            break;
        }
    }
}
