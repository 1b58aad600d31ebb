/*
 * Shows a dialog that cannot be dismissed by tapping outside it and tracks a vehicle-bus
 * connection through three steps: device found, data received and GPS acquired. Connection status
 * arrives as EventBus events and from the sticky event read at creation, and each reported flag
 * swaps that step's progress bar for a check mark and completed text. The first VbusDataEvent
 * closes the dialog. The buttons close it, stop the connection or open the debug screen; EventBus
 * and the login-result receiver are registered in onCreate and released in onDestroy.
 */
package com.solnonia.vtlib.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.core.vtlib.R;
import app.event.ConnectionStatusEvent;
import app.event.VbusDataEvent;

import com.solnonia.hos.model.IEldConn;
import com.solnonia.vtlib.model.impl.ConnectionStatus;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;
import com.solnonia.vtlib.services.service_vbus.VbusServiceDebugActivity;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class VbusProgressDialogActivity extends BaseDialogActivity {
    private View view;
    private VbusDeviceType vbusBrandedDevice;
    /**
     * Registered for the login-result broadcast action for as long as the dialog exists.
     */
    private final ActivityFinishReceiver loginResultReceiver = new ActivityFinishReceiver(this);

    @Override
    protected void onDialogButtonClick(View v, DialogButton which) {
        switch (which) {
            case POSITIVE:
                finish();
                break;
            case NEUTRAL:
                // Stop the connection and forget that it was started
                getDevicePrefs().setVbusPreviouslyStarted(false);
                getAppComponent().getVehicleBusHelper().stopVbusService(false, getUserSession());
                finish();
                break;
            // Opens the debug screen on top without finishing, so the dialog is still there on
            // return.
            case NEGATIVE:
                startActivity(new Intent(this, VbusServiceDebugActivity.class));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IEldConn eldConn = getAppState().getEldConn();
        // With no ELD connection, null is passed to the lookup; the resulting device's label fills
        // the step 1 messages.
        vbusBrandedDevice = VbusDeviceType.Companion.fromNameOrLabel(eldConn != null ? eldConn.getDeviceTypeName() : null);
        view = getDialogInflater().inflate(R.layout.vbus_connection_progress_dialog_layout, null);

        TextView msgView = (TextView) view.findViewById(R.id.lookingForDeviceTV);
        String format = getString(R.string.vbus_progress_msg_step_1);
        Object[] args = new Object[1];
        args[0] = vbusBrandedDevice.getLabel();
        // The single label argument fills the format's placeholder, so step 1 names the device
        // while still searching.
        Object result = String.format(format, Arrays.copyOf(args, args.length));
        msgView.setText((CharSequence) result);

        String buttonLabel = this.getString(R.string.ok);
        this.setPositiveButton(buttonLabel, 0);
        buttonLabel = this.getString(R.string.stop_connection);
        this.setNeutralButton(buttonLabel, 0);
        buttonLabel = this.getString(R.string.debug);
        this.setNegativeButton(buttonLabel, 0);

        setCustomView(view);
        // Taps outside do not close it, so it stays until a button or an event finishes it.
        setFinishOnTouchOutside(false);

        // Registration comes after view is built, because status events update views inside it.
        EventBus.getDefault().register(this);
        registerReceiver(loginResultReceiver, new IntentFilter("com.solnonia.intent.action.HOS_ELD_LOGIN_RESULT"));
        // Applies the last posted status at once so steps already reached show complete; this
        // needs a sticky ConnectionStatusEvent to exist.
        updateProgress((EventBus.getDefault().getStickyEvent(ConnectionStatusEvent.class)).getConnectionStatus());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(loginResultReceiver);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEvent(ConnectionStatusEvent event) {
        updateProgress(event.getConnectionStatus());
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEvent(VbusDataEvent event) {
        // Receiving vehicle data ends the dialog, whatever the steps show.
        finish();
    }

    /**
     * The three flags are checked independently, so a later step can show complete before an
     * earlier one; nothing here turns a completed step back to pending.
     */
    private void updateProgress(ConnectionStatus status) {
        if (status.isDeviceFound()) {
            showDeviceFoundStep();
        }

        if (status.isDataReceived()) {
            showDataReceivedStep();
        }

        if (status.isGpsAcquired()) {
            showGpsStep();
        }

    }

    /**
     * Replaces the spinner with the check and switches the device line to its completed text,
     * again with the device label.
     */
    private void showDeviceFoundStep() {
        view.findViewById(R.id.lookingForDevicePB).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.lookingForDeviceCheck).setVisibility(View.VISIBLE);
        TextView tv = (TextView) view.findViewById(R.id.lookingForDeviceTV);
        String format = this.getString(R.string.vbus_progress_msg_step_1_completed);
        Object[] args = new Object[]{vbusBrandedDevice.getLabel()};
        String s = String.format(format, Arrays.copyOf(args, args.length));
        tv.setText(s);
    }

    private void showDataReceivedStep() {
        view.findViewById(R.id.connectingPB).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.connectingCheck).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.connectingTV)).setText(R.string.vbus_progress_msg_step_2_completed);
    }

    private void showGpsStep() {
        view.findViewById(R.id.waitingForGpsPB).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.waitingForGpsCheck).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.waitingForGpsTV)).setText(R.string.vbus_progress_msg_step_3_completed);
    }
}
