/*
 * Screen that hosts the roadside inspection start fragment and guards leaving it: back and the
 * toolbar home button both open a driver authentication dialog instead of closing, and only the
 * dialog's callback turns roadside inspection mode off, resets the roadside language to English
 * and closes the screen.
 */
package com.solnonia.drivertraq.logreview;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.ui.R;

import com.solnonia.drivertraq.dialogs.DriverAuthenticationDialog;
import com.solnonia.drivertraq.dialogs.DriverAuthenticationDialog.AuthenticationListener;
import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.util.BaseActivity;

public final class RoadsideInspectionStartActivity extends BaseActivity implements AuthenticationListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment fragment = RoadsideInspectionStartFragment.Companion.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, fragment);
            ft.commit();
        }

    }

    @Override
    protected void showVbusConnectionBar() {
    }

    @Override
    public void onAccountAuthenticated(String accountName, DriverAuthenticationDialog dialog, boolean isAuthenticated) {
        // Undoes what the start fragment's onCreate set: roadside inspection mode goes back to
        // false and the roadside screen language to English before applyLanguage runs.
        VtDevicePreferences prefs = this.getAppComponent().getDevicePreferences();
        prefs.setRoadsideInspectionMode(false);
        prefs.setRoadsideScreenVtLanguage(VtLanguage.ENGLISH);
        this.applyLanguage();
        // Calls the base back handling directly, because this class's own onBackPressed would only
        // show the dialog again.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The dialog is built with the session's username and this activity as its listener, so
        // its result arrives in onAccountAuthenticated.
        DriverAuthenticationDialog dialog = DriverAuthenticationDialog.Companion.newInstance(this.getUserSession().getUsername(), true);
        dialog.setListener((AuthenticationListener)this);
        dialog.show(this.getSupportFragmentManager(), "DriverAuthenticationDialog");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem gives null for an id absent from the menu, so all three items must exist or
        // setVisible will throw.
        MenuItem settingsMi = menu.findItem(R.id.menu_settings);
        settingsMi.setVisible(false);

        MenuItem vbusMi = menu.findItem(R.id.vbus_connection_indicator);
        vbusMi.setVisible(false);

        MenuItem logoutMi = menu.findItem(R.id.menu_logout);
        logoutMi.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
