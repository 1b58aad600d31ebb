/*
 * Holds static construction methods for authentication wiring. One builds a LoginSessionFetcher
 * from a VehicleBusHelper, an ApiClient and two resource strings; the other passes its eleven
 * arguments straight to the AccountCreator constructor.
 */
package app.di.providers;

import android.content.Context;

import app.StringRes;
import app.api.AccountDetailsSync;
import app.api.AccountPropertySync;
import app.api.UserApi;
import app.api.MyUserApi;
import app.network.ApiClient;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.authentication.authenticator.LoginSessionFetcher;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.UserProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.VehicleBusHelper;

public abstract class AuthenticationModule {

  static LoginSessionFetcher provideAuthenticator(
    Context context,
    VehicleBusHelper vbus,
    ApiClient config
  ) {
    // Both strings, api_login and api_accept_eula, are read from the context's resources on every
    // call. An unknown id makes getString throw Resources.NotFoundException.
    return new LoginSessionFetcher(vbus, config,
      context.getResources().getString(StringRes.api_login),
      context.getResources().getString(StringRes.api_accept_eula));
  }

  static AccountCreator provideAuthenticationManager(
    Context context,
    AccountStore authentication,
    UserSessionManager app,
    VtDevicePreferences preferences,
    AccountDetailsSync authRole,
    AccountPropertySync syncRole,
    MyUserApi syncApi,
    UserApi dataApi,
    UserProvider storageA,
    LoginSessionFetcher authenticator,
    SyncRequestManager syncAdapter
  ) {
    // Creates a new AccountCreator on every call, passing the arguments in the order they were
    // received.
    return new AccountCreator(context, authentication, app, preferences, authRole, syncRole, syncApi, dataApi, storageA, authenticator, syncAdapter);
  }

}
