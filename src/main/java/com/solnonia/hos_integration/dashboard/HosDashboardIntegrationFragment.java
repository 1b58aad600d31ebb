/*
 * Dashboard tile fragment that maps its configured buttons to screens: the driver logs card, the
 * driver options screen, or the co-driver login dialog. onCreateView loads the button registry for
 * the current orientation. onClick looks up the tapped view's tag in that registry and passes
 * anything it does not handle to HosTileFragment.
 */
package com.solnonia.hos_integration.dashboard;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.hos.refresh.HosTileFragment;
import app.meltaza.ClickDebouncer;

import com.solnonia.hos_integration.dialogs.LoginTaskActivityDialog;
import com.solnonia.hos_integration.driverlogs.DriverLogsCardActivity;
import com.solnonia.vtlib.util.ButtonRegistry;

public class HosDashboardIntegrationFragment extends HosTileFragment {

    private ButtonRegistry hosConfiguredButtons;

    public HosDashboardIntegrationFragment() {
    }

    public static HosDashboardIntegrationFragment newInstance() {
        HosDashboardIntegrationFragment fragment = new HosDashboardIntegrationFragment();
        return fragment;
    }

    protected void onRefresh() {

    }

    @Override
    public void onClick(View view) {
        // hosConfiguredButtons is set only in onCreateView, so clicks must come after the view is
        // created. The view's tag must be a String or the cast fails. A tag that yields no button,
        // or a button with no type, goes to the superclass.
        ButtonRegistry.MenuButton button = hosConfiguredButtons.getDashboardButtons().getButton((String) view.getTag());
        if (button != null && button.getType() != null) {
            switch (button.getType()) {
                case LOGS:
                    // Each handled case checks the debouncer before starting anything, so a rapid
                    // repeat tap returns without opening a second screen. The default case does no
                    // such check.
                    if (ClickDebouncer.INSTANCE.isRapidClick())
                        return;
                    startActivity(new Intent(getActivity(), DriverLogsCardActivity.class));
                    break;

                case OPTIONS:
                    if (ClickDebouncer.INSTANCE.isRapidClick())
                        return;
                    startActivity(new Intent(getActivity(), HosDriverOptionActivity.class));
                    break;

                case LOGON_CODRIVER:
                    if (ClickDebouncer.INSTANCE.isRapidClick())
                        return;
                    Intent intent = new Intent(getActivity(), LoginTaskActivityDialog.class);
                    // The boolean extra is_add_codriver is set to true for this launch;
                    // LOGON_CODRIVER is the only case that passes any extra.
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
        // Reads the orientation from the application context's configuration so the registry
        // matches the current screen layout. The lookup runs on every view creation, so a rotation
        // reloads it.
        Configuration config = getAppContext().getResources().getConfiguration();
        hosConfiguredButtons = getAcctPropUtils().getConfiguredButtons(config.orientation);
        return view;
    }
}
