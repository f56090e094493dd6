/*
 * Application subclass whose onCreate starts the OneSignal SDK once per process, before any
 * activity is created.
 */
package com.lanrilix.brainbreak;

import android.app.Application;

import com.onesignal.OneSignal;

public class BrainBreak extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // OneSignal Initialization
        OneSignal.startInit(this)
                .init();
    }

}
