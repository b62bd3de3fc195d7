/*
 * Replacement for the P2P SDK (not the vendor's code), written from TutkSession's calls: the A/V
 * client of a session (its index is the session id), carrying IO controls and the device's video
 * and audio frames over the session's connection (see IOTCAPIs).
 */
package com.tutk.IOTC;

import com.tutk.IOTC.IOTCAPIs.Msg;
import com.tutk.IOTC.IOTCAPIs.Session;

import java.nio.charset.StandardCharsets;

public class AVAPIs {
    static final int AV_ER_INVALID_ARG = -20000;
    static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    static final int AV_ER_TIMEOUT = -20011;
    static final int AV_ER_DATA_NOREADY = -20012;

    public static int avInitialize(int maxChannels) {
        return 0;
    }

    public static int avDeInitialize() {
        return 0;
    }

    private static Session client(int avIndex) {
        Session session = IOTCAPIs.sessions.get(avIndex);
        return (session != null && session.avStarted) ? session : null;
    }

    /** Asks the device to start its A/V server on the session; waits up to timeout seconds. */
    public static int avClientStart2(int sid, String account, String password, int timeout, int[] servType, int channel, int[] resend) {
        Session session = IOTCAPIs.sessions.get(sid);
        if (session == null) {
            return IOTCAPIs.ER_INVALID_SID;
        }
        byte[] login = (account + "\n" + password).getBytes(StandardCharsets.UTF_8);
        if (!session.send('S', channel, new byte[0], login, login.length)) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        try {
            Msg reply = session.take('S', timeout * 1000L);
            if (reply == null) {
                return AV_ER_TIMEOUT;
            }
            if (reply == Msg.EOF || reply.arg != 0) {
                return AV_ER_SESSION_CLOSE_BY_REMOTE;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AV_ER_TIMEOUT;
        }
        // servType[0] is always 0 and resend is never written, while the SDK reports the device's
        // service type there and whether resend was agreed.
        servType[0] = 0;
        session.avStarted = true;
        return sid;
    }

    /** avClientStart2 without resend. */
    public static int avClientStart(int sid, String account, String password, int timeout, int[] servType, int channel) {
        return avClientStart2(sid, account, password, timeout, servType, channel, new int[1]);
    }

    /** Tells the device to stop its A/V server on the session. */
    public static void avClientExit(int sid, int channel) {
        Session session = IOTCAPIs.sessions.get(sid);
        if (session != null) {
            session.send('E', channel, new byte[0], new byte[0], 0);
        }
    }

    public static void avClientStop(int avIndex) {
        avClientCleanBuf(avIndex);
        Session session = IOTCAPIs.sessions.get(avIndex);
        if (session != null) {
            session.avStarted = false;
        }
    }

    /** Drops the frames received and not read yet. */
    public static int avClientCleanBuf(int avIndex) {
        Session session = IOTCAPIs.sessions.get(avIndex);
        if (session == null) {
            return AV_ER_INVALID_ARG;
        }
        session.queue('V').removeIf(m -> m != Msg.EOF);
        session.queue('A').removeIf(m -> m != Msg.EOF);
        return 0;
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] data, int length) {
        Session session = client(avIndex);
        if (session == null) {
            return AV_ER_INVALID_ARG;
        }
        return session.send('I', type, new byte[0], data, length) ? 0 : AV_ER_SESSION_CLOSE_BY_REMOTE;
    }

    /** Waits up to timeout ms for the next IO control; its type goes to type[0]. */
    public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int length, int timeout) {
        Session session = client(avIndex);
        if (session == null) {
            return AV_ER_INVALID_ARG;
        }
        try {
            Msg m = session.take('I', timeout);
            if (m == null) {
                return AV_ER_TIMEOUT;
            }
            if (m == Msg.EOF) {
                return AV_ER_SESSION_CLOSE_BY_REMOTE;
            }
            type[0] = m.arg;
            return IOTCAPIs.copy(m, buf, length);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AV_ER_TIMEOUT;
        }
    }

    /**
     * The next frame of that kind, waiting up to 100 ms: data into data, its info header into
     * info, its number into frameNumber[0]. Returns the data length.
     */
    private static int receive(int kind, int avIndex, byte[] data, int dataLen, byte[] info, int infoLen, int[] infoSize, int[] frameNumber) {
        Session session = client(avIndex);
        if (session == null) {
            return AV_ER_INVALID_ARG;
        }
        try {
            Msg m = session.take(kind, 100);
            if (m == null) {
                return AV_ER_DATA_NOREADY;
            }
            if (m == Msg.EOF) {
                return AV_ER_SESSION_CLOSE_BY_REMOTE;
            }
            if (m.data.length > Math.min(dataLen, data.length) || m.info.length > Math.min(infoLen, info.length)) {
                return AV_ER_BUFPARA_MAXSIZE_INSUFF;
            }
            System.arraycopy(m.data, 0, data, 0, m.data.length);
            System.arraycopy(m.info, 0, info, 0, m.info.length);
            infoSize[0] = m.info.length;
            frameNumber[0] = m.arg;
            return m.data.length;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return AV_ER_DATA_NOREADY;
        }
    }

    public static int avRecvFrameData2(int avIndex, byte[] data, int dataLen, int[] frameSize, int[] expectedSize,
            byte[] info, int infoLen, int[] infoSize, int[] frameNumber) {
        int n = receive('V', avIndex, data, dataLen, info, infoLen, infoSize, frameNumber);
        if (n >= 0) {
            // Both sizes are always the same here because every frame arrives whole, while the SDK
            // gives a smaller actual than expected size for a frame with lost parts and reports it
            // as an incomplete frame.
            frameSize[0] = n;
            expectedSize[0] = n;
        }
        return n;
    }

    public static int avRecvAudioData(int avIndex, byte[] data, int dataLen, byte[] info, int infoLen, int[] frameNumber) {
        return receive('A', avIndex, data, dataLen, info, infoLen, new int[1], frameNumber);
    }
}
