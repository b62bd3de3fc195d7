/*
 * Carries the IP address and name that discoverGateway fills in for the found gateway.
 */
package com.belnonix.smarthome;

class DeviceInfo { // holds SmartHome device information

	final NetworkActivity activity;
	String ip;
	String name;
	
	DeviceInfo(NetworkActivity activity) {
		this.activity = activity;
	}	
}
