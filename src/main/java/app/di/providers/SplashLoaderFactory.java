/*
 * Supplies a SplashLoader by resolving eleven injected providers and passing their values to
 * SplashModule.provideSplashPresenter, which builds a SplashPresenter. The providers are stored at
 * construction and only read inside get(). The static provideSplashPresenter can be used directly
 * with already-resolved values and throws a NullPointerException if the module returns null.
 * Nothing is cached here, so each get() call produces a fresh presenter from the module's
 * constructor call.
 */
package app.di.providers;

import android.content.Context;
import android.content.Intent;

import app.rx.SchedulerProvider;

import com.solnonia.hvat.main_activity.SplashLoader;
import com.solnonia.hvat.main_activity.SplashView;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SplashLoaderFactory implements Factory<SplashLoader> {
  /**
   * Supplies the SplashView, which the module passes as the presenter's first constructor
   * argument.
   */
  private final Provider<SplashView> splashViewProvider;

  private final Provider<Intent> intentProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<AccountStore> accountStoreProvider;

  private final Provider<UserPermissionChecker> userPermissionCheckerProvider;

  private final Provider<AccountCreator> accountCreatorProvider;

  private final Provider<Context> contextProvider;

  private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

  private final Provider<UserPreferenceProvider> userPreferenceProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  /**
   * Stores the eleven providers in parameter order without null checks, so a null provider fails
   * only when get() calls it.
   */
  public SplashLoaderFactory(Provider<SplashView> splashViewProvider, Provider<Intent> intentProvider,
      Provider<UserSessionManager> userSessionManagerProvider, Provider<AccountStore> accountStoreProvider,
      Provider<UserPermissionChecker> userPermissionCheckerProvider, Provider<AccountCreator> accountCreatorProvider,
      Provider<Context> contextProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider,
      Provider<UserPreferenceProvider> userPreferenceProvider, Provider<VtDevicePreferences> preferencesProvider,
      Provider<SchedulerProvider> schedulerProvider) {
    this.splashViewProvider = splashViewProvider;
    this.intentProvider = intentProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.accountStoreProvider = accountStoreProvider;
    this.userPermissionCheckerProvider = userPermissionCheckerProvider;
    this.accountCreatorProvider = accountCreatorProvider;
    this.contextProvider = contextProvider;
    this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
    this.userPreferenceProvider = userPreferenceProvider;
    this.preferencesProvider = preferencesProvider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * Static counterpart to the constructor with identical parameter order.
   */
  public static SplashLoaderFactory create(Provider<SplashView> splashViewProvider,
      Provider<Intent> intentProvider, Provider<UserSessionManager> userSessionManagerProvider,
      Provider<AccountStore> accountStoreProvider, Provider<UserPermissionChecker> userPermissionCheckerProvider,
      Provider<AccountCreator> accountCreatorProvider, Provider<Context> contextProvider,
      Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<UserPreferenceProvider> userPreferenceProvider,
      Provider<VtDevicePreferences> preferencesProvider, Provider<SchedulerProvider> schedulerProvider) {
    return new SplashLoaderFactory(splashViewProvider, intentProvider, userSessionManagerProvider, accountStoreProvider, userPermissionCheckerProvider, accountCreatorProvider, contextProvider, hosAccountPropertiesProvider, userPreferenceProvider, preferencesProvider, schedulerProvider);
  }

  /**
   * Parameter names differ from the types: presenter is the SplashView, app the
   * UserSessionManager, authentication the AccountStore, userUtils the UserPermissionChecker,
   * authManager the AccountCreator, util the HosAccountProperties, storageB the
   * UserPreferenceProvider and message the SchedulerProvider.
   */
  public static SplashLoader provideSplashPresenter(SplashView presenter, Intent intent, UserSessionManager app,
      AccountStore authentication, UserPermissionChecker userUtils, AccountCreator authManager, Context context,
      HosAccountProperties util, UserPreferenceProvider storageB, VtDevicePreferences preferences,
      SchedulerProvider message) {
    SplashLoader result = SplashModule.provideSplashPresenter(presenter, intent, app, authentication, userUtils, authManager, context, util, storageB, preferences, message);
    // Turns a null module result into a NullPointerException with this message.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SplashLoader get() {
    // Arguments are evaluated left to right, so providers are called in field order; the
    // AccountCreator provider is resolved after the permission checker and before the context.
    return provideSplashPresenter(splashViewProvider.get(), intentProvider.get(), userSessionManagerProvider.get(), accountStoreProvider.get(), userPermissionCheckerProvider.get(), accountCreatorProvider.get(), contextProvider.get(), hosAccountPropertiesProvider.get(), userPreferenceProvider.get(), preferencesProvider.get(), schedulerProvider.get());
  }
}
