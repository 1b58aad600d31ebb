/*
 * Broadcast receiver that closes the given VbusProgressDialogActivity whenever a broadcast it is
 * registered for arrives, without reading the intent.
 */
package com.solnonia.vtlib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ActivityFinishReceiver extends BroadcastReceiver {
   final VbusProgressDialogActivity activity;

   ActivityFinishReceiver(VbusProgressDialogActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      this.activity.finish();
   }
}
