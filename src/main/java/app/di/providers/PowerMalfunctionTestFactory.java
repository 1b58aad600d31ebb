/*
 * Builds a MalfunctionServiceComplianceTest by passing five values to
 * ServiceModuleFactories.createUserComplianceTest: a user session, a Handler, the malfunction and
 * driver-history DAOs, and device preferences. The constructor and create() only store the five
 * providers. get() resolves them in argument order and hands the values to provideComplianceTest,
 * which rejects a null result. Code that already holds the five values can call
 * provideComplianceTest directly and skip the providers.
 */
package app.di.providers;

import android.os.Handler;

import com.solnonia.vtlib.compliance_tests.MalfunctionServiceComplianceTest;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ServiceModuleFactories#createUserComplianceTest
 */
public final class PowerMalfunctionTestFactory implements Factory<MalfunctionServiceComplianceTest> {
  /**
   * Providers stay unresolved until get().
   */
  private final Provider<IUserSession> sessionProvider;

  private final Provider<Handler> handlerProvider;

  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  private final Provider<DriverHistoryDao> driverHistoryDaoProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  /**
   * Parameters are positional, and create() and get() use the same order. The five types all
   * differ, so swapping two arguments fails to compile rather than miswiring. No provider is
   * checked for null here.
   */
  public PowerMalfunctionTestFactory(
      Provider<IUserSession> sessionProvider,
      Provider<Handler> handlerProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<VtDevicePreferences> preferencesProvider) {
    this.sessionProvider = sessionProvider;
    this.handlerProvider = handlerProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.driverHistoryDaoProvider = driverHistoryDaoProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * Static equivalent of the constructor, with no caching or checks of its own.
   */
  public static PowerMalfunctionTestFactory create(
      Provider<IUserSession> sessionProvider,
      Provider<Handler> handlerProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<VtDevicePreferences> preferencesProvider) {
    return new PowerMalfunctionTestFactory(sessionProvider, handlerProvider, eldMalfunctionDaoProvider, driverHistoryDaoProvider, preferencesProvider);
  }

  /**
   * Takes the same inputs as SyncMalfunctionTestFactory plus a DriverHistoryDao, and hands
   * them to ServiceModuleFactories.createUserComplianceTest.
   */
  public static MalfunctionServiceComplianceTest provideComplianceTest(
      IUserSession session,
      Handler handler,
      EldMalfunctionDao events,
      DriverHistoryDao trips,
      VtDevicePreferences preferences) {
    // A null MalfunctionServiceComplianceTest from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(ServiceModuleFactories.createUserComplianceTest(session, handler, events, trips, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * If a provider throws, the later providers are not resolved and the module is not called.
   */
  @Override
  public MalfunctionServiceComplianceTest get() {
    // Each call resolves all five providers and calls the module again. Nothing is cached here.
    return provideComplianceTest(sessionProvider.get(), handlerProvider.get(), eldMalfunctionDaoProvider.get(), driverHistoryDaoProvider.get(), preferencesProvider.get());
  }
}
