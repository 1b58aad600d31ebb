/*
 * Carries out the account action a launch intent asks for and reports any user-facing failure. The
 * intent's launch_type picks the action: 0 logs an account in and opens a session, 1 brings an
 * existing session forward, and 2 logs listed accounts out. SplashPresenter.load runs call on the
 * io scheduler and passes the returned Optional to LoginResultConsumer. An absent value means
 * there is nothing to report, and a present ErrorMessageModel is shown to the user.
 */
package com.solnonia.hvat.main_activity;

import android.accounts.Account;

import app.common.core.R;

import com.google.common.base.Optional;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.exceptions.AccountCreationException;
import com.solnonia.vtlib.exceptions.VtAuthenticationException;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.UserPreferenceUtil;
import com.solnonia.vtlib.preferences.UserPreferenceDataStore;
import com.solnonia.vtlib.util.UserPermissionChecker;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import kotlin.jvm.internal.Intrinsics;

final class AccountLoginCallable implements Callable {

    final SplashPresenter presenter;

    @Override
    public final Optional<SplashPresenter.ErrorMessageModel> call() {
        IUserPreferenceUtil userPrefs;
        // A missing launch_type defaults to -1, which matches no case and reaches the final return
        // of absent, so the splash flow goes on as if nothing failed.
        switch (SplashPresenter.getIntent(presenter).getIntExtra("launch_type", -1)) {
            case 0:
                String primaryAccountName = SplashPresenter.getIntent(presenter).getStringExtra("account_name");
                Account primaryAccount = SplashPresenter.getAccountGeneral(presenter).findAccountByName(primaryAccountName);
                AccountStore accountStore = SplashPresenter.getAccountGeneral(presenter);
                // If no account has the given name, throwNpe raises a NullPointerException. Inside
                // fromCallable this becomes an error on the Observable rather than an
                // ErrorMessageModel.
                if (primaryAccount == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else {
                    long primaryAccountId = accountStore.getUserId(primaryAccount);


                    // Preferences come from a store keyed by this account's user id, so the checks
                    // below use the settings of the account being logged in.
                    userPrefs = new UserPreferenceUtil(SplashPresenter.getAppContext(presenter).getResources(),
                            SplashPresenter.getAccountPropertyUtil(presenter), new UserPreferenceDataStore(primaryAccountId,
                            SplashPresenter.getUserPrefsDbHelper(presenter)));
                    // Adding a co-driver is refused unless that account's preferences mark it as a
                    // driver user. This error returns before any account is created or any session
                    // is added.
                    if (SplashPresenter.getIntent(presenter).getBooleanExtra("is_add_codriver", false)) {
                        UserPermissionChecker userUtils = SplashPresenter.getUserUtils(presenter);

                        if (!userUtils.isDriverUser(userPrefs)) {
                            String errorTitle = SplashPresenter.getAppContext(presenter).getString(R.string.error_co_driver_login_title);
                            Intrinsics.checkExpressionValueIsNotNull(errorTitle, "appContext.getString(R.s…or_co_driver_login_title)");
                            String errorMsg = SplashPresenter.getAppContext(presenter).getString(R.string.error_co_driver_login_message);
                            return Optional.of(new SplashPresenter.ErrorMessageModel(errorTitle, errorMsg));
                        }
                    }

                    // This runs before addSession, so a failed account creation ends the login
                    // without registering a new session.
                    try {
                        SplashPresenter.ensureFullAccessAccount(presenter, primaryAccount, userPrefs);
                    } catch (AccountCreationException exception) {
                        String message = exception.getMessage();
                        // An authentication cause is replaced by a localized message. Any other
                        // failure shows the exception's own message, which may be null because
                        // ErrorMessageModel accepts a null message.
                        if (exception.getCause() instanceof VtAuthenticationException) {
                            message = SplashPresenter.getAppContext(presenter).getString(R.string.error_account_creation_message);
                        }

                        String errorTitle = SplashPresenter.getAppContext(presenter).getString(R.string.error_account_creation_title);
                        Intrinsics.checkExpressionValueIsNotNull(errorTitle, "appContext.getString(R.s…r_account_creation_title)");
                        return Optional.of(new SplashPresenter.ErrorMessageModel(errorTitle, message));
                    }

                    UserSessionManager sessionManager = SplashPresenter.getAppState(presenter);
                    Intrinsics.checkExpressionValueIsNotNull(primaryAccountName, "loginAccountName");
                    // This is reached only when every check above has passed. The session is
                    // registered under the account name taken from the intent.
                    sessionManager.addSession(primaryAccountName);
                    return Optional.absent();
                }
            case 1:
                String accountName = SplashPresenter.getIntent(presenter).getStringExtra("account_name");
                IUserSession session = SplashPresenter.getAppState(presenter).findSessionByAccountName(accountName);
                UserSessionManager appState = SplashPresenter.getAppState(presenter);
                if (session == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                // The named session must already exist, since a null lookup throws a
                // NullPointerException. With restart_services set, the same session also becomes
                // the background session.
                appState.switchForegroundSession(session);
                boolean restartServices = SplashPresenter.getIntent(presenter).getBooleanExtra("restart_services", false);
                if (restartServices) {
                    SplashPresenter.getAppState(presenter).switchBackgroundSession(session);
                }
                break;
            case 2:
                // This last case has no break and simply reaches the shared return of absent.
                // createOffDuty defaults to false when the extra is missing.
                ArrayList sessionsLoggedOut = SplashPresenter.getIntent(presenter).getParcelableArrayListExtra("accounts_logged_out");
                Intrinsics.checkExpressionValueIsNotNull(sessionsLoggedOut, "intent.getParcelableArra…XTRA_ACCOUNTS_LOGGED_OUT)");
                boolean createOffDuty = SplashPresenter.getIntent(presenter).getBooleanExtra("create_off_duty_on_logout", false);
                SplashPresenter.getAppState(presenter).logoutAccounts(sessionsLoggedOut, createOffDuty);
        }

        return Optional.absent();
    }

    AccountLoginCallable(SplashPresenter presenter) {
        this.presenter = presenter;
    }
}
