/*
 * A mutable record of one device: list position, gateway index, type, id, display name and icon.
 */
package com.belnonix.smarthome;

class DeviceEntry {
    
    final DeviceActivity activity;
    
    int position;
    int index;
    int type;
    String id;
    String name;
    String icon;
    
    DeviceEntry(DeviceActivity activity) {
        this.activity = activity;
    }
}
