package com.belnonix.smarthome;

/**
 * A class for storing a switch's timer properties.
 */
class Timer {
    final RemoteActivity activity;

    /**
     * index is 0 for timers loaded from the device, and the switch's list position for timers
     * added by TimerSaveTask.
     */
    int index;
    int switchId;
    int hour;
    int minute;
    int weekday;
    boolean on;

    /**
     * Instantiate a new timer.
     *
     * @param activity the parent activity
     */
    Timer (RemoteActivity activity) {
        this.activity = activity;
    }
}
