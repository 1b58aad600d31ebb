/*
 * Switches the selected vehicle for the receiver's session. The vehicle is looked up by name among
 * Vehicle assets or else by id. The switch is refused with code 91 when no vehicle is given or
 * found, and with code 92 while anyone is driving or when today's daily log is locked. Otherwise
 * it stops the vehicle-bus service, assigns the vehicle to the daily, stores the selection,
 * requests a preference sync, resets the sticky bus data, saves a note event, reconnects and sends
 * success.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import app.hos.event.BaseEvent;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.VehicleBusHelper;
import com.solnonia.vtlib.util.AssetStatusRepository;
import com.solnonia.vtlib.util.DriverDailyUtil;

import app.event.VbusDataEvent;
import app.vbus.dialog.VbusConnectionDialog;
import app.request.ServerRequestType;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

public final class SwitchVehicleReceiver extends AbstractReceiver {

   /**
    * Prefix of the note saved with the switch event, followed by the old and new vehicle names.
    */
   public static final String SWITCHED_VEHICLE = "Switched vehicle ";

   private final UserSessionManager appState;
   private final VehicleBusHelper appUtils;
   private final AssetStatusRepository assetStatusUtil;
   private final DriverDailyUtil driverDailyUtil;
   private final EquipmentUtil equipmentUtil;
   private final SyncRequestManager syncHelper;

   public SwitchVehicleReceiver(@NotNull Context context, @NotNull Intent intent, @NotNull IUserSession userSession,
                         @NotNull UserSessionManager appState, @NotNull VehicleBusHelper appUtils,
                         @NotNull AssetStatusRepository assetStatusUtil, @NotNull DriverDailyUtil driverDailyUtil,
                         @NotNull EquipmentUtil equipmentUtil, @NotNull SyncRequestManager syncHelper) {
      super(context, intent, userSession);

      this.appState = appState;
      this.appUtils = appUtils;
      this.assetStatusUtil = assetStatusUtil;
      this.driverDailyUtil = driverDailyUtil;
      this.equipmentUtil = equipmentUtil;
      this.syncHelper = syncHelper;
   }

   @Override
   public void execute() {
      String vehicleName = getIntent().getStringExtra("HOS_SV_VEHICLE_NAME");
      IAsset vehicle;

      if (vehicleName != null) {
         vehicle = equipmentUtil.getAssetByNameAndType(vehicleName, AssetType.Vehicle);
         switchVehicle(vehicle);

      } else if (getIntent().hasExtra("HOS_SV_VEHICLE_ID")) {
         long vehicleId = getIntent().getLongExtra("HOS_SV_VEHICLE_ID", -1);
         // Unlike the name lookup above, this call passes no asset type.
         vehicle = equipmentUtil.getAssetById(vehicleId);
         switchVehicle(vehicle);

      } else {
         sendErrorResult(91, "No vehicle to switch");
      }
   }

   private void switchVehicle(IAsset vehicle) {
      if (vehicle == null) {
         sendErrorResult(91, "Unknown vehicle to switch");

      } else if (verifyAuthenticated()) {
         sendErrorResult(92, "Currently driving. Unable to switch vehicle");

      } else {
         // The daily is taken at the current time, so the lock check and the assignment below both
         // apply to today's log.
         IDriverDaily daily = getHosAlgorithm().getDailyAt(DateTime.now());

         if (daily.isLocked()) {
            sendErrorResult(92, "Daily Log was already certified. Unable to switch vehicle");

         } else {
            IAsset startingVehicle = appState.getSelectedAsset();

            // With no asset selected, the switch starts from the none-vehicle default, whose id is
            // compared with the target's and whose name goes into the note.
            if (startingVehicle == null) {
               startingVehicle = EquipmentUtil.defaults.getNoneVehicle();
            }

            performVehicleSwitch(daily, startingVehicle, vehicle);
            sendResult();
         }
      }
   }

   // True while the driver is driving or any session is in a driving state
   private boolean verifyAuthenticated() {
      return getHosAlgorithm().getFirstHistory().getEventType() == EventType.Driving
         || appState.findDrivingSession() != null;
   }

   private void performVehicleSwitch(IDriverDaily daily, IAsset startingVehicle, IAsset newVehicle) {
      // Switching to the vehicle already selected does nothing, yet switchVehicle still sends
      // success.
      if (startingVehicle.getId() == newVehicle.getId()) return;

      // The bus service is stopped before the selection changes and reconnected at the end, once
      // the new vehicle id is stored.
      appUtils.stopVbusService(true, getUserSession());

      // Assign vehicle locally
      driverDailyUtil.assignAssetToDaily(newVehicle, daily);
      // The daily's certified flag is set from the new vehicle's GPS-odometer setting before
      // updateDaily saves the daily.
      daily.setCertified(newVehicle.isUseGpsOdometer());
      driverDailyUtil.updateDaily(getUserSession(), daily);

      // This preference write must come before the sync request and reconnect below, which work
      // from the session's current selection.
      getUserPreferenceUtil().setSelectedVehicleId(newVehicle.getId());

      appState.applySelectedVehicle(null);

      syncHelper.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, getUserSession());

      // Posting an empty VbusData as a sticky event replaces readings left from the previous
      // vehicle.
      EventBus.getDefault().postSticky(new VbusDataEvent(new VbusData()));
      assetStatusUtil.fetchStatus(getUserSession().getAccount(), newVehicle.getId(), null);

      String note = SWITCHED_VEHICLE + startingVehicle.getName() + " to vehicle " + newVehicle.getName();

      // This reads whichever VbusDataEvent is sticky at this moment and attaches its data to the
      // saved note event.
      final VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();

      new BaseEvent(getUserSession(),
         vbusData,
         note,
         null,
         DateTime.now()).save();

      // Reconnection takes the selected asset from appState, not newVehicle directly, with true as
      // its last argument.
      VbusConnectionDialog.Companion.getInstance().connectToVehicle(getContext(), appState.getSelectedAsset(), true);
  }
}
