/*
 * Sends a clear-alarm command to the device in the background, then acts on the UI thread.
 * onPreExecute keeps the screen on and shows the progress view, and handleResult undoes both
 * before it reads the result. A result of zero or more empties the alert list, refreshes the
 * adapter and runs the activity's back action; a negative result shows an error toast.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;

import com.belnonix.client.TutkSession;

class AlarmClearTask extends AsyncTask<Void, Integer, Integer>
{
    final AlarmActivity activity;

    AlarmClearTask(AlarmActivity parent)
    {
        activity = parent;
    }

    protected Integer clearAlarm(Void... value)
    {
        int error = TutkSession.sendCommand(activity.uid, activity.password, "\"clear_alarm\":\"\"");

        // A send result of 2 becomes -4, a negative value that handleResult reports as an error;
        // other results are returned unchanged.
        if (error == 2)
            error = -4;

        return error;
    }

    protected void handleResult(Integer result)
    {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(View.GONE);

        if (result >= 0)
        {
            activity.alerts.clear();
            activity.alertAdapter.notifyDataSetChanged();
            activity.onBackPressed();
        }
        else
            TutkSession.showErrorToast(activity.context, result);
    }

    @Override
    protected Integer doInBackground(Void... value)
    {
        return clearAlarm(value);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        handleResult(result);
    }

    @Override
    protected void onPreExecute()
    {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(View.VISIBLE);
    }
}
