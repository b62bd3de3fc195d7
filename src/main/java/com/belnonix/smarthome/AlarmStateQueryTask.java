/*
 * Reads the console's alarm state in the background and shows it with the alarm icon.
 * queryAlarmState sends a get-alarm command, waits, then requests the console state and accepts 0
 * or 1 from the reply. handleResult hides progress, then either stores armed and redraws the icon
 * or shows an error toast.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.belnonix.client.TutkSession;

class AlarmStateQueryTask extends AsyncTask<Void, Integer, Integer>
{
    final AlarmActivity activity;

    AlarmStateQueryTask(AlarmActivity parent)
    {
        activity = parent;
    }

    protected Integer queryAlarmState(Void... value)
    {
        int error;
        String command;

        // Example: slot 3 gives "console_get_alarm":"3"; only a send result of 1 goes on to the
        // state query.
        command = "\"console_get_alarm\":\"" + activity.console.slot + "\"";
        error = TutkSession.sendCommand(activity.uid, activity.password, command);

        if (error == 1) {
            SystemClock.sleep(2200);

            command = "\"console_get_state\":\"" + activity.console.slot + "\"";
            // -7 remains unless the reply starts with +CONSOLESTS: and its first field parses to 0
            // or 1; a state such as 2, a bad number or a failed reply all give -7.
            error = -7;

            String[] info = new String[1];

            if (TutkSession.sendCommandReply(activity.uid,
                    activity.password, command, info) >= 0) {
                try {
                    String prefix = "+CONSOLESTS:";

                    if (info[0].startsWith(prefix)) {
                        // Only the first comma-separated field is used, e.g. "+CONSOLESTS:1,5"
                        // gives state 1.
                        String[] list = info[0].substring(prefix.length()).split(",");
                        int state = Integer.parseInt(list[0]);

                        if (state == 0 || state == 1)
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
            // State 1 sets armed and shows the on icon. State 0 clears it and shows the off
            // icon.
            activity.armed = (result == 1);
            activity.alarmIcon.setImageResource(activity.armed ?
                    R.drawable.icon_switch_on : R.drawable.icon_switch_off);
        }
        else
            TutkSession.showErrorToast(activity.context, result);
    }

    @Override
    protected Integer doInBackground(Void... value)
    {
        return queryAlarmState(value);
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
