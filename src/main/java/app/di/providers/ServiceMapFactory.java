package app.di.providers;

import java.util.Map;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Turns the Class-keyed map of h.B values into an h.F. The map is passed through whole, so an
 * empty map still reaches ApiModule.provideHttpClient.
 */
public final class ServiceMapFactory implements Factory<h.F> {
  private final Provider<Map<Class<?>, h.B>> mapProvider;

  public ServiceMapFactory(Provider<Map<Class<?>, h.B>> mapProvider) {
    this.mapProvider = mapProvider;
  }

  @Override
  public h.F get() {
    return provideServiceMap(mapProvider.get());
  }

  public static ServiceMapFactory create(Provider<Map<Class<?>, h.B>> mapProvider) {
    return new ServiceMapFactory(mapProvider);
  }

  public static h.F provideServiceMap(Map<Class<?>, h.B> map) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(ApiModule.provideHttpClient(map), "Cannot return null from a non-@Nullable @Provides method");
  }
}
