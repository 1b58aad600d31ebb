/*
 * Applies a partial update to a named vehicle from intent extras, saves it, then requests an
 * incremental asset sync. Checks run in order: edit permission for the last synced user id (error
 * 2), a vehicle name (62), an existing asset with that name (62), and its type being Vehicle (61).
 * Each field extra that is present and non-empty overwrites the matching asset field. Missing or
 * empty extras leave the field as it was, so a field cannot be cleared this way.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.request.ServerRequestType;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.EnumParser;
import com.solnonia.vtlib.util.StringExtensions;
import com.solnonia.vtlib.util.UserPermissionChecker;

public final class VehicleUpdateReceiver extends AbstractReceiver {
    private final EquipmentUtil equipmentUtil;
    private final SyncRequestManager syncHelper;
    private final UserPermissionChecker userUtils;

    public VehicleUpdateReceiver(Context context, Intent intent, IUserSession userSession, EquipmentUtil equipmentUtil, SyncRequestManager syncHelper, UserPermissionChecker userUtils) {
        super(context, intent, userSession);
        this.equipmentUtil = equipmentUtil;
        this.syncHelper = syncHelper;
        this.userUtils = userUtils;
    }

    @Override
    public void execute() {
        IAsset asset;
        // Permission is checked before the name is read, so unauthorized callers get code 2
        // whatever they send.
        if (!userUtils.canEditAssets(getUserPreferenceUtil().getLastSyncId())) {
            sendErrorResult(2, "You are not authorized to edit vehicles");
            return;
        }

        final String vehicleName = getIntent().getStringExtra("HOS_VU_VEHICLE_NAME");

        if (vehicleName == null) {
            sendErrorResult(62, "vehicle name is null");
            return;
        }
        asset = equipmentUtil.getAssetByName(vehicleName);

        if (asset == null) {
            sendErrorResult(62, "Unknown vehicle name");
            return;
        }

        if (asset.getAssetType() != AssetType.Vehicle) {
            sendErrorResult(61, "Not a vehicle");
            return;
        }

        final String licensePlate = getIntent().getStringExtra("HOS_VU_LICENSE_PLATE");
        final String assetState = getIntent().getStringExtra("HOS_VU_LICENSE_PLATE_STATE");
        final String assetVin = getIntent().getStringExtra("HOS_VU_VIN");
        final String assetVbusDevice = getIntent().getStringExtra("HOS_VU_VBUS_DEVICE");
        final String deviceConnectionType = getIntent().getStringExtra("HOS_VU_DEVICE_CONNECTION_TYPE");
        final String deviceDescription = getIntent().getStringExtra("HOS_VU_DEVICE_DESCRIPTION");
        final String deviceMacAddress = getIntent().getStringExtra("HOS_VU_DEVICE_MAC_ADDRESS");
        final String deviceManufacturer = getIntent().getStringExtra("HOS_VU_DEVICE_MANUFACTURER");
        final String deviceName = getIntent().getStringExtra("HOS_VU_DEVICE_NAME");
        final String deviceWifiApSsid = getIntent().getStringExtra("HOS_VU_DEVICE_WIFI_AP_SSID");
        final String deviceWifiSsid = getIntent().getStringExtra("HOS_VU_DEVICE_WIFI_SSID");

        if (!TextUtils.isEmpty(licensePlate)) {
            asset.setLicensePlate(licensePlate);
        }

        if (!TextUtils.isEmpty(assetState)) {
            // Unlike the other fields, this one is converted: the string goes through EnumParser,
            // with null as the default, before being set.
            asset.setLicensePlateState(EnumParser.valueOfOrDefault(State.class, assetState, null));
        }
        // An invalid VIN stops the whole update with code 60 before saveAsset. Plate and state
        // changes already set on the in-memory asset are not saved, and later fields are not
        // applied. Example: a valid plate sent with an invalid VIN saves nothing.
        if (!TextUtils.isEmpty(assetVin)) {
            if (StringExtensions.isValidVin(assetVin))
                asset.setVin(assetVin);
            else {
                sendErrorResult(60, "Cannot set invalid vin");
                return;
            }
        }
        if (!TextUtils.isEmpty(assetVbusDevice)) {
            asset.setVbusDevice(assetVbusDevice);
        }
        if (!TextUtils.isEmpty(deviceConnectionType)) {
            asset.setDeviceConnectionType(deviceConnectionType);
        }
        if (!TextUtils.isEmpty(deviceDescription)) {
            asset.setDeviceDescription(deviceDescription);
        }
        if (!TextUtils.isEmpty(deviceMacAddress)) {
            asset.setDeviceMacAddress(deviceMacAddress);
        }
        if (!TextUtils.isEmpty(deviceManufacturer)) {
            asset.setDeviceManufacturer(deviceManufacturer);
        }
        if (!TextUtils.isEmpty(deviceName)) {
            asset.setDeviceName(deviceName);
        }
        if (!TextUtils.isEmpty(deviceWifiApSsid)) {
            asset.setDeviceWifiApSsid(deviceWifiApSsid);
        }
        if (!TextUtils.isEmpty(deviceWifiSsid)) {
            asset.setDeviceWifiSsid(deviceWifiSsid);
        }

        // A save result above zero counts as success, and only then are the sync requested and
        // success sent. Otherwise code 63 is returned and no sync is requested.
        if (equipmentUtil.saveAsset(asset) > 0) {
            syncHelper.requestAsset(ServerRequestType.INCREMENTAL_SYNC, getUserSession());
            sendResult();
        } else {
            sendErrorResult(63, "Vehicle update failed");
        }
    }
}
