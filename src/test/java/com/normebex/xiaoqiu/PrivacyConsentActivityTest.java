/*
 * Checks the privacy consent screen under Robolectric. On first launch a dialog with fixed title,
 * message start and two buttons must appear. Agreeing stores agreed_v1 in the privacy_consent
 * preferences, starts UnityPlayerActivity and finishes. Declining finishes with nothing stored or
 * started, and a stored consent skips the dialog entirely. The helpers create the activity, click
 * a button on the newest dialog and then drain the main looper before any assertion runs.
 */
package com.normebex.xiaoqiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentActivityTest {

    /**
     * Same preference file the activity reads; Robolectric gives each test a fresh application, so
     * every test begins with no stored consent.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("privacy_consent", Context.MODE_PRIVATE);

    private static PrivacyConsentActivity open() {
        // setup() runs create, start and resume, so a dialog shown during those steps is already
        // available to getLatestDialog.
        return Robolectric.buildActivity(PrivacyConsentActivity.class).setup().get();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Runs work the click handler posted to the main thread, so stored values and started
        // activities are visible to the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertGameStarted(PrivacyConsentActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.unity3d.player.UnityPlayerActivity", started.getComponent().getClassName());
        // Exact equality means no flag other than FLAG_ACTIVITY_NO_ANIMATION may be set on the
        // launch intent.
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, started.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsDialogThatBackLeavesUp() {
        PrivacyConsentActivity activity = open();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("隐私政策与个人信息保护提示", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("欢迎游玩《冲刺小球》"));
        assertEquals("同意", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("不同意", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Back must leave the dialog up, and a touch outside must not cancel it, so the only way
        // out is one of the two buttons.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreeStoresConsentAndStartsGame() {
        PrivacyConsentActivity activity = open();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("agreed_v1", false));
        assertGameStarted(activity);
    }

    @Test
    public void declineClosesAppWithoutConsent() {
        PrivacyConsentActivity activity = open();
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // contains() rather than getBoolean(): declining must not even write a false value.
        assertFalse(prefs.contains("agreed_v1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void returnVisitStartsGameAtOnce() {
        // Written before the activity is created, so its first read already sees consent.
        prefs.edit().putBoolean("agreed_v1", true).apply();
        PrivacyConsentActivity activity = open();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertGameStarted(activity);
    }
}
