/*
 * Robolectric tests of MainActivity's start and menu. On first start it asks for storage and then
 * location permission, one request per resume, and closes on a denial. Without a stored device_ip
 * it offers setup, and a cancelled setup closes the app. With a gateway it shows the status view
 * after two seconds. The menu buttons store activity_mode and start the screens, and a
 * CrashReportHandler, installed as the default handler, restarts MainActivity with the stack
 * trace. tearDown removes that handler so it doesn't remain the JVM-wide default for later tests.
 */
package com.belnonix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.belnonix.client.CrashReportHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private void grantAll() {
        // Granting all three up front means no permission request comes before the checked
        // behaviour.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void firstStartAsksPermissionsThenOffersSetupAndStoresToken() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pausing and resuming makes the activity check permissions again and ask for the next
        // missing one, fine location.
        controller.pause().resume();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grantAll();
        controller.pause().resume();

        // With no device_ip stored, a dialog offers setup; its positive button starts
        // NetworkActivity.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetworkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The push token is kept in MainApplication's own preference file, named after the class;
        // GatewaySetupTest reads registration_id from it.
        SharedPreferences own = app.getSharedPreferences(MainApplication.class.getSimpleName(), 0);
        assertFalse(own.getString("registration_id", "").isEmpty());
        assertTrue(own.getBoolean("token_updated", false));

        // The setup screen returned without a gateway: the app closes.
        shadowOf(activity).receiveResult(new Intent(app, NetworkActivity.class), 0, null);
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelClosesAndDeniedPermissionCloses() {
        grantAll();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One denied permission in the result is enough to finish.
        other.onRequestPermissionsResult(3, new String[2], new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(other.isFinishing());
    }

    @Test
    public void statusShowsTwoSecondsAfterStartWithGateway() {
        grantAll();
        // A stored device_ip means a gateway is set up, so no setup dialog appears.
        prefs.edit().putString("device_ip", "127.0.0.1").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.container.getVisibility() == View.VISIBLE);
        // The container shows only after 2000 ms of main-looper time, and then the landing view is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, activity.container.getVisibility());
        assertEquals(View.GONE, activity.landing.getVisibility());
    }

    private String clickAndGetStarted(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void menuOpensEachScreen() {
        grantAll();
        prefs.edit().putString("device_ip", "127.0.0.1").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        int[] ids = {R.id.main_alarm, R.id.main_emergency, R.id.main_doorbell};
        // ids[mode - 1] pairs the buttons with modes: alarm 1, emergency 2, doorbell 3, each
        // stored as activity_mode before AlarmActivity starts.
        for (int mode = 1; mode <= 3; mode++) {
            assertEquals(AlarmActivity.class.getName(), clickAndGetStarted(activity, ids[mode - 1]));
            assertEquals(mode, prefs.getInt("activity_mode", 0));
        }
        assertEquals(RemoteActivity.class.getName(), clickAndGetStarted(activity, R.id.main_remote));

        // Without with_camera no screen starts and a toast explains why.
        assertEquals(null, clickAndGetStarted(activity, R.id.main_camera));
        assertEquals(app.getString(R.string.main_no_camera), ShadowToast.getTextOfLatestToast());
        prefs.edit().putBoolean("with_camera", true).commit();
        assertEquals(MonitorActivity.class.getName(), clickAndGetStarted(activity, R.id.main_camera));

        activity.findViewById(R.id.main_setup).performClick();
        ListView items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // Item 0 of the setup list opens DeviceActivity, and item 1 opens NetworkActivity.
        shadowOf(items).performItemClick(0);
        assertEquals(DeviceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.main_setup).performClick();
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals(NetworkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("removal")
    public void crashOpensMainActivityWithTrace() {
        grantAll();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashReportHandler);

        // The handler ends the process with System.exit: stop it there.
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, including restoring the previous manager, while
        // checkExit throws, so System.exit becomes a SecurityException the test catches.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            // The handler runs on the test thread with an exception that has a stack trace from
            // this method.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is restored even if the handler throws something else.
            System.setSecurityManager(previous);
        }
        Intent crash = shadowOf(activity).getNextStartedActivity();
        assertNotNull(crash);
        assertEquals(MainActivity.class.getName(), crash.getComponent().getClassName());
        String trace = crash.getStringExtra("uncaughtException");
        // The extra carries the whole trace: the exception message and this test's own frame.
        assertTrue(trace, trace.contains("IllegalStateException: boom") && trace.contains("crashOpensMainActivityWithTrace"));
    }
}
