/*
 * Builds a CargoSecurementService for Dagger from six providers, handing the resolved values to
 * ServiceModuleFactories.createCargoSecurementService, which constructs the service directly. The
 * constructor and create() only store providers, and resolution happens in get().
 * ServiceModuleFactories also has createUserSession and createHandler, which produce the
 * IUserSession and Handler types this factory consumes.
 */
package app.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_cargo_securement.CargoSecurementService;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for CargoSecurementService, delegating to
 * ServiceModuleFactories.createCargoSecurementService.
 */
public final class CargoSecurementServiceFactory implements Factory<CargoSecurementService> {
  private final Provider<Context> contextProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  private final Provider<VtDevicePreferences> vtDevicePreferencesProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<IUserSession> iUserSessionProvider;

  private final Provider<Handler> handlerProvider;

  public CargoSecurementServiceFactory(Provider<Context> contextProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<VtDevicePreferences> vtDevicePreferencesProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<IUserSession> iUserSessionProvider,
      Provider<Handler> handlerProvider) {
    this.contextProvider = contextProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.vtDevicePreferencesProvider = vtDevicePreferencesProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.iUserSessionProvider = iUserSessionProvider;
    this.handlerProvider = handlerProvider;
  }

  public static CargoSecurementServiceFactory create(Provider<Context> contextProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<VtDevicePreferences> vtDevicePreferencesProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<IUserSession> iUserSessionProvider,
      Provider<Handler> handlerProvider) {
    return new CargoSecurementServiceFactory(contextProvider, hosAccountPropertiesProvider, vtDevicePreferencesProvider, sharedPreferencesProvider, iUserSessionProvider, handlerProvider);
  }

  /**
   * The HosAccountProperties argument is named clock here. These names are local only, and the
   * values reach the service constructor in this same order.
   */
  public static CargoSecurementService provideCargoSecurementService(Context context,
      HosAccountProperties clock, VtDevicePreferences preferences,
      SharedPreferences sharedPreferences, IUserSession session, Handler handler) {
    CargoSecurementService provideCargoSecurementService = ServiceModuleFactories.createCargoSecurementService(context, clock, preferences, sharedPreferences, session, handler);
    // Throws a NullPointerException with this message if the creator ever returns null. The
    // creator uses new, which cannot yield null, so this only guards later edits to it.
    Preconditions.checkNotNull(provideCargoSecurementService, "Cannot return null from a non-@Nullable @Provides method");
    return provideCargoSecurementService;
  }

  @Override
  public CargoSecurementService get() {
    // Every get() resolves all six providers and constructs a brand-new CargoSecurementService,
    // because the creator always calls new.
    return provideCargoSecurementService(contextProvider.get(), hosAccountPropertiesProvider.get(), vtDevicePreferencesProvider.get(), sharedPreferencesProvider.get(), iUserSessionProvider.get(), handlerProvider.get());
  }
}
