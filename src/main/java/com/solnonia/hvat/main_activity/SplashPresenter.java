/*
 * Coordinates the splash screen. load runs AccountLoginCallable on the io scheduler and hands its
 * result to LoginResultConsumer on the main thread, which picks the next screen through
 * SplashView. The presenter owns the collaborators those helpers need and exposes them through
 * static accessors, because the helpers are separate classes that cannot read its private fields.
 * ErrorMessageModel carries the title and message of a failure back to the view.
 */
package com.solnonia.hvat.main_activity;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleObserver;

import app.common.core.R;
import app.rx.SchedulerProvider;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;

import kotlin.jvm.internal.Intrinsics;

public final class SplashPresenter implements SplashLoader, LifecycleObserver {

    /**
     * Holds the subscription from the first load call; a non-null value means loading has already
     * started.
     */
    private io.reactivex.disposables.Disposable disposable;
    private final SplashView view;
    private final Intent intent;
    private final UserSessionManager appState;
    private final AccountStore accountGeneral;
    private final UserPermissionChecker userUtils;
    private final AccountCreator accountCreator;
    private final Context appContext;
    private final HosAccountProperties accountPropertyUtil;
    private final UserPreferenceProvider userPrefsDbHelper;
    private final VtDevicePreferences devicePrefs;
    private final SchedulerProvider schedulerProvider;

    @Override
    public void load() {
        // Repeated load calls return early, so the intent is acted on only once per presenter,
        // even if the view calls load again.
        if (disposable != null) {
            return;
        }
        // fromCallable runs the callable only on subscription. subscribeOn puts that work on the
        // io scheduler, and observeOn brings the Optional back to the main thread for the view.
        disposable = io.reactivex.Observable.fromCallable(new AccountLoginCallable(this)).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(new LoginResultConsumer(this));
    }

    /**
     * Creates the extra account only when the login account's preferences enable notifications and
     * no session is current yet; otherwise it does nothing. The new account uses the account type
     * from resources and is labelled "Full access". AccountLoginCallable catches
     * AccountCreationException around this call.
     */
    private void ensureFullAccessAccount(Account account, IUserPreferenceUtil prefs) {
        if ((prefs.isNotificationsEnabled() && appState.getCurrentSession() == null)) {
            String accountType = appContext.getString(R.string.account_type);
            AccountCreator creator = accountCreator;
            Intrinsics.checkExpressionValueIsNotNull(accountType, "accountType");
            creator.addUnidentifiedDriverAccount(account, accountType, "Full access");
        }
    }

    public SplashPresenter(SplashView view, Intent intent, UserSessionManager appState, AccountStore accountGeneral, UserPermissionChecker userUtils, AccountCreator accountCreator, Context appContext, HosAccountProperties accountPropertyUtil, UserPreferenceProvider userPrefsDbHelper, VtDevicePreferences devicePrefs, SchedulerProvider schedulerProvider) {
        this.view = view;
        this.intent = intent;
        this.appState = appState;
        this.accountGeneral = accountGeneral;
        this.userUtils = userUtils;
        this.accountCreator = accountCreator;
        this.appContext = appContext;
        this.accountPropertyUtil = accountPropertyUtil;
        this.userPrefsDbHelper = userPrefsDbHelper;
        this.devicePrefs = devicePrefs;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * These static accessors give AccountLoginCallable and LoginResultConsumer, which are separate
     * classes, access to the presenter's private fields.
     */
    public static final UserSessionManager getAppState(SplashPresenter $this) {
        return $this.appState;
    }

    public static final AccountStore getAccountGeneral(SplashPresenter $this) {
        return $this.accountGeneral;
    }

    public static final HosAccountProperties getAccountPropertyUtil(SplashPresenter $this) {
        return $this.accountPropertyUtil;
    }

    public static final UserPreferenceProvider getUserPrefsDbHelper(SplashPresenter $this) {
        return $this.userPrefsDbHelper;
    }

    public static final UserPermissionChecker getUserUtils(SplashPresenter $this) {
        return $this.userUtils;
    }

    public static final Context getAppContext(SplashPresenter $this) {
        return $this.appContext;
    }

    public static final Intent getIntent(SplashPresenter $this) {
        return $this.intent;
    }

    public static final VtDevicePreferences getDevicePrefs(SplashPresenter $this) {
        return $this.devicePrefs;
    }

    public static final SplashView getView(SplashPresenter $this) {
        return $this.view;
    }

    /**
     * Static bridge that lets AccountLoginCallable invoke the private ensureFullAccessAccount.
     */
    public static final void ensureFullAccessAccount(SplashPresenter $this, Account account, IUserPreferenceUtil prefs) {
        $this.ensureFullAccessAccount(account, prefs);
    }

    /**
     * Value object for a failure shown through SplashView.showError. The title must be non-null,
     * the message may be null, and equality compares both fields.
     */
    public static final class ErrorMessageModel {

        private final String title;
        private final String message;

        @Override
        public String toString() {
            return "ErrorMessageModel(title=" + this.title + ", message=" + this.message + ")";
        }

        @Override
        public int hashCode() {
            String titleValue = this.title;
            // Null fields hash as 0, and the result is 31 times the title hash plus the message
            // hash. For example, title "A" (hash 65) with a null message gives 2015.
            int result = ((titleValue != null) ? titleValue.hashCode() : 0) * 31;
            String messageValue = this.message;
            return result + ((messageValue != null) ? messageValue.hashCode() : 0);
        }

        @Override
        public boolean equals(Object o) {
            // The same reference is equal and any other type is unequal; otherwise both fields are
            // compared with the null-safe areEqual.
            if (this != o) {
                if (o instanceof ErrorMessageModel) {
                    ErrorMessageModel other = (ErrorMessageModel) o;
                    if (!Intrinsics.areEqual(this.title, other.title) || !Intrinsics.areEqual(this.message, other.message)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            return true;
        }

        public final String getMessage() {
            return this.message;
        }

        public final String getTitle() {
            return this.title;
        }

        public ErrorMessageModel(String title, String message) {
            // A null title throws at construction; callers pass resource strings for it.
            Intrinsics.checkParameterIsNotNull(title, "title");
            this.title = title;
            this.message = message;
        }
    }
}
