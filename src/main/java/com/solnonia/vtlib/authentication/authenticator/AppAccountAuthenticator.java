/*
 * Answers AccountManager's requests for this app's account type. addAccount, updateCredentials and
 * a getAuthToken that finds no token each return an intent for AuthenticatorActivity rather than a
 * result. getAuthToken first takes a cached token, then tries a silent login with the stored
 * password, and falls back to that intent only when neither gives a token. accountStore and
 * loginSessionFetcher are injected after construction and must be set before any request arrives.
 * hasFeatures answers false for every feature, and editProperties throws.
 */
package com.solnonia.vtlib.authentication.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.vtlib.authentication.AuthenticatorActivity;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.exceptions.VtAuthenticationException;

import javax.inject.Inject;

/**
 * The account type's authenticator. New accounts are made on the login screen; a missing token is
 * renewed by logging in again with the stored password, else the login screen is asked for.
 */
public class AppAccountAuthenticator extends AbstractAccountAuthenticator {

    private static final String TAG = "AppAccountAuthenticator";

    private final Context context;

    /**
     * Set by injection after the constructor runs; null until then.
     */
    @Inject
    public AccountStore accountStore;

    @Inject
    public LoginSessionFetcher loginSessionFetcher;

    public AppAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = loginIntent(response, accountType, authTokenType);
        // Caller options are copied first, so the flag set next overrides an option of the same
        // name.
        if (options != null) {
            intent.putExtras(options);
        }
        // Marks this login as creating a new account rather than answering a token request.
        intent.putExtra("IS_ADDING_ACCOUNT", true);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        AccountManager am = accountStore.getAccountManager();
        String authToken = am.peekAuthToken(account, authTokenType);
        // A null or empty cached token leads to a login with the stored password, if one is
        // stored.
        if (TextUtils.isEmpty(authToken)) {
            String password = accountStore.getPassword(account);
            if (password != null) {
                try {
                    AuthSession session = loginSessionFetcher.login(account.name, password);
                    authToken = session.getSessionToken();
                    // The load balancer and cookie values are saved as user data on the account.
                    // The session token itself is returned in the result below.
                    am.setUserData(account, "LOAD_BALANCER_SESSION_TOKEN", session.getLoadBalancerSessionToken());
                    am.setUserData(account, "GENERIC_COOKIES_TOKEN", session.getGenericCookiesToken());
                } catch (VtAuthenticationException e) {
                    Log.w(TAG, "Stored credentials were refused", e);
                } catch (RuntimeException e) {
                    // Any other runtime failure is reported to AccountManager as a network error
                    // rather than as refused credentials.
                    throw new NetworkErrorException(e);
                }
            }
        }

        Bundle result = new Bundle();
        if (!TextUtils.isEmpty(authToken)) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            Intent intent = loginIntent(response, account.type, authTokenType);
            // The intent also names the account whose token is missing.
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // The token type itself serves as its label.
        return authTokenType;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, loginIntent(response, account.type, authTokenType));
        return result;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // No features are supported, so every query answers false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * The response travels in the intent so the login screen can send its result back to the
     * caller. The account type and token type say what the login is for.
     */
    private Intent loginIntent(AccountAuthenticatorResponse response, String accountType, String authTokenType) {
        Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("ACCOUNT_TYPE", accountType);
        intent.putExtra("AUTH_TYPE", authTokenType);
        return intent;
    }
}
