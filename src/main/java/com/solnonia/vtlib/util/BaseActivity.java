package com.solnonia.vtlib.util;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.MenuIds;
import app.R;
import app.di.component.AppComponent;
import app.dialogs.LogoutDialogFragment;
import app.sync.SyncDialog;

import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base of the app's screens: it takes the application component, the app state and the foreground
 * session when created, applies the device's theme, font style, day/night mode and language, and
 * shows the action bar menu (vehicle bus indicator, refresh, settings, logout) with Up. Logout asks
 * for confirmation, syncs the accounts and hands them to the splash screen.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements LogoutDialogFragment.OnLogoutConfirmListener, SyncDialog.SyncDialogListener {
    private AppComponent appComponent;
    private UserSessionManager appState;
    private HosAccountProperties acctPropUtils;
    private IUserSession userSession;
    private Toolbar toolbar;
    private boolean vbusIndicatorShown;
    private boolean offDutyOnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The component, the session and the theme must be ready before super.onCreate, which
        // restores fragments that read them.
        this.appComponent = VtApplication.Companion.getInstance().getAppComponent();
        this.appState = appComponent.getApplicationState();
        this.acctPropUtils = appComponent.getAccountPropertyUtil();
        this.userSession = appState.getCurrentForegroundSession();
        applyTheme();
        applyLanguage();
        super.onCreate(savedInstanceState);
        injectComponent(appComponent);
        // The up arrow comes from the theme's action bar style: asking for the action bar here would
        // add the window's content before subclasses such as the lock screen request their features.
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (userSession != null) {
            AppHelper.INSTANCE.applyKeepScreenOn(this, getUserPrefs());
        }
        showVbusConnectionBar();
    }

    /**
     * Subclasses override this to take what they need from the component; it runs in onCreate.
     */
    protected void injectComponent(AppComponent applicationComponent) {
    }

    private void applyTheme() {
        VtDevicePreferences devicePrefs = appComponent.getDevicePrefs();
        // 0 lets the theme follow the time of day, 1 keeps the day theme.
        AppCompatDelegate.setDefaultNightMode(devicePrefs.isDayNightModeAutoEnabled() ? 0 : 1);
        setTheme(devicePrefs.getThemeResId());
        getTheme().applyStyle(devicePrefs.getFontStyleResId(), true);
    }

    /**
     * Applies the app language, or the roadside screen language while in roadside inspection mode.
     */
    protected final void applyLanguage() {
        VtDevicePreferences devicePrefs = appComponent.getDevicePrefs();
        VtLanguage language = devicePrefs.isRoadsideInspectionMode() ? devicePrefs.getRoadsideScreenVtLanguage() : devicePrefs.getAppVtLanguage();
        Locale locale;
        switch (language) {
            case CANADA_FRENCH:
                locale = Locale.CANADA_FRENCH;
                break;
            case MEXICO_SPANISH:
                locale = new Locale("es", "MX");
                break;
            default:
                locale = Locale.US;
        }
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Shows the vehicle bus indicator in the action bar. Screens that must not show it override
     * this with an empty body.
     */
    protected void showVbusConnectionBar() {
        vbusIndicatorShown = true;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem vbusItem = menu.findItem(R.id.vbus_connection_indicator);
        if (vbusItem != null) {
            vbusItem.setVisible(vbusIndicatorShown);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(this, AppPreferencesActivity.class));
            return true;
        } else if (id == R.id.menu_logout) {
            validateLogout(userSession.getAccount());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the driver to confirm the logout of the account; onLogoutConfirm goes on from there.
     */
    protected final void validateLogout(Account account) {
        LogoutDialogFragment.Companion.newInstance(account).show(getSupportFragmentManager(), "LogoutDialog");
    }

    @Override
    public void onLogoutConfirm(DialogFragment fragment, ArrayList<Account> accounts, boolean goOffDuty) {
        this.offDutyOnLogout = goOffDuty;
        appState.startSyncLogout(accounts, this);
    }

    @Override
    public void onSyncComplete(ArrayList<Account> successfulAccounts) {
        appState.launchSplashAfterLogout(successfulAccounts, offDutyOnLogout);
    }

    @Override
    public void onSyncDismissed(ArrayList<Account> successfulAccounts) {
        appState.launchSplashAfterLogout(successfulAccounts, offDutyOnLogout);
    }

    /**
     * A cancelled sync leaves everyone logged in.
     */
    @Override
    public void onSyncCancelled(ArrayList<Account> successfulAccounts) {
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        this.toolbar = toolbar;
    }

    /**
     * The Toolbar set as action bar, or null while the theme's own action bar is used.
     */
    public final Toolbar getToolbar() {
        return toolbar;
    }

    public final AppComponent getAppComponent() {
        return appComponent;
    }

    public final UserSessionManager getAppState() {
        return appState;
    }

    public final Context getAppContext() {
        return getApplicationContext();
    }

    public final HosAccountProperties getAcctPropUtils() {
        return acctPropUtils;
    }

    /**
     * The foreground session when this screen was created; null when nobody is logged in.
     */
    public final IUserSession getUserSession() {
        return userSession;
    }

    public final IUserPreferenceUtil getUserPrefs() {
        return userSession.getUserPreferenceUtil();
    }

    public final IHosAlgorithm getHosAlg() {
        return userSession.getHosAlgorithm();
    }

    public final long getUserServerId() {
        return getUserPrefs().getLastSyncId();
    }
}
