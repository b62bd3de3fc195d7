package com.belnonix.smarthome;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

/**
 * A class for processing a click on a switch list item image.
 */
class SwitchClickListener implements View.OnClickListener {
    final SwitchListAdapter adapter;

    private final ImageView view;
    private final RemoteDevice item;
    private final int position;

    /**
     * Instantiates a new switch item's click listener.
     *
     * @param adapter the switch list view adapter
     * @param view the switch image
     * @param item the switch item
     * @param position the switch item position
     */
    SwitchClickListener (
            SwitchListAdapter adapter,
            ImageView view,
            RemoteDevice item,
            int position
        ) {
        this.adapter = adapter;
        this.view = view;
        this.item = item;
        this.position = position;
    }

    /**
     * Only local is inverted; level and the enabled flag are sent unchanged so the device keeps
     * them.
     */
    @Override
    public void onClick (View v) {
        if (adapter.activity.progressBar.isShown()) { // if busy,
            return;                                   // ignore clicking
        }

        // toggle the switch properties
        boolean on = !item.local;

        // use the new switch properties
        view.setImageResource(on ?
                R.drawable.icon_switch_on :
                R.drawable.icon_switch_off);

        // create and execute a switch set command
        SwitchCommand command = new SwitchCommand(adapter.activity);
        // The icon already shows the requested state; SwitchSetTask compares the read-back state
        // with these values.
        command.index = position;
        command.mode = item.level;
        command.enabled = item.on;
        command.on = on;                                              // store the new switch properties

        SwitchSetTask task = new SwitchSetTask(adapter.activity);
        // The thread-pool executor lets this task run beside other AsyncTasks instead of waiting
        // behind them in the serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, command);
    }
}
