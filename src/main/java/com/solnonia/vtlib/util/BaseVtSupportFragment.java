/*
 * List-fragment counterpart of the session-aware base class. onAttach caches the app component,
 * the application context, the foreground session and its last sync id, and onCreate passes the
 * component to the injectComponent hook. Unlike the other base class, it gets the session manager
 * through the application companion using the stored context, and it registers no preference
 * listener. Getters throw an uninitialized-property exception if used before onAttach.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.Bundle;

import app.di.component.AppComponent;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseVtSupportFragment extends androidx.fragment.app.ListFragment {

    private Context appContext;
    private IUserSession userSession;
    private long userServerId;

    /**
     * Subclasses must implement this; onDestroyView calls it each time the view hierarchy is torn
     * down.
     */
    public abstract void _$_clearFindViewByIdCache();

    private AppComponent appComponent;

    public final AppComponent getAppComponent() {
        AppComponent component = this.appComponent;
        if (component == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }
        return component;
    }

    public final Context getAppContext() {
        Context context = this.appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
        }
        return context;
    }

    public final IUserPreferenceUtil getUserPrefs() {
        IUserSession session = this.userSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }
        return session.getUserPreferenceUtil();
    }

    /**
     * Returns 0 until onAttach has run, with no uninitialized check.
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

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        this.appComponent = VtApplication.Companion.getApplication().getAppComponent();
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        this.appContext = applicationContext;
        VtApplication.Companion companion = VtApplication.Companion;
        Context storedContext = this.appContext;
        if (storedContext == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appContext");
        }
        // Looks up the session manager from the stored application context rather than from the
        // component; requireForegroundSession then supplies the session that the getters read.
        UserSessionManager sessionManager = companion.getApplicationState(storedContext);
        this.userSession = sessionManager.requireForegroundSession();
        // Needs the userSession set on the previous line, because getUserPrefs reads it.
        this.userServerId = this.getUserPrefs().getLastSyncId();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent component = this.appComponent;
        if (component == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appComponent");
        }
        // onAttach always precedes onCreate in the fragment lifecycle, so the component is set
        // here; subclasses override the hook to pull in dependencies.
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
        // Hands the fragment to the app's reference watcher, found through the stored application
        // context.
        companion.getRefWatcher(context).watch(this);
    }

    protected void injectComponent(AppComponent appComponent) {
        Intrinsics.checkParameterIsNotNull(appComponent, "appComponent");
    }

    public final IHosAlgorithm getHosAlgorithm() {
        IUserSession session = this.userSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userSession");
        }

        return session.getHosAlgorithm();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super, so a subclass's view cache is cleared whenever the view is destroyed,
        // even while the fragment instance lives on.
        this._$_clearFindViewByIdCache();
    }
}
