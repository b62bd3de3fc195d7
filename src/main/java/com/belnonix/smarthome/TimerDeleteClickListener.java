package com.belnonix.smarthome;

import android.view.View;

/**
 * A class for processing a timer's delete image.
 */
class TimerDeleteClickListener implements View.OnClickListener {
    final TimerItemAdapter adapter;

    private final int position;

    /**
     * Instantiates a new timer item's delete listener.
     *
     * @param adapter the timer item list view adapter
     * @param position the timer item's position in the list
     */
    TimerDeleteClickListener (
            TimerItemAdapter adapter,
            int position
        ) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick (View v) {
        // Checks the timer editor's progress bar, which TimerSaveTask and SwitchSetTask show while
        // the editor is open, rather than the main one.
        if (adapter.activity.timerProgressBar.isShown()) {              // if busy,
            return;                                                     // ignore clicking
        }

        adapter.activity.confirmDelete(position);                       // confirm deleting the timer item
    }
}
