/*
 * Robolectric tests for the push services. The first passes two data messages to
 * MyMessagingService and checks that two notifications are posted, and that the first one opens
 * MainActivity with its own msg and link extras. The second checks that MyInstanceIdService
 * replaces the stored registration_id and sets token_updated.
 */
package com.belnonix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belnonix.smarthome.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachMessagePostsNotificationOpeningMainWithItsData() throws Exception {
        // Resolving the intent requires the service to be declared in the manifest, which
        // setupService alone does not check.
        assertNotNull(app.getPackageManager().resolveService(new Intent(app, MyMessagingService.class), 0));
        MyMessagingService service = Robolectric.setupService(MyMessagingService.class);
        for (String msg : new String[] {"Door opened", "Window opened"}) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("msg", msg);
            data.put("link", "http://127.0.0.1/alert");
            // Each message is passed to the service's a method with only msg and link in its data.
            service.a(new RemoteMessage(data));
        }

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, posted.size());
        // Sending the content intent starts an activity, which Robolectric records and
        // getNextStartedActivity returns.
        posted.get(0).contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The first message's values must appear, so a later message does not overwrite the first
        // notification's extras.
        assertEquals("Door opened", intent.getStringExtra("msg"));
        assertEquals("http://127.0.0.1/alert", intent.getStringExtra("link"));
    }

    @Test
    public void refreshedTokenIsStored() {
        assertNotNull(app.getPackageManager().resolveService(new Intent(app, MyInstanceIdService.class), 0));
        // The same prefs file that NetworkContinueClickListener reads under MainApplication's
        // simple name.
        SharedPreferences sp = app.getSharedPreferences("MainApplication", Context.MODE_PRIVATE);
        // A stale value is stored first, so the check below shows the token was overwritten rather
        // than left in place.
        sp.edit().putString("registration_id", "old-token").commit();
        Robolectric.setupService(MyInstanceIdService.class).a();
        assertEquals(FirebaseInstanceId.a().c(), sp.getString("registration_id", null));
        // token_updated defaults to false here, so the assertion passes only if the service wrote
        // it.
        assertTrue(sp.getBoolean("token_updated", false));
    }
}
