/*
 * Supplies RequestMetricProvider by resolving a Context in get() and passing it, through
 * provideDeviceStore, to ContentProviderModule.provideStatusProvider. The module is called again
 * on each get(), and nothing is cached here.
 */
package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies RequestMetricProvider from ContentProviderModule.provideStatusProvider. JobSiteSyncFactory
 * and TerminalSyncFactory both take this type as a dependency.
 */
public final class RequestMetricProviderFactory implements Factory<RequestMetricProvider> {
  private final Provider<Context> contextProvider;

  /**
   * Only stores the provider; the Context is first read in get(), so building the factory never
   * calls the module.
   */
  public RequestMetricProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static RequestMetricProviderFactory create(Provider<Context> contextProvider) {
    return new RequestMetricProviderFactory(contextProvider);
  }

  public static RequestMetricProvider provideDeviceStore(Context context) {
    RequestMetricProvider deviceStore = ContentProviderModule.provideStatusProvider(context);
    // A null from the module throws NullPointerException.
    return Preconditions.checkNotNull(deviceStore, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RequestMetricProvider get() {
    return provideDeviceStore(contextProvider.get());
  }
}
