/*
 * Switches the foreground driver to another logged-in session, found by account name from the
 * email extra or else by account id from the client-id extra. Error 100 is sent when neither extra
 * is present or no session matches. Otherwise the switch runs and a success result is sent.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

public final class SwitchDriverReceiver extends AbstractReceiver {
   private final UserSessionManager appState;

   public SwitchDriverReceiver(@NotNull Context context, @NotNull Intent intent, @NotNull IUserSession userSession, @NotNull UserSessionManager appState) {
      super(context, intent, userSession);
      this.appState = appState;
   }

   @Override
   public void execute() {
      String driverEmail = getIntent().getStringExtra("HOS_SD_DRIVER_EMAIL");

      // The email extra wins when both extras are present; the id extra is only checked when the
      // email is absent.
      if (driverEmail != null) {
         IUserSession newSessionToSwitchTo = appState.findSessionByAccountName(driverEmail);
         switchDriver(newSessionToSwitchTo);

      } else if (getIntent().hasExtra("HOS_SD_DRIVER_CLIENT_ID")) {
         // hasExtra has already confirmed the key, so -1 is only the getter's required fallback.
         long newAccountIdToSwitchTo = getIntent().getLongExtra("HOS_SD_DRIVER_CLIENT_ID", -1);
         IUserSession foundSession = null;

         for (IUserSession session : appState.getLoggedInSessions()) {
            if (session.getVtAccount().getId() == newAccountIdToSwitchTo) {
               foundSession = session;
               break;
            }
         }

         switchDriver(foundSession);
      } else {
         sendErrorResult(100, "No driver to switch");
      }
   }

   private void switchDriver(IUserSession session) {
      if (session == null) {
         sendErrorResult(100, "Unknown driver to switch");
      } else {
         IUserSession currentSession = appState.requireForegroundSession();
         performDriverSwitch(currentSession, session);
         // Success is sent even when performDriverSwitch returns early because the target already
         // is the foreground driver.
         sendResult();
      }
   }

   private void performDriverSwitch(IUserSession from, IUserSession to) {
      // Usernames are compared ignoring case, so naming the current driver in any letter case
      // changes nothing.
      if (StringsKt.equals(to.getUsername(), from.getUsername(), true)) return;

      appState.switchForegroundSession(to);

      // The make-driver flag defaults to true, so the target also becomes the background session
      // unless the caller sends false.
      if (getIntent().getBooleanExtra("HOS_SD_MAKE_DRIVER", true)) {
         appState.switchBackgroundSession(to);
      }
   }
}
