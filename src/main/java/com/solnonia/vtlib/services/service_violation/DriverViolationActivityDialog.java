/*
 * Shows a violation warning as an alert dialog hosted by this activity. onCreate reads the
 * message, rule title and icon from the launching intent's extras, then calls applyTheme to apply
 * the device's font and theme preferences and build a themed inflater. It inflates the warning
 * layout with that inflater and shows the dialog. Clicking the OK button finishes the activity,
 * which is the intended way out because taps outside are disabled.
 */
package com.solnonia.vtlib.services.service_violation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import app.R;

import com.google.android.material.button.MaterialButton;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DriverViolationActivityDialog extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only by applyTheme, so onCreate must call applyTheme before it reads this field.
     */
    private LayoutInflater dialogInflater;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Applies the preferred font style to this activity's own theme and builds an inflater over a
     * ContextThemeWrapper that uses the preferred theme resource, so the dialog layout follows the
     * user's chosen theme.
     */
    private void applyTheme() {
        VtDevicePreferences preferences = VtApplication.Companion.getInstance().getAppComponent().getDevicePreferences();
        int themeResId = preferences.getThemeResId();
        int fontStyleResId = preferences.getFontStyleResId();
        // Passing true makes the font style attributes override any the theme already sets.
        getTheme().applyStyle(fontStyleResId, true);
        LayoutInflater from = LayoutInflater.from(new ContextThemeWrapper(this, themeResId));
        Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(themeWrapper)");
        this.dialogInflater = from;
    }

    @Override
    public void onClick(View view) {
        Intrinsics.checkParameterIsNotNull(view, "v");
        // Only the OK button is handled; clicks from any other view are ignored.
        if (view.getId() == R.id.hosWarningOkButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Bundle messageExtras = intent.getExtras();
        // Missing extras give a null message or title, and that null is passed straight to the
        // builder.
        String message = messageExtras != null ? messageExtras.getString("VIOLATION_MESSAGE") : null;
        Intent titleIntent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(titleIntent, "intent");
        Bundle titleExtras = titleIntent.getExtras();
        String title = titleExtras != null ? titleExtras.getString("VIOLATION_RULE_TITLE") : null;
        applyTheme();
        LayoutInflater layoutInflater = this.dialogInflater;
        if (layoutInflater != null) {
            View view = layoutInflater.inflate(R.layout.dialog_hos_warning, null);
            // Both the activity and the dialog turn off touch-outside dismissal, so tapping
            // outside closes neither of them.
            setFinishOnTouchOutside(false);
            ((MaterialButton) view.findViewById(R.id.hosWarningOkButton)).setOnClickListener(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppBaseTheme_Dialog_HosRecap);
            builder.setView(view);
            builder.setTitle(title);
            builder.setMessage(message);
            Intent iconIntent = getIntent();
            Intrinsics.checkExpressionValueIsNotNull(iconIntent, "intent");
            Bundle iconExtras = iconIntent.getExtras();
            if (iconExtras != null) {
                // If the extras exist but lack this key, getInt returns 0.
                builder.setIcon(iconExtras.getInt("VIOLATION_RULE_IMAGE"));
            }
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return;
        }
        // Reached only when applyTheme left the inflater unset; the Intrinsics call throws, so the
        // next line never runs.
        Intrinsics.throwUninitializedPropertyAccessException("dialogActivityLayoutInflater");
        throw null;
    }
}
