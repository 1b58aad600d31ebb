/*
 * Driver options fragment that routes the same three button types as the dashboard fragment. It
 * looks them up in the registry's driver-options group instead of its dashboard buttons and passes
 * unhandled taps to DriverOptionsFragment.
 */
package com.solnonia.hos_integration.dashboard;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.meltaza.ClickDebouncer;

import com.solnonia.drivertraq.driver_options.DriverOptionsFragment;
import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog;
import com.solnonia.hos_integration.driverlogs.DriverLogsCardActivity;
import com.solnonia.vtlib.util.ButtonRegistry;

public class HosDriverOptionFragment extends DriverOptionsFragment {

    private ButtonRegistry hosConfiguredButtons;

    public HosDriverOptionFragment() {
    }

    /**
     * Creates the fragment and marks it retained, so the same instance and its fields survive the
     * activity's recreation on a configuration change.
     */
    public static HosDriverOptionFragment showEmailLogsDialog() {
        HosDriverOptionFragment fragment = new HosDriverOptionFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Depends on onCreateView having set hosConfiguredButtons and on the view's tag being a
        // String. A missing button or a null type goes to the superclass.
        ButtonRegistry.MenuButton button = hosConfiguredButtons.getDriverOptions().getButton((String) view.getTag());
        if (button != null && button.getType() != null) {
            switch (button.getType()) {
                case LOGS:
                    if (ClickDebouncer.INSTANCE.isRapidClick())
                        return;
                    startActivity(new Intent(getActivity(), DriverLogsCardActivity.class));
                    break;

                case OPTIONS:
                    if (ClickDebouncer.INSTANCE.isRapidClick())
                        return;
                    // Starts another HosDriverOptionActivity on top of the current one; the
                    // debouncer check above only blocks rapid repeats.
                    startActivity(new Intent(getActivity(), HosDriverOptionActivity.class));
                    break;

                case LOGON_CODRIVER:
                    if (ClickDebouncer.INSTANCE.isRapidClick())
                        return;
                    Intent intent = new Intent(getActivity(), LoginTaskActivityDialog.class);
                    intent.putExtra("is_add_codriver", true);
                    startActivity(intent);
                    break;

                default:
                    super.onClick(view);
                    break;
            }
        } else super.onClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View view = super.onCreateView(inflater, group, bundle);
        Configuration config = getAppContext().getResources().getConfiguration();
        // Recomputed on each view creation. Because the instance is retained, this is what brings
        // the registry in line with a new orientation after rotation.
        hosConfiguredButtons = getAcctPropUtils().getConfiguredButtons(config.orientation);
        return view;
    }
}
