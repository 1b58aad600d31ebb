/*
 * Supplies DriverStatusProvider by passing a resolved Context to
 * ContentProviderModule.provideLocationProvider and rejecting a null result with
 * NullPointerException.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.DriverStatusProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DriverStatusProviderFactory implements Factory<DriverStatusProvider> {
  private final Provider<Context> contextProvider;

  public DriverStatusProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DriverStatusProvider get() {
    return provideDatabase(contextProvider.get());
  }

  public static DriverStatusProviderFactory create(Provider<Context> contextProvider) {
    return new DriverStatusProviderFactory(contextProvider);
  }

  /**
   * The returned object is whatever provideLocationProvider makes from the Context. A change to
   * that module method changes what every consumer of this factory receives.
   */
  public static DriverStatusProvider provideDatabase(Context context) {
    return Preconditions.checkNotNull(ContentProviderModule.provideLocationProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
