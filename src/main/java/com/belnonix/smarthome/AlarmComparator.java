package com.belnonix.smarthome;

import java.util.Comparator;

/**
 * A class for ordering the list of remotes.
 */
class AlarmComparator implements Comparator<AlarmNameItem> {
    final AlarmActivity activity;

    /**
     * Instantiate the comparator.
     *
     * @param activity the parent activity
     */
    AlarmComparator (AlarmActivity activity) {
        this.activity = activity;
    }

    /**
     * Compares two alarm items by type, then by name.
     *
     * @param o1 the first alarm item
     * @param o2 the second alarm item
     *
     * @return a negative number if o1 precedes o2, a positive number if o1 succeeds o2, and 0 if they are equal
     */
    public int compareAlarms (AlarmNameItem o1, AlarmNameItem o2) {
        // Types are compared explicitly rather than subtracted, which could overflow for far-apart
        // values. Equal types fall back to String.compareTo, which is case-sensitive and throws on
        // a null name.
        return (o1.type < o2.type) ? -1 : (o1.type > o2.type ? 1 :
                o1.name.compareTo(o2.name));
    }

    @Override
    public int compare (AlarmNameItem o1, AlarmNameItem o2) {
        return compareAlarms(o1, o2);
    }
}
