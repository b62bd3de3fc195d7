/*
 * Click handler that calls MainActivity.showSetupMenu on every click, with no progress check, so
 * repeated clicks call it again.
 */
package com.belnonix.smarthome;

import android.view.View;

/**
 * Opens MainActivity's setup menu from whatever view it is attached to.
 */
class MainSetupClickListener implements View.OnClickListener {
    
    final MainActivity activity;
    
    MainSetupClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        activity.showSetupMenu();
    }
}
