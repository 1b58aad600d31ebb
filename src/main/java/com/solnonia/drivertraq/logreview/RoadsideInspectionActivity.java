/*
 * Screen that hosts the roadside inspection log viewer: it reads an optional editDate extra, adds
 * the viewer fragment for that date into the content view, and hides the settings, connection
 * indicator and logout menu items.
 */
package com.solnonia.drivertraq.logreview;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.ui.R;

import com.solnonia.vtlib.util.BaseActivity;

import org.joda.time.LocalDate;

public final class RoadsideInspectionActivity extends BaseActivity {
    public static final Companion Companion = new Companion();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSerializableExtra returns null when the extra is absent, as when
        // StartInspectionClickListener opens this screen, so the fragment then receives a null
        // date.
        LocalDate editDate = (LocalDate) getIntent().getSerializableExtra("editDate");

        // Adds the fragment only when the container is empty, so a recreated activity keeps its
        // restored fragment instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            Fragment fragment = RoadsideInspectionFragment.Companion.newInstance(editDate);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, fragment);
            ft.commit();
        }

    }

    @Override
    protected void showVbusConnectionBar() {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem settingsMi = menu.findItem(R.id.menu_settings);
        settingsMi.setVisible(false);

        MenuItem vbusMi = menu.findItem(R.id.vbus_connection_indicator);
        vbusMi.setVisible(false);

        MenuItem logoutMi = menu.findItem(R.id.menu_logout);
        logoutMi.setVisible(false);

        return true;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
