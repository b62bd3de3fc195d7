/*
 * Arms or disarms the console alarm in the background, then reads the console state back to
 * confirm the change. setAlarm sends the set command, waits, queries the state, and returns the
 * confirmed state 0 or 1 or a negative error. On success handleResult records armed and sets a
 * refreshing flag that AlarmFlagResetter clears ten seconds later; on failure it shows an error
 * toast. In both cases it hides progress and redraws the alarm icon.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.belnonix.client.TutkSession;

class AlarmSetTask extends AsyncTask<Boolean, Integer, Integer>
{
    final AlarmActivity activity;

    AlarmSetTask(AlarmActivity parent)
    {
        activity = parent;
    }

    protected Integer setAlarm(Boolean... value)
    {
        int error;
        String command;

        // value[0] must be a non-null Boolean. Example: slot 2 with true gives
        // "console_set_alarm":"2,1".
        command = "\"console_set_alarm\":\"" + activity.console.slot + "," +
                (value[0] ? "1" : "0") + "\"";
        error = TutkSession.sendCommand(activity.uid, activity.password, command);

        if (error == 1) {
            // Only a send result of 1 leads to the read-back, and the 2.2 s wait separates the set
            // from the state query.
            SystemClock.sleep(2200);

            command = "\"console_get_state\":\"" + activity.console.slot + "\"";
            // -7 remains the result unless the reply parses and shows the requested state; a
            // failed reply, a wrong prefix, a parse error and a different state all leave it.
            error = -7;

            String[] info = new String[1];

            if (TutkSession.sendCommandReply(activity.uid,
                    activity.password, command, info) >= 0) {
                try {
                    String prefix = "+CONSOLESTS:";

                    if (info[0].startsWith(prefix)) {
                        String[] list = info[0].substring(prefix.length()).split(",");
                        int state = Integer.parseInt(list[0]);

                        // Example: an arm request (true) with the reply "+CONSOLESTS:1" returns 1;
                        // the same reply after a disarm request stays -7.
                        if ((value[0] && state == 1) || (!value[0] && state == 0))
                            error = state;
                    }
                }
                catch (RuntimeException exc) {
                    exc.printStackTrace();
                }
            }
        }
        else if (error == 2)
            error = -6;

        return error;
    }

    protected void handleResult(Integer result)
    {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(View.GONE);

        if (result >= 0) {
            activity.armed = (result == 1);
            // refreshing stays true for 10 s, until the posted AlarmFlagResetter runs on the UI
            // thread that owns mainLayout.
            activity.refreshing = true;
            activity.mainLayout.postDelayed(new AlarmFlagResetter(this), 10000);
        }
        else
            TutkSession.showErrorToast(activity.context, result);

        // The icon is redrawn even on failure. It then shows the armed value from before this
        // call.
        activity.alarmIcon.setImageResource(activity.armed ?
                R.drawable.icon_switch_on : R.drawable.icon_switch_off);
    }

    @Override
    protected Integer doInBackground(Boolean... value)
    {
        return setAlarm(value);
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
