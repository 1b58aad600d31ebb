/*
 * Lets the user pick a vehicle-bus device type for a vehicle from a single-choice list and passes
 * that choice to a listener. The starting selection is the value stored by setSelectedDevice, or
 * else the vehicle's default from EquipmentUtil. Taps on list rows overwrite it in place. Next
 * sends the current value to onNext, Back calls onBack, and every button closes the dialog.
 * Because the fragment is retained, the selection survives when the dialog is rebuilt.
 */
package app.vbus.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.R
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.util.EquipmentUtil

class VbusBrandSelectDialog : BaseDialogFragment(), DialogInterface.OnClickListener {

    /**
     * Holds the current choice. onCreateDialog fills it only while it is still unset, so a value
     * from setSelectedDevice or from an earlier build of this retained fragment is kept.
     */
    private lateinit var selectedVbusBrandedDevice: VbusDeviceType
    private lateinit var devicePrefs: VtDevicePreferences
    private var listener: VbusBrandSelectDialogListener? = null

    interface VbusBrandSelectDialogListener {
        fun onNext(dialog: DialogFragment, selectedVbusBrandedDevice: VbusDeviceType)
        fun onBack(dialog: DialogFragment)
    }

    companion object {
        @JvmStatic fun setSelectedDevice(d: VbusBrandSelectDialog, device: VbusDeviceType) { d.selectedVbusBrandedDevice = device }
        fun newInstance(selectedVehicle: IAsset): VbusBrandSelectDialog {

            val f = VbusBrandSelectDialog()

            val args = Bundle()
            args.putSerializable("ARG_SELECTED_VEHICLE", selectedVehicle)
            f.arguments = args
            // This flag, not the builder's setCancelable(true), decides whether back and outside
            // touches close the dialog, so only the buttons close it.
            f.isCancelable = false
            f.retainInstance = true

            return f
        }
    }

    fun setListener(vbusManualSetupDialogListener: VbusBrandSelectDialogListener) {
        this.listener = vbusManualSetupDialogListener
    }

    /**
     * Cancel (negative) has no branch and only dismisses. With no listener set, every button just
     * dismisses.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> listener?.onNext(this, selectedVbusBrandedDevice)
            DialogInterface.BUTTON_NEUTRAL -> listener?.onBack(this)
        }

        this.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        devicePrefs = appComponent.devicePrefs
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val args = requireNotNull(arguments) { "Arguments required" }
        val builder = AlertDialog.Builder(requireActivity())
        val selectedVehicle = args.getSerializable("ARG_SELECTED_VEHICLE") as IAsset
        val deviceListItems = mutableListOf<String>()
        val deviceIds = mutableListOf<String>()
        var deviceList: List<VbusDeviceType>

        if (!::selectedVbusBrandedDevice.isInitialized) {
            selectedVbusBrandedDevice = EquipmentUtil.defaults.getVbusService(selectedVehicle)
        }

        // A vehicle with no device type starts with Priratia selected.
        if (selectedVbusBrandedDevice == VbusDeviceType.NONE) {
            selectedVbusBrandedDevice = VbusDeviceType.Priratia
        }

        // Debug mode offers every VbusDeviceType constant, including NONE. Otherwise only the
        // account's supported devices appear.
        if(devicePrefs.isDebugMode){
            deviceList = VbusDeviceType.values().toList()
        }else{
            deviceList = acctPropUtils.supportedVbusDevices
        }

        // Sorting by label keeps deviceListItems and deviceIds in the same order, so one row index
        // gives both the shown label and the enum name that valueOf turns back into the type. If
        // the selected device is not in the list, indexOf returns -1 and no row starts checked,
        // yet Next still passes that device.
        deviceList.sortedWith(compareBy { it.label }).forEach {
            deviceListItems.add(it.label)
            deviceIds.add(it.name)
        }

        builder.setTitle(getString(R.string.supported_vbus_devices))
        // Remember the device picked in the list
        builder.setSingleChoiceItems(deviceListItems.toTypedArray(), deviceIds.indexOf(selectedVbusBrandedDevice.name),
                DialogInterface.OnClickListener { _, which ->
                    selectedVbusBrandedDevice = VbusDeviceType.valueOf(deviceIds[which])
                })
        builder.setPositiveButton(getString(R.string.next), this)
        builder.setNegativeButton(getString(R.string.cancel), this)
        builder.setNeutralButton(getString(R.string.back), this)
        builder.setCancelable(true)

        return builder.create()
    }

    /**
     * For a retained fragment, clearing the dismiss message first keeps the dialog's teardown
     * during recreation from being reported as a dismissal.
     */
    override fun onDestroyView() {
        if (dialog != null && retainInstance) {
            dialog?.setDismissMessage(null)
        }

        super.onDestroyView()
    }
}
