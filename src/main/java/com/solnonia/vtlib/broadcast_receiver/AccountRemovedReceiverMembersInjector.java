/*
 * Fills the receiver's three public fields for dependency injection. injectMembers takes one value
 * from each provider, in order: the account provider, the account store, then the session manager.
 * The static methods assign one field each, so a component can set fields one at a time.
 */
package com.solnonia.vtlib.broadcast_receiver;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.AccountProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountRemovedReceiverMembersInjector implements MembersInjector<AccountRemovedReceiver> {
    /**
     * get() is called on every injectMembers, so whether each receiver gets the same instance
     * depends on the provider's scope.
     */
    private final Provider<AccountProvider> loggedInUserDbHelperProvider;
    private final Provider<AccountStore> accountGeneralProvider;
    private final Provider<UserSessionManager> appStateProvider;

    public AccountRemovedReceiverMembersInjector(Provider<AccountProvider> loggedInUserDbHelperProvider,
            Provider<AccountStore> accountGeneralProvider,
            Provider<UserSessionManager> appStateProvider) {
        this.loggedInUserDbHelperProvider = loggedInUserDbHelperProvider;
        this.accountGeneralProvider = accountGeneralProvider;
        this.appStateProvider = appStateProvider;
    }

    /**
     * Plain assignment with no null check, so a null argument leaves the field null.
     */
    public static void injectLoggedInUserDbHelper(AccountRemovedReceiver instance, AccountProvider loggedInUserDbHelper) {
        instance.loggedInUserDbHelper = loggedInUserDbHelper;
    }

    public static void injectAccountGeneral(AccountRemovedReceiver instance, AccountStore accountGeneral) {
        instance.accountGeneral = accountGeneral;
    }

    public static void injectAppState(AccountRemovedReceiver instance, UserSessionManager appState) {
        instance.appState = appState;
    }

    @Override
    public void injectMembers(AccountRemovedReceiver instance) {
        injectLoggedInUserDbHelper(instance, loggedInUserDbHelperProvider.get());
        injectAccountGeneral(instance, accountGeneralProvider.get());
        injectAppState(instance, appStateProvider.get());
    }
}
