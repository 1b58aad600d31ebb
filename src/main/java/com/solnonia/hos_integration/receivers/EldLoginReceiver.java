/*
 * Connects to the vehicle named in the ELD_VEHICLE_NAME extra. A null or unknown name gets error
 * 3, and an existing bus connection gets error 4. When the named vehicle differs from the
 * session's current one, it is first assigned to today's daily log, selected and recorded as a
 * switch event. The connection dialog then connects, optionally showing progress. No success reply
 * is sent here.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;

import app.event.ConnectionStatusEvent;
import app.event.VbusDataEvent;
import app.hos.event.BaseEvent;
import app.request.ServerRequestType;
import app.vbus.dialog.VbusConnectionDialog;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DriverDailyUtil;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public final class EldLoginReceiver extends AbstractReceiver {
   private final UserSessionManager appState;
   private final DriverDailyUtil driverDailyUtil;
   private final EquipmentUtil equipmentUtil;
   private final SyncRequestManager syncHelper;

   public EldLoginReceiver(Context context, Intent intent, IUserSession userSession, UserSessionManager appState, DriverDailyUtil driverDailyUtil, EquipmentUtil equipmentUtil, SyncRequestManager syncHelper) {
      super(context, intent, userSession);
      this.appState = appState;
      this.driverDailyUtil = driverDailyUtil;
      this.equipmentUtil = equipmentUtil;
      this.syncHelper = syncHelper;
   }

   /**
    * Assigns the asset to the daily, requests an incremental preference sync, selects the new
    * vehicle and refreshes the daily's vehicles from preferences. It then resets the sticky bus
    * data and saves an event describing the switch.
    */
   private final void switchVehicle(IAsset asset, IAsset oldVehicle, IDriverDaily driverDaily) {
      this.driverDailyUtil.assignAssetToDaily(asset, driverDaily);
      String oldName;
      if (oldVehicle != null) {
         oldName = oldVehicle.getName();
      } else {
         oldName = null;
      }

      String oldVehicleName = oldName;
      if (oldName == null) {
         oldVehicleName = "";
      }

      this.syncHelper.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, this.getUserSession());
      this.appState.applySelectedVehicle(asset.getId());
      this.driverDailyUtil.updateDriverDailyVehiclesFromPref(this.getUserSession(), DateTime.now());
      // Switching from "T1" to "T2" gives "Switched vehicle T1 to vehicle T2". With no previous
      // vehicle, the text reads "Switched vehicle  to vehicle T2".
      String description = "Switched vehicle " + oldVehicleName + " to vehicle " + asset.getName();
      EventBus eventBus = EventBus.getDefault();
      VbusData emptyVbusData = new VbusData();
      // Replaces the sticky VbusDataEvent with an empty VbusData, so later readers such as the
      // driver history receiver no longer see the previous vehicle's data.
      eventBus.postSticky(new VbusDataEvent(emptyVbusData));
      IUserSession session = this.getUserSession();
      VbusData eventVbusData = new VbusData();
      DateTime now = DateTime.now();
      BaseEvent switchEvent = new BaseEvent(session, eventVbusData, description, null, now);
      switchEvent.save();
   }

   @Override
   public void execute() {
      if (!this.isAuthenticated()) {
         return;
      }

      String vehicleName = this.getIntent().getStringExtra("ELD_VEHICLE_NAME");
      // The progress dialog is shown unless the caller passes false.
      boolean showVbusProgressDialog = this.getIntent().getBooleanExtra("ELD_SHOW_VBUS_PROGRESS_DIALOG", true);
      if (vehicleName == null) {
         this.sendErrorResult(3, "vehicle name is null");
      } else {
         IAsset newVehicle = this.equipmentUtil.getAssetByNameAndType(vehicleName, AssetType.Vehicle);
         if (newVehicle == null) {
            this.sendErrorResult(3, "Unknown vehicle name");
         } else if (EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class).getConnectionStatus().isConnected()) {
            this.sendErrorResult(4, "ELD already logged in");
         } else {
            IAsset oldVehicle = this.equipmentUtil.getAssetForSession(this.getUserSession());
            // The same vehicle id skips the switch but still reconnects below.
            if (oldVehicle == null || newVehicle.getId() != oldVehicle.getId()) {
               IHosAlgorithm hosAlgorithm = this.getHosAlgorithm();
               DateTime now = DateTime.now();
               // Today is the HOS algorithm's local date for the current instant, and that day's
               // daily receives the new vehicle.
               LocalDate today = hosAlgorithm.getLocalDate(now);
               this.switchVehicle(newVehicle, oldVehicle, this.getHosAlgorithm().getDaily(today));
            }

            VbusConnectionDialog.Companion.getInstance().connectToVehicle(this.getContext(), newVehicle, showVbusProgressDialog);
         }
      }

   }
}
