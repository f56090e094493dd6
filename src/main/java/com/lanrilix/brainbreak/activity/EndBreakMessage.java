/*
 * Shows the back-to-work popup that ends a break. onCreate finishes any open StartBreakMessage
 * through its static field, wakes the screen, posts a notification, then fills the shared
 * break_message layout with a sentence built from the stored break and reminder minutes and, when
 * tips are on, one random block from the raw tips resource. closeEndBreakMessage lets
 * StartBreakMessage close this popup in turn, and both post under notification id 0, so the later
 * one replaces the earlier notification.
 */
package com.lanrilix.brainbreak.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilix.brainbreak.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class EndBreakMessage extends Activity implements View.OnClickListener{

	/**
	 * Refers to the latest instance so that StartBreakMessage can finish it. It is set in onCreate
	 * and cleared in onDestroy, so a finished popup is not kept.
	 */
	public static Activity closeEndBreakMessage = null;
	private LinearLayout contentLayout;
    private TextView okText;
    private TextView titleText;
    private TextView contentText;
    private TextView tipsText;
    private View separatorView;
    /**
     * Opened in onCreate from the file named by R.string.prefs; holds the break length, reminder
     * interval, tips and sound settings read here.
     */
    private SharedPreferences sharedPreferences;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.break_message);
        sharedPreferences = getSharedPreferences(getResources().getString(R.string.prefs), Context.MODE_PRIVATE);
		// Publish this instance, then close a still-open start-of-break popup; finish only
		// schedules that activity's teardown, and its onDestroy clears just its own field, leaving
		// this one in place.
		closeEndBreakMessage = this;
        if(StartBreakMessage.closeStartBreakMessage != null){
            StartBreakMessage.closeStartBreakMessage.finish();
        }
		// Must run before any view field is used below, otherwise tipsText, titleText and the
		// others are still null.
		activityInit();
        wakeUpAndUnlock();
        overridePendingTransition(R.anim.popup_show, 0);
        buildNotification();
        String content;
        int breakTime = sharedPreferences.getInt(getResources().getString(R.string.prefs_break), 15);
        // Only the middle fragment depends on the count: breakTime 1 uses
        // end_message_content_text_2a, any other value text_2. With the defaults (break 15,
        // reminder 45) the result reads text_1, 15, text_2, 45, text_3, joined by single spaces.
        if(breakTime != 1){
            content = getResources().getString(R.string.end_message_content_text_1) + " "
                    + String.valueOf(breakTime) + " "
                    + getResources().getString(R.string.end_message_content_text_2) + " "
                    + String.valueOf(sharedPreferences.getInt(getResources().getString(R.string.prefs_reminder), 45)) + " "
                    + getResources().getString(R.string.end_message_content_text_3);
        }else{
            content = getResources().getString(R.string.end_message_content_text_1) + " "
                    + String.valueOf(breakTime) + " "
                    + getResources().getString(R.string.end_message_content_text_2a) + " "
                    + String.valueOf(sharedPreferences.getInt(getResources().getString(R.string.prefs_reminder), 45)) + " "
                    + getResources().getString(R.string.end_message_content_text_3);
        }

        // Tips default to on when the key was never stored; turning them off hides both the tip
        // and its separator line.
        if(!sharedPreferences.getBoolean(getResources().getString(R.string.prefs_tips), true)){
            tipsText.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
        }else {
            tipsText.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
            ArrayList<String> tips = readFile(EndBreakMessage.this, R.raw.tips);
            Random rand = new Random();
            // nextInt(45) gives 0 to 44, so the tips resource must yield at least 45 blocks for
            // tips.get(n) to succeed.
            int  n = rand.nextInt(45);
            tipsText.setText(tips.get(n));
        }
        titleText.setText(R.string.back_2work_notify);
        contentText.setText(content);
        okText.setOnClickListener(this);
	}

	 
	private void activityInit() {
        okText = (TextView) findViewById(R.id.okText);
        titleText = (TextView) findViewById(R.id.BreakTitle);
        contentText = (TextView) findViewById(R.id.StartBreak_contentText);
        contentLayout = (LinearLayout) findViewById(R.id.StartBreak_contentLayout);
        tipsText = (TextView) findViewById(R.id.StartBreak_tipText);
        separatorView = findViewById(R.id.StartBreak_separatorView);
	}

    /**
     * Posts a notification whose tap reopens this popup through a PendingIntent with request code
     * 0; setAutoCancel removes it once tapped. Sound defaults to on and uses the raw work
     * resource.
     */
    private void buildNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, EndBreakMessage.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentIntent(pIntent)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.back_2work_notify))
                        .setContentText(getResources().getString(R.string.back_sub_notify))
                        .setAutoCancel(true);

        if(sharedPreferences.getBoolean(getResources().getString(R.string.prefs_sound),true)) {
            mBuilder.setSound(Uri.parse("android.resource://com.lanrilix.brainbreak/raw/work"));
        }
        // Id 0 is also used by StartBreakMessage, so posting here replaces the start-of-break
        // notification instead of adding a second one.
        notificationManager.notify(0, mBuilder.build());
    }

    private void wakeUpAndUnlock() {

        Window w = this.getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Splits a raw text resource into blocks separated by empty lines, each line inside a block
     * keeping its trailing newline. Lines a, b, empty, c, empty give two blocks, "a\nb\n" and
     * "c\n"; text after the last empty line is not added, and two empty lines in a row add an
     * empty string. On any exception the trace is printed and the blocks gathered so far are
     * returned.
     */
    private ArrayList<String> readFile(Context context, int file_id){
        ArrayList<String> arr = new ArrayList<String>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(context.getApplicationContext().getResources().openRawResource(file_id)));

            String str;
            String buff = new String();
            while ((str = in.readLine()) != null) {
                if(str.length() == 0) {
                    arr.add(buff);
                    buff = new String();
                }
                else {
                    buff += str + '\n';
                }
            }
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer popup may already have taken the field.
        if(closeEndBreakMessage == this){
            closeEndBreakMessage = null;
        }
    }

}
