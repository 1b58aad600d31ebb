package app.di.providers;

import android.content.Context;
import com.solnonia.vtlib.provider.dvir.DailyDocumentMediaDbHelper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a DailyDocumentMediaDbHelper from ContentProviderModule.provideAccountProvider and needs only a
 * Context; each get() builds another.
 */
public final class ProviderRepositoryFactory implements Factory<DailyDocumentMediaDbHelper> {
  private final Provider<Context> contextProvider;

  public ProviderRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ProviderRepositoryFactory create(Provider<Context> contextProvider) {
    return new ProviderRepositoryFactory(contextProvider);
  }

  public static DailyDocumentMediaDbHelper provideProviderRepository(Context context) {
    DailyDocumentMediaDbHelper dvirPointProvider = ContentProviderModule.provideAccountProvider(context);
    // Null from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNull(dvirPointProvider, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DailyDocumentMediaDbHelper get() {
    return provideProviderRepository(contextProvider.get());
  }
}
