/*
 * A Dagger members injector that fills three DriverAuthenticationDialog fields from providers: the
 * permission checker into userUtils, the account store into accountGeneral, and the login session
 * fetcher into serverAuthenticator. The static inject methods each set one field and need no
 * injector instance.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.authentication.authenticator.LoginSessionFetcher;
import com.solnonia.vtlib.util.UserPermissionChecker;

import javax.inject.Provider;

public final class DriverAuthenticationDialogMembersInjector implements dagger.MembersInjector<DriverAuthenticationDialog> {
    /**
     * One provider per injected field; each is queried again on every injectMembers call, so
     * whether instances are shared depends on how the providers are scoped.
     */
    private final Provider<UserPermissionChecker> userPermissionCheckerProvider;
    private final Provider<AccountStore> accountStoreProvider;
    private final Provider<LoginSessionFetcher> loginSessionFetcherProvider;

    public DriverAuthenticationDialogMembersInjector(Provider<UserPermissionChecker> userPermissionCheckerProvider,
            Provider<AccountStore> accountStoreProvider,
            Provider<LoginSessionFetcher> loginSessionFetcherProvider) {
        this.userPermissionCheckerProvider = userPermissionCheckerProvider;
        this.accountStoreProvider = accountStoreProvider;
        this.loginSessionFetcherProvider = loginSessionFetcherProvider;
    }

    public static void injectUserUtils(DriverAuthenticationDialog instance, UserPermissionChecker userPermissionChecker) {
        instance.userUtils = userPermissionChecker;
    }

    public static void injectAuthenticationSession(DriverAuthenticationDialog instance, AccountStore accountStore) {
        instance.accountGeneral = accountStore;
    }

    public static void injectAuthenticator(DriverAuthenticationDialog instance, LoginSessionFetcher loginSessionFetcher) {
        instance.serverAuthenticator = loginSessionFetcher;
    }

    @Override
    public void injectMembers(DriverAuthenticationDialog instance) {
        // Each provider's get runs once per injection, in the order userUtils, accountGeneral,
        // serverAuthenticator; an exception from a provider leaves the later fields unset.
        injectUserUtils(instance, userPermissionCheckerProvider.get());
        injectAuthenticationSession(instance, accountStoreProvider.get());
        injectAuthenticator(instance, loginSessionFetcherProvider.get());
    }
}
