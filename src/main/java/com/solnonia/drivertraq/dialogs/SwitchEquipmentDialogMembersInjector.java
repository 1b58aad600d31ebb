package com.solnonia.drivertraq.dialogs;

import android.content.ContentResolver;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.AssetStatusRepository;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;
import com.solnonia.vtlib.util.VehicleBusHelper;

/**
 * Dagger members injector for SwitchEquipmentDialog: each method sets one injected field.
 */
public final class SwitchEquipmentDialogMembersInjector {

    public static void injectGeneralUtil(SwitchEquipmentDialog instance, AssetStatusRepository assetStatusUtil) {
        instance.assetStatusUtil = assetStatusUtil;
    }

    public static void injectDateUtil(SwitchEquipmentDialog instance, VehicleBusHelper appUtils) {
        instance.appUtils = appUtils;
    }

    public static void injectContentResolver(SwitchEquipmentDialog instance, ContentResolver contentResolver) {
        instance.contentResolver = contentResolver;
    }

    public static void injectDevicePreferences(SwitchEquipmentDialog instance, VtDevicePreferences devicePrefs) {
        instance.devicePrefs = devicePrefs;
    }

    public static void injectDriverDailyUtil(SwitchEquipmentDialog instance, DriverDailyUtil driverDailyUtil) {
        instance.driverDailyUtil = driverDailyUtil;
    }

    public static void injectAssetUtil(SwitchEquipmentDialog instance, EquipmentUtil equipmentUtil) {
        instance.equipmentUtil = equipmentUtil;
    }

    public static void injectSyncHelper(SwitchEquipmentDialog instance, SyncRequestManager syncHelper) {
        instance.syncHelper = syncHelper;
    }

    public static void injectUserSession(SwitchEquipmentDialog instance, UserPermissionChecker userUtils) {
        instance.userUtils = userUtils;
    }
}
