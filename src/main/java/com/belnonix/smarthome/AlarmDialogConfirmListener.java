/*
 * Dialog button handler that closes the dialog and then asks the owning AlarmActivity to open its
 * device list.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class AlarmDialogConfirmListener implements DialogInterface.OnClickListener
{
    final AlarmActivity activity;

    AlarmDialogConfirmListener(AlarmActivity parent)
    {
        activity = parent;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.openDeviceList();
    }
}
