/*
 * Shows a dialog that lists the paired Bluetooth devices for one VbusDeviceType and lets the user
 * pick one to connect to. onCreateDialog first checks Bluetooth. If it gets a ScanStatus back, it
 * returns a dialog with only a message and OK. Otherwise it builds a single-choice list whose
 * checked row matches the stored MAC address, and it schedules scanTask for 15 seconds later.
 * onStart then wires the three buttons, and the positive one passes macAddress and deviceLabel to
 * the shared VbusConnectionDialog. The devices list and the adapter rows are rebuilt together in
 * the same order, so a list position is also an index into devices.
 */
package com.solnonia.vtlib.vbus.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.R
import app.vbus.dialog.VbusConnectionDialog
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusDevice
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.util.SystemFeatures
import org.joda.time.Duration

class VbusBluetoothScanDialog : BaseDialogFragment() {

    enum class ScanStatus(val description: String) {
        BLUETOOTH_OFF("Turn on Bluetooth to see list of devices."),
        BLUETOOTH_NOT_SUPPORTED("Unfortunately, your tablet does not support Bluetooth.")
    }

    interface Listener {
        fun onDismissed(dialog: DialogFragment)
    }

    private lateinit var vbusBrandedDevice: VbusDeviceType
    private lateinit var positiveButton: Button
    private lateinit var adapter: ArrayAdapter<CharSequence>
    private lateinit var devicePrefs: VtDevicePreferences
    private val handler = Handler()
    private val scanTask =  ScanRunnable(this)
    private val itemListener = DeviceSelectListener(this)
    private var listener: Listener? = null
    private var devices: List<BluetoothDevice>? = null
    private var status: ScanStatus? = null
    private var deviceLabel: String? = null
    private var macAddress: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        devicePrefs = appComponent.devicePrefs
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // This must have been supplied by newInstance; if the argument is missing, the null cast
        // throws.
        vbusBrandedDevice = arguments?.getSerializable(brandedDeviceArg) as VbusDeviceType

        val title = String.format(
                getString(R.string.bluetooth_scan_dialog_title_format),
                vbusBrandedDevice.label)
        // devicePrefs is assigned in onCreate, which the fragment lifecycle runs before
        // onCreateDialog.
        val builder = AlertDialog.Builder(ContextThemeWrapper(getActivity(), devicePrefs!!.themeResId))
                .setTitle(title)

        // The argument is used only when no address is held yet, so a value set on this retained
        // instance survives the dialog being rebuilt.
        if (macAddress == null) {
            macAddress = arguments?.getString(macAddressArg)
        }

        // Prepare list adapter
        adapter = ArrayAdapter(builder.context, R.layout.select_dialog_singlechoice_appbase)
        // Starts empty, so indexOfAddress returns -1 until refreshDevices fills the list.
        devices = emptyList()
        // This call may start the enable-Bluetooth request; its answer arrives in
        // onActivityResult.
        status = checkBluetoothState()
        status?.let {
            builder.setMessage(it.description)
            // setPositiveButton returns the builder, so the let body always runs and the
            // message-only dialog is returned here.
            builder.setPositiveButton(R.string.ok, DismissListener.INSTANCE)?.let { return builder.create() }
        }

        // Fill the list with the paired devices
        refreshDevices(false)
        builder.setSingleChoiceItems(adapter, indexOfAddress(macAddress), itemListener)
        // The button listeners are left null here and set on the Button views in onStart, which
        // replaces AlertDialog's automatic dismiss on click.
        builder.setPositiveButton(resources.getString(R.string.vbus_connect_button),null)
        builder.setNeutralButton(R.string.vbus_back_button, null)
        builder.setNegativeButton(R.string.pair, null)

        // Cancelled in onDismiss.
        handler.postDelayed(scanTask, scanInterval.millis)

        val result = builder.create()
        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result refreshes the list. For example, code 1 with RESULT_OK
        // refreshes the list and updates the checked row and the button.
        if (requestCode == enableBluetoothRequest && resultCode != Activity.RESULT_OK) {
            // The user has cancelled enabling bluetooth. Dismiss the dialog.
            listener?.onDismissed(this)
            dismiss()
            Toast.makeText(activity,
                    resources.getString(R.string.bluetooth_not_enabled),
                    Toast.LENGTH_LONG).show()
        } else {
            // Refresh the list of paired devices
            refreshDevices(true)
        }
    }

    override fun onDestroyView() {
        val dialog = dialog
        // Keep a retained dialog from being dismissed along with its view
        if (dialog != null && retainInstance) {
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Removes a pending scanTask so it does not run after the dialog is gone.
        handler.removeCallbacks(scanTask)
    }

    override fun onStart() {
        super.onStart()
        // Get a reference to the Positive button, and disable it.
        // It is enabled only if an item is selected in the list.

        val dialog = dialog as AlertDialog?
        if (dialog != null) {

            // positiveButton is lateinit and first assigned here; refreshDevices(true) reads it.
            positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            val neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL)

            // Enabled only if the stored address is among the listed devices. A null address, or
            // one that is not paired, gives -1 and a disabled button.
            positiveButton.setEnabled(indexOfAddress(macAddress) != -1)
            positiveButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    connect()
                    // Dismissing also triggers onDismiss, which cancels the scheduled scan.
                    this@VbusBluetoothScanDialog.dismiss()
                }
            })

            val that = this
            negativeButton.setOnClickListener(BluetoothSettingsListener(this))

            neutralButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    that.dismiss()
                }
            })
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * @param address Bluetooth MAC address in hexadecimal string format

     * @return Index of the list item that matches that address. Returns
     *         -1 if address is null or no match is found.
     */
    private fun indexOfAddress(address: String?): Int {
        if (address == null) return -1
        // idx is incremented before each comparison, so the first device yields 0. With devices
        // [A, B] and B's address, the loop returns 1.
        var idx = -1
        val devs = devices ?: return -1
        val itr = devs.iterator()
        while (itr.hasNext()) {
            idx++
            val device: BluetoothDevice = itr.next()
            if (device.address == address) {
                return idx
            }
        }
        return -1
    }

    private fun refreshDevices(refreshButton: Boolean) {
        // Without an adapter, the list, the devices and the buttons stay as they were.
        if (BluetoothAdapter.getDefaultAdapter() == null) return

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Filtering happens before sorting. Rows and the devices field come from this same sorted
        // list, which keeps positions and indices in step.
        val devices =
                filterDevices(bluetoothAdapter.bondedDevices)
                        .sortedWith(BluetoothDeviceNameComparator())
        val deviceNames =
                Array<CharSequence>(devices.size) { "${devices[it].name} (${devices[it].address})" }
        adapter.clear()
        adapter.addAll(*deviceNames)
        adapter.notifyDataSetChanged()
        // Assigned after the adapter update, so the indexOfAddress calls below search the new
        // list.
        this.devices = devices

        // Update the checked item and the connect button if requested
        val dialog = dialog as AlertDialog?
        if (dialog != null && refreshButton) {
            val list = dialog.listView
            val index = indexOfAddress(macAddress)
            list.setItemChecked(index, true)
            positiveButton.setEnabled(indexOfAddress(macAddress) != -1)
        }
    }

    private fun filterDevices(devices: Set<BluetoothDevice>): List<BluetoothDevice> {
        val pairedDevices = ArrayList(devices)
        // For ATBS_INTERPRETER, only names containing "BT" or "MGN" (case-sensitive) are kept, and
        // devices with a null name are dropped. "MGN-100" is kept and "Headset" is dropped. Every
        // other device type keeps all paired devices.
        return when (vbusBrandedDevice.vbusDevice) {
            VbusDevice.ATBS_INTERPRETER -> pairedDevices.filter { bluetoothDevice ->
                bluetoothDevice.name?.let {
                    it.contains("BT") || it.contains("MGN")
                } ?: false
            }
            else -> pairedDevices
        }
    }

    private fun checkBluetoothState(): ScanStatus? {
        // Only a missing Bluetooth feature yields a status here. A disabled adapter starts the
        // enable request and still returns null, so the list dialog is built with whatever devices
        // are currently paired.
        if (!SystemFeatures.hasBluetooth(appContext)) return ScanStatus.BLUETOOTH_NOT_SUPPORTED
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (!bluetoothAdapter.isEnabled) {
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(intent, enableBluetoothRequest)
            }
        }
        return null
    }

    private fun connect() {
        (VbusConnectionDialog.Companion).instance.setTargetDevice(macAddress,deviceLabel)
    }

    companion object {

        /**
         * Bundle keys shared by newInstance and onCreateDialog.
         */
        private var macAddressArg = "ARG_MAC_ADDRESS"
        private var brandedDeviceArg = "ARG_VBUS_BRANDED_DEVICE"
        private val scanInterval = Duration.standardSeconds(15)
        /**
         * Request code matched in onActivityResult.
         */
        private var enableBluetoothRequest = 1

        /** Accessors of the Java listeners and scan task of this dialog. */
        @JvmStatic fun getListener(dialog: VbusBluetoothScanDialog) = dialog.listener
        @JvmStatic fun getStatus(dialog: VbusBluetoothScanDialog) = dialog.status
        @JvmStatic fun connectDevice(dialog: VbusBluetoothScanDialog) = dialog.connect()
        @JvmStatic fun getDevices(dialog: VbusBluetoothScanDialog) = dialog.devices
        /**
         * Each setter writes the state that connect later reads.
         */
        @JvmStatic fun setMacAddress(dialog: VbusBluetoothScanDialog, address: String?) {
            dialog.macAddress = address
        }
        @JvmStatic fun setDeviceLabel(dialog: VbusBluetoothScanDialog, label: String?) {
            dialog.deviceLabel = label
        }
        @JvmStatic fun getPositiveButton(dialog: VbusBluetoothScanDialog) = dialog.positiveButton
        @JvmStatic fun refreshDevicesFrom(dialog: VbusBluetoothScanDialog, refreshButton: Boolean) = dialog.refreshDevices(refreshButton)
        @JvmStatic fun getHandler(dialog: VbusBluetoothScanDialog) = dialog.handler
        @JvmStatic fun getSCAN_INTERVAL(): Duration = scanInterval

        /**
         * This path supplies the branded-device argument that onCreateDialog requires. Retaining
         * the instance keeps macAddress, deviceLabel and the handler across configuration changes.
         */
        fun newInstance(vbusBrandedDevice: VbusDeviceType, macAddress: String): VbusBluetoothScanDialog {
            val dialog = VbusBluetoothScanDialog()
            val bundle = Bundle()
            bundle.putString(macAddressArg, macAddress)
            bundle.putSerializable(brandedDeviceArg, vbusBrandedDevice)
            dialog.arguments = bundle
            dialog.retainInstance = true
            return dialog
        }
    }
}
