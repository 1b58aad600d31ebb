/*
 * Holds ten dependencies supplied once at construction and hands them to each connection handler
 * or cache-processing monitor it creates. Every object created from one factory therefore shares
 * the same dependency instances. Each create call builds a new object; the factory keeps no
 * reference to what it returns, and only the session, vehicle connection and vehicle vary per
 * call.
 */
package com.solnonia.vtlib.services.service_vbus;

import com.solnonia.hos_integration.util.IntegrationPointsPublisher;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.UserPermissionChecker;

import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DeviceManagerConnectionDbHelper;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.provider.dao.VbusDataProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;

import app.bluetooth.VehicleConnection;
import app.driverhistory.EventFactory;

/**
 * Factory class used to create components of the vbus handling process.
 */
public final class VbusComponentFactory {
    /**
     * All ten fields are final and set only by the constructor, with no null checks.
     */
    private final AssetProvider assetDbHelper;
    private final DeviceManagerConnectionDbHelper connStatusDbHelper;
    private final VtDevicePreferences devicePrefs;
    private final EldMalfunctionDao eldMalfunctionDbHelper;
    private final EquipmentUtil equipmentUtil;
    private final EventFactory eventFactory;
    private final IntegrationPointsPublisher integrationPointsPublisher;
    private final SyncRequestManager syncHelper;
    private final UserPermissionChecker userUtils;
    private final VbusDataProvider vbusDataDbHelper;

    public VbusComponentFactory(AssetProvider assetDbHelper, DeviceManagerConnectionDbHelper connStatusDbHelper, VtDevicePreferences devicePrefs, EldMalfunctionDao eldMalfunctionDbHelper, EquipmentUtil equipmentUtil, EventFactory eventFactory, IntegrationPointsPublisher integrationPointsPublisher, SyncRequestManager syncHelper, UserPermissionChecker userUtils, VbusDataProvider vbusDataDbHelper) {
        this.assetDbHelper = assetDbHelper;
        this.connStatusDbHelper = connStatusDbHelper;
        this.devicePrefs = devicePrefs;
        this.eldMalfunctionDbHelper = eldMalfunctionDbHelper;
        this.equipmentUtil = equipmentUtil;
        this.eventFactory = eventFactory;
        this.integrationPointsPublisher = integrationPointsPublisher;
        this.syncHelper = syncHelper;
        this.userUtils = userUtils;
        this.vbusDataDbHelper = vbusDataDbHelper;
    }

    /**
     * Create a new VbusConnectionHandler instance.
     *
     * @param userSession     - the active user session.
     * @param vbusManager     - the vbus manager.
     * @param selectedVehicle - the selected vehicle.
     * @return a new {@link VbusConnectionHandler}
     */
    public final VbusConnectionHandler createVbusService(IUserSession userSession, VehicleConnection vbusManager, VbusVehicle selectedVehicle) {
        // The arguments are positional and their order differs from this method's parameters:
        // userSession goes between syncHelper and userUtils, selectedVehicle between userUtils and
        // vbusDataDbHelper, and vbusManager comes last. Any change to the handler's constructor
        // must keep this order in step.
        return new VbusConnectionHandler(assetDbHelper, connStatusDbHelper, devicePrefs, eldMalfunctionDbHelper, equipmentUtil, eventFactory, integrationPointsPublisher, syncHelper, userSession, userUtils, selectedVehicle, vbusDataDbHelper, vbusManager);
    }

    /**
     * Helper to create a new vbus connection monitor {@link VbusCacheProcessing}
     *
     * @param vbusManager     - the vbus manager.
     * @param selectedVehicle - the selected vehicle.
     * @return a new {@link VbusCacheProcessing}
     */
    public final VbusCacheProcessing createConnectionMonitor(VehicleConnection vbusManager, VbusVehicle selectedVehicle) {
        // Only three of the stored dependencies go to the monitor (the asset provider, device
        // preferences and event factory); the other seven are not passed.
        return new VbusCacheProcessing(assetDbHelper, devicePrefs, eventFactory, vbusManager, selectedVehicle);
    }
}
