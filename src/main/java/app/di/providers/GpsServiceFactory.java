/*
 * Supplies GpsService by resolving eleven dependencies and passing them to
 * ServiceModuleFactories.createLocationService. The constructor and create only record the
 * providers. get() resolves each one and calls the static provideBackgroundService, which casts
 * the helper's result to GpsService and rejects null. The factory holds no GpsService, so any
 * reuse of one instance must come from the scoping of the providers around it.
 */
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
 * Builds a GpsService through ServiceModuleFactories.createLocationService.
 */
public final class GpsServiceFactory implements Factory<GpsService> {
   /**
    * Nothing depends on the order these fields are declared in, since each one is assigned and
    * read by name.
    */
   private final Provider<UserSessionManager> userSessionManagerProvider;
   private final Provider<Context> contextProvider;
   private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;
   private final Provider<VtDevicePreferences> devicePreferencesProvider;
   private final Provider<EventFactory> eventFactoryProvider;
   private final Provider<Handler> handlerProvider;
   private final Provider<TimeService> timeServiceProvider;
   private final Provider<LocationManager> locationManagerProvider;
   /**
    * The IUserSession is injected separately from the UserSessionManager, so the session passed on
    * is whatever its provider returns at the moment get() runs.
    */
   private final Provider<IUserSession> sessionProvider;
   private final Provider<SharedPreferences> sharedPreferencesProvider;
   private final Provider<VbusStateHandler> vbusStateHandlerProvider;

   /**
    * The constructor, create, provideBackgroundService and get all use the same parameter order.
    * That order differs from the order the fields are declared in, so reordering the fields does
    * not change it.
    */
   public GpsServiceFactory(Provider<UserSessionManager> userSessionManagerProvider, Provider<Context> contextProvider, Provider<Handler> handlerProvider, Provider<IUserSession> sessionProvider, Provider<EldMalfunctionDao> eldMalfunctionDaoProvider, Provider<EventFactory> eventFactoryProvider, Provider<VtDevicePreferences> devicePreferencesProvider, Provider<SharedPreferences> sharedPreferencesProvider, Provider<LocationManager> locationManagerProvider, Provider<VbusStateHandler> vbusStateHandlerProvider, Provider<TimeService> timeServiceProvider) {
      // Java generics are invariant, so with eleven providers of distinct declared types,
      // assigning one provider to another's field fails to compile rather than passing the wrong
      // object.
      this.userSessionManagerProvider = userSessionManagerProvider;
      this.contextProvider = contextProvider;
      this.handlerProvider = handlerProvider;
      this.sessionProvider = sessionProvider;
      this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
      this.eventFactoryProvider = eventFactoryProvider;
      this.devicePreferencesProvider = devicePreferencesProvider;
      this.sharedPreferencesProvider = sharedPreferencesProvider;
      this.locationManagerProvider = locationManagerProvider;
      this.vbusStateHandlerProvider = vbusStateHandlerProvider;
      this.timeServiceProvider = timeServiceProvider;
   }

   /**
    * Static equivalent of the constructor. It does no null checks on the providers, so a missing
    * one surfaces only when get() calls it.
    */
   public static GpsServiceFactory create(Provider<UserSessionManager> userSessionManagerProvider, Provider<Context> contextProvider, Provider<Handler> handlerProvider, Provider<IUserSession> sessionProvider, Provider<EldMalfunctionDao> eldMalfunctionDaoProvider, Provider<EventFactory> eventFactoryProvider, Provider<VtDevicePreferences> devicePreferencesProvider, Provider<SharedPreferences> sharedPreferencesProvider, Provider<LocationManager> locationManagerProvider, Provider<VbusStateHandler> vbusStateHandlerProvider, Provider<TimeService> timeServiceProvider) {
      return new GpsServiceFactory(userSessionManagerProvider, contextProvider, handlerProvider, sessionProvider, eldMalfunctionDaoProvider, eventFactoryProvider, devicePreferencesProvider, sharedPreferencesProvider, locationManagerProvider, vbusStateHandlerProvider, timeServiceProvider);
   }

   /**
    * The parameter list is the one createLocationService receives, in the same order. A change to
    * the helper's signature has to be carried into this method, into get(), and into the
    * constructor and create.
    */
   public static GpsService provideBackgroundService(UserSessionManager userSessionManager, Context context, Handler handler, IUserSession session, EldMalfunctionDao eldMalfunctionDao, EventFactory eventFactory, VtDevicePreferences devicePreferences, SharedPreferences sharedPreferences, LocationManager locationManager, VbusStateHandler vbusStateHandler, TimeService timeService) {
      // A null from createLocationService throws NullPointerException here with this message.
      return (GpsService)Preconditions.checkNotNull(ServiceModuleFactories.createLocationService(userSessionManager, context, handler, session, eldMalfunctionDao, eventFactory, devicePreferences, sharedPreferences, locationManager, vbusStateHandler, timeService), "Cannot return null from a non-@Nullable @Provides method");
   }

   /**
    * Called by the injector on each request. If a provider throws, the providers after it in the
    * argument list are not resolved and createLocationService is not called.
    */
   @Override
   public GpsService get() {
      // Every get() call resolves all eleven providers again and calls createLocationService
      // again; this factory stores no GpsService.
      return provideBackgroundService((UserSessionManager)this.userSessionManagerProvider.get(), (Context)this.contextProvider.get(), (Handler)this.handlerProvider.get(), (IUserSession)this.sessionProvider.get(), (EldMalfunctionDao)this.eldMalfunctionDaoProvider.get(), (EventFactory)this.eventFactoryProvider.get(), (VtDevicePreferences)this.devicePreferencesProvider.get(), (SharedPreferences)this.sharedPreferencesProvider.get(), (LocationManager)this.locationManagerProvider.get(), (VbusStateHandler)this.vbusStateHandlerProvider.get(), (TimeService)this.timeServiceProvider.get());
   }
}
