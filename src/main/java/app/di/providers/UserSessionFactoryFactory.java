/*
 * Supplies a UserSessionFactory by passing an AccountStore, UserPreferenceProvider,
 * HosAccountProperties, Resources and HosAlgUpdateManagerFactory to AppModule.provideLoginManager.
 * No Context is taken directly. The constructor captures the five providers, and all of them are
 * resolved on each get(). The module's result is null-checked before it is returned.
 */
package app.di.providers;

import android.content.res.Resources;
import app.hos.receivers.HosAlgUpdateManagerFactory;
import app.hos.receivers.UserSessionFactory;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UserSessionFactoryFactory implements Factory<UserSessionFactory> {
  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<UserPreferenceProvider> userPreferenceProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  /**
   * Resolved fourth; the resulting Resources is passed unchanged to the module.
   */
  private final Provider<Resources> resourcesProvider;

  /**
   * Provides a HosAlgUpdateManagerFactory, which is handed to the module as a value and is not
   * invoked here.
   */
  private final Provider<HosAlgUpdateManagerFactory> hosAlgUpdateManagerFactoryProvider;

  public UserSessionFactoryFactory(Provider<AccountStore> accountStoreProvider,
      Provider<UserPreferenceProvider> userPreferenceProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<Resources> resourcesProvider,
      Provider<HosAlgUpdateManagerFactory> hosAlgUpdateManagerFactoryProvider) {
    this.accountStoreProvider = accountStoreProvider;
    this.userPreferenceProvider = userPreferenceProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.resourcesProvider = resourcesProvider;
    this.hosAlgUpdateManagerFactoryProvider = hosAlgUpdateManagerFactoryProvider;
  }

  public static UserSessionFactoryFactory create(
      Provider<AccountStore> accountStoreProvider,
      Provider<UserPreferenceProvider> userPreferenceProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<Resources> resourcesProvider,
      Provider<HosAlgUpdateManagerFactory> hosAlgUpdateManagerFactoryProvider) {
    return new UserSessionFactoryFactory(accountStoreProvider, userPreferenceProvider, hosAccountPropertiesProvider, resourcesProvider, hosAlgUpdateManagerFactoryProvider);
  }

  /**
   * Arguments map as authenticator to AccountStore, tripStore to UserPreferenceProvider, utils to
   * HosAccountProperties, resources to Resources and presenterHelper to
   * HosAlgUpdateManagerFactory, and are forwarded in that order. A null from
   * AppModule.provideLoginManager throws NullPointerException with the message below.
   */
  public static UserSessionFactory provideScreenPresenter(AccountStore authenticator,
      UserPreferenceProvider tripStore, HosAccountProperties utils, Resources resources,
      HosAlgUpdateManagerFactory presenterHelper) {
    UserSessionFactory screenPresenter = AppModule.provideLoginManager(authenticator, tripStore, utils, resources, presenterHelper);
    return Preconditions.checkNotNull(screenPresenter, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call resolves the five providers left to right and calls the module again; this factory
   * caches nothing.
   */
  @Override
  public UserSessionFactory get() {
    return provideScreenPresenter(accountStoreProvider.get(), userPreferenceProvider.get(), hosAccountPropertiesProvider.get(), resourcesProvider.get(), hosAlgUpdateManagerFactoryProvider.get());
  }
}
