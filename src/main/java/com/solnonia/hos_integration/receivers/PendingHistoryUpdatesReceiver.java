/*
 * Counts pending history change requests for every logged-in session, not only the receiver's own
 * session. For each session it asks the driver history DAO for the inactive change-requested
 * records of that session's user id and keeps the count with the session username. The list is
 * broadcast as JSON on the request action plus "_RESULT", echoing the request code or -1.
 */
package com.solnonia.hos_integration.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class PendingHistoryUpdatesReceiver extends AbstractReceiver {

   private final UserSessionManager appState;
   private final DriverHistoryDao driverHistoryDbHelper;
   private final Gson gson;

   public PendingHistoryUpdatesReceiver(@NotNull Context context, @NotNull Intent intent,
                                 @NotNull IUserSession userSession, @NotNull UserSessionManager appState,
                                 @NotNull DriverHistoryDao driverHistoryDbHelper, @NotNull Gson gson) {
      super(context, intent, userSession);

      this.appState = appState;
      this.driverHistoryDbHelper = driverHistoryDbHelper;
      this.gson = gson;
   }

   @Override
   public void execute() {
      Iterable<IUserSession> userSessions = appState.getLoggedInSessions();
      int pendingRequestCount;
      List<PendingRequestsModel> pendingRequestsModelList = new ArrayList<>();

      for (IUserSession session : userSessions) {
         // Only the size of the returned collection is kept, so no records reach the caller; a
         // session with none still gets an entry with count 0.
         pendingRequestCount = driverHistoryDbHelper.getInactiveChangeRequested(session.getUserPreferenceUtil().getUserId()).size();
         // Entries carry the session username, not the user id used for the lookup, so callers
         // tell sessions apart by name.
         pendingRequestsModelList.add(new PendingRequestsModel(session.getUsername(), pendingRequestCount));
      }

      Intent broadcastIntent = new Intent(getIntent().getAction() + "_RESULT");
      broadcastIntent.putExtra("RESULT_CODE", Activity.RESULT_OK);
      broadcastIntent.putExtra("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", -1));
      broadcastIntent.putExtra("HOS_EXTRA_NUMBER_OF_PENDING_REQUESTS_JSON", gson.toJson(pendingRequestsModelList));
      getContext().sendBroadcast(broadcastIntent);
   }

   public static final class PendingRequestsModel {
      @NotNull
      private final String accountName;
      private final int pendingRequestCount;

      public PendingRequestsModel(@NotNull String accountName, int pendingRequestCount) {
         this.accountName = accountName;
         this.pendingRequestCount = pendingRequestCount;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) {
            return true;
         }
         if (!(o instanceof PendingRequestsModel)) {
            return false;
         }
         PendingRequestsModel compared = (PendingRequestsModel) o;
         // Intrinsics.areEqual is the Kotlin runtime's null-tolerant equality, so two null names
         // compare equal despite the NotNull annotation.
         return  Intrinsics.areEqual(accountName, compared.accountName)
                 && this.pendingRequestCount == compared.pendingRequestCount;
      }

      @Override
      public int hashCode() {
         // A null name contributes 0, so hashCode stays consistent with equals; for example, a
         // null name with 3 pending requests hashes to 31*0+3 = 3.
         int result = (accountName != null ? accountName.hashCode() : 0);
         result = 31 * result + pendingRequestCount;
         return result;
      }

      @Override
      public String toString() {
         return "PendingRequestsModel(accountName=" + accountName + ", "
                 + "pendingRequestCount=" + pendingRequestCount + ")";
      }
   }
}
