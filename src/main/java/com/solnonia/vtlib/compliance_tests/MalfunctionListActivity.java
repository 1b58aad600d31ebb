/*
 * Transparent, title-less host activity for the malfunction list dialog. It reads a vehicle asset
 * id and a malfunction flag from its intent and shows a MalfunctionListDialog built from them,
 * adding it only when none is attached under the dialog tag. IntentExtras, reached through the
 * static companion, gives callers the extra key names.
 */
package com.solnonia.vtlib.compliance_tests;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

public final class MalfunctionListActivity extends AppCompatActivity {

    private final String dialogTag = "MALFUNCTION_LIST_DIALOG_TAG";
    public static final IntentExtras companion = new IntentExtras();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features and flags are set before super.onCreate, since a window feature must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // API 19 added translucent status bars; older versions fall back to a full-screen window
        // instead.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        super.onCreate(savedInstanceState);

        VtDevicePreferences prefs = VtApplication.Companion.getInstance().getAppComponent().getDevicePreferences();

        setTheme(prefs.getThemeResId());
        // The font style is applied over the chosen theme with force set, so its attributes
        // replace the theme's own values.
        getTheme().applyStyle(prefs.getFontStyleResId(), true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Absent extras default to asset id 0 and false.
        long vehicleAssetId = getIntent().getLongExtra(vehicleAssetIdExtra, 0L);
        boolean isMalfunction = getIntent().getBooleanExtra(isMalfunctionExtra, false);

        // Only show the dialog if it is not already shown.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(dialogTag);
        // After a configuration change the fragment manager restores an existing dialog, so
        // onStart running again would otherwise stack a second copy.
        DialogFragment f = (DialogFragment) (frag instanceof DialogFragment ? frag : null);
        if (f == null) {
            MalfunctionListDialog.Companion.newInstance(vehicleAssetId, isMalfunction).show(getSupportFragmentManager(), dialogTag);
        }
    }

    private static String vehicleAssetIdExtra = "vehicle_asset_id";
    private static String isMalfunctionExtra = "is_malfunction";

    public static String getVehicleAssetIdExtra() {
        return MalfunctionListActivity.vehicleAssetIdExtra;
    }

    public static String getIsMalfunctionExtra() {
        return MalfunctionListActivity.isMalfunctionExtra;
    }

    public static final class IntentExtras {

        private IntentExtras() {
        }

        public final String getIsMalfunctionExtra() { return MalfunctionListActivity.getIsMalfunctionExtra(); }
        public final String getVehicleAssetIdExtra() { return MalfunctionListActivity.getVehicleAssetIdExtra(); }

    }
}
