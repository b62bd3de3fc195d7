/*
 * Per-device state for the remote list, sorted by DeviceComparator and changed by the rename,
 * level and switch listeners.
 */
package com.belnonix.smarthome;

class RemoteDevice {

	int switchId;
	int type;
	int level;
	int deviceId;
	int timerCount;
	boolean on;
	boolean local;
	String name;
	
	final RemoteActivity activity;
	
	RemoteDevice(RemoteActivity activity) {
		this.activity = activity;
	}
}
