/*
 * Answers an account settings request by reading three flags from the account properties: personal
 * conveyance shown, yard moves shown and team driving enabled. It packs them into a value object
 * and broadcasts it as JSON in a single extra of the "_RESULT" reply. The value object gives
 * equality, hashing and text over exactly those three booleans.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.HosAccountProperties;

public final class AccountSettingsReceiver extends AbstractReceiver {
   private final HosAccountProperties accountPropertyUtil;
   private final Gson gson;

   public AccountSettingsReceiver(Context context, Intent intent, IUserSession userSession, HosAccountProperties accountPropertyUtil, Gson gson) {
      super(context, intent, userSession);
      this.accountPropertyUtil = accountPropertyUtil;
      this.gson = gson;
   }

   @Override
   public void execute() {
      // The base constructor has already broadcast the unauthenticated error under the same
      // condition, so this returns without a second reply.
      if (!this.isAuthenticated()) {
         return;
      }

      // Unlike the base helpers, this reply carries no REQUEST_CODE or RESULT_CODE, only the JSON
      // extra.
      Intent resultIntent = new Intent(this.getIntent().getAction() + "_RESULT");
      // Gson takes the JSON keys from the field names, giving personalConveyanceAllowed,
      // yardMovesAllowed and isTeamDrivingSupported. Renaming the fields changes what receivers
      // see.
      resultIntent.putExtra("HOS_EXTRA_ACCOUNT_SETTINGS_JSON", this.gson.toJson(new AccountSettingsReceiver.AccountSettingsUtil(this.accountPropertyUtil.isPersonalConveyanceShown(), this.accountPropertyUtil.isYardMovesShown(), this.accountPropertyUtil.isTeamDrivingEnabled())));
      this.getContext().sendBroadcast(resultIntent);
   }

   public static final class AccountSettingsUtil {
      private final boolean personalConveyanceAllowed;
      private final boolean yardMovesAllowed;
      private final boolean isTeamDrivingSupported;

      public AccountSettingsUtil(boolean personalConveyanceAllowed, boolean yardMovesAllowed, boolean isTeamDrivingSupported) {
         this.personalConveyanceAllowed = personalConveyanceAllowed;
         this.yardMovesAllowed = yardMovesAllowed;
         this.isTeamDrivingSupported = isTeamDrivingSupported;
      }

      @Override
      public boolean equals(Object other) {
         // Two objects are equal when they are the same instance or when all three flags match;
         // any other type, including null, is unequal.
         if (this != other) {
            if (other instanceof AccountSettingsReceiver.AccountSettingsUtil) {
               AccountSettingsReceiver.AccountSettingsUtil otherUtil = (AccountSettingsReceiver.AccountSettingsUtil)other;
               boolean equalSoFar;
               if (this.personalConveyanceAllowed == otherUtil.personalConveyanceAllowed) {
                  equalSoFar = true;
               } else {
                  equalSoFar = false;
               }

               if (equalSoFar && this.yardMovesAllowed == otherUtil.yardMovesAllowed) {
                  equalSoFar = true;
               } else {
                  equalSoFar = false;
               }

               boolean allEqual;
               label36: {
                  if (equalSoFar) {
                     if (this.isTeamDrivingSupported == otherUtil.isTeamDrivingSupported) {
                        allEqual = true;
                        break label36;
                     }
                  }

                  allEqual = false;
               }

               if (allEqual) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }

      @Override
      public int hashCode() {
         // Each flag maps to 1 or 0 and is folded in with the multiplier 31. All true gives
         // (1*31+1)*31+1 = 993, and all false gives 0.
         int flag = this.personalConveyanceAllowed ? 1 : 0;
         int result = flag;
         if (flag != 0) {
            result = 1;
         }

         result *= 31;
         flag = this.yardMovesAllowed ? 1 : 0;
         int yardMovesHash = flag;
         if (flag != 0) {
            yardMovesHash = 1;
         }

         result = (result + yardMovesHash) * 31;
         boolean teamDriving = this.isTeamDrivingSupported;
         return result + (teamDriving ? 1 : 0);
      }

      @Override
      public String toString() {
         return "AccountSettingsUtil(personalConveyanceAllowed=" + this.personalConveyanceAllowed + ", yardMovesAllowed=" + this.yardMovesAllowed + ", isTeamDrivingSupported=" + this.isTeamDrivingSupported + ")";
      }
   }
}
