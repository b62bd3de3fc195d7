/*
 * Sorts timers by hour, then minute, and at equal times puts on timers before off timers. For
 * example, the order is 07:30 on, 07:30 off, then 08:00 on.
 */
package com.belnonix.smarthome;

import java.util.Comparator;

class ScheduleComparator implements Comparator<Timer> {

	final RemoteActivity activity;
	
	ScheduleComparator(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(Timer item1, Timer item2) {
		if (item1.hour < item2.hour) {
			return -1;
		} else if (item1.hour > item2.hour) {
			return 1;
		}
		if (item1.minute < item2.minute) {
			return -1;
		} else if (item1.minute > item2.minute) {
			return 1;
		}
		return item1.on == item2.on ? 0 : ((item1.on) ? -1 : 1);
	}
}
