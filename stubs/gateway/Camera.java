/*
 * Gateway stand-in (not the real device): the camera part. It answers the camera's text commands
 * and IO controls and makes the video frames that the P2P replacement carries to the app.
 */
package gateway;

public class Camera {
    /** One video frame: the SDK's frame info header, the frame data and its frame number. */
    public static class Frame {
        public byte[] info;
        public byte[] data;
        public int number;
    }

    private final Gateway gateway;

    public Camera(Gateway gateway) {
        this.gateway = gateway;
    }

    /** The reply to one text command, or null when it is not a camera command. */
    public synchronized String reply(String command) {
        return null;
    }

    /** The answer to an IO control of type 256. */
    public synchronized String ioctl(String request) {
        return null;
    }

    /** The next video frame while the stream runs, blocking until it is due; null when none. */
    public Frame nextFrame() {
        return null;
    }
}
