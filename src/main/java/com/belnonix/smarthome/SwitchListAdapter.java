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
 * A class providing the switch list view.
 */
class SwitchListAdapter extends ArrayAdapter<RemoteDevice> {
    final RemoteActivity activity;
    final List<RemoteDevice> items;

    /**
     * Instantiates a new switch array adapter.
     *
     * @param activity the parent activity
     * @param context the context
     * @param textViewResourceId the text view resource id
     * @param items the items
     */
    public SwitchListAdapter (RemoteActivity activity, Context context, int textViewResourceId, List<RemoteDevice> items) {
        super(context, textViewResourceId, items);
        this.activity = activity;
        this.items = items;
    }

    /**
     * Rows are recycled, so a null item leaves the previous row's name and icon.
     */
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.remote_set, parent, false);
        }

        RemoteDevice item = items.get(position);
        if (item != null) {
            TextView tv = v.findViewById(R.id.remote_set_name);
            tv.setText(item.name);

            ImageView iv = v.findViewById(R.id.remote_set_set);
            // The icon follows local, the same flag the click listener toggles and SwitchSetTask
            // checks against the request.
            iv.setImageResource(item.local ?
                    R.drawable.icon_switch_on :
                    R.drawable.icon_switch_off);
            // The image view is handed over so the click can change the icon before the device
            // answers.
            iv.setOnClickListener(new SwitchClickListener(this, iv, item, position));
        }

        return v;
    }
}
