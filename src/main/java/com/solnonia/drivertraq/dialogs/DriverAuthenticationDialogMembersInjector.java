package com.solnonia.drivertraq.dialogs;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.authentication.authenticator.LoginSessionFetcher;
import com.solnonia.vtlib.util.UserPermissionChecker;

/**
 * Static field setters. The method names differ from the fields: injectAuthenticationSession sets
 * accountGeneral, and injectAuthenticator sets serverAuthenticator.
 */
public final class DriverAuthenticationDialogMembersInjector implements dagger.MembersInjector<DriverAuthenticationDialog> {

    public static void injectUserUtils(DriverAuthenticationDialog instance, UserPermissionChecker userPermissionChecker) {
        instance.userUtils = userPermissionChecker;
    }

    public static void injectAuthenticationSession(DriverAuthenticationDialog instance, AccountStore accountStore) {
        instance.accountGeneral = accountStore;
    }

    public static void injectAuthenticator(DriverAuthenticationDialog instance, LoginSessionFetcher loginSessionFetcher) {
        instance.serverAuthenticator = loginSessionFetcher;
    }

    /**
     * Does nothing; the fields are set only through the static inject methods.
     */
    @Override
    public void injectMembers(DriverAuthenticationDialog instance) {
    }
}
