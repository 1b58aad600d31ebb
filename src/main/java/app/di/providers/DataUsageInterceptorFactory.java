/*
 * Wraps the module's device interceptor in a Dagger factory. get() reads the metric provider and
 * then the device preferences, and provideUserSession builds the interceptor from them and rejects
 * null. Only the two provider fields are held, and construction resolves neither.
 */
package app.di.providers;

import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.RequestDataMetricProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies an okhttp3.Interceptor from ApiModule.provideDeviceInterceptor, using a RequestDataMetricProvider and
 * VtDevicePreferences. TokenRefreshInterceptorFactory produces the same type from a different module
 * method.
 */
public final class DataUsageInterceptorFactory implements Factory<okhttp3.Interceptor> {
  private final Provider<RequestDataMetricProvider> requestDataMetricProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  /**
   * Both providers are stored as given with no null check, so a null provider only fails when
   * get() calls it.
   */
  public DataUsageInterceptorFactory(Provider<RequestDataMetricProvider> requestDataMetricProvider,
      Provider<VtDevicePreferences> preferencesProvider) {
    this.requestDataMetricProvider = requestDataMetricProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static DataUsageInterceptorFactory create(
      Provider<RequestDataMetricProvider> requestDataMetricProvider,
      Provider<VtDevicePreferences> preferencesProvider) {
    return new DataUsageInterceptorFactory(requestDataMetricProvider, preferencesProvider);
  }

  public static okhttp3.Interceptor provideUserSession(RequestDataMetricProvider requestDataMetricProvider,
      VtDevicePreferences vtDevicePreferences) {
    okhttp3.Interceptor b = ApiModule.provideDeviceInterceptor(requestDataMetricProvider, vtDevicePreferences);
    // Null from provideDeviceInterceptor becomes a NullPointerException here.
    return Preconditions.checkNotNull(b, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public okhttp3.Interceptor get() {
    // The metric provider is resolved before the preferences; if it throws, the preferences
    // provider is never asked.
    return provideUserSession(requestDataMetricProvider.get(), preferencesProvider.get());
  }
}
