/*
 * Turns a Context provider into a DailyDocumentMediaDbHelper on demand. get() resolves the Context
 * and hands it to the static provideProviderRepository, which calls the module method and rejects
 * a null result. The single provider field is the only state, and no call order is required.
 */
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
public final class DailyDocumentMediaDbHelperFactory implements Factory<DailyDocumentMediaDbHelper> {
  /**
   * Held unresolved, so constructing the factory does no work; the Context is only obtained when
   * get() runs.
   */
  private final Provider<Context> contextProvider;

  public DailyDocumentMediaDbHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static DailyDocumentMediaDbHelperFactory create(Provider<Context> contextProvider) {
    return new DailyDocumentMediaDbHelperFactory(contextProvider);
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
