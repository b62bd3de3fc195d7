/*
 * Builds the rows of the dimmer list. Each row reuses or inflates the remote_dimmer layout, shows
 * the device name, picks one of nine level icons from the device's level, and attaches a
 * DimmerClickListener. That listener ignores clicks while the activity's progress bar is shown,
 * and otherwise opens the dimmer dialog for the row's position and current level.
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
 * A class providing the dimmers list view.
 */
class DimmerAdapter extends ArrayAdapter<RemoteDevice> {
    /**
     * DimmerClickListener reaches the activity through this field to read progressBar and to call
     * showDimmerDialog.
     */
    final RemoteActivity activity;
    final List<RemoteDevice> items;

    /**
     * Instantiates a new dimmer list view adapter.
     *
     * @param activity the parent activity
     * @param context the context
     * @param textViewResourceId the text view resource id
     * @param items the items
     */
    public DimmerAdapter (RemoteActivity activity, Context context, int textViewResourceId, List<RemoteDevice> items) {
        super(context, textViewResourceId, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A null convertView means there is no recycled row to reuse. Inflating with attach set to
        // false leaves adding the row to the list view.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.remote_dimmer, parent, false);
        }

        RemoteDevice item = items.get(position);
        if (item != null) {
            TextView tv = v.findViewById(R.id.remote_dimmer_name);
            tv.setText(item.name);

            ImageView iv = v.findViewById(R.id.remote_dimmer_state);
            // Levels 1 to 8 each get their own icon. Any other value, such as 0, a negative number
            // or 9, falls to the default and shows icon_dimmer_0.
            switch (item.level) {
            case 1:
                iv.setImageResource(R.drawable.icon_dimmer_1);
                break;
            case 2:
                iv.setImageResource(R.drawable.icon_dimmer_2);
                break;
            case 3:
                iv.setImageResource(R.drawable.icon_dimmer_3);
                break;
            case 4:
                iv.setImageResource(R.drawable.icon_dimmer_4);
                break;
            case 5:
                iv.setImageResource(R.drawable.icon_dimmer_5);
                break;
            case 6:
                iv.setImageResource(R.drawable.icon_dimmer_6);
                break;
            case 7:
                iv.setImageResource(R.drawable.icon_dimmer_7);
                break;
            case 8:
                iv.setImageResource(R.drawable.icon_dimmer_8);
                break;
            default:
                iv.setImageResource(R.drawable.icon_dimmer_0);
                break;
            }

            // A recycled row may have shown another device, so a new listener bound to this
            // position and item replaces the old one on every bind.
            ImageView button = v.findViewById(R.id.remote_dimmer_set);
            button.setOnClickListener(new DimmerClickListener(this, position, item));
        }

        return v;
    }
}
