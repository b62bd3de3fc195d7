/*
 * Binds AlarmEntry items to alarm_alert rows, filling a name view and a time view for each list
 * position.
 */
package com.belnonix.smarthome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class AlarmEntryAdapter extends ArrayAdapter<AlarmEntry>
{
    final AlarmActivity     activity;
    final List<AlarmEntry>  entries;

    public AlarmEntryAdapter(AlarmActivity parent, Context context, int layout, List entries)
    {
        super(context, layout, entries);

        activity = parent;
        // This is the same list handed to the superclass, so getView reads the list that callers
        // change before they call notifyDataSetChanged.
        this.entries = entries;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View row = view;

        // A recycled row is reused as is; a row is inflated only when none is given, with
        // attachToRoot false because the list view attaches it itself.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.alarm_alert, parent, false);
        }

        AlarmEntry entry = entries.get(position);

        // A null entry skips binding, so the row keeps whatever texts it already had.
        if (entry != null)
        {
            TextView name = row.findViewById(R.id.alarm_id);
            TextView time = row.findViewById(R.id.alarm_time);
            name.setText(entry.name);
            time.setText(entry.time);
        }

        return row;
    }
}
