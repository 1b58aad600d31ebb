/*
 * Drives the login screen. A submit first disposes any running login, so only one login runs at a
 * time. It then creates the account through AccountCreator on the io scheduler and receives the
 * outcome on the main thread. On success the view gets an intent holding the account's name and
 * type. A failure goes to AuthErrorHandler together with the account found under that name and
 * whether the entered password matched the stored one. onCredentialsEntered only checks the
 * password against AccountStore and makes no login call.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.StringRes;
import app.api.AccountPropertySync;
import app.rx.SchedulerProvider;

import com.google.common.base.Optional;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.HosAccountProperties;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

/**
 * Logs in through AccountCreator off the UI thread and hands the result or the error to the login view.
 */
public class AuthenticatorPresenter implements AuthenticationCallbacks {

    public interface AuthResultListener {
        void onAuthResult(int resultCode, Intent intent);
    }

    final String TAG = "AuthenticatorPresenter";
    final Context appContext;
    final LoginView authenticatorView;
    private final AccountCreator accountCreator;
    private final AccountStore accountStore;
    private final boolean isAddingAccount;
    private final SchedulerProvider schedulerProvider;
    /**
     * The running login; null when none runs. Disposing it drops any result or error that has not
     * yet reached the view.
     */
    private Disposable login;

    public AuthenticatorPresenter(Context context, AccountCreator accountCreator, AccountStore accountStore, AccountPropertySync accountPropertySync, HosAccountProperties accountProperties, boolean isAddingAccount, UserSessionManager sessionManager, LoginView loginView, VtDevicePreferences devicePreferences, SchedulerProvider schedulerProvider) {
        // The application context is kept rather than the given one, so the presenter does not
        // hold on to an Activity.
        this.appContext = context.getApplicationContext();
        this.accountCreator = accountCreator;
        this.accountStore = accountStore;
        this.isAddingAccount = isAddingAccount;
        this.authenticatorView = loginView;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public void onLoginCancelled() {
        // Clearing the field after disposing makes a second cancel do nothing.
        if (login != null) {
            login.dispose();
            login = null;
        }
    }

    /** Without network: a known account with the same stored password logs in without a sync. */
    @Override
    public void onCredentialsEntered(String username, String password) {
        if (accountStore.checkPassword(username, password)) {
            authenticatorView.showMessage(username);
        } else {
            authenticatorView.showError(appContext.getString(StringRes.account_creator_error_authentication));
        }
    }

    @Override
    public void onRegistrationSubmitted(String accountName, String password, String accountType, String authTokenType, boolean continueWithoutUpdate) {
        // Cancels an earlier submit so that two results cannot reach the view.
        onLoginCancelled();
        Account account = accountStore.findAccountByName(accountName);
        // account may be null when no account has this name. knownAccount is set only when the
        // entered password matches the stored one. Both are passed to the error handler.
        Account knownAccount = accountStore.checkPassword(accountName, password) ? account : null;
        authenticatorView.setLoading(true);
        // onErrorReturn turns any failure of addAccount into a value. The subscriber acts only on
        // a present result, so an absent one leaves loading as it is.
        login = Single.fromCallable(() -> addAccount(accountName, password, accountType, authTokenType))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .onErrorReturn(new AuthErrorHandler<Object, Object>(this, account, knownAccount, accountName))
                .subscribe(result -> {
                    if (result.isPresent()) {
                        authenticatorView.setLoading(false);
                        authenticatorView.onAuthResult(Activity.RESULT_OK, result.get());
                    }
                });
    }

    /**
     * Runs on the io thread; an exception from AccountCreator reaches the AuthErrorHandler passed
     * to onErrorReturn. The name and type extras are the keys an AccountManager result carries.
     */
    private Optional<Intent> addAccount(String accountName, String password, String accountType, String authTokenType) {
        Account account = accountCreator.addAccount(accountName, password, accountType, authTokenType);
        Intent intent = new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        // A login asked for by getAuthToken answers with the token.
        if (!isAddingAccount) {
            // peekAuthToken reads the cached token without a network call and gives null when none
            // is cached.
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, accountStore.getAccountManager().peekAuthToken(account, authTokenType));
        }
        return Optional.of(intent);
    }
}
