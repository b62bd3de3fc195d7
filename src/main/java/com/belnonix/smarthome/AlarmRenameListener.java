/*
 * Click handler for a row's rename icon that opens the activity's rename dialog with the row's
 * position and current name.
 */
package com.belnonix.smarthome;

import android.view.View;

class AlarmRenameListener implements View.OnClickListener
{
    final AlarmNameAdapter  adapter;
    private final int       position;
    private final AlarmNameItem item;

    AlarmRenameListener(AlarmNameAdapter parent, int position, AlarmNameItem item)
    {
        adapter = parent;
        this.position = position;
        this.item = item;
    }

    public void onClick(View view)
    {
        // Clicks are ignored while the progress view is shown, which the alarm tasks do from
        // onPreExecute until their result is handled.
        if (!adapter.activity.progress.isShown())
            adapter.activity.showRenameDialog(position, item.name);
    }
}
