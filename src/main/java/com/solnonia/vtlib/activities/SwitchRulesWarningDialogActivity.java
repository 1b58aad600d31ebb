/*
 * Shows a fixed warning that the driving rules have switched, with the interstate commerce warning
 * title and the system OK text. A touch outside does not finish it.
 */
package com.solnonia.vtlib.activities;

import android.os.Bundle;

import app.StringRes;

import com.solnonia.vtlib.util.BaseDialogActivity;

public class SwitchRulesWarningDialogActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(StringRes.interstate_commerce_warning_title));
        setFinishOnTouchOutside(false);
        setMessage(getString(StringRes.driving_rules_has_been_switched));
        setPositiveButton(getString(android.R.string.ok), 0);
    }
}
