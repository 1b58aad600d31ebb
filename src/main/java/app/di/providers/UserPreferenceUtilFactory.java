/*
 * Supplies IUserPreferenceUtil from the current IUserSession by passing it to
 * ServiceModuleFactories.createUserPreferenceUtil and rejecting a null result with
 * NullPointerException.
 */
package app.di.providers;

import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UserPreferenceUtilFactory implements Factory<IUserPreferenceUtil> {
  private final Provider<IUserSession> sessionProvider;

  public UserPreferenceUtilFactory(Provider<IUserSession> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  @Override
  public IUserPreferenceUtil get() {
    // The session is resolved on every call, so the util is built against whatever IUserSession
    // its provider hands back at that moment.
    return provideUserPreferenceUtil(sessionProvider.get());
  }

  public static UserPreferenceUtilFactory create(Provider<IUserSession> sessionProvider) {
    return new UserPreferenceUtilFactory(sessionProvider);
  }

  public static IUserPreferenceUtil provideUserPreferenceUtil(IUserSession session) {
    return Preconditions.checkNotNull(ServiceModuleFactories.createUserPreferenceUtil(session), "Cannot return null from a non-@Nullable @Provides method");
  }
}
