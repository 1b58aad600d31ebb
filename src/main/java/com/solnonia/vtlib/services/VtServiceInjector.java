/*
 * Fills a VtService's dependency fields from Dagger providers. injectMembers calls get() on each
 * of its seven providers and writes each result into the service through the static inject
 * methods. Those methods assign the fields directly, and they can also be called on their own with
 * ready instances. Because each get() happens at injection time, the provider's scoping decides
 * whether the service receives a shared or a fresh instance.
 */
package com.solnonia.vtlib.services;

import android.os.HandlerThread;

import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.services.driverstatus.DriverStatusWatcher;
import com.solnonia.vtlib.services.gps.GpsService;
import com.solnonia.vtlib.services.service_cargo_securement.CargoSecurementService;
import com.solnonia.vtlib.services.service_malfunction.MalfunctionService;
import com.solnonia.vtlib.services.service_violation.ViolationService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VtServiceInjector implements MembersInjector<VtService> {
    private final Provider<CargoSecurementService> cargoSecurementServiceProvider;
    private final Provider<DriverStatusWatcher> driverStatusWatcherProvider;
    private final Provider<ViolationService> violationServiceProvider;
    private final Provider<GpsService> gpsServiceProvider;
    private final Provider<MalfunctionService> malfunctionServiceProvider;
    private final Provider<IUserPreferenceUtil> userPreferenceUtilProvider;
    /**
     * Supplies the thread stored as workerThread; the injector only assigns it and does not start
     * it.
     */
    private final Provider<HandlerThread> handlerThreadProvider;

    public VtServiceInjector(Provider<CargoSecurementService> cargoSecurementServiceProvider,
            Provider<DriverStatusWatcher> driverStatusWatcherProvider,
            Provider<ViolationService> violationServiceProvider,
            Provider<GpsService> gpsServiceProvider,
            Provider<MalfunctionService> malfunctionServiceProvider,
            Provider<IUserPreferenceUtil> userPreferenceUtilProvider,
            Provider<HandlerThread> handlerThreadProvider) {
        this.cargoSecurementServiceProvider = cargoSecurementServiceProvider;
        this.driverStatusWatcherProvider = driverStatusWatcherProvider;
        this.violationServiceProvider = violationServiceProvider;
        this.gpsServiceProvider = gpsServiceProvider;
        this.malfunctionServiceProvider = malfunctionServiceProvider;
        this.userPreferenceUtilProvider = userPreferenceUtilProvider;
        this.handlerThreadProvider = handlerThreadProvider;
    }

    /**
     * Each static injector overwrites whatever the target field already held, with no null or
     * duplicate check.
     */
    public static void injectCargoSecurement(VtService instance, CargoSecurementService cargoSecurementService) {
        instance.cargoSecurementCore = cargoSecurementService;
    }

    public static void injectDriverStatusWatcher(VtService instance, DriverStatusWatcher driverStatusWatcher) {
        instance.driverStatusCore = driverStatusWatcher;
    }

    public static void injectViolationService(VtService instance, ViolationService violationService) {
        instance.driverViolationCore = violationService;
    }

    /**
     * Assigns the GPS service to positionCore.
     */
    public static void injectSharedService(VtService instance, GpsService gpsService) {
        instance.positionCore = gpsService;
    }

    public static void injectMalfunction(VtService instance, MalfunctionService malfunctionService) {
        instance.malfunctionCore = malfunctionService;
    }

    /**
     * Assigns the preference utility to userPrefs.
     */
    public static void injectUserPreferences(VtService instance, IUserPreferenceUtil userPreferenceUtil) {
        instance.userPrefs = userPreferenceUtil;
    }

    /**
     * Assigns the handler thread to workerThread.
     */
    public static void injectHandlerThread(VtService vtService, HandlerThread handlerThread) {
        vtService.workerThread = handlerThread;
    }

    @Override
    public void injectMembers(VtService instance) {
        // Fields are filled in this fixed order; if a provider throws, the earlier fields stay set
        // and the later ones stay untouched.
        injectCargoSecurement(instance, cargoSecurementServiceProvider.get());
        injectDriverStatusWatcher(instance, driverStatusWatcherProvider.get());
        injectViolationService(instance, violationServiceProvider.get());
        injectSharedService(instance, gpsServiceProvider.get());
        injectMalfunction(instance, malfunctionServiceProvider.get());
        injectUserPreferences(instance, userPreferenceUtilProvider.get());
        injectHandlerThread(instance, handlerThreadProvider.get());
    }
}
