/*
 * Yields a UserPreferenceProvider by reading a Context from its single provider and passing it to
 * ContentProviderModule.provideFileProvider. Nothing is cached, so each get() call runs that
 * method again.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UserPreferenceProviderFactory implements Factory<UserPreferenceProvider> {
  private final Provider<Context> contextProvider;

  public UserPreferenceProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserPreferenceProvider get() {
    return provideStorageB(contextProvider.get());
  }

  public static UserPreferenceProviderFactory create(Provider<Context> contextProvider) {
    return new UserPreferenceProviderFactory(contextProvider);
  }

  public static UserPreferenceProvider provideStorageB(Context context) {
    UserPreferenceProvider result = ContentProviderModule.provideFileProvider(context);
    // A null result from the module becomes a NullPointerException with this message instead of
    // reaching the caller.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
