/*
 * Checks the break popups by sending the start and end receivers the broadcasts their alarms
 * would, then building the activity each receiver starts from the intent it passed. It covers the
 * message texts built from the stored reminder and break lengths, the tip line and its separator,
 * the notification each receiver posts and its sound, and that each popup closes the one shown
 * before it.
 */
package com.lanrilix.brainbreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanrilix.brainbreak.activity.EndBreakMessage;
import com.lanrilix.brainbreak.activity.StartBreakMessage;
import com.lanrilix.brainbreak.util.receiver.EndBreakReceiver;
import com.lanrilix.brainbreak.util.receiver.StartBreakReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class BreakMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.prefs), 0);

    /** Sends the alarm's broadcast to the receiver the manifest registers and opens the popup it starts. */
    private <T extends Activity> T alarm(Class<?> receiver, Class<T> popup) {
        // An explicit intent reaches the receiver by component, and idling the main looper runs
        // its onReceive before the started activity is read.
        app.sendBroadcast(new Intent(app, receiver));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(popup.getName(), started.getComponent().getClassName());
        // A receiver starts its popup from a non-activity context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building from the started intent hands the popup any extras the receiver put on it.
        return Robolectric.buildActivity(popup, started).setup().get();
    }

    private String text(Activity popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    private Notification notification() {
        // Both receivers' notifications are read under id 0, so each one replaces the one before.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void breakStartShowsLengthsTipAndRelaxSound() throws Exception {
        // Worked example: 30 and 10 appear in the message as stored. The sound preference is unset
        // here, and the relax sound still plays.
        prefs.edit().putInt(app.getString(R.string.prefs_reminder), 30).putInt(app.getString(R.string.prefs_break), 10).commit();
        StartBreakMessage popup = alarm(StartBreakReceiver.class, StartBreakMessage.class);
        assertEquals(app.getString(R.string.take_brainbreak_notify), text(popup, R.id.BreakTitle));
        assertEquals("You have worked for 30 minutes. Take a break for 10 minutes.", text(popup, R.id.StartBreak_contentText));
        String tip = text(popup, R.id.StartBreak_tipText);
        try (InputStream in = app.getResources().openRawResource(R.raw.tips)) {
            String file = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The tip must be non-blank and appear in the raw tips file ending at a line break.
            assertTrue(!tip.trim().isEmpty() && file.contains(tip + "\n"));
        }
        assertEquals(View.VISIBLE, popup.findViewById(R.id.StartBreak_separatorView).getVisibility());
        assertEquals(app.getString(R.string.take_brainbreak_notify), notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Uri.parse("android.resource://com.lanrilix.brainbreak/raw/relax"), notification().sound);
        popup.findViewById(R.id.okText).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void breakEndClosesTheStartPopupAndHidesTipsWhenOff() {
        // No reminder length is stored, so the message falls back to 45 minutes, and a break of 1
        // takes the singular minute.
        prefs.edit().putInt(app.getString(R.string.prefs_break), 1).putBoolean(app.getString(R.string.prefs_tips), false)
                .putBoolean(app.getString(R.string.prefs_sound), false).commit();
        StartBreakMessage start = alarm(StartBreakReceiver.class, StartBreakMessage.class);
        assertEquals("You have worked for 45 minutes. Take a break for 1 minute.", text(start, R.id.StartBreak_contentText));
        assertEquals(View.GONE, start.findViewById(R.id.StartBreak_tipText).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.StartBreak_separatorView).getVisibility());

        EndBreakMessage end = alarm(EndBreakReceiver.class, EndBreakMessage.class);
        // The end alarm finishes the start popup that is still on screen.
        assertTrue(start.isFinishing());
        assertEquals(app.getString(R.string.back_2work_notify), text(end, R.id.BreakTitle));
        assertEquals("Your break of 1 minute is over. Work for the next 45 minutes.", text(end, R.id.StartBreak_contentText));
        assertEquals(View.GONE, end.findViewById(R.id.StartBreak_tipText).getVisibility());
        assertEquals(app.getString(R.string.back_2work_notify), notification().extras.getString(Notification.EXTRA_TITLE));
        // With sound off, the end notification carries no sound at all.
        assertNull(notification().sound);

        // Turning sound back on gives the end notification the work sound, while start
        // notifications use relax.
        prefs.edit().putInt(app.getString(R.string.prefs_break), 15).putBoolean(app.getString(R.string.prefs_sound), true).commit();
        StartBreakMessage next = alarm(StartBreakReceiver.class, StartBreakMessage.class);
        // A new start popup closes the open end popup without closing itself.
        assertTrue(end.isFinishing());
        assertFalse(next.isFinishing());
        EndBreakMessage again = alarm(EndBreakReceiver.class, EndBreakMessage.class);
        assertEquals("Your break of 15 minutes is over. Work for the next 45 minutes.", text(again, R.id.StartBreak_contentText));
        assertEquals(Uri.parse("android.resource://com.lanrilix.brainbreak/raw/work"), notification().sound);
    }
}
