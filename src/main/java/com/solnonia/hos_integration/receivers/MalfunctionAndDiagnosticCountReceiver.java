/*
 * Reports two ELD flags for the receiver's user and selected vehicle: whether a diagnostic event
 * exists and whether an active malfunction exists. Both come from a DAO built on each call from
 * the receiver's context. They are wrapped in a value model and broadcast as JSON on the request
 * action with "_RESULT" appended, echoing the request code or -1.
 */
package com.solnonia.hos_integration.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;

public final class MalfunctionAndDiagnosticCountReceiver extends AbstractReceiver {

   private Gson gson;

   @Override
   public void execute() {
      EldMalfunctionDao eldMalfunctionDao = new EldMalfunctionDao(getContext());

      // The diagnostic check is keyed on both the user id and the selected vehicle id, while the
      // malfunction check below uses the vehicle id alone.
      boolean hasUnreadDataDiagnostic = eldMalfunctionDao.hasDiagnosticEvent(getUserPreferenceUtil().getUserId(), getUserPreferenceUtil().getSelectedVehicleId());
      boolean hasMalfunctions = eldMalfunctionDao.hasActiveMalfunction(getUserPreferenceUtil().getSelectedVehicleId());

      MalfunctionAndDiagnosticsQueryDataModel queryDataModel = new MalfunctionAndDiagnosticsQueryDataModel(hasUnreadDataDiagnostic, hasMalfunctions);

      Intent broadcastIntent = new Intent(getIntent().getAction() + "_RESULT");
      broadcastIntent.putExtra("RESULT_CODE", Activity.RESULT_OK);
      broadcastIntent.putExtra("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", -1));
      // Gson serialises the model's private fields, so the JSON keys are hasUnreadDataDiagnostic
      // and hasMalfunctions.
      broadcastIntent.putExtra("HOS_EXTRA_MALFUNCTIONS_AND_DIAGNOSTICS_JSON", gson.toJson(queryDataModel));
      getContext().sendBroadcast(broadcastIntent);
   }

   public MalfunctionAndDiagnosticCountReceiver(Context context, Intent intent, IUserSession userSession, Gson gson) {
      super(context, intent, userSession);
      this.gson = gson;
   }

   public static final class MalfunctionAndDiagnosticsQueryDataModel {
      private final boolean hasUnreadDataDiagnostic;
      private final boolean hasMalfunctions;

      public MalfunctionAndDiagnosticsQueryDataModel(boolean hasUnreadDataDiagnostic, boolean hasMalfunctions) {
         this.hasUnreadDataDiagnostic = hasUnreadDataDiagnostic;
         this.hasMalfunctions = hasMalfunctions;
      }

      /**
       * Two models are equal only when both flags match, which keeps equals consistent with
       * hashCode below.
       */
      @Override
      public boolean equals(Object o) {
         if (this == o) {
            return true;
         }
         if (!(o instanceof MalfunctionAndDiagnosticsQueryDataModel)) {
            return false;
         }
         MalfunctionAndDiagnosticsQueryDataModel compared = (MalfunctionAndDiagnosticsQueryDataModel) o;
         return this.hasUnreadDataDiagnostic == compared.hasUnreadDataDiagnostic
                 && this.hasMalfunctions == compared.hasMalfunctions;
      }

      @Override
      public int hashCode() {
         // Each flag maps to 0 or 1 and they combine as 31*a+b, so the four flag pairs hash to 0,
         // 1, 31 and 32 and never collide.
         int result = (hasUnreadDataDiagnostic ? 1 : 0);
         result = 31 * result + (hasMalfunctions ? 1 : 0);
         return result;
      }

      @Override
      public String toString() {
         return "MalfunctionAndDiagnosticsQueryDataModel(hasUnreadDataDiagnostic="
                 + hasUnreadDataDiagnostic
                 + ", hasMalfunctions="
                 + hasMalfunctions
                 + ")";
      }
   }
}
