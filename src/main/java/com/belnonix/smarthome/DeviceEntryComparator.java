/*
 * Orders device entries by ascending type and then by name, using case-sensitive String.compareTo;
 * the stored activity field is not read.
 */
package com.belnonix.smarthome;

import java.util.Comparator;

class DeviceEntryComparator implements Comparator
{
    final DeviceActivity activity;

    DeviceEntryComparator(DeviceActivity parent)
    {
        activity = parent;
    }

    public int compareEntries(DeviceEntry first, DeviceEntry second)
    {
        // Names are compared only when the types are equal. Example: types 1 and 1 with names
        // "Door" and "door" give a negative result.
        return (first.type < second.type) ? -1 : (first.type > second.type) ? 1 :
                first.name.compareTo(second.name);
    }

    @Override
    public int compare(Object first, Object second)
    {
        return compareEntries((DeviceEntry) first, (DeviceEntry) second);
    }
}
