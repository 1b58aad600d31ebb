/*
 * Answers a logged-in-users request by loading every account from the account provider and mapping
 * each to its id and account key. The list is broadcast as JSON on the request action with
 * "_RESULT" appended, echoing the caller's request code or -1.
 */
package com.solnonia.hos_integration.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.IVtAccount;
import com.solnonia.vtlib.provider.dao.AccountProvider;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GetLoggedInUsersReceiver extends AbstractReceiver {

   private final Gson gson;
   private final AccountProvider loggedInUserDbHelper;

   public GetLoggedInUsersReceiver(@NotNull Context context, @NotNull Intent intent,
                                   @NotNull IUserSession userSession, @NotNull Gson gson,
                                   @NotNull AccountProvider loggedInUserDbHelper) {
      super(context, intent, userSession);
      this.gson = gson;
      this.loggedInUserDbHelper = loggedInUserDbHelper;
   }

   @Override
   public void execute() {
      final List<IVtAccount> accounts = loggedInUserDbHelper.findAll();
      final List<LoggedInUserModel> loggedInUserModels = new ArrayList<>();

      // With no accounts the loop adds nothing, and the reply still goes out carrying an empty
      // JSON array rather than an error.
      for (IVtAccount account : accounts) {
         // The account key is stored in the userEmail field, so it reaches callers under the
         // userEmail JSON key.
         loggedInUserModels.add(new LoggedInUserModel(account.getId(), account.getAccountKey()));
      }

      Intent broadcastIntent = new Intent(getIntent().getAction() + "_RESULT");
      broadcastIntent.putExtra("RESULT_CODE", Activity.RESULT_OK);
      broadcastIntent.putExtra("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", -1));
      broadcastIntent.putExtra("HOS_EXTRA_LOGGED_IN_USERS_JSON", gson.toJson(loggedInUserModels));
      getContext().sendBroadcast(broadcastIntent);
   }

   /**
    * Gson serialises these private fields by name, so renaming either changes the keys in the
    * broadcast JSON.
    */
   private static final class LoggedInUserModel {
      private final long userClientId;
      @NotNull
      private final String userEmail;

      public LoggedInUserModel(long userClientId, @NotNull String userEmail) {
         this.userClientId = userClientId;
         this.userEmail = userEmail;
      }
   }
}
