/*
 * Drives the main settings screen for a repeating work/break reminder: the user enters a reminder
 * length and a break length in minutes, or picks one of three presets, and then toggles the
 * reminder on or off. Field values and check boxes are persisted in one SharedPreferences file,
 * which is read back into the views on creation and after each preset. Launching validates the two
 * fields, saves them and then schedules two repeating alarm broadcasts from the saved values, one
 * for the break start and one for the break end. Stopping cancels both alarms and the launch
 * notification, and the stored launch flag keeps the button state in sync across restarts.
 */
package com.lanrilix.brainbreak.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.brainbreak.R;
import com.lanrilix.brainbreak.activity.WelcomeScreen;
import com.lanrilix.brainbreak.util.AppRater;
import com.lanrilix.brainbreak.util.receiver.EndBreakReceiver;
import com.lanrilix.brainbreak.util.receiver.StartBreakReceiver;

import java.util.Calendar;

/**
 * Holds no state of its own beyond the views and the preference file; the stored launch flag is
 * what survives between creations.
 */
public class MainScreenFragment extends Fragment
{
    private View view;
    private Activity mainActivity;

    private EditText reminderEdit;
    private EditText breakEdit;
    private CheckBox tipsCheck;
    private CheckBox soundCheck;

    private TextView reset1Button;
    private TextView reset2Button;
    private TextView reset3Button;

    private Button launchButton;

    private SharedPreferences sharedPreferences;
    /**
     * Mirrors the stored launch flag; it is read in loadPreferences and decides whether a button
     * press launches or stops.
     */
    private boolean isLaunched;

    public MainScreenFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returns no view when the fragment is not being placed in a container.
        if(container == null)
        {
            return null;
        }

        view = inflater.inflate(R.layout.main_screen, container, false);

        // Must run before loadPreferences, which writes into the views and reads the preference
        // file that activityInit looks up.
        activityInit();

        loadPreferences();

        AppRater.app_launched(mainActivity);

        sharedPreferences = mainActivity.getSharedPreferences(this.getResources().getString(R.string.prefs),Context.MODE_PRIVATE);
        Boolean welcomeScreenShown = sharedPreferences.getBoolean(this.getResources().getString(R.string.prefs_welcome), false);
        if (!welcomeScreenShown) {
            showWelcomeScreen();
        }

        // Relies on loadPreferences having just set isLaunched from storage, so the button matches
        // a schedule launched in an earlier session.
        if(isLaunched)
        {
            launchButton.setText(this.getResources().getString(R.string.stop_reminder_text));
            launchButton.setBackgroundResource(R.drawable.fancy_button_active);
        }
        else
        {
            launchButton.setText(this.getResources().getString(R.string.launch_reminder_text));
            launchButton.setBackgroundResource(R.drawable.fancy_button);
        }

        // Each preset overwrites the stored lengths and reloads the fields, then marks itself with
        // the accent colour and the other two with the primary colour; the running schedule, if
        // any, is left as it is until the next launch.
        reset1Button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                reset(15, 5);
                reset1Button.setTextColor(getResources().getColor(R.color.colorAccent));
                reset2Button.setTextColor(getResources().getColor(R.color.colorPrimary));
                reset3Button.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });


        reset2Button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                reset(45, 15);
                reset1Button.setTextColor(getResources().getColor(R.color.colorPrimary));
                reset2Button.setTextColor(getResources().getColor(R.color.colorAccent));
                reset3Button.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        reset3Button.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                reset(65, 10);
                reset1Button.setTextColor(getResources().getColor(R.color.colorPrimary));
                reset2Button.setTextColor(getResources().getColor(R.color.colorPrimary));
                reset3Button.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });


        launchButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // One editor carries the launch flag for both branches and is committed once at
                // the end.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if(!isLaunched)
                {
                    // Empty, zero or non-numeric values in either field are refused before anything
                    // is saved or scheduled.
                    if((reminderEdit.getText().toString().trim().length() == 0) || (breakEdit.getText().toString().trim().length() == 0) || (fieldValue(reminderEdit) == 0) || (fieldValue(breakEdit) == 0))
                    {
                        Toast.makeText(view.getContext(), getResources().getString(R.string.error_zero_text), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Saves with isLaunched still false; the true value is written through the
                        // outer editor afterwards.
                        savePreferences();
                        // A reminder shorter than the break is refused: for 10 and 15 the
                        // comparison is negative and the error toast shows, while 15 and 15 gives
                        // 0 and launches.
                        int compare = Integer.valueOf(fieldValue(reminderEdit)).compareTo(Integer.valueOf(fieldValue(breakEdit)));
                        if(compare >= 0)
                        {
                            showLaunchNotification();
                            // Both alarms are built from the values just saved, so the defaults of
                            // 45 and 15 are not reached on this path.
                            createScheduledReminderNotification (sharedPreferences.getInt(getResources().getString(R.string.prefs_reminder), 45), sharedPreferences.getInt(getResources().getString(R.string.prefs_break), 15));
                            createScheduledBreakNotification (sharedPreferences.getInt(getResources().getString(R.string.prefs_reminder), 45), sharedPreferences.getInt(getResources().getString(R.string.prefs_break), 15));

                            isLaunched = true;
                            editor.putBoolean(getResources().getString(R.string.prefs_launch), isLaunched);
                            launchButton.setText(getResources().getString(R.string.stop_reminder_text));
                            launchButton.setBackgroundResource(R.drawable.fancy_button_active);
                            Toast.makeText(view.getContext(), getResources().getString(R.string.reminder_set_text), Toast.LENGTH_SHORT).show();
                            // Closes the activity once the reminder is set; the commit below still
                            // runs because finish only requests the close.
                            mainActivity.finish();
                        }
                        else
                        {
                            Toast.makeText(view.getContext(), getResources().getString(R.string.error_comparing_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    // Request codes 1 and 2 and the receiver classes must match those used when
                    // scheduling, or the rebuilt PendingIntents would not match and the alarms
                    // would keep firing.
                    cancelScheduledNotification(1, StartBreakReceiver.class);
                    cancelScheduledNotification(2, EndBreakReceiver.class);

                    launchButton.setText(getResources().getString(R.string.launch_reminder_text));
                    launchButton.setBackgroundResource(R.drawable.fancy_button);
                    Toast.makeText(view.getContext(), getResources().getString(R.string.reminder_cancelled_text), Toast.LENGTH_SHORT).show();
                    isLaunched = false;
                    editor.putBoolean(getResources().getString(R.string.prefs_launch), isLaunched);
                }
                editor.commit();
            }
        });

        return view;
    }

    /**
     * Writes a preset with tips and sound switched on, then reloads the views so the fields show
     * the preset values.
     */
    private void reset(int reminder, int breakSize)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(this.getResources().getString(R.string.prefs_reminder), reminder);
        editor.putInt(this.getResources().getString(R.string.prefs_break), breakSize);
        // Stored as a string and parsed back into a Uri when the launch notification is built.
        // Removed when the device has no default notification sound.
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(view.getContext(), RingtoneManager.TYPE_NOTIFICATION);
        editor.putString(this.getResources().getString(R.string.prefs_alarm), alarm == null ? null : alarm.toString());
        editor.putBoolean(this.getResources().getString(R.string.prefs_tips), true);
        editor.putBoolean(this.getResources().getString(R.string.prefs_sound), true);
        editor.commit();
        loadPreferences();
    }

    /**
     * Looks up the preference file and every view used by the other methods; any method touching a
     * view field must run after this.
     */
    private void activityInit()
    {
        mainActivity = getActivity();
        sharedPreferences = mainActivity.getSharedPreferences(this.getResources().getString(R.string.prefs),Context.MODE_PRIVATE);

        reminderEdit = (EditText) view.findViewById(R.id.MainScreen_reminderEdit);
        reminderEdit.requestFocus();
        // Requests the twelve-key keypad for entering minutes.
        reminderEdit.setRawInputType(Configuration.KEYBOARD_12KEY);
        // The posted runnable runs after onCreateView returns, by which time loadPreferences has
        // filled the field, so the cursor ends up after the loaded number.
        reminderEdit.post(new Runnable()
        {
            public void run()
            {
                reminderEdit.setSelection(reminderEdit.getText().length());
            }
        });
        breakEdit = (EditText) view.findViewById(R.id.MainScreen_breakEdit);
        breakEdit.setRawInputType(Configuration.KEYBOARD_12KEY);
        tipsCheck = (CheckBox) view.findViewById(R.id.MainScreen_tipsCheck);
        soundCheck = (CheckBox) view.findViewById(R.id.MainScreen_soundCheck);

        reset1Button = (TextView) view.findViewById(R.id.MainScreen_reset1Text);
        reset2Button = (TextView) view.findViewById(R.id.MainScreen_reset2Text);
        reset3Button = (TextView) view.findViewById(R.id.MainScreen_reset3Text);

        launchButton = (Button) view.findViewById(R.id.MainScreen_launchButton);
    }

    /*
     * Sets the repeating schedule for the break-start broadcast.
     * Sets the intent to be broadcast per the time schedule.
     */
    private void createScheduledReminderNotification(int reminder, int breakSize)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first break starts one reminder length from now.
        calendar.add(Calendar.MINUTE, reminder);

        AlarmManager am = (AlarmManager) mainActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(mainActivity.getApplicationContext(),StartBreakReceiver.class);
        // Request code 1 identifies this alarm so cancelScheduledNotification can match it;
        // FLAG_UPDATE_CURRENT reuses an existing one instead of adding a second.
        PendingIntent pIntent = PendingIntent.getBroadcast(mainActivity.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Repeats every reminder plus break minutes: with 45 and 15 the first start fires in 45
        // minutes and then every 3,600,000 ms.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (reminder + breakSize) * 60 * 1000, pIntent);
    }

    /**
     * Schedules the break-end broadcast on the same period as the start, offset by the break
     * length.
     */
    private void createScheduledBreakNotification(int reminder, int breakSize)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // With 45 and 15 the first break end fires 60 minutes from now, 15 minutes after the first
        // start, and then every 60 minutes, keeping each end one break length after its start.
        calendar.add(Calendar.MINUTE, (reminder + breakSize));

        AlarmManager am = (AlarmManager) mainActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mainActivity.getApplicationContext(),EndBreakReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(mainActivity.getApplicationContext(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (reminder + breakSize) * 60 * 1000, pIntent);
    }


    /**
     * Rebuilds a PendingIntent equal to the scheduled one from the same receiver class and request
     * code, and passes it to AlarmManager.cancel.
     */
    private void cancelScheduledNotification (int id, Class<?> t)
    {
        Intent intent = new Intent(mainActivity.getApplicationContext(), t);
        AlarmManager alarmManager = (AlarmManager) mainActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent displayIntent = PendingIntent.getBroadcast(mainActivity.getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(displayIntent);

        NotificationManager mNotificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is the one showLaunchNotification posts under, so stopping also removes the launch
        // notification.
        mNotificationManager.cancel(0);
    }

    /**
     * The field's trimmed whole number, or 0, which launch refuses, when it holds none.
     */
    private int fieldValue(EditText edit)
    {
        try
        {
            return Integer.parseInt(edit.getText().toString().trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * Persists the current fields and check boxes; non-numeric fields are stored as 0 through
     * fieldValue.
     */
    private void savePreferences()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(this.getResources().getString(R.string.prefs_reminder), fieldValue(reminderEdit));
        editor.putInt(this.getResources().getString(R.string.prefs_break), fieldValue(breakEdit));
        editor.putBoolean(this.getResources().getString(R.string.prefs_launch), isLaunched);
        editor.putBoolean(this.getResources().getString(R.string.prefs_tips), tipsCheck.isChecked());
        editor.putBoolean(this.getResources().getString(R.string.prefs_sound), soundCheck.isChecked());
        editor.commit();
    }

    /**
     * Defaults when nothing is stored: 45 minutes of reminder, 15 of break, not launched, tips and
     * sound on.
     */
    private void loadPreferences()
    {
        reminderEdit.setText(String.valueOf(sharedPreferences.getInt(this.getResources().getString(R.string.prefs_reminder), 45)));
        breakEdit.setText(String.valueOf(sharedPreferences.getInt(this.getResources().getString(R.string.prefs_break), 15)));
        isLaunched = sharedPreferences.getBoolean(this.getResources().getString(R.string.prefs_launch), false);
        tipsCheck.setChecked(sharedPreferences.getBoolean(this.getResources().getString(R.string.prefs_tips), true));
        soundCheck.setChecked(sharedPreferences.getBoolean(this.getResources().getString(R.string.prefs_sound), true));
    }

    /**
     * Posts an immediate notification, under id 0, that the reminder is running; tapping it
     * reopens this fragment's activity and dismisses it.
     */
    private void showLaunchNotification()
    {
        NotificationManager mNotificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent yesIntent = new Intent(mainActivity.getApplicationContext(), mainActivity.getClass());
        // Request code 0 and no flags; the intent targets the hosting activity's own class.
        PendingIntent pIntent = PendingIntent.getActivity(view.getContext(), 0, yesIntent, 0);

        NotificationCompat.Builder mBuilder = null;

        // Reads the stored reminder length, so with 45 the text is the first string, " 45 ", then
        // the second string.
        String content = this.getResources().getString(R.string.notification_content_text_1) + " " + String.valueOf(sharedPreferences.getInt(this.getResources().getString(R.string.prefs_reminder), 45)) + " " + this.getResources().getString(R.string.notification_content_text_2);

        // The stored sound, or the default notification sound when none is stored, is attached
        // only when sound is on, which is the default.
        if (sharedPreferences.getBoolean(this.getResources().getString(R.string.prefs_sound), true))
            {
            Uri uri = Uri.parse(sharedPreferences.getString(this.getResources().getString(R.string.prefs_alarm), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
            mBuilder = new NotificationCompat.Builder(view.getContext())
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(this.getResources().getString(R.string.notification_title))
                    .setContentText(content)
                    .setSound(uri)
                    .setAutoCancel(true);
        }
        else
        {
            mBuilder = new NotificationCompat.Builder(view.getContext())
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(this.getResources().getString(R.string.notification_title))
                    .setContentText(content)
                    .setAutoCancel(true);
        }
        // Id 0 means a second launch replaces this notification rather than adding another.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Opens the welcome activity on top of the main one whenever the stored welcome flag is false
     * or absent.
     */
    private void showWelcomeScreen()
    {
        Intent intent = new Intent(mainActivity, WelcomeScreen.class);
        mainActivity.startActivity(intent);
    }
}
