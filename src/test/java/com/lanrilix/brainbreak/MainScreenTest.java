/*
 * Starts MainActivity under Robolectric and works its main screen through view ids: the default
 * field values, the welcome screen gate, the three presets, launching and stopping reminders,
 * input checks and the tips menu. Launching is checked through what it leaves behind (the stored
 * preferences, the two scheduled alarms, the notification and the toast), and stopping through
 * their removal. Each start() replaces the activity the helpers read, so views always come from
 * the latest launch.
 */
package com.lanrilix.brainbreak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrilix.brainbreak.activity.MainActivity;
import com.lanrilix.brainbreak.activity.TipsScreen;
import com.lanrilix.brainbreak.activity.WelcomeScreen;
import com.lanrilix.brainbreak.util.receiver.EndBreakReceiver;
import com.lanrilix.brainbreak.util.receiver.StartBreakReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.prefs), 0);
    /**
     * Reassigned by each start() so that view and text always read the newest activity.
     */
    private MainActivity activity;

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private <T> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * Types into both fields before pressing launch, so each call tests one reminder and break
     * pair.
     */
    private void launch(String reminder, String breakLength) {
        ((EditText) view(R.id.MainScreen_reminderEdit)).setText(reminder);
        ((EditText) view(R.id.MainScreen_breakEdit)).setText(breakLength);
        ((Button) view(R.id.MainScreen_launchButton)).performClick();
    }

    @Test
    public void startsWithTheMainScreenAndDefaults() {
        start();
        // The manifest's application class must be BrainBreak.
        assertTrue(app instanceof BrainBreak);
        // With no stored values the fields show 45 and 15, and both boxes start checked.
        assertEquals("45", text(R.id.MainScreen_reminderEdit));
        assertEquals("15", text(R.id.MainScreen_breakEdit));
        assertTrue(((CheckBox) view(R.id.MainScreen_tipsCheck)).isChecked());
        assertTrue(((CheckBox) view(R.id.MainScreen_soundCheck)).isChecked());
        assertEquals(app.getString(R.string.launch_reminder_text), text(R.id.MainScreen_launchButton));
        // getCreatedFromResId tells which drawable resource the background was loaded from; the
        // idle button uses fancy_button.
        assertEquals(R.drawable.fancy_button,
                shadowOf(((Button) view(R.id.MainScreen_launchButton)).getBackground()).getCreatedFromResId());
    }

    @Test
    public void welcomeScreenOpensUntilItsButtonIsPressed() {
        start();
        // A first launch with no welcome flag starts the welcome screen.
        Intent welcome = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeScreen.class.getName(), welcome.getComponent().getClassName());
        WelcomeScreen screen = Robolectric.buildActivity(WelcomeScreen.class, welcome).setup().get();
        screen.onBackPressed();
        // Back is swallowed, so the welcome screen can only be left through its start button.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.WelcomeScreen_startButton).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(prefs.getBoolean(app.getString(R.string.prefs_welcome), false));
        start();
        // Once the flag is stored, a launch starts no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void presetStoresItsValuesAndMarksItself() {
        start();
        ((TextView) view(R.id.MainScreen_reset2Text)).performClick();
        // Clicking a preset while the system notification sound is unset stores no alarm sound.
        assertFalse(prefs.contains(app.getString(R.string.prefs_alarm)));
        String sound = "content://media/internal/audio/media/7";
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound);
        ((CheckBox) view(R.id.MainScreen_tipsCheck)).setChecked(false);
        ((TextView) view(R.id.MainScreen_reset1Text)).performClick();
        assertEquals(15, prefs.getInt(app.getString(R.string.prefs_reminder), 0));
        assertEquals(5, prefs.getInt(app.getString(R.string.prefs_break), 0));
        assertEquals(sound, prefs.getString(app.getString(R.string.prefs_alarm), null));
        assertEquals("15", text(R.id.MainScreen_reminderEdit));
        assertEquals("5", text(R.id.MainScreen_breakEdit));
        assertTrue(((CheckBox) view(R.id.MainScreen_tipsCheck)).isChecked());
        // The chosen preset is drawn in the accent color and the others in primary, so the
        // highlight follows the last click.
        int accent = app.getResources().getColor(R.color.colorAccent);
        int primary = app.getResources().getColor(R.color.colorPrimary);
        assertEquals(accent, ((TextView) view(R.id.MainScreen_reset1Text)).getCurrentTextColor());
        assertEquals(primary, ((TextView) view(R.id.MainScreen_reset2Text)).getCurrentTextColor());
        ((TextView) view(R.id.MainScreen_reset3Text)).performClick();
        assertEquals(65, prefs.getInt(app.getString(R.string.prefs_reminder), 0));
        assertEquals(primary, ((TextView) view(R.id.MainScreen_reset1Text)).getCurrentTextColor());
        assertEquals(accent, ((TextView) view(R.id.MainScreen_reset3Text)).getCurrentTextColor());
    }

    @Test
    public void launchSchedulesBothAlarmsAndStopCancelsThem() {
        // A stored alarm sound is what the launch notification plays.
        prefs.edit().putString(app.getString(R.string.prefs_alarm), "content://media/internal/audio/media/7").commit();
        start();
        long now = System.currentTimeMillis();
        launch("30", "10");
        assertEquals(app.getString(R.string.reminder_set_text), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(30, prefs.getInt(app.getString(R.string.prefs_reminder), 0));
        // prefs_launch records that reminders are running, and the next start reads it to show the
        // stop state.
        assertTrue(prefs.getBoolean(app.getString(R.string.prefs_launch), false));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), shadowOf(notifications).getNotification(0).sound);

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            boolean start = receiver.equals(StartBreakReceiver.class.getName());
            assertTrue(start || receiver.equals(EndBreakReceiver.class.getName()));
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            // Worked example: with 30 and 10, the start alarm fires 30 minutes from now and the
            // end alarm fires at 40. Both repeat every 30 plus 10 = 40 minutes, or 2,400,000 ms,
            // and the 5,000 ms delta allows for the time between reading now and the click.
            assertEquals(now + (start ? 30 : 40) * 60 * 1000L, alarm.getTriggerAtMs(), 5000);
            assertEquals(40 * 60 * 1000L, alarm.getIntervalMs());
        }
        assertTrue(alarms.get(0).getTriggerAtMs() != alarms.get(1).getTriggerAtMs());

        // Relaunching while prefs_launch is set turns the launch button into a stop button with
        // the active background.
        start();
        assertEquals(app.getString(R.string.stop_reminder_text), text(R.id.MainScreen_launchButton));
        assertEquals(R.drawable.fancy_button_active,
                shadowOf(((Button) view(R.id.MainScreen_launchButton)).getBackground()).getCreatedFromResId());
        ((Button) view(R.id.MainScreen_launchButton)).performClick();
        // One press of the stop button cancels both alarms, removes notification 0, restores the
        // launch text and clears the flag.
        assertTrue(alarms().isEmpty());
        assertNull(shadowOf(notifications).getNotification(0));
        assertEquals(app.getString(R.string.launch_reminder_text), text(R.id.MainScreen_launchButton));
        assertEquals(app.getString(R.string.reminder_cancelled_text), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean(app.getString(R.string.prefs_launch), true));
    }

    @Test
    public void launchRefusesEmptyOrZeroFieldsAndWorkShorterThanTheBreak() {
        start();
        launch("", "10");
        assertEquals(app.getString(R.string.error_zero_text), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains(app.getString(R.string.prefs_reminder)));
        // Zero and a non-numeric value get the same error as an empty field.
        launch("0", "10");
        assertEquals(app.getString(R.string.error_zero_text), ShadowToast.getTextOfLatestToast());
        launch("4x", "10");
        assertEquals(app.getString(R.string.error_zero_text), ShadowToast.getTextOfLatestToast());
        // A reminder shorter than the break is refused with the comparing error. None of the
        // refused tries scheduled alarms, set the launch flag or closed the screen.
        launch("5", "10");
        assertEquals(app.getString(R.string.error_comparing_text), ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().isEmpty());
        assertFalse(prefs.getBoolean(app.getString(R.string.prefs_launch), false));
        assertFalse(activity.isFinishing());
        // Surrounding spaces are trimmed, so these parse as 30 and 10 and the launch goes through.
        launch(" 30 ", "10 ");
        assertEquals(30, prefs.getInt(app.getString(R.string.prefs_reminder), 0));
        assertEquals(2, alarms().size());
    }

    @Test
    public void tipsScreenOpensFromTheMenuWithTheWholeFile() throws Exception {
        // The welcome flag is set so that the next started activity is the tips screen, not the
        // welcome screen.
        prefs.edit().putBoolean(app.getString(R.string.prefs_welcome), true).commit();
        start();
        // clickMenuItem returns true because onOptionsItemSelected consumed the tips item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.tips_item));
        Intent tips = shadowOf(activity).getNextStartedActivity();
        assertEquals(TipsScreen.class.getName(), tips.getComponent().getClassName());
        TipsScreen screen = Robolectric.buildActivity(TipsScreen.class, tips).setup().get();
        try (InputStream in = app.getResources().openRawResource(R.raw.tips)) {
            String file = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The tips screen shows the raw tips file in full, read as a single token through the
            // whole-input delimiter.
            assertEquals(file, ((TextView) screen.findViewById(R.id.TipsScreen_contentText)).getText().toString());
        }
        screen.findViewById(R.id.okTips).performClick();
        assertTrue(screen.isFinishing());
    }
}
