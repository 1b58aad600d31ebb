/*
 * Dialog activity for the cargo-securement warning, showing a title, a message and one OK button.
 */
package com.solnonia.vtlib.services.service_cargo_securement;

import android.os.Bundle;

import app.shared.main.R;

import com.solnonia.vtlib.util.BaseDialogActivity;

public final class CargoSecurementWarningActivityDialog extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.cargo_check_warning_title));
        String message = getString(R.string.cargo_check_warning_msg);
        setMessage(message);
        String okBtn = getString(R.string.ok);
        setPositiveButton(okBtn, 0);
        // A tap outside the dialog does not finish it.
        setFinishOnTouchOutside(false);
    }
}
