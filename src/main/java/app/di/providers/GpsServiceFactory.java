package app.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;

import app.driverhistory.EventFactory;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.services.gps.GpsService;
import com.solnonia.vtlib.util.VbusStateHandler;

import hos.rules.exemptions.TimeService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a GpsService through ServiceModuleFactories.createLocationService. The field names do not
 * follow their types: appProvider supplies UserSessionManager, dataProvider EldMalfunctionDao,
 * gpsProvider EventFactory, loggerProvider TimeService, sessionProvider IUserSession and
 * utilProvider VbusStateHandler.
 */
public final class GpsServiceFactory implements Factory<GpsService> {
   private final Provider<UserSessionManager> appProvider;
   private final Provider<Context> contextProvider;
   private final Provider<EldMalfunctionDao> dataProvider;
   private final Provider<VtDevicePreferences> devicePreferencesProvider;
   private final Provider<EventFactory> gpsProvider;
   private final Provider<Handler> handlerProvider;
   private final Provider<TimeService> loggerProvider;
   private final Provider<LocationManager> locationManagerProvider;
   private final Provider<IUserSession> sessionProvider;
   private final Provider<SharedPreferences> sharedPreferencesProvider;
   private final Provider<VbusStateHandler> utilProvider;

   /**
    * The constructor, create, provideBackgroundService and get all use the same parameter order.
    * That order differs from the order the fields are declared in, so reordering the fields does
    * not change it.
    */
   public GpsServiceFactory(Provider<UserSessionManager> appProvider, Provider<Context> contextProvider, Provider<Handler> handlerProvider, Provider<IUserSession> sessionProvider, Provider<EldMalfunctionDao> dataProvider, Provider<EventFactory> gpsProvider, Provider<VtDevicePreferences> devicePreferencesProvider, Provider<SharedPreferences> sharedPreferencesProvider, Provider<LocationManager> locationManagerProvider, Provider<VbusStateHandler> utilProvider, Provider<TimeService> loggerProvider) {
      this.appProvider = appProvider;
      this.contextProvider = contextProvider;
      this.handlerProvider = handlerProvider;
      this.sessionProvider = sessionProvider;
      this.dataProvider = dataProvider;
      this.gpsProvider = gpsProvider;
      this.devicePreferencesProvider = devicePreferencesProvider;
      this.sharedPreferencesProvider = sharedPreferencesProvider;
      this.locationManagerProvider = locationManagerProvider;
      this.utilProvider = utilProvider;
      this.loggerProvider = loggerProvider;
   }

   public static GpsServiceFactory create(Provider<UserSessionManager> appProvider, Provider<Context> contextProvider, Provider<Handler> handlerProvider, Provider<IUserSession> sessionProvider, Provider<EldMalfunctionDao> dataProvider, Provider<EventFactory> gpsProvider, Provider<VtDevicePreferences> devicePreferencesProvider, Provider<SharedPreferences> sharedPreferencesProvider, Provider<LocationManager> locationManagerProvider, Provider<VbusStateHandler> utilProvider, Provider<TimeService> loggerProvider) {
      return new GpsServiceFactory(appProvider, contextProvider, handlerProvider, sessionProvider, dataProvider, gpsProvider, devicePreferencesProvider, sharedPreferencesProvider, locationManagerProvider, utilProvider, loggerProvider);
   }

   public static GpsService provideBackgroundService(UserSessionManager userSessionManager, Context context, Handler handler, IUserSession session, EldMalfunctionDao eldMalfunctionDao, EventFactory eventFactory, VtDevicePreferences devicePreferences, SharedPreferences sharedPreferences, LocationManager locationManager, VbusStateHandler vbusStateHandler, TimeService timeService) {
      // A null from createLocationService throws NullPointerException here with this message.
      return (GpsService)Preconditions.checkNotNull(ServiceModuleFactories.createLocationService(userSessionManager, context, handler, session, eldMalfunctionDao, eventFactory, devicePreferences, sharedPreferences, locationManager, vbusStateHandler, timeService), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public GpsService get() {
      // Every get() call resolves all eleven providers again and calls createLocationService
      // again; this factory stores no GpsService.
      return provideBackgroundService((UserSessionManager)this.appProvider.get(), (Context)this.contextProvider.get(), (Handler)this.handlerProvider.get(), (IUserSession)this.sessionProvider.get(), (EldMalfunctionDao)this.dataProvider.get(), (EventFactory)this.gpsProvider.get(), (VtDevicePreferences)this.devicePreferencesProvider.get(), (SharedPreferences)this.sharedPreferencesProvider.get(), (LocationManager)this.locationManagerProvider.get(), (VbusStateHandler)this.utilProvider.get(), (TimeService)this.loggerProvider.get());
   }
}
