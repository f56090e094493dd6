package com.onesignal;

import android.content.Context;

/**
 * Stand-in for OneSignal's push SDK, whose Google push services and push server can't be had
 * here. It holds only what the app calls; init() registers with no push server.
 */
public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        /**
         * Empty here, unlike OneSignal, whose init starts the SDK.
         */
        public void init() {
        }
    }
}
