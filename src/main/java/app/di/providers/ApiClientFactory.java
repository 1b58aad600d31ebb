/*
 * Produces an ApiClient for injection from five inputs: a Context, an okhttp3.OkHttpClient, an
 * AccountManager, device preferences and a ServerExceptionParser. The constructor only stores the
 * providers. get() resolves each one and hands the values to the static provideAccountSession,
 * which forwards them unchanged to ApiModule.provideApiClient. create is the static entry point
 * that wraps the five providers in a new factory.
 */
package app.di.providers;

import android.accounts.AccountManager;
import android.content.Context;

import app.api.adapter.ServerExceptionParser;
import app.network.ApiClient;

import com.solnonia.vtlib.preferences.VtDevicePreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds the ApiClient that MyUserApiFactory and TerminalApiFactory take as input. It needs an
 * okhttp3.OkHttpClient (the type OkHttpClientFactory produces), plus the AccountManager, device preferences and a
 * ServerExceptionParser.
 */
public final class ApiClientFactory implements Factory<ApiClient> {
  private final Provider<Context> contextProvider;

  private final Provider<okhttp3.OkHttpClient> okHttpClientProvider;

  private final Provider<AccountManager> managerProvider;

  private final Provider<VtDevicePreferences> preferencesProvider;

  private final Provider<ServerExceptionParser> serverExceptionParserProvider;

  public ApiClientFactory(Provider<Context> contextProvider, Provider<okhttp3.OkHttpClient> okHttpClientProvider,
      Provider<AccountManager> managerProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<ServerExceptionParser> serverExceptionParserProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.managerProvider = managerProvider;
    this.preferencesProvider = preferencesProvider;
    this.serverExceptionParserProvider = serverExceptionParserProvider;
  }

  @Override
  public ApiClient get() {
    // Java evaluates arguments left to right, so the providers are queried in field order on every
    // call. This class keeps no instance, so any reuse of the ApiClient depends on how the
    // providers and the module method are scoped.
    return provideAccountSession(contextProvider.get(), okHttpClientProvider.get(), managerProvider.get(), preferencesProvider.get(), serverExceptionParserProvider.get());
  }

  public static ApiClientFactory create(Provider<Context> contextProvider,
      Provider<okhttp3.OkHttpClient> okHttpClientProvider, Provider<AccountManager> managerProvider,
      Provider<VtDevicePreferences> preferencesProvider,
      Provider<ServerExceptionParser> serverExceptionParserProvider) {
    return new ApiClientFactory(contextProvider, okHttpClientProvider, managerProvider, preferencesProvider, serverExceptionParserProvider);
  }

  public static ApiClient provideAccountSession(Context context, okhttp3.OkHttpClient map,
      AccountManager manager, VtDevicePreferences preferences, ServerExceptionParser helper) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when the module
    // method returns null, so get() never hands out a null ApiClient.
    return Preconditions.checkNotNull(ApiModule.provideApiClient(context, map, manager, preferences, helper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
