/*
 * Robolectric tests of AlarmActivity against a Gateway started on this machine. start pairs a
 * console at gateway index 2 with three child devices and writes the preferences that describe it.
 * Each test then sets activity_mode through open, builds the activity, and uses click or confirm,
 * which wait until the progress view hides before asserting. The tests cover which devices and
 * alerts each mode lists, renaming, the armed switch and missing consoles.
 */
package com.belnonix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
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
public class AlarmActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final Gateway gateway = new Gateway();
    private AlarmActivity activity;

    /** A console at gateway index 2 with a remote control, a panic button and a doorbell, stored as the Devices screen stores them. */
    @Before
    public void start() throws IOException {
        // The gateway and the preferences hold the same uid and password, so the activity's
        // connection is accepted.
        gateway.settings.put("uid", "ABCDEFGHIJ0123456789");
        gateway.settings.put("password", "secret99");
        // The children are a remote control (type 3), a panic button (type 5) and a doorbell (type
        // 1).
        Device console = new Device(0, "C1", new Device(3, "R1"), new Device(5, "P1"), new Device(1, "D1"));
        // Index 2 matches device_index@0 below and is the first argument of the console commands,
        // such as "2,1" and "2".
        console.index = 2;
        gateway.paired.add(console);
        gateway.start();
        // Slot 0 holds the console; its children are stored under console@C1@field@i keys, with a
        // count of 3.
        SharedPreferences.Editor editor = prefs.edit().putString("device_ip", "127.0.0.1")
                .putString("uid", "ABCDEFGHIJ0123456789").putString("password", "secret99")
                .putInt("device_count", 1).putInt("device_type@0", 0).putInt("device_index@0", 2)
                .putString("device_id@0", "C1").putString("device_name@0", "Console")
                .putInt("console@C1@count", 3);
        String[] names = {"Hall remote", "Panic", "Door"};
        // Entry i takes its type and id from console.devices[i] and its name from names[i], so the
        // list order on the gateway and in the preferences is the same.
        for (int i = 0; i < 3; i++) {
            Device device = console.devices.get(i);
            editor.putInt("console@C1@type@" + i, device.type).putString("console@C1@id@" + i, device.id)
                    .putString("console@C1@name@" + i, names[i]);
        }
        // commit writes at once, before the activity reads the preferences.
        editor.commit();
    }

    @After
    public void stop() {
        gateway.stop();
    }

    private void open(int mode) {
        prefs.edit().putInt("activity_mode", mode).commit();
        activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        TestUtil.waitFor(() -> !activity.progress.isShown());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestUtil.waitFor(() -> !activity.progress.isShown());
    }

    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(() -> !activity.progress.isShown());
    }

    private int icon() {
        // Returns the drawable resource id, so the switch state can be compared with R.drawable
        // constants.
        return shadowOf(activity.alarmIcon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsRemotesOfTheMode() {
        open(2);
        // Mode 2 lists only the type 5 panic button; the remote and the doorbell are left out.
        assertEquals(1, activity.remoteAdapter.getCount());
        assertEquals("Panic", activity.remoteAdapter.getItem(0).name);
    }

    @Test
    public void withoutConsoleOffersSetup() {
        // With no stored device, no console is found and the screen offers setup.
        prefs.edit().putInt("device_count", 0).commit();
        open(3);
        assertEquals(app.getString(R.string.alarm_setup_console),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming the setup dialog starts DeviceActivity.
        confirm();
        assertEquals(DeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void rename(String name) {
        ListView list = activity.findViewById(R.id.alarm_list);
        // populateItems makes the ListView create its rows, without which getChildAt(0) would be
        // null.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.alarm_rename).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        confirm();
    }

    @Test
    public void renamesRemote() {
        open(1);
        // In mode 1 the first row is console child 0, the "Hall remote", so its name is stored
        // under name@0.
        rename("Bedroom");
        assertEquals("Bedroom", prefs.getString("console@C1@name@0", ""));
        // A name of only spaces counts as empty: a toast appears and the stored name stays
        // "Bedroom".
        rename("  ");
        assertEquals(app.getString(R.string.alarm_empty_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Bedroom", prefs.getString("console@C1@name@0", ""));
    }

    @Test
    public void readsAndSetsArmedState() {
        // Console 2 is armed ("2,1") before the screen opens, so it must load the on state.
        gateway.console.reply("\"console_set_alarm\":\"2,1\"");
        open(1);
        assertEquals(R.drawable.icon_switch_on, icon());
        click(R.id.alarm_alarm);
        // After the click, console 2 reports state 0, disarmed.
        assertEquals("+CONSOLESTS:0", gateway.console.reply("\"console_get_state\":\"2\""));
        assertEquals(R.drawable.icon_switch_off, icon());
    }

    @Test
    public void consoleMissingOnGatewayIsReported() {
        // The preferences still list console C1, but the gateway has none paired.
        gateway.paired.clear();
        open(1);
        assertEquals(app.getString(R.string.tutk_no_console), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsAlertsOfTheModeAndClearsThem() {
        // Alerts come from the type 3 remote and the type 5 panic button; mode 2 shows only the
        // panic one.
        gateway.console.alert(2, 3, "R1");
        gateway.console.alert(2, 5, "P1");
        open(2);
        click(R.id.alarm_view);
        // While alerts are shown currentMode is 0; clearing returns it to 2.
        assertEquals(0, activity.currentMode);
        assertEquals(1, activity.alerts.size());
        assertEquals("Panic", activity.alerts.get(0).name);
        // Alert times read like 2024/01/31 13:05:09: year/month/day, then hours:minutes:seconds.
        assertTrue(activity.alerts.get(0).time.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        click(R.id.alarm_clear);
        confirm();
        assertEquals(0, activity.alerts.size());
        assertEquals(2, activity.currentMode);
        // After clearing, listing console 2's alerts on the gateway answers "OK".
        assertEquals("OK", gateway.console.reply("\"console_list_alarm\":\"2,0\""));
    }
}
