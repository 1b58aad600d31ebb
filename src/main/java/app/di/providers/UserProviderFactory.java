/*
 * Yields a UserProvider by reading a Context from its one provider and passing it to
 * ContentProviderModule.provideNotificationProvider. Nothing is cached, so each get() call runs
 * the module method again.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.UserProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UserProviderFactory implements Factory<UserProvider> {
  private final Provider<Context> contextProvider;

  public UserProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserProvider get() {
    return provideStorageA(contextProvider.get());
  }

  public static UserProviderFactory create(Provider<Context> contextProvider) {
    return new UserProviderFactory(contextProvider);
  }

  public static UserProvider provideStorageA(Context context) {
    UserProvider result = ContentProviderModule.provideNotificationProvider(context);
    // A null module result is turned into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
