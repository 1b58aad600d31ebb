/*
 * Each broadcast first has the receiver's three fields filled from the application component, then
 * reads the app's stored accounts and the system accounts. Each stored account with no exact name
 * match among the system accounts is collected, logged with a warning and passed to removeSession
 * by name. An IllegalStateException thrown anywhere in that work ends it with an error log, and
 * any sessions already removed stay removed.
 */
package com.solnonia.vtlib.broadcast_receiver;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.IVtAccount;
import com.solnonia.vtlib.provider.dao.AccountProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

/**
 * AccountRemovedReceiver checks the stored app accounts against the system accounts and, for every app account
 * that no longer has a matching system account, tells the session manager that the account has been removed.
 */
public final class AccountRemovedReceiver extends BroadcastReceiver {
    /**
     * Holds no members.
     */
    public static final Companion Companion = new Companion(null);
    private static final String TAG = AccountRemovedReceiver.class.getSimpleName();

    /**
     * Public so the members injector can assign them. They stay null until onReceive injects them.
     */
    public AccountProvider loggedInUserDbHelper;
    public AccountStore accountGeneral;
    public UserSessionManager appState;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");

        // The system creates the receiver instance, so its fields are filled here on every
        // broadcast before they are used.
        VtApplication.Companion.getInstance().getAppComponent().injectAccountRemovedReceiver(this);
        try {
            AccountProvider accountProvider = loggedInUserDbHelper;
            if (accountProvider == null) {
                // Throws an exception naming the missing field, so the throw on the next line is
                // never reached.
                Intrinsics.throwUninitializedPropertyAccessException("loggedInUserDbHelper");
                throw null;
            }
            List<IVtAccount> accounts = accountProvider.getAuthority();
            if (accounts.isEmpty()) {
                // With no stored accounts there is nothing to compare, and the method returns
                // before accountGeneral is checked.
                return;
            }
            if (accountGeneral == null) {
                Intrinsics.throwUninitializedPropertyAccessException("accountGeneral");
                throw null;
            }
            Account[] androidAccounts = accountGeneral.getAccounts();
            List<IVtAccount> removedAccountsList = new ArrayList<>();
            // A name match continues straight to the next stored account, so only accounts with no
            // match reach add. For example, stored [a, b] against system [a] gives [b].
            label65:
            for (IVtAccount vtAccount : accounts) {
                for (Account androidAccount : androidAccounts) {
                    // areEqual also handles null names, so two null names count as a match.
                    if (Intrinsics.areEqual((Object) vtAccount.getAccountName(), (Object) androidAccount.name)) {
                        continue label65;
                    }
                }
                removedAccountsList.add(vtAccount);
            }

            for (IVtAccount removeUserSession : removedAccountsList) {
                String tag = TAG;
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                Object[] paramsArray = new Object[]{removeUserSession.getAccountName()};
                String logMessage = String.format("Account %s has been removed.", Arrays.copyOf(paramsArray, paramsArray.length));
                Intrinsics.checkExpressionValueIsNotNull((Object) logMessage, "java.lang.String.format(format, *args)");
                Log.w(tag, logMessage);
                UserSessionManager userSessionManager = appState;
                // Checked inside the loop, so a missing appState only throws when there is at
                // least one account to remove.
                if (userSessionManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("appState");
                    throw null;
                }
                userSessionManager.removeSession(removeUserSession.getAccountName());
            }
        } catch (IllegalStateException ise) {
            Log.e(TAG, "Database connection closed. Did you login as a user in a different account?");
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
