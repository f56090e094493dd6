/*
 * Drives the rating prompt through real MainActivity launches under Robolectric, writing the
 * stored launch count and first launch time directly to reach each side of the thresholds. A new
 * dialog is detected by comparing the latest alert dialog with an earlier one, so assertSame means
 * the launch showed nothing new.
 */
package com.lanrilix.brainbreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.lanrilix.brainbreak.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * One day past the three-day wait, so backdating by it meets the day rule on the next launch.
     */
    private static final long FOUR_DAYS = 4L * 24 * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.prefs), 0);

    @Before
    public void welcomeSeen() {
        // Marks the welcome screen as seen, so each launch stays on the main screen instead of
        // also starting the welcome screen.
        prefs.edit().putBoolean(app.getString(R.string.prefs_welcome), true).commit();
    }

    private MainActivity start() {
        // setup runs the activity through create, start and resume, and each call counts as one
        // launch toward the prompt.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void backdateFirstLaunch() {
        prefs.edit().putLong(app.getString(R.string.prefs_rate_first_launch), System.currentTimeMillis() - FOUR_DAYS).commit();
    }

    /** The dialog hands a button's click to its listener through the main looper. */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksAfterEnoughLaunchesAndDaysAndStopsOnceRated() {
        for (int i = 0; i < 7; i++) {
            start();
        }
        // Seven launches, but all today.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The seven launches have counted 7, so the count is reset before backdating, and the next
        // launch brings it only to 1.
        prefs.edit().putLong(app.getString(R.string.prefs_rate_launches), 0).commit();
        backdateFirstLaunch();
        start();
        // Enough days, too few launches.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Stored 6 becomes 7 on the next launch, meeting both thresholds.
        prefs.edit().putLong(app.getString(R.string.prefs_rate_launches), 6).commit();
        MainActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is built from the package name.
        assertEquals(Uri.parse("market://details?id=com.lanrilix.brainbreak"), store.getData());
        start();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterAsksAgainAndNoThanksStopsAsking() {
        // Stored 10 becomes 11, over the launch threshold, so the dialog shows and keeps showing
        // until a stop.
        prefs.edit().putLong(app.getString(R.string.prefs_rate_launches), 10).commit();
        backdateFirstLaunch();
        start();
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        press(later, DialogInterface.BUTTON_NEUTRAL);
        start();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(later, again);
        press(again, DialogInterface.BUTTON_NEGATIVE);
        start();
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
