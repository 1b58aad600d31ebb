/*
 * Builds the malfunction compliance test for injection. Five providers are held; get() resolves
 * them and hands the results to provideComplianceTests, which delegates to
 * ServiceModuleFactories.createRuleComplianceTest and rejects a null result. IUserSession is the
 * same type BackgroundUserSessionFactory produces.
 */
package app.di.providers;

import android.os.Handler;
import app.driverhistory.EventFactory;
import com.solnonia.vtlib.compliance_tests.MalfunctionServiceComplianceTest;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a MalfunctionServiceComplianceTest from ServiceModuleFactories.createRuleComplianceTest. Each get()
 * asks the Handler provider again, so whether runners share one Handler depends on that provider.
 */
public final class BatteryMonitorTestFactory implements Factory<MalfunctionServiceComplianceTest> {
  private final Provider<IUserSession> sessionProvider;

  private final Provider<Handler> handlerProvider;

  /**
   * EldMalfunctionDao is the type ChangedEventRetry.provideEldMalfunctionDao returns.
   */
  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  private final Provider<EventFactory> eventFactoryProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  /**
   * All five Provider parameter types differ, so swapped arguments are a compile error; the
   * providers are only stored here, not called.
   */
  public BatteryMonitorTestFactory(Provider<IUserSession> sessionProvider,
      Provider<Handler> handlerProvider, Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<EventFactory> eventFactoryProvider,
      Provider<VtDevicePreferences> preferencesProvider) {
    this.sessionProvider = sessionProvider;
    this.handlerProvider = handlerProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.eventFactoryProvider = eventFactoryProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * Same result as the constructor, with the identical parameter order.
   */
  public static BatteryMonitorTestFactory create(Provider<IUserSession> sessionProvider,
      Provider<Handler> handlerProvider, Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<EventFactory> eventFactoryProvider,
      Provider<VtDevicePreferences> preferencesProvider) {
    return new BatteryMonitorTestFactory(sessionProvider, handlerProvider, eldMalfunctionDaoProvider, eventFactoryProvider, preferencesProvider);
  }

  /**
   * Static, so callers with already-resolved instances can skip the factory; the five arguments
   * reach the module unchanged and in the same order.
   */
  public static MalfunctionServiceComplianceTest provideComplianceTests(IUserSession iUserSession, Handler handler,
      EldMalfunctionDao eldMalfunctionDao, EventFactory eventFactory,
      VtDevicePreferences vtDevicePreferences) {
    MalfunctionServiceComplianceTest complianceTestRunner = ServiceModuleFactories.createRuleComplianceTest(iUserSession, handler, eldMalfunctionDao, eventFactory, vtDevicePreferences);
    // A null runner fails here with NullPointerException and this message.
    return Preconditions.checkNotNull(complianceTestRunner, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * No compliance test is cached; each call invokes createRuleComplianceTest again with newly
   * resolved inputs.
   */
  @Override
  public MalfunctionServiceComplianceTest get() {
    // Resolved in order: session, Handler, EldMalfunctionDao, EventFactory, preferences.
    return provideComplianceTests(sessionProvider.get(), handlerProvider.get(), eldMalfunctionDaoProvider.get(), eventFactoryProvider.get(), preferencesProvider.get());
  }
}
