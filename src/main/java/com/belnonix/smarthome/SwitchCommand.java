package com.belnonix.smarthome;

/**
 * A class for specifying command parameters.
 */
class SwitchCommand {
    final RemoteActivity activity;

    /**
     * enabled, mode, on and index feed SwitchSetTask. action, hour, minute and weekday feed
     * TimerSaveTask, where action 1 adds and 2 deletes.
     */
    boolean enabled;
    int mode;
    boolean on;
    int index;

    int action;
    int hour;
    int minute;
    int weekday;

    /**
     * Instantiate a new switch set task's parameters.
     *
     * @param activity the parent activity
     */
    SwitchCommand (RemoteActivity activity) {
        this.activity = activity;
    }
}
