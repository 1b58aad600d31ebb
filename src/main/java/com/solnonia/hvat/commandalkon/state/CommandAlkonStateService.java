/*
 * Runs on a background worker for each wakeful intent. It compares the requested or derived state
 * with the one stored in CommandAlkonPrefs, writes it only on a change, and then releases the wake
 * lock taken by the receiver. The foreground user session is captured once in onCreate and used
 * only when deriving a state.
 */
package com.solnonia.hvat.commandalkon.state;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPrefs;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;

public class CommandAlkonStateService extends IntentService {
   private IUserSession userSession;

   public CommandAlkonStateService() {
      super("CommandAlkonStateService");
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Read once when the service is created, so intents handled later by the same instance use
      // this session.
      this.userSession = VtApplication.Companion.getApplicationState(this).getCurrentForegroundSession();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      CommandAlkonPrefs cmdPrefs = CommandAlkonPrefs.getInstance(this);
      CmdState currentState = cmdPrefs.getState();
      String newCmdStateStr = intent.getExtras().getString("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY");
      CmdState newCmdState;
      // without an explicit state the next state is derived from the current session
      if (TextUtils.isEmpty(newCmdStateStr)) {
         newCmdState = currentState.detectStateChange(this.userSession);
      } else {
         // Enum.valueOf throws IllegalArgumentException for a name that matches no constant.
         newCmdState = CmdState.valueOf(newCmdStateStr);
      }

      // Writing only on a change avoids a synchronous prefs commit when the state is unchanged.
      if (newCmdState != currentState) {
         cmdPrefs.setState(newCmdState);
      }

      // Releases the wake lock taken in the receiver; it is reached only when the steps above
      // complete.
      WakefulBroadcastReceiver.completeWakefulIntent(intent);
   }
}
