/*
 * Builds the login presenter and reads the launching intent of the activity that hosts an
 * AuthenticatorFragment.
 */
package app.di.providers;

import android.content.Context;
import android.content.Intent;

import app.api.AccountPropertySync;
import app.rx.SchedulerProvider;
import com.solnonia.vtlib.authentication.AuthenticationCallbacks;
import com.solnonia.vtlib.authentication.AuthenticatorFragment;
import com.solnonia.vtlib.authentication.AuthenticatorPresenter;
import com.solnonia.vtlib.authentication.LoginView;
import com.solnonia.vtlib.authentication.account.AccountCreator;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.HosAccountProperties;

public abstract class AuthActivityModule {
   /**
    * Every argument except the intent goes straight to AuthenticatorPresenter. The intent only
    * sets the adding-account flag, which the presenter takes sixth, between the account properties
    * and the session manager.
    */
   static AuthenticationCallbacks createAuthenticationActivity(Context context, AccountCreator accountCreator, AccountStore accountStore, AccountPropertySync accountPropertySync, HosAccountProperties accountProperties, UserSessionManager sessionManager, LoginView loginView, VtDevicePreferences devicePreferences, Intent intent, SchedulerProvider schedulerProvider) {
      boolean defaultValue = false;
      String extraKey = "IS_ADDING_ACCOUNT";
      boolean isAddingAccount;
      // A null intent and an intent without the IS_ADDING_ACCOUNT extra both yield false. Only an
      // intent carrying IS_ADDING_ACCOUNT=true yields true.
      if(intent != null) {
         isAddingAccount = intent.getBooleanExtra(extraKey, defaultValue);
      } else {
         isAddingAccount = false;
      }

      return new AuthenticatorPresenter(context, accountCreator, accountStore, accountPropertySync, accountProperties, isAddingAccount, sessionManager, loginView, devicePreferences, schedulerProvider);
   }

   /**
    * The fragment must have a host activity when this is called. Unlike
    * createAuthenticationActivity, a null intent from here is not tolerated:
    * AuthActivityIntentFactory rejects it.
    */
   static Intent getActivityIntent(AuthenticatorFragment fragment) {
      return fragment.getActivity().getIntent();
   }
}
