/*
 * Robolectric tests of DeviceActivity, the pairing screen, against a Gateway named Hub7 started on
 * this machine. start makes the phone's Wi-Fi router this machine, so the screen's search on
 * create finds the gateway and stores it. Each pairing click takes a device from gateway.inRange
 * and waits for the progress view to hide. The tests cover pairing consoles and remotes,
 * duplicates, timeout, a full gateway, console child lists and deleting a device.
 */
package com.belnonix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.ListView;

import gateway.Gateway;
import gateway.Gateway.Device;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final Gateway gateway = new Gateway();
    private DeviceActivity activity;

    /** The phone is on the router's network (this machine); the screen's search finds the gateway. */
    @Before
    public void start() throws IOException {
        gateway.name = "Hub7";
        gateway.start();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        // The search runs during setup, so every test starts once it has finished.
        TestUtil.waitFor(() -> !activity.progress.isShown());
    }

    @After
    public void stop() {
        gateway.stop();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestUtil.waitFor(() -> !activity.progress.isShown());
    }

    private void assertToast(int resId) {
        assertEquals(app.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchStoresGateway() {
        assertEquals("127.0.0.1", prefs.getString("device_ip", ""));
        assertEquals("Hub7", prefs.getString("device_name", ""));
    }

    @Test
    public void pairsConsoleAndRemoteThenReportsThemExisting() {
        Device console = new Device(0, "C100");
        Device light = new Device(100, "L200");
        // Each device is in range twice. The first two clicks pair C100 and L200, the third meets
        // C100 again (exist_console), the fourth meets L200 again (exist_remote), and the count
        // stays 2.
        gateway.inRange.addAll(java.util.List.of(console, light, console, light));
        click(R.id.device_console_add);
        click(R.id.device_remote_add);
        assertToast(R.string.device_pair_add_remote);
        assertEquals(2, prefs.getInt("device_count", 0));
        assertEquals("C100", prefs.getString("device_id@0", ""));
        // The index the gateway assigned is stored in slot 1, after the console in slot 0.
        assertEquals(light.index, prefs.getInt("device_index@1", -1));
        assertEquals(100, prefs.getInt("device_type@1", 0));
        // The name defaults from the type: 100 gives "Light Switch".
        assertEquals("Light Switch", prefs.getString("device_name@1", ""));
        assertEquals("C100", activity.console.id);
        // The console is kept in activity.console, so the devices list holds only the light.
        assertEquals(1, activity.devices.size());
        click(R.id.device_remote_add);
        assertToast(R.string.device_pair_exist_console);
        click(R.id.device_remote_add);
        assertToast(R.string.device_pair_exist_remote);
        assertEquals(2, prefs.getInt("device_count", 0));
    }

    @Test
    public void pairingTimesOutWithNothingInRangeAndRefusesWhenFull() {
        click(R.id.device_console_add);
        // With nothing in range the pairing times out.
        assertToast(R.string.device_pair_timeout);
        // With capacity 0 the gateway refuses a device that is in range, and nothing is stored.
        gateway.capacity = 0;
        gateway.inRange.add(new Device(0, "C100"));
        click(R.id.device_console_add);
        assertToast(R.string.device_pair_full);
        assertEquals(0, prefs.getInt("device_count", 0));
    }

    @Test
    public void consoleDevicesStoredAndUpdated() {
        // Pairing a console also stores its children, named by type: 3 gives "Remote Control".
        Device console = new Device(0, "C100", new Device(3, "R1"), new Device(4, "M2"));
        gateway.inRange.add(console);
        click(R.id.device_console_add);
        assertToast(R.string.device_console_update);
        assertEquals(2, prefs.getInt("console@C100@count", 0));
        assertEquals("R1", prefs.getString("console@C100@id@0", ""));
        assertEquals("Remote Control", prefs.getString("console@C100@name@0", ""));
        assertEquals(4, prefs.getInt("console@C100@type@1", 0));
        // The new child is added on the gateway only; the update click reads it and rewrites the
        // list, giving count 3 and the name "PIR Sensor" for type 6.
        console.devices.add(new Device(6, "P3"));
        click(R.id.device_console_update);
        assertEquals(3, prefs.getInt("console@C100@count", 0));
        assertEquals("PIR Sensor", prefs.getString("console@C100@name@2", ""));
    }

    @Test
    public void deletingMiddleDeviceShiftsLaterSlotsDown() {
        // Three lights are paired into slots 0, 1 and 2.
        for (String id : new String[] { "L1", "L2", "L3" }) {
            Device light = new Device(100, id);
            gateway.inRange.add(light);
            click(R.id.device_remote_add);
        }
        // The gateway record of L2 is kept so its removal can be checked.
        Device second = gateway.paired.get(1);
        ListView list = activity.findViewById(R.id.device_list);
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.device_remote_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(() -> !activity.progress.isShown());
        assertFalse(gateway.paired.contains(second));
        assertEquals(2, prefs.getInt("device_count", 0));
        // Slots [L1, L2, L3] become [L1, L3]: L3 moves down to slot 1 along with its gateway
        // index, and the count drops to 2.
        assertEquals("L1", prefs.getString("device_id@0", ""));
        assertEquals("L3", prefs.getString("device_id@1", ""));
        assertEquals(gateway.paired.get(1).index, prefs.getInt("device_index@1", -1));
        assertEquals(2, activity.devices.size());
    }
}
