/*
 * Supplies JobSiteSync from ContentProviderModule.provideJobSiteSync, which takes Context,
 * AccountStore, HosAccountProperties, JobSiteApi, JobSiteProvider and RequestMetricProvider. The
 * factory holds one Provider per dependency and resolves every one of them on each get(). The
 * values are therefore obtained afresh per call unless their own Provider caches them. The
 * module's result is null-checked before it is returned.
 */
package app.di.providers;

import android.content.Context;
import app.api.JobSiteApi;
import app.sync.JobSiteSync;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class JobSiteSyncFactory implements Factory<JobSiteSync> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  /**
   * Resolved fourth in get(); its value is passed as sessionHelper, the module's JobSiteApi
   * argument.
   */
  private final Provider<JobSiteApi> jobSiteApiProvider;

  private final Provider<JobSiteProvider> jobSiteProvider;

  private final Provider<RequestMetricProvider> requestMetricProvider;

  public JobSiteSyncFactory(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<JobSiteApi> jobSiteApiProvider,
      Provider<JobSiteProvider> jobSiteProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    this.contextProvider = contextProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.jobSiteApiProvider = jobSiteApiProvider;
    this.jobSiteProvider = jobSiteProvider;
    this.requestMetricProvider = requestMetricProvider;
  }

  public static JobSiteSyncFactory create(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<JobSiteApi> jobSiteApiProvider,
      Provider<JobSiteProvider> jobSiteProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    return new JobSiteSyncFactory(contextProvider, accountStoreProvider, hosAccountPropertiesProvider, jobSiteApiProvider, jobSiteProvider, requestMetricProvider);
  }

  /**
   * Arguments are forwarded unchanged in this order: authenticator is the AccountStore, utils the
   * HosAccountProperties, sessionHelper the JobSiteApi, vehicleStore the JobSiteProvider and
   * eventStore the RequestMetricProvider. A null from the module surfaces here as
   * NullPointerException.
   */
  public static JobSiteSync provideSession(Context context, AccountStore authenticator,
      HosAccountProperties utils, JobSiteApi sessionHelper, JobSiteProvider vehicleStore,
      RequestMetricProvider eventStore) {
    JobSiteSync session = ContentProviderModule.provideJobSiteSync(context, authenticator, utils, sessionHelper, vehicleStore, eventStore);
    return Preconditions.checkNotNull(session, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * All six providers are called on every invocation, with Context first and RequestMetricProvider
   * last.
   */
  @Override
  public JobSiteSync get() {
    return provideSession(contextProvider.get(), accountStoreProvider.get(), hosAccountPropertiesProvider.get(), jobSiteApiProvider.get(), jobSiteProvider.get(), requestMetricProvider.get());
  }
}
