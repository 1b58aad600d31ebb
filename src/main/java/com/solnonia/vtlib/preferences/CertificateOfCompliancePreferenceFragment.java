/*
 * Shows a fixed certificate of compliance layout as a settings page, and on creation reads the
 * device preferences from the app component, throwing if they are null.
 */
package com.solnonia.vtlib.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.LayoutRes;

import com.solnonia.vtlib.util.BaseVtFragment;

import kotlin.jvm.internal.Intrinsics;

public final class CertificateOfCompliancePreferenceFragment extends BaseVtFragment {

    private VtDevicePreferences devicePrefs;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        VtDevicePreferences vtDevicePreferences = getAppComponent().getDevicePrefs();
        Intrinsics.checkExpressionValueIsNotNull(vtDevicePreferences, "appComponent.devicePrefs");
        devicePrefs = vtDevicePreferences;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(LayoutRes.cert_of_compliance_preference_fragment, viewGroup, false);
    }

}
