/*
 * Connects the equipment dialog to EquipmentUtil storage. Each call looks up or checks assets
 * through equipmentUtil, then reports back through the AddOrEditEquipmentView given at
 * construction. Loading either pushes the found asset to the view or logs an error. Update and
 * create both call showDuplicateNameError when hasAssetNamed accepts the name. Otherwise they pass
 * a boolean success flag to onUpdateResult or onCreateResult. Apart from these two collaborators
 * the presenter holds no state.
 */
package app.equipment;

import android.util.Log;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.util.EquipmentUtil;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AddOrEditEquipmentPresenter implements EquipmentPresenter
{
	private final EquipmentUtil equipmentUtil;

	private final AddOrEditEquipmentView view;

	public static final app.equipment.AddOrEditEquipmentPresenter.Companion Companion = new app.equipment.AddOrEditEquipmentPresenter.Companion((DefaultConstructorMarker)null);
	private static final String TAG = AddOrEditEquipmentPresenter.class.getSimpleName();

	/**
	 * On a miss this only writes an error log under TAG, so the view receives no callback at all.
	 */
	public void loadEquipment(long assetId)
	{
		IAsset asset = this.equipmentUtil.getAssetById(assetId);
		if (asset != null)
		{
			this.view.showEquipment(asset);
		}
		else
		{
			CharSequence message = (CharSequence)("No equipment with ID " + assetId + " found.");
			Log.e(TAG, message.toString());
		}

	}

	/**
	 * Applies form values to a stored asset and saves it. Most arguments are null-checked, but
	 * plate and state are not and reach their setters as given. An unknown assetId ends the call
	 * silently, with no view callback.
	 */
	public void updateEquipment(AssetType assetType, long assetId, String equipmentName, Map<String, String> eldFields, String plate, List<Long> formIds, GpsSource gpsSource, String licensePlate, State state, RegulationMode regulationMode, boolean hasAlternativeEldDevice, double odometer, boolean active, boolean deleted, String vin)
	{
		Intrinsics.checkParameterIsNotNull(assetType, "assetType");
		Intrinsics.checkParameterIsNotNull(equipmentName, "equipmentName");
		Intrinsics.checkParameterIsNotNull(eldFields, "eldFields");
		Intrinsics.checkParameterIsNotNull(formIds, "formIds");
		Intrinsics.checkParameterIsNotNull(gpsSource, "gpsSource");
		Intrinsics.checkParameterIsNotNull(licensePlate, "licensePlate");
		Intrinsics.checkParameterIsNotNull(regulationMode, "regulationMode");
		Intrinsics.checkParameterIsNotNull(vin, "vin");
		IAsset asset = this.equipmentUtil.getAssetById(assetId);
		if (asset != null)
		{
			// A duplicate name only matters when the name changed.
			boolean nameOrTypeChanged;
			// Intrinsics.areEqual uses equals, so the test is case-sensitive: renaming only the
			// letter case still counts as a change and runs the duplicate lookup.
			if (Intrinsics.areEqual((Object)asset.getName(), (Object)equipmentName))
			{
				nameOrTypeChanged = false;
			}
			else
			{
				nameOrTypeChanged = true;
			}

			if (nameOrTypeChanged)
			{
				if (this.equipmentUtil.hasAssetNamed(equipmentName))
				{
					// This returns before any setter runs, so a rejected update leaves the asset
					// object untouched and sends no onUpdateResult.
					this.view.showDuplicateNameError();
					return;
				}
			}

			asset.setAssetType(assetType);
			asset.setPlate(plate);
			// Clearing before addAll replaces the history ids instead of appending to them: for
			// example, old [1, 2] with formIds [3] ends as [3].
			asset.getHistoryIds().clear();
			asset.getHistoryIds().addAll(formIds);
			asset.setGpsSource(gpsSource);
			asset.setDescription(licensePlate);
			asset.setState(state);
			asset.setNotes(equipmentName);
			asset.setOdometer(odometer);
			asset.setRegulationMode(regulationMode);
			asset.setEnabled(hasAlternativeEldDevice);
			asset.withFields(eldFields);
			asset.setActive(active);
			asset.setDeleted(deleted);
			asset.setSerialNumber(vin);
			boolean saved = false;
			AddOrEditEquipmentView updateView;
			// Any positive return from saveAsset counts as saved. Zero or less sends false to the
			// view.
			if (this.equipmentUtil.saveAsset(asset) > 0)
			{
				saved = true;
			}

			updateView = this.view;
			updateView.onUpdateResult(saved);
		}

	}

	/**
	 * On a duplicate name only showDuplicateNameError is called and onCreateResult never fires.
	 * Unlike update, this takes a carrierId and visibilitySets, which go straight to createAsset.
	 */
	public void createEquipment(AssetType assetType, String equipmentName, Map<String, String> fields, String plate, List<Long> formIds, GpsSource gpsSource, long carrierId, String licensePlate, State state, RegulationMode regulationMode, boolean hasAlternativeEldDevice, double odometer, boolean active, boolean deleted, String vin, long[] visibilitySets)
	{
		Intrinsics.checkParameterIsNotNull(assetType, "assetType");
		Intrinsics.checkParameterIsNotNull(equipmentName, "equipmentName");
		Intrinsics.checkParameterIsNotNull(fields, "fields");
		Intrinsics.checkParameterIsNotNull(formIds, "formIds");
		Intrinsics.checkParameterIsNotNull(gpsSource, "gpsSource");
		Intrinsics.checkParameterIsNotNull(licensePlate, "licensePlate");
		Intrinsics.checkParameterIsNotNull(regulationMode, "regulationMode");
		Intrinsics.checkParameterIsNotNull(vin, "vin");
		Intrinsics.checkParameterIsNotNull(visibilitySets, "visibilitySets");
		if (this.equipmentUtil.hasAssetNamed(equipmentName))
		{
			this.view.showDuplicateNameError();
		}
		else
		{
			boolean created = this.equipmentUtil.createAsset(assetType, equipmentName, fields, plate, formIds, gpsSource, carrierId, licensePlate, state, regulationMode, hasAlternativeEldDevice, odometer, active, deleted, vin, visibilitySets);
			AddOrEditEquipmentView createView = this.view;
			createView.onCreateResult(created);
		}
	}

	/**
	 * Both collaborators are required. A null for either fails the Kotlin parameter check before
	 * any field is assigned.
	 */
	public AddOrEditEquipmentPresenter(AddOrEditEquipmentView addOrEditEquipmentView, EquipmentUtil equipmentUtil)
	{
		Intrinsics.checkParameterIsNotNull(addOrEditEquipmentView, "addOrEditEquipmentView");
		Intrinsics.checkParameterIsNotNull(equipmentUtil, "equipmentUtil");
		this.view = addOrEditEquipmentView;
		this.equipmentUtil = equipmentUtil;
	}

	/**
	 * Has no members. The marker constructor only delegates to the private one.
	 */
	public static final class Companion
	{
		private Companion()
		{
		}

		public Companion(DefaultConstructorMarker marker)
		{
			this();
		}
	}
}
