package com.belnonix.smarthome;

import android.view.View;

/**
 * A class for processing a switch name.
 */
class RenameClickListener implements View.OnClickListener {
    final RenameAdapter adapter;

    private final int position;
    private final RemoteDevice item;

    /**
     * Instantiates a new switch name's click listener.
     *
     * @param adapter the rename list view adapter
     * @param position the switch name position
     * @param item the switch name
     */
    RenameClickListener (
            RenameAdapter adapter,
            int position,
            RemoteDevice item
        ) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    /**
     * The name passed is read at click time from the item captured when the row was bound.
     */
    @Override
    public void onClick (View v) {
        // The main progress bar doubles as the busy flag, so renaming is refused while a task
        // runs.
        if (adapter.activity.progressBar.isShown()) {                   // if busy,
            return;                                                     // ignore clicking
        }

        // show the rename dialog
        adapter.activity.showRenameDialog(
                position,
                item.name
            );
    }
}
