/*
 * Wraps ChangedEventRetry.provideJobSiteProvider so the graph can ask for a JobSiteProvider with
 * only a Context; JobSiteSyncFactory and GsonFactory both take a provider of this type.
 */
package app.di.providers;

import android.content.Context;

import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies JobSiteProvider from a Context via ChangedEventRetry.provideJobSiteProvider.
 */
public final class JobSiteProviderFactory implements Factory<JobSiteProvider> {
  private final Provider<Context> contextProvider;

  /**
   * Stores the provider only; no Context is fetched until get().
   */
  public JobSiteProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static JobSiteProviderFactory create(Provider<Context> contextProvider) {
    return new JobSiteProviderFactory(contextProvider);
  }

  /**
   * A null return becomes a NullPointerException with the message below.
   */
  public static JobSiteProvider provideContentProvider(Context context) {
    return Preconditions.checkNotNull(ChangedEventRetry.provideJobSiteProvider(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public JobSiteProvider get() {
    // Asks the Context provider on every call and returns whatever the module returns for it,
    // never null.
    return provideContentProvider(contextProvider.get());
  }
}
