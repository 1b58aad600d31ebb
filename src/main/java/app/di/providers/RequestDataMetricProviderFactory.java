/*
 * Supplies RequestDataMetricProvider by resolving a Context and passing it, through
 * provideTripStore, to ContentProviderModule.provideRuleProvider. provideTripStore throws rather
 * than return null. Nothing is cached, so two get() calls give different instances whenever the
 * module builds new ones.
 */
package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dao.RequestDataMetricProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies RequestDataMetricProvider through ContentProviderModule.provideRuleProvider; the module
 * is called again on each get().
 */
public final class RequestDataMetricProviderFactory implements Factory<RequestDataMetricProvider> {
  private final Provider<Context> contextProvider;

  public RequestDataMetricProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static RequestDataMetricProviderFactory create(Provider<Context> contextProvider) {
    return new RequestDataMetricProviderFactory(contextProvider);
  }

  /**
   * Static, so a caller holding a Context gets the same null-checked result without a Provider.
   */
  public static RequestDataMetricProvider provideTripStore(Context context) {
    RequestDataMetricProvider tripStore = ContentProviderModule.provideRuleProvider(context);
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(tripStore, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RequestDataMetricProvider get() {
    return provideTripStore(contextProvider.get());
  }
}
