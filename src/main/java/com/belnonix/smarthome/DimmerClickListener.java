package com.belnonix.smarthome;

import android.view.View;

/**
 * A class for processing a click on a dimmer item list image.
 */
class DimmerClickListener implements View.OnClickListener {
    final DimmerAdapter adapter;
    private final int position;
    private final RemoteDevice item;

    /**
     * Instantiates a new dimmer item's click listener.
     *
     * @param adapter the dimmer list view adapter
     * @param position the dimmer item position
     * @param item the dimmer item
     */
    DimmerClickListener (
            DimmerAdapter adapter,
            int position,
            RemoteDevice item
        ) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    /**
     * Position and item are fixed when the row is bound, but the level is read when the click
     * happens.
     */
    @Override
    public void onClick (View v) {
        // The visible progress bar serves as the busy flag, so clicks during a task are dropped,
        // not queued.
        if (adapter.activity.progressBar.isShown()) {                   // ignore clicking when busy
            return;
        }

        // show the dimmer dialog
        adapter.activity.showDimmerDialog(
                position,
                item.level
            );
    }
}
