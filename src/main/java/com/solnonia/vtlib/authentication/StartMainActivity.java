/*
 * Entry activity that chooses between AccountManager's add-account flow and going straight to
 * SplashActivity. onCreate loads helpers from the AppComponent, ends the process on an invalid
 * Knox setup, applies the theme and redirects to the EULA if it has not been accepted. onResume
 * either starts add-account or launches the splash. A finished login opens the splash directly or
 * first shows a SyncDialog, whose callbacks end in the splash or another add-account attempt.
 */
package com.solnonia.vtlib.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;

import app.shared.core.R;
import app.di.component.AppComponent;
import app.dialogs.NoNetworkDialog;
import app.sync.SyncDialog;
import app.request.ServerRequestType;
import app.request.SyncObjectType;

import com.solnonia.hvat.main_activity.SplashActivity;
import com.solnonia.vtlib.activities.EulaActivity;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.account.AccountStore;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.AppHelper;
import com.solnonia.vtlib.util.VehicleBusHelper;

import java.util.ArrayList;

public class StartMainActivity extends AppCompatActivity
        implements SyncDialog.SyncDialogListener,
                NoNetworkDialog.NoNetworkDialogListener {

    private String TAG = StartMainActivity.class.getSimpleName();
    private UserSessionManager appState;
    private VehicleBusHelper knoxHelper;
    private AccountStore accountHelper;
    private AccountManager accountManager;
    private VtDevicePreferences preferences;
    /**
     * Set from the is_add_codriver extra. When true, onResume always goes to addNewAccount, and
     * the flag is forwarded to both the authenticator and the splash.
     */
    private boolean addingCodriver = false;

    /**
     * launch_type 3 carries no account; launch_type 0 also passes the account name and the
     * co-driver flag.
     */
    private void launchSplash(final boolean withAccount, final String accountName) {
        final Intent intent = new Intent(this, SplashActivity.class);

        if (!withAccount) {
            intent.putExtra("launch_type", 3);
        } else {
            intent.putExtra("launch_type", 0);
            intent.putExtra("account_name", accountName);
            intent.putExtra("is_add_codriver", addingCodriver);
        }

        startActivity(intent);
        finish();
    }

    /**
     * True while a SyncDialog is attached under its class-name tag; onResume then returns early so
     * it starts no second login over the dialog.
     */
    private boolean hasLoginFragment() {
        return getSupportFragmentManager().findFragmentByTag(SyncDialog.Companion.getDialogClassName()) != null;
    }

    // On Knox devices, a found Knox property requires a UID prefix to be present.
    private boolean isKnoxDeviceValid() {
        if (!knoxHelper.isKnoxEnabled()) {
            return true;
        } else {
            // The three property names are tried in order and the first non-empty value wins; only
            // whether any value was found affects the result.
            String propertyValue = knoxHelper.getSystemProperty("net.knox.shareddevice.version");

            if (TextUtils.isEmpty(propertyValue)) {
                propertyValue = knoxHelper.getSystemProperty("net.knoxsso.version");
            }

            if (TextUtils.isEmpty(propertyValue)) {
                propertyValue = knoxHelper.getSystemProperty("sys.knox.bbcid");
            }

            return TextUtils.isEmpty(propertyValue) ||
                    !TextUtils.isEmpty(knoxHelper.getUidPrefix());
        }
    }

    private void launchSplashForUser(String accountName) {
        launchSplash(true, accountName);
    }

    /**
     * Null or empty messages are dropped; runOnUiThread lets callers on any thread show the toast.
     */
    private void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            runOnUiThread(() -> Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * These dialog callbacks all restart the add-account flow.
     */
    @Override
    public void onNeutralClick(final DialogFragment dialog) {
        addNewAccount();
    }

    @Override
    public void onRetry(final DialogFragment dialog) {
        addNewAccount();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        final AppComponent appComponent = VtApplication.instance.getAppComponent();
        knoxHelper = appComponent.getVehicleBusHelper();
        accountHelper = appComponent.getAccountStore();
        accountManager = appComponent.getAccountManager();
        preferences = appComponent.getDevicePrefs();

        // An invalid Knox setup ends the whole process, not only this activity.
        if (!isKnoxDeviceValid()) {
            finish();
            Process.killProcess(Process.myPid());
        }

        appState = VtApplication.Companion.getUserSessionManager(this);

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            addingCodriver = extras.getBoolean("is_add_codriver", false);
        }

        // The theme and font style are applied here, before any view is inflated, so that they
        // take effect.
        AppHelper.INSTANCE.applySessionScreenPolicy(this, appState.getForegroundSession());
        setTheme(preferences.getThemeResId());
        getTheme().applyStyle(preferences.getFontStyleResId(), true);

        // When the Knox helper says the EULA need not be shown, it is marked accepted so that the
        // check below passes.
        if (!knoxHelper.shouldShowEula()) {
            preferences.setEulaAccepted(true);
        }

        if (!preferences.getEulaAccepted()) {
            startActivity(new Intent(this, EulaActivity.class));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final IUserSession foregroundSession = appState.getForegroundSession();

        if (hasLoginFragment()) {
            return;
        }

        // Login is started if there is no foreground session, the request is for a co-driver, or
        // there are no logged-in sessions. Otherwise the splash opens with launch_type 3, and the
        // username passed in is not used.
        if (foregroundSession == null || addingCodriver || appState.getLoggedInSessions().isEmpty()) {
            addNewAccount();
        } else {
            launchSplash(false, foregroundSession.getUsername());
        }
    }

    @Override
    public void onSyncCancelled(final ArrayList<Account> accountList) {
        addNewAccount();
    }

    @Override
    public void onSyncComplete(final ArrayList<Account> accountList) {
        // Both handlers expect a non-empty list and open the splash for its first account.
        launchSplashForUser(accountList.get(0).name);
    }

    @Override
    public void onSyncDismissed(final ArrayList<Account> accountList) {
        launchSplashForUser(accountList.get(0).name);
    }

    private void startIncrementalSync(final Account account) {
        // The flag is set to "false" so sync is enabled only on an account's first login. Any
        // value other than "true", null included, counts as not first.
        if (isFirstLogin(account)) {
            accountManager.setUserData(account, "SOLNONIA_FIRST_LOGIN", "false");
            accountHelper.enableSync(account);
        }

        final SyncDialog syncDialog = SyncDialog.Companion.newInstance(
                account,
                ServerRequestType.INCREMENTAL_SYNC,
                SyncObjectType.USER_PREFERENCE,
                false,
                true,
                true
        );

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(syncDialog, SyncDialog.Companion.getDialogClassName());
        // commitAllowingStateLoss lets the dialog be added after the state is saved.
        // executePendingTransactions attaches it at once, so hasLoginFragment sees it immediately.
        fragmentTransaction.commitAllowingStateLoss();

        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void onUpdate(final DialogFragment dialog) {
        addNewAccount();
    }

    private void addNewAccount() {
        final String accountType = getResources().getString(R.string.account_type);
        final Bundle options = new Bundle();

        options.putBoolean("IS_ADDING_CODRIVER", addingCodriver);

        // Passing this activity lets AccountManager launch the authenticator's login screen
        // itself; with a null handler, the callback runs on the main thread.
        accountManager.addAccount(accountType, "Full access", null, options, this, accountFuture -> {
            Account account;

            try {
                final Bundle bundle = accountFuture.getResult();
                Log.d(TAG, "AddNewAccount Bundle is " + bundle);
                String accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                // LOGIN_WITHOUT_SYNC skips the SyncDialog and opens the splash directly; if the
                // named account is not found, nothing further happens.
                final boolean loginWithoutSync = bundle.getBoolean("LOGIN_WITHOUT_SYNC", false);
                account = accountHelper.findAccountByName(accountName);

                if (account != null) {
                    if (loginWithoutSync) {
                        launchSplashForUser(account.name);
                    } else {
                        startIncrementalSync(account);
                    }
                }
            } catch (OperationCanceledException e) {
                finish();
            } catch (Exception e) {
                Log.e(TAG, "authenticateOrAddNewAccount: ", e);
                showToast(e.getMessage());
            }
        }, null);
    }

    private boolean isFirstLogin(final Account user) {
        final String value = accountManager.getUserData(user, "SOLNONIA_FIRST_LOGIN");
        return "true".equals(value);
    }

    @Override
    public void onContinueWithoutNetwork(final DialogFragment dialog, final String accountName) {
        launchSplashForUser(accountName);
    }
}
