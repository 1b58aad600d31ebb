/*
 * Click handler that launches another app's activity by an action string read from resources; when
 * nothing can handle it, it shows an error dialog and logs the exception message.
 */
package com.solnonia.vtlib.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.StringRes;
import app.dialogs.ErrorDialogFragment;

final class PartnerAppLaunchListener implements View.OnClickListener {
   final VtActivity activity;

   @Override
   public final void onClick(View view) {
      try {
         Intent launchIntent = new Intent(this.activity.getString(StringRes.partner_app_navigation_launch_activity));
         // NEW_TASK lets the target activity start in a task of its own.
         launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         this.activity.startActivity(launchIntent);
      } catch (ActivityNotFoundException e) {
         ErrorDialogFragment.Companion companion = ErrorDialogFragment.Companion;
         String error_message = this.activity.getString(StringRes.partner_app_navigation_error_message);
         // The tag names the error dialog in the fragment manager.
         companion.newInstance(error_message).show(this.activity.getSupportFragmentManager(), "ActivityNotFoundError");
         Log.e(this.activity.TAG, e.getLocalizedMessage());
      }

   }

   PartnerAppLaunchListener(VtActivity activity) {
      this.activity = activity;
   }
}
