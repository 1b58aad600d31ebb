package app.di.providers;

import android.content.Context;
import app.api.AccountDetailsSync;
import app.network.ApiClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies an AccountDetailsSync via ApiModule.provideAccountDetailsApi. The com.google.gson.Gson
 * provider is asked on every get(), so its cost is paid each time unless that provider holds a
 * single value.
 */
public final class AccountDetailsSyncFactory implements Factory<AccountDetailsSync> {
  private final Provider<Context> contextProvider;

  private final Provider<ApiClient> apiClientProvider;

  private final Provider<com.google.gson.Gson> gsonProvider;

  public AccountDetailsSyncFactory(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiClientProvider = apiClientProvider;
    this.gsonProvider = gsonProvider;
  }

  public static AccountDetailsSyncFactory create(Provider<Context> contextProvider,
      Provider<ApiClient> apiClientProvider, Provider<com.google.gson.Gson> gsonProvider) {
    return new AccountDetailsSyncFactory(contextProvider, apiClientProvider, gsonProvider);
  }

  public static AccountDetailsSync provideTimeCardRepository(Context context, ApiClient apiClient,
      com.google.gson.Gson gson) {
    AccountDetailsSync accountDetailsSync = ApiModule.provideAccountDetailsApi(context, apiClient, gson);
    return Preconditions.checkNotNull(accountDetailsSync, "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AccountDetailsSync get() {
    // Resolves Context, then ApiClient, then the com.google.gson.Gson value, in that order.
    return provideTimeCardRepository(contextProvider.get(), apiClientProvider.get(), gsonProvider.get());
  }
}
