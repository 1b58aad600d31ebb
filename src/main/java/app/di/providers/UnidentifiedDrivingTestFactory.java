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
   * Providers stay unresolved until get(). Names do not follow types, so rely on type and
   * position.
   */
  private final Provider<IUserSession> sessionProvider;

  private final Provider<Handler> handlerProvider;

  private final Provider<DriverHistoryDao> databaseProvider;

  private final Provider<EldMalfunctionDao> eventsProvider;

  /**
   * Supplies an EventFactory, the same type HelperFactory receives through its settingsProvider.
   */
  private final Provider<EventFactory> syncProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<SyncRequestManager> adapterProvider;

  public UnidentifiedDrivingTestFactory(
      Provider<IUserSession> sessionProvider,
      Provider<Handler> handlerProvider,
      Provider<DriverHistoryDao> databaseProvider,
      Provider<EldMalfunctionDao> eventsProvider,
      Provider<EventFactory> syncProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<SyncRequestManager> adapterProvider) {
    this.sessionProvider = sessionProvider;
    this.handlerProvider = handlerProvider;
    this.databaseProvider = databaseProvider;
    this.eventsProvider = eventsProvider;
    this.syncProvider = syncProvider;
    this.preferencesProvider = preferencesProvider;
    this.adapterProvider = adapterProvider;
  }

  public static UnidentifiedDrivingTestFactory create(
      Provider<IUserSession> sessionProvider,
      Provider<Handler> handlerProvider,
      Provider<DriverHistoryDao> databaseProvider,
      Provider<EldMalfunctionDao> eventsProvider,
      Provider<EventFactory> syncProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<SyncRequestManager> adapterProvider) {
    return new UnidentifiedDrivingTestFactory(sessionProvider, handlerProvider, databaseProvider, eventsProvider, syncProvider, preferencesProvider, adapterProvider);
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

  @Override
  public MalfunctionServiceComplianceTest get() {
    // Each call resolves all seven providers left to right and builds through the module again.
    // This factory caches nothing.
    return provideComplianceTestSync(sessionProvider.get(), handlerProvider.get(), databaseProvider.get(), eventsProvider.get(), syncProvider.get(), preferencesProvider.get(), adapterProvider.get());
  }
}
