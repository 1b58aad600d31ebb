package com.solnonia.hos_integration.main;

import android.view.View;

import app.IdRes;

import com.solnonia.vtlib.activities.EulaActivity;

/**
 * The EULA screen for a partner app's login: the answer goes back as the result
 * (RESULT_OK when accepted) and the caller stores it.
 */
public class HosEulaActivity extends EulaActivity {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.acceptBtn) {
            setResult(RESULT_OK);
            finish();
        } else if (id == IdRes.declineBtn) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
