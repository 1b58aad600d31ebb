package app.di.providers;

import android.content.Context;
import app.api.UserApi;
import app.network.ApiClient;
import app.sync.TerminalSync;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.TerminalProvider;
import d.a.e_2;
import d.a.k;
import f.a.a_2;

/**
 * Supplies UserApi from six dependencies through ServiceModule.provideUsersApi. It holds only the
 * wrapped a_2 values, so nothing is resolved until get() runs.
 */
public final class ServiceProviderFactory implements e_2<UserApi> {
  private final a_2<Context> context;

  private final a_2<AccountStore> authenticator;

  private final a_2<ApiClient> settings;

  private final a_2<TerminalProvider> database;

  private final a_2<TerminalSync> helper;

  private final a_2<com.google.gson.p> gson;

  public ServiceProviderFactory(
      a_2<Context> context,
      a_2<AccountStore> authenticator, a_2<ApiClient> settings,
      a_2<TerminalProvider> database, a_2<TerminalSync> helper,
      a_2<com.google.gson.p> gson) {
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

  public static ServiceProviderFactory create(
      a_2<Context> context,
      a_2<AccountStore> authenticator,
      a_2<ApiClient> settings,
      a_2<TerminalProvider> database,
      a_2<TerminalSync> helper,
      a_2<com.google.gson.p> gson) {
    return new ServiceProviderFactory(context, authenticator, settings, database, helper, gson);
  }

    public static UserApi provideService(Context context, AccountStore authenticator,
                                         ApiClient settings, TerminalProvider database, TerminalSync helper, com.google.gson.p gson) {
        // The message passed with the module result states the rule for this call: the module
        // method must not return null.
        return k.a(ServiceModule.provideUsersApi(context, authenticator, settings, database, helper, gson), "Cannot return null from a non-@Nullable @Provides method");
    }
}
