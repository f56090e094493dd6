/*
 * All state lives in the app's private preferences: a launch counter, the first launch's time and
 * a stop flag. Once the launch hook passes both thresholds, every further launch shows the dialog,
 * because the counter keeps rising and nothing resets it. Only the rate and no buttons end that,
 * through the stop flag.
 */
package com.lanrilix.brainbreak.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lanrilix.brainbreak.R;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater {

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * Counts this launch, remembers the first launch's time and shows the rate dialog once both
     * thresholds are reached, until the user rates the app or says no.
     */
    public static void app_launched(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.prefs), Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean(context.getString(R.string.prefs_rate_never), false)) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The counter rises before the check, so with no stored value the first launch counts as 1
        // and the seventh reaches the threshold.
        long launches = sharedPreferences.getLong(context.getString(R.string.prefs_rate_launches), 0) + 1;
        editor.putLong(context.getString(R.string.prefs_rate_launches), launches);
        long firstLaunch = sharedPreferences.getLong(context.getString(R.string.prefs_rate_first_launch), 0);
        // Zero means no first launch is stored yet, so the time is written once and never moved
        // later.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong(context.getString(R.string.prefs_rate_first_launch), firstLaunch);
        }
        // commit writes synchronously, so the counts are stored before a dialog can appear.
        editor.commit();

        // The 24L keeps the product in long. For three days the deadline is firstLaunch plus
        // 259,200,000 ms, and in int arithmetic any value past 24 days would overflow.
        if (launches >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, sharedPreferences);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences sharedPreferences) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is committed before the store opens, so the prompt stops even
                        // if starting the store activity throws.
                        stopAsking(context, sharedPreferences);
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                // Later only closes the dialog, so the next launch asks again.
                .setNeutralButton(R.string.rate_later_button, null)
                .setNegativeButton(R.string.rate_never_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stopAsking(context, sharedPreferences);
                    }
                })
                .show();
    }

    private static void stopAsking(Context context, SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putBoolean(context.getString(R.string.prefs_rate_never), true).commit();
    }
}
