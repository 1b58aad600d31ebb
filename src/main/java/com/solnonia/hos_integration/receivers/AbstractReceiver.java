/*
 * Base for handlers of incoming integration intents. Each handler holds the context, the request
 * intent and the user session, and subclasses implement execute to do the work and reply. Replies
 * are broadcasts whose action is the request action with "_RESULT" appended, carrying the
 * request's REQUEST_CODE extra (or -1 when absent) and a RESULT_CODE. The constructor runs the
 * authentication check at once, so an unauthenticated request gets error code 1 broadcast before
 * execute can be called.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractReceiver {
   private final Context context;
   private final Intent intent;
   private final IUserSession userSession;
   public static final AbstractReceiver.Companion Companion = new AbstractReceiver.Companion(null);

   public AbstractReceiver(Context context, Intent intent, IUserSession userSession) {
      super();
      this.context = context;
      this.intent = intent;
      this.userSession = userSession;
      // Runs after the fields are set because sendErrorResult reads the context and intent. It
      // does not stop construction, so subclasses check isAuthenticated again in execute.
      this.verifyAuthenticated();
   }

   private final void verifyAuthenticated() {
      if (!this.isAuthenticated()) {
         this.sendErrorResult(1, "No Authenticated User");
      }

   }

   protected final Context getContext() {
      return this.context;
   }

   protected final IHosAlgorithm getHosAlgorithm() {
      return this.userSession.getHosAlgUpdateManager().getHosAlgorithm();
   }

   protected final Intent getIntent() {
      return this.intent;
   }

   protected final IUserPreferenceUtil getUserPreferenceUtil() {
      return this.userSession.getUserPreferenceUtil();
   }

   public final IUserSession getUserSession() {
      return this.userSession;
   }

   protected final boolean isAuthenticated() {
      return !this.userSession.isReady();
   }

   protected final void sendErrorResult(int resultCode, String desc) {
      Companion companion = Companion;
      Context context = this.context;
      // A missing REQUEST_CODE is reported back as -1. A null action throws NullPointerException
      // before anything is broadcast.
      int requestCode = this.intent.getIntExtra("REQUEST_CODE", -1);
      String action = this.intent.getAction();
      if (action == null) {
         Intrinsics.throwNpe();
      }

      companion.broadcastResult(context, requestCode, action, resultCode, desc);
   }

   protected final void sendResult() {
      Companion companion = Companion;
      Context context = this.context;
      int requestCode = this.intent.getIntExtra("REQUEST_CODE", -1);
      String action = this.intent.getAction();
      if (action == null) {
         Intrinsics.throwNpe();
      }

      companion.broadcastResult(context, requestCode, action);
   }

   public abstract void execute();

   public static final class Companion {
      private Companion() {
      }

      /**
       * Success reply: RESULT_CODE -1 and no description; for action "X" the reply action is
       * "X_RESULT".
       */
      public final void broadcastResult(Context context, int requestCode, String action) {
         Intent resultIntent = new Intent(action + "_RESULT");
         resultIntent.putExtra("REQUEST_CODE", requestCode);
         resultIntent.putExtra("RESULT_CODE", -1);
         context.sendBroadcast(resultIntent);
      }

      /**
       * Error reply with the caller's code and text, e.g. code 1 with "No Authenticated User".
       */
      public final void broadcastResult(Context context, int requestCode, String action, int responseCode, String desc) {
         Intent resultIntent = new Intent(action + "_RESULT");
         resultIntent.putExtra("REQUEST_CODE", requestCode);
         resultIntent.putExtra("RESULT_CODE", responseCode);
         resultIntent.putExtra("RESULT_DESC", desc);
         context.sendBroadcast(resultIntent);
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
