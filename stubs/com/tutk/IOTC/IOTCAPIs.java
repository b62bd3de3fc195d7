/*
 * Replacement for the P2P SDK (not the vendor's code), written from TutkSession's calls. A session
 * is a TCP connection to the device at the address from the system properties "tutk.host" and
 * "tutk.port" (127.0.0.1 and 8380 by default). Every message on it is a kind byte, an int argument
 * (channel, IO control type or frame number), then a length-prefixed info header and data.
 * Kinds: 'H' hello (the UID; the device answers 0 or 1 for an unknown UID), 'D' data on a channel,
 * 'S' / 'E' A/V client start / exit, 'I' IO control, 'V' video frame, 'A' audio frame.
 * Ids and lengths are non-negative; errors are the negative codes below.
 */
package com.tutk.IOTC;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class IOTCAPIs {
    static final int ER_TIMEOUT = -13;
    static final int ER_INVALID_SID = -14;
    static final int ER_DEVICE_NOT_FOUND = -19; // the device does not have this UID
    static final int ER_CLOSED = -22;
    static final int ER_CONNECT_STOPPED = -27;
    static final int ER_DEVICE_OFFLINE = -90; // nothing answers at the address

    static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger();
    private static final Object CONNECT = new Object();
    private static boolean connecting, stopRequested;

    /** A message on a session; EOF marks a closed connection. */
    static final class Msg {
        static final Msg EOF = new Msg(0, 0, new byte[0], new byte[0]);
        final int kind, arg;
        final byte[] info, data;

        Msg(int kind, int arg, byte[] info, byte[] data) {
            this.kind = kind;
            this.arg = arg;
            this.info = info;
            this.data = data;
        }
    }

    /** One session: the connection, and what the device sent, queued by kind (data by channel). */
    static final class Session implements Runnable {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final Map<Integer, LinkedBlockingQueue<Msg>> queues = new ConcurrentHashMap<>();
        volatile boolean closed, avStarted;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            new Thread(this, "IOTC session reader").start();
        }

        static int key(int kind, int arg) {
            return kind == 'D' ? ('D' << 16) + arg : kind;
        }

        LinkedBlockingQueue<Msg> queue(int key) {
            return queues.computeIfAbsent(key, k -> new LinkedBlockingQueue<>());
        }

        @Override
        public void run() {
            try {
                while (true) {
                    int kind = in.readByte();
                    int arg = in.readInt();
                    byte[] info = new byte[in.readInt()];
                    in.readFully(info);
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    queue(key(kind, arg)).add(new Msg(kind, arg, info, data));
                }
            } catch (IOException e) {
                closed = true;
                for (LinkedBlockingQueue<Msg> q : queues.values()) {
                    q.add(Msg.EOF);
                }
            }
        }

        synchronized boolean send(int kind, int arg, byte[] info, byte[] data, int length) {
            try {
                out.writeByte(kind);
                out.writeInt(arg);
                out.writeInt(info.length);
                out.write(info);
                out.writeInt(length);
                out.write(data, 0, length);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /** The next message of that key within ms, null on timeout, EOF once the connection closed. */
        Msg take(int key, long ms) throws InterruptedException {
            LinkedBlockingQueue<Msg> q = queue(key);
            Msg m = q.poll(closed ? 0 : ms, TimeUnit.MILLISECONDS);
            if (m == Msg.EOF) {
                q.add(m);
            }
            return (m == null && closed) ? Msg.EOF : m;
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    /** Copies what fits into buf and returns the count, or the error for a timeout or a close. */
    static int copy(Msg m, byte[] buf, int length) {
        if (m == null) {
            return ER_TIMEOUT;
        }
        if (m == Msg.EOF) {
            return ER_CLOSED;
        }
        int n = Math.min(Math.min(length, buf.length), m.data.length);
        System.arraycopy(m.data, 0, buf, 0, n);
        return n;
    }

    /**
     * The body is empty, so seconds is ignored and a session ends only when its TCP connection
     * closes, while the SDK drops a session whose peer stays silent for that long.
     */
    public static void IOTC_Setup_Session_Alive_Timeout(int seconds) {
    }

    /**
     * max is ignored, so the sessions map has no limit, while the SDK refuses sessions beyond the
     * number set here.
     */
    public static void IOTC_Set_Max_Session_Number(int max) {
    }

    /**
     * Nothing is opened here and port is ignored, because connections are made only in
     * IOTC_Connect_ByUID; the SDK sets up its networking in this call instead.
     */
    public static int IOTC_Initialize2(int port) {
        return 0;
    }

    /** Closes every session still open. */
    public static int IOTC_DeInitialize() {
        for (Integer sid : sessions.keySet()) {
            IOTC_Session_Close(sid);
        }
        return 0;
    }

    /**
     * Reaches the device, retrying every 100 ms for 3 s while nothing answers (until
     * IOTC_Connect_Stop ends that search), then asks it whether it has this UID. Returns the
     * session id or a negative error.
     */
    public static int IOTC_Connect_ByUID(String uid) {
        InetSocketAddress address = new InetSocketAddress(System.getProperty("tutk.host", "127.0.0.1"),
                Integer.getInteger("tutk.port", 8380));
        long deadline = System.currentTimeMillis() + 3000;
        Socket socket;
        synchronized (CONNECT) {
            connecting = true;
            stopRequested = false;
        }
        try {
            while (true) {
                socket = new Socket();
                try {
                    socket.connect(address, 1000);
                    break;
                } catch (IOException e) {
                    close(socket);
                }
                synchronized (CONNECT) {
                    if (stopRequested) {
                        return ER_CONNECT_STOPPED;
                    }
                    if (System.currentTimeMillis() > deadline) {
                        return ER_DEVICE_OFFLINE;
                    }
                    CONNECT.wait(100);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return ER_CONNECT_STOPPED;
        } finally {
            synchronized (CONNECT) {
                connecting = false;
            }
        }
        try {
            socket.setTcpNoDelay(true);
            Session session = new Session(socket);
            byte[] id = uid.getBytes("UTF-8");
            session.send('H', 0, new byte[0], id, id.length);
            Msg reply = session.take('H', 5000);
            if (reply == null || reply == Msg.EOF || reply.arg != 0) {
                session.close();
                return reply == null ? ER_TIMEOUT : reply == Msg.EOF ? ER_CLOSED : ER_DEVICE_NOT_FOUND;
            }
            int sid = nextId.getAndIncrement();
            sessions.put(sid, session);
            return sid;
        } catch (IOException | InterruptedException e) {
            close(socket);
            return ER_DEVICE_OFFLINE;
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /** Ends the search of a connect in progress; does nothing when none is. */
    public static void IOTC_Connect_Stop() {
        synchronized (CONNECT) {
            if (connecting) {
                stopRequested = true;
                CONNECT.notifyAll();
            }
        }
    }

    /** 0 while the session's connection is open. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        // info is left untouched, while the SDK fills it with the session's details, such as its
        // mode and the remote address.
        Session session = sessions.get(sid);
        return session == null ? ER_INVALID_SID : session.closed ? ER_CLOSED : 0;
    }

    public static int IOTC_Session_Write_Reliable(int sid, byte[] data, int length, int channel, int timeout) {
        Session session = sessions.get(sid);
        if (session == null) {
            return ER_INVALID_SID;
        }
        return session.send('D', channel, new byte[0], data, length) ? 0 : ER_CLOSED;
    }

    /** Waits up to timeout ms for the device's next message on the channel. */
    public static int IOTC_Session_Read(int sid, byte[] buf, int length, int timeout, int channel) {
        Session session = sessions.get(sid);
        if (session == null) {
            return ER_INVALID_SID;
        }
        try {
            return copy(session.take(Session.key('D', channel), timeout), buf, length);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return ER_TIMEOUT;
        }
    }

    public static void IOTC_Session_Close(int sid) {
        Session session = sessions.remove(sid);
        if (session != null) {
            session.close();
        }
    }
}
