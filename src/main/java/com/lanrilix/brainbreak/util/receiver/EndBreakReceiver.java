/*
 * Opens the EndBreakMessage screen whenever this receiver gets a broadcast; the incoming intent's
 * contents are ignored.
 */
package com.lanrilix.brainbreak.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrilix.brainbreak.activity.EndBreakMessage;

public class EndBreakReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        Intent i = new Intent(ctx.getApplicationContext(), EndBreakMessage.class);
        // NEW_TASK is required because the receiver's context is not an activity; CLEAR_TOP
        // removes activities stacked above an existing EndBreakMessage instead of stacking
        // another.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }
}
