/*
 * Injects VbusService's dependencies for Dagger. It holds one Provider per dependency, and
 * injectMembers takes a value from each provider and writes it straight into a VbusService field.
 * Each static inject method sets a single field and can also be called on its own. These methods
 * reach the fields directly, so the fields must stay visible within this package. A field stays
 * unset until injectMembers, or its matching static method, has run on that instance.
 */
package com.solnonia.vtlib.services.service_vbus;

import android.os.HandlerThread;

import app.driverhistory.EventFactory;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.EquipmentUtil;
import com.solnonia.vtlib.util.UserPermissionChecker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VbusServiceMembersInjector implements MembersInjector<VbusService> {
    private final Provider<UserSessionManager> userSessionManagerProvider;
    private final Provider<IUserSession> iUserSessionProvider;
    private final Provider<VtDevicePreferences> vtDevicePreferencesProvider;
    private final Provider<EquipmentUtil> assetUtilProvider;
    private final Provider<EventFactory> eventFactoryProvider;
    private final Provider<UserPermissionChecker> userUtilsProvider;
    private final Provider<VbusServiceFactory> vbusServiceFactoryProvider;
    private final Provider<HandlerThread> handlerThreadProvider;

    /**
     * The constructor only stores the providers and queries none of them, so each injectMembers
     * call gets whatever get returns at that moment.
     */
    public VbusServiceMembersInjector(Provider<UserSessionManager> userSessionManagerProvider,
            Provider<IUserSession> iUserSessionProvider,
            Provider<VtDevicePreferences> vtDevicePreferencesProvider,
            Provider<EquipmentUtil> assetUtilProvider,
            Provider<EventFactory> eventFactoryProvider,
            Provider<UserPermissionChecker> userUtilsProvider,
            Provider<VbusServiceFactory> vbusServiceFactoryProvider,
            Provider<HandlerThread> handlerThreadProvider) {
        this.userSessionManagerProvider = userSessionManagerProvider;
        this.iUserSessionProvider = iUserSessionProvider;
        this.vtDevicePreferencesProvider = vtDevicePreferencesProvider;
        this.assetUtilProvider = assetUtilProvider;
        this.eventFactoryProvider = eventFactoryProvider;
        this.userUtilsProvider = userUtilsProvider;
        this.vbusServiceFactoryProvider = vbusServiceFactoryProvider;
        this.handlerThreadProvider = handlerThreadProvider;
    }

    /**
     * Each static injector fills the field assigned in its body, whatever the method's name; here
     * the UserSessionManager lands in appState.
     */
    public static void injectAppContext(VbusService vbusService, UserSessionManager userSessionManager) {
        vbusService.appState = userSessionManager;
    }

    public static void injectUserSession(VbusService vbusService, IUserSession iUserSession) {
        vbusService.backgroundSession = iUserSession;
    }

    public static void injectDevicePreferences(VbusService vbusService, VtDevicePreferences vtDevicePreferences) {
        vbusService.devicePrefs = vtDevicePreferences;
    }

    public static void injectVehicleMapper(VbusService vbusService, EquipmentUtil assetUtil) {
        vbusService.equipmentUtil = assetUtil;
    }

    public static void injectEventRepository(VbusService vbusService, EventFactory eventFactory) {
        vbusService.eventFactory = eventFactory;
    }

    /**
     * The UserPermissionChecker is stored in userUtils.
     */
    public static void injectClockHelper(VbusService vbusService, UserPermissionChecker userUtils) {
        vbusService.userUtils = userUtils;
    }

    /**
     * The VbusServiceFactory is stored in vbusCoreFactory.
     */
    public static void injectSystemHelper(VbusService vbusService, VbusServiceFactory vbusServiceFactory) {
        vbusService.vbusCoreFactory = vbusServiceFactory;
    }

    /**
     * The HandlerThread is stored as given; nothing here starts it.
     */
    public static void injectHandlerThread(VbusService vbusService, HandlerThread handlerThread) {
        vbusService.workerThread = handlerThread;
    }

    @Override
    public void injectMembers(VbusService instance) {
        injectAppContext(instance, userSessionManagerProvider.get());
        injectUserSession(instance, iUserSessionProvider.get());
        injectDevicePreferences(instance, vtDevicePreferencesProvider.get());
        injectVehicleMapper(instance, assetUtilProvider.get());
        injectEventRepository(instance, eventFactoryProvider.get());
        injectClockHelper(instance, userUtilsProvider.get());
        injectSystemHelper(instance, vbusServiceFactoryProvider.get());
        injectHandlerThread(instance, handlerThreadProvider.get());
    }
}
