/*
 * Holds the IP address and name taken from a gateway's broadcast.
 */
package com.belnonix.smarthome;

class GatewayInfo {
    
    final DeviceActivity activity;
    
    String ip;
    String name;
    
    GatewayInfo(DeviceActivity activity) {
        this.activity = activity;
    }
}
