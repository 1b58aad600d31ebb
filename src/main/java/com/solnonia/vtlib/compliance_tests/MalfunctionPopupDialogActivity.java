/*
 * Shows a one-button popup describing a malfunction event type passed in the serializable extra
 * MF_EVENT_TYPE. The message is looked up as a string resource by the type's resource name, with
 * the type's description also passed.
 */
package com.solnonia.vtlib.compliance_tests;

import android.content.Intent;
import android.os.Bundle;

import app.common.core.R;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.util.BaseDialogActivity;
import com.solnonia.vtlib.util.VehicleBusHelper;

public final class MalfunctionPopupDialogActivity extends BaseDialogActivity {

    public static final Companion companion = new Companion();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras or without the key, eventType is null and no message is set.
        EventType eventType = (EventType) (extras != null ? extras.getSerializable("MF_EVENT_TYPE") : null);

        if (eventType != null) {
            setMessage(VehicleBusHelper.Companion.getStringResourceByName(this, eventType.getDescriptionResourceName(), eventType.getDescription()));
        }

        String okText = getString(R.string.ok);
        setPositiveButton(okText, 0);
        // A tap outside the dialog does not close it.
        setFinishOnTouchOutside(false);
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
