/*
 * Forwards any click on the view it is attached to into AlarmActivity.onBackPressed, the handler
 * the back key also reaches.
 */
package com.belnonix.smarthome;

import android.view.View;

class AlarmBackClickListener implements View.OnClickListener {
    
    final AlarmActivity activity;
    
    AlarmBackClickListener(AlarmActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
