package app.di.providers;

import android.content.Context;
import android.content.Intent;

import app.api.AccountPropertySync;
import app.rx.SchedulerProvider;
import com.solnonia.vtlib.authentication.AuthenticationCallbacks;
import com.solnonia.vtlib.authentication.LoginView;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.HosAccountProperties;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Unscoped factory for AuthenticationCallbacks. Each get() resolves all ten dependencies,
 * including the Intent, and builds a new AuthenticatorPresenter through AuthActivityModule.
 */
public final class AuthenticationCallbacksFactory implements Factory<AuthenticationCallbacks> {
   private final Provider<AccountCreator> authProvider;
   private final Provider<AccountStore> accountProvider;
   private final Provider<AccountPropertySync> accountPropertySyncProvider;
   private final Provider<Context> contextProvider;
   private final Provider<UserSessionManager> appProvider;
   private final Provider<LoginView> loginViewProvider;
   private final Provider<Intent> intentProvider;
   private final Provider<VtDevicePreferences> preferencesProvider;
   private final Provider<SchedulerProvider> schedulerProvider;
   private final Provider<HosAccountProperties> utilProvider;

   /**
    * Match fields by type, not by name: AccountCreator arrives via authProvider,
    * HosAccountProperties via utilProvider, and UserSessionManager via appProvider.
    */
   public AuthenticationCallbacksFactory(Provider<Context> contextProvider, Provider<AccountCreator> authProvider, Provider<AccountStore> accountProvider, Provider<AccountPropertySync> accountPropertySyncProvider, Provider<HosAccountProperties> utilProvider, Provider<UserSessionManager> appProvider, Provider<LoginView> loginViewProvider, Provider<VtDevicePreferences> preferencesProvider, Provider<Intent> intentProvider, Provider<SchedulerProvider> schedulerProvider) {
      this.contextProvider = contextProvider;
      this.authProvider = authProvider;
      this.accountProvider = accountProvider;
      this.accountPropertySyncProvider = accountPropertySyncProvider;
      this.utilProvider = utilProvider;
      this.appProvider = appProvider;
      this.loginViewProvider = loginViewProvider;
      this.preferencesProvider = preferencesProvider;
      this.intentProvider = intentProvider;
      this.schedulerProvider = schedulerProvider;
   }

   public static AuthenticationCallbacksFactory create(Provider<Context> contextProvider, Provider<AccountCreator> authProvider, Provider<AccountStore> accountProvider, Provider<AccountPropertySync> accountPropertySyncProvider, Provider<HosAccountProperties> utilProvider, Provider<UserSessionManager> appProvider, Provider<LoginView> loginViewProvider, Provider<VtDevicePreferences> preferencesProvider, Provider<Intent> intentProvider, Provider<SchedulerProvider> schedulerProvider) {
      return new AuthenticationCallbacksFactory(contextProvider, authProvider, accountProvider, accountPropertySyncProvider, utilProvider, appProvider, loginViewProvider, preferencesProvider, intentProvider, schedulerProvider);
   }

   /**
    * The Intent passed here decides through its IS_ADDING_ACCOUNT extra whether the presenter is
    * in add-account mode.
    */
   public static AuthenticationCallbacks provideAuthenticationDialog(Context context, AccountCreator accountCreator, AccountStore accountStore, AccountPropertySync accountPropertySync, HosAccountProperties accountProperties, UserSessionManager sessionManager, LoginView loginView, VtDevicePreferences devicePreferences, Intent intent, SchedulerProvider scheduler) {
      AuthenticationCallbacks callbacks = AuthActivityModule.createAuthenticationActivity(context, accountCreator, accountStore, accountPropertySync, accountProperties, sessionManager, loginView, devicePreferences, intent, scheduler);
      // A null from the module throws NullPointerException here.
      Preconditions.checkNotNull(callbacks, "Cannot return null from a non-@Nullable @Provides method");
      return (AuthenticationCallbacks)callbacks;
   }

   @Override
   public AuthenticationCallbacks get() {
      // Argument order must match provideAuthenticationDialog, which differs from the field
      // declaration order.
      return provideAuthenticationDialog(this.contextProvider.get(), this.authProvider.get(), this.accountProvider.get(), this.accountPropertySyncProvider.get(), this.utilProvider.get(), this.appProvider.get(), this.loginViewProvider.get(), this.preferencesProvider.get(), this.intentProvider.get(), this.schedulerProvider.get());
   }
}
