/*
 * Produces AuthenticationCallbacks by resolving ten providers and passing the results to
 * AuthActivityModule.createAuthenticationActivity, then checking that the result is non-null. The
 * constructor and create() take providers in one fixed order and store them into fields declared
 * in a different order, so each provider is matched to its field by name, not by position. get()
 * reads the fields back in the constructor's order, which is the order that the static
 * provideAuthenticationDialog and the module method take. No instance is kept between calls.
 */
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
   /**
    * Field declaration order does not follow the constructor; for example the Context provider is
    * declared fourth but passed first.
    */
   private final Provider<AccountCreator> accountCreatorProvider;
   private final Provider<AccountStore> accountStoreProvider;
   private final Provider<AccountPropertySync> accountPropertySyncProvider;
   private final Provider<Context> contextProvider;
   private final Provider<UserSessionManager> userSessionManagerProvider;
   /**
    * Resolved on each get(), so each callbacks object receives whatever LoginView this provider
    * returns at that moment.
    */
   private final Provider<LoginView> loginViewProvider;
   /**
    * The Intent is also resolved on each get(); callbacks built at different times may see
    * different Intents if the provider changes what it returns.
    */
   private final Provider<Intent> intentProvider;
   private final Provider<VtDevicePreferences> preferencesProvider;
   private final Provider<SchedulerProvider> schedulerProvider;
   /**
    * Declared last but passed fifth, right after the AccountPropertySync, in the constructor,
    * create(), get() and the module call.
    */
   private final Provider<HosAccountProperties> hosAccountPropertiesProvider;

   /**
    * All ten Provider parameter types differ, so a misordered call fails to compile rather than
    * silently swapping dependencies.
    */
   public AuthenticationCallbacksFactory(Provider<Context> contextProvider, Provider<AccountCreator> accountCreatorProvider, Provider<AccountStore> accountStoreProvider, Provider<AccountPropertySync> accountPropertySyncProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<UserSessionManager> userSessionManagerProvider, Provider<LoginView> loginViewProvider, Provider<VtDevicePreferences> preferencesProvider, Provider<Intent> intentProvider, Provider<SchedulerProvider> schedulerProvider) {
      // Assignment only; no provider is resolved or null-checked until get().
      this.contextProvider = contextProvider;
      this.accountCreatorProvider = accountCreatorProvider;
      this.accountStoreProvider = accountStoreProvider;
      this.accountPropertySyncProvider = accountPropertySyncProvider;
      this.hosAccountPropertiesProvider = hosAccountPropertiesProvider;
      this.userSessionManagerProvider = userSessionManagerProvider;
      this.loginViewProvider = loginViewProvider;
      this.preferencesProvider = preferencesProvider;
      this.intentProvider = intentProvider;
      this.schedulerProvider = schedulerProvider;
   }

   /**
    * Equivalent to the constructor and takes the same argument order.
    */
   public static AuthenticationCallbacksFactory create(Provider<Context> contextProvider, Provider<AccountCreator> accountCreatorProvider, Provider<AccountStore> accountStoreProvider, Provider<AccountPropertySync> accountPropertySyncProvider, Provider<HosAccountProperties> hosAccountPropertiesProvider, Provider<UserSessionManager> userSessionManagerProvider, Provider<LoginView> loginViewProvider, Provider<VtDevicePreferences> preferencesProvider, Provider<Intent> intentProvider, Provider<SchedulerProvider> schedulerProvider) {
      return new AuthenticationCallbacksFactory(contextProvider, accountCreatorProvider, accountStoreProvider, accountPropertySyncProvider, hosAccountPropertiesProvider, userSessionManagerProvider, loginViewProvider, preferencesProvider, intentProvider, schedulerProvider);
   }

   /**
    * The Intent passed here decides through its IS_ADDING_ACCOUNT extra whether the presenter is
    * in add-account mode.
    */
   public static AuthenticationCallbacks provideAuthenticationDialog(Context context, AccountCreator accountCreator, AccountStore accountStore, AccountPropertySync accountPropertySync, HosAccountProperties accountProperties, UserSessionManager sessionManager, LoginView loginView, VtDevicePreferences devicePreferences, Intent intent, SchedulerProvider scheduler) {
      // Arguments go through unchanged and in the same order; any exception the module throws
      // propagates out of get() untouched.
      AuthenticationCallbacks callbacks = AuthActivityModule.createAuthenticationActivity(context, accountCreator, accountStore, accountPropertySync, accountProperties, sessionManager, loginView, devicePreferences, intent, scheduler);
      // A null from the module throws NullPointerException here.
      Preconditions.checkNotNull(callbacks, "Cannot return null from a non-@Nullable @Provides method");
      // The value returned is exactly the module's checked result; the cast does not convert it.
      return (AuthenticationCallbacks)callbacks;
   }

   /**
    * Two consumers injected from this factory receive separate module results unless the module
    * itself hands back a shared instance.
    */
   @Override
   public AuthenticationCallbacks get() {
      // Argument order must match provideAuthenticationDialog, which differs from the field
      // declaration order.
      return provideAuthenticationDialog(this.contextProvider.get(), this.accountCreatorProvider.get(), this.accountStoreProvider.get(), this.accountPropertySyncProvider.get(), this.hosAccountPropertiesProvider.get(), this.userSessionManagerProvider.get(), this.loginViewProvider.get(), this.preferencesProvider.get(), this.intentProvider.get(), this.schedulerProvider.get());
   }
}
