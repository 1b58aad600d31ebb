/*
 * Watches a content URI and, when the reported change is for the user table's URI, asks the host
 * activity to check whether the user is still active.
 */
package com.solnonia.vtlib.util;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.VtContract;

import kotlin.jvm.internal.Intrinsics;

public final class ActiveUserObserver extends ContentObserver {
   final VtActivity host;

   ActiveUserObserver(VtActivity host, Handler handler) {
      super(handler);
      this.host = host;
   }

   @Override
   public void onChange(boolean selfChange, Uri uri) {
      if (Intrinsics.areEqual(VtContract.UserTable.accessor.getUri(), uri)) {
         host.checkUserIsActive();
      }

   }

   @Override
   public void onChange(boolean selfChange) {
      // Forwards with a null URI, so the equality test above decides as for any other change.
      onChange(selfChange, null);
   }
}
