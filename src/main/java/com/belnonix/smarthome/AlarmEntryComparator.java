/*
 * Orders alarm entries by ascending device type and then by name, using case-sensitive
 * String.compareTo; the stored task field is not read.
 */
package com.belnonix.smarthome;

import java.util.Comparator;

class AlarmEntryComparator implements Comparator
{
    final AlarmListLoadTask task;

    AlarmEntryComparator(AlarmListLoadTask parent)
    {
        task = parent;
    }

    public int compareEntries(AlarmEntry first, AlarmEntry second)
    {
        // Example: types 2 and 5 give -1 before names are compared; equal types fall through to
        // the name comparison.
        return (first.type < second.type) ? -1 : (first.type > second.type) ? 1 :
                first.name.compareTo(second.name);
    }

    @Override
    public int compare(Object first, Object second)
    {
        return compareEntries((AlarmEntry) first, (AlarmEntry) second);
    }
}
