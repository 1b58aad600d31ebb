/*
 * An entry screen that never stays open. It either answers a logout request with a success result
 * and launches any pending intent, starts the main activity when it is the root of its task, or
 * simply closes.
 */
package com.solnonia.hos_integration.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.solnonia.vtlib.app.LaunchState;
import com.solnonia.vtlib.authentication.StartMainActivity;

public class EntryActivity extends AppCompatActivity {
   public static final String EXTRA_IS_LOGOUT_APP = "is_logout_app";
   private static final String TAG = "EntryActivity";

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (this.getIntent().getBooleanExtra(EXTRA_IS_LOGOUT_APP, false)) {
         Intent resultIntent = new Intent("com.solnonia.intent.action.HOS_LOGOUT_RESULT");
         // -1 is Activity.RESULT_OK, used both inside the result intent and as the activity's own
         // result code.
         resultIntent.putExtra("RESULT_CODE", -1);
         resultIntent.putExtra("RESULT_DESC", "Logout Successful");
         this.setResult(-1, resultIntent);
         if (LaunchState.getPendingFlag()) {
            try {
               // A pending flag without an intent launches nothing, and a launch failure is only
               // logged, so the activity still finishes.
               if (LaunchState.getPendingIntent() != null) {
                  this.startActivity(LaunchState.getPendingIntent());
               }
            } catch (Exception e) {
               Log.e(TAG, "Error launching main activity from this package:" + this.getPackageName(), e);
            }
         }

         this.finish();
      } else if (this.isTaskRoot()) {
         this.startActivity(new Intent(this, StartMainActivity.class));
         this.finish();
      } else {
         this.finish();
      }

   }
}
