package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.belnonix.client.TutkSession;

/**
 * A task for setting a light switch.
 */
class SwitchSetTask extends AsyncTask<SwitchCommand,RemoteDevice,Integer> {
    final RemoteActivity activity;

    /**
     * Set from the command in the background and read in the UI callbacks, which write back and
     * redraw the same device.
     */
    private int index = 0;

    /**
     * Instantiates a new switch set task.
     *
     * @param activity the parent activity
     */
    SwitchSetTask (RemoteActivity activity) {
        this.activity = activity;
    }

    /**
     * Parses the set command result.
     *
     * @param status the status
     * @param device a destination object for the parsed status
     * @param command the parameterized properties
     *
     * @return 0 if successful, or an error code if not
     */
    private int parseSetResult (
            String status,
            RemoteDevice device,
            SwitchCommand command
        ) {
        // Any reply that is not a three-field "+SWITCHSTS:" for this switch id, including "ERR",
        // gives -4.
        if (status.startsWith("+SWITCHSTS:")) {                          // if device status received
            try {
                String[] parts = status.substring("+SWITCHSTS:"         // strip prefix
                        .length())
                        .split(",");
                if ((parts.length == 3) &&
                        (Integer.parseInt(parts[0]) == device.switchId)) {
                    int pins = Integer.parseInt(parts[1]);              // store the status
                    device.level = Integer.parseInt(parts[2]);
                    device.local = (pins & 0xf) == 1;
                    device.on = (pins & 0x10) == 16;
                    // The device fields are updated before the comparison, so a -9 result still
                    // stores the state the device reported. mode must match level, on must match
                    // local, and enabled must match on.
                    return ((device.level != command.mode) ||           // test the status
                            (device.local != command.on) ||
                            (device.on != command.enabled)) ?
                            -9 :                                        // status differs from the request
                            0;                                          // success
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return -4;
    }

    /**
     * Instructs the device to set a switch.
     *
     * @param params the parameterized properties
     *
     * @return the result as an error code (or 0 for success)
     */
    protected Integer setSwitch (SwitchCommand ... params) {
        String command;
        int result;

        index = params[0].index;

        // create the command
        RemoteDevice device =                                           // get the current switch data
                activity.devices.get(index);
        // Example: switch 5, enabled true, on false and mode 3 give "set_switch":"5,16,3". The
        // middle value uses the same bits that parseSetResult reads back.
        command = "\"set_switch\":\"" +
                device.switchId +
                "," + ((params[0].enabled ? 16 : 0) +
                (params[0].on ? 1 : 0)) +
                "," + params[0].mode +
                "\"";

        result = TutkSession.sendCommand(                               // send the command
                activity.uid,
                activity.password,
                command
            );
        // Only a result of 1 triggers the read-back. A result of 2 becomes -8, and any other value
        // is returned unchanged.
        if (result == 1) {                                              // if sent, wait for execution
            SystemClock.sleep(1100);                                    // 1100 ms

            // read back the new light switch status
            command = "\"get_switch\":\"" +
                    device.switchId + "\"";
            String[] reply = new String[1];
            result = TutkSession.sendCommandReply(
                    activity.uid,
                    activity.password,
                    command,
                    reply
                );
            // A negative read result is returned as is; otherwise the reply decides between 0, -9
            // and -4.
            if (result >= 0) {                                          // if command processed,
                result =                                                // check the new status
                        parseSetResult(
                                reply[0],
                                device,
                                params[0]
                            );
            }
        } else if (result == 2) {                                       // all queue slots are full
            result = -8;
        }
        // Published on every path, including failures, so the UI callback always stores the device
        // object back.
        publishProgress(device);                                        // show the updated switch
        return result;
    }

    /**
     * Completes the set switch task.
     *
     * @param result the result
     */
    protected void finishSet (Integer result) {
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );

        // editingTimer selects which progress bar onPreExecute showed, so the same one is hidden
        // here. In the editor, the power icon follows the device's on flag.
        if (activity.editingTimer) {                                    // if editing timer,
            activity.timerProgressBar.setVisibility(View.GONE);
            int icon = activity.devices.get(index).on ?
                    R.drawable.icon_switch_on :
                    R.drawable.icon_switch_off;
            activity.timerPowerIcon.setImageResource(icon);
        } else {
            activity.progressBar.setVisibility(View.GONE);
        }
        BaseAdapter adapter = (BaseAdapter) activity.deviceList.getAdapter();
        adapter.notifyDataSetChanged();

        // Only negative codes show a toast.
        if (result < 0) {
            TutkSession.showErrorToast(
                    activity.context,
                    result
                );
        }
    }

    /**
     * Stores a switch's updated status.
     *
     * @param devices the devices
     */
    protected void updateSwitch (RemoteDevice ... devices) {
        activity.devices.set(index, devices[0]);
    }

    // overrides

    @Override
    protected Integer doInBackground (SwitchCommand ... params) {
        return setSwitch(params);
    }

    @Override
    protected void onPostExecute (Integer result) {
        finishSet(result);
    }

    @Override
    protected void onPreExecute () {
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        if (activity.editingTimer) {                                    // if editing the timer,
            activity.timerProgressBar.setVisibility(View.VISIBLE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onProgressUpdate (RemoteDevice ... devices) {
        updateSwitch(devices);
    }
}
