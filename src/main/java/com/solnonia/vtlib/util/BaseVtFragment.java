/*
 * Base class for fragments that need the app's dependency component and the current user's
 * session. onAttach fills all cached references in a fixed order, from the application context
 * down to the foreground session and its last sync id. onCreate then hands the component to the
 * injectComponent hook for subclasses. Getters throw an uninitialized-property exception if read
 * before onAttach has run. While resumed, the fragment listens for user preference changes; once
 * its activity exists it applies the keep-screen-on preference, and on destroy it is handed to the
 * application's reference watcher.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.di.component.AppComponent;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.OnUserPreferenceChangeListener;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseVtFragment extends Fragment {

    /**
     * Created once per fragment so the instance added in onResume is the same one removed in
     * onPause.
     */
    private final OnUserPreferenceChangeListener userPrefChangeListener = (OnUserPreferenceChangeListener) new DriverLogsPreferenceListener(this);
    private UserSessionManager appState;
    private AppComponent appComponent;
    private Context appContext;
    private HosAccountProperties acctPropUtils;
    private IUserSession userSession;
    /**
     * Zero until onAttach copies the last sync id from the user's preferences.
     */
    private long userServerId;

    /**
     * Static accessors for a given fragment's appContext field; reading applies the same
     * uninitialized check as the instance getter.
     */
    public static final Context getAppContext(BaseVtFragment fragment) {
        Context appContext = fragment.appContext;
        if (appContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
        }

        return appContext;
    }

    public static final void setAppContext(BaseVtFragment fragment, Context appContext) {
        fragment.appContext = appContext;
    }

    public final HosAccountProperties getAcctPropUtils() {
        HosAccountProperties acctPropUtils = this.acctPropUtils;
        if (acctPropUtils == null) {
            Intrinsics.throwUninitializedPropertyAccessException("acctPropUtils");
        }

        return acctPropUtils;
    }

    public final AppComponent getAppComponent() {
        AppComponent appComponent = this.appComponent;
        if (appComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }

        return appComponent;
    }

    public final Context getAppContext() {
        Context appContext = this.appContext;
        if (appContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
        }

        return appContext;
    }

    public final UserSessionManager getAppState() {
        UserSessionManager appState = this.appState;
        if (appState == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appState");
        }

        return appState;
    }

    /**
     * Each session-derived getter reads through userSession, so all of them fail the same way
     * before onAttach and reflect whichever session onAttach captured.
     */
    public final IHosAlgorithm getHosAlg() {
        IUserSession session = this.userSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }

        return session.getHosAlgorithm();
    }

    public final IHosAlgUpdateManager getHosAlgUpdateManager() {
        IUserSession session = this.userSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }

        return session.getHosAlgUpdateManager();
    }

    public final IUserPreferenceUtil getUserPrefs() {
        IUserSession session = this.userSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }

        return session.getUserPreferenceUtil();
    }

    /**
     * Has no check, so it returns 0 before onAttach instead of throwing.
     */
    public final long getUserServerId() {
        return this.userServerId;
    }

    public final IUserSession getUserSession() {
        IUserSession session = this.userSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }

        return session;
    }

    public final String getUsername() {
        IUserSession session = this.userSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }

        return session.getUsername();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppHelper helper = AppHelper.INSTANCE;
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        // Runs only once the activity exists because it changes the activity window's flags;
        // getUserPrefs needs the session that onAttach set.
        helper.applyKeepScreenOn(activity, this.getUserPrefs());
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        // Stores the application context rather than the passed one, so the cached reference is
        // not the attaching activity.
        this.appContext = applicationContext;
        this.appComponent = VtApplication.Companion.getApplication().getAppComponent();
        AppComponent component = this.appComponent;
        if (component == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }

        UserSessionManager applicationState = component.getApplicationState();
        Intrinsics.checkExpressionValueIsNotNull(applicationState, "appComponent.applicationState");
        this.appState = applicationState;
        AppComponent accountComponent = this.appComponent;
        if (accountComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }

        HosAccountProperties accountPropertyUtil = accountComponent.getAccountPropertyUtil();
        Intrinsics.checkExpressionValueIsNotNull(accountPropertyUtil, "appComponent.accountPropertyUtil");
        this.acctPropUtils = accountPropertyUtil;
        UserSessionManager state = this.appState;
        if (state == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appState");
        }

        // Must follow the appState assignment. The next line in turn needs userSession to be set,
        // because getUserPrefs reads it.
        this.userSession = state.requireForegroundSession();
        this.userServerId = this.getUserPrefs().getLastSyncId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent component = this.appComponent;
        if (component == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }

        // The fragment lifecycle runs onAttach before onCreate, so appComponent is already set
        // here. Subclasses override injectComponent to take their dependencies.
        this.injectComponent(component);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VtApplication.Companion companion = VtApplication.Companion;
        Context context = this.appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
        }

        // Passes the destroyed fragment to the app's reference watcher, which is looked up through
        // the appContext stored in onAttach.
        companion.getRefWatcher(context).watch(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so preference changes reach the listener only
        // while the fragment is resumed.
        this.getUserPrefs().removeChangeListener(this.userPrefChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getUserPrefs().addChangeListener(this.userPrefChangeListener);
    }

    /**
     * The default hook does nothing beyond the null check. Overrides run during onCreate, before
     * the fragment's views are created.
     */
    protected void injectComponent(AppComponent applicationComponent) {
        Intrinsics.checkParameterIsNotNull(applicationComponent, "applicationComponent");
    }
}
