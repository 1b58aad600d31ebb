/*
 * Stores one Provider per dependency. injectMembers calls get on each provider and assigns the
 * result to the matching SwitchEquipmentDialog field through the static inject methods. The static
 * methods can also be called alone to set a single field. Several method names do not match the
 * field and type they set: injectDateUtil sets appUtils, a VehicleBusHelper, and injectUserSession
 * sets userUtils, a UserPermissionChecker. Match methods to fields by parameter type, not by name.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.ContentResolver;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.AssetStatusRepository;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.DriverDailyUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;
import com.solnonia.vtlib.util.VehicleBusHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for SwitchEquipmentDialog: each method sets one injected field.
 */
public final class SwitchEquipmentDialogMembersInjector implements MembersInjector<SwitchEquipmentDialog> {
    /**
     * Provider names follow the dialog fields they feed, not the method names; for example,
     * assetStatusUtilProvider feeds assetStatusUtil through injectGeneralUtil.
     */
    private final Provider<AssetStatusRepository> assetStatusUtilProvider;
    private final Provider<VehicleBusHelper> appUtilsProvider;
    private final Provider<ContentResolver> contentResolverProvider;
    private final Provider<VtDevicePreferences> devicePrefsProvider;
    private final Provider<DriverDailyUtil> driverDailyUtilProvider;
    private final Provider<EquipmentUtil> equipmentUtilProvider;
    private final Provider<SyncRequestManager> syncHelperProvider;
    private final Provider<UserPermissionChecker> userUtilsProvider;

    /**
     * Providers are only stored here, so no dependency is obtained until injectMembers runs.
     */
    public SwitchEquipmentDialogMembersInjector(Provider<AssetStatusRepository> assetStatusUtilProvider,
            Provider<VehicleBusHelper> appUtilsProvider,
            Provider<ContentResolver> contentResolverProvider,
            Provider<VtDevicePreferences> devicePrefsProvider,
            Provider<DriverDailyUtil> driverDailyUtilProvider,
            Provider<EquipmentUtil> equipmentUtilProvider,
            Provider<SyncRequestManager> syncHelperProvider,
            Provider<UserPermissionChecker> userUtilsProvider) {
        this.assetStatusUtilProvider = assetStatusUtilProvider;
        this.appUtilsProvider = appUtilsProvider;
        this.contentResolverProvider = contentResolverProvider;
        this.devicePrefsProvider = devicePrefsProvider;
        this.driverDailyUtilProvider = driverDailyUtilProvider;
        this.equipmentUtilProvider = equipmentUtilProvider;
        this.syncHelperProvider = syncHelperProvider;
        this.userUtilsProvider = userUtilsProvider;
    }

    /**
     * Sets assetStatusUtil; the name refers to neither the field nor its AssetStatusRepository
     * type.
     */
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

    /**
     * Sets equipmentUtil from an EquipmentUtil despite the method name.
     */
    public static void injectAssetUtil(SwitchEquipmentDialog instance, EquipmentUtil equipmentUtil) {
        instance.equipmentUtil = equipmentUtil;
    }

    public static void injectSyncHelper(SwitchEquipmentDialog instance, SyncRequestManager syncHelper) {
        instance.syncHelper = syncHelper;
    }

    /**
     * Sets userUtils, a UserPermissionChecker; nothing related to a session is set here.
     */
    public static void injectUserSession(SwitchEquipmentDialog instance, UserPermissionChecker userUtils) {
        instance.userUtils = userUtils;
    }

    /**
     * Each of the eight fields is set once per call, in the order shown. Calling it again
     * overwrites every field with new provider results.
     */
    @Override
    public void injectMembers(SwitchEquipmentDialog instance) {
        // Values are assigned without checks, so a provider that returns null leaves that field
        // null.
        injectGeneralUtil(instance, assetStatusUtilProvider.get());
        injectDateUtil(instance, appUtilsProvider.get());
        injectContentResolver(instance, contentResolverProvider.get());
        injectDevicePreferences(instance, devicePrefsProvider.get());
        injectDriverDailyUtil(instance, driverDailyUtilProvider.get());
        injectAssetUtil(instance, equipmentUtilProvider.get());
        injectSyncHelper(instance, syncHelperProvider.get());
        injectUserSession(instance, userUtilsProvider.get());
    }
}
