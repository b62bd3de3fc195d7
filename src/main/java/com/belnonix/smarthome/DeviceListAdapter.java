/*
 * Shows each DeviceEntry as a device_item row with its name and a delete control. Rows are
 * recycled, so every bind sets the name and a fresh delete listener carrying that row's current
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

class DeviceListAdapter extends ArrayAdapter<DeviceEntry> {
    
    final DeviceActivity activity;
    final List<DeviceEntry> items;
    
    public DeviceListAdapter(DeviceActivity activity, Context context, int resource, List objects) {
        super(context, resource, objects);
        this.activity = activity;
        // ArrayAdapter keeps a reference to this same list, so items and the superclass's data
        // stay in step.
        this.items = objects;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // convertView is a recycled row. A new row is inflated only when none is offered, with
        // attachToRoot false because the ListView adds it itself.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.device_item, parent, false);
        }
        DeviceEntry item = items.get(position);
        if (item != null) {
            ((TextView)view.findViewById(R.id.device_remote_name)).setText(item.name);
            // Replaced on each bind; otherwise a recycled row would keep a listener holding
            // another row's position.
            view.findViewById(R.id.device_remote_delete).setOnClickListener(
                    new DeviceItemDeleteClickListener(this, position));
        }
        return view;
    }
}
