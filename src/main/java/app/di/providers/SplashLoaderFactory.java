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

/**
 * Supplies the SplashLoader from SplashModule.provideSplashPresenter, which builds a
 * SplashPresenter from the eleven dependencies held here.
 */
public final class SplashLoaderFactory implements Factory<SplashLoader> {
  private final Provider<SplashView> presenterProvider;

  private final Provider<Intent> intentProvider;

  private final Provider<UserSessionManager> appProvider;

  private final Provider<AccountStore> authProvider;

  private final Provider<UserPermissionChecker> userUtilsProvider;

  private final Provider<AccountCreator> authManagerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<HosAccountProperties> utilProvider;

  private final Provider<UserPreferenceProvider> storageBProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<SchedulerProvider> messageProvider;

  /**
   * Only stores the providers. The Intent, the Context and the rest are not read until get().
   */
  public SplashLoaderFactory(Provider<SplashView> presenterProvider, Provider<Intent> intentProvider,
      Provider<UserSessionManager> appProvider, Provider<AccountStore> authProvider,
      Provider<UserPermissionChecker> userUtilsProvider, Provider<AccountCreator> authManagerProvider,
      Provider<Context> contextProvider, Provider<HosAccountProperties> utilProvider,
      Provider<UserPreferenceProvider> storageBProvider, Provider<VtDevicePreferences> preferencesProvider,
      Provider<SchedulerProvider> messageProvider) {
    this.presenterProvider = presenterProvider;
    this.intentProvider = intentProvider;
    this.appProvider = appProvider;
    this.authProvider = authProvider;
    this.userUtilsProvider = userUtilsProvider;
    this.authManagerProvider = authManagerProvider;
    this.contextProvider = contextProvider;
    this.utilProvider = utilProvider;
    this.storageBProvider = storageBProvider;
    this.preferencesProvider = preferencesProvider;
    this.messageProvider = messageProvider;
  }

  /**
   * Takes the same parameters, in the same order, as the constructor.
   */
  public static SplashLoaderFactory create(Provider<SplashView> presenterProvider,
      Provider<Intent> intentProvider, Provider<UserSessionManager> appProvider,
      Provider<AccountStore> authProvider, Provider<UserPermissionChecker> userUtilsProvider,
      Provider<AccountCreator> authManagerProvider, Provider<Context> contextProvider,
      Provider<HosAccountProperties> utilProvider, Provider<UserPreferenceProvider> storageBProvider,
      Provider<VtDevicePreferences> preferencesProvider, Provider<SchedulerProvider> messageProvider) {
    return new SplashLoaderFactory(presenterProvider, intentProvider, appProvider, authProvider, userUtilsProvider, authManagerProvider, contextProvider, utilProvider, storageBProvider, preferencesProvider, messageProvider);
  }

  public static SplashLoader provideSplashPresenter(SplashView presenter, Intent intent, UserSessionManager app,
      AccountStore authentication, UserPermissionChecker userUtils, AccountCreator authManager, Context context,
      HosAccountProperties util, UserPreferenceProvider storageB, VtDevicePreferences preferences,
      SchedulerProvider message) {
    // Argument order must match SplashModule's parameter list. All eleven types differ, so a
    // misordering is a compile error rather than a wrong wiring.
    SplashLoader result = SplashModule.provideSplashPresenter(presenter, intent, app, authentication, userUtils, authManager, context, util, storageB, preferences, message);
    // SplashModule always returns a new SplashPresenter, so this check can fire only if that
    // method changes. A null would throw NullPointerException.
    return Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Each call fetches all eleven dependencies again, including the Intent, and builds a new
   * presenter. Two get() calls never share one.
   */
  @Override
  public SplashLoader get() {
    return provideSplashPresenter(presenterProvider.get(), intentProvider.get(), appProvider.get(), authProvider.get(), userUtilsProvider.get(), authManagerProvider.get(), contextProvider.get(), utilProvider.get(), storageBProvider.get(), preferencesProvider.get(), messageProvider.get());
  }
}
