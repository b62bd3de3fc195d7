/*
 * Replacement for the P2P SDK (not the vendor's code): the session information that
 * IOTCAPIs.IOTC_Session_Check takes. TutkSession reads none of it.
 */
package com.tutk.IOTC;

/**
 * Has no fields, while the SDK's class holds the session's mode, UID and remote address.
 */
public class St_SInfo {
}
