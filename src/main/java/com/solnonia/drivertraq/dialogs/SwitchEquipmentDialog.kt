/*
 * Lets the user pick the vehicle and trailers for one driver daily log, then writes the choice to
 * that daily and records change notes as events. onCreateDialog reads the arguments, resolves the
 * log date and daily, wires views to listener objects and starts loadEquipment. loadEquipment runs
 * AssetPageLoader on an io thread with two fresh lists and passes them to AssetListRefreshRunnable
 * when the stream ends. Saving runs confirmSave, then validateAndSave, then attachTrailer, and
 * then either saveChanges or a disconnect confirmation. The fragment is retained, so vehicle,
 * trailer, attachedTrailers, the adapters and disposable outlive view recreation, and
 * onCreateDialog rebuilds only what is still missing.
 */
package com.solnonia.drivertraq.dialogs

import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.meltaza.ClickDebouncer
import app.shared.core.R
import app.di.component.AppComponent
import app.di.component.DialogInjectorImpl
import app.dialogs.AlertDialogFragment
import app.dialogs.ConfirmationDialog
import app.dialogs.ErrorDialogFragment
import app.vbus.dialog.VbusConnectionDialog
import app.event.VbusDataEvent
import app.hos.event.BaseEvent
import app.request.ServerRequestType
import app.core.ui.adapter.ArrayAdapterBase
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.AssetType
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.form.model.InspectionType
import com.solnonia.vtlib.form.model.InspectorType
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.AssetStatusRepository
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.EnumParser
import com.solnonia.vtlib.util.NestedListView
import com.solnonia.vtlib.util.UserPermissionChecker
import com.solnonia.vtlib.util.VehicleBusHelper
import com.solnonia.drivertraq.equipment.manage.EquipmentSpinnerAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Listener and helper classes reach private state through the companion's static accessors, so
 * members read that way must keep their names and types.
 */
class SwitchEquipmentDialog : BaseDialogFragment() {

    //region View
    private lateinit var vehicleNameACT: AutoCompleteTextView
    private lateinit var trailerNameACT: AutoCompleteTextView
    private lateinit var attachedTrailersAdapter: TrailerListAdapter
    private lateinit var emptyTextView: TextView
    private lateinit var loadingLegend: TextView
    private lateinit var cancelBtn: Button
    private lateinit var manageBtn: Button
    /**
     * Nullable so that onCreateDialog builds each adapter only on the first call; a retained
     * instance reuses them after the view is rebuilt.
     */
    var trailerAdapter: EquipmentSpinnerAdapter? = null
    var vehicleAdapter: EquipmentSpinnerAdapter? = null
    //endregion

    //region Injected
    @Inject lateinit var contentResolver: ContentResolver
    @Inject lateinit var equipmentUtil: EquipmentUtil
    @Inject lateinit var driverDailyUtil: DriverDailyUtil
    @Inject lateinit var appUtils: VehicleBusHelper
    @Inject lateinit var userUtils: UserPermissionChecker
    @Inject lateinit var syncHelper: SyncRequestManager
    @Inject lateinit var devicePrefs: VtDevicePreferences
    @Inject lateinit var assetStatusUtil: AssetStatusRepository
    //endregion

    //region Model
    private var vehicle: IAsset? = null
    private var trailer: IAsset? = null
    //endregion

    //region Member
    private var equipmentTotal = 0
    private val logTag = SwitchEquipmentDialog::class.java.simpleName
    /**
     * Working trailer list for this dialog. attachedTrailersAdapter displays it, and saveChanges
     * compares it with daily.trailers to find added and removed trailers.
     */
    private val attachedTrailers = mutableListOf<IAsset>()
    /**
     * Backing lists handed to the spinner adapters. populateFields searches vehicleList by id, and
     * validateAndSave searches trailerList by name.
     */
    var trailerList = mutableListOf<EquipmentUtil.AssetDisplayWrapper>()
    var vehicleList = mutableListOf<EquipmentUtil.AssetDisplayWrapper>()
    /**
     * -1 means no starting vehicle was requested. newInstance uses -1 as its default.
     */
    private var startingVehicleId: Long = -1L
    /**
     * Registered in onResume on the asset and driver daily URIs and unregistered in onPause, so it
     * only reacts while the dialog is in the foreground.
     */
    private val contentObserver = DataChangeObserver(this, Handler())
    /**
     * Set in onCreateDialog before any other use. Reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var editDate: LocalDate
    /**
     * Loaded for editDate in onCreateDialog. setDaily in the companion can replace it afterwards.
     */
    private lateinit var daily: IDriverDaily
    //endregion

    //region Observable
    private var disposable: Disposable? = null
    //endregion

    override fun injectComponent(applicationComponent: AppComponent) {
        val builder = DialogInjectorImpl.builder()
        builder.setComponent(applicationComponent)
        builder.setDialog(this)
        builder.build().inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Inflated without a parent because the AlertDialog built below supplies the container.
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_switch_equipment, null)
        // Keeps this fragment, with its model, lists and subscription, across configuration
        // changes. onDestroyView checks this flag.
        retainInstance = true

        //Dialog action
        val args = arguments ?: throw IllegalArgumentException("Arguments are required")
        val actionType = args.getString(ARG_ACTION_TYPE)
        // Uses today's log date from hosAlg when no date string is stored under the key.
        val editDateStr = args.getString(ARG_EDIT_DATE, hosAlg.getLocalDate(DateTime.now()).toString())
        val message = args.getString(ARG_MSG, null)
        // Reads 0 if the key is missing. newInstance always writes the key, with -1 as its
        // default.
        startingVehicleId = args.getLong(ARG_SPINNER_STARTING_VEHICLE_NAME)
        val displayManageButton = args.getBoolean(ARG_SHOW_MANAGE_BUTTON)
        // A null or unrecognised action name falls back to SWITCH.
        val dialogAction = EnumParser.valueOfOrDefault(DialogAction::class.java, actionType, DialogAction.SWITCH)

        //Date
        editDate = when {
            // An empty string would fail LocalDate.parse, so it also means today.
            TextUtils.isEmpty(editDateStr) -> hosAlg.getLocalDate(DateTime.now())
            else -> LocalDate.parse(editDateStr)
        }

        // Daily log the switch applies to. It is read as the current equipment in attachTrailer
        // and saveChanges.
        daily = hosAlg.getDaily(editDate)
        // Denominator of the loading progress text shown by updateLoadingProgress.
        equipmentTotal = equipmentUtil.countAssetsInVisibilitySets(userSession.userIds)
        //region Find View
        val titleTV = view.findViewById<TextView>(R.id.switchEquipTitle)
        titleTV.setText(dialogAction.dialogTilteResId)

        loadingLegend = view.findViewById(R.id.switchTruckLoading)
        val messageTV = view.findViewById<TextView>(R.id.msg)

        val saveButton = view.findViewById<View>(R.id.changeVehicleSaveBtn)
        saveButton.setOnClickListener(SaveClickListener(this))

        cancelBtn = view.findViewById(R.id.changeVehicleCancelBtn)
        cancelBtn.setOnClickListener(CancelDialogListener(this))

        manageBtn = view.findViewById(R.id.changeVehicleManageBtn)
        manageBtn.setOnClickListener(ActionClickListener(this))
        //endregion

        attachedTrailersAdapter = TrailerListAdapter(requireContext(), attachedTrailers)
        emptyTextView = view.findViewById(android.R.id.empty)
        val currentTrailerListNestedView = view.findViewById<NestedListView>(R.id.trailerList)
        currentTrailerListNestedView.setShowAllItems(true)
        currentTrailerListNestedView.adapter = attachedTrailersAdapter

        val addTrailerBtn = view.findViewById<Button>(R.id.addTrailerButton)
        addTrailerBtn.setOnClickListener(EquipmentSelectListener(this))

        // Built once per fragment instance. trailerList and vehicleList are passed in, and the
        // shown code never replaces those list objects.
        if (trailerAdapter == null) {
            trailerAdapter = EquipmentSpinnerAdapter(requireContext(), R.layout.switchtruck_spinner_item, trailerList).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
        }

        if (vehicleAdapter == null) {
            vehicleAdapter = EquipmentSpinnerAdapter(requireContext(), R.layout.switchtruck_spinner_item, vehicleList).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
        }

        val builder = AlertDialog.Builder(requireContext(), R.style.AppTheme_DialogActivity)
        builder.setView(view)

        // The manage button appears only when all three hold: the argument asks for it, the user
        // may edit assets, and the account has equipment management enabled.
        if (displayManageButton && userUtils.canEditAssets(getUserServerId()) && acctPropUtils.isEquipmentManagementEnabled()) {
            manageBtn.visibility = View.VISIBLE
        }

        // Cancel is shown only for a cancelable dialog. Otherwise the user must save.
        if (isCancelable) {
            cancelBtn.visibility = View.VISIBLE
        }

        if (message != null) {
            messageTV.text = message
            messageTV.visibility = View.VISIBLE
        }

        // Takes the daily's asset only when no vehicle is set yet, so a retained selection is
        // kept.
        if (vehicle == null) {
            vehicle = daily.asset
        }

        trailerNameACT = view.findViewById(R.id.trailerNameACT)
        trailerNameACT.onFocusChangeListener = ShowDropDownOnFocusListener(this)
        trailerNameACT.setAdapter(trailerAdapter)
        trailerNameACT.onItemClickListener = HideKeyboardOnItemClickListener(this)

        // A resource flag can hide the vehicle input entirely. The vehicle field is still created
        // and filled below.
        if (resources.getBoolean(R.bool.hide_vehicle_field_from_switch)) {
            val vehicleWrapper = view.findViewById<TextInputLayout>(R.id.vehicleInputWrapper)
            vehicleWrapper.visibility = View.GONE
        }

        vehicleNameACT = view.findViewById(R.id.vehicleNameACT)
        vehicleNameACT.onFocusChangeListener = AutoCompleteFocusListener(this)
        vehicleNameACT.setAdapter(vehicleAdapter)
        vehicleNameACT.onItemClickListener = DismissKeyboardOnItemClickListener(this)


        // Fills the fields from the current model before loading starts, so they show at once.
        populateFields()

        // Starts loading only when no load has ever been started on this instance.
        if (disposable == null) {
            loadEquipment()
        }

        return builder.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending load. RxJava also runs the doFinally action on dispose.
        disposable?.dispose()

    }
    override fun onDestroyView() {
        // Clears the dismiss message while the fragment is retained, so tearing down the view does
        // not send a dismiss to the retained fragment.
        if (dialog != null && retainInstance) {
            dialog?.setDismissMessage(null)
        }
        super.onDestroyView()
    }
    override fun onPause() {
        super.onPause()
        contentResolver.unregisterContentObserver(contentObserver)
    }
    override fun onResume() {
        super.onResume()
        contentResolver.registerContentObserver(VtContract.AssetTable.getAssetUri(), false, contentObserver)
        contentResolver.registerContentObserver(VtContract.DriverDailyTable.getDriverDailyUri(), false, contentObserver)
    }

    //region Metod
    /**
     *  Load Equipments (vehicle and trailer)
     */
    private fun loadEquipment() {

        // Returns while a load is still running. A finished or disposed load may be restarted.
        if (disposable != null && !disposable?.isDisposed!!) {
            return
        }

        showLoading()

        // Filled by AssetPageLoader on the io thread and read by AssetListRefreshRunnable when the
        // stream finishes.
        val curVehicles = mutableListOf<IAsset>()
        val curTrailers = mutableListOf<IAsset>()

        // subscribeOn runs the loader on io. observeOn moves doOnNext and doFinally to the main
        // thread, where they may touch views. onErrorReturn turns a failure into one item through
        // ErrorHandler. doFinally runs on completion, error or dispose.
        disposable = Observable.create<Any>(AssetPageLoader(this, curTrailers, curVehicles))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(ErrorHandler<Any, Any>(this))
                .doOnNext(IntResultConsumer(this))
                .doFinally(AssetListRefreshRunnable(this, curTrailers, curVehicles))
                .subscribe()
    }
    /**
     * Counts as driving if the first history event is Driving or the app state has a driving
     * session.
     */
    private fun isDriving(): Boolean = hosAlgUpdateManager.hosAlgorithm.firstHistory.eventType == EventType.Driving || appState.findDrivingSession() != null
    fun hideLoading() {
        loadingLegend.visibility = View.GONE
    }
    private fun showLoading() {
        emptyTextView.visibility = View.GONE
        loadingLegend.text = appContext.getString(R.string.loading_vehicle_list_ellipsis)
        loadingLegend.visibility = View.VISIBLE
    }
    fun updateLoadingProgress(progress: Int) {
        // Appends the counter to the loading text. With progress 3 and equipmentTotal 40 the
        // suffix reads " [3/40]".
        val progressFormat = appContext.getString(R.string.loading_vehicle_list_ellipsis) + " [%1\$d/%2\$d]"
        loadingLegend.text = String.format(progressFormat, progress, equipmentTotal)
        loadingLegend.visibility = View.VISIBLE
    }
    /**
     * Resets the stored DVIR choices to a pre-trip inspection by the driver with an empty form
     * selection, so a DVIR started after the switch begins from these defaults. apply writes
     * asynchronously.
     */
    private fun saveDvirPrefs() {

        val prefsEditor = appContext.getSharedPreferences("com.solnonia.drivetraq.dvir.pref", Context.MODE_PRIVATE).edit()
        prefsEditor.putString("KEY_PREFS_LAST_INSPECTION_TYPE", InspectionType.PRE_TRIP.name)
        prefsEditor.putString("KEY_PREFS_LAST_INSPECTOR_TYPE", InspectorType.DRIVER.name)
        prefsEditor.putString("KEY_PREFS_LAST_SELECTED_DVIR_FORMS", Gson().toJson(HashMap<Long, Boolean>()))

        prefsEditor.apply()
    }
    private fun updateEmptyView() {
        // Shows the empty text only when no trailer is attached.
        emptyTextView.visibility = if (attachedTrailers.size > 0) View.GONE else View.VISIBLE
    }
    /**
     * Populate the editable fields of the dialog
     */
    fun populateFields() {

        // A missing trailer leaves the field empty.
        trailerNameACT.setText(trailer?.name ?: "")

        val vehName = when {
            // A starting vehicle id takes priority. If vehicleList is not loaded yet or has no
            // such id, the field is left empty.
            startingVehicleId != -1L -> vehicleList.firstOrNull(){ it.id == startingVehicleId }?.name ?: ""
            else -> vehicle?.name ?: ""
        }

        vehicleNameACT.setText(vehName)
    }
    private fun validateAndSave() {

        // Strips spaces and control characters (anything at or below ' ') from both ends.
        val vehNameProp = vehicleNameACT.text.toString().trim {
            it <= ' '
        }
        val truNameProp = trailerNameACT.text.toString().trim {
            it <= ' '
        }

        // An empty field means the none vehicle. Otherwise the name is looked up, and the none
        // vehicle's own name is also accepted, ignoring case, when the lookup finds nothing.
        if (!TextUtils.isEmpty(vehNameProp)) {
            vehicle = equipmentUtil.getAssetByNameAndType(vehNameProp, AssetType.Vehicle)
            if (vehicle == null && vehNameProp.equals(EquipmentUtil.defaults.noneVehicle.name, ignoreCase = true)) {
                vehicle = EquipmentUtil.defaults.noneVehicle
            }
        } else {
            vehicle = EquipmentUtil.defaults.noneVehicle
        }

        // Rejects a name that is not found or an asset that is not ELD paired. The field is
        // marked, an error dialog is shown and nothing is saved.
        if (vehicle == null || !vehicle!!.isEldPaired) {
            vehicleNameACT.setBackgroundResource(R.drawable.edit_text_error_style)
            val error = appContext.getString(R.string.error_equipment_name_not_found)
            ErrorDialogFragment.newInstance(error).show(requireFragmentManager(), "ErrorSelectVehicle")
            return
        }

        // Matches the untrimmed text exactly. The result is replaced by the name lookup below
        // whenever the field is not empty.
        val item = trailerList.firstOrNull() { it.name == trailerNameACT.text.toString()}
        trailer = equipmentUtil.getAssetById(item?.id)

        // Same resolution as the vehicle: empty means the none trailer, and the none name is
        // accepted in any case.
        if (!TextUtils.isEmpty(truNameProp)) {
            trailer = equipmentUtil.getAssetByNameAndType(truNameProp, AssetType.Trailer)
            if (trailer == null && truNameProp.equals(EquipmentUtil.defaults.noneTrailer.name, ignoreCase = true)) {
                trailer = EquipmentUtil.defaults.noneTrailer
            }
        } else {
            trailer = EquipmentUtil.defaults.noneTrailer
        }
        // Same rejection as for the vehicle. The error dialog uses the same tag.
        if (trailer == null || !trailer!!.isEldPaired) {
            trailerNameACT.setBackgroundResource(R.drawable.edit_text_error_style)
            val error = appContext.getString(R.string.error_equipment_name_not_found)
            ErrorDialogFragment.newInstance(error).show(requireFragmentManager(), "ErrorSelectVehicle")
            return
        }

        attachTrailer()
    }
    private fun attachTrailer() {

        // The daily's current vehicle, before this save.
        val curVehicle = daily.asset

        // Adds the chosen trailer to the working list unless it is the none trailer or is already
        // present, as judged by IAsset equality.
        if (!trailer?.name.equals(EquipmentUtil.defaults.noneTrailer.name) && !attachedTrailers.contains(trailer!!)) {
            attachedTrailers.add(trailer!!)
            attachedTrailersAdapter.notifyDataSetChanged()
            updateEmptyView()
        }

        // If vehicle-bus communication was started before and a current vehicle is being replaced,
        // the user must confirm the disconnect first. Saving then depends on that confirmation's
        // listener.
        if (devicePrefs.isVbusPreviouslyStarted && curVehicle != null && curVehicle.id != vehicle?.id) {
            confirmDisconnectPrevious()
        } else {
            saveChanges()
        }
    }
    /**
     * Reports the manage click to the target fragment if it implements ManageClickListener. With
     * no target fragment it reports to the activity if that implements it. Otherwise it sends
     * RESULT_MANAGE_CLICKED to the target's onActivityResult. The dialog is dismissed in every
     * case.
     */
    private fun dismissWithResult() {
        val targetFragment = targetFragment
        if (targetFragment == null) {
            val activity = activity
            if (activity is ManageClickListener) {
                activity.onManageClicked(this)
            }
        } else if (targetFragment is ManageClickListener) {
            (targetFragment as ManageClickListener).onManageClicked(this)
        } else {
            targetFragment.onActivityResult(targetRequestCode, RESULT_MANAGE_CLICKED, null)
        }
        dismiss()
    }
    fun saveChanges() {

        // Only the background session's user may save. Anyone else gets a toast, and the dialog
        // closes without changes.
        if (userSession != appState.requireBackgroundSession()) {
            Toast.makeText(appContext, appContext.getString(R.string.error_not_primary_driver), Toast.LENGTH_LONG).show()
            dismiss()
            return
        }

        var changeNote: String? = null
        val proposedTrailersNote: String?
        val removedTrailersNote: String?
        val curVehicle = daily.asset
        val curTrailers = daily.trailers
        var changedVehicle = false
        var promptInspection = false
        var changedTrailers = false

        //region Changed vehicle
        if (vehicle?.id != curVehicle?.id) {
            changedVehicle = true
            promptInspection = true
            driverDailyUtil.assignAssetToDaily(vehicle!!, daily)
            val oldNumber = curVehicle?.name ?: ""
            changeNote = String.format(getString(R.string.st_switch_vehicle_note), oldNumber, vehicle?.name)
        }
        //endregion

        if (attachedTrailers.containsAll(curTrailers) && curTrailers.containsAll(attachedTrailers)) {
            proposedTrailersNote = null
            removedTrailersNote = null
        } else {

            //region Changed Trailers
            for (trailer in attachedTrailers) {
                driverDailyUtil.assignAssetToDaily(trailer, daily)
            }

            // Detached means current minus attached, and new means attached minus current. With
            // current [A, B] and attached [B, C], A is detached and C is new.
            val detachedTrailers = curTrailers.toMutableList().apply {
                // Find detached trailers
                removeAll(attachedTrailers)
            }

            val newTrailers = attachedTrailers.toMutableList().apply {
                removeAll(curTrailers)
            }
            //endregion

            //region Detach Note
            if (detachedTrailers.isNotEmpty()) {
                val trailersToString = detachedTrailers.joinToString(", ") { it.name!! }
                removedTrailersNote = String.format(getString(R.string.st_detached_trailer_note), trailersToString)
            } else {
                removedTrailersNote = null
            }
            //endregion

            //region Attach Note
            if (newTrailers.isNotEmpty()) {
                val number = newTrailers.joinToString(", ") { it.name!! }
                proposedTrailersNote = String.format(getString(R.string.st_attached_trailer_note), number)
            } else {
                proposedTrailersNote = null
            }
            //endregion

            promptInspection = promptInspection || !curTrailers.containsAll(attachedTrailers)
            changedTrailers = true
        }

        // The none vehicle is detected by a case-insensitive name match.
        val selectedVehicleName = vehicle?.name?.toLowerCase()
        val noneVehicleName = EquipmentUtil.defaults.noneVehicle.name.toLowerCase()
        val vehicleIsNone = selectedVehicleName == noneVehicleName

        // For a certified daily, the selection is also stored in user preferences and app state
        // and synced to the server. The certified flag then follows whether the vehicle is synced.
        if (daily.isCertified) {
            userPrefs.setHomeTerminalId(vehicle!!.id)
            userPrefs.setFavoriteIds(attachedTrailers.map { it.id })
            daily.isCertified = vehicle!!.isSynced

            equipmentUtil.switchCoDriverSessions(userSession)
            appState.applySelectedVehicle()
            devicePrefs.setVehicleNoneSelected(userServerId, vehicleIsNone)

            syncHelper.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, userSession)
        }

        // Replaces the daily's assets with the working trailer list, then persists the daily.
        daily.assets = attachedTrailers
        driverDailyUtil.updateDaily(userSession, daily)

        if (changedVehicle) {

            // Posts empty vehicle-bus data as the sticky event, so the notes below are saved with
            // empty data for the new vehicle.
            EventBus.getDefault().postSticky(VbusDataEvent(VbusData()))
            // Choosing none skips the inspection prompt and the vehicle connection.
            if (vehicleIsNone) {
                promptInspection = false
            } else {
                assetStatusUtil.fetchStatus(userSession.account, vehicle!!.id, null)
                (VbusConnectionDialog.Companion).getInstance().withFragmentManager(requireFragmentManager()).connectToVehicle(appContext, appState.selectedAsset, true)
            }
        }

        if (!changedVehicle && !changedTrailers) {
            Toast.makeText(appContext, appContext.getString(R.string.no_changes), Toast.LENGTH_LONG).show()
        } else {
            // Add change notes.
            if (daily.isCertified) {
                if (promptInspection) {
                    promptInspectVehicle()
                }
            } else if (changeNote != null) {
                changeNote += " for " + daily.localDate.toString("MMM dd, yyyy") + " log"
            }

            // Reads the current sticky vehicle-bus data, which becomes part of each note event.
            val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

            // Change in Asset Log
            if (changeNote != null) {
                // Up to three events are saved, in order: the vehicle change, the removed trailers
                // and the attached trailers.
                BaseEvent(userSession, vbusData, changeNote, null, DateTime.now()).save()
            }
            // Removed Trailer
            removedTrailersNote?.let {
                BaseEvent(userSession, vbusData, it, null, DateTime.now()).save()
            }
            // Attach Trailer Log
            proposedTrailersNote?.let {
                BaseEvent(userSession, vbusData, it, null, DateTime.now()).save()
            }
            Toast.makeText(appContext, appContext.getString(R.string.changes_saved), Toast.LENGTH_LONG).show()
        }

        // Every path that gets past the session check ends by dismissing the dialog.
        dismiss()
    }

    private fun confirmSave() {

        // Ignores rapid repeated taps so that one save is not run twice.
        if (ClickDebouncer.INSTANCE.isRapidClick()) {
            return
        }

        // No switch is allowed while driving. An error is shown and this dialog closes.
        if (isDriving()) {
            val error = appContext.getString(R.string.st_dialog_currently_driving_msg)
            ErrorDialogFragment.newInstance(error).show(requireFragmentManager(), "MessageDialog")
            dismiss()
            return
        }

        // A locked daily must be uncertified first. This shows that dialog and stops without
        // saving.
        if (daily.isLocked) {
            UncertifyLogDialog.newInstance(editDate).show(requireFragmentManager(), "ConfirmUncertifyDialog")
            return
        }

        validateAndSave()
    }

    /**
     * Offers a DVIR after the equipment switch when the account and arguments ask for it.
     */
    private fun promptInspectVehicle() {
        // The DVIR defaults are reset even when no prompt follows.
        saveDvirPrefs()
        var message: String? = null
        val listener = DvirFormListener(this)

        // The DVIR prompt is offered only with an attached activity, DVIR enabled for the account
        // and the ARG_PROMPT_INSPECT_VEHICLE argument set.
        if (activity != null && acctPropUtils.isDvirEnabled()) {
            val args = arguments
            if (args != null) {
                if (args.getBoolean(ARG_PROMPT_INSPECT_VEHICLE)) {
                    message = appContext.getString(R.string.confirm_dvir_after_equipment_switched)
                }
            }
        }

        // Without a prompt, the success message is shown straight away.
        if (message != null) {
            val title = appContext.getString(R.string.do_switch_equipment)
            val dialog = ConfirmationDialog.newInstance(title, message)
            dialog.setListener(listener)
            dialog.show(requireFragmentManager(), "ConfirmInspectVehicle")
        } else {
            showSwitchSuccess()
        }
    }
    private fun confirmDisconnectPrevious() {
        val message = appContext.getString(R.string.confirm_disconnect_previous_vehicle)
        val dialog = ConfirmationDialog.newInstance("Disconnect", message)
        // What happens after the user confirms is decided by SaveOnPositiveConfirmation.
        dialog.setListener(SaveOnPositiveConfirmation(this))
        dialog.show(requireFragmentManager(), "ConfirmInspectVehicle")
    }
    private fun showSwitchSuccess() {

        // With no activity attached, a toast replaces the alert dialog.
        if (activity == null) {
            Toast.makeText(appContext, "Switch equipment successful.", Toast.LENGTH_SHORT).show()
        } else {
            AlertDialogFragment.newInstance(appContext.getString(R.string.do_switch_equipment),
                    "Switch equipment successful.",
                    appContext.getString(android.R.string.yes), null).show(requireFragmentManager(), "SwitchSuccessfulMessage")
        }
    }

    //endregion

    //region Interface
    interface ManageClickListener {
        /**
         * Implemented by the target fragment or activity that wants the manage click, used by
         * dismissWithResult.
         */
        fun onManageClicked(dialog: DialogFragment)
    }
    //endregion

    enum class DialogAction(val dialogTilteResId: Int, val dialogPositiveBtnResId: Int) {
        SWITCH(R.string.st_dialog_switch_title, R.string.st_dialog_switch_button),
        SELECT(R.string.st_dialog_select_title, R.string.st_dialog_select_button)
    }

    //region Custom Object
    internal inner class TrailerListAdapter(context: Context, trailers: List<IAsset>) : ArrayAdapterBase<IAsset>(context, R.layout.dialog_switch_equipment_trailer_row, trailers) {

        /**
         * Gives row helpers such as RemoveItemClickListener access to the enclosing dialog.
         */
        val dialog: SwitchEquipmentDialog get() = this@SwitchEquipmentDialog

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // reuse a given view, or inflate a new one from the custom layout, if null
            var view = convertView ?: inflater.inflate(R.layout.dialog_switch_equipment_trailer_row, parent, false)
            // A recycled row keeps its Holder in the view tag, so findViewById runs once per
            // inflated row.
            val holder = (view.tag ?: Holder(view)) as Holder

            view.tag = holder
            holder.nameView.text = getItem(position).name
            // A new listener is bound on every bind, so a recycled row removes the item at its
            // current position.
            holder.deleteButton.setOnClickListener(RemoveItemClickListener(this, position))

            // Alternates row backgrounds by position: even rows get one drawable, odd rows the
            // other.
            if (position % 2 == 0) {
                view.setBackgroundResource(R.drawable.list_view_even_row)
            } else {
                view.setBackgroundResource(R.drawable.list_view_odd_row)
            }

            return view
        }

        private inner class Holder(row: View) {
            val nameView: TextView = row.findViewById(R.id.trailerName)
            val deleteButton: Button = row.findViewById(R.id.deleteTrailerButton)
        }
    }
    //endregion

    companion object {
        // Static accessors for the listener classes of this dialog.
        @JvmStatic fun onSaveClicked(d: SwitchEquipmentDialog) = d.dismissWithResult()
        @JvmStatic fun onConfirmClicked(d: SwitchEquipmentDialog) = d.confirmSave()
        @JvmStatic fun onCancelClicked(d: SwitchEquipmentDialog) = d.dismiss()
        @JvmStatic fun setDaily(d: SwitchEquipmentDialog, daily: IDriverDaily) { d.daily = daily }
        @JvmStatic fun getEditDate(d: SwitchEquipmentDialog) = d.editDate
        @JvmStatic fun getVehicleList(d: SwitchEquipmentDialog) = d.trailerList
        @JvmStatic fun getTrailerNameView(d: SwitchEquipmentDialog) = d.trailerNameACT
        @JvmStatic fun getVehicleNameView(d: SwitchEquipmentDialog) = d.vehicleNameACT
        @JvmStatic fun getTrailer(d: SwitchEquipmentDialog) = d.trailer
        @JvmStatic fun setTrailer(d: SwitchEquipmentDialog, trailer: IAsset?) { d.trailer = trailer }
        @JvmStatic fun getSelectedTrailers(d: SwitchEquipmentDialog): MutableList<IAsset> = d.attachedTrailers
        @JvmStatic fun getAttachedTrailers(d: SwitchEquipmentDialog): MutableList<IAsset> = d.attachedTrailers
        @JvmStatic fun getTrailerAdapter(d: SwitchEquipmentDialog): ArrayAdapterBase<IAsset> = d.attachedTrailersAdapter
        @JvmStatic fun addTrailerToTripDetailView(d: SwitchEquipmentDialog) = d.updateEmptyView()
        @JvmStatic fun updateEmptyView(d: SwitchEquipmentDialog) = d.updateEmptyView()
        @JvmStatic fun getLogTag(d: SwitchEquipmentDialog) = d.logTag
        @JvmStatic fun getEquipmentTotal(d: SwitchEquipmentDialog) = d.equipmentTotal


        /**
         * Argument keys written by newInstance and read in onCreateDialog and
         * promptInspectVehicle.
         */
        private const val ARG_SPINNER_STARTING_VEHICLE_NAME = "ARG_SPINNER_STARTING_VEHICLE_NAME"
        private const val ARG_SHOW_MANAGE_BUTTON = "ARG_SHOW_MANAGE_BUTTON"
        private const val ARG_PROMPT_INSPECT_VEHICLE = "ARG_PROMPT_INSPECT_VEHICLE"
        private const val ARG_ACTION_TYPE = "ARG_ACTION_TYPE"
        private const val ARG_EDIT_DATE = "ARG_EDIT_DATE"
        private const val ARG_MSG = "ARG_MSG"

        /**
         * Result code sent to a target fragment that does not implement ManageClickListener.
         */
        private const val RESULT_MANAGE_CLICKED = -3

        /**
         * Factory constructor to create a new instance.
         */
        fun newInstance(showSwitchVehicleManageButton: Boolean, date: LocalDate?, promptInspectVehicle: Boolean, action: DialogAction?, message: String? = null, startingVehicle: Long = -1): SwitchEquipmentDialog {
            return SwitchEquipmentDialog().apply {
                val args = Bundle()
                val actionStr = action?.name ?: DialogAction.SWITCH.name
                args.putString(ARG_ACTION_TYPE, actionStr)
                args.putString(ARG_EDIT_DATE, date?.toString())
                args.putString(ARG_MSG, message)
                args.putLong(ARG_SPINNER_STARTING_VEHICLE_NAME, startingVehicle)
                args.putBoolean(ARG_PROMPT_INSPECT_VEHICLE, promptInspectVehicle)
                args.putBoolean(ARG_SHOW_MANAGE_BUTTON, showSwitchVehicleManageButton)
                arguments = args
            }
        }
    }
}
