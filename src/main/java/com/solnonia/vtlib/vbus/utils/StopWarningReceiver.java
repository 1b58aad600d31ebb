/*
 * Local broadcast receiver for the kill action. It stops the dialog's looping sound, marks the
 * warning as stopped so a recreated dialog stays silent, and finishes the dialog.
 */
package com.solnonia.vtlib.vbus.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class StopWarningReceiver extends BroadcastReceiver {
   final NotLoggedInDialogActivity activity;

   StopWarningReceiver(NotLoggedInDialogActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Stops playback before the activity finishes; the player itself is released in onDestroy.
      NotLoggedInDialogActivity.getMediaPlayer(this.activity).stop();
      NotLoggedInDialogActivity.setWarningStopped(this.activity, true);
      this.activity.finish();
   }
}
