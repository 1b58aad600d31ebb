/*
 * Creates a UserPreferenceSyncer from six injected providers. get() resolves them in field order
 * and hands the values to provideSessionRepository, which delegates to
 * ContentProviderModule.provideUserPreferenceSyncer and rejects a null result. The providers are
 * stored at construction and untouched until get(). No result is kept, so each get() call asks the
 * module again.
 */
package app.di.providers;

import android.content.Context;

import app.api.UserPreferenceApi;
import app.sync.UserPreferenceSyncer;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.RequestMetricProvider;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.util.HosAccountProperties;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UserPreferenceSyncerFactory implements Factory<UserPreferenceSyncer> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  private final Provider<UserPreferenceApi> userPreferenceApiProvider;

  private final Provider<UserPreferenceProvider> userPreferenceProvider;

  private final Provider<RequestMetricProvider> requestMetricProvider;

  /**
   * Stores the providers as passed; no argument is checked for null here.
   */
  public UserPreferenceSyncerFactory(Provider<Context> contextProvider, Provider<AccountStore> accountStoreProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<UserPreferenceApi> userPreferenceApiProvider,
      Provider<UserPreferenceProvider> userPreferenceProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    this.contextProvider = contextProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.userPreferenceApiProvider = userPreferenceApiProvider;
    this.userPreferenceProvider = userPreferenceProvider;
    this.requestMetricProvider = requestMetricProvider;
  }

  /**
   * Static alternative to the constructor, taking the same six providers in the same order.
   */
  public static UserPreferenceSyncerFactory create(Provider<Context> contextProvider,
      Provider<AccountStore> accountStoreProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<UserPreferenceApi> userPreferenceApiProvider, Provider<UserPreferenceProvider> userPreferenceProvider,
      Provider<RequestMetricProvider> requestMetricProvider) {
    return new UserPreferenceSyncerFactory(contextProvider, accountStoreProvider, hosAccountPropertiesProvider, userPreferenceApiProvider, userPreferenceProvider, requestMetricProvider);
  }

  /**
   * Parameter names do not follow the types: auth is the AccountStore, util the
   * HosAccountProperties, sessionStore the UserPreferenceApi, storageB the UserPreferenceProvider
   * and storageY the RequestMetricProvider. They reach the module in this order.
   */
  public static UserPreferenceSyncer provideSessionRepository(Context context, AccountStore auth,
      HosAccountProperties util, UserPreferenceApi sessionStore, UserPreferenceProvider storageB,
      RequestMetricProvider storageY) {
    UserPreferenceSyncer result = ContentProviderModule.provideUserPreferenceSyncer(context, auth, util, sessionStore, storageB, storageY);
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public UserPreferenceSyncer get() {
    // Left-to-right argument evaluation resolves the context first and the RequestMetricProvider
    // last.
    return provideSessionRepository(contextProvider.get(), accountStoreProvider.get(), hosAccountPropertiesProvider.get(), userPreferenceApiProvider.get(), userPreferenceProvider.get(), requestMetricProvider.get());
  }
}
