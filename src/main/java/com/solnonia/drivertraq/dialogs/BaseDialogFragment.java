/*
 * Base for the app's dialog fragments: when attached it takes the app component from the
 * application singleton and caches the application context, session manager, foreground user
 * session, last-sync user id and account properties for subclasses to read through final getters.
 * The lifecycle sets the order: onAttach fills the fields, onCreate then passes the component to
 * the injectComponent hook, and onActivityCreated sets the keyboard mode of the dialog window. On
 * destroy the fragment is passed to the application's ref watcher, and destroying the view clears
 * the view cache.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.di.component.AppComponent;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.util.HashMap;

public abstract class BaseDialogFragment extends DialogFragment {
   private long userServerId;
   private AppComponent appComponent;
   private Context appContext;
   private UserSessionManager appState;
   private IUserSession userSession;
   private HosAccountProperties acctPropUtils;
   private HashMap _$_findViewCache;

   public final Context getAppContext() {
      return this.appContext;
   }

   public final AppComponent getAppComponent() {
      return this.appComponent;
   }

   public final UserSessionManager getAppState() {
      return this.appState;
   }

   public final IUserSession getUserSession() {
      return this.userSession;
   }

   public final long getUserServerId() {
      return this.userServerId;
   }

   public final HosAccountProperties getAcctPropUtils() {
      return this.acctPropUtils;
   }

   /**
    * Goes through the session's update manager on every call instead of caching, so callers get
    * whichever algorithm the manager holds at that moment; before onAttach userSession is still
    * null and the call throws.
    */
   public final IHosAlgorithm getHosAlg() {
      return this.userSession.getHosAlgUpdateManager().getHosAlgorithm();
   }

   public final IHosAlgUpdateManager getHosAlgUpdateManager() {
      return this.userSession.getHosAlgUpdateManager();
   }

   public final IUserPreferenceUtil getUserPrefs() {
      return this.userSession.getUserPreferenceUtil();
   }

   /**
    * No-op hook for subclasses to inject their dependencies; it runs from onCreate, after onAttach
    * has set appComponent.
    */
   protected void injectComponent(AppComponent applicationComponent) {
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      Dialog dialog = this.getDialog();
      Window window = dialog.getWindow();
      if (window != null) {
         // Keyboard hidden by default, window resizes when it is shown
         window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      }

   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      Context applicationContext = context.getApplicationContext();
      this.appContext = applicationContext;
      this.appComponent = VtApplication.Companion.getInstance().getAppComponent();
      this.appState = this.appComponent.getApplicationState();
      this.userSession = this.appState.requireForegroundSession();
      // The user's server id is the preferences' last sync id, read once here and not refreshed
      // while the fragment stays attached.
      this.userServerId = this.userSession.getUserPreferenceUtil().getLastSyncId();
      this.acctPropUtils = this.appComponent.getAccountPropertyUtil();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.injectComponent(this.appComponent);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      VtApplication.Companion companion = VtApplication.Companion;
      // Relies on appContext from onAttach to get the ref watcher that this fragment is passed to.
      companion.getRefWatcher(this.appContext).watch(this);
   }

   public void _$_clearFindViewByIdCache() {
      // The cache may never have been created, so clearing is guarded against null.
      if (this._$_findViewCache != null) {
         this._$_findViewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this._$_clearFindViewByIdCache();
   }
}
