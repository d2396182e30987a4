/*
 * Drives LandSplashActivity on Robolectric's simulated main-looper clock and checks its log
 * through ShadowLog. The activity opens landscape and fullscreen and starts the ad SDK at once.
 * One second later it asks for the permissions it lacks with request code 100, or shows the ad
 * directly when none are missing. Three seconds after the ad shows, the dismissal opens
 * LoginActivity and finishes the splash. waitSeconds and logged are also used by
 * LoginActivityTest.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LandSplashActivityTest {
    /**
     * The permissions the test runtime lacks at start, in the order the activity requests them.
     */
    private static final String[] MISSING = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    private ActivityController<LandSplashActivity> controller;
    private LandSplashActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(LandSplashActivity.class).setup();
        activity = controller.get();
    }

    static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static boolean logged(String tag, String text) {
        // Matches by substring, so the messages may carry more text than the asserted part.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Returns the class name of the next explicitly started activity, or null when none was
     * started.
     */
    private String nextScreen() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) { // the permission prompt
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void opensLandscapeFullscreenAndAsksForMissingGrantsASecondLater() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(logged("MobAdManager", "init appId=" + Constant.oppoID));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        waitSeconds(1);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // SDK 35: READ_PHONE_STATE is not asked for
        assertArrayEquals(MISSING, request.requestedPermissions);
    }

    @Test
    public void replyInitialisesSdkWithoutDeviceIdThenDismissedAdOpensLogin() {
        waitSeconds(1);
        activity.onRequestPermissionsResult(100, MISSING, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(logged("MobAdManager", "deviceId=null"));
        assertTrue(logged("LandSplashActivity", "onAdShow"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child of the content view is taken to be the ad; clicking it is logged but does
        // not leave the screen.
        content.getChildAt(content.getChildCount() - 1).performClick();
        assertTrue(logged("LandSplashActivity", "onAdClick"));
        assertNull(nextScreen());

        // Three more simulated seconds bring the dismissal, which starts LoginActivity and
        // finishes the splash.
        waitSeconds(3);
        assertTrue(logged("LandSplashActivity", "onAdDismissed"));
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNothingMissingAdComesAtOnceAndDismissalWhilePausedWaitsForResume() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MISSING);
        waitSeconds(1);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(logged("LandSplashActivity", "onAdShow"));

        // A dismissal while paused does not start LoginActivity; the start is held until resume.
        controller.pause();
        waitSeconds(3);
        assertNull(nextScreen());
        controller.resume();
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void failedAdOpensLogin() {
        // Calling the failure callback directly leaves for LoginActivity at once, with no wait.
        activity.onAdFailed(-1, "no fill");
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndHomeAreSwallowedAndDestroyReleasesTheAd() {
        // onKeyDown returning true means both keys are consumed by the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MISSING);
        waitSeconds(1);
        // Destroying the activity before the three seconds pass means no dismissal is logged and
        // nothing is started.
        controller.pause().stop().destroy();
        waitSeconds(3);
        assertFalse(logged("LandSplashActivity", "onAdDismissed"));
        assertNull(nextScreen());
    }
}
