package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Produces the DvirAreaProvider type that DvirFormProviderFactory and NonTemplateDvirFormProviderFactory
 * take as input, so a throw here also fails their get().
 */
public final class DvirAreaProviderFactory implements Factory<DvirAreaProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<DvirPointProvider> dvirPointProvider;

  public DvirAreaProviderFactory(Provider<Context> contextProvider,
      Provider<DvirPointProvider> dvirPointProvider) {
    this.contextProvider = contextProvider;
    this.dvirPointProvider = dvirPointProvider;
  }

  @Override
  public DvirAreaProvider get() {
    // The Context is resolved before the DvirPointProvider, following Java's left-to-right
    // argument order.
    return provideProviderCache(contextProvider.get(), dvirPointProvider.get());
  }

  public static DvirAreaProviderFactory create(Provider<Context> contextProvider,
      Provider<DvirPointProvider> dvirPointProvider) {
    return new DvirAreaProviderFactory(contextProvider, dvirPointProvider);
  }

  public static DvirAreaProvider provideProviderCache(Context context,
      DvirPointProvider cacheDao) {
    // A null from the module throws NullPointerException here.
    return Preconditions.checkNotNull(ContentProviderModule.provideVehicleSyncProvider(context, cacheDao), "Cannot return null from a non-@Nullable @Provides method");
  }
}
