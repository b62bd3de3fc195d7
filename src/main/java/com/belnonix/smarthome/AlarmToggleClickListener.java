package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

/**
 * A class for listening for clicks on the toggle button.
 */
class AlarmToggleClickListener implements View.OnClickListener {
    final AlarmActivity activity;

    /**
     * Instantiates a new alarm toggle click listener.
     *
     * @param activity the activity
     */
    AlarmToggleClickListener (AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick (View v) {
        // A visible progress bar drops the click silently; a refresh in progress shows a toast
        // instead.
        if (!activity.progress.isShown()) {                             // if not busy,
            if (activity.refreshing) {                                  // if refreshing,
                Toast.makeText(                                         // notify the user
                        activity.context,
                        R.string.alarm_set_busy,
                        Toast.LENGTH_SHORT
                    ).show();
                return;

            }
            // The icon and the task both use the inverse of activity.armed, so the icon shows
            // the requested state before the device answers.
            activity.alarmIcon.setImageResource(activity.armed ?        // change user interface
                    R.drawable.icon_switch_off :
                    R.drawable.icon_switch_on);

            // create, and execute the set command
            new AlarmSetTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, !activity.armed);
        }
    }
}
