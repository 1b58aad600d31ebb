/*
 * Service that starts every supplied compliance test when it starts and stops each one when it
 * stops. It holds no other state.
 */
package com.solnonia.vtlib.services.service_malfunction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.compliance_tests.MalfunctionServiceComplianceTest;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.PreferenceWatcher;

import java.util.Collections;
import java.util.Set;

public final class MalfunctionService extends PreferenceWatcher {

    private final Set<MalfunctionServiceComplianceTest> complianceTests;

    public MalfunctionService(Context context,
                              Handler workerHandler,
                              IUserSession userSession,
                              Set<? extends MalfunctionServiceComplianceTest> complianceTests,
                              VtDevicePreferences devicePrefs,
                              SharedPreferences sharedPrefs) {
        super(context, workerHandler, userSession, devicePrefs, sharedPrefs);
        // unmodifiableSet wraps rather than copies, so later changes to the caller's set still
        // show here. Because the view is read-only, it also turns the wildcard set into a plain
        // Set of tests.
        Set<MalfunctionServiceComplianceTest> tests = Collections.unmodifiableSet(complianceTests);
        this.complianceTests = tests;
    }

    @Override
    protected void onStart() {
        // Tests start in the set's iteration order, and an exception from one ends the loop before
        // later tests.
        for (MalfunctionServiceComplianceTest test : this.complianceTests) {
            test.start();
        }
    }

    @Override
    protected void onStop() {
        // The tests stop in the same iteration order, and each stop runs only if no earlier test
        // threw.
        for (MalfunctionServiceComplianceTest test : this.complianceTests) {
            test.stop();
        }
    }
}
