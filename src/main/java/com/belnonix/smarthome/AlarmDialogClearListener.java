/*
 * Dialog button handler that dismisses the dialog and then starts an AlarmClearTask on the
 * thread-pool executor, so the clear does not queue behind other serial AsyncTasks.
 */
package com.belnonix.smarthome;

import android.content.DialogInterface;
import android.os.AsyncTask;

class AlarmDialogClearListener implements DialogInterface.OnClickListener
{
    final AlarmActivity activity;

    AlarmDialogClearListener(AlarmActivity parent)
    {
        activity = parent;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        (new AlarmClearTask(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
    }
}
