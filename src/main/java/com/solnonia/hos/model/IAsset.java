package com.solnonia.hos.model;

import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * An asset record that carries the common model fields, the paired ELD connection fields and Java
 * serialization.
 */
public interface IAsset extends IModel, IEldConn, Serializable {
    AssetType getAssetType();

    String getDescription();

    long getDeviceId();

    double getDistance();

    RegulationMode getRegulationMode();

    GpsSource getGpsSource();

    List<Long> getHistoryIds();

    long[] getIds();

    DateTime getLastUpdate();

    String getName();

    String getNotes();

    String getPlate();

    State getState();

    void setActive(boolean active);

    void setAssetType(AssetType assetType);

    void setDescription(String description);

    void setDeleted(boolean deleted);

    void setTimestamp(DateTime timestamp);

    void setGpsSource(GpsSource gpsSource);

    void setNotes(String notes);

    void setOdometer(double odometer);

    void setPlate(String plate);

    void setRegulationMode(RegulationMode regulationMode);

    void setSerialNumber(String serialNumber);

    void setState(State state);

    void setEnabled(boolean enabled);

    /**
     * Callers should use the returned asset rather than assume this one was changed.
     */
    IAsset withFields(Map<String, String> fields);

    /**
     * Pairing state only. The ELD details themselves come from IEldConn.
     */
    boolean isEldPaired();

    boolean isSynced();

    boolean isPowered();

    boolean isMoving();

    DateTime getCreated();
}
