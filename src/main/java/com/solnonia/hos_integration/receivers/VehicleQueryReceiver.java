/*
 * Looks up a vehicle and broadcasts its plate, name, VIN, vehicle bus device and device connection
 * details on the request action with "_RESULT" appended. The vehicle is chosen by the
 * HOS_VQ_VEHICLE_NAME extra when it is present, otherwise by the session's current asset. A
 * missing asset gives error 62 and a named asset that is not a vehicle gives 61.
 */
package com.solnonia.hos_integration.receivers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.EquipmentUtil;

public final class VehicleQueryReceiver extends AbstractReceiver {
    private final EquipmentUtil equipmentUtil;

    public VehicleQueryReceiver(Context context, Intent intent, IUserSession userSession, EquipmentUtil equipmentUtil) {
        super(context, intent, userSession);
        this.equipmentUtil = equipmentUtil;
    }

    @Override
    public void execute() {
        IAsset asset;

        final String vehicleName = getIntent().getStringExtra("HOS_VQ_VEHICLE_NAME");

        // Only the by-name path checks the asset type; the session's asset is used as returned.
        if (vehicleName != null) {
            asset = equipmentUtil.getAssetByName(vehicleName);

            if (asset == null) {
                sendErrorResult(62, "Unknown vehicle name");
                return;
            }

            if (asset.getAssetType() != AssetType.Vehicle) {
                sendErrorResult(61, "Not a vehicle");
                return;
            }

        } else {
            asset = equipmentUtil.getAssetForSession(getUserSession());

            if (asset == null) {
                sendErrorResult(62, "No current vehicle selected");
                return;
            }
        }

        final String licensePlate = asset.getLicensePlate();
        final State assetState = asset.getState();
        final String assetName = asset.getName();
        // The VIN is read from the asset's serial number and sent under HOS_EXTRA_VQ_VIN.
        final String assetVin = asset.getSerialNumber();
        final String assetVbusDevice = asset.getVbusDevice();
        final String deviceConnectionType = asset.getDeviceConnectionType();
        final String deviceDescription = asset.getDeviceDescription();
        final String deviceMacAddress = asset.getDeviceMacAddress();
        final String deviceManufacturer = asset.getDeviceManufacturer();
        final String deviceName = asset.getDeviceName();
        final String deviceWifiApSsid = asset.getDeviceWifiApSsid();
        final String deviceWifiSsid = asset.getDeviceWifiSsid();

        Intent vqResultIntent = new Intent(getIntent().getAction() + "_RESULT");
        // Result and request codes are added directly here with RESULT_OK, rather than through
        // sendResult.
        vqResultIntent.putExtra("RESULT_CODE", Activity.RESULT_OK);
        // The caller's REQUEST_CODE is echoed back, or -1 when it sent none, so the caller can
        // match the reply.
        vqResultIntent.putExtra("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", -1));

        vqResultIntent.putExtra("HOS_EXTRA_VQ_LICENSE_PLATE", licensePlate);
        // Only the state is null-guarded, becoming an empty string. The other values are put as
        // returned, so a null field arrives as a null extra.
        vqResultIntent.putExtra("HOS_EXTRA_VQ_LICENSE_PLATE_STATE", assetState != null ? assetState.name() : "");
        vqResultIntent.putExtra("HOS_EXTRA_VQ_VEHICLE_NAME", assetName);
        vqResultIntent.putExtra("HOS_EXTRA_VQ_VIN", assetVin);
        vqResultIntent.putExtra("HOS_EXTRA_VQ_VBUS_DEVICE", assetVbusDevice);

        vqResultIntent.putExtra("HOS_EXTRA_VQ_DEVICE_CONNECTION_TYPE", deviceConnectionType);
        vqResultIntent.putExtra("HOS_EXTRA_VQ_DEVICE_DESCRIPTION", deviceDescription);
        vqResultIntent.putExtra("HOS_EXTRA_VQ_DEVICE_MAC_ADDRESS", deviceMacAddress);
        vqResultIntent.putExtra("HOS_EXTRA_VQ_DEVICE_MANUFACTURER", deviceManufacturer);
        vqResultIntent.putExtra("HOS_EXTRA_VQ_DEVICE_NAME", deviceName);
        vqResultIntent.putExtra("HOS_EXTRA_VQ_DEVICE_WIFI_AP_SSID", deviceWifiApSsid);
        vqResultIntent.putExtra("HOS_EXTRA_VQ_DEVICE_WIFI_SSID", deviceWifiSsid);

        getContext().sendBroadcast(vqResultIntent);
    }
}
