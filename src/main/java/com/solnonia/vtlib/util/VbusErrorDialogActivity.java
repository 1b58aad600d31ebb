/*
 * Dialog activity that reports a vehicle bus error. onCreate builds the dialog from intent extras:
 * a title that falls back to a string resource, a message that falls back to empty, an OK button,
 * and a Retry button unless an extra turns it off. Pressing Retry restarts the vehicle bus service
 * for the selected asset before the base class handles the click.
 */
package com.solnonia.vtlib.util;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.shared.core.R;

import com.solnonia.hos.model.IAsset;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VbusErrorDialogActivity extends BaseDialogActivity {
    /**
     * Set in onCreate, so it is in place before any button can be clicked.
     */
    private VehicleBusHelper appUtils;
    public static final VbusErrorDialogActivity.Companion Companion = new VbusErrorDialogActivity.Companion(null);

    @Override
    protected void onDialogButtonClick(View v, DialogButton which) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        Intrinsics.checkParameterIsNotNull(which, "which");
        // Only the neutral (Retry) button triggers a restart; the OK button goes straight to the
        // base handler.
        if (which == DialogButton.NEUTRAL) {
            // The asset is read when Retry is clicked, not when the dialog was created.
            IAsset asset = this.getAppState().getSelectedAsset();
            VehicleBusHelper helper = this.appUtils;
            if (helper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("appUtils");
            }

            helper.startVbusService(asset, true, true);
        }

        // Called for every button, so the base class still does its default handling after any
        // restart.
        super.onDialogButtonClick(v, which);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VehicleBusHelper helper = this.getAppComponent().getAppUtils();

        Intrinsics.checkExpressionValueIsNotNull(helper, "appComponent.appUtils");
        this.appUtils = helper;
        View view = this.getDialogInflater().inflate(R.layout.vbus_error_dialog_layout, null);
        String titleExtra = this.getIntent().getStringExtra("TITLE");
        String tle = titleExtra != null ? titleExtra : this.getString(R.string.error_vbus);

        String msg = this.getIntent().getStringExtra("MESSAGE");
        msg = msg != null ? msg : "";

        TextView msgView = (TextView) view.findViewById(R.id.message);
        this.setTitle(tle);
        // Touching outside the dialog does not dismiss it, so the user must press a button.
        this.setFinishOnTouchOutside(false);
        Intrinsics.checkExpressionValueIsNotNull(msgView, "msgView");
        msgView.setText((CharSequence)msg);
        String okLabel = this.getString(R.string.ok);
        Intrinsics.checkExpressionValueIsNotNull((Object) okLabel, "getString(R.string.ok)");
        this.setPositiveButton(okLabel, 0);
        // A missing extra defaults to true, so callers hide Retry only by passing false
        // explicitly.
        if (this.getIntent().getBooleanExtra("ARG_SHOW_RETRY_BUTTON", true)) {
            String retryLabel = this.getString(R.string.retry);
            Intrinsics.checkExpressionValueIsNotNull((Object) retryLabel, "getString(R.string.retry)");
            this.setNeutralButton(retryLabel, 0);
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "customView");
        this.setCustomView(view);
    }

    /**
     * Holds no members and exists only as the static Companion instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
