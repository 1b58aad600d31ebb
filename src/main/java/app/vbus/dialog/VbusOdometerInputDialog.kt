/*
 * Asks for the vehicle's current odometer reading in the user's chosen unit and stores it as the
 * vehicle's asset status. onCreateDialog loads all the state that saveOdometerReading later relies
 * on: the vehicle from the arguments, the cached status from appState, the database helper and the
 * unit. It also prefills the field from the cached status. On OK the reading is saved first. The
 * result then goes to the listener, or else the target fragment, or else a host activity that
 * implements the interface. Cancel follows the same routing without saving.
 */
package app.vbus.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.R
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.vtlib.model.impl.AssetStatus
import com.solnonia.vtlib.provider.dao.AssetStatusDbHelper
import com.solnonia.vtlib.util.OdometerCalculator
import com.solnonia.vtlib.util.VehicleBusHelper
import java.util.Locale
import org.joda.time.DateTime

class VbusOdometerInputDialog : BaseDialogFragment(), DialogInterface.OnClickListener {

    interface VbusOdometerInputDialogListener {
        fun onOk(dialog: DialogFragment)
        fun onCancel(dialog: DialogFragment)
    }

    private lateinit var selectedVehicle: IAsset
    private lateinit var odometerValueEt: EditText
    private var listener: VbusOdometerInputDialogListener? = null
    /**
     * Null until onCreateDialog finds a cached status. If it is still null, saveOdometerReading
     * creates one for the vehicle.
     */
    private var assetStatus: AssetStatus? = null
    private lateinit var assetStatusDbHelper: AssetStatusDbHelper
    private lateinit var odometerUnit: OdometerUnits

    companion object {

        private val argKey = "ARG_SELECTED_VEHICLE"

        fun newInstance(selectedVehicle: IAsset): VbusOdometerInputDialog {
            val f = VbusOdometerInputDialog()

            val args = Bundle()
            args.putSerializable(argKey, selectedVehicle)
            f.arguments = args

            f.retainInstance = true
            // Back and outside touches do not close this dialog; only OK or Cancel do.
            f.isCancelable = false

            return f
        }
    }

    fun setListener(listener: VbusOdometerInputDialogListener) {
        this.listener = listener
    }

    private fun saveOdometerReading() {

        val odomInputStr: String

        // A new status starts with only the vehicle id. The block below fills in the rest.
        if(assetStatus == null) {
            assetStatus = AssetStatus()
            assetStatus?.vehicleAssetId = selectedVehicle.id
        }

        odomInputStr = odometerValueEt.text.toString()

        // An unsynced vehicle or an empty field saves nothing, and the caller is not told. onOk
        // still follows.
        if (selectedVehicle.isSynced && !TextUtils.isEmpty(odomInputStr)) {
            // Input that does not parse is not saved. The number is in odometerUnit, and that unit
            // goes to getOdometerDifference with it.
            val odomKmInput = odomInputStr.toDoubleOrNull()?: return
            // The result is stored as totalOdometerKm. For example, a typed "123456" reaches
            // getOdometerDifference as 123456.0, together with the unit.
            val odomKmDiffValFinal = OdometerCalculator.instance.getOdometerDifference(odomKmInput, odometerUnit, selectedVehicle)
            val reverseGeocoder = appState.locationState

            // The status gets the current time and the position from appState.locationState. It is
            // written to the database and then put back into appState, so the next opening of this
            // dialog prefills from it.
            assetStatus?.let { assetStatus ->
                assetStatus.eventTime = DateTime.now()
                assetStatus.latitude = reverseGeocoder.latitude
                assetStatus.longitude = reverseGeocoder.longitude
                assetStatus.totalOdometerKm = odomKmDiffValFinal

                assetStatusDbHelper.save(assetStatus)
                appState.setAssetStatus(assetStatus)
            }
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {

        val activity = activity

        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // Saving runs before any callback, so receivers already find the new status in
                // appState.
                saveOdometerReading()
                if (listener != null) {
                    listener?.onOk(this)
                } else if (targetFragment != null) {
                    // The button constant serves as the resultCode: -1 for OK, which equals
                    // Activity.RESULT_OK, and -2 for Cancel. An empty Intent goes with it.
                    targetFragment?.onActivityResult(targetRequestCode, which, Intent())
                } else if (activity is VbusOdometerInputDialogListener) {
                    activity.onOk(this)
                }
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                if (listener != null) {
                    listener?.onCancel(this)
                } else if (targetFragment != null) {
                    targetFragment?.onActivityResult(targetRequestCode, which, Intent())
                } else if (activity is VbusOdometerInputDialogListener) {
                    activity.onCancel(this)
                }
            }
        }

        // Closes through cancel() after the routing above, whichever button was pressed.
        dialog.cancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: throw IllegalArgumentException("Arguments are required.")
        selectedVehicle = args.getSerializable(argKey) as IAsset

        assetStatus = appState.getAssetStatus()
        assetStatusDbHelper = appComponent.assetStatusDbHelper
        odometerUnit = userPrefs.odometerUnits

        // Inflated with a null parent, because setView below places the view into the dialog.
        val layout = requireActivity().layoutInflater.inflate(R.layout.dialog_vbus_odometer_input, null)

        // The !! turns a layout without this id into a NullPointerException while the dialog is
        // being created.
        odometerValueEt = layout.findViewById<EditText>(R.id.odometerValueEt)!!

        // With no cached status, the field starts empty.
        assetStatus?.let {
                // The stored kilometres are adjusted for the vehicle, converted to the user's unit
                // and rounded to a whole number by %.0f. For example, 1234.6 shown in kilometres
                // becomes "1235".
                val odomValCorrected = OdometerCalculator.instance.adjustAssetOdometer(it.totalOdometerKm, selectedVehicle)
                val odomConv = VehicleBusHelper.convertOdometer(odomValCorrected, OdometerUnits.KILOMETERS, odometerUnit)
                val odomConvText = String.format(Locale.getDefault(), "%.0f", odomConv)

                odometerValueEt.setText(odomConvText)
        }
        val unitTv = layout.findViewById<View>(R.id.odometerUnitTv) as TextView
        // Shows the unit the user is expected to type. saveOdometerReading passes the same unit
        // on.
        unitTv.text = odometerUnit.label

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(appContext.resources.getString(R.string.vbus_odometer_input_title))
        builder.setNegativeButton(R.string.cancel, this)
        builder.setPositiveButton(R.string.ok, this)
        builder.setView(layout)

        return builder.create()
    }

    /**
     * Clears the dismiss message so that tearing down the view of this retained fragment does not
     * dismiss it.
     */
    override fun onDestroyView() {
        if (dialog != null && retainInstance) {
            dialog?.setDismissMessage(null)
        }

        super.onDestroyView()
    }
}
