package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dvir.DvirPointProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a DvirPointProvider from ContentProviderModule.provideAccountProvider and needs only a
 * Context; each get() builds another.
 */
public final class ProviderRepositoryFactory implements Factory<DvirPointProvider> {
  private final Provider<Context> contextProvider;

  public ProviderRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ProviderRepositoryFactory create(Provider<Context> contextProvider) {
    return new ProviderRepositoryFactory(contextProvider);
  }

  public static DvirPointProvider provideProviderRepository(Context context) {
    DvirPointProvider dvirPointProvider = ContentProviderModule.provideAccountProvider(context);
    // Null from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNull(dvirPointProvider, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DvirPointProvider get() {
    return provideProviderRepository(contextProvider.get());
  }
}
