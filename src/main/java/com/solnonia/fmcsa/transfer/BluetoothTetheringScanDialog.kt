/*
 * Lists the device's bonded Bluetooth devices in a single-choice dialog and opens a PAN connection
 * to a chosen device through reflection on the profile proxy. Each resume refills the list through
 * loadBondedDevices, which asks the user to enable Bluetooth when the adapter is off.
 * onCreateDialog must run before onStart and onResume, because they use the adapter, progress bar
 * and buttons it prepares. Item clicks and the scan and pair buttons go to separate listener
 * classes, which reach this fragment's private state through the companion accessors.
 * ProfileServiceListener reports failure to the registered BtConnectionListener and dismisses the
 * dialog, while a successful connect starts a timer whose Disposable this fragment owns.
 */
package com.solnonia.fmcsa.transfer

import android.annotation.SuppressLint
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.DialogTitle
import app.IdRes
import app.LayoutRes
import app.StringRes
import app.dialogs.ProgressDialogFragment
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.vtlib.util.SystemFeatures
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class BluetoothTetheringScanDialog : BaseDialogFragment() {

	private val TAG = BluetoothTetheringScanDialog::class.java.simpleName

	/**
	 * onStart looks up the connecting progress dialog under this tag, so an existing one is reused
	 * rather than a second one being created.
	 */
	private val dialogTag = "BtConnectDialogTag"

	private lateinit var progressBar: ProgressBar
	private lateinit var btListAdapter: BtListAdapter
	/**
	 * Created or recovered in onStart but never shown from this class. The companion accessor
	 * hands it out, and the failure path in ProfileServiceListener dismisses it.
	 */
	private var progressDialog: ProgressDialogFragment? = null
	private var connectionListener: BtConnectionListener? = null

	/**
	 * Set only through setSelectedBtDevice. If onServiceConnected reads it before any selection,
	 * the read throws inside the try and the code takes the failure path.
	 */
	private lateinit var selectedBtDevice: BluetoothDevice

	private lateinit var scanButton: Button
	private lateinit var negativeButton: Button

    /**
     * Request code for the enable-Bluetooth intent. No result handler reads it here; onResume
     * checks the adapter state instead.
     */
    private val requestCode: Int = 1

	/**
	 * True from the moment the enable request is launched until the next onResume, which uses it
	 * to tell a declined request from an ordinary resume.
	 */
	private var enableRequestPending = false

	private var panTimeoutDisposable: Disposable? = null

	/**
	 * When this is null, both isEnabled comparisons in loadBondedDevices are false, so the dialog
	 * neither loads devices nor asks to enable Bluetooth.
	 */
	private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

	/**
	 * The same list instance is passed to BtListAdapter, so the rows refresh by changing this list
	 * and calling notifyDataSetChanged.
	 */
	private var devices = ArrayList<BluetoothDevice>()

	@SuppressLint("PrivateApi")
	private val itemClickListener: DialogInterface.OnClickListener = BluetoothDeviceClickListener(this)

	private fun clearDeviceList() {
		devices.clear()
		btListAdapter.notifyDataSetChanged()
	}

	private fun loadBondedDevices() {

		// Cleared before the checks, so an unsupported or disabled adapter shows an empty list
		// rather than stale devices.
		clearDeviceList()

		if (!SystemFeatures.hasBluetooth(appContext)) {
			Toast.makeText(appContext, appContext.getString(StringRes.error_bluetooth_not_supported),
					Toast.LENGTH_LONG).show()
			return
		}

		if (bluetoothAdapter?.isEnabled == true) {
			// Reading bondedDevices is synchronous, so the progress bar and the disabled scan
			// button last only for this call.
			showScanProgress()
			devices.addAll(bluetoothAdapter!!.bondedDevices)
			btListAdapter.notifyDataSetChanged()
			hideScanProgress()
		} else if (bluetoothAdapter?.isEnabled == false) {
			// The list stays empty until the user answers. On return, onResume runs again and
			// reloads if Bluetooth is now on.
			val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
			enableRequestPending = true
			startActivityForResult(intent, requestCode)
		}
	}

	private fun showScanProgress() {
		progressBar.visibility = View.VISIBLE
		scanButton.isEnabled = false
	}

	private fun hideScanProgress() {
		progressBar.visibility = View.GONE
		scanButton.isEnabled = true
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

		// Builds the adapter and the progress bar that loadBondedDevices needs. These lateinit
		// fields are set only once this has run.
		btListAdapter = BtListAdapter(requireContext(), LayoutRes.list_row_bluetooth_tethering_device_scan, devices)

		val inflater = requireActivity().layoutInflater
		val view = inflater.inflate(LayoutRes.dialog_custom_title, null)

		(view.findViewById(IdRes.dialogTitle) as DialogTitle).setText(StringRes.paired_bluetooth_devices)
		progressBar = view.findViewById<ProgressBar>(IdRes.progressBar)

		val builder = AlertDialog.Builder(requireContext())
		builder.setView(view)

		// -1 leaves no row checked at first. A click passes the row position to itemClickListener.
		builder.setSingleChoiceItems(
				btListAdapter,
				-1,
				itemClickListener)

		// Buttons set through the builder dismiss the dialog on click. Here they get null
		// listeners, and onStart attaches real ones to the shown pair and scan buttons so a click
		// leaves the dialog open; cancel keeps the dismiss.
		builder.setPositiveButton(StringRes.pair, null)
		builder.setNeutralButton(StringRes.scan, null)
		builder.setNegativeButton(StringRes.cancel, null)

		return builder.create()
	}

	override fun onDestroyView() {
		// With the instance retained, clearing the dismiss message stops the dialog, torn down
		// with the view, from sending its dismiss to this fragment.
		if (retainInstance)
			dialog?.setDismissMessage(null)

		super.onDestroyView()
	}

	override fun onDestroy() {
		// Cancels a timer that has not fired yet, so its consumer does not run after the fragment
		// is destroyed.
		panTimeoutDisposable?.dispose()
		super.onDestroy()
	}

	override fun onResume() {
		super.onResume()
		// Reloaded on resume, which also covers the return from an accepted enable-Bluetooth
		// request. A declined request is not asked again right away.
		val declined = enableRequestPending && bluetoothAdapter?.isEnabled == false
		// Cleared on every resume, so a decline skips only this one load. The next resume calls
		// loadBondedDevices again and asks again if Bluetooth is still off.
		enableRequestPending = false
		if (!declined)
			loadBondedDevices()
	}

	override fun onStart() {
		super.onStart()

		progressDialog = requireFragmentManager().findFragmentByTag(dialogTag) as ProgressDialogFragment?
		if (progressDialog == null) {
			val message = resources.getString(StringRes.connecting_bluetooth_device)
			progressDialog = (ProgressDialogFragment.Companion).newInstance(null, message, false)
		}

		// super.onStart shows the dialog, and the buttons exist only after that, so they are
		// fetched and wired here rather than in onCreateDialog.
		val alertDialog = this.dialog as AlertDialog
		scanButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
		scanButton.setOnClickListener(RetryClickListener(this))
		negativeButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
		negativeButton.setOnClickListener(BluetoothSettingsClickListener(this))
	}

	private inner class BtListAdapter(
			context: Context,
			private val rowLayoutResId: Int,
			private val devices: List<BluetoothDevice>) : BaseAdapter() {

		private val inflater: LayoutInflater = LayoutInflater.from(context)

		override fun getCount(): Int {
			return devices.size
		}

		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

			val row = convertView ?: inflater.inflate(rowLayoutResId, parent, false)
			// A recycled row carries its Holder in its tag, so the findViewById lookups run only
			// for newly inflated rows.
			val viewHolder = (row.tag ?: Holder(row)) as Holder

			row.tag = viewHolder

			val bluetoothDevice = getItem(position)

			// A device with no known name shows the unknown string instead; the address is shown
			// in every case.
			val deviceName = bluetoothDevice.name ?: appContext.getString(StringRes.unknown)
			viewHolder.deviceNameView.text = deviceName
			viewHolder.macAddressView.text = bluetoothDevice.address

			return row
		}

		override fun getItem(position: Int): BluetoothDevice {
			return devices[position]
		}

		override fun getItemId(position: Int): Long {
			// Positions serve as ids, so an id names a different device after the list reloads in
			// another order.
			return position.toLong()
		}

		private inner class Holder(row: View) {
			val deviceNameView: TextView = row.findViewById(IdRes.btDeviceNameTv)
			val macAddressView: TextView = row.findViewById(IdRes.btDeviceMacAddressTv)
		}
	}

	inner class ProfileServiceListener : BluetoothProfile.ServiceListener {

		/**
		 * Exposes the outer fragment to Java code that receives this listener, such as the timeout
		 * consumer built below.
		 */
		@JvmField val dialog = this@BluetoothTetheringScanDialog

		@SuppressLint("PrivateApi", "CheckResult")
		override fun onServiceConnected(profileType: Int, proxy: BluetoothProfile) {
			try {
				// Call BluetoothPan.connect() via reflection
				val connectMethod = proxy.javaClass.getDeclaredMethod("connect", BluetoothDevice::class.java)
				// getDeclaredMethod finds only methods declared on the proxy's own class. A
				// missing method, a failed call or a non-Boolean return throws and lands in the
				// catch.
				val result = connectMethod.invoke(proxy, selectedBtDevice) as Boolean

				if (result) {
					// After a successful connect, an 8-second timer hands the proxy to
					// BluetoothPanTimeoutConsumer on the main thread. The returned Disposable is
					// kept and disposed in onDestroy.
					panTimeoutDisposable = Observable.timer(8, TimeUnit.SECONDS)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(BluetoothPanTimeoutConsumer(this, proxy))

					// Close the BluetoothProfile object via reflection which doesn't have a public API
					val closeMethod = proxy.javaClass.getDeclaredMethod("close")
					closeMethod.isAccessible = true
					closeMethod.invoke(proxy)
					return
				}
			} catch (e: Exception) {
				Log.e(TAG, "Unable to reflect android.bluetooth.BluetoothPan", e)
			}

			// Reached when connect returned false or anything in the try threw. The progress
			// dialog is closed, the listener is told and this dialog is dismissed.
			progressDialog?.dismissProgress()

			connectionListener?.onConnectionFailed()

			this@BluetoothTetheringScanDialog.dismiss()
		}

		override fun onServiceDisconnected(profileType: Int) {

		}
	}

	fun setConnectionListener(btConnectionListener: BtConnectionListener) {
		connectionListener = btConnectionListener
	}


	/**
	 * ProfileServiceListener's failure path calls onConnectionFailed; nothing in this class calls
	 * onProfileConnected.
	 */
	interface BtConnectionListener {
		fun onProfileConnected(device: BluetoothDevice, profile: BluetoothProfile)
		fun onConnectionFailed()
	}

	companion object {

		/**
		 * A retained instance keeps the device list and the selection across configuration
		 * changes, and it makes onDestroyView clear the dismiss message.
		 */
		fun getInstance(): BluetoothTetheringScanDialog {
			val bluetoothDialog = BluetoothTetheringScanDialog()
			bluetoothDialog.retainInstance = true
			return bluetoothDialog
		}

		/** Accessors of the Java listeners and consumers of this dialog. */
		@JvmStatic fun getProgressDialog(dialog: BluetoothTetheringScanDialog) = dialog.progressDialog
		@JvmStatic fun getDialogTag(dialog: BluetoothTetheringScanDialog) = dialog.dialogTag
		@JvmStatic fun getDevices(dialog: BluetoothTetheringScanDialog) = dialog.devices
		@JvmStatic fun getSelectedBtDevice(dialog: BluetoothTetheringScanDialog) = dialog.selectedBtDevice
		@JvmStatic fun setSelectedBtDevice(dialog: BluetoothTetheringScanDialog, device: BluetoothDevice) {
			dialog.selectedBtDevice = device
		}
		@JvmStatic fun getTag(dialog: BluetoothTetheringScanDialog) = dialog.TAG
		@JvmStatic fun getConnectionListener(dialog: BluetoothTetheringScanDialog) = dialog.connectionListener
		/**
		 * Reruns the whole load, including the enable request when Bluetooth is off.
		 */
		@JvmStatic fun loadBondedDevices(dialog: BluetoothTetheringScanDialog) = dialog.loadBondedDevices()
	}
}
