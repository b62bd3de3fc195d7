/*
 * Replacement for the P2P SDK (not the vendor's code), written from TutkSession's calls: the RDT
 * module. TutkSession never creates an RDT channel (its text exchange runs over IOTCAPIs channel
 * 0), so there is nothing to exit or destroy.
 */
package com.tutk.IOTC;

public class RDTAPIs {
    /**
     * max is ignored here, while the SDK limits how many RDT channels may exist.
     */
    public static void RDT_Set_Max_Channel_Number(int max) {
    }

    public static int RDT_Initialize() {
        return 0;
    }

    public static int RDT_DeInitialize() {
        return 0;
    }

    public static int RDT_Create_Exit(int sid, int channel) {
        return 0;
    }

    public static int RDT_Destroy(int rdtId) {
        return 0;
    }
}
