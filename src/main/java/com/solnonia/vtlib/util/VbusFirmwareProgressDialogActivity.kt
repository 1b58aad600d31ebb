/*
 * Runs a firmware-update dialog as a small state machine over FwUpgradeStatus, talking to the
 * updater only through local broadcasts on the VbusFirmwareUpdater action with a
 * FW_UPGRADE_MESSAGE extra. Each onResume registers the receiver and then acts on the current
 * status: PRE_UPGRADE_CHECK asks for an availability check, POST_UPGRADE_CHECK shows the install
 * prompt, and UPGRADE_IN_PROGRESS shows the progress text. The status changes through the
 * companion functions and the positive button. It survives recreation through the saved instance
 * state, which onCreate restores before onResume reads it.
 */
package com.solnonia.vtlib.util

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solnonia.vtlib.R
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType

/**
 * A dialog that prompts the user to install a firmware update and handles
 * communication with the firmware updater service.
 */
class VbusFirmwareProgressDialogActivity : BaseDialogActivity() {
    private val TAG = VbusFirmwareProgressDialogActivity::class.java.simpleName
    private val statusKey = "FIRMWARE_UPGRADE_STATUS"
    /**
     * Drives what onResume does; a fresh launch starts at PRE_UPGRADE_CHECK, so the first resume
     * sends a check request.
     */
    private var status = FwUpgradeStatus.PRE_UPGRADE_CHECK
    private lateinit var progressBar : ProgressBar
    private lateinit var msgView : TextView

    /**
     * Built with this activity and registered only between onResume and onPause, so broadcasts
     * arriving while paused are not delivered to it.
     */
    private val receiver = FirmwareUpgradeReceiver(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Defaults to true, so the stop button shows unless the launching intent passes false.
        val forceRevert = intent.getBooleanExtra("EXTRA_FW_ALLOW_STOP", true)

        val customView = dialogInflater.inflate(R.layout.vbus_firmware_update_dialog_layout, null)

        msgView = customView.findViewById(R.id.message)
        msgView.setText(R.string.vbus_firmware_update_check_msg)

        progressBar = customView.findViewById(R.id.progressBar2)

        // The positive button starts hidden; showUpdatePrompt makes it visible.
        setPositiveButton(getString(R.string.ok), View.INVISIBLE)
        setNeutralButton(getString(R.string.stop_update), if(forceRevert) View.VISIBLE else View.GONE)
        setCustomView(customView)

        // Don't finish on touches outside the dialog
        setFinishOnTouchOutside(false)

        // Overrides the initial PRE_UPGRADE_CHECK with the saved step, so the following onResume
        // continues from where the dialog was.
        savedInstanceState?.let {
            status = it.getSerializable(statusKey) as FwUpgradeStatus
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, keeping exactly one registration while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    override fun onResume() {
        super.onResume()
        // Registered before the status switch below sends anything, so the receiver is in place
        // when that message goes out.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver, IntentFilter("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater"))

        // UPGRADE_CHECK_IN_PROGRESS falls to the else branch, which sends nothing and leaves the
        // dialog as it is.
        when(status) {
            FwUpgradeStatus.PRE_UPGRADE_CHECK ->  {
                val updateUpdaterIntent = Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater")
                updateUpdaterIntent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_CHECK_IF_UPGRADE_AVAILABLE")
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(updateUpdaterIntent)
            }
            FwUpgradeStatus.POST_UPGRADE_CHECK -> showUpdatePrompt()
            FwUpgradeStatus.UPGRADE_IN_PROGRESS -> showUpgradeInProgress()
            else -> {}
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState?.putSerializable(statusKey, status)
        super.onSaveInstanceState(outState)
    }

    /**
     * The positive button means install when the status is POST_UPGRADE_CHECK, and a plain close
     * in every other status.
     */
    override fun onDialogButtonClick(v: View, which: BaseDialogActivity.DialogButton) {
        when(which) {
            BaseDialogActivity.DialogButton.POSITIVE -> {
                // Need to decide whether this is a prompt to install the update or just an okay button
                if(status == FwUpgradeStatus.POST_UPGRADE_CHECK) {
                    // Set before the broadcast, so a recreation after this press resumes into the
                    // in-progress view rather than the prompt.
                    status = FwUpgradeStatus.UPGRADE_IN_PROGRESS

                    // Show that we're now updating
                    showUpgradeInProgress()

                    // Update button pressed, update firmware
                    val updateUpdaterIntent = Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater")
                    updateUpdaterIntent.putExtra(
                        "FW_UPGRADE_MESSAGE",
                        "FW_UPGRADE_START_UPGRADE"
                    )
                    LocalBroadcastManager.getInstance(applicationContext)
                        .sendBroadcast(updateUpdaterIntent)
                } else {
                    // Just an okay button
                    val forceCheckIntent = Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater")
                    // Closing in any other status sends the same stop message as the neutral
                    // button.
                    forceCheckIntent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_STOP_UPGRADE")
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(forceCheckIntent)
                    finish()
                }
            }

            BaseDialogActivity.DialogButton.NEUTRAL -> {
                // Notify the updater to stop and finish the activity
                val stopIntent = Intent("com.solnonia.vtlib.services.service_vbus.VbusFirmwareUpdater")
                stopIntent.putExtra("FW_UPGRADE_MESSAGE", "FW_UPGRADE_STOP_UPGRADE")
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(stopIntent)
                finish()
            }

            else -> {}
        }
    }

    private fun showUpdatePrompt() {
        Log.d(TAG, "Firmware update available")

        setPositiveButton(getString(R.string.ok), View.VISIBLE)

        // Uses the selected asset's device type label to fill the prompt's format string.
        val vtDeviceType = VbusDeviceType
            .Companion.fromNameOrLabel(appState.selectedAsset?.getDeviceTypeName())

        msgView.text = String.format(getString(R.string.vbus_firmware_prompt), vtDeviceType.label)
        msgView.textAlignment = View.TEXT_ALIGNMENT_CENTER

        // The null check makes repeat calls a no-op once the bar has been removed from this
        // layout.
        if(progressBar.parent != null) {
            (progressBar.parent as ViewGroup).removeView(progressBar)
        }
    }

    private fun showUpgradeInProgress() {
        // Hiding the positive button stops a second press from sending another start message.
        setPositiveButton("Update", View.INVISIBLE)
        msgView.setText(R.string.vbus_firmware_update_msg)
    }

    enum class FwUpgradeStatus {
        PRE_UPGRADE_CHECK,
        UPGRADE_CHECK_IN_PROGRESS,
        POST_UPGRADE_CHECK,
        UPGRADE_IN_PROGRESS
    }

    companion object {
        /**
         * Shows the "update available" prompt on the given activity.
         */
        @JvmStatic fun showUpdatePromptFor(activity: VbusFirmwareProgressDialogActivity) = activity.showUpdatePrompt()
        /**
         * Only sets the field; the view changes on the next onResume or through
         * showUpdatePromptFor.
         */
        @JvmStatic fun setStatus(activity: VbusFirmwareProgressDialogActivity, status: FwUpgradeStatus) {
            activity.status = status
        }
    }
}
