package app.di.providers;

import java.util.Map;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Turns the Class-keyed map of okhttp3.Interceptor values into an okhttp3.OkHttpClient. The map is passed through whole, so an
 * empty map still reaches ApiModule.provideHttpClient.
 */
public final class OkHttpClientFactory implements Factory<okhttp3.OkHttpClient> {
  private final Provider<Map<Class<?>, okhttp3.Interceptor>> mapProvider;

  public OkHttpClientFactory(Provider<Map<Class<?>, okhttp3.Interceptor>> mapProvider) {
    this.mapProvider = mapProvider;
  }

  @Override
  public okhttp3.OkHttpClient get() {
    return provideServiceMap(mapProvider.get());
  }

  public static OkHttpClientFactory create(Provider<Map<Class<?>, okhttp3.Interceptor>> mapProvider) {
    return new OkHttpClientFactory(mapProvider);
  }

  public static okhttp3.OkHttpClient provideServiceMap(Map<Class<?>, okhttp3.Interceptor> map) {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNull(ApiModule.provideHttpClient(map), "Cannot return null from a non-@Nullable @Provides method");
  }
}
