/*
 * Supplies SharedPreferences by passing a resolved Context to AppModule.provideDefaultPreferences,
 * throwing NullPointerException with the message shown if that returns null.
 */
package app.di.providers;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public SharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // Nothing is cached here. Each get() resolves the Context and calls the module method again,
    // so whether instances are shared rests on AppModule and the Context provider.
    return provideSharedPreferences(contextProvider.get());
  }

  public static SharedPreferencesFactory create(Provider<Context> contextProvider) {
    return new SharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(Context context) {
    return Preconditions.checkNotNull(AppModule.provideDefaultPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
