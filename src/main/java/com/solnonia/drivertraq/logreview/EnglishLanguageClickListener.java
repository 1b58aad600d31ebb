/*
 * Switches the roadside inspection screen to English: a click saves that language in the device
 * preferences, then recreates the hosting activity so the screen is rebuilt under the new setting.
 */
package com.solnonia.drivertraq.logreview;

import android.view.View;

import com.solnonia.vtlib.model.impl.VtLanguage;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

final class EnglishLanguageClickListener implements View.OnClickListener {
    final RoadsideInspectionStartFragment fragment;
    final VtDevicePreferences preferences;

    EnglishLanguageClickListener(RoadsideInspectionStartFragment roadsideInspectionStartFragment, VtDevicePreferences vtDevicePreferences) {
        this.fragment = roadsideInspectionStartFragment;
        this.preferences = vtDevicePreferences;
    }

    @Override
    public final void onClick(View view) {
        // Saved before recreate so that the rebuilt activity finds the new value already stored.
        this.preferences.setRoadsideScreenVtLanguage(VtLanguage.ENGLISH);
        this.fragment.requireActivity().recreate();
    }
}
