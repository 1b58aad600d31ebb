/*
 * Shows a warning dialog whose title and message come from the TITLE and MESSAGE extras, with an
 * OK button. It marks the user session's warning as shown as soon as it is created.
 */
package com.solnonia.vtlib.activities;

import android.content.Intent;
import android.os.Bundle;

import app.StringRes;

import com.solnonia.vtlib.util.BaseDialogActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ShortHaulViolationActivityDialog extends BaseDialogActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getUserSession().setWarningShown(true);
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Bundle extras = intent.getExtras();
        // The intent must carry an extras bundle. Within it, a missing TITLE falls back to the
        // warning string and a missing MESSAGE to an empty string.
        String title = extras.getString("TITLE", this.getString(StringRes.warning));
        String msg = extras.getString("MESSAGE", "");
        this.setTitle(title);
        this.setFinishOnTouchOutside(false);
        Intrinsics.checkExpressionValueIsNotNull(msg, "msg");
        this.setMessage(msg);
        String okText = this.getString(StringRes.ok);
        Intrinsics.checkExpressionValueIsNotNull(okText, "getString(R.string.ok)");
        this.setPositiveButton(okText, 0);
    }
}
