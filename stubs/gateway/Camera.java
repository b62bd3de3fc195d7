/*
 * Gateway stand-in (not the real device): the camera part. It answers the camera's text commands
 * and IO controls and makes the video frames that the P2P replacement carries to the app.
 */
package gateway;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Camera {
    /** One video frame: the SDK's frame info header, the frame data and its frame number. */
    public static class Frame {
        public byte[] info;
        public byte[] data;
        public int number;
    }

    private static final Pattern COMMAND = Pattern.compile("\"(\\w+)\":\"([^\"]*)\"");
    /** H.264 baseline, level 3.0, 640x480: the sequence and picture parameter sets. */
    private static final byte[] SPS = {0x67, 0x42, 0x00, 0x1E, (byte) 0xDA, 0x02, (byte) 0x80, (byte) 0xF6, 0x40};
    private static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
    /** Frames a second; every FPS-th frame is a key frame. */
    static final int FPS = 20;

    private final Gateway gateway;
    /** Whether the camera records on its card, how many snapshots it took, its offset from UTC in minutes. */
    public volatile boolean record;
    public volatile int snapshots;
    public volatile int clockOffset;
    private boolean streaming;
    private int frames;

    public Camera(Gateway gateway) {
        this.gateway = gateway;
    }

    /** The reply to one text command, or null when it is not a camera command. */
    public synchronized String reply(String command) {
        Matcher m = COMMAND.matcher(command);
        if (!m.matches()) {
            return null;
        }
        switch (m.group(1)) {
        case "start_command":
            streaming = true;
            frames = 0;
            return "OK";
        case "stop_command":
            streaming = false;
            return "OK";
        case "dummy_command":
            // a keep-alive, which the app does not read: an empty answer
            return "";
        }
        return null;
    }

    /** The answer to an IO control of type 256. */
    public synchronized String ioctl(String request) {
        Map<String, String> p = new HashMap<>();
        for (String kv : request.split(",")) {
            String[] a = kv.split("=", 2);
            p.put(a[0], a.length > 1 ? a[1] : "");
        }
        String mode = p.getOrDefault("mode", "");
        String zone = p.getOrDefault("timezone", "");
        switch (p.getOrDefault("command", "")) {
        case "stream4":
            Base64.Encoder b64 = Base64.getEncoder();
            return "record=" + (record ? "yes" : "no") + ",sps=" + b64.encodeToString(SPS) + ",pps=" + b64.encodeToString(PPS);
        case "record":
            if (mode.equals("snapshot")) {
                snapshots++;
            } else if (mode.equals("record") || mode.equals("stop")) {
                record = mode.equals("record");
            } else {
                return "ERR";
            }
            return "OK";
        case "clock":
            // POSIX sign: GMT-08:00 is eight hours east of UTC
            Matcher m = Pattern.compile("GMT([+-])(\\d\\d):(\\d\\d)").matcher(zone);
            if (!m.matches()) {
                return "ERR";
            }
            int minutes = Integer.parseInt(m.group(2)) * 60 + Integer.parseInt(m.group(3));
            clockOffset = m.group(1).equals("-") ? minutes : -minutes;
            return "OK";
        }
        return "ERR";
    }

    /** The next video frame while the stream runs, blocking until it is due; null when none. */
    public Frame nextFrame() {
        try {
            Thread.sleep(1000 / FPS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        Frame f = new Frame();
        synchronized (this) {
            if (!streaming) {
                return null;
            }
            f.number = frames++;
        }
        // a NAL unit without start code: an IDR slice (0x65) or a non-IDR slice (0x41)
        boolean key = f.number % FPS == 0;
        f.data = new byte[key ? 4000 : 500 + f.number % 500];
        Arrays.fill(f.data, (byte) f.number);
        f.data[0] = (byte) (key ? 0x65 : 0x41);
        // the frame info header: the timestamp in milliseconds since the stream started, 20 hex digits
        f.info = String.format("%020X", f.number * 1000L / FPS).getBytes();
        return f;
    }
}
