package com.belnonix.smarthome;

/**
 * Slot, type, code and display name for one row of the rename list.
 */
class AlarmNameItem
{
    final AlarmActivity activity;

    int     slot;
    int     type;
    String  code;
    String  name;

    AlarmNameItem(AlarmActivity parent)
    {
        activity = parent;
    }
}
