package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.belnonix.client.TutkSession;

/**
 * A task for collecting dimmer and switch status.
 */
class SwitchStatusTask extends AsyncTask<Void,RemoteDevice,Integer> {
    /**
     * These belong to the background loop, not the later progress callback. index is the device
     * being refreshed, switchId filters timer records in parseTimers, and timerCount counts the
     * records kept for that device.
     */
    private int index = 0;
    private int switchId = 0;
    private int timerCount = 0;

    final RemoteActivity activity;

    /**
     * Instantiates a new device status task.
     *
     * @param activity the parent activity
     */
    SwitchStatusTask (RemoteActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks the device to retrieve a set of timers.
     *
     * @param command the command for retrieving the timer status
     *
     * @return 0 if more timers may follow, 1 if the timer list ended, or an error code
     */
    private int loadTimers (String command) {
        int error;
        String[] reply = new String[1];
        int result = TutkSession.sendCommandReply(
                activity.uid,
                activity.password,
                command,
                reply
            );
        // A negative send result is returned unchanged and a parse exception becomes -4, so the
        // caller's loop ends on any value other than 0.
        if (result < 0) {
            error = result;
        } else {
            try {
                error = parseTimers(reply[0]) ? 0 : 1;
            } catch (RuntimeException e) {
                error = -4;
            }
        }
        return error;
    }

    /**
     * Parses a dimmer or switch status reply.
     *
     * @param status the status
     * @param device a destination object for the parsed status
     *
     * @return true, if successful
     */
    private boolean parseSwitchStatus (
            String status,
            RemoteDevice device
        ) {
        try {
            if (status.startsWith("+SWITCHSTS:")) {                       // if device status received
                String[] parts = status.substring("+SWITCHSTS:".length())
                        .split(",");
                // The reply must hold exactly three fields and name this switch; otherwise
                // false is returned and the refresh stops with -4.
                if ((parts.length == 3) &&
                        (Integer.parseInt(parts[0]) == device.switchId)) {
                    int pins = Integer.parseInt(parts[1]);
                    device.level = Integer.parseInt(parts[2]);
                    // local is true only when the low four bits equal exactly 1, and on follows
                    // bit 0x10. For example pins 17 sets both, pins 16 sets only on, and pins 3
                    // sets neither.
                    device.local = (pins & 0xf) == 1;
                    device.on = (pins & 0x10) == 16;
                    return true;                                        // done
                }
            } else if (status.equals("ERR")) {                          // if the device reported an error
                return true;                                            // done
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses the timer data.
     *
     * @param status the timer status
     *
     * @return true if more timers may follow, false once "OK" ends the list
     */
    private boolean parseTimers (String status) {
        boolean more = true;
        // One reply may carry several records separated by ">". An "OK" record ends the whole
        // timer list, and records after it in the same reply are ignored.
        String[] records = status.split(">");  // split the reply
        for (int i = 0; i < records.length; i++) {
            if (records[i].equals("OK")) {
                more = false;
                break;
            }
            if (records[i].startsWith("+SWITCHTMR:")) {
                String[] fields = records[i].substring("+SWITCHTMR:"    // strip "+SWITCHTMR:" prefix
                        .length())                                      // tokenize timer record
                        .split(",");
                // Records with a field count other than five, or for another switch, are skipped
                // without error. A non-numeric field throws, and loadTimers maps that to -4.
                if ((fields.length == 5) &&
                        (Integer.parseInt(fields[0]) == switchId)) {
                    Timer timer = new Timer(activity);
                    int pins = Integer.parseInt(fields[1]);
                    timer.index = 0;                                    // index is unknown
                    timer.switchId = switchId;
                    timer.hour =
                            Integer.parseInt(fields[2]);                // store timer data
                    timer.minute =
                            Integer.parseInt(fields[3]);
                    timer.weekday =
                            Integer.parseInt(fields[4]);
                    // The 8 bit of pins carries the on flag, the same bit TimerSaveTask adds when
                    // saving a timer.
                    timer.on = (pins & 8) == 8;
                    // Timers are appended to activity.timers; this task does not clear that list
                    // first.
                    activity.timers.add(timer);                         // add to the timer list
                    timerCount++;                                       // increment timer count
                }
            }
        }
        return more;
    }

    /**
     * Reads the status and timers of each switch.
     *
     * @param params the parameters
     *
     * @return the result as an error code (or 0 for success)
     */
    protected Integer refreshSwitches (Void ... params) {
        int error;
        String command;

        index = 0;
        // Switches are refreshed one by one in list order. The first failure, also in the timer
        // requests, returns at once and leaves later switches with their old state.
        while (index < activity.devices.size()) {                       // for each switch
            RemoteDevice device =                                       // get next switch
                    activity.devices.get(index);
            switchId = device.switchId;
            command = "\"get_switch\":\"" +
                    switchId + "\"";                                    // instruct to load switch
            String[] reply = new String[1];
            int result = TutkSession.sendCommandReply(
                    activity.uid,
                    activity.password,
                    command,
                    reply
                );
            if (result < 0) {
                return result;                                          // return the error
            }
            if (!parseSwitchStatus(reply[0], device)) {                 // if failed to parse status
                return -4;                                              // report the error
            }

            timerCount = 0;                                             // load timers for this dimmer
            command = "\"get_switch_timer\":\"" +
                    switchId + "\"";
            // get_switch_timer returns the first batch and each get_extra the next, until a reply
            // holds "OK" or an error ends the loop.
            error = loadTimers(command);                                // load the first set of timers
            while (error == 0) {                                        // until last set of timers loaded
                command = "\"get_extra\":\"\"";                         // load extra timers
                error = loadTimers(command);
            }
            if (error < 0) {
                return error;                                           // report the error
            }

            device.timerCount = timerCount;
            publishProgress(device);                                    // show the updated dimmer
            SystemClock.sleep(100);                                     // 100 ms

            index++;                                                    // increment index
        }
        return 0;                                                       // finished successfully
    }

    /**
     * Completes the dimmer refresh task.
     *
     * @param result the result
     */
    protected void finishRefresh (Integer result) {
        // Undoes the screen flag and the progress bar set in onPreExecute; hiding the bar lets the
        // click listeners act again.
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        activity.progressBar.setVisibility(View.GONE);
        BaseAdapter adapter =
                (BaseAdapter) activity.deviceList.getAdapter();
        adapter.notifyDataSetChanged();
        // Error codes are negative; a result of 0 shows no message.
        if (result < 0) {
            TutkSession.showErrorToast(
                    activity.context,
                    result
                );
        }
    }

    /**
     * Stores a switch's refreshed status.
     *
     * @param devices the switch list
     */
    protected void updateSwitch (RemoteDevice ... devices) {
        activity.devices.set(activity.devices.indexOf(devices[0]), devices[0]);
    }

    // overrides

    @Override
    protected Integer doInBackground (Void ... params) {
        return refreshSwitches(params);
    }

    @Override
    protected void onPostExecute (Integer result) {
        finishRefresh(result);
    }

    @Override
    protected void onPreExecute () {
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgressUpdate (RemoteDevice ... devices) {
        updateSwitch(devices);
    }
}
