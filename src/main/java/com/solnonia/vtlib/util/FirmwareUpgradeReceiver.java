/*
 * Reacts to firmware-upgrade broadcasts for a VbusFirmwareProgressDialogActivity, based on the
 * FW_UPGRADE_MESSAGE extra. A failure, a completion or a negative upgrade-available answer sends a
 * local stop broadcast to the updater action and finishes the activity. A positive answer moves
 * the activity to the post-upgrade check and shows its update prompt; other messages, and intents
 * without the extra, are ignored.
 */
package com.solnonia.vtlib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class FirmwareUpgradeReceiver extends BroadcastReceiver {
   final VbusFirmwareProgressDialogActivity activity;

   FirmwareUpgradeReceiver(VbusFirmwareProgressDialogActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent receivedIntent) {
      String receivedMessage = receivedIntent.getStringExtra("FW_UPGRADE_MESSAGE");
      if(receivedMessage != null) {
         // The switch is on the string's hash, so each case re-checks equals to rule out a
         // different string with the same hash before acting.
         int messageHash = receivedMessage.hashCode();
         String stopMsg = "com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater";
         Intent stopUpgradeIntent;
         switch(messageHash) {
         case -273976050:
            if (!receivedMessage.equals("FW_UPGRADE_FAILED")) {
               return;
            }
            break;
         case 1027613832:
            if(receivedMessage.equals("FW_UPGRADE_UPGRADE_AVAILABLE_ANSWER")) {
               // The answer is a boolean extra under the same key as the message; a missing extra
               // counts as false and stops the upgrade.
               if(receivedIntent.getBooleanExtra("FW_UPGRADE_UPGRADE_AVAILABLE_ANSWER", false)) {
                  VbusFirmwareProgressDialogActivity.setStatus(activity, VbusFirmwareProgressDialogActivity.FwUpgradeStatus.POST_UPGRADE_CHECK);
                  VbusFirmwareProgressDialogActivity.showUpdatePromptFor(activity);
               } else {
                  stopUpgradeIntent = new Intent(stopMsg);
                  LocalBroadcastManager.getInstance(this.activity.getApplicationContext()).sendBroadcast(stopUpgradeIntent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_STOP_UPGRADE"));
                  this.activity.finish();
               }
            }
            // Returning here means the shared stop-and-finish code below runs only for failure and
            // completion.
            return;
         case 1845402554:
            if (receivedMessage.equals("FW_UPGRADE_COMPLETED")) {
               break;
            }
            return;
         default:
            return;
         }

         // A failed or completed upgrade stops the updater and closes the dialog.
         stopUpgradeIntent = new Intent(stopMsg);
         LocalBroadcastManager.getInstance(this.activity.getApplicationContext()).sendBroadcast(stopUpgradeIntent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_STOP_UPGRADE"));
         this.activity.finish();
      }
      
   }
}
