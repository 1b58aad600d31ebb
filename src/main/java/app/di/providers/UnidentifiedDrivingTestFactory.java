/*
 * Makes ServiceModuleFactories.createSyncComplianceTest available to Dagger as a Factory for
 * MalfunctionServiceComplianceTest. Seven providers are stored at construction and resolved only
 * inside get. get passes the resulting instances to the static provideComplianceTestSync, which
 * forwards them unchanged to the module method and guards its result before returning it.
 */
package app.di.providers;

import android.os.Handler;

import app.driverhistory.EventFactory;
import com.solnonia.vtlib.compliance_tests.MalfunctionServiceComplianceTest;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryDao;
import com.solnonia.vtlib.provider.dao.EldMalfunctionDao;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * @see ServiceModuleFactories#createSyncComplianceTest
 */
public final class UnidentifiedDrivingTestFactory implements Factory<MalfunctionServiceComplianceTest> {
  /**
   * Providers stay unresolved until get().
   */
  private final Provider<IUserSession> sessionProvider;

  /**
   * Each provider field maps to one parameter of provideComplianceTestSync, and the field order
   * here matches that parameter order.
   */
  private final Provider<Handler> handlerProvider;

  /**
   * DriverHistoryDao and EldMalfunctionDao are separate types, so each gets its own provider even
   * though both are DAOs.
   */
  private final Provider<DriverHistoryDao> driverHistoryDaoProvider;

  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  /**
   * Supplies an EventFactory, the same type HelperFactory receives through its eventFactoryProvider.
   */
  private final Provider<EventFactory> eventFactoryProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  /**
   * The SyncRequestManager provider comes last everywhere: in the constructor, in create and in
   * the module call.
   */
  private final Provider<SyncRequestManager> syncRequestManagerProvider;

  /**
   * Every field is final and set once here, so a factory uses the same seven providers for its
   * whole life.
   */
  public UnidentifiedDrivingTestFactory(
      Provider<IUserSession> sessionProvider,
      Provider<Handler> handlerProvider,
      Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<EventFactory> eventFactoryProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider) {
    this.sessionProvider = sessionProvider;
    this.handlerProvider = handlerProvider;
    this.driverHistoryDaoProvider = driverHistoryDaoProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.eventFactoryProvider = eventFactoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.syncRequestManagerProvider = syncRequestManagerProvider;
  }

  /**
   * Uses the same argument order as the constructor. Seven distinct types mean a misplaced
   * argument is rejected at compile time.
   */
  public static UnidentifiedDrivingTestFactory create(
      Provider<IUserSession> sessionProvider,
      Provider<Handler> handlerProvider,
      Provider<DriverHistoryDao> driverHistoryDaoProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<EventFactory> eventFactoryProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<SyncRequestManager> syncRequestManagerProvider) {
    return new UnidentifiedDrivingTestFactory(sessionProvider, handlerProvider, driverHistoryDaoProvider, eldMalfunctionDaoProvider, eventFactoryProvider, preferencesProvider, syncRequestManagerProvider);
  }

  /**
   * Passes seven inputs, in this order, to ServiceModuleFactories.createSyncComplianceTest. It is
   * the only compliance factory here that takes a SyncRequestManager.
   */
  public static MalfunctionServiceComplianceTest provideComplianceTestSync(
      IUserSession session,
      Handler handler,
      DriverHistoryDao database,
      EldMalfunctionDao events,
      EventFactory sync,
      VtDevicePreferences preferences,
      SyncRequestManager adapter) {
    // A null MalfunctionServiceComplianceTest throws NullPointerException with this message.
    return Preconditions.checkNotNull(ServiceModuleFactories.createSyncComplianceTest(session, handler, database, events, sync, preferences, adapter), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Because get calls the module method each time, whether two results share objects depends on
   * the providers and the module, not on this class.
   */
  @Override
  public MalfunctionServiceComplianceTest get() {
    // Each call resolves all seven providers left to right and builds through the module again.
    // This factory caches nothing.
    return provideComplianceTestSync(sessionProvider.get(), handlerProvider.get(), driverHistoryDaoProvider.get(), eldMalfunctionDaoProvider.get(), eventFactoryProvider.get(), preferencesProvider.get(), syncRequestManagerProvider.get());
  }
}
