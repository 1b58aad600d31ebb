package app.di.providers;

import android.content.Context;

import app.network.ApiClient;
import com.solnonia.vtlib.authentication.authenticator.LoginSessionFetcher;
import com.solnonia.vtlib.util.VehicleBusHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds a LoginSessionFetcher through AuthenticationModule. Nothing is cached, so each get()
 * pulls fresh values from all three providers and creates a new instance.
 */
public final class LoginSessionFetcherFactory implements Factory<LoginSessionFetcher> {
   private final Provider<Context> contextProvider;
   private final Provider<VehicleBusHelper> preferencesProvider;
   private final Provider<ApiClient> sessionProvider;

   public LoginSessionFetcherFactory(Provider<Context> contextProvider, Provider<VehicleBusHelper> preferencesProvider, Provider<ApiClient> sessionProvider) {
      this.contextProvider = contextProvider;
      this.preferencesProvider = preferencesProvider;
      this.sessionProvider = sessionProvider;
   }

   public static LoginSessionFetcherFactory create(Provider<Context> contextProvider, Provider<VehicleBusHelper> preferencesProvider, Provider<ApiClient> sessionProvider) {
      return new LoginSessionFetcherFactory(contextProvider, preferencesProvider, sessionProvider);
   }

   public static LoginSessionFetcher provideAuthenticator(Context context, VehicleBusHelper vehicleBusHelper, ApiClient apiClient) {
      LoginSessionFetcher fetcher = AuthenticationModule.provideAuthenticator(context, vehicleBusHelper, apiClient);
      // The binding is not @Nullable, so a null result throws NullPointerException here.
      Preconditions.checkNotNull(fetcher, "Cannot return null from a non-@Nullable @Provides method");
      return (LoginSessionFetcher)fetcher;
   }

   @Override
   public LoginSessionFetcher get() {
      // Argument order must match provideAuthenticator: Context, VehicleBusHelper, ApiClient.
      return provideAuthenticator(this.contextProvider.get(), this.preferencesProvider.get(), this.sessionProvider.get());
   }
}
