/*
 * Dialog button handler that closes the dialog and then calls the activity's onBackPressed, the
 * same path a Back press takes.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class AlarmDialogExitListener implements DialogInterface.OnClickListener
{
    final AlarmActivity activity;

    AlarmDialogExitListener(AlarmActivity parent)
    {
        activity = parent;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.onBackPressed();
    }
}
