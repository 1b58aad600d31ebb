/*
 * Presents a form dialog that creates a new equipment asset or edits an existing one, and sends
 * the result to the injected presenter. The factory stores a ChangeType and equipment ID in the
 * fragment arguments. onCreateDialog reads them, binds the views, fills the spinners and, in edit
 * mode, asks the presenter to load the asset. showEquipment copies the loaded asset into the
 * selection fields and widgets. On OK, submit validates the input, converts it and calls
 * createEquipment or updateEquipment. onCreateResult and onUpdateResult close the dialog on
 * success or show an error dialog over it.
 */
package app.equipment

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.R
import app.di.component.AppComponent
import app.di.component.DaggerActionInjector
import app.dialogs.ErrorDialogFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hos.model.impl.GpsSource
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hos.model.impl.State
import com.solnonia.hos.model.impl.UserPermission
import com.solnonia.vtlib.model.impl.Asset
import com.solnonia.vtlib.model.impl.DvirForm
import com.solnonia.vtlib.model.impl.EldConfigParam
import com.solnonia.vtlib.model.impl.EldConfigParamEditor
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dvir.DvirFormProvider
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.UserPermissionChecker
import com.solnonia.vtlib.util.VehicleBusHelper
import com.solnonia.vtlib.util.VinValidator
import javax.inject.Inject

/**
 * Acts as the view side of the presenter. The presenter calls back into showEquipment,
 * showDuplicateNameError, onCreateResult and onUpdateResult, and the dialog calls the presenter's
 * loadEquipment, createEquipment and updateEquipment.
 */
class AddOrEditEquipmentDialog : BaseDialogFragment(), AddOrEditEquipmentView {

    /**
     * Filled in by injectComponent. It must not be touched before injection has run.
     */
    @Inject
    lateinit var addOrEditEquipmentPresenter: EquipmentPresenter

    @Inject
    lateinit var devicePrefs: VtDevicePreferences

    @Inject
    lateinit var userUtils: UserPermissionChecker

    //<editor-fold desc="Fields and members">

    private lateinit var additionalDeviceFieldsLL: ViewGroup
    /**
     * Holds the vehicle-only inputs. It is hidden whenever the asset type is Trailer, both from
     * the chip listener and from showEquipment.
     */
    private lateinit var vehicleAdditionalInfoLL: ViewGroup

    private lateinit var equipmentTypeChipGroup: ChipGroup
    private lateinit var trailerChip: Chip
    private lateinit var vehicleChip: Chip

    private lateinit var dvirFormSpinner: Spinner
    /**
     * Always starts with defaultDvirForm at index 0, followed by the active templates. Spinner
     * positions map one-to-one onto this list.
     */
    private lateinit var dvirFormList: MutableList<DvirForm>
    private lateinit var regulationModeSpinner: Spinner
    private lateinit var gpsSourceSpinner: Spinner
    private lateinit var vbusDeviceSpinner: Spinner
    /**
     * Holds the enum names (not labels) of the offered device types, in the same order as the
     * spinner's label list. A spinner position can therefore be turned back into a VbusDeviceType
     * with valueOf.
     */
    private lateinit var vbusDeviceInfoList: MutableList<String>
    private lateinit var licensePlateStateSpinner: Spinner

    private lateinit var vinEt: EditText
    private lateinit var equipmentNameEt: EditText
    private lateinit var firmwareVersionEt: EditText
    private lateinit var firmwareVersionLL: ViewGroup
    private lateinit var licensePlateEt: EditText
    private lateinit var odometerOffsetEt: EditText
    private lateinit var odometerOffsetLabel: TextInputLayout
    private lateinit var vbusConnectionRequiredSwitch: SwitchCompat
    private lateinit var useCalculatedEngineHrsSwitch: SwitchCompat
    private lateinit var useGpsOdometerSwitch: SwitchCompat

    /**
     * Read from the arguments at the start of onCreateDialog. Every setup method and submit branch
     * on it, so nothing that reads it may run earlier.
     */
    private lateinit var changeType: ChangeType
    /**
     * Stays 0 in create mode. In edit mode it is read from the "equipmentId" argument and sent
     * back to updateEquipment.
     */
    private var equipmentId = 0L
    /**
     * Assigned only in showEquipment. In edit mode, code reads it only after loading, and the chip
     * listener checks isInitialized before using it.
     */
    private lateinit var equipment: IAsset

    private lateinit var selectedRegulationMode: RegulationMode
    private lateinit var selectedGpsSource: GpsSource
    /**
     * A null value means no license plate state, which is the "None" row at position 0 of the
     * state spinner.
     */
    private var state: State? = null
    /**
     * Serves as the "no form" sentinel. When it is selected, submit sends an empty DVIR form ID
     * list.
     */
    private val defaultDvirForm: DvirForm = DvirFormProvider.getNoneForm()
    private var assetType: AssetType = AssetType.Vehicle
    private var vbusDevice: VbusDeviceType = VbusDeviceType.NONE
    private var selectedDvirForm: DvirForm = defaultDvirForm

    /**
     * List of ELD parameter editors which will be displayed for the currently specified type of
     * ELD.
     */
    private var configParamEditors = listOf<EldConfigParamEditor>()

    /**
     * Fires for every selection the spinner reports, including the initial one. Each call rebuilds
     * the device-specific editors, so values typed into the old editors are discarded.
     */
    private val vbusDeviceSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            vbusDevice = VbusDeviceType.valueOf(vbusDeviceInfoList[position])
            setupAdditionalDeviceFields()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Relies on dvirFormList having the same order as the spinner's adapter, which
     * setupDvirFormSpinner builds from that list.
     */
    private val dvirFormSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            selectedDvirForm = dvirFormList[position]
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    //</editor-fold>

    //<editor-fold desc="Setup functions">

    private fun setupRegulationModeSpinner() {
        // Uses RegulationMode labels in the order of RegulationMode.values(). The listener and the
        // initial index both assume the two sequences line up position by position.
        val spinnerAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            (RegulationMode.Companion).labels
        )

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        regulationModeSpinner.adapter = spinnerAdapter
        regulationModeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedRegulationMode = RegulationMode.values()[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // An existing asset keeps its stored mode, while new equipment defaults to ELD.
        val regMode = if (changeType == ChangeType.MODIFY_EXITING_EQUIPMENT) {
            equipment.regulationMode
        } else {
            RegulationMode.ELD
        }

        val index = RegulationMode.values().indexOf(regMode)
        regulationModeSpinner.setSelection(index, true)
        // Whether the spinner can be changed is decided by account properties, not by the change
        // type.
        regulationModeSpinner.isEnabled = acctPropUtils.isRegulationModeEditable()
    }

    /**
     * Configures and displays the service VBUS device spinner on the fragment
     */
    private fun setupVbusDeviceSpinner() {
        // In debug mode every device type is offered, otherwise only the account's devices
        val vbusDeviceTypes = if (devicePrefs.isDebugMode) {
            // The debug list contains every enum value, including NONE, at whatever position
            // sorting gives it.
            VbusDeviceType.values().toMutableList()
        } else {
            acctPropUtils.allowedVbusDevices().toMutableList()
        }.apply {
            // Sorts by label with String.compareTo, which is case-sensitive. For example, "Zeta"
            // sorts before "alpha".
            sortWith(Comparator { first, second -> first.label.compareTo(second.label) })

            // Outside debug mode 'NONE' is always offered as the first choice.
            if (!devicePrefs.isDebugMode && !contains(VbusDeviceType.NONE)) {
                // Inserted at index 0 after sorting, so NONE stays first even though its label
                // would sort elsewhere.
                add(0, VbusDeviceType.NONE)
            }
        }

        vbusDeviceInfoList = ArrayList()
        val labelList = ArrayList<String>()

        for (vbusDeviceType in vbusDeviceTypes) {
            labelList.add(vbusDeviceType.label)
            vbusDeviceInfoList.add(vbusDeviceType.name)
        }

        @Suppress("DEPRECATION")val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            labelList
        )

        vbusDeviceSpinner.adapter = adapter

        vbusDeviceSpinner.onItemSelectedListener = vbusDeviceSelectedListener
        // Preselects the current vbusDevice. It is NONE for new equipment, or the value set by
        // showEquipment for loaded vehicles.
        vbusDeviceSpinner.setSelection(vbusDeviceInfoList.indexOf(vbusDevice.name))
    }

    /**
     * Called when the service VBUS device type is selected in the spinner or when the fragment
     * is first loaded. In this way, the list of fields displayed can be modified depending upon
     * the overarching selected device type.
     */
    private fun setupAdditionalDeviceFields() {
        // Clears the old editors first, so repeated calls from the listeners do not stack
        // duplicate controls.
        additionalDeviceFieldsLL.removeAllViews()
        val eldConnection = vbusDevice.getVbusDevice()

        // New equipment is queried with a fresh Asset so the device can supply its default
        // parameters. Edit mode supplies the loaded equipment so current values appear.
        val asset = if (changeType == ChangeType.MODIFY_EXITING_EQUIPMENT) equipment else Asset()

        configParamEditors = eldConnection.getConfigParams(requireContext(), asset)

        // The firmware version is only shown when a VBUS device is selected
        if (vbusDevice == VbusDeviceType.NONE) {
            firmwareVersionLL.visibility = View.GONE
        } else {
            // Get the firmware for the currently specified device type if the
            // module which is specified for the equipment corresponds to the one
            // selected in the spinner.
            var firmwareVersion: String? = null
            // Firmware is prefilled only if the selected device matches the asset's own service.
            // Switching to a different device leaves the field empty.
            if (vbusDevice == EquipmentUtil.defaults.getVbusService(asset)) {
                firmwareVersion = asset.firmwareVersion
            }
            firmwareVersionEt.setText(firmwareVersion)
            firmwareVersionLL.visibility = View.VISIBLE
        }

        // Add the controls to the dialog layout so that they can be displayed.
        for (paramEditor in configParamEditors) {
            additionalDeviceFieldsLL.addView(paramEditor)

            // Add a generated password if we're using the eldPassword field and we're adding
            // a new asset so there will not be one specified.
            val key = paramEditor.eldConfigParam.key
            // Only new equipment gets a generated password. In edit mode the editor keeps whatever
            // value the device reported for the asset.
            if (changeType == ChangeType.CREATE_NEW_EQUIPMENT
                && key == (EldConfigParam.Companion).eldPassword) {

                // Produces a random string of length 10 from VehicleBusHelper.
                paramEditor.setValue(VehicleBusHelper.randomString(10))
            }
        }
    }

    /**
     * Returns true when there are no editors, because all on an empty list is true.
     */
    private fun allConfigParamsValid(): Boolean = configParamEditors.all { it.isValid }

    /**
     * Checks name, then VIN, then device parameters, and stops at the first failure, so only one
     * field is flagged per attempt. A passing field gets its normal background restored.
     */
    private fun validateInput(): Boolean {
        val vin = vinEt.text.toString().trim()
        val equipmentName = equipmentNameEt.text.toString().trim()

        if (equipmentName.isBlank()) {
            equipmentNameEt.error = getString(R.string.error_required_name)
            equipmentNameEt.setBackgroundResource(R.drawable.edit_text_error_style)
            return false
        }
        else if (!isAlphanumeric(equipmentName)) {
            equipmentNameEt.error = resources.getString(R.string.st_equipment_name_alphanumeric_error)
            equipmentNameEt.setBackgroundResource(R.drawable.edit_text_error_style)
            return false
        }
        else {
            equipmentNameEt.setBackgroundResource(R.drawable.edit_text_style)
        }

        // The VIN is checked only for vehicles, so a trailer may be saved with any VIN text,
        // including an empty one.
        if (assetType == AssetType.Vehicle && !VinValidator.isValidVin(vin)) {
            vinEt.error = getString(R.string.error_incorrect_vin)
            vinEt.setBackgroundResource(R.drawable.edit_text_error_style)
            return false
        } else {
            vinEt.setBackgroundResource(R.drawable.edit_text_style)
        }
        // Editor validity is checked last, so a bad parameter only blocks saving once name and VIN
        // are acceptable.
        return allConfigParamsValid()
    }

    private fun submit() {
        // Nothing is sent to the presenter while any check fails, and the dialog stays open.
        if (!validateInput()) {
            return
        }

        val deviceName = equipmentNameEt.text.toString().trim()
        val firmwareVersion = firmwareVersionEt.text.toString().trim()

        // Falls back to terminal ID 0 when the current user cannot be found.
        val homeTerminalId = userUtils.getUser(userPrefs.userServerId())?.homeTerminalId ?: 0L
        val licensePlate = licensePlateEt.text.toString().trim()
        // A blank or non-numeric entry counts as 0.0, not as an error.
        val odometerOffset = odometerOffsetEt.text.toString().toDoubleOrNull() ?: 0.0
        val vbusConnectionRequired = vbusConnectionRequiredSwitch.isChecked
        val isUsingGpsDistance = useGpsOdometerSwitch.isChecked
        val isUsingPower = useCalculatedEngineHrsSwitch.isChecked
        // Upper-cases the VIN and, for vehicles, prefixes it with "-". For example, "1abc" becomes
        // "-1ABC". showEquipment strips that dash again when loading.
        var vin = vinEt.text.toString().trim().toUpperCase()
        vin = addLeadingDash(vin)

        val dvirFormIdList = ArrayList<Long>()
        // The list is empty for the "none" form, or holds exactly one form ID otherwise.
        if (selectedDvirForm != defaultDvirForm) {
            dvirFormIdList.add(selectedDvirForm.id)
        }

        // The value is entered in the user's odometer units but always sent to the presenter in
        // kilometres.
        val odometerKm = VehicleBusHelper.toKilometers(
            odometerOffset,
            userPrefs.odometerUnits()
        )

        when (changeType) {
            ChangeType.CREATE_NEW_EQUIPMENT -> {
                // Creation also passes the home terminal and the session's user IDs. An update
                // passes the equipment ID instead.
                addOrEditEquipmentPresenter.createEquipment(
                    assetType,
                    deviceName,
                    collectConfigParams(),
                    firmwareVersion,
                    dvirFormIdList,
                    selectedGpsSource,
                    homeTerminalId,
                    licensePlate,
                    state,
                    selectedRegulationMode,
                    vbusConnectionRequired,
                    odometerKm,
                    isUsingGpsDistance,
                    isUsingPower,
                    vin,
                    userSession.userIds
                )
            }

            ChangeType.MODIFY_EXITING_EQUIPMENT -> {
                addOrEditEquipmentPresenter.updateEquipment(
                    assetType,
                    equipmentId,
                    deviceName,
                    collectConfigParams(),
                    firmwareVersion,
                    dvirFormIdList,
                    selectedGpsSource,
                    licensePlate,
                    state,
                    selectedRegulationMode,
                    vbusConnectionRequired,
                    odometerKm,
                    isUsingGpsDistance,
                    isUsingPower,
                    vin
                )
            }
        }
    }

    /**
     * Generates a <name, value> mapping of the configuration parameters defined on the ELD.
     * @return A mapping which contains all configuration parameters for the ELD which
     * will be set upon saving the asset.
     */
    private fun collectConfigParams(): Map<String, String> {
        // Trailers and other non-vehicle types get an empty map, so no device parameters are saved
        // for them.
        val equipmentConfigParams = HashMap<String, String>()

        if (assetType != AssetType.Vehicle)
            return equipmentConfigParams

        // Generate the actual ELD name configuration parameter
        equipmentConfigParams[(EldConfigParam.Companion).eldDevice] = vbusDevice.name

        // Generate each configuration parameter
        for (paramEditor in configParamEditors) {
            // Editors are written after the device entry. An editor whose key equals the eldDevice
            // key would overwrite it, and a later duplicate key overwrites an earlier one.
            equipmentConfigParams[paramEditor.eldConfigParam.key] =
                paramEditor.eldConfigParam.value
        }

        return equipmentConfigParams
    }


    /**
     * Checking a chip fires the chip group listener, which in turn sets assetType, toggles the
     * vehicle-only views and may rebuild the device fields.
     */
    private fun checkTypeChip() {
        when (assetType) {
            AssetType.Trailer -> {
                trailerChip.isChecked = true
            }
            AssetType.Vehicle -> {
                vehicleChip.isChecked = true
            }
            else -> Unit
        }
    }

    private fun setupDvirFormSpinner() {
        val context = requireContext()
        val formTypes = dvirFormList.map { it.name }

        @Suppress("DEPRECATION")
        val formArrayAdapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            formTypes
        )

        dvirFormSpinner.adapter = formArrayAdapter
        dvirFormSpinner.onItemSelectedListener = dvirFormSelectedListener
        // Preselects selectedDvirForm by equality in dvirFormList. At dialog creation this is the
        // "none" entry at index 0.
        dvirFormSpinner.setSelection(dvirFormList.indexOf(selectedDvirForm))
    }

    private fun setupGpsSourceSpinner() {
        val spinnerAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            GpsSource.labels
        )

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        gpsSourceSpinner.adapter = spinnerAdapter
        gpsSourceSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedGpsSource = GpsSource.values()[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Chooses the initial GPS source: the loaded asset's source in edit mode, EITHER_DEVICE
        // otherwise.
        val threshold = if (changeType == ChangeType.MODIFY_EXITING_EQUIPMENT) {
            equipment.gpsSource
        } else {
            GpsSource.EITHER_DEVICE
        }

        // Like the regulation spinner, this relies on GpsSource.labels being in the same order as
        // GpsSource.values().
        val index = GpsSource.values().indexOf(threshold)
        gpsSourceSpinner.setSelection(index, true)
    }

    private fun setupLicensePlateStateSpinner() {
        val stateStrings = ArrayList<String>()
        val stateValues = ArrayList<State?>()

        // Position 0 is always "None" mapped to null. Each state follows, shown as its name plus
        // its enum code in parentheses.
        stateStrings.add(0, "None")
        stateValues.add(0, null)

        for (state in State.values()) {
            stateStrings.add("${state.stateName} (${state.name})")
            stateValues.add(state)
        }

        @Suppress("DEPRECATION")
        val spinnerAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            stateStrings
        )

        licensePlateStateSpinner.adapter = spinnerAdapter
        licensePlateStateSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                state = stateValues[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // With a null state, indexOf(null) returns 0, so "None" is selected.
        val index = stateValues.indexOf(state)
        licensePlateStateSpinner.setSelection(index)
    }
    //</editor-fold>

    override fun injectComponent(applicationComponent: AppComponent) {
        // Injects the @Inject fields into this dialog. It must run before the presenter, device
        // preferences or permission checker are used.
        val builder = DaggerActionInjector.builder()
        builder.setComponent(applicationComponent)
        builder.setAction(this)
        builder.build().injectAction(this)
    }

    override fun showDuplicateNameError() {
        val message = resources.getString(R.string.st_equipment_already_exist_msg)
        // Shown as a separate dialog on top of this one, so the form and its input remain open for
        // correction.
        ErrorDialogFragment.newInstance(message).show(
            requireFragmentManager(),
            "EquipmentExistsError"
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Declared outside the apply block so the title/button branch below can set its text after
        // the views are bound.
        lateinit var okBtn: Button
        val root = View.inflate(activity, R.layout.dialog_new_equipment, null).apply {
            // Missing arguments stop dialog creation with IllegalArgumentException. The dialog
            // must be built through createNew or createForEdit.
            val args = arguments ?: throw IllegalArgumentException("Arguments required.")
            changeType = args.getSerializable("changeType") as ChangeType

            // Grab view references
            dvirFormSpinner = findViewById(R.id.dvirFormSpinner)
            additionalDeviceFieldsLL = findViewById(R.id.additionalDeviceFieldsLL)
            vehicleAdditionalInfoLL = findViewById(R.id.vehicleAdditionalInfoLL)
            equipmentNameEt = findViewById(R.id.equipmentNameEt)
            firmwareVersionEt = findViewById(R.id.firmwareVersionEt)
            firmwareVersionLL = findViewById(R.id.firmwareVersionLL)
            licensePlateEt = findViewById(R.id.licensePlateEt)
            licensePlateStateSpinner = findViewById(R.id.licensePlateStateSpinner)
            odometerOffsetEt = findViewById(R.id.odometerOffsetEt)
            odometerOffsetLabel = findViewById(R.id.odometerOffsetLabel)
            // The hint shows the user's odometer unit, matching the conversion submit applies to
            // the entered value.
            odometerOffsetLabel.hint = getString(
                R.string.st_odometer_offset_with_units,
                userPrefs.odometerUnits().label
            )
            regulationModeSpinner = findViewById(R.id.regulationModeSpinner)
            gpsSourceSpinner = findViewById(R.id.gpsSourceSpinner)
            vbusDeviceSpinner = findViewById(R.id.vbusDeviceSpinner)
            equipmentTypeChipGroup = findViewById(R.id.equipmentTypeChipGroup)
            vinEt = findViewById(R.id.vinEt)
            vbusConnectionRequiredSwitch = findViewById(R.id.vbusConnectionRequiredSwitch)
            useCalculatedEngineHrsSwitch = findViewById(R.id.useCalculatedEngineHrsSwitch)
            useGpsOdometerSwitch = findViewById(R.id.useGpsOdometerSwitch)
            
            okBtn = findViewById(R.id.okBtn)
            okBtn.setOnClickListener { submit() }

            val cancelBtn: View = findViewById(R.id.cancelBtn)
            cancelBtn.setOnClickListener { dismiss() }

            val vinTextInputLayout = findViewById<TextInputLayout>(R.id.vinTextInputLayout)
            vehicleChip = findViewById(R.id.vehicleChip)
            trailerChip = findViewById(R.id.trailerChip)
            // Switching type clears the VIN error because a trailer VIN is not validated.
            equipmentTypeChipGroup.setOnCheckedChangeListener { _, checkedId ->
                // Vehicle-only fields are hidden for trailers
                when (checkedId) {
                    vehicleChip.id -> {
                        assetType = AssetType.Vehicle
                        vehicleAdditionalInfoLL.visibility = View.VISIBLE
                        odometerOffsetLabel.visibility = View.VISIBLE
                    }
                    trailerChip.id -> {
                        assetType = AssetType.Trailer
                        vehicleAdditionalInfoLL.visibility = View.GONE
                        odometerOffsetLabel.visibility = View.GONE
                    }
                }
                vinEt.error = null
                vinTextInputLayout.error = null
                // In edit mode the fields are built only once the equipment has been loaded.
                if (changeType != ChangeType.MODIFY_EXITING_EQUIPMENT
                    || this@AddOrEditEquipmentDialog::equipment.isInitialized) {
                    setupAdditionalDeviceFields()
                }
            }

            // Without permission to add vehicles, the vehicle chip is hidden and the trailer is
            // forced. Checking it fires the listener above, so assetType becomes Trailer.
            if (!userUtils.hasAnyPermission(userServerId, UserPermission.PERM_ADD_VEHICLE)) {
                vehicleChip.visibility = View.GONE
                trailerChip.isChecked = true
                trailerChip.isClickable = false
            }

            // If the user lacks both permissions, both chips are hidden while the trailer chip
            // stays checked from the previous step.
            if (!userUtils.hasAnyPermission(userServerId, UserPermission.PERM_ADD_TRAILER)) {
                trailerChip.visibility = View.GONE
            }

            dvirFormList = ArrayList()
            dvirFormList.add(defaultDvirForm)
            // The "none" entry is added before the database templates to keep it at index 0.
            dvirFormList.addAll(appComponent.dvirFormDbHelper().getActiveTemplates())
        }


        val title: String

        when (changeType) {
            ChangeType.MODIFY_EXITING_EQUIPMENT -> {
                title = getString(R.string.st_modify_equipment_dialog_title)
                okBtn.text = getString(R.string.st_save)
                equipmentId = requireArguments().getLong("equipmentId")
                // Edit mode asks the presenter to load the asset, whose data arrives through
                // showEquipment.
                addOrEditEquipmentPresenter.loadEquipment(equipmentId)
            }

            else -> {
                title = getString(R.string.st_new_equipment_dialog_title)
                okBtn.text = getString(R.string.st_add)
            }
        }

        // Runs after the apply block, so a trailer forced by permissions is re-checked from
        // assetType rather than reset to vehicle. The setup order below matters: device fields are
        // rebuilt last, after vbusDevice has been chosen.
        checkTypeChip()
        setupVbusDeviceSpinner()
        setupDvirFormSpinner()
        setupLicensePlateStateSpinner()
        setupRegulationModeSpinner()
        setupGpsSourceSpinner()
        setupAdditionalDeviceFields()

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(title)
        builder.setView(root)

        return builder.create()
    }

    override fun onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is torn down while the fragment instance is kept.
        dialog?.let {
            if (retainInstance) {
                dialog?.setDismissMessage(null)
            }
        }
        super.onDestroyView()
    }

    private fun addLeadingDash(s:String):String {
        // Adds "-" only to non-blank, not yet prefixed, non-trailer values. For example, "ABC"
        // becomes "-ABC" for a vehicle, while "-ABC" and trailer values are unchanged.
        return if (s.isNotBlank() && !s.startsWith("-") && assetType != AssetType.Trailer) "-$s" else s
    }

    private fun isAlphanumeric(str: String): Boolean {
        val regex = Regex("^[0-9a-zA-Z]{1,10}\$")
        return regex.matches(str)
    }

    /**
     * Success shows a toast and closes the dialog. Failure keeps the dialog open so the user can
     * retry.
     */
    override fun onCreateResult(success: Boolean) {
        if (success) {
            Toast.makeText(
                activity,
                resources.getString(R.string.st_equipment_successfully_added_msg),
                Toast.LENGTH_LONG
            ).show()

            dismiss()
        }
        else {
            ErrorDialogFragment.newInstance("Failed to create equipment. Please try again.").show(
                requireFragmentManager(),
                "EquipmentError")
        }
    }

    /**
     * Mirrors onCreateResult for the edit path, with the update messages.
     */
    override fun onUpdateResult(success: Boolean) {
        if (success) {
            Toast.makeText(
                activity,
                resources.getString(R.string.st_equipment_successfully_updated_msg),
                Toast.LENGTH_LONG
            ).show()

            dismiss()
        }
        else {
            ErrorDialogFragment.newInstance("Failed to update equipment. Please try again.").show(
                requireFragmentManager(),
                "EquipmentError")
        }
    }

    /**
     * Copies the asset into both the selection fields and the widgets. Spinners are not reselected
     * here. Only the fields that submit reads are updated.
     */
    override fun showEquipment(equipment: IAsset) {
        this.equipment = equipment
        assetType = equipment.assetType
        selectedGpsSource = equipment.gpsSource
        state = equipment.state
        selectedRegulationMode = equipment.regulationMode
        // Only vehicles resolve a bus device from the asset. Every other type is treated as having
        // none.
        vbusDevice = if (equipment.assetType == AssetType.Vehicle) {
            EquipmentUtil.defaults.getVbusService(equipment)
        } else {
            VbusDeviceType.NONE
        }

        val equipmentHistoryForms = appComponent.dvirFormDbHelper()
        val historyIds = equipment.historyIds
        // Uses the first history ID when present. If it is missing or unknown, the "none" form at
        // dvirFormList[0] is used.
        selectedDvirForm = equipmentHistoryForms.findById(historyIds.getOrNull(0)) ?: dvirFormList[0]

        if (assetType != AssetType.Vehicle) {
            vehicleAdditionalInfoLL.visibility = View.GONE
            odometerOffsetLabel.visibility = View.GONE
        }

        equipmentNameEt.setText(equipment.name)
        licensePlateEt.setText(equipment.macAddress)

        // The stored distance is in kilometres and is shown in the user's units, rounded to a
        // whole number. For example, 12.6 displays as "13".
        val odometerOffset = VehicleBusHelper.convertOdometer(
            equipment.distance,
            OdometerUnits.KILOMETERS,
            userPrefs.odometerUnits()
        )
        odometerOffsetEt.setText(Math.round(odometerOffset).toString())
        vbusConnectionRequiredSwitch.isChecked = equipment.isMoving
        useCalculatedEngineHrsSwitch.isChecked = equipment.isPowered
        useGpsOdometerSwitch.isChecked = equipment.isSynced

        // Removes the single leading dash that addLeadingDash adds, so the user edits the plain
        // VIN.
        val vin = if (equipment.serialNumber.startsWith("-")) {
            equipment.serialNumber.substring(1)
        }
        else {
            equipment.serialNumber
        }

        vinEt.setText(vin)

        // The type cannot be changed for the current asset or for any asset in use.
        val isCurrentEquipment = equipment.id == appState.currentAssetId()
        equipmentTypeChipGroup.isEnabled =
            !(isCurrentEquipment || userPrefs.assetIdsInUse().contains(equipment.id))
        // Disabling a ViewGroup does not disable its children, so each chip is disabled
        // explicitly.
        vehicleChip.isEnabled = equipmentTypeChipGroup.isEnabled
        trailerChip.isEnabled = equipmentTypeChipGroup.isEnabled
    }

    /**
     * This enum type is used to distinguish the type of call to this dialog.
     */
    private enum class ChangeType {
        /**
         * The ordinal is never used. The value travels through the arguments Bundle as a
         * Serializable.
         */
        CREATE_NEW_EQUIPMENT,
        MODIFY_EXITING_EQUIPMENT
    }

    companion object {
        // Static accessors for the listener classes of this dialog.
        @JvmStatic fun setAssetType(d: AddOrEditEquipmentDialog, type: AssetType) { d.assetType = type }
        @JvmStatic fun getVehicleAdditionalInfoLL(d: AddOrEditEquipmentDialog) = d.vehicleAdditionalInfoLL
        @JvmStatic fun getOdometerOffsetLabel(d: AddOrEditEquipmentDialog) = d.odometerOffsetLabel
        @JvmStatic fun getVinEt(d: AddOrEditEquipmentDialog) = d.vinEt
        @JvmStatic fun getVehicleChip(d: AddOrEditEquipmentDialog) = d.vehicleChip
        @JvmStatic fun getTrailerChip(d: AddOrEditEquipmentDialog) = d.trailerChip
        @JvmStatic fun getDvirFormList(d: AddOrEditEquipmentDialog) = d.dvirFormList
        @JvmStatic fun setSelectedDvirForm(d: AddOrEditEquipmentDialog, form: DvirForm) { d.selectedDvirForm = form }
        @JvmStatic fun setGpsSource(d: AddOrEditEquipmentDialog, source: GpsSource) { d.selectedGpsSource = source }
        @JvmStatic fun setRegulationMode(d: AddOrEditEquipmentDialog, mode: RegulationMode) { d.selectedRegulationMode = mode }
        @JvmStatic fun getVbusDeviceInfoList(d: AddOrEditEquipmentDialog) = d.vbusDeviceInfoList
        @JvmStatic fun setVbusDevice(d: AddOrEditEquipmentDialog, device: VbusDeviceType) { d.vbusDevice = device }
        /**
         * Rebuilds the device editors for the current vbusDevice, discarding any values typed into
         * the old editors.
         */
        @JvmStatic fun refreshAdditionalFields(d: AddOrEditEquipmentDialog) = d.setupAdditionalDeviceFields()
        @JvmStatic fun setState(d: AddOrEditEquipmentDialog, state: State?) { d.state = state }
        /**
         * Goes through the full validation in submit, so invalid input still sends nothing.
         */
        @JvmStatic fun submitFrom(d: AddOrEditEquipmentDialog) = d.submit()


        /**
         * Creates a dialog for creating new equipment.
         *
         * @return The dialog
         */
        fun createNew(): AddOrEditEquipmentDialog = create(-1, ChangeType.CREATE_NEW_EQUIPMENT)

        /**
         * Creates a dialog for modifying existing equipment.
         *
         * @param equipmentId The ID of the equipment to modify
         * @return The dialog
         */
        fun createForEdit(equipmentId: Long): AddOrEditEquipmentDialog =
            create(equipmentId, ChangeType.MODIFY_EXITING_EQUIPMENT)

        /**
         * Creates a dialog for either adding new equipment or modifying exiting equipment.
         *
         * @param equipmentId The ID of the equipment to modify
         * @param changeType Indicates whether or not the caller is creating new equipment or
         * modifying existing equipment
         * @return The dialog
         */
        private fun create(equipmentId: Long, changeType: ChangeType?): AddOrEditEquipmentDialog =
            AddOrEditEquipmentDialog().apply {
                // A null change type falls back to creation. createNew stores -1 as the ID, which
                // is never read in create mode.
                arguments = Bundle().apply {
                    putSerializable("changeType", changeType ?: ChangeType.CREATE_NEW_EQUIPMENT)
                    putLong("equipmentId", equipmentId)
                }
                // Keeps the fragment instance across configuration changes. onDestroyView handles
                // the retained dialog accordingly.
                retainInstance = true
            }
    }

}
