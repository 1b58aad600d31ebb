/*
 * Supplies a LocationChecker built by AppModule.provideLocationHelper from a Context, rejecting a
 * null result.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.util.LocationChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Factory for LocationChecker. A fresh Context lookup happens on every get().
 */
public final class LocationCheckerFactory implements Factory<LocationChecker> {
  private final Provider<Context> contextProvider;

  /**
   * Keeps the provider unresolved until get().
   */
  public LocationCheckerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationChecker get() {
    // Delegates to the static method so the same null check covers both the injected path and
    // direct static calls.
    return provideLocationHelper(contextProvider.get());
  }

  public static LocationCheckerFactory create(Provider<Context> contextProvider) {
    return new LocationCheckerFactory(contextProvider);
  }

  public static LocationChecker provideLocationHelper(Context context) {
    // If AppModule.provideLocationHelper returns null, a NullPointerException is thrown here.
    return Preconditions.checkNotNull(AppModule.provideLocationHelper(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
