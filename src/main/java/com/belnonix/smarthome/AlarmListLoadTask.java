/*
 * Loads the current console's alarm list by querying alarm indexes one at a time and turning
 * matching replies into AlarmEntry rows. doInBackground runs scanAlarms, which calls queryAlarm
 * for each index. parseAlarmInfo matches each alarm line against devices stored in prefs and
 * publishes a match, and onProgressUpdate appends it to the activity's alerts on the UI thread.
 * onPreExecute clears the list and shows progress; onPostExecute hides progress, then either sorts
 * and refreshes the list or shows an error toast.
 */
package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.belnonix.client.NetworkHelper;
import com.belnonix.client.TutkSession;

import java.util.Collections;

class AlarmListLoadTask extends AsyncTask<Void, AlarmEntry, Integer>
{
    final AlarmActivity activity;

    AlarmListLoadTask(AlarmActivity parent)
    {
        activity = parent;
    }

    /**
     * Returns the send error if negative. Otherwise it returns parseAlarmInfo's code: 1 for an
     * alarm line, 2 for OK, 3 for ERR, -1 for anything else. It returns 0 when parse is false.
     */
    private int queryAlarm(int index, boolean parse)
    {
        int result;
        // This 100 ms pause runs before every query, so a full scan of 256 indexes spends at least
        // 25.6 s in sleeps, plus any retries.
        SystemClock.sleep(100);

        // Example: console slot 3 and index 7 give "console_list_alarm":"3,7".
        String command = "\"console_list_alarm\":\"" + activity.console.slot + "," + index + "\"";
        String[] resp = new String[1];
        int error = TutkSession.sendCommandReply(activity.uid, activity.password, command, resp);

        if (error < 0)
            result = error;
        else if (parse)
            result = parseAlarmInfo(resp[0]);
        else
            result = 0;

        return result;
    }

    /**
     * Returns 1 for any +ALARMINFO line, whether or not it matches a stored device. Example:
     * "+ALARMINFO:4,ab12, 10:30" gives type 4, id "ab12" and time "10:30" after the trim.
     */
    private int parseAlarmInfo(String response)
    {
        int status = 1;

        try {
            if (response.startsWith("+ALARMINFO:")) {
                String[] items = response.substring("+ALARMINFO:".length()).split(",");
                // A non-numeric type, a missing id field or a null response throws a
                // RuntimeException, which the catch turns into -1.
                int type = Integer.parseInt(items[0]);
                String id = items[1];
                // The time field is optional; a reply with only two fields gives an empty time.
                String time = (items.length >= 3) ? items[2].trim() : "";

                String prefix = "console@" + activity.console.code + "@";
                String typePrefix = prefix + "type@";
                String idPrefix = prefix + "id@";
                // Stored devices are read under keys built from the console code, such as prefix
                // plus "type@0", for indexes 0 up to the stored count; a count of 0 matches
                // nothing.
                int count = activity.prefs.getInt(prefix + "count", 0);

                for (int j = 0; j < count; j++) {
                    int storedType = activity.prefs.getInt(typePrefix + j, 0);

                    // Both the type and the id must match, and the id comparison ignores case.
                    if (type == storedType && id.equalsIgnoreCase(activity.prefs.getString(idPrefix + j, ""))) {
                        // A matching device of a different mode is not published, but the loop
                        // still stops at this first match.
                        if (NetworkHelper.getDeviceType(type) == activity.activityMode) {
                            AlarmEntry entry = new AlarmEntry(activity);
                            entry.type = type;
                            entry.name = activity.prefs.getString(prefix + "name@" + j, "");
                            entry.time = time;
                            // publishProgress hands the entry to onProgressUpdate on the UI
                            // thread, so alerts is changed only there and not on the worker
                            // thread.
                            publishProgress(entry);
                        }

                        break;
                    }
                }
            }
            else if (response.equals("OK"))
                status = 2;
            else if (response.equals("ERR"))
                status = 3;
            else
                status = -1;
        }
        catch (RuntimeException exc) {
            exc.printStackTrace();
            status = -1;
        }

        return status;
    }

    protected Integer scanAlarms(Void... value)
    {
        // Each index gets one retry. Example: if index 4 gives -1 and then 1, the scan goes on; 2
        // on the retry ends it with 1; any other value twice ends it with -4.
        for (int j = 0; j <= 255; j++) {
            int error = queryAlarm(j, true);

            if (error != 1) {
                // "OK" marks the end of the list
                if (error == 2)
                    return 1;

                // query the same index once more before giving up
                error = queryAlarm(j, true);

                if (error != 1)
                    return (error == 2) ? 1 : -4;
            }
        }

        // Reached only when all 256 indexes returned alarm lines and no OK came.
        return 0;
    }

    protected void handleScanResult(Integer result)
    {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(View.GONE);

        if (result >= 0) {
            // Entries are sorted only after the whole scan, so while the scan runs they appear in
            // the order they arrived.
            Collections.sort(activity.alerts, new AlarmEntryComparator(this));
            activity.alertAdapter.notifyDataSetChanged();
        }
        else
            TutkSession.showErrorToast(activity.context, result);
    }

    protected void addEntry(AlarmEntry... values)
    {
        // Only the first value is added; parseAlarmInfo publishes a single entry per call.
        activity.alerts.add(values[0]);
    }

    @Override
    protected Integer doInBackground(Void... value)
    {
        return scanAlarms(value);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        handleScanResult(result);
    }

    @Override
    protected void onPreExecute()
    {
        // The previous list is emptied on the UI thread before the scan starts, so this run's
        // entries are not mixed with an earlier load.
        activity.alerts.clear();
        activity.alertAdapter.notifyDataSetChanged();

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgressUpdate(AlarmEntry... values)
    {
        addEntry(values);
    }
}
