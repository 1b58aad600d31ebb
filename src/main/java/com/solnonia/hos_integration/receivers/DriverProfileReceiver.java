/*
 * Answers a driver profile request with the user's first and last name, the last sync id as driver
 * id, a carrier name and DOT number, the cycle setting name and the home time zone. The carrier is
 * the first one, in name order, whose id equals the stored user id. If none matches, it falls back
 * to the first carrier in the original list. A missing carrier or missing name fields become empty
 * texts.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.CarrierInformation;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

public final class DriverProfileReceiver extends AbstractReceiver {
   private final HosAccountProperties acctPropUtil;
   private final UserPermissionChecker userUtil;

   public DriverProfileReceiver(Context context, Intent intent, IUserSession userSession, HosAccountProperties acctPropUtil, UserPermissionChecker userUtil) {
      super(context, intent, userSession);
      this.acctPropUtil = acctPropUtil;
      this.userUtil = userUtil;
   }

   @Override
   public void execute() {
      if (!this.isAuthenticated()) {
         return;
      }

      User user = this.userUtil.getUser(this.getUserPreferenceUtil().getLastSyncId());
      List<CarrierInformation> carriers = this.acctPropUtil.getCarrierInformation();
      // Carriers sorted by name; the first one whose id matches the user's is chosen
      Iterator<CarrierInformation> iterator = CollectionsKt.sortedWith(carriers, new Comparator<CarrierInformation>() {
         @Override
         public int compare(CarrierInformation first, CarrierInformation second) {
            return ComparisonsKt.compareValues(first.getCarrierName(), second.getCarrierName());
         }
      }).iterator();

      CarrierInformation carrier = null;
      while (iterator.hasNext()) {
         CarrierInformation candidate = iterator.next();
         if (candidate.getId() == this.getUserPreferenceUtil().getUserId()) {
            carrier = candidate;
            break;
         }
      }

      if (carrier == null) {
         // The fallback takes index 0 of the unsorted list, not the sorted one, and gives null
         // when the list is empty.
         carrier = CollectionsKt.getOrNull(carriers, 0);
      }

      String carrierName = null;
      if (carrier != null) {
         carrierName = carrier.getCarrierName();
      }

      if (carrierName == null) {
         carrierName = "";
      }

      String dotNumber;
      // A null carrier and a null DOT number both give an empty text.
      if (carrier == null || (dotNumber = carrier.getCarrierDotNumber()) == null) {
         dotNumber = "";
      }

      Intent resultIntent = new Intent(this.getIntent().getAction() + "_RESULT");
      // The reply carries RESULT_CODE -1 but no REQUEST_CODE.
      resultIntent.putExtra("RESULT_CODE", -1);
      String firstName;
      if (user == null || (firstName = user.getFirstName()) == null) {
         firstName = "";
      }

      resultIntent.putExtra("HOS_EXTRA_DP_FIRST_NAME", firstName);
      // Unlike the first name, the last name is sent as the user returns it, so it may be null.
      resultIntent.putExtra("HOS_EXTRA_DP_LAST_NAME", user != null ? user.getLastName() : "");
      resultIntent.putExtra("HOS_EXTRA_DP_DRIVER_ID", this.getUserPreferenceUtil().getLastSyncId());
      resultIntent.putExtra("HOS_EXTRA_DP_CARRIER_NAME", carrierName);
      resultIntent.putExtra("HOS_EXTRA_DP_CARRIER_DOT_NUMBER", dotNumber);
      // Sent as the enum constant's name.
      resultIntent.putExtra("HOS_EXTRA_DP_DRIVING_RULE", this.getUserPreferenceUtil().getCycleSettings().name());
      resultIntent.putExtra("HOS_EXTRA_DP_HOME_TERMINAL_TIMEZONE", this.getUserPreferenceUtil().getTimeZone());
      this.getContext().sendBroadcast(resultIntent);
   }
}
