/*
 * Checks LoginActivity. It opens fullscreen, initialises the game-center SDK with the app secret,
 * and shows a sign-in dialog whose positive button counts as success and whose negative as
 * failure. Success starts UnityPlayerActivity and finishes the activity. After a failure the
 * activity stays; a tap on it shows a prompt that cannot be cancelled, and its OK starts a new
 * sign-in.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Presses the button on the newest dialog and idles the main looper so the posted result runs;
     * returns that dialog.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void assertOpensGame() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensFullscreenSignsInAndSuccessOpensGame() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(LandSplashActivityTest.logged("GameCenterSDK", "init appSecret=" + Constant.appsecret));

        click(DialogInterface.BUTTON_POSITIVE);
        assertOpensGame();
    }

    @Test
    public void afterFailureATapOffersTheNonCancelablePromptWhoseOkSignsInAgain() {
        // A failed sign-in leaves the activity open and starts nothing.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The last child of the content view receives the tap that brings up the prompt.
        content.getChildAt(content.getChildCount() - 1).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("进入游戏前请先登录账号", shadowOf(prompt).getTitle());
        assertFalse(shadowOf(prompt).isCancelable());

        click(DialogInterface.BUTTON_POSITIVE);
        // OK replaces the prompt with a fresh sign-in dialog, whose positive button then opens the
        // game.
        assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        click(DialogInterface.BUTTON_POSITIVE);
        assertOpensGame();
    }
}
