package app.di.providers;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.model.IUserSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Derives IUserSession from UserSessionManager. UserPreferenceUtilFactory consumes this type, so a
 * throw here also fails that factory's get().
 */
public final class BackgroundUserSessionFactory implements Factory<IUserSession> {
  private final Provider<UserSessionManager> appProvider;

  public BackgroundUserSessionFactory(Provider<UserSessionManager> appProvider) {
    this.appProvider = appProvider;
  }

  @Override
  public IUserSession get() {
    return provideUserSession(appProvider.get());
  }

  public static BackgroundUserSessionFactory create(Provider<UserSessionManager> appProvider) {
    return new BackgroundUserSessionFactory(appProvider);
  }

  public static IUserSession provideUserSession(UserSessionManager app) {
    // A null from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(ServiceModuleFactories.createUserSession(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
