/*
 * Hosts the login fragment and reports the outcome to the AccountAuthenticatorResponse carried in
 * its launch intent. onCreate reads that response and the co-driver and add-account flags, adds
 * the AuthenticatorFragment once, and requests location and storage permissions. A successful
 * onAuthResult stores the intent's extras as the login result and finishes. finish then sends that
 * bundle to the response, or sends a cancel error when no result was set.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.permission.Permission;
import app.permission.PermissionHelper;

import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;

/**
 * Hosts the login screen and returns the login result to the account authenticator.
 */
public final class AuthenticatorActivity extends AppCompatActivity
        implements AuthenticatorPresenter.AuthResultListener {

    private final String TAG = AuthenticatorActivity.class.getSimpleName();
    /**
     * Null when the launch intent carried no authenticator response; finish clears it so the
     * result is delivered at most once.
     */
    private AccountAuthenticatorResponse accountResponse;
    private UserSessionManager appState;
    private boolean addingCodriver;
    private boolean addingAccount;
    private Bundle loginResult;
    private PermissionHelper permissionHelper;
    private final int permissionRequestCode = 1;

    public final void setLoginResult(Bundle result) {
        loginResult = result;
    }

    /**
     * Override Activity.finish() to return information back to the AccountAuthenticator.
     */
    @Override
    public void finish() {
        // With no login result, for example when the user backs out or permissions are denied, the
        // caller gets ERROR_CODE_CANCELED.
        if (accountResponse != null) {
            if (loginResult != null) {
                accountResponse.onResult(loginResult);
            } else {
                accountResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
        }

        accountResponse = null;

        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserSessionManager ast = VtApplication.Companion.getInstance().getAppComponent().getApplicationState();
        appState = ast;

        accountResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

        if (accountResponse != null) {
            // Tells AccountManager that the request is still being handled while this screen is
            // open.
            accountResponse.onRequestContinued();
        }

        addingCodriver = getIntent().getBooleanExtra("IS_ADDING_CODRIVER", false);
        addingAccount = getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        String loginType = getIntent().getStringExtra("AUTH_TYPE");

        // Defaults to the same "Full access" auth type that StartMainActivity requests.
        if (loginType == null) {
            loginType = "Full access";
        }

        AuthenticatorFragment loginFragment;

        // A fragment is added only when the content container is empty, so a recreated activity
        // keeps its restored fragment instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            loginFragment = AuthenticatorFragment.Companion.newInstance(loginType, addingCodriver);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(android.R.id.content, loginFragment);
            fragmentTransaction.commit();
        }

        permissionHelper = new PermissionHelper(this);
        // If the permissions are denied, AuthenticatorPermissionListener finishes this activity,
        // which sends the cancel error above.
        permissionHelper.requestPermissions(new Permission[] {Permission.Location, Permission.Storage}, permissionRequestCode, new AuthenticatorPermissionListener(this));
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When a foreground session and logged-in sessions already exist and this is a plain
        // add-account request rather than a co-driver one, login is skipped and SplashActivity
        // opens with launch_type 3.
        if (appState.getForegroundSession() != null && addingAccount && !addingCodriver && !appState.getLoggedInSessions().isEmpty()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("launch_type", 3);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onAuthResult(int resultCode, Intent intent) {
        // Any other code is ignored and the login screen stays open.
        if (resultCode == Activity.RESULT_OK) {
            finishLogin(intent);
        }

    }

    private void finishLogin(Intent intent) {
        Log.d(TAG, "> finishLogin");
        Bundle bundle = intent.getExtras();
        setLoginResult(bundle);
        // -1 is the value of Activity.RESULT_OK.
        setResult(-1, intent);
        finish();
    }

    /**
     * Companion for [AuthenticatorActivity].
     */
    public static final class Companion {
        private Companion() {
        }

    }

    public static final Companion Companion = new Companion();
}
