package com.solnonia.vtlib.broadcast_receiver;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.provider.dao.AccountProvider;

import dagger.MembersInjector;

/**
 * Each method assigns one public field of the given receiver directly. The null checks in
 * AccountRemovedReceiver.onReceive fail if a setter was not called.
 */
public final class AccountRemovedReceiverMembersInjector {
    public static void injectLoggedInUserDbHelper(AccountRemovedReceiver instance, AccountProvider loggedInUserDbHelper) {
        instance.loggedInUserDbHelper = loggedInUserDbHelper;
    }

    public static void injectAccountGeneral(AccountRemovedReceiver instance, AccountStore accountGeneral) {
        instance.accountGeneral = accountGeneral;
    }

    public static void injectAppState(AccountRemovedReceiver instance, UserSessionManager appState) {
        instance.appState = appState;
    }
}
