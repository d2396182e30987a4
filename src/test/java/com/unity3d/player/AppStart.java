/*
 * Runs the app from its launcher activity for ten simulated seconds, acting as the user. Each
 * second it advances the main looper and answers a new permission request by granting everything
 * asked. It presses the positive button of a newly shown dialog. It builds each activity the
 * watched screen started with an explicit component, and that activity becomes the one watched.
 * Requests and dialogs are compared by identity with the last ones handled, so each is answered
 * once.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The start: plays the host's part under Robolectric. Launches the manifest's launcher activity,
 * lets the clock run, grants what the app asks for, signs in at the sign-in prompt, starts each
 * activity that the app asks for, and prints the app's log and each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Set before the first activity is built, so log lines written during its onCreate are
        // printed as well.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity; open builds it through create,
        // start and resume.
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The shadow getters keep returning the latest request and dialog, so these remember which
        // were already handled; without them the same request would be granted and the same button
        // clicked every second.
        PermissionsRequest answered = null;
        AlertDialog pressed = null;
        // A fixed ten one-second steps: the run stops after ten simulated seconds, wherever the
        // app has got to.
        for (int second = 0; second < 10; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Only the currently watched screen is asked; a screen that has been replaced is no
            // longer checked.
            PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request != null && request != answered) {
                System.out.println("== user grants " + Arrays.toString(request.requestedPermissions));
                // Granting on the application makes later permission checks succeed; the result
                // callback is then delivered by hand, because Robolectric only records the
                // request.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] grants = new int[request.requestedPermissions.length];
                Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
                answered = request;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // isShowing leaves out a dialog that was already dismissed.
            if (dialog != null && dialog != pressed && dialog.isShowing()) {
                System.out.println("== prompt: " + shadowOf(dialog).getTitle() + "; user presses " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                pressed = dialog;
                // Runs what the click posted, such as the sign-in result, so activities it starts
                // are found within this same second.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Drains every intent the watched screen started; intents without a component, such as
            // the system permission prompt, are skipped, and if several are explicit, the last one
            // opened becomes the screen.
            for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
                if (next.getComponent() != null) {
                    screen = open(next);
                }
            }
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name a component whose class loads and extends Activity; asSubclass
        // throws ClassCastException otherwise, and setup runs create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("== screen: " + type.getSimpleName());
        return activity;
    }
}
