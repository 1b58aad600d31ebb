/*
 * Supplies a MalfunctionService to Dagger from six providers, one of which yields the whole Set of
 * MalfunctionServiceComplianceTest objects. get() resolves them in declaration order and passes
 * them through the static method to ServiceModuleFactories.createMalfunctionService. Direct
 * callers can also use that static method, and create() wraps the providers in a new factory.
 */
package app.di.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.compliance_tests.MalfunctionServiceComplianceTest;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.service_malfunction.MalfunctionService;

import java.util.Set;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MalfunctionServiceFactory implements Factory<MalfunctionService> {
  private final Provider<Context> contextProvider;

  private final Provider<Handler> handlerProvider;

  private final Provider<IUserSession> userSessionProvider;

  /**
   * Yields the compliance tests as a single Set value, which is forwarded unchanged, so an empty
   * set reaches the module method empty.
   */
  private final Provider<Set<MalfunctionServiceComplianceTest>> complianceTestsProvider;

  private final Provider<VtDevicePreferences> vtDevicePreferencesProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public MalfunctionServiceFactory(Provider<Context> contextProvider,
      Provider<Handler> handlerProvider, Provider<IUserSession> userSessionProvider,
      Provider<Set<MalfunctionServiceComplianceTest>> complianceTestsProvider,
      Provider<VtDevicePreferences> vtDevicePreferencesProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.handlerProvider = handlerProvider;
    this.userSessionProvider = userSessionProvider;
    this.complianceTestsProvider = complianceTestsProvider;
    this.vtDevicePreferencesProvider = vtDevicePreferencesProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public MalfunctionService get() {
    // Every get() re-resolves all six providers, the test set included, before the module method
    // runs. A provider that throws stops the call before the later providers are asked.
    return createMalfunctionService(contextProvider.get(), handlerProvider.get(), userSessionProvider.get(), complianceTestsProvider.get(), vtDevicePreferencesProvider.get(), sharedPreferencesProvider.get());
  }

  public static MalfunctionServiceFactory create(Provider<Context> contextProvider,
      Provider<Handler> handlerProvider, Provider<IUserSession> userSessionProvider,
      Provider<Set<MalfunctionServiceComplianceTest>> complianceTestsProvider,
      Provider<VtDevicePreferences> vtDevicePreferencesProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    // Returns a new factory each time, so two calls with the same providers do not share an
    // instance.
    return new MalfunctionServiceFactory(contextProvider, handlerProvider, userSessionProvider, complianceTestsProvider, vtDevicePreferencesProvider, sharedPreferencesProvider);
  }

  public static MalfunctionService createMalfunctionService(Context context, Handler handler,
      IUserSession userSession, Set<MalfunctionServiceComplianceTest> complianceTests,
      VtDevicePreferences vtDevicePreferences, SharedPreferences prefs) {
    // A null service from the module triggers a NullPointerException with this message.
    return Preconditions.checkNotNull(ServiceModuleFactories.createMalfunctionService(context, handler, userSession, complianceTests, vtDevicePreferences, prefs), "Cannot return null from a non-@Nullable @Provides method");
  }
}
