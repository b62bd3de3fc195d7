/*
 * Binds each RemoteDevice to a remote_timer row. The row shows the device name, a timer icon
 * chosen from item.on, and text saying whether the device has timers. The row's button gets a
 * TimerClickListener, which ignores clicks while the progress bar is shown and otherwise opens the
 * timer editor for that position. The timerCount read here is filled by SwitchStatusTask and
 * changed by TimerSaveTask.
 */
package com.belnonix.smarthome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * A class providing the timers list view.
 */
class TimerAdapter extends ArrayAdapter<RemoteDevice> {
    final RemoteActivity activity;

    final List<RemoteDevice> items;

    /**
     * Instantiates a new timer switch list view adapter.
     *
     * @param activity the parent activity
     * @param context the context
     * @param textViewResourceId the text view resource id
     * @param items the items
     */
    public TimerAdapter (RemoteActivity activity, Context context, int textViewResourceId, List<RemoteDevice> items) {
        super(context, textViewResourceId, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.remote_timer, parent, false);
        }

        RemoteDevice item = items.get(position);
        if (item != null) {
            TextView tv = v.findViewById(R.id.remote_timer_name);
            tv.setText(item.name);

            // The tv variable is reused to point at the state text view of the same row.
            tv = v.findViewById(R.id.remote_timer_state);
            int icon = item.on ?
                    R.drawable.icon_timer_on :
                    R.drawable.icon_timer_off;
            // The icon goes on the left side of the text; the zeros leave the top, right and
            // bottom sides without a drawable.
            tv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            // Only a count of exactly 0 gives the "none" text. Any other value, including a
            // negative one, gives the "set" text.
            tv.setText((item.timerCount == 0) ?
                    R.string.remote_timer_none :
                    R.string.remote_timer_set);

            ImageView iv = v.findViewById(R.id.remote_timer_set);
            iv.setOnClickListener(new TimerClickListener(this, position));
        }

        return v;
    }
}
