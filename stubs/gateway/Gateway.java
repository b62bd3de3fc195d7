/*
 * Gateway stand-in (not the real device): console, gateway and camera in one program on loopback.
 * It announces itself by UDP to port 8880, answers the app's JSON requests on TCP 8280 and the
 * router command on 8680, and serves the sessions of the P2P replacement (com.tutk.IOTC) on the
 * port from the system property "tutk.port" (8380): it checks the UID and the password, hands text
 * commands to the console, then the camera (an empty answer, to a keep-alive, is not sent), IO
 * controls of type 256 to the camera, and sends the camera's frames while an A/V client is
 * started. Every answer comes from the state it keeps.
 * Alone: java gateway.Gateway [uid password [type:id ...]] (the devices in pairing range).
 */
package gateway;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Gateway {
    public final Console console = new Console(this);
    public final Camera camera = new Camera(this);

    /** A device in pairing range or paired; a console (type 0) also holds its own devices. */
    public static class Device {
        public final int type;
        public final String id;
        /** The gateway's slot once paired, -1 before. */
        public int index = -1;
        /** A console's devices: type as NetworkHelper.getDeviceName(type, true) reads it, and id. */
        public final List<Device> devices = new CopyOnWriteArrayList<>();

        public Device(int type, String id, Device... devices) {
            this.type = type;
            this.id = id;
            this.devices.addAll(List.of(devices));
        }
    }

    /** Settings as the app sent them: uid, password, alarm_id, auth_code, time_zone, camera, router_ssid, router_key. */
    public final Map<String, String> settings = new ConcurrentHashMap<>();
    /** The name it announces, and the address of the router it is on (the phone's DHCP gateway). */
    public volatile String name = "Gateway";
    public volatile String router = "127.0.0.1";
    public volatile int reboots;
    /** Devices whose pairing button will be pressed, in order; each pairing takes the first. */
    public final List<Device> inRange = new CopyOnWriteArrayList<>();
    public final List<Device> paired = new CopyOnWriteArrayList<>();
    public int capacity = 16;
    private boolean pairing;

    private volatile boolean running;
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        Gateway gateway = new Gateway();
        if (args.length >= 2) {
            gateway.settings.put("uid", args[0]);
            gateway.settings.put("password", args[1]);
        }
        for (int i = 2; i < args.length; i++) {
            String[] device = args[i].split(":", 2);
            gateway.inRange.add(new Device(Integer.parseInt(device[0]), device[1]));
        }
        gateway.start();
        System.out.println("Gateway stand-in running on 127.0.0.1; press Enter to stop");
        System.in.read();
        gateway.stop();
    }

    public synchronized Device pairedAt(int index) {
        for (Device device : paired) {
            if (device.index == index) {
                return device;
            }
        }
        return null;
    }

    /** Whether a console (or else a light switch, types 100-199) is paired at that index. */
    public boolean hasDevice(int index, boolean isConsole) {
        Device device = pairedAt(index);
        return device != null && (isConsole ? device.type == 0 : device.type >= 100 && device.type < 200);
    }

    public void start() throws IOException {
        running = true;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        DatagramSocket udp = new DatagramSocket(0, loopback);
        open.add(udp);
        thread(() -> {
            while (running) {
                for (String brand : new String[] { "Crosslink-SmartHome", "Exampleco-Hub" }) {
                    byte[] message = (brand + name + router).getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(message, message.length, loopback, 8880));
                }
                Thread.sleep(100);
            }
            return null;
        });
        serve(8280, this::json);
        serve(8680, this::raw);
        serve(Integer.getInteger("tutk.port", 8380), this::session);
    }

    public void stop() {
        running = false;
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
        for (Thread t : threads) {
            t.interrupt();
        }
        for (Thread t : threads) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                break;
            }
        }
        open.clear();
        threads.clear();
    }

    private interface Body {
        Object run() throws Exception;
    }

    private interface Handler {
        void handle(Socket socket) throws Exception;
    }

    private Thread thread(Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                // A closed connection or an interrupt is how a session or the stand-in ends.
                if (running && !(e instanceof IOException || e instanceof InterruptedException)) {
                    e.printStackTrace();
                }
            } finally {
                threads.remove(Thread.currentThread());
            }
        }, "gateway");
        threads.add(t);
        t.start();
        return t;
    }

    private void serve(int port, Handler handler) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        open.add(server);
        thread(() -> {
            while (running) {
                Socket socket = server.accept();
                open.add(socket);
                thread(() -> {
                    try {
                        handler.handle(socket);
                    } finally {
                        socket.close();
                        open.remove(socket);
                    }
                    return null;
                });
            }
            return null;
        });
    }

    /** Sends the reply, then waits for the app to close first, so none of the reply is lost. */
    private static void reply(Socket socket, String text) throws IOException {
        socket.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
        socket.shutdownOutput();
        socket.setSoTimeout(5000);
        InputStream in = socket.getInputStream();
        while (in.read() >= 0) {
        }
    }

    /** Port 8280: the URL line, blank lines, then one line of JSON; the answer in "200 OK" form. */
    private void json(Socket socket) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String line = in.readLine();
        while (line != null && !line.startsWith("{")) {
            line = in.readLine();
        }
        JSONObject request = new JSONObject(line);
        JSONObject answer = new JSONObject();
        switch (request.getString("action")) {
        case "state":
            answer.put("state", new JSONObject().put("authCode", settings.getOrDefault("auth_code", "")));
            break;
        case "update":
            JSONObject update = request.getJSONObject("settings");
            for (Iterator<String> keys = update.keys(); keys.hasNext();) {
                String key = keys.next();
                if (key.equals("reboot")) {
                    reboots++;
                } else {
                    settings.put(key, update.getString(key));
                }
            }
            answer.put("update", new JSONObject().put("status", "OK"));
            break;
        case "control":
            answer.put("control", new JSONObject().put("status", control(request)));
            break;
        default:
            throw new JSONException("unknown action");
        }
        reply(socket, "HTTP/1.0 200 OK\nContent-Type: application/json\n\n" + answer);
    }

    private synchronized String control(JSONObject request) throws JSONException {
        if (request.has("set_pair")) {
            pairing = true;
            return "OK";
        }
        if (request.has("get_pair")) {
            if (!pairing) {
                return "ERR";
            }
            if (inRange.isEmpty()) {
                return "+PAIR:PAIRING";
            }
            pairing = false;
            Device device = inRange.remove(0);
            for (Device known : paired) {
                if (known.type == device.type && known.id.equals(device.id)) {
                    return "+PAIR:EXIST," + known.index + "," + known.type + "," + known.id;
                }
            }
            int index = 0;
            while (pairedAt(index) != null) {
                index++;
            }
            if (index >= capacity) {
                return "+PAIR:FULL";
            }
            device.index = index;
            paired.add(device);
            return "+PAIR:SUCCESS," + index + "," + device.type + "," + device.id;
        }
        if (request.has("console_list_device")) {
            String[] args = request.getString("console_list_device").split(",");
            Device console = pairedAt(Integer.parseInt(args[0]));
            int position = Integer.parseInt(args[1]);
            if (console == null || console.type != 0) {
                return "ERR";
            }
            if (position >= console.devices.size()) {
                return "OK";
            }
            Device device = console.devices.get(position);
            return "+DEVICEINFO:" + device.type + "," + device.id;
        }
        if (request.has("remove_device")) {
            Device device = pairedAt(Integer.parseInt(request.getString("remove_device")));
            return (device != null && paired.remove(device)) ? "OK" : "ERR";
        }
        return "ERR";
    }

    /** Port 8680: a 4-digit length, then "command=router,router_ssid=...,router_key=...". */
    private void raw(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] length = new byte[4];
        in.readFully(length);
        byte[] body = new byte[Integer.parseInt(new String(length, StandardCharsets.US_ASCII))];
        in.readFully(body);
        String[] fields = new String(body, StandardCharsets.UTF_8).split(",");
        if (!fields[0].equals("command=router") || fields.length != 3) {
            reply(socket, "ERR");
            return;
        }
        for (int i = 1; i < fields.length; i++) {
            String[] pair = fields[i].split("=", 2);
            settings.put(pair[0], pair[1]);
        }
        reply(socket, "OK");
    }

    private static void send(DataOutputStream out, int kind, int arg, byte[] info, byte[] data) throws IOException {
        synchronized (out) {
            out.writeByte(kind);
            out.writeInt(arg);
            out.writeInt(info.length);
            out.write(info);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }
    }

    private static void send(DataOutputStream out, int kind, int arg, String text) throws IOException {
        send(out, kind, arg, new byte[0], text.getBytes(StandardCharsets.UTF_8));
    }

    /** A P2P session in the replacement's framing: kind, argument, info, data. */
    private void session(Socket socket) throws Exception {
        socket.setTcpNoDelay(true);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        Thread sender = null;
        boolean authorized = false;
        try {
            while (true) {
                int kind = in.readByte();
                int arg = in.readInt();
                in.readFully(new byte[in.readInt()]);
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                String text = new String(data, StandardCharsets.UTF_8);
                if (kind == 'H') {
                    boolean known = text.equals(settings.get("uid"));
                    send(out, 'H', known ? 0 : 1, "");
                    if (!known) {
                        return;
                    }
                } else if (kind == 'D' && !authorized) {
                    // The first message of a session is the password.
                    authorized = text.equals(settings.get("password"));
                    send(out, 'D', arg, authorized ? "OK" : "ERR");
                    if (!authorized) {
                        return;
                    }
                } else if (kind == 'D') {
                    String answer = console.reply(text);
                    if (answer == null) {
                        answer = camera.reply(text);
                    }
                    // An empty answer (to a keep-alive) is none: nothing is sent back.
                    if (answer == null || !answer.isEmpty()) {
                        send(out, 'D', arg, answer == null ? "ERR" : answer);
                    }
                } else if (kind == 'I' && arg == 256) {
                    String answer = camera.ioctl(text);
                    send(out, 'I', 256, answer == null ? "ERR" : answer);
                } else if (kind == 'S') {
                    send(out, 'S', 0, "");
                    sender = sender != null ? sender : thread(() -> {
                        while (running && !Thread.currentThread().isInterrupted()) {
                            Camera.Frame frame = camera.nextFrame();
                            if (frame == null) {
                                Thread.sleep(20);
                            } else {
                                send(out, 'V', frame.number, frame.info, frame.data);
                            }
                        }
                        return null;
                    });
                } else if (kind == 'E' && sender != null) {
                    sender.interrupt();
                    sender = null;
                }
            }
        } finally {
            if (sender != null) {
                sender.interrupt();
            }
        }
    }
}
