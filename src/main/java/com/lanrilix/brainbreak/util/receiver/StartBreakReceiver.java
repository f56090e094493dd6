/*
 * Launches the StartBreakMessage screen on every broadcast this receiver handles, without reading
 * anything from the received intent.
 */
package com.lanrilix.brainbreak.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrilix.brainbreak.activity.StartBreakMessage;

public class StartBreakReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        Intent i = new Intent(ctx.getApplicationContext(), StartBreakMessage.class);
        // The application context cannot start an activity without NEW_TASK; CLEAR_TOP clears
        // activities above an already open StartBreakMessage rather than adding a duplicate.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }
}
