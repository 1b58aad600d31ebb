/*
 * Yes/No dialog that sets or clears the ShortHaulNoLog exception on today's daily log and in the
 * user's HOS-exception preference. Yes adds it only when the user's country is USA, and No removes
 * it from both. After either button the daily is saved through DriverDailyUtil, the preference set
 * is written back and an incremental user-preference sync is requested. onCreate must run first,
 * because it fetches the two helpers that the click handler uses.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.StringRes;
import app.request.ServerRequestType;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.DriverDailyUtil;

import java.util.EnumSet;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

public final class ShortHaulExemptionDialog extends BaseDialogFragment implements android.content.DialogInterface.OnClickListener {
   private DriverDailyUtil driverDailyUtil;
   private SyncRequestManager syncHelper;
   private HashMap _$_findViewCache;
   public static final ShortHaulExemptionDialog.Companion Companion = new ShortHaulExemptionDialog.Companion((DefaultConstructorMarker)null);

   @Override
   public void onClick(DialogInterface dialog, int which) {
      IHosAlgorithm hosAlg = this.getHosAlg();
      DateTime now = DateTime.now();
      IDriverDaily currentDaily = hosAlg.getDailyAt(now);
      // This set is edited below and then stored again with setHosExceptions.
      EnumSet<HosException> exceptions = this.getUserPrefs().getHosExceptions();
      // -2 is BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE. A Yes outside the USA changes nothing,
      // but the daily update, preference write and sync below still run.
      if (which != -2) {
         if (which == -1 && this.getUserPrefs().getCountry() == Country.USA) {
            currentDaily.getExceptions().add(HosException.ShortHaulNoLog);
            exceptions.add(HosException.ShortHaulNoLog);
         }
      } else {
         currentDaily.getExceptions().remove(HosException.ShortHaulNoLog);
         exceptions.remove(HosException.ShortHaulNoLog);
      }

      this.driverDailyUtil.updateDaily(this.getUserSession(), currentDaily, true);
      this.getUserPrefs().setHosExceptions(exceptions);
      this.syncHelper.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, this.getUserSession());
      dialog.dismiss();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.driverDailyUtil = this.getAppComponent().getDriverDailyUtil();
      this.syncHelper = this.getAppComponent().getSyncHelper();
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
      builder.setTitle(this.getString(StringRes.ed_confirmation_dialog_title));
      builder.setMessage(this.getString(StringRes.ed_confirmation_dialog_message));
      builder.setPositiveButton(this.getResources().getString(StringRes.yes), this);
      builder.setNegativeButton(this.getResources().getString(StringRes.no), this);
      return builder.create();
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      // The cache is cleared only when it has been created.
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this._$_clearFindViewByIdCache();
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * No arguments Bundle is set, since the dialog needs no input.
       */
      public final ShortHaulExemptionDialog newInstance() {
         return new ShortHaulExemptionDialog();
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
