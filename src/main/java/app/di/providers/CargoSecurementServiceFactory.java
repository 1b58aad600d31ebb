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
 * ServiceModuleFactories.createCargoSecurementService. The field called clock holds a
 * HosAccountProperties, so go by the types when wiring.
 */
public final class CargoSecurementServiceFactory implements Factory<CargoSecurementService> {
  private final Provider<Context> context;

  private final Provider<HosAccountProperties> clock;

  private final Provider<VtDevicePreferences> preferences;

  private final Provider<SharedPreferences> sharedPreferences;

  private final Provider<IUserSession> session;

  private final Provider<Handler> handler;

  public CargoSecurementServiceFactory(Provider<Context> context,
      Provider<HosAccountProperties> clock, Provider<VtDevicePreferences> preferences,
      Provider<SharedPreferences> sharedPreferences, Provider<IUserSession> session,
      Provider<Handler> handler) {
    this.context = context;
    this.clock = clock;
    this.preferences = preferences;
    this.sharedPreferences = sharedPreferences;
    this.session = session;
    this.handler = handler;
  }

  public static CargoSecurementServiceFactory create(Provider<Context> context,
      Provider<HosAccountProperties> clock, Provider<VtDevicePreferences> preferences,
      Provider<SharedPreferences> sharedPreferences, Provider<IUserSession> session,
      Provider<Handler> handler) {
    return new CargoSecurementServiceFactory(context, clock, preferences, sharedPreferences, session, handler);
  }

  /**
   * Callers holding the six dependencies can use this directly. A null result from the helper
   * becomes a NullPointerException with the message below.
   */
  public static CargoSecurementService provideCargoSecurementService(Context context,
      HosAccountProperties clock, VtDevicePreferences preferences,
      SharedPreferences sharedPreferences, IUserSession session, Handler handler) {
    CargoSecurementService provideCargoSecurementService = ServiceModuleFactories.createCargoSecurementService(context, clock, preferences, sharedPreferences, session, handler);
    Preconditions.checkNotNull(provideCargoSecurementService, "Cannot return null from a non-@Nullable @Provides method");
    return provideCargoSecurementService;
  }

  @Override
  public CargoSecurementService get() {
    // The providers are resolved in argument order on every call. The Handler decides which thread
    // runs the work the service posts.
    return provideCargoSecurementService(context.get(), clock.get(), preferences.get(), sharedPreferences.get(), session.get(), handler.get());
  }
}
