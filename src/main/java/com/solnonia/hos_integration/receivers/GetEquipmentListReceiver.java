/*
 * Answers an equipment-list request by loading the assets visible to the session's user ids and
 * keeping those of the type named in the intent, or every one when the type is "All". Each kept
 * asset is turned into a model flagged as selected or not. The list is broadcast as JSON, and an
 * unknown type ends the call with error 90 instead of a result.
 */
package com.solnonia.hos_integration.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.provider.dao.AssetProvider;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GetEquipmentListReceiver extends AbstractReceiver {

   private final AssetProvider assetDbHelper;

   private final Gson gson;

   public GetEquipmentListReceiver(@NotNull Context context, @NotNull Intent intent, @NotNull IUserSession userSession, @NotNull AssetProvider assetDbHelper, @NotNull Gson gson) {
      super(context, intent, userSession);

      this.assetDbHelper = assetDbHelper;
      this.gson = gson;
   }

   @Override
   public void execute() {
      // A missing type extra falls back to the Vehicle type, so a caller that sends nothing gets
      // vehicles only, not every asset.
      String equipmentType = getIntent().getStringExtra("HOS_EQUIPMENT_TYPE");
      if (equipmentType == null)
         equipmentType = AssetType.Vehicle.name();

      final long[] userIds = getUserSession().getUserIds();

      List<IAsset> allEquipments = assetDbHelper.findByVisibilitySetIds(userIds);
      List<IAsset> filteredEquipments;

      // Only the exact string "All" skips filtering, and it reuses the loaded list as is; any
      // other string must match an AssetType constant name exactly, case included.
      if (!equipmentType.equals("All")) {
         // AssetType.valueOf throws on a name with no matching constant; the catch turns that into
         // error 90 and returns, so no list broadcast follows.
         try {
            AssetType type = AssetType.valueOf(equipmentType);
            filteredEquipments = new ArrayList<>();

            for (IAsset asset : allEquipments) {
               if (asset.getAssetType() == type)
                  filteredEquipments.add(asset);
            }
         } catch (Exception e) {
            sendErrorResult(90, "Unknown specified equipment type");
            return;
         }
      } else {
         filteredEquipments = allEquipments;
      }

      List<EquipmentListOptionModel> equipmentListOptionModels = new ArrayList<>();

      // An asset is selected when its id equals the selected vehicle id or is among the selected
      // equipment ids, so a vehicle and its attached equipment can both be flagged.
      for (IAsset v : filteredEquipments)
         equipmentListOptionModels.add(new EquipmentListOptionModel(v.getId(), v.getName(), v.getAssetType(), getUserPreferenceUtil().getSelectedVehicleId() == v.getId() || getUserPreferenceUtil().getSelectedEquipmentIds().contains(v.getId())));

      // The reply action is the request action with "_RESULT" appended, and the request code is
      // echoed, or -1 when the caller sent none, so the caller can pair reply and request.
      Intent broadcastIntent = new Intent(getIntent().getAction() + "_RESULT");
      broadcastIntent.putExtra("RESULT_CODE", Activity.RESULT_OK);
      broadcastIntent.putExtra("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", -1));
      broadcastIntent.putExtra("HOS_EXTRA_EQUIPMENTS_JSON", gson.toJson(equipmentListOptionModels));
      getContext().sendBroadcast(broadcastIntent);
   }

   /**
    * Gson writes these private fields under their own names, so renaming one changes the JSON keys
    * callers read.
    */
   private static final class EquipmentListOptionModel {
      private final long equipmentClientId;
      @NotNull
      private final String equipmentName;
      @NotNull
      private final AssetType equipmentType;
      private final boolean selected;

      public EquipmentListOptionModel(long equipmentClientId, @NotNull String equipmentName, @NotNull AssetType equipmentType, boolean selected) {
         this.equipmentClientId = equipmentClientId;
         this.equipmentName = equipmentName;
         this.equipmentType = equipmentType;
         this.selected = selected;
      }
   }
}
