/*
 * Preference listener owned by a TimeRemainingDialog that, when the country preference changes,
 * posts a UI refresh onto the dialog's handler.
 */
package com.solnonia.vtlib.util;

import app.StringRes;

import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;

import kotlin.jvm.internal.Intrinsics;

public final class CountryPrefListener implements OnUserPreferenceChangeListener {
   final TimeRemainingDialog owner;

   CountryPrefListener(TimeRemainingDialog owner) {
      this.owner = owner;
   }

   @Override
   public void onUserPreferenceChanged(String key) {
      // Only the country key matters, and the refresh is posted rather than run here so it
      // executes on the handler's thread.
      if(Intrinsics.areEqual(key, this.owner.getAppContext().getString(StringRes.key_prefs_country))) {
         TimeRemainingDialog.getHandler(this.owner).post((Runnable)(new UiUpdateRunnable(this)));
      }

   }

   @Override
   public void onUserPreferenceReinitialized() {
      OnUserPreferenceChangeListener.DefaultImpls.onUserPreferenceReinitialized(this);
   }
}
