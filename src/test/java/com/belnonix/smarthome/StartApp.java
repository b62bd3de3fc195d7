/*
 * Boots the launcher activity named in the merged manifest with a running Gateway, grants each
 * permission it asks for, then lets the main looper run three seconds of scheduled work. It then
 * prints the visible view tree of the activity, and of a dialog if one is showing. print() walks
 * that tree depth first: a text view prints its text, a button its text in brackets, and a leaf
 * view with no text its resource entry name.
 */
package com.belnonix.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import gateway.Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start under Robolectric (not part of the test suite): the launcher activity from the
 * manifest, with the gateway stand-in running, the permissions granted as a user would, and what
 * the screen shows printed. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Gateway gateway = new Gateway();
        gateway.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher class is loaded by name from the intent's component, so whichever
            // activity the manifest marks as launcher is the one built.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
            ShadowActivity.PermissionsRequest asked;
            // Each pass handles the most recent request; the loop ends when none was made or its
            // first permission is already granted (0 is PERMISSION_GRANTED), so a request repeated
            // after a grant also stops it.
            while ((asked = shadowOf(controller.get()).getLastRequestedPermission()) != null
                    && app.checkSelfPermission(asked.requestedPermissions[0]) != 0) {
                System.out.println("Asks for " + String.join(", ", asked.requestedPermissions) + ": granted");
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                // Pausing and resuming gives the activity the chance to check its permissions
                // again and ask for the next one.
                controller.pause().resume();
            }
            // idleFor moves Robolectric's clock ahead three seconds, so delayed posts such as
            // splash timers run before the screen is printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("Screen of " + launcher.getSimpleName() + ":");
            print(controller.get().getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        } finally {
            // The gateway is stopped even when launching or printing throws.
            gateway.stop();
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
        } else if (view.getId() > 0 && !(view instanceof ViewGroup)
                && view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName())) {
            // Only ids from the app's own package are printed; framework ids fail the package
            // check above and print nothing.
            System.out.println(indent + "(" + view.getResources().getResourceEntryName(view.getId()) + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent as their parent, so the output is a flat list of
                // lines.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
