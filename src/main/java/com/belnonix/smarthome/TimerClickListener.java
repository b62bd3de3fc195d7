package com.belnonix.smarthome;

import android.view.View;

/**
 * A class for processing a click on a timer list item image.
 */
class TimerClickListener implements View.OnClickListener {
    final TimerAdapter adapter;

    private final int position;

    /**
     * Instantiates a new timer item's click listener.
     *
     * @param adapter the timer list view adapter
     * @param position the switch position in the list
     */
    TimerClickListener (
            TimerAdapter adapter,
            int position
        ) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Uses the main progress bar as the busy flag, so the editor cannot open while a task shows
     * that bar.
     */
    @Override
    public void onClick (View v) {
        if (adapter.activity.progressBar.isShown()) {                   // if busy,
            return;                                                     // ignore clicking
        }

        // show the timer editor
        adapter.activity.showTimerEditor(position);
    }
}
