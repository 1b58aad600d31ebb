/*
 * Assembles a DvirFormProvider from a Context, a DvirAreaProvider and a DvirFormMediaDbHelper.
 * get() resolves all three providers, and the static method passes them to the module and enforces
 * a non-null result. Each get() resolves the area provider and the helper again, so any work their
 * factories do is repeated on every call unless those providers hand back a kept instance.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.DvirFormProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds DvirFormProvider through ContentProviderModule.provideLocationSyncProvider. It takes the
 * same three input types as NonTemplateDvirFormProviderFactory, and DvirProviderFactory takes this
 * type as input.
 */
public final class DvirFormProviderFactory implements Factory<DvirFormProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<DvirAreaProvider> dvirAreaProvider;

  private final Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider;

  public DvirFormProviderFactory(Provider<Context> contextProvider, Provider<DvirAreaProvider> dvirAreaProvider,
      Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider) {
    this.contextProvider = contextProvider;
    this.dvirAreaProvider = dvirAreaProvider;
    this.dvirFormMediaDbHelperProvider = dvirFormMediaDbHelperProvider;
  }

  @Override
  public DvirFormProvider get() {
    // Arguments resolve left to right: the Context first, then the area provider, then the helper.
    // If an earlier provider throws, the later ones are never asked.
    return provideLocalStore(contextProvider.get(), dvirAreaProvider.get(), dvirFormMediaDbHelperProvider.get());
  }

  public static DvirFormProviderFactory create(Provider<Context> contextProvider,
      Provider<DvirAreaProvider> dvirAreaProvider, Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider) {
    return new DvirFormProviderFactory(contextProvider, dvirAreaProvider, dvirFormMediaDbHelperProvider);
  }

  public static DvirFormProvider provideLocalStore(Context context, DvirAreaProvider cache,
      DvirFormMediaDbHelper key) {
    return Preconditions.checkNotNull(ContentProviderModule.provideLocationSyncProvider(context, cache, key), "Cannot return null from a non-@Nullable @Provides method");
  }
}
