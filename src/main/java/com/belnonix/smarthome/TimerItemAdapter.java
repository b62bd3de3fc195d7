/*
 * Renders each Timer in the timer editor list. Each row has a numbered title with the timer's on
 * or off action, the days it runs decoded from the weekday bits, a 12-hour time with am or pm, and
 * a delete button. The button's TimerDeleteClickListener ignores clicks while timerProgressBar is
 * shown and otherwise asks the activity to confirm deleting the timer at that position.
 */
package com.belnonix.smarthome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * A class providing the timer list view.
 */
class TimerItemAdapter extends ArrayAdapter<Timer> {
    final RemoteActivity activity;

    final List<Timer> items;

    /**
     * Instantiates a new timer array adapter.
     *
     * @param activity the parent activity
     * @param context the context
     * @param textViewResourceId the text view resource id
     * @param items the items
     */
    public TimerItemAdapter (RemoteActivity activity, Context context, int textViewResourceId, List<Timer> items) {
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
            v = vi.inflate(R.layout.timer_item, parent, false);
        }

        Timer item = items.get(position);
        if (item != null) {
            TextView tv = v.findViewById(R.id.timer_mode);
            // Rows are numbered from 1, so position 0 is titled "<timer_title> 1 - <on or off>".
            String mode =
                    activity.getString(R.string.timer_title) +
                            " " + (position + 1) +
                            " - " + activity.getString(item.on ?
                            R.string.timer_switch_on :
                            R.string.timer_switch_off);
            tv.setText(mode);

            tv = v.findViewById(R.id.timer_weekday);
            // Only the exact value 128 means every day. If other bits are set along with 128, the
            // else branch runs and the 128 bit itself adds no name.
            if (item.weekday == 128) {                                  // every day
                tv.setText(R.string.everyday);
            } else {
                // Sunday (0x40) is tested first so it leads the list, followed by Monday (1)
                // through Saturday (0x20). For example, weekday 65 (0x41) gives "Sun Mon".
                String weekdayNames =
                        ((item.weekday & 0x40) == 0) ? // add weekday names
                                "" :
                                activity.getString(R.string.sun) + " ";
                weekdayNames +=
                        ((item.weekday & 1) == 0) ?
                                "" :
                                activity.getString(R.string.mon) + " ";
                weekdayNames +=
                        ((item.weekday & 2) == 0) ?
                                "" :
                                activity.getString(R.string.tue) + " ";
                weekdayNames +=
                        ((item.weekday & 4) == 0) ?
                                "" :
                                activity.getString(R.string.wed) + " ";
                weekdayNames +=
                        ((item.weekday & 8) == 0) ?
                                "" :
                                activity.getString(R.string.thu) + " ";
                weekdayNames +=
                        ((item.weekday & 0x10) == 0) ?
                                "" :
                                activity.getString(R.string.fri) + " ";
                weekdayNames +=
                        ((item.weekday & 0x20) == 0) ?
                                "" :
                                activity.getString(R.string.sat) + " ";
                // Each name is added with a trailing space, which trim removes. A weekday of 0
                // matches no bit and shows empty text.
                tv.setText(weekdayNames.trim());
            }

            tv = v.findViewById(R.id.timer_time);
            // hour % 12 maps 0 and 12 to 12, and hour / 12 picks am for hours 0 to 11 and pm
            // otherwise. For example, hour 0 and minute 5 give "12:05 am", and hour 13 and minute
            // 5 give "1:05 pm". Locale.ENGLISH is used for the number formatting, and %02d pads
            // the minute to two digits.
            tv.setText(String.format(
                    Locale.ENGLISH,
                    "%d:%02d %s",
                    (item.hour % 12) == 0 ? 12 : (item.hour % 12),
                    item.minute,
                    activity.getString((item.hour / 12) == 0 ?
                            R.string.am :
                            R.string.pm)
                ));

            Button button = v.findViewById(R.id.timer_delete);
            // The delete button passes this row's position, which is an index into this adapter's
            // items.
            button.setOnClickListener(new TimerDeleteClickListener(this, position));
        }

        return v;
    }
}
