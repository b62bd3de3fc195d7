/*
 * Runs RemoteActivity against an in-process Gateway that has one paired light switch at gateway
 * index 4, with the default preferences laid out as the device_type@n, device_index@n and
 * device_name@n entries of two devices. Tests can seed gateway state by sending raw console
 * commands through command(), then open the activity and drive rows, tabs and dialogs, calling
 * idle() after each step so both progress bars clear. Results are checked in two places: in the
 * activity's fields (devices, timers, deviceTimers), and in the console's replies, such as
 * "+SWITCHSTS:4,1,5", which show what the activity sent. stop() shuts the gateway down after every
 * test.
 */
package com.belnonix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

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
public class RemoteActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh gateway with no
     * leftover pairings or timers.
     */
    private final Gateway gateway = new Gateway();
    private RemoteActivity activity;

    /** A console and a light switch paired, the switch at gateway index 4, stored as the Devices screen stores them. */
    @Before
    public void start() throws IOException {
        // The same uid and password are written to the preferences below, so the gateway and the
        // activity hold one pair.
        gateway.settings.put("uid", "ABCDEFGHIJ0123456789");
        gateway.settings.put("password", "secret99");
        Device light = new Device(100, "L1");
        // Index 4 is the first field of every console command and reply in these tests.
        light.index = 4;
        gateway.paired.add(light);
        // The gateway must be running before open(), because the activity queries it while
        // loading.
        gateway.start();
        // Entry 0 is the console (type 0) and entry 1 is the switch (type 100) with index 4 and id
        // L1; device_count 2 covers both.
        prefs.edit().putString("device_ip", "127.0.0.1")
                .putString("uid", "ABCDEFGHIJ0123456789").putString("password", "secret99")
                .putInt("device_count", 2).putInt("device_type@0", 0).putString("device_name@0", "Console")
                .putInt("device_type@1", 100).putInt("device_index@1", 4).putString("device_id@1", "L1")
                .putString("device_name@1", "Light Switch").commit();
    }

    @After
    public void stop() {
        gateway.stop();
    }

    private void open() {
        activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        idle();
    }

    private void idle() {
        // Timer work shows its own progress bar, so both bars must be hidden before the next step.
        TestUtil.waitFor(() -> !activity.progressBar.isShown() && !activity.timerProgressBar.isShown());
    }

    /** Clicks a view in the first row of a list. */
    private void clickRow(ListView list, int id) {
        // ListView rows exist only after layout; populateItems makes Robolectric build them, so
        // getChildAt(0) returns a row instead of null.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(id).performClick();
        idle();
    }

    private void tab(int id, int rowId) {
        activity.findViewById(id).performClick();
        // The tab button switches what the first row offers, and the row's matching button is then
        // clicked.
        clickRow(activity.deviceList, rowId);
    }

    private View dialogView() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String command(String text) {
        // The text is a JSON key and value without braces, for example "get_switch":"4", and the
        // console's reply comes back as a string.
        return gateway.console.reply(text);
    }

    /** Eight timers come in two replies (get_switch_timer, get_extra); a ninth is refused. */
    @Test
    public void loadsSwitchStateAndTimers() {
        // Switch 4 is set on the gateway before the activity opens; the test expects it to read
        // back as on, local and at level 3.
        command("\"set_switch\":\"4,17,3\"");
        for (int hour = 1; hour <= 8; hour++) {
            // Eight timers for switch 4, at 1:00 through 8:00, with the remaining fields equal for
            // all.
            command("\"set_switch_timer\":\"4,9," + hour + ",0,128\"");
        }
        open();
        // The console is not a switch, so the light is the first element of devices even though it
        // sits at preference slot 1.
        RemoteDevice light = activity.devices.get(0);
        assertTrue(light.local && light.on);
        assertEquals(3, light.level);
        assertEquals(8, light.timerCount);
        assertEquals(8, activity.timers.size());
        tab(R.id.remote_btn_timer, R.id.remote_timer_set);
        // With eight timers loaded, the add button must show timer_too_many instead of opening the
        // add dialog.
        activity.timerDialog.findViewById(R.id.timer_add).performClick();
        assertEquals(app.getString(R.string.timer_too_many), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchUnknownToGatewayIsReported() {
        // The preferences still list index 4, but the running gateway no longer knows it, so the
        // switch command fails and tutk_no_remote is shown.
        gateway.paired.clear();
        open();
        clickRow(activity.deviceList, R.id.remote_set_set);
        assertEquals(app.getString(R.string.tutk_no_remote), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutSwitchesOffersSetup() {
        // A count of 1 leaves only the console, so there is no switch and the setup prompt must
        // appear.
        prefs.edit().putInt("device_count", 1).commit();
        open();
        assertEquals(app.getString(R.string.remote_setup),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void switchesDimsAndRenames() {
        open();
        clickRow(activity.deviceList, R.id.remote_set_set);
        // The reply's first field is index 4; local then reports true.
        assertEquals("+SWITCHSTS:4,1,0", command("\"get_switch\":\"4\""));
        assertTrue(activity.devices.get(0).local);

        tab(R.id.remote_btn_dimmer, R.id.remote_dimmer_set);
        ((SeekBar) dialogView().findViewById(R.id.dimmer_seek)).setProgress(5);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        // The reply's last field now holds the seek bar's 5, matching the level the activity
        // keeps.
        assertEquals("+SWITCHSTS:4,1,5", command("\"get_switch\":\"4\""));
        assertEquals(5, activity.devices.get(0).level);

        tab(R.id.remote_btn_rename, R.id.remote_rename_set);
        ((EditText) dialogView()).setText("Porch");
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        // The new name goes to device_name@1, the switch's preference slot, not to index 0 of
        // devices.
        assertEquals("Porch", prefs.getString("device_name@1", ""));
    }

    @Test
    public void addsAndDeletesTimer() {
        open();
        tab(R.id.remote_btn_timer, R.id.remote_timer_set);
        activity.timerPowerIcon.performClick();
        idle();
        // The power icon in the timer tab must send a command that changes switch 4's state field
        // to 16.
        assertEquals("+SWITCHSTS:4,16,0", command("\"get_switch\":\"4\""));
        activity.timerDialog.findViewById(R.id.timer_add).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        add.findViewById(R.id.timer_add_on_day_mon).performClick();
        // Monday is chosen first; the time field then opens a TimePicker dialog, which becomes the
        // latest dialog.
        add.findViewById(R.id.timer_add_on_time).performClick();
        TimePicker picker = (TimePicker) dialogView();
        picker.setHour(7);
        picker.setMinute(30);
        // This confirms the time-picker dialog, the latest one shown, while the add dialog stays
        // open behind it.
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        // The field shows the chosen 7:30 in 12-hour form.
        assertEquals("7:30 AM", ((TextView) add.findViewById(R.id.timer_add_on_time)).getText().toString());
        confirm(add);
        // Timers come back as +SWITCHTMR entries joined by '>' and closed by OK; the new Monday
        // 7:30 timer is 4,8,7,30,1, listed beside a 12:00 entry.
        assertEquals("+SWITCHTMR:4,8,7,30,1>+SWITCHTMR:4,0,12,0,128>OK", command("\"get_switch_timer\":\"4\""));

        ListView timers = activity.timerDialog.findViewById(R.id.timer_list);
        shadowOf(timers).populateItems();
        // The first row of the timer list must be the Monday timer just added.
        assertEquals(app.getString(R.string.mon), ((TextView) timers.getChildAt(0).findViewById(R.id.timer_weekday)).getText().toString());
        // timers at the same time, both on, sort as equal
        Timer on = activity.deviceTimers.get(0);
        // A timer compared with itself must give 0; the comparator needs the activity as its
        // argument.
        assertEquals(0, new ScheduleComparator(activity).compare(on, on));
        clickRow(timers, R.id.timer_delete);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        // After the delete, only the 12:00 entry is left on the gateway, and deviceTimers shrinks
        // to one.
        assertEquals("+SWITCHTMR:4,0,12,0,128>OK", command("\"get_switch_timer\":\"4\""));
        assertEquals(1, activity.deviceTimers.size());
    }
}
