/*
 * Supplies a ViolationService to Dagger from five providers: context, handler, user session,
 * device preferences and shared preferences. get() resolves them in that order and calls the
 * static createViolationService, which forwards to ServiceModuleFactories and rejects a null
 * result. create() wraps the providers in a new factory.
 */
package app.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_violation.ViolationService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ViolationServiceFactory implements Factory<ViolationService> {
  private final Provider<Context> contextProvider;

  /**
   * Unlike the malfunction and driver status factories, this one takes no compliance tests or
   * sender, and the Handler is forwarded unchanged.
   */
  private final Provider<Handler> handlerProvider;

  private final Provider<IUserSession> userSessionProvider;

  private final Provider<VtDevicePreferences> vtDevicePreferencesProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public ViolationServiceFactory(Provider<Context> contextProvider,
      Provider<Handler> handlerProvider, Provider<IUserSession> userSessionProvider,
      Provider<VtDevicePreferences> vtDevicePreferencesProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.handlerProvider = handlerProvider;
    this.userSessionProvider = userSessionProvider;
    this.vtDevicePreferencesProvider = vtDevicePreferencesProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public ViolationService get() {
    // All five providers are queried again on every call, so whether the service is shared depends
    // on its binding, not on this factory.
    return createViolationService(contextProvider.get(), handlerProvider.get(), userSessionProvider.get(), vtDevicePreferencesProvider.get(), sharedPreferencesProvider.get());
  }

  public static ViolationServiceFactory create(Provider<Context> contextProvider,
      Provider<Handler> handlerProvider, Provider<IUserSession> userSessionProvider,
      Provider<VtDevicePreferences> vtDevicePreferencesProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    // Allocates a new factory on every call.
    return new ViolationServiceFactory(contextProvider, handlerProvider, userSessionProvider, vtDevicePreferencesProvider, sharedPreferencesProvider);
  }

  public static ViolationService createViolationService(Context context, Handler handler,
      IUserSession userSession, VtDevicePreferences vtDevicePreferences, SharedPreferences prefs) {
    // Throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(ServiceModuleFactories.createViolationService(context, handler, userSession, vtDevicePreferences, prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
