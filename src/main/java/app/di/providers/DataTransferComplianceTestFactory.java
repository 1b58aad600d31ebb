/*
 * Builds a MalfunctionServiceComplianceTest for Dagger by passing eight resolved values, in a
 * fixed order, to ServiceModuleFactories.createComplianceTestWithClock. The instance path runs
 * from get() into the static method, and callers that already hold the values can also call that
 * method directly. create() only wraps the providers in a new factory. The only state is the set
 * of final provider fields assigned once in the constructor.
 */
package app.di.providers;

import android.os.Handler;

import app.api.FmcsaClient;
import app.driverhistory.EventFactory;
import com.solnonia.vtlib.compliance_tests.MalfunctionServiceComplianceTest;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.NetworkUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for MalfunctionServiceComplianceTest. It holds eight providers, including a Handler, and resolves them
 * all on every get() without caching the result.
 */
public final class DataTransferComplianceTestFactory implements Factory<MalfunctionServiceComplianceTest> {
  /**
   * Provider fields are final and assigned once. Each get() calls every one of them, so any
   * scoping belongs to the providers and not to this class.
   */
  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  private final Provider<VtDevicePreferences> vtDevicePreferencesProvider;

  private final Provider<IUserSession> userSessionProvider;

  private final Provider<FmcsaClient> fmcsaClientProvider;

  private final Provider<NetworkUtil> networkUtilProvider;

  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  private final Provider<EventFactory> eventFactoryProvider;

  /**
   * The Handler is passed through last, and the thread it targets is decided by its provider.
   */
  private final Provider<Handler> handlerProvider;

  public DataTransferComplianceTestFactory(Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<VtDevicePreferences> vtDevicePreferencesProvider,
      Provider<IUserSession> userSessionProvider, Provider<FmcsaClient> fmcsaClientProvider,
      Provider<NetworkUtil> networkUtilProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<EventFactory> eventFactoryProvider, Provider<Handler> handlerProvider) {
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.vtDevicePreferencesProvider = vtDevicePreferencesProvider;
    this.userSessionProvider = userSessionProvider;
    this.fmcsaClientProvider = fmcsaClientProvider;
    this.networkUtilProvider = networkUtilProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.eventFactoryProvider = eventFactoryProvider;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public MalfunctionServiceComplianceTest get() {
    // Arguments are resolved left to right before the call. A provider that throws stops
    // construction before ServiceModuleFactories is reached, and the providers after it are not
    // invoked.
    return createComplianceTestWithClock(hosAccountPropertiesProvider.get(), vtDevicePreferencesProvider.get(), userSessionProvider.get(), fmcsaClientProvider.get(), networkUtilProvider.get(), eldMalfunctionDaoProvider.get(), eventFactoryProvider.get(), handlerProvider.get());
  }

  public static DataTransferComplianceTestFactory create(
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<VtDevicePreferences> vtDevicePreferencesProvider,
      Provider<IUserSession> userSessionProvider, Provider<FmcsaClient> fmcsaClientProvider,
      Provider<NetworkUtil> networkUtilProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<EventFactory> eventFactoryProvider, Provider<Handler> handlerProvider) {
    // Returns a new factory on each call, so no instance is shared between create() calls.
    return new DataTransferComplianceTestFactory(hosAccountPropertiesProvider, vtDevicePreferencesProvider, userSessionProvider, fmcsaClientProvider, networkUtilProvider, eldMalfunctionDaoProvider, eventFactoryProvider, handlerProvider);
  }

  /**
   * Static entry point that callers with already resolved dependencies can use without building a
   * factory.
   */
  public static MalfunctionServiceComplianceTest createComplianceTestWithClock(
      HosAccountProperties hosAccountProperties, VtDevicePreferences vtDevicePreferences,
      IUserSession userSession, FmcsaClient fmcsaClient, NetworkUtil networkUtil,
      EldMalfunctionDao eldMalfunctionDao, EventFactory eventFactory, Handler handler) {
    // A null from the module method raises a NullPointerException carrying this message instead of
    // being returned.
    return Preconditions.checkNotNull(ServiceModuleFactories.createComplianceTestWithClock(hosAccountProperties, vtDevicePreferences, userSession, fmcsaClient, networkUtil, eldMalfunctionDao, eventFactory, handler), "Cannot return null from a non-@Nullable @Provides method");
  }
}
