/*
 * Dialog button handler that only dismisses the dialog; onClick does not use the stored activity
 * reference.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;

class AlarmDialogDismissListener implements DialogInterface.OnClickListener
{
    final AlarmActivity activity;

    AlarmDialogDismissListener(AlarmActivity parent)
    {
        activity = parent;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
