/*
 * Orders remote devices by ascending numeric type, then by name with case-sensitive
 * String.compareTo. So type 1 precedes type 2, and within one type "Lamp" precedes "lamp".
 */
package com.belnonix.smarthome;

import java.util.Comparator;

class DeviceComparator implements Comparator<RemoteDevice> {

	final RemoteActivity activity;
	
	DeviceComparator(RemoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public int compare(RemoteDevice item1, RemoteDevice item2) {
		if (item1.type < item2.type) {
			return -1;
		} else if (item1.type > item2.type) {
			return 1;
		}
		return item1.name.compareTo(item2.name);
	}
}
