/*
 * Asks the user to confirm a connection to a vehicle and routes the three buttons to a listener.
 * onAttach reads the vehicle from the fragment arguments. That runs before onCreateDialog puts the
 * vehicle's name in the message and before onStart checks its ELD address. Each button goes to the
 * listener from setListener if one is set, or else to the host activity when it implements
 * VbusConnectDialogListener. If neither exists, the button reaches no one. The manual-connection
 * button first asks userUtils, filled in by injectComponent, whether the user is a fleet or asset
 * admin.
 */
package app.vbus.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.R
import app.di.component.AppComponent
import app.di.component.UserUtilsInjectorImpl
import app.dialogs.AlertDialogFragment
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.util.UserPermissionChecker
import javax.inject.Inject

class VbusConnectDialog : BaseDialogFragment(), DialogInterface.OnClickListener {

    /**
     * Set only by injectComponent. The neutral button depends on it.
     */
    @Inject lateinit var userUtils: UserPermissionChecker

    companion object {
        fun newInstance(selectedVehicle: IAsset): VbusConnectDialog {
            val f = VbusConnectDialog()

            val args = Bundle()
            args.putSerializable("SELECTED_VEHICLE", selectedVehicle)
            f.retainInstance = true
            f.arguments = args

            return f
        }
    }

    interface VbusConnectDialogListener {
        fun onManualConnect(dialog: DialogFragment)
        fun onConnect(dialog: DialogFragment)
        fun onCancelConnect(dialog: DialogFragment)
    }

    private var listener: VbusConnectDialogListener? = null
    private lateinit var selectedVehicle: IAsset

    fun setListener(listener: VbusConnectDialogListener) {
        this.listener = listener
    }

    override fun injectComponent(applicationComponent: AppComponent) {
        val builder = UserUtilsInjectorImpl.builder()
        builder.setComponent(applicationComponent)
        builder.setActivity(this)
        builder.build().injectActivity(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Missing arguments fail here at attach time, so the fragment has to be built through
        // newInstance.
        val args = arguments ?: throw IllegalArgumentException("Arguments are required.")
        selectedVehicle = args.getSerializable("SELECTED_VEHICLE") as IAsset
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Copied into a local so that the is-checks below can smart-cast it; the activity property
        // itself cannot be smart-cast.
        val activity = activity

        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                if (listener != null) {
                    listener?.onConnect(this)
                } else if (activity is VbusConnectDialogListener) {
                    activity.onConnect(this)
                }
            }

            DialogInterface.BUTTON_NEUTRAL -> {
                // Only fleet or asset admins reach onManualConnect. Anyone else gets the error
                // dialog, and the method returns before dialog.cancel() runs.
                if (userUtils.isFleetOrAssetAdmin(userServerId)) {
                    if (listener != null) {
                        listener?.onManualConnect(this)
                    } else if (activity is VbusConnectDialogListener) {
                        activity.onManualConnect(this)
                    }
                } else {
                    // The user may not set up a manual connection: show an error and keep this dialog open
                    AlertDialogFragment.newInstance(appContext.getString(R.string.manual_connection_error_title),
                            appContext.getString(R.string.manual_connection_error), null, null).show(requireFragmentManager(), "ErrorDialog")
                    return
                }

            }

            DialogInterface.BUTTON_NEGATIVE -> {
                if (listener != null) {
                    listener?.onCancelConnect(this)
                } else if (activity is VbusConnectDialogListener) {
                    activity.onCancelConnect(this)
                }
            }
        }

        // cancel() is used rather than dismiss(), so the dialog's cancel callbacks run as well as
        // its dismissal.
        dialog.cancel()
    }

    /**
     * Clears the dismiss message so that tearing down the view of this retained fragment is not
     * treated as a dismissal.
     */
    override fun onDestroyView() {
        if (dialog != null && retainInstance) {
            dialog?.setDismissMessage(null)
        }

        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())

        // The string resource is a format pattern, and the vehicle's name fills it.
        val message = getString(R.string.connect_to_vehicle_format).format(selectedVehicle.name)

        builder.setTitle(getString(R.string.connect_to_vehicle))
        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.connect), this)
        builder.setNegativeButton(getString(R.string.cancel), this)
        builder.setNeutralButton(getString(R.string.manual_connection), this)

        return builder.create()
    }

    override fun onStart() {
        // The buttons exist only after the dialog has been shown, which DialogFragment does inside
        // super.onStart(). That is why getButton is called here and not in onCreateDialog.
        super.onStart()

        val alertDialog = dialog as AlertDialog?

        if (alertDialog != null) {
            // Without an ELD address there is nothing to connect to
            if (selectedVehicle.eldMacAddress.isBlank()) {
                val okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                okButton.isEnabled = false
            }
        }
    }
}
