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
 * Dagger factory for the MalfunctionServiceComplianceTest that ServiceModuleFactories.createComplianceTest returns,
 * which is a StorageSpaceCheck. The field named queue holds the EldMalfunctionDao.
 */
public final class StorageSpaceCheckFactory implements Factory<MalfunctionServiceComplianceTest> {
  private final Provider<IUserSession> session;

  private final Provider<Handler> handler;

  private final Provider<EldMalfunctionDao> queue;

  private final Provider<VtDevicePreferences> preferences;

  public StorageSpaceCheckFactory(Provider<IUserSession> session, Provider<Handler> handler,
      Provider<EldMalfunctionDao> queue, Provider<VtDevicePreferences> preferences) {
    this.session = session;
    this.handler = handler;
    this.queue = queue;
    this.preferences = preferences;
  }

  public static StorageSpaceCheckFactory create(Provider<IUserSession> session,
      Provider<Handler> handler, Provider<EldMalfunctionDao> queue,
      Provider<VtDevicePreferences> preferences) {
    return new StorageSpaceCheckFactory(session, handler, queue, preferences);
  }

  /**
   * A null from the helper becomes a NullPointerException.
   */
  public static MalfunctionServiceComplianceTest provideComplianceTest(IUserSession session, Handler handler,
      EldMalfunctionDao queue, VtDevicePreferences preferences) {
    MalfunctionServiceComplianceTest provideComplianceTest = ServiceModuleFactories.createComplianceTest(session, handler, queue, preferences);
    Preconditions.checkNotNull(provideComplianceTest, "Cannot return null from a non-@Nullable @Provides method");
    return provideComplianceTest;
  }

  @Override
  public MalfunctionServiceComplianceTest get() {
    // Each call makes a new StorageSpaceCheck; nothing is cached here.
    return provideComplianceTest(session.get(), handler.get(), queue.get(), preferences.get());
  }
}
