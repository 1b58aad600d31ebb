/*
 * Adapts ServiceModuleFactories.createComplianceTest to Dagger's Factory interface. The
 * constructor and create only store four providers. get resolves each of them and passes the
 * instances to the static provideComplianceTest, which forwards them unchanged and refuses a null
 * result before returning it.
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
 * Dagger factory for the MalfunctionServiceComplianceTest that ServiceModuleFactories.createComplianceTest returns,
 * which is a StorageSpaceCheck.
 */
public final class StorageSpaceCheckFactory implements Factory<MalfunctionServiceComplianceTest> {
  private final Provider<IUserSession> iUserSessionProvider;

  private final Provider<Handler> handlerProvider;

  private final Provider<EldMalfunctionDao> eldMalfunctionDaoProvider;

  private final Provider<VtDevicePreferences> vtDevicePreferencesProvider;

  /**
   * Takes the providers in the same order as the module method's parameters: session, handler,
   * malfunction DAO, preferences.
   */
  public StorageSpaceCheckFactory(Provider<IUserSession> iUserSessionProvider, Provider<Handler> handlerProvider,
      Provider<EldMalfunctionDao> eldMalfunctionDaoProvider, Provider<VtDevicePreferences> vtDevicePreferencesProvider) {
    this.iUserSessionProvider = iUserSessionProvider;
    this.handlerProvider = handlerProvider;
    this.eldMalfunctionDaoProvider = eldMalfunctionDaoProvider;
    this.vtDevicePreferencesProvider = vtDevicePreferencesProvider;
  }

  /**
   * Equivalent to the constructor and keeps no registry of factories, so two calls yield two
   * independent factories.
   */
  public static StorageSpaceCheckFactory create(Provider<IUserSession> iUserSessionProvider,
      Provider<Handler> handlerProvider, Provider<EldMalfunctionDao> eldMalfunctionDaoProvider,
      Provider<VtDevicePreferences> vtDevicePreferencesProvider) {
    return new StorageSpaceCheckFactory(iUserSessionProvider, handlerProvider, eldMalfunctionDaoProvider, vtDevicePreferencesProvider);
  }

  /**
   * A null from the helper becomes a NullPointerException.
   */
  public static MalfunctionServiceComplianceTest provideComplianceTest(IUserSession session, Handler handler,
      EldMalfunctionDao queue, VtDevicePreferences preferences) {
    // Any exception thrown by the module method propagates unchanged out of both this method and
    // get.
    MalfunctionServiceComplianceTest provideComplianceTest = ServiceModuleFactories.createComplianceTest(session, handler, queue, preferences);
    Preconditions.checkNotNull(provideComplianceTest, "Cannot return null from a non-@Nullable @Provides method");
    return provideComplianceTest;
  }

  /**
   * Providers are resolved in argument order, so a failing Handler provider stops the call before
   * the DAO and preferences providers are touched.
   */
  @Override
  public MalfunctionServiceComplianceTest get() {
    // Each call makes a new StorageSpaceCheck; nothing is cached here.
    return provideComplianceTest(iUserSessionProvider.get(), handlerProvider.get(), eldMalfunctionDaoProvider.get(), vtDevicePreferencesProvider.get());
  }
}
