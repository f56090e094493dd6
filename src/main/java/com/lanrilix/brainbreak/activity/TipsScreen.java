/*
 * Shows the whole raw tips resource as one text block, with a button that closes the screen.
 * readTextFromFile copies the resource byte by byte into memory and onCreate puts the result in
 * the content view.
 */
package com.lanrilix.brainbreak.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrilix.brainbreak.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TipsScreen extends Activity {

    private TextView contentText;
    private TextView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_screen);
        activityInit();
        contentText.setText(readTextFromFile());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void activityInit() {
        contentText = (TextView) findViewById(R.id.TipsScreen_contentText);
        backButton = (TextView) findViewById(R.id.okTips);
    }

    /**
     * Reads until read returns -1; toString decodes with the platform default charset, and on
     * IOException the trace is printed and the bytes read so far are returned.
     */
    private String readTextFromFile(){
        InputStream inputStream = getResources().openRawResource(R.raw.tips);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int ctr;
        try {
            ctr = inputStream.read();
            while (ctr != -1) {
                byteArrayOutputStream.write(ctr);
                ctr = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }

}
