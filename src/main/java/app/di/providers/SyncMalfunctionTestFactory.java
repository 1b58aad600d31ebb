/*
 * Supplies a MalfunctionServiceComplianceTest for injection, built by
 * ServiceModuleFactories.createLegacyComplianceTest from a user session, an Android Handler, an
 * EldMalfunctionDao and device preferences. The constructor stores the four providers. get()
 * resolves them in declaration order and calls the static provideComplianceTestWithoutSync, which
 * returns the module result or throws a NullPointerException when it is null. create offers the
 * same construction as a static call.
 */
package app.di.providers;

import android.os.Handler;

import com.solnonia.vtlib.compliance_tests.MalfunctionServiceComplianceTest;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ServiceModuleFactories#createLegacyComplianceTest
 */
public final class SyncMalfunctionTestFactory implements Factory<MalfunctionServiceComplianceTest> {
  /**
   * Unlike PowerMalfunctionTestFactory and UnidentifiedDrivingTestFactory, this factory takes no
   * DriverHistoryDao.
   */
  private final Provider<IUserSession> sessionProvider;

  /**
   * The Handler is passed straight to the module method. The thread it posts to is set by the
   * Looper of whatever instance this provider supplies.
   */
  private final Provider<Handler> handlerProvider;

  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  public SyncMalfunctionTestFactory(
      Provider<IUserSession> sessionProvider,
      Provider<Handler> handlerProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<VtDevicePreferences> preferencesProvider) {
    this.sessionProvider = sessionProvider;
    this.handlerProvider = handlerProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static SyncMalfunctionTestFactory create(
      Provider<IUserSession> sessionProvider,
      Provider<Handler> handlerProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<VtDevicePreferences> preferencesProvider) {
    return new SyncMalfunctionTestFactory(sessionProvider, handlerProvider, eldMalfunctionDaoProvider, preferencesProvider);
  }

  /**
   * Passes four inputs, in this order, to ServiceModuleFactories.createLegacyComplianceTest. The
   * three compliance factories here all yield MalfunctionServiceComplianceTest through different module methods.
   */
  public static MalfunctionServiceComplianceTest provideComplianceTestWithoutSync(
      IUserSession session,
      Handler handler,
      EldMalfunctionDao events,
      VtDevicePreferences preferences) {
    // The EldMalfunctionDao arrives as events. The argument order here must follow the module
    // method's parameters, and because all four types differ, a mismatch shows up at compile time.
    return Preconditions.checkNotNull(ServiceModuleFactories.createLegacyComplianceTest(session, handler, events, preferences), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public MalfunctionServiceComplianceTest get() {
    // The providers are read on each call and nothing is stored, so two get() calls make two
    // module calls.
    return provideComplianceTestWithoutSync(sessionProvider.get(), handlerProvider.get(), eldMalfunctionDaoProvider.get(), preferencesProvider.get());
  }
}
