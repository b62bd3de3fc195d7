/*
 * Binds AlarmNameItem entries to alarm_item rows. Each row shows the item's name and wires its
 * rename icon to open the activity's rename dialog for that position.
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

class AlarmNameAdapter extends ArrayAdapter<AlarmNameItem>
{
    final AlarmActivity         activity;
    final List<AlarmNameItem>   entries;

    public AlarmNameAdapter(AlarmActivity parent, Context context, int layout, List entries)
    {
        super(context, layout, entries);

        activity = parent;
        // This is the same list handed to the superclass, so getView and the adapter's count read
        // one backing list.
        this.entries = entries;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View row = view;

        // A row is inflated only when no recycled view is given; a recycled row keeps its views
        // and gets new text and a new listener.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.alarm_item, parent, false);
        }

        AlarmNameItem item = entries.get(position);

        if (item != null)
        {
            TextView name = row.findViewById(R.id.alarm_name);
            name.setText(item.name);

            ImageView rename = row.findViewById(R.id.alarm_rename);
            // A new listener is made on each bind, so a recycled row's icon refers to the current
            // position and item, not to the ones it was first shown with.
            rename.setOnClickListener(new AlarmRenameListener(this, position, item));
        }

        return row;
    }
}
