/*
 * Gateway stand-in (not the real device): the console part. It answers the text commands that
 * TutkSession sends over the P2P channel for the alarm and the light switches, from the state it
 * keeps.
 */
package gateway;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Console {
    private static final Pattern COMMAND = Pattern.compile("\"(\\w+)\":\"([^\"]*)\"");

    private final Gateway gateway;
    /** Armed state (1 or 0) of each console, by its index on the gateway. */
    private final Map<Integer, Integer> armed = new HashMap<>();
    /** The alert log: console index, device type, device id, time. */
    private final List<String[]> alerts = new ArrayList<>();
    /** Pins and dimmer level of each switch, by its index on the gateway. */
    private final Map<Integer, int[]> switches = new HashMap<>();
    /** Timers of each switch: flags (8 = on), hour, minute, weekday. */
    private final Map<Integer, List<int[]>> timers = new HashMap<>();
    /** Timer records that get_extra still has to send. */
    private final List<String> pending = new ArrayList<>();

    public Console(Gateway gateway) {
        this.gateway = gateway;
    }

    /** A device of the console at that index raises an alert, which goes into the log. */
    public synchronized void alert(int console, int type, String id) {
        alerts.add(new String[] {"" + console, "" + type, id,
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())});
    }

    /** The reply to one text command, or null when it is not a console command. */
    public synchronized String reply(String command) {
        Matcher m = COMMAND.matcher(command);
        if (!m.matches()) {
            return null;
        }
        String[] a = m.group(2).split(",");
        int index = a[0].matches("\\d+") ? Integer.parseInt(a[0]) : 0;
        switch (m.group(1)) {
        case "console_get_alarm":
            return gateway.hasDevice(index, true) ? "OK" : "ERR";
        case "console_get_state":
            return gateway.hasDevice(index, true) ? "+CONSOLESTS:" + armed.getOrDefault(index, 0) : "ERR";
        case "console_set_alarm":
            if (!gateway.hasDevice(index, true)) {
                return "ERR";
            }
            armed.put(index, Integer.parseInt(a[1]));
            return "OK";
        case "console_list_alarm":
            if (!gateway.hasDevice(index, true)) {
                return "ERR";
            }
            int n = Integer.parseInt(a[1]);
            for (String[] alert : alerts) {
                if (alert[0].equals(a[0]) && n-- == 0) {
                    return "+ALARMINFO:" + alert[1] + "," + alert[2] + "," + alert[3];
                }
            }
            return "OK";
        case "clear_alarm":
            alerts.clear();
            return "OK";
        case "get_switch":
            if (!gateway.hasDevice(index, false)) {
                return "ERR";
            }
            int[] state = switches.getOrDefault(index, new int[2]);
            return "+SWITCHSTS:" + index + "," + state[0] + "," + state[1];
        case "set_switch":
            if (!gateway.hasDevice(index, false)) {
                return "ERR";
            }
            switches.put(index, new int[] {Integer.parseInt(a[1]), Integer.parseInt(a[2])});
            return "OK";
        case "get_switch_timer":
            pending.clear();
            for (int[] t : timers.getOrDefault(index, new ArrayList<>())) {
                pending.add("+SWITCHTMR:" + index + "," + t[0] + "," + t[1] + "," + t[2] + "," + t[3]);
            }
            // falls through: the first batch
        case "get_extra":
            // At most four records a reply; the reply that empties the list ends with OK.
            List<String> sent = pending.subList(0, Math.min(4, pending.size()));
            List<String> batch = new ArrayList<>(sent);
            sent.clear();
            if (batch.size() < 4) {
                batch.add("OK");
            }
            return String.join(">", batch);
        case "set_switch_timer":
            if (!gateway.hasDevice(index, false)) {
                return "ERR";
            }
            List<int[]> list = timers.computeIfAbsent(index, k -> new ArrayList<>());
            int cmd = Integer.parseInt(a[1]);
            int[] timer = {cmd & 8, Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])};
            if ((cmd & 3) == 1 && list.size() < 8) {
                list.add(timer);
                return "OK";
            }
            for (int[] t : list) {
                if ((cmd & 3) == 2 && Arrays.equals(t, timer)) {
                    list.remove(t);
                    return "OK";
                }
            }
            return "ERR";
        }
        return null;
    }
}
