package app.di.providers;

import android.content.Context;
import app.api.UserApi;
import app.network.ApiClient;
import app.sync.TerminalSync;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies UserApi from six dependencies through ServiceModule.provideUsersApi. It holds only the
 * wrapped Provider values, so nothing is resolved until get() runs.
 */
public final class UserApiFactory implements Factory<UserApi> {
  private final Provider<Context> context;

  private final Provider<AccountStore> authenticator;

  private final Provider<ApiClient> settings;

  private final Provider<TerminalProvider> database;

  private final Provider<TerminalSync> helper;

  private final Provider<com.google.gson.Gson> gson;

  public UserApiFactory(
      Provider<Context> context,
      Provider<AccountStore> authenticator, Provider<ApiClient> settings,
      Provider<TerminalProvider> database, Provider<TerminalSync> helper,
      Provider<com.google.gson.Gson> gson) {
    this.context = context;
    this.authenticator = authenticator;
    this.settings = settings;
    this.database = database;
    this.helper = helper;
    this.gson = gson;
  }

  @Override
  public UserApi get() {
    // Every call resolves all six dependencies again and calls the module method again. The
    // argument order must match provideUsersApi's parameter list.
    return provideService(context.get(), authenticator.get(), settings.get(), database.get(), helper.get(), gson.get());
  }

  public static UserApiFactory create(
      Provider<Context> context,
      Provider<AccountStore> authenticator,
      Provider<ApiClient> settings,
      Provider<TerminalProvider> database,
      Provider<TerminalSync> helper,
      Provider<com.google.gson.Gson> gson) {
    return new UserApiFactory(context, authenticator, settings, database, helper, gson);
  }

    public static UserApi provideService(Context context, AccountStore authenticator,
                                         ApiClient settings, TerminalProvider database, TerminalSync helper, com.google.gson.Gson gson) {
        // The message passed with the module result states the rule for this call: the module
        // method must not return null.
        return Preconditions.checkNotNull(ServiceModule.provideUsersApi(context, authenticator, settings, database, helper, gson), "Cannot return null from a non-@Nullable @Provides method");
    }
}
