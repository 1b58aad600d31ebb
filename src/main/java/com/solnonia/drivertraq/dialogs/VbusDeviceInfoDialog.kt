/*
 * Shows a dialog with the connection details of one vehicle's vbus device: the service label, the
 * connected device name, the firmware version and how long it has been connected. The vehicle
 * arrives through the fragment arguments set by newInstance and is read in onCreate. The fragment
 * lifecycle runs onCreate before onCreateDialog, so the vehicle is set before refreshDeviceInfo
 * fills the views. The disconnect flow goes from the positive button's listener through the static
 * confirmDisconnect to a ConfirmationDialog whose answer is handled by DialogButtonListener.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.IdRes
import app.LayoutRes
import app.StringRes
import app.StyleRes
import app.dialogs.ConfirmationDialog
import app.event.VbusDataEvent
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.ConnectedDurationCalculator
import com.solnonia.vtlib.util.TimeFormatter
import org.greenrobot.eventbus.EventBus

class VbusDeviceInfoDialog : BaseDialogFragment() {

    private lateinit var durationView: TextView
    private lateinit var deviceNameView: TextView
    private lateinit var firmwareLayout: LinearLayout
    private lateinit var firmwareVersionView: TextView
    private lateinit var typeView: TextView
    /**
     * Supplies the connected duration shown in durationView; it is taken from appComponent in
     * onCreateDialog.
     */
    private lateinit var utils: ConnectedDurationCalculator
    private lateinit var vehicle: IAsset

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(LayoutRes.dialog_connected_vbus_device_info_layout, null) as View
        durationView = view.findViewById(IdRes.vbusConnectedDuration)
        deviceNameView = view.findViewById(IdRes.vbusDeviceConnected)
        firmwareLayout = view.findViewById(IdRes.vbusFirmwareVersionLL)
        firmwareVersionView = view.findViewById(IdRes.vbusFirmwareVersionTv)
        typeView = view.findViewById(IdRes.vbusTypeConnected)
        utils = appComponent.connectedDurationCalculator()
        refreshDeviceInfo()

        return AlertDialog.Builder(activity!!, StyleRes.AppBaseTheme_Dialog_HosRecap).apply {
            setTitle(getString(StringRes.connection_details))
            setView(view)
            setNegativeButton(getString(StringRes.cancel), null)
            // These null listeners are replaced in onStart, so the positive and negative buttons do
            // not let AlertDialog dismiss itself on click.
            setPositiveButton(getString(StringRes.disconnect), null)
            // Unlike the other two buttons, the neutral button keeps AlertDialog's own click
            // handling, so the dialog closes after VbusDebugClickListener runs.
            setNeutralButton(StringRes.debug, VbusDebugClickListener(this@VbusDeviceInfoDialog))
        }.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps the vehicle and the views' owner across configuration changes
        // instead of rebuilding the fragment.
        retainInstance = true
        // Throws if the fragment was created without newInstance, because arguments would be null.
        vehicle = arguments!!.getSerializable(ARG_SELECTED_VEHICLE) as IAsset
    }

    override fun onDestroyView() {
        dialog?.let {
            if (retainInstance) {
                // Clearing the dismiss message stops the retained fragment from getting a dismiss
                // callback when its dialog is torn down during recreation, which would otherwise
                // close it.
                it.setDismissMessage(null)
            }
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        (dialog as AlertDialog?)?.let {
            // AlertDialog creates its buttons only once the dialog is shown, which is why they are
            // wired here in onStart and not in onCreateDialog.
            it.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ConfirmClickListener(this))
            it.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(DismissClickListener(this))
        }
    }

    private fun showDisconnectConfirmation() {
        // The vehicle name is inserted into the localized format string, so the prompt names the
        // vehicle being disconnected.
        val msg = String.format(getString(StringRes.confirm_disconnect_vbus_format), vehicle.name)
        val title = getString(StringRes.disconnect)
        ConfirmationDialog
                .newInstance(title, msg)
                .apply {
                    setListener(DialogButtonListener(this@VbusDeviceInfoDialog))
                }
                .show(requireFragmentManager(), "DisconnectConfirmationDialog")
    }

    private fun refreshDeviceInfo() {
        val vbusService = EquipmentUtil.defaults.getVbusService(vehicle)
        val vbusDevice = vbusService.vbusDevice
        // Reads the last sticky VbusDataEvent on the default bus. Since this is only called from
        // onCreateDialog, the view shows a snapshot taken when the dialog was built.
        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
        typeView.text = vbusService.label
        deviceNameView.text = vbusDevice.getConnectedDeviceName(vehicle)
        firmwareVersionView.text = vbusData.firmwareVersion
        // A null firmware version hides the whole firmware row instead of showing an empty value.
        firmwareLayout.visibility = if (vbusData.firmwareVersion == null) View.GONE else View.VISIBLE
        durationView.text = TimeFormatter.instance.formatDurationHms(utils.getConnectedDuration(vehicle), true)
    }

    companion object {
        /**
         * Static entry point that lets the button listener classes start the private confirmation
         * step on a given dialog.
         */
        @JvmStatic fun confirmDisconnect(d: VbusDeviceInfoDialog) = d.showDisconnectConfirmation()
        private const val ARG_SELECTED_VEHICLE = "ARG_SELECTED_VEHICLE"

        /**
         * Storing the vehicle as a Serializable argument lets it survive fragment recreation;
         * onCreate reads it back under the same key.
         */
        fun newInstance(selectedVehicle: IAsset): VbusDeviceInfoDialog {
            return VbusDeviceInfoDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_SELECTED_VEHICLE, selectedVehicle)
                }
            }
        }
    }
}
