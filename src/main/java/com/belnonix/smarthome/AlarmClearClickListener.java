/*
 * Click handler for the alert list's clear button that only asks AlarmActivity to show its
 * confirmation dialog; the clear itself is not started here.
 */
package com.belnonix.smarthome;

import android.view.View;

/**
 * A class for listening for clicks on the clear button of the alert list.
 */
class AlarmClearClickListener implements View.OnClickListener {
    final AlarmActivity activity;

    /**
     * Instantiates a new clear button click listener.
     *
     * @param activity the parent activity
     */
    AlarmClearClickListener (AlarmActivity activity) {
        // One listener keeps its activity for all clicks on the button.
        this.activity = activity;
    }

    @Override
    public void onClick (View v) {
        // Clicks while the progress bar is visible are dropped without any message; otherwise only
        // the dialog is shown here.
        if (!activity.progress.isShown()) {                             // if not busy,
            activity.showClearDialog();                                 // confirm the clear operation
        }
    }
}
