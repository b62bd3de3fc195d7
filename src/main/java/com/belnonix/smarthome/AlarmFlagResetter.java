/*
 * Clears the activity's refreshing flag when run; AlarmSetTask posts it ten seconds after a
 * successful set.
 */
package com.belnonix.smarthome;

class AlarmFlagResetter implements Runnable
{
    final AlarmSetTask task;

    AlarmFlagResetter(AlarmSetTask parent)
    {
        task = parent;
    }

    public void run()
    {
        task.activity.refreshing = false;
    }
}
