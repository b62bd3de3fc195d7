/*
 * Gateway stand-in (not the real device): the console part. It answers the text commands that
 * TutkSession sends over the P2P channel for the alarm and the light switches, from the state it
 * keeps.
 */
package gateway;

public class Console {
    private final Gateway gateway;

    public Console(Gateway gateway) {
        this.gateway = gateway;
    }

    /** The reply to one text command, or null when it is not a console command. */
    public synchronized String reply(String command) {
        return null;
    }
}
