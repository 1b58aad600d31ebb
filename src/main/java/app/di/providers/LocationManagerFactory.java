/*
 * Turns a Context provider into a LocationManager through
 * ServiceModuleFactories.createLocationManager, with a null check on the result. Each get()
 * fetches a Context from the provider and calls the factory method again; nothing is stored
 * between calls.
 */
package app.di.providers;

import android.content.Context;
import android.location.LocationManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LocationManagerFactory implements Factory<LocationManager> {
  private final Provider<Context> contextProvider;

  public LocationManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static LocationManagerFactory create(Provider<Context> contextProvider) {
    return new LocationManagerFactory(contextProvider);
  }

  public static LocationManager provideLocationManager(Context context) {
    LocationManager locationManager = ServiceModuleFactories.createLocationManager(context);
    // A null LocationManager throws NullPointerException with this message.
    return Preconditions.checkNotNull(locationManager, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public LocationManager get() {
    return provideLocationManager(contextProvider.get());
  }
}
