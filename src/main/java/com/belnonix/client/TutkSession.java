/*
 * Wraps the IOTC, RDT and AV libraries around one process-wide session held in static fields. A
 * connection runs connectByUid, then the password exchange in connectWithPassword, then reliable
 * writes and reads. startClient opens the AV channel that the frame, audio and IO-control calls
 * need. transact bundles connect, one command and disconnect. Negative results are app codes that
 * showErrorToast turns into messages.
 */
package com.belnonix.client;

import android.content.Context;
import android.widget.Toast;

import com.belnonix.smarthome.R;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;

public class TutkSession {
    /**
     * -1 marks no session, RDT channel or AV index. The init flags let disconnect de-initialize
     * only what connectByUid started, and they are cleared before each de-init call so a repeated
     * disconnect skips it.
     */
    private static int sessionId = -1;
    private static int rdtId = -1;
    private static int avIndex = -1;
    private static boolean setupDone = false;
    private static boolean iotcInitialized = false;
    private static boolean rdtInitialized = false;
    private static boolean avInitialized = false;
    private static final Object LOCK = new Object();

    /**
     * Applies the global limits once per process: a 30-second alive timeout and at most 8 sessions
     * and 8 RDT channels.
     */
    public static void configureLimits() {
        if (!setupDone) {
            setupDone = true;
            IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(30);
            IOTCAPIs.IOTC_Set_Max_Session_Number(8);
            RDTAPIs.RDT_Set_Max_Channel_Number(8);
        }
    }

    /**
     * First tears down any previous session and re-initializes all three libraries. It then blocks
     * in IOTC_Connect_ByUID until that returns or stopConnect aborts it. Returns 0 with sessionId
     * set, or a negative app code after a full teardown.
     */
    public static int connectByUid(String uid) {
    int result = 0;
    configureLimits();
    disconnect();
    IOTCAPIs.IOTC_Initialize2(0);
    iotcInitialized = true;
    RDTAPIs.RDT_Initialize();
    rdtInitialized = true;
    AVAPIs.avInitialize(1);
    avInitialized = true;
    int SID = IOTCAPIs.IOTC_Connect_ByUID(uid);
    if (SID >= 0) {
        sessionId = SID;
    } else {
        disconnect();
        // Map IOTC connect errors to the app's error codes
        if (SID == -24) {
            result = -3;
        } else if (SID == -10 || SID == -15 || SID == -19 || SID == -90 || SID == -27) {
            result = -2;
        } else {
            result = -1;
        }
    }
    return result;
}

    // Connect and enter password.
    public static int connectWithPassword(String uid, String password) {
        int ret = 0;
        // The watchdog aborts a connect that runs past 10 seconds; it is interrupted and joined
        // before the password goes out, so it cannot stop a later connect.
        Thread thread = new Thread(new ConnectWatchdog());
        thread.start();
        ret = connectByUid(uid);
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        if (ret >= 0) {
            // The password goes out as raw default-charset bytes, and the reply, at most 128
            // bytes, must be "OK" ignoring case. Any other reply gives -5 and a failed write or
            // read gives -4; any negative result disconnects.
            byte[] pwcmd = password.getBytes();
            if (writeReliable(pwcmd, pwcmd.length)) {
                byte[] response = new byte[128];
                int nread = readData(response, response.length);
                if (nread >= 0) {
                    String resp = new String(response, 0, nread);
                    if (!resp.equalsIgnoreCase("OK")) {
                        ret = -5;
                    }
                } else {
                    ret = -4;
                }
            } else {
                ret = -4;
            }
            if (ret < 0) {
                disconnect();
            }
        }
        return ret;
    }

    /**
     * One-shot command: 1 for an "OK" reply, 2 for "ERR", -4 for other text, or the negative
     * connect code passed through.
     */
    public static int sendCommand(String uid, String password, String command) {
        int ret = 0;
        String[] response = new String[1];
        ret = sendCommandReply(uid, password, command, response);
        if (ret >= 0) {
            ret = response[0].equalsIgnoreCase("OK") ? 1
                    : response[0].equalsIgnoreCase("ERR") ? 2 : -4;
        }
        return ret;
    }

    /**
     * Returns 0 with the reply text in response[0], or a negative code with response untouched.
     * command's character count is sent as its byte length, so it should be single-byte text.
     */
    public static int sendCommandReply(String uid, String password, String command, String[] response) {
        byte[] reply = new byte[1024];
        int len = command.length();
        int replen = transact(uid, password, command.getBytes(), len, reply, reply.length);
        if (replen >= 0) {
            response[0] = new String(reply, 0, replen);
            replen = 0;
        }
        return replen;
    }

    /**
     * Connects with the password, writes the command, reads one reply and always disconnects
     * afterwards. Gives the bytes read (2 for "OK"), the negative code from connectWithPassword,
     * or -4 when the write or read fails.
     */
    public static int transact(String uid, String password, byte[] command, int length, byte[] response, int resplen) {
        int ret = -4;
        int connectResult = connectWithPassword(uid, password);
        if (connectResult >= 0) {
            if (writeReliable(command, length)) {
                int nread = readData(response, resplen);
                if (nread >= 0) {
                    ret = nread;
                }
            }
        } else {
            ret = connectResult;
        }
        disconnect();
        return ret;
    }

    /**
     * Reads on IOTC channel 0 with a five-second timeout; -1 without a session, otherwise the
     * library's byte count or error code.
     */
    public static int readData(byte[] response, int resplen) {
        int ret = -1;
        if (sessionId >= 0) {
            ret = IOTCAPIs.IOTC_Session_Read(sessionId, response, resplen, 5000, 0);
        }
        return ret;
    }

    public static int writeThenRead(byte[] command, int length, byte[] response, int resplen) {
        int ret = -1;
        if (writeReliable(command, length)) {
            ret = readData(response, resplen);
        }
        return ret;
    }

    /**
     * Audio and IO-control reads need the AV index set by startClient and return -1 without it.
     */
    public static int readAudio(byte[] audio, int length, byte[] frameInfo, int frameInfoLength, int[] frameNumber) {
        int ret = -1;
        if (avIndex >= 0) {
            ret = AVAPIs.avRecvAudioData(avIndex, audio, length, frameInfo, frameInfoLength, frameNumber);
        }
        return ret;
    }

    public static int readIOCtrl(int[] ioCtrlType, byte[] response, int resplen) {
        int ret = -1;
        if (avIndex >= 0) {
            ret = AVAPIs.avRecvIOCtrl(avIndex, ioCtrlType, response, resplen, 5000);
        }
        return ret;
    }

    /**
     * Holds LOCK, as disconnect does, so the watchdog never reads a partly cleared state. Alive
     * requires an open session and an AV index, plus a zero result from IOTC_Session_Check.
     */
    public static boolean isSessionAlive() {
        boolean liveness = false;
        synchronized (LOCK) {
            if (sessionId >= 0) {
                com.tutk.IOTC.St_SInfo sessionInfo = new com.tutk.IOTC.St_SInfo();
                if (avIndex >= 0
                    && IOTCAPIs.IOTC_Session_Check(sessionId, sessionInfo) == 0) {
                    liveness = true;
                }
            }
            return liveness;
        }
    }

    /**
     * Uses the open session without connecting; true whenever the read returns zero or more bytes,
     * so an empty reply gives true with "" in response[0].
     */
    public static boolean requestText(String command, String[] response) {
        boolean result = false;
        byte[] reply = new byte[1024];
        int len = command.length();
        int replen = writeThenRead(command.getBytes(), len, reply, reply.length);
        if (replen >= 0) {
            response[0] = new String(reply, 0, replen);
            result = true;
        }
        return result;
    }

    public static boolean sendIOCtrl(int cmd, byte[] command, int length) {
        boolean result = false;
        if (avIndex >= 0) {
            if (AVAPIs.avSendIOCtrl(avIndex, cmd, command, length) == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Blocks up to five seconds; true only when the library returns 0, and false when no session
     * is open.
     */
    public static boolean writeReliable(byte[] data, int length) {
        boolean result = false;
        if (sessionId >= 0) {
            if (IOTCAPIs.IOTC_Session_Write_Reliable(sessionId, data, length, 0, 5000) == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Opens the AV client on channel 2 with fixed account strings; when authenticate is true,
     * avClientStart2 is called with resend requested. Whatever it returns is stored in avIndex, so
     * a failure leaves it negative.
     */
    public static boolean startClient(boolean authenticate, int timeout) {
        boolean initok = false;
        if (sessionId >= 0) {
            int[] servType = new int[1];
            int[] resend = new int[] { 1 };
            if (authenticate) {
                avIndex = AVAPIs.avClientStart2(sessionId, "SmartHome", "SmartHome", timeout, servType, 2, resend);
            } else {
                avIndex = AVAPIs.avClientStart(sessionId, "SmartHome", "SmartHome", timeout, servType, 2);
            }
            if (avIndex >= 0) {
                initok = true;
            }
        }
        return initok;
    }

    /**
     * Same codes as controlResult but case-insensitive and on the open session: 1, 2, or -1 for
     * other text or a failed exchange.
     */
    public static int sendCommandStatus(String command) {
        int ret = -1;
        String[] response = new String[1];
        if (requestText(command, response)) {
            if (response[0].equalsIgnoreCase("OK")) {
                ret = 1;
            } else if (response[0].equalsIgnoreCase("ERR")) {
                ret = 2;
            }
        }
        return ret;
    }

    /**
     * Sends the text as IO-control type 256 and accepts only a reply of that same type within five
     * seconds; null otherwise.
     */
    public static String queryCommand(String command) {
        if (sendIOCtrl(256, command.getBytes(), command.length())) {
            int[] type = new int[1];
            byte[] buffer = new byte[1024];
            int nread = readIOCtrl(type, buffer, buffer.length);
            if ((type[0] == 256) && (nread >= 0)) {
                return new String(buffer, 0, nread);
            }
        }
        return null;
    }

    public static int receiveFrame(byte[] data, int dataLen, byte[] frameInfo, int frameInfoLength, int[] outFrameNumber) {
        int ret = -1;
        if (avIndex >= 0) {
            int[] outFrameSize = new int[1];
            int[] outFrameInfoSize = new int[1];
            int[] outExpectedSize = new int[1];
            ret = AVAPIs.avRecvFrameData2(avIndex, data, dataLen, outFrameSize, outExpectedSize,
                    frameInfo, frameInfoLength, outFrameInfoSize, outFrameNumber);
        }
        return ret;
    }

    public static void stopConnect() {
        IOTCAPIs.IOTC_Connect_Stop();
    }

    public static void exitRdt() {
        if (sessionId >= 0) {
            RDTAPIs.RDT_Create_Exit(sessionId, 1);
        }
    }

    public static void destroyRdt() {
        exitRdt();
        if (rdtId >= 0) {
            RDTAPIs.RDT_Destroy(rdtId);
            rdtId = -1;
        }
    }

    public static void exitAvClient() {
        if (sessionId >= 0) {
            AVAPIs.avClientExit(sessionId, 2);
        }
    }

    /**
     * The buffer is cleaned before stopping because cleanAvBuffer needs avIndex, which is reset to
     * -1 afterwards.
     */
    public static void stopAvClient() {
        exitAvClient();
        cleanAvBuffer();
        if (avIndex >= 0) {
            AVAPIs.avClientStop(avIndex);
            avIndex = -1;
        }
    }

    public static void cleanAvBuffer() {
        if (avIndex >= 0) {
            AVAPIs.avClientCleanBuf(avIndex);
        }
    }

    /**
     * stopConnect runs first, outside LOCK, so a connect still blocking on another thread is
     * aborted. Then session resources, the session, AV, RDT and IOTC are released in reverse order
     * of setup. A second call finds nothing left to release.
     */
    public static void disconnect() {
        stopConnect();
        synchronized (LOCK) {
            if (sessionId >= 0) {
                // This runs while the session is still open, because exitRdt and exitAvClient
                // need its id.
                destroyRdt();
                stopAvClient();
                IOTCAPIs.IOTC_Session_Close(sessionId);
                sessionId = -1;
            }
            if (avInitialized) {
                avInitialized = false;
                AVAPIs.avDeInitialize();
            }
            if (rdtInitialized) {
                rdtInitialized = false;
                RDTAPIs.RDT_DeInitialize();
            }
            if (iotcInitialized) {
                iotcInitialized = false;
                IOTCAPIs.IOTC_DeInitialize();
            }
        }
    }

    /**
     * Toast needs a Looper thread, normally the main thread. Codes -2 to -9 pick specific
     * messages; -1 and any other value fall to the generic one.
     */
    public static void showErrorToast(Context context, int errorId) {
        switch (errorId) {
            case -2:
                Toast.makeText(context, R.string.tutk_no_device, Toast.LENGTH_LONG).show();
                break;

            case -3:
                Toast.makeText(context, R.string.tutk_device_busy, Toast.LENGTH_LONG).show();
                break;

            case -4:
                Toast.makeText(context, R.string.tutk_device_no_response, Toast.LENGTH_LONG).show();
                break;

            case -5:
                Toast.makeText(context, R.string.tutk_password_error, Toast.LENGTH_LONG).show();
                break;

            case -6:
                Toast.makeText(context, R.string.tutk_no_console, Toast.LENGTH_LONG).show();
                break;

            case -7:
                Toast.makeText(context, R.string.tutk_console_no_response, Toast.LENGTH_LONG).show();
                break;

            case -8:
                Toast.makeText(context, R.string.tutk_no_remote, Toast.LENGTH_LONG).show();
                break;

            case -9:
                Toast.makeText(context, R.string.tutk_remote_no_response, Toast.LENGTH_LONG).show();
                break;

            default:
                Toast.makeText(context, R.string.tutk_no_response, Toast.LENGTH_LONG).show();
                break;
        }
    }

}
