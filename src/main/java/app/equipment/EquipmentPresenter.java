/*
 * Defines the contract the dialog's injected presenter field holds: load an asset by id, update an
 * existing one, or create a new one. Results are not returned from these methods; implementations
 * report them asynchronously through view callbacks.
 */
package app.equipment;

import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;

import java.util.List;
import java.util.Map;

public interface EquipmentPresenter
{
	void loadEquipment(long assetId);

	/**
	 * Edits the asset with the given id. Update has no carrierId or visibilitySets, so neither can
	 * change after creation.
	 */
	void updateEquipment(AssetType assetType, long assetId, String equipmentName, Map<String, String> eldFields, String plate, List<Long> formIds, GpsSource gpsSource, String licensePlate, State state, RegulationMode regulationMode, boolean hasAlternativeEldDevice, double odometer, boolean active, boolean deleted, String vin);

	/**
	 * Carries everything update does plus carrierId and visibilitySets for the new asset.
	 */
	void createEquipment(AssetType assetType, String equipmentName, Map<String, String> fields, String plate, List<Long> formIds, GpsSource gpsSource, long carrierId, String licensePlate, State state, RegulationMode regulationMode, boolean hasAlternativeEldDevice, double odometer, boolean active, boolean deleted, String vin, long[] visibilitySets);
}
