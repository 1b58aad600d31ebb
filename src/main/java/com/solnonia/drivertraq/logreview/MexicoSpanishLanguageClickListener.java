/*
 * Switches the roadside inspection screen to Mexican Spanish: a click saves that language in the
 * device preferences, then recreates the hosting activity so the screen is rebuilt under the new
 * setting.
 */
package com.solnonia.drivertraq.logreview;

import android.view.View;

import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

final class MexicoSpanishLanguageClickListener implements View.OnClickListener {
    final RoadsideInspectionStartFragment fragment;
    final VtDevicePreferences preferences;

    MexicoSpanishLanguageClickListener(RoadsideInspectionStartFragment roadsideInspectionStartFragment, VtDevicePreferences vtDevicePreferences) {
        this.fragment = roadsideInspectionStartFragment;
        this.preferences = vtDevicePreferences;
    }

    @Override
    public final void onClick(View view) {
        // Saved before recreate so that the rebuilt activity finds the new value already stored.
        this.preferences.setRoadsideScreenVtLanguage(VtLanguage.MEXICO_SPANISH);
        this.fragment.requireActivity().recreate();
    }
}
