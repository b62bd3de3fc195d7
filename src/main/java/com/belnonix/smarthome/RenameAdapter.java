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
 * A class providing the rename switch list view.
 */
class RenameAdapter extends ArrayAdapter<RemoteDevice> {
    final RemoteActivity activity;
    final List<RemoteDevice> items;

    /**
     * Instantiates a new rename list view model.
     *
     * @param activity the parent activity
     * @param context the context
     * @param textViewResourceId the text view resource id
     * @param items the items
     */
    public RenameAdapter (RemoteActivity activity, Context context, int textViewResourceId, List<RemoteDevice> items) {
        super(context, textViewResourceId, items);
        this.activity = activity;
        this.items = items;
    }

    /**
     * Binds one rename row. Rows are recycled, so a null item leaves the earlier row's name in
     * place.
     */
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) activity.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with the parent but not attached; the list adds the row itself.
            v = vi.inflate(R.layout.remote_rename, parent, false);
        }

        RemoteDevice item = items.get(position);
        if (item != null) {
            TextView tv = v.findViewById(R.id.remote_rename_name);
            tv.setText(item.name);

            ImageView iv = v.findViewById(R.id.remote_rename_set);
            // A fresh listener per bind ties the icon to the row's current position and item.
            iv.setOnClickListener(new RenameClickListener(this, position, item));
        }

        return v;
    }
}
