/*
 * Shows a welcome screen that can only be left through its start button, which stores true under
 * the prefs_welcome key and closes the screen.
 */
package com.lanrilix.brainbreak.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrilix.brainbreak.R;

public class WelcomeScreen extends Activity {

    private SharedPreferences sharedPreferences;
    private TextView startButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_screen);
        startButton = (TextView) findViewById(R.id.WelcomeScreen_startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedPreferences = getSharedPreferences(getResources().getString(R.string.prefs),Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(getResources().getString(R.string.prefs_welcome), true);
                // commit writes synchronously before finish, so the flag is stored by the time the
                // screen closes.
                editor.commit();
                finish();
            }
        });
    }

    /**
     * Swallows the back key, so the start button is the only way out.
     */
    @Override
    public void onBackPressed() {
        return;
    }

}
