/*
 * Runs a yes/no AlertDialog inside its own activity, set up from two intent extras: the on-duty
 * timer start time and whether vbus data was missing. Yes saves an OnDutyEvent. No broadcasts a
 * local action that stops a subscription, with the action picked by the missing-data flag. Either
 * button then finishes the activity. A local broadcast of "KILL_CONFIRM_ON_DUTY_DIALOG" also
 * finishes it; the receiver is registered in `onCreate` and unregistered in `onDestroy`. The
 * dialog is rebuilt in every `onStart` and dismissed in every `onStop`.
 */
package com.solnonia.vtlib.activities

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.StringRes
import app.eld.history.OnDutyEvent
import app.event.VbusDataEvent
import com.solnonia.vtlib.util.BaseActivity
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

/**
 * This prompts the user to confirm going on duty.
 */

class OneMinuteConfirmOnDutyActivityDialog : BaseActivity() {
    private val TAG = OneMinuteConfirmOnDutyActivityDialog::class.java.simpleName

    private lateinit var dialog: Dialog
    private var noVbusDataReceived: Boolean = false
    /**
     * Set only from the intent extra in `onCreate`; `goOnDuty` reads it as the start time of the
     * event.
     */
    private lateinit var onDutyTimerStartTime: DateTime

    private val receiver = VbusDataReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent != null) {
            // The extra must hold a serialized joda `DateTime`, or the cast throws.
            onDutyTimerStartTime = intent.getSerializableExtra("ON_DUTY_TIMER_START_TIME") as DateTime
            noVbusDataReceived = intent.getBooleanExtra("NO_VBUS_DATA_RECEIVED",false)
        }

        val bm = LocalBroadcastManager.getInstance(this)
        bm.registerReceiver(receiver, IntentFilter("KILL_CONFIRM_ON_DUTY_DIALOG"))
    }

    override fun onDestroy() {
        val bm = LocalBroadcastManager.getInstance(this)
        bm.unregisterReceiver(receiver)

        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        val builder = AlertDialog.Builder(this)
        // The title depends on whether vbus data was missing, while the message is the same in
        // both cases.
        builder.setTitle(if (noVbusDataReceived) StringRes.vehicle_no_vbus_data_title else StringRes.vehicle_stationary)
        builder.setMessage(StringRes.vehicle_stationary_message)
        builder.setCancelable(false)
        builder.setPositiveButton(StringRes.yes, ConfirmClickListener(this))
        builder.setNegativeButton(StringRes.no, DismissClickListener(this))
        // The dialog field is replaced on every start, so `onStop` always dismisses the dialog
        // shown most recently.
        dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun onStop() {
        super.onStop()
        dialog.dismiss()
    }

    private class VbusDataReceiver(context: OneMinuteConfirmOnDutyActivityDialog) : BroadcastReceiver() {

        /**
         * Held weakly, so the receiver does not keep the activity alive; after the activity has
         * been collected, a broadcast does nothing.
         */
        private val contextWeakReference: WeakReference<OneMinuteConfirmOnDutyActivityDialog> = WeakReference(context)

        override fun onReceive(context: Context, intent: Intent) {
            val dialog = contextWeakReference.get()
            dialog?.finish()
        }
    }

    private class DismissClickListener(parent: OneMinuteConfirmOnDutyActivityDialog) : DialogInterface.OnClickListener {

        private val theParent: OneMinuteConfirmOnDutyActivityDialog = parent

        override fun onClick(dialog: DialogInterface, which: Int) {
            // The stop broadcast goes out before the activity finishes.
            theParent.stopSubscriptions()
            dialog.dismiss()
            theParent.finish()
        }
    }

    private class ConfirmClickListener(parent: OneMinuteConfirmOnDutyActivityDialog) : DialogInterface.OnClickListener {

        private val theParent: OneMinuteConfirmOnDutyActivityDialog = parent

        override fun onClick(dialog: DialogInterface, which: Int) {
            theParent.goOnDuty()
            dialog.dismiss()
            theParent.finish()
        }
    }

    private fun goOnDuty(){
        Log.i(TAG, "Go OnDuty: " + DateTime.now().toString("hh:mm:ss"))
        // Takes the vehicle data from the latest sticky VbusDataEvent on the default EventBus, not
        // from a new reading.
        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

        val user = userSession

        val onDutyEvent = OnDutyEvent(user, vbusData, onDutyTimerStartTime)
        onDutyEvent.save()
    }

    private fun stopSubscriptions() {
        // For example, when noVbusDataReceived is true, the "STOP_NO_VBUS_DATA_CHAIN_SUBSCRIPTION"
        // action is sent.
        val action = if (noVbusDataReceived) "STOP_NO_VBUS_DATA_CHAIN_SUBSCRIPTION" else "STOP_ON_DUTY_CHAIN_AND_INTER_SUBSCRIPTION"
        val serverIntent = Intent(action)

        LocalBroadcastManager.getInstance(this).sendBroadcast(serverIntent)
    }

    companion object {
        /** Hooks of the Java listeners and receiver of this dialog. */
        @JvmStatic fun onDutyDeclined(dialog: OneMinuteConfirmOnDutyActivityDialog) = dialog.stopSubscriptions()
        @JvmStatic fun onDutyConfirmed(dialog: OneMinuteConfirmOnDutyActivityDialog) = dialog.goOnDuty()
        @JvmStatic fun hasNoVbusData(dialog: OneMinuteConfirmOnDutyActivityDialog) = dialog.noVbusDataReceived
    }
}
