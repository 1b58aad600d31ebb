/*
 * Reports a failed device connection and closes itself once the connection comes back. onCreate
 * first checks a private preference file and finishes at once if the don't-show-again flag is set.
 * Otherwise it builds a themed view with a visible don't-show-again checkbox, registers on the
 * default EventBus and shows the dialog. onEvent finishes the activity when a connection event
 * reports connected, and onDestroy unregisters and dismisses the dialog.
 */
package com.solnonia.vtlib.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.view.ContextThemeWrapper;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.event.ConnectionStatusEvent;

import com.google.android.material.button.MaterialButton;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class VbusConnectionFailedActivityDialog extends AppCompatActivity {
    private AlertDialog dialog;
    private LayoutInflater dialogActivityLayoutInflater;
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    /**
     * With an ERROR_MESSAGE extra such as "timeout", the text is the formatted
     * vbus_connection_failed_message resource with "timeout" as its argument. Without the extra,
     * the fixed English fallback is used unformatted.
     */
    private final String getErrorMessage() {
        String message = this.getIntent().getStringExtra("ERROR_MESSAGE");
        if (message == null) {
            message = "Lost connection to device. Attempting to reconnect";
        } else {
            message = this.getString(StringRes.vbus_connection_failed_message, message);
        }

        return message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This file holds the don't-show-again flag.
        SharedPreferences preferences = this.getSharedPreferences("PREF_VBUS_CONNECTION_FAILED_DIALOG", Context.MODE_PRIVATE);
        // The flag defaults to false, so the dialog shows until true has been stored under this
        // key.
        if (preferences.getBoolean("PREF_DONT_SHOW_AGAIN_KEY", false)) {
            this.finish();
        } else {
            // applyTheme must run first because it sets the inflater that the next line reads.
            this.applyTheme();
            LayoutInflater inflater = this.dialogActivityLayoutInflater;
            if (inflater != null) {
                View view = inflater.inflate(
                        LayoutRes.dialog_hos_warning, null);
                CheckBox cb = (CheckBox) view.findViewById(IdRes.dontShowAgainCb);
                Intrinsics.checkExpressionValueIsNotNull(cb, "dontShowAgainCb");
                cb.setVisibility(View.VISIBLE);
                // The OK button's listener gets the activity, the preference file and the
                // checkbox, so when OK is pressed it has both the checkbox state and the place
                // where the flag is kept.
                DontShowAgainClickListener dontShowAgainClickListener = new DontShowAgainClickListener(this, preferences, cb);
                ((MaterialButton) view.findViewById(IdRes.hosWarningOkButton)).setOnClickListener(dontShowAgainClickListener);
                // Registration happens only on this branch. The early-finish path above never
                // registers.
                EventBus.getDefault().register(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(StringRes.warning).setMessage(this.getErrorMessage());
                builder.setView(view);
                AlertDialog dialog = builder.create();
                // A touch outside does not close the dialog. It is kept in a field so onDestroy
                // can dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                this.dialog = dialog;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("dialogActivityLayoutInflater");
                throw null;
            }
        }
    }

    private final void applyTheme() {
        VtApplication application = VtApplication.Companion.getInstance();
        VtDevicePreferences devicePrefs = application.getAppComponent().getDevicePrefs();
        int themeResId = devicePrefs.getThemeResId();
        int textThemeResId = devicePrefs.getFontStyleResId();
        // Passing true forces the font style over the activity theme. The layout inflater
        // separately wraps the device theme for the dialog view.
        this.getTheme().applyStyle(textThemeResId, true);
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this, themeResId);
        LayoutInflater inflater = LayoutInflater.from(themeWrapper);
        Intrinsics.checkExpressionValueIsNotNull(inflater, "LayoutInflater.from(themeWrapper)");
        this.dialogActivityLayoutInflater = inflater;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // dialog stays null on the early-finish path, so the dismiss is guarded.
        AlertDialog currentDialog = this.dialog;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEvent(ConnectionStatusEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Events are delivered on the main thread, so finish() runs on the UI thread. An event
        // that is not connected leaves the dialog showing.
        if (event.getConnectionStatus().isConnected()) {
            this.finish();
        }

    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
