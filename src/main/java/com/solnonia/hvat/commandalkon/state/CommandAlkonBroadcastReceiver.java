/*
 * Receives the state-change broadcast and forwards its state string to CommandAlkonStateService
 * through startWakefulService. The wake lock taken here is released when the service calls
 * completeWakefulIntent.
 */
package com.solnonia.hvat.commandalkon.state;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class CommandAlkonBroadcastReceiver extends WakefulBroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      // Broadcasts with any other action are ignored and no service is started.
      if ("com.solnonia.hvat.commandalkon.STATE_CHANGE_ACTION".equals(intent.getAction())) {
         String newState = intent.getExtras().getString("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY");
         Intent serviceStarter = new Intent(context, CommandAlkonStateService.class);
         // The same extra key is used here, so the service reads it unchanged; a missing or empty
         // value makes the service derive the state itself.
         serviceStarter.putExtra("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY", newState);
         Log.i("CommandAlkonBR", "Starting service @ " + SystemClock.elapsedRealtime());
         WakefulBroadcastReceiver.startWakefulService(context, serviceStarter);
      }

   }
}
