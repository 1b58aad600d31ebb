/*
 * Home screen that lists the app's modules as icon and button pairs, each opening a separate
 * activity. onCreate registers the activity itself as the click listener, and onClick routes by
 * view id. onResume refreshes which module sections are visible from the user's preferences, so
 * changes made on other screens show up on return. Back sends the whole task to the background
 * instead of finishing this activity.
 */
package com.solnonia.hvat.main_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.common.core.R;

import com.solnonia.drivertraq.dvir.SelectDvirFormActivity;
import com.solnonia.hvat.commandalkon.CmdMainActivity;
import com.solnonia.hvat.jobsite.JobSiteListActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.hvat.workorder.WorkOrderListActivity;
import com.solnonia.vtlib.util.VtActivity;

public class MainActivity extends VtActivity implements View.OnClickListener {

    /**
     * NEW_TASK is combined with CLEAR_TOP. If a MainActivityDrawer is already in the task, the
     * activities above it are closed instead of a second copy being stacked.
     */
    private void launchDrawer() {
        Intent intent = new Intent(this, MainActivityDrawer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only at creation, so visibility follows preference
        // changes made while this screen was hidden.
        this.updateVisibility();
    }

    @Override
    public void onBackPressed() {
        // Keeps this activity alive and moves the task to the background, so returning to the app
        // lands on this home screen again.
        moveTaskToBack(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.getSupportActionBar().setHomeButtonEnabled(false);
        setContentView(R.layout.activity_main);
        View drivertraqIcon = this.findViewById(R.id.drivertraq_icon);
        View drivertraqButton = this.findViewById(R.id.drivertraq_button);
        View jobsiteIcon = this.findViewById(R.id.jobsite_icon);
        View jobsiteButton = this.findViewById(R.id.jobsite_button);
        View workorderIcon = this.findViewById(R.id.workorder_icon);
        View workorderButton = this.findViewById(R.id.workorder_button);
        // The icon and the button of each module share one handler, so tapping either one opens
        // the same destination.
        drivertraqIcon.setOnClickListener(this);
        drivertraqButton.setOnClickListener(this);
        jobsiteIcon.setOnClickListener(this);
        jobsiteButton.setOnClickListener(this);
        workorderButton.setOnClickListener(this);
        workorderIcon.setOnClickListener(this);
        this.findViewById(R.id.command_alkon_icon).setOnClickListener(this);
        this.findViewById(R.id.command_alkon_button).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Assumes the superclass's onCreateOptionsMenu added menu_refresh, since findItem returns
        // null for an absent item. Returning true keeps the menu shown.
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        refreshItem.setVisible(false);
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each nested test checks one icon/button id pair; the first match wins, and a view that
        // matches none does nothing. The drivertraq pair opens the drawer through launchDrawer
        // rather than a plain intent.
        if (id != R.id.command_alkon_icon && id != R.id.command_alkon_button) {
            if (id != R.id.drivertraq_icon && id != R.id.drivertraq_button) {
                if (id != R.id.insp_icon && id != R.id.insp_button) {
                    if (id != R.id.jobsite_icon && id != R.id.jobsite_button) {
                        if (id == R.id.workorder_icon || id == R.id.workorder_button) {
                            Intent workorderActivity = new Intent(this, WorkOrderListActivity.class);
                            startActivity(workorderActivity);
                        }
                    } else {
                        Intent jobSiteActivity = new Intent(this, JobSiteListActivity.class);
                        startActivity(jobSiteActivity);
                    }
                } else {
                    Intent dvirActivity = new Intent(this, SelectDvirFormActivity.class);
                    startActivity(dvirActivity);
                }
            } else {
                this.launchDrawer();
            }
        } else {
            Intent intent = new Intent(this, CmdMainActivity.class);
            startActivity(intent);
        }

    }

    // Shows each module entry only when the matching user preference allows it.
    private void updateVisibility() {
        // GONE is used rather than INVISIBLE, so hidden sections take no layout space and the
        // remaining ones close up.
        boolean visible = this.getUserPrefs().isVibrationOn();
        this.findViewById(R.id.select_command_alkon_activity).setVisibility(visible ? View.VISIBLE : View.GONE);
        visible = this.getUserPrefs().isNotificationsEnabled();
        this.findViewById(R.id.select_driverlogs_activity).setVisibility(visible ? View.VISIBLE : View.GONE);
        visible = this.getUserPrefs().isDriverModeEnabled();
        this.findViewById(R.id.select_jobsite_activity).setVisibility(visible ? View.VISIBLE : View.GONE);
        visible = this.getUserPrefs().isVibrationEnabled();
        this.findViewById(R.id.select_workorder_activity).setVisibility(visible ? View.VISIBLE : View.GONE);
    }


}
