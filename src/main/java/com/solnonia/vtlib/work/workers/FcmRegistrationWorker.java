/*
 * Sends the current messaging token to the server for each account that has not yet stored it.
 * doWork compares the token with each account's GCM_REGISTRATION_ID user data and registers it
 * through MessagingTokenApi where they differ. It writes the token back to the account only after
 * a successful call, so a later run skips accounts already done. One failed account makes the
 * result retry, while the other accounts are still processed.
 */
package com.solnonia.vtlib.work.workers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api.MessagingTokenApi;

import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.impl.MessagingToken;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FcmRegistrationWorker extends Worker {

    public static final FcmRegistrationWorkerCompanion companion = new FcmRegistrationWorkerCompanion(null);
    private final AccountStore accountGeneral;
    private final AccountManager accountManager;
    private final MessagingTokenApi messagingTokenApi;
    private final String token;
    private static final String TAG = FcmRegistrationWorker.class.getSimpleName();

    public FcmRegistrationWorker(Context appContext, WorkerParameters workerParams, AccountStore accountGeneral, AccountManager accountManager, MessagingTokenApi messagingTokenApi, String token) {
        super(appContext, workerParams);
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");
        Intrinsics.checkParameterIsNotNull(workerParams, "workerParams");
        Intrinsics.checkParameterIsNotNull(accountGeneral, "accountGeneral");
        Intrinsics.checkParameterIsNotNull(accountManager, "accountManager");
        Intrinsics.checkParameterIsNotNull(messagingTokenApi, "messagingTokenApiRequest");
        Intrinsics.checkParameterIsNotNull(token, "token");
        this.accountGeneral = accountGeneral;
        this.accountManager = accountManager;
        this.messagingTokenApi = messagingTokenApi;
        this.token = token;
    }

    /**
     * Builds a MessagingToken of type "gcm" for the account's user id and sends it with putModel.
     * Any exception is logged and turned into false, so one account's error cannot end the loop in
     * doWork.
     */
    private final boolean registerToken(Account account) {
        boolean success = false;
        String tag = TAG;
        Object[] args = new Object[]{account.name};
        String message = String.format("Sending GCM token for account '%s': ", Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(message, "java.lang.String.format(format, *args)");
        Log.d(tag, message);

        try {
            long userId = accountGeneral.getUserId(account);
            MessagingToken token = new MessagingToken(this.token, "gcm", userId);
            messagingTokenApi.putModel(account, token);
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "Error registering GCM token with SolnoNia server:", (Throwable) e);
        }

        return success;
    }

    @Override
    public Result doWork() {
        Result result;
        // With no token there is nothing to send, so the work succeeds without touching any
        // account.
        if (TextUtils.isEmpty(this.token)) {
            result = Result.success();
            Intrinsics.checkExpressionValueIsNotNull(result, "Result.success()");
            return result;
        } else {
            Account[] accounts = accountGeneral.getAccounts();
            // Stays true unless a registration fails; with no accounts the loop does nothing and
            // the work succeeds.
            boolean success = true;

            for (Account account : accounts) {
                String storedToken = this.accountManager.getUserData(account, "GCM_REGISTRATION_ID");
                // areEqual handles null, so an account with no stored id counts as different and
                // is registered.
                if (!(Intrinsics.areEqual((Object) this.token, (Object) storedToken))) {
                    if (registerToken(account)) {
                        this.accountManager.setUserData(account, "GCM_REGISTRATION_ID", this.token);
                    } else {
                        // For example, with two accounts where one already holds the token and the
                        // other's call fails, only the second one is sent again on retry.
                        success = false;
                    }
                }
            }

            if (success) {
                result = Result.success();
                Intrinsics.checkExpressionValueIsNotNull(result, "Result.success()");
            } else {
                result = Result.retry();
                Intrinsics.checkExpressionValueIsNotNull(result, "Result.retry()");
            }

            return result;
        }
    }

    public static final class FcmRegistrationWorkerCompanion {

        private FcmRegistrationWorkerCompanion() {
        }

        public FcmRegistrationWorkerCompanion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
