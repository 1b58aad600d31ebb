/*
 * Activity whose only content is a yes/no warning about personal use for the active session. Each
 * onStart looks up the active session, clears that session's show-warning preference and shows a
 * fresh AlertDialog, which onStop dismisses. Answering No executes a ClearPersonalUseEvent built
 * from the latest sticky vbus data, and either answer finishes the activity. A local broadcast
 * receiver listens for the finish-warning action from onCreate until onDestroy.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.StringRes;
import app.di.component.AppComponent;
import app.eld.history.ClearPersonalUseEvent;
import app.event.VbusDataEvent;

import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.VtDevicePreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public final class PersonalUseWarningActivityDialog extends AppCompatActivity implements DialogInterface.OnClickListener {

    public static final Companion Companion = new Companion(null);
    private Dialog dialog;
    private IUserSession userSession;
    private BroadcastReceiver warningReceiver = new ClearPersonalUseReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so the receiver stays live for the activity's
        // whole lifetime, including while it is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.warningReceiver, new IntentFilter("ACTION_FINISH_PERSONAL_USE_WARNING_DIALOG"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.warningReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppComponent appComponent = VtApplication.Companion.getInstance().getAppComponent();
        // The session is read fresh on every start and kept for the No handler and the static
        // accessor.
        this.userSession = appComponent.getUserSessionTracker().getActiveSession();
        VtDevicePreferences devicePreferences = appComponent.getDevicePreferences();
        IUserSession session = this.userSession;

        // The flag is cleared before any answer, so it is already false even if the activity is
        // left without answering.
        devicePreferences.setShowPersonalUseWarningDialog(session, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(StringRes.pc_warning_dialog_title));
        builder.setMessage(this.getString(StringRes.pc_warning_dialog_message));
        builder.setPositiveButton(this.getResources().getString(StringRes.yes), this);
        builder.setNegativeButton(this.getResources().getString(StringRes.no), this);
        // With this and setCanceledOnTouchOutside(false), neither the back key nor a tap outside
        // closes the dialog; only the two buttons do.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        this.dialog = alertDialog;
        Dialog currentDialog = this.dialog;

        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog = this.dialog;

        currentDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Dialog currentDialog = this.dialog;

        // Dismissing here pairs with building a new dialog on each onStart.
        currentDialog.dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -2 is BUTTON_NEGATIVE, the No button; Yes only closes the activity.
        if (which == -2) {
            // Uses the most recently posted sticky VbusDataEvent.
            VbusData vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent.class).getVbusData();
            IUserSession session = this.userSession;

            // The event gets the stored session, that vbus data, the current time and an empty
            // string, and is executed at once.
            DateTime now = DateTime.now();
            (new ClearPersonalUseEvent(session, vbusData, now, "")).execute();
        }

        // Both buttons end the activity after their handling.
        this.finish();
    }

    /**
     * Static accessor that exposes the private session to other classes in the package.
     */
    public static final IUserSession getUserSession(PersonalUseWarningActivityDialog activity) {
        IUserSession session = activity.userSession;
        return session;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
