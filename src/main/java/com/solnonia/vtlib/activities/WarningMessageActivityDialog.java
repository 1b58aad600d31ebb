/*
 * Shows a warning dialog with an OK button, taking its title and message from the TITLE and
 * MESSAGE extras. It marks the user session's warning as shown on creation.
 */
package com.solnonia.vtlib.activities;

import android.content.Intent;
import android.os.Bundle;

import app.StringRes;

import com.solnonia.vtlib.util.BaseDialogActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WarningMessageActivityDialog extends BaseDialogActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getUserSession().setWarningShown(true);
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Bundle extras = intent.getExtras();
        String title = this.getString(StringRes.warning);
        // Every lookup tolerates a missing extras bundle. The title falls back to the warning
        // string and the message to an empty string, so the dialog always gets both. For example,
        // with no extras at all the dialog shows the warning title and an empty message.
        if (extras != null) {
            String extraTitle = extras.getString("TITLE", title);
            if (extraTitle != null) {
                title = extraTitle;
            }
        }

        String extraMessage;
        if (extras != null) {
            extraMessage = extras.getString("MESSAGE", "");
        } else {
            extraMessage = null;
        }
        String message = extraMessage == null ? "" : extraMessage;
        this.setTitle(title);
        this.setMessage(message);
        String okText = this.getString(StringRes.ok);
        Intrinsics.checkExpressionValueIsNotNull(okText, "getString(R.string.ok)");
        this.setPositiveButton(okText, 0);
    }
}
