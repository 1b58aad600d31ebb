/*
 * Receives local message broadcasts for CmdMainActivity, copies their extras into the activity's
 * own intent and asks it to show the message.
 */
package com.solnonia.hvat.commandalkon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessageReceiver extends BroadcastReceiver {

    final CmdMainActivity activity;

    MessageReceiver(CmdMainActivity activity) {
        this.activity = activity;
    }

    @Override public void onReceive(Context context, Intent intent) {
        activity.getIntent().putExtras(intent.getExtras());
        // Resetting the flag lets a new message show even after an earlier one was marked handled.
        activity.getIntent().putExtra("messageHandled", false);
        activity.showMessageIfNeeded(intent);
    }
}
