/*
 * Supplies the IUserSession. get() takes a UserSessionManager from its provider and hands it to
 * ServiceModuleFactories.createUserSession. A null result is turned into a NullPointerException
 * instead of being returned.
 */
package app.di.providers;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BackgroundUserSessionFactory implements Factory<IUserSession> {
  private final Provider<UserSessionManager> userSessionManagerProvider;

  public BackgroundUserSessionFactory(Provider<UserSessionManager> userSessionManagerProvider) {
    this.userSessionManagerProvider = userSessionManagerProvider;
  }

  @Override
  public IUserSession get() {
    return provideUserSession(userSessionManagerProvider.get());
  }

  public static BackgroundUserSessionFactory create(Provider<UserSessionManager> userSessionManagerProvider) {
    return new BackgroundUserSessionFactory(userSessionManagerProvider);
  }

  /**
   * Callers who already hold a UserSessionManager can call this static method directly and skip
   * the Provider. The non-null rule is enforced here, so get() inherits it.
   */
  public static IUserSession provideUserSession(UserSessionManager app) {
    return Preconditions.checkNotNull(ServiceModuleFactories.createUserSession(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
