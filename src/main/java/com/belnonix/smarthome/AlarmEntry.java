/*
 * Holds one alert row's device type, display name and time text.
 */
package com.belnonix.smarthome;

class AlarmEntry
{
    final AlarmActivity activity;

    int type;
    String name;
    String time;

    AlarmEntry(AlarmActivity parent)
    {
        activity = parent;
    }
}
