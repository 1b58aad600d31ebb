/*
 * Supplies a LoginSessionFetcher by taking a Context, a VehicleBusHelper and an ApiClient from
 * three providers and handing them to AuthenticationModule.provideAuthenticator. The static method
 * lets callers that already hold the three values build a fetcher without any providers.
 */
package app.di.providers;

import android.content.Context;

import app.network.ApiClient;
import com.solnonia.vtlib.authentication.authenticator.LoginSessionFetcher;
import com.solnonia.vtlib.util.VehicleBusHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class LoginSessionFetcherFactory implements Factory<LoginSessionFetcher> {
   private final Provider<Context> contextProvider;
   private final Provider<VehicleBusHelper> vehicleBusHelperProvider;
   private final Provider<ApiClient> apiClientProvider;

   public LoginSessionFetcherFactory(Provider<Context> contextProvider, Provider<VehicleBusHelper> vehicleBusHelperProvider, Provider<ApiClient> apiClientProvider) {
      this.contextProvider = contextProvider;
      this.vehicleBusHelperProvider = vehicleBusHelperProvider;
      this.apiClientProvider = apiClientProvider;
   }

   public static LoginSessionFetcherFactory create(Provider<Context> contextProvider, Provider<VehicleBusHelper> vehicleBusHelperProvider, Provider<ApiClient> apiClientProvider) {
      return new LoginSessionFetcherFactory(contextProvider, vehicleBusHelperProvider, apiClientProvider);
   }

   /**
    * Arguments go in the order context, vehicle bus helper, API client. A null result throws a
    * NullPointerException instead of reaching the caller.
    */
   public static LoginSessionFetcher provideAuthenticator(Context context, VehicleBusHelper vehicleBusHelper, ApiClient apiClient) {
      LoginSessionFetcher fetcher = AuthenticationModule.provideAuthenticator(context, vehicleBusHelper, apiClient);
      Preconditions.checkNotNull(fetcher, "Cannot return null from a non-@Nullable @Provides method");
      return (LoginSessionFetcher)fetcher;
   }

   @Override
   public LoginSessionFetcher get() {
      // The three providers are queried left to right on every call. Each get() can therefore
      // receive fresh dependency instances if those providers create them.
      return provideAuthenticator(this.contextProvider.get(), this.vehicleBusHelperProvider.get(), this.apiClientProvider.get());
   }
}
