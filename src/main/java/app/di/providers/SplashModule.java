/*
 * Static builders for the splash screen. One wraps eleven dependencies into a SplashPresenter
 * returned as a SplashLoader; the other reads the launching Intent from the host of a
 * SplashScreenFragment.
 */
package app.di.providers;

import android.content.Context;
import android.content.Intent;

import app.rx.SchedulerProvider;

import com.solnonia.hvat.main_activity.SplashLoader;
import com.solnonia.hvat.main_activity.SplashPresenter;
import com.solnonia.hvat.main_activity.SplashScreenFragment;
import com.solnonia.hvat.main_activity.SplashView;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.util.HosAccountProperties;
import com.solnonia.vtlib.util.UserPermissionChecker;

public abstract class SplashModule {

  static SplashLoader provideSplashPresenter(
    SplashView presenter,
    Intent intent,
    UserSessionManager app,
    AccountStore authentication,
    UserPermissionChecker userUtils,
    AccountCreator authManager,
    Context context,
    HosAccountProperties util,
    UserPreferenceProvider storageB,
    VtDevicePreferences preferences,
    SchedulerProvider message
  ) {
    // The SplashView arrives as the parameter named presenter and becomes the first constructor
    // argument; the remaining arguments keep their received order.
    return new SplashPresenter(presenter, intent, app, authentication,
      userUtils, authManager, context, util, storageB, preferences, message);
  }

  static Intent provideActivityIntent(SplashScreenFragment activity) {
    // Requires the fragment to have a host at call time, since a null from getActivity() makes
    // getIntent() throw NullPointerException.
    return activity.getActivity().getIntent();
  }

}
