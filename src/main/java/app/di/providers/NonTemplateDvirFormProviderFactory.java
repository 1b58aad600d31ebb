/*
 * Creates a NonTemplateDvirFormProvider. get() resolves a Context, a DvirAreaProvider and a
 * DvirFormMediaDbHelper, then the static method passes them to the module and refuses a null
 * result. The structure matches DvirFormProviderFactory, differing only in the module method
 * called and the type returned.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dvir.DvirAreaProvider;
import com.solnonia.vtlib.provider.dvir.DvirFormMediaDbHelper;
import com.solnonia.vtlib.provider.dvir.NonTemplateDvirFormProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Yields NonTemplateDvirFormProvider through ContentProviderModule.provideAccountSyncProvider. It
 * takes the same DvirAreaProvider and DvirFormMediaDbHelper inputs as DvirFormProviderFactory, so
 * changes to those inputs affect both.
 */
public final class NonTemplateDvirFormProviderFactory implements Factory<NonTemplateDvirFormProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<DvirAreaProvider> dvirAreaProvider;

  private final Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider;

  /**
   * The constructor holds providers, not values, so nothing is resolved at construction. A
   * provider that cannot deliver only shows up on the first get().
   */
  public NonTemplateDvirFormProviderFactory(Provider<Context> contextProvider,
      Provider<DvirAreaProvider> dvirAreaProvider, Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider) {
    this.contextProvider = contextProvider;
    this.dvirAreaProvider = dvirAreaProvider;
    this.dvirFormMediaDbHelperProvider = dvirFormMediaDbHelperProvider;
  }

  @Override
  public NonTemplateDvirFormProvider get() {
    // Resolution order is the Context, then the area provider, then the helper. Each call asks
    // every provider again, so a provider that does not keep its instance yields a fresh one per
    // get().
    return provideNonTemplateDvirFormProvider(contextProvider.get(), dvirAreaProvider.get(), dvirFormMediaDbHelperProvider.get());
  }

  public static NonTemplateDvirFormProviderFactory create(Provider<Context> contextProvider,
      Provider<DvirAreaProvider> dvirAreaProvider, Provider<DvirFormMediaDbHelper> dvirFormMediaDbHelperProvider) {
    return new NonTemplateDvirFormProviderFactory(contextProvider, dvirAreaProvider, dvirFormMediaDbHelperProvider);
  }

  /**
   * The parameters are named cache and key but are simply the area provider and the helper,
   * forwarded to provideAccountSyncProvider. A null return throws NullPointerException.
   */
  public static NonTemplateDvirFormProvider provideNonTemplateDvirFormProvider(Context context,
      DvirAreaProvider cache, DvirFormMediaDbHelper key) {
    return Preconditions.checkNotNull(ContentProviderModule.provideAccountSyncProvider(context, cache, key), "Cannot return null from a non-@Nullable @Provides method");
  }
}
