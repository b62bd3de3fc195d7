package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.belnonix.client.TutkSession;

/**
 * A task for saving timers.
 */
class TimerSaveTask extends AsyncTask<SwitchCommand,SwitchCommand,Integer> {
    final RemoteActivity activity;

    /**
     * Instantiates a new timer save task.
     *
     * @param activity the parent activity
     */
    TimerSaveTask (RemoteActivity activity) {
        this.activity = activity;
    }

    /**
     * Instructs the device to save each timer.
     *
     * @param params the parameterized properties
     *
     * @return the result as an error code (or 0 for success)
     */
    protected Integer saveTimer (SwitchCommand ... params) {
        String request;
        int result = 0;                                                 // default is success

        // Commands are sent in order, and the loop stops at the first negative result; later
        // commands are not sent and that error is returned.
        for (int i = 0; (i < params.length) && (result >= 0); i++) {    // for each timer
            // check if the timer exists
            SwitchCommand command = params[i];
            boolean exists = false;
            // Only adds are checked. An add that matches an existing timer's hour, minute, weekday
            // and on flag is skipped without sending or publishing, while deletes are always sent.
            if (command.action == 1) {                                  // if adding a timer
                for (int j = 0; (j < activity.deviceTimers.size()) && !exists; j++) {
                    Timer timer = activity.deviceTimers.get(j);
                    exists = (params[i].hour == timer.hour) &&
                            (params[i].minute == timer.minute) &&
                            (params[i].weekday == timer.weekday) &&
                            (params[i].on == timer.on);
                }
            }

            if (!exists) {                                              // if new timer
                // create the command
                int newCmd = command.action;
                if (command.on) {
                    newCmd += 8;                                        // add the on flag
                }
                RemoteDevice device =
                        activity.devices.get(command.index);
                request = "\"set_switch_timer\":\"" +
                        device.switchId +                               // create the command
                        "," +
                        newCmd +
                        "," +
                        command.hour +
                        "," +
                        command.minute +
                        "," +
                        command.weekday +
                        "\"";
                result = TutkSession.sendCommand(                       // send the command
                        activity.uid,
                        activity.password,
                        request
                    );

                // Only a sent command (1) updates the local lists. A result of 2 becomes -8 and
                // stops the loop; other values are kept, and a negative one also stops it.
                if (result == 1) {                                      // command successfully sent,
                    publishProgress(params[i]);                         // show the updated timer list
                } else if (result == 2) {                               // all queue slots are full
                    result = -8;
                }
            }
        }
        // The last send result is returned, so a successful run may end with 1; finishSave only
        // reports negative values.
        return result;
    }

    /**
     * Completes the timer save task.
     *
     * @param result the result
     */
    protected void finishSave (Integer result) {
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        // The timer editor list and the device list are both redrawn, so a changed timer count
        // appears.
        activity.timerProgressBar.setVisibility(View.GONE);
        activity.timerItemAdapter.notifyDataSetChanged();
        BaseAdapter adapter =                                           // update the timer mode in the main list
                (BaseAdapter) activity.deviceList.getAdapter();
        adapter.notifyDataSetChanged();

        if (result < 0) {
            TutkSession.showErrorToast(
                    activity.context,
                    result
                );
        }
    }

    /**
     * Updates the timer list including the user interface.
     *
     * @param commands the commands
     */
    protected void updateTimerList (SwitchCommand ... commands) {
        // Runs on the UI thread once per command whose send returned 1, so the lists change only
        // after that.
        RemoteDevice device =
                activity.devices.get(commands[0].index);
        Timer timer = new Timer(activity);
        timer.index = commands[0].index;
        timer.switchId = device.switchId;
        timer.hour = commands[0].hour;
        timer.minute = commands[0].minute;
        timer.weekday = commands[0].weekday;
        timer.on = commands[0].on;

        // An add goes into both deviceTimers and timers. A delete removes only the first timer in
        // each list matching switch, time, weekday and on flag.
        if (commands[0].action == 1) {                                  // if added,
            // add to lists
            activity.deviceTimers.add(timer);
            activity.timers.add(timer);
            device.timerCount++;                                        // increment the count
        } else if (commands[0].action == 2) {                           // if deleted,
            // delete it from the list
            for (int i = 0; i < activity.deviceTimers.size(); i++) {
                Timer other = activity.deviceTimers.get(i);
                if ((other.switchId == timer.switchId) &&
                        (other.hour == timer.hour) &&
                        (other.minute == timer.minute) &&
                        (other.weekday == timer.weekday) &&
                        (other.on == timer.on)) {
                    activity.deviceTimers.remove(i);
                    break;
                }
            }
            for (int i = 0; i < activity.timers.size(); i++) {          // also in the main timer list
                Timer other = activity.timers.get(i);
                if ((other.switchId == timer.switchId) &&
                        (other.hour == timer.hour) &&
                        (other.minute == timer.minute) &&
                        (other.weekday == timer.weekday) &&
                        (other.on == timer.on)) {
                    activity.timers.remove(i);
                    break;
                }
            }
            device.timerCount--;                                        // decrement the count
        }
        activity.devices.set(
                commands[0].index,
                device
            );
    }

    // overrides

    @Override
    protected Integer doInBackground (SwitchCommand ... params) {
        return saveTimer(params);
    }

    @Override
    protected void onPostExecute (Integer result) {
        finishSave(result);
    }

    @Override
    protected void onPreExecute () {
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        activity.timerProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgressUpdate (SwitchCommand ... commands) {
        updateTimerList(commands);
    }
}
