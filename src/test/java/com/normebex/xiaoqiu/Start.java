/*
 * Drives the consent screen by hand and prints what a user would see. The choice system property
 * selects the action: empty stops after the first screen is printed, "agree" clicks the positive
 * button, and any other value clicks the negative one. After the click it reports the outcome,
 * then launches the app a second time to show how the stored answer changes the next start.
 */
package com.normebex.xiaoqiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as the launcher would, with Robolectric as its host:
 * mvn -q test -Dtest=Start [-Dchoice=agree|decline]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        String choice = System.getProperty("choice", "");
        PrivacyConsentActivity activity = open();
        if (choice.isEmpty()) {
            return;
        }
        System.out.println("> " + choice);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(choice.equals("agree") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        report(activity);
        System.out.println("> the app is opened again");
        // Runs in the same test, so it shares the stored preferences: after agree no dialog should
        // appear, after decline the dialog is shown again.
        open();
    }

    private static PrivacyConsentActivity open() {
        // Builds the intent a home screen sends, with ACTION_MAIN and CATEGORY_LAUNCHER.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), PrivacyConsentActivity.class);
        PrivacyConsentActivity activity =
                Robolectric.buildActivity(PrivacyConsentActivity.class, launch).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // getLatestDialog can still return the first launch's dismissed dialog, so isShowing
        // separates a new prompt from a direct start.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[" + shadowOf(dialog).getTitle() + "]\n" + shadowOf(dialog).getMessage()
                    + "\n[" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                    + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        } else {
            report(activity);
        }
        return activity;
    }

    private static void report(PrivacyConsentActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // reported once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println(started != null ? "started: " + started.getComponent().getClassName()
                : activity.isFinishing() ? "the app closed" : "nothing happened");
        System.out.println("consent stored: " + activity.getSharedPreferences("privacy_consent",
                Context.MODE_PRIVATE).getBoolean("agreed_v1", false));
    }
}
