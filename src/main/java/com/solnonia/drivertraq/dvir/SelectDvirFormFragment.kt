/*
 * Lets a driver pick a DVIR form for the day's vehicle and each trailer, set the inspection and
 * inspector type, start or resume an inspection, and list or delete earlier inspections. onAttach
 * resolves the driver daily from the date argument and attaches a headless DvirReportFragment,
 * onCreate requests a sync and takes the daily's asset, and onCreateView restores saved choices,
 * builds the form adapters and starts the background form load. Form and history loads run as
 * RxJava callables on the io scheduler and hand results to consumer classes on the main thread.
 * Those consumers, the content observer and the preference listener reach private state only
 * through the companion's static accessors. Choices are written to SharedPreferences on every
 * pause and read back when the view is rebuilt.
 */
package com.solnonia.drivertraq.dvir

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solnonia.drivertraq.dialogs.FormSelectionDialog
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog
import com.solnonia.drivertraq.equipment.manage.EquipmentActivity
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.form.model.DvirStatus
import com.solnonia.vtlib.form.model.InspectionType
import com.solnonia.vtlib.form.model.InspectorType
import com.solnonia.vtlib.form.perform.PerformDvirActivity
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.model.impl.DvirForm
import com.solnonia.vtlib.provider.VtContract.DriverDailyTable
import com.solnonia.vtlib.provider.VtContract.DvirFormMediaMapTable
import com.solnonia.vtlib.provider.VtContract.DvirFormTable
import com.solnonia.vtlib.provider.VtContract.DvirTable
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.BaseVtSupportFragment
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.DvirManager
import com.solnonia.vtlib.util.TimeFormatter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.joda.time.LocalDate
import vt.core.app.R
import app.di.component.AppComponent
import app.di.component.DvirInjectorImpl
import app.dialogs.ConfirmationDialog
import app.dialogs.ErrorDialogFragment
import app.belrovan.pdf.DvirReportFragment
import app.request.ServerRequestType
import app.meltaza.ClickDebouncer
import app.core.ui.adapter.ArrayAdapterBase

/**
 * Acts as the click listener for the history and switch-equipment buttons and as the
 * DvirReportFragment listener, so a successful report certifies the DVIR.
 */
class SelectDvirFormFragment : BaseVtSupportFragment(),
    View.OnClickListener,
    DvirReportFragment.DvirListener {
    /**
     * In this class these lateinit fields are assigned only by injectComponent, so any read before
     * injection throws UninitializedPropertyAccessException; onCreate already reads syncHelper.
     */
    lateinit var contentResolver: ContentResolver
    lateinit var dvirUtil: DvirManager
    lateinit var assetUtil: EquipmentUtil
    lateinit var syncHelper: SyncRequestManager

    /**
     * Builds a DVIR injector from the app component, hands it this fragment, and injects the
     * fields above.
     */
    override fun injectComponent(appComponent: AppComponent) {
        val builder = DvirInjectorImpl.builder()
        builder.setComponent(appComponent)
        builder.setDvir(this)
        builder.build().injectDvir(this)
    }

    /**
     * The three request codes tell apart results arriving in onActivityResult from the delete
     * dialog, the perform activity and the switch dialog.
     */
    private val REQUEST_CODE_DELETE_DVIR = 1
    private val REQUEST_CODE_PERFORM_DVIR = 2
    private val REQUEST_CODE_SWITCH_TRUCK = 3
    /**
     * The same key is used to store the DVIR in the delete dialog's bundle and to read it back
     * from the result Intent.
     */
    private val DVIR_TO_DELETE_ARG = "ARGS_DVIR_TO_DELETE"
    private val PDF_DVIR_FRAGMENT_TAG = "pdfDvirFragment"

    /**
     * Primary asset, taken from the daily in onCreate; when non-null it heads the asset list ahead
     * of the trailers.
     */
    private var asset: IAsset? = null
    private lateinit var sharedPrefs: SharedPreferences
    private lateinit var trailerFormAdapter: FormAdapter
    private lateinit var vehicleFormAdapter: FormAdapter
    /**
     * Backing lists of the two FormAdapters; they are handed out through the companion getters so
     * the form-load consumer can fill them.
     */
    private val trailerForms = ArrayList<DvirForm>()
    private val vehicleForms = ArrayList<DvirForm>()
    private var dvirSelectionAdapter: AssetDvirSelectionAdapter? = null
    /**
     * Saved form choices keyed and valued by Long ids, stored as JSON in preferences. The same map
     * object is passed to each AssetDvirSelectionAdapter, so restoreSelections, which swaps in a
     * new map, must run before rebuildAssetList for the adapter to see it.
     */
    @SuppressLint("UseSparseArrays")
    var lastSelections: HashMap<Long, Long> = hashMapOf()
    private var inspectorType: InspectorType? = null
    private var inspectionType: InspectionType? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var dvirFormsLoadingTv: View
    private lateinit var inspectionTypeSpinner: Spinner
    private lateinit var inspectorTypeSpinner: Spinner
    private lateinit var dvirHistoryBtn: Button
    private lateinit var switchTruckBtn: Button
    private lateinit var assetDvirSelectionListView: ListView
    /**
     * A null or disposed handle means no load is running; the load methods start a new one only in
     * that case.
     */
    private var historyDisposable: Disposable? = null
    private var dvirFormsDisposable: Disposable? = null
    private var pdfDvirFragment: DvirReportFragment? = null
    /**
     * Read from the arguments in onAttach; when true, a RESULT_OK from the perform activity
     * finishes the host SelectDvirFormActivity.
     */
    private var forceCloseAfterCertify = false

    /**
     * One observer instance is registered in onResume and unregistered in onPause, for all four
     * watched URIs.
     */
    private val contentObserver = DvirDataObserver(this, Handler())
    private val userPrefsListener = UserPreferenceListener(this)
    private lateinit var dvirListArrayAdapter: DvirListArrayAdapter
    /**
     * Read from the system setting in onAttach and used for every time shown by this fragment.
     */
    private var is24HourFormat: Boolean = false
    /**
     * Assigned in onAttach, which runs before onCreate and onCreateView read it; any earlier
     * access throws.
     */
    private lateinit var daily: IDriverDaily

    companion object {
        // Static accessors for the listener classes of this fragment.
        @JvmStatic fun getDaily(f: SelectDvirFormFragment) = f.daily
        @JvmStatic fun setDaily(f: SelectDvirFormFragment, daily: IDriverDaily) { f.daily = daily }
        @JvmStatic fun getAsset(f: SelectDvirFormFragment) = f.asset
        @JvmStatic fun setAsset(f: SelectDvirFormFragment, asset: IAsset?) { f.asset = asset }
        @JvmStatic fun loadDvirForms(f: SelectDvirFormFragment) = f.loadDvirForms()
        @JvmStatic fun loadDvirHistory(f: SelectDvirFormFragment) = f.loadDvirHistory()
        @JvmStatic fun refreshUi(f: SelectDvirFormFragment) = f.updateUI()
        @JvmStatic fun restoreSelections(f: SelectDvirFormFragment) = f.restoreSelections()
        @JvmStatic fun startDvirInspection(f: SelectDvirFormFragment, dvir: Dvir) = f.performDvir(dvir)
        @JvmStatic fun confirmDeleteDvir(f: SelectDvirFormFragment, dvir: Dvir) = f.showDeleteDvirDialog(dvir)
        @JvmStatic fun pickFormForSpinner(f: SelectDvirFormFragment, spinner: Spinner) = f.openFormPicker(spinner)
        @JvmStatic fun getDvirFormsFragment(f: SelectDvirFormFragment) = f.pdfDvirFragment
        @JvmStatic fun getDvirListArrayAdapter(f: SelectDvirFormFragment) = f.dvirListArrayAdapter
        @JvmStatic fun getDvirFormsLoadingView(f: SelectDvirFormFragment) = f.dvirFormsLoadingTv
        @JvmStatic fun getDvirSelectionAdapter(f: SelectDvirFormFragment) = f.dvirSelectionAdapter
        @JvmStatic fun getProgressBar(f: SelectDvirFormFragment) = f.progressBar
        @JvmStatic fun getTrailerFormAdapter(f: SelectDvirFormFragment) = f.trailerFormAdapter
        @JvmStatic fun getVehicleFormAdapter(f: SelectDvirFormFragment) = f.vehicleFormAdapter
        @JvmStatic fun getTrailerForms(f: SelectDvirFormFragment) = f.trailerForms
        @JvmStatic fun getVehicleForms(f: SelectDvirFormFragment) = f.vehicleForms

        /**
         * A null date is stored as an empty string, and onAttach treats a null or empty value as
         * today's log date.
         */
        fun newInstance(
            date: LocalDate?,
            forceCloseWhenCertified: Boolean
        ): SelectDvirFormFragment {
            val fragment = SelectDvirFormFragment()
            val args = Bundle()
            args.putString("ARG_EDIT_DATE", if (date != null) date.toString() else "")
            args.putBoolean(
                "ARG_FORCE_CLOSE_AFTER_DVIR_FORM_CERTIFIED",
                forceCloseWhenCertified
            )
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Both dialogs and the history screen open only when the debouncer does not report a rapid
     * click, so double taps cannot stack them.
     */
    override fun onClick(v: View) {
        if (ClickDebouncer.INSTANCE.isRapidClick()) return

        when {
            v.id == dvirHistoryBtn.id -> startActivity(
                Intent(
                    activity,
                    DvirHistoryActivity::class.java
                )
            )
            v.id == switchTruckBtn.id -> {
                val switchEquipmentDialog = SwitchEquipmentDialog.newInstance(
                    true,
                    daily.logDate,
                    false,
                    SwitchEquipmentDialog.DialogAction.SWITCH
                )
                // The target fragment makes the dialog's result arrive in onActivityResult under
                // REQUEST_CODE_SWITCH_TRUCK.
                switchEquipmentDialog.setTargetFragment(
                    this@SelectDvirFormFragment,
                    REQUEST_CODE_SWITCH_TRUCK
                )
                switchEquipmentDialog.show(fragmentManager!!, "switchTruckDialogFragment")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance is kept across configuration changes, so the form lists and selections
        // survive a rotation; loads disposed with the view restart in onCreateView and onResume.
        retainInstance = true
        setHasOptionsMenu(true)
        // Private preferences holding the last inspection type, inspector type and form choices,
        // written by saveSelections and read by restoreSelections.
        sharedPrefs = appContext.getSharedPreferences(
            "com.solnonia.drivetraq.dvir.pref",
            Context.MODE_PRIVATE
        )

        // The DVIR form templates are requested before the full sync of the session.
        syncHelper.requestDvirFormTemplate(ServerRequestType.INCREMENTAL_SYNC, userSession)
        syncHelper.requestSync(ServerRequestType.INCREMENTAL_SYNC, userSession)
        // Depends on onAttach having set daily first.
        asset = daily.asset
    }

    /**
     * Builds the views, then restores saved choices before starting the form load and building the
     * spinners and asset list, because updateUI reads the restored types and the restored
     * selection map.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(
            R.layout.fragment_select_inspection_type,
            container,
            false
        )

        val tv = v.findViewById<TextView>(R.id.inspectionDateTV)
        tv.text = TimeFormatter.instance.formatDateTimeWithZone(
            inspectionDateTime, is24HourFormat
        )
        assetDvirSelectionListView = v.findViewById<View>(R.id.assetDvirSelectionListView) as ListView
        dvirFormsLoadingTv = v.findViewById<View>(R.id.dvirFormsLoadingTv)

        dvirHistoryBtn = v.findViewById<View>(R.id.dvirHistoryBtn) as Button
        dvirHistoryBtn.setOnClickListener(this)

        progressBar = v.findViewById<View>(R.id.progress_bar) as ProgressBar
        inspectionTypeSpinner = v.findViewById<View>(R.id.inspectionTypeSpinner) as Spinner
        inspectorTypeSpinner = v.findViewById<View>(R.id.inspectorTypeSpinner) as Spinner
        switchTruckBtn = v.findViewById<View>(R.id.btnSwitchEquipment) as Button
        switchTruckBtn.setOnClickListener(this)

        // The adapters wrap the fragment's own lists, so filling those lists later changes what
        // the adapters show without replacing them.
        trailerFormAdapter = FormAdapter(requireContext(), trailerForms)
        vehicleFormAdapter = FormAdapter(requireContext(), vehicleForms)

        restoreSelections()
        loadDvirForms()
        updateUI()
        // The history adapter starts empty; loadDvirHistory, started in onResume, supplies the
        // rows through DvirListConsumer.
        dvirListArrayAdapter = DvirListArrayAdapter(requireActivity(), 0, ArrayList())
        listAdapter = dvirListArrayAdapter

        return v
    }

    /**
     * Reads both enum names back with valueOf, which throws IllegalArgumentException if a stored
     * name is not a constant of the enum. Missing keys fall back to PRE_TRIP and DRIVER.
     */
    private fun restoreSelections() {
        inspectionType = InspectionType.valueOf(
            sharedPrefs.getString(
                "KEY_PREFS_LAST_INSPECTION_TYPE",
                InspectionType.PRE_TRIP.name
            )!!
        )
        inspectorType = InspectorType.valueOf(
            sharedPrefs.getString(
                "KEY_PREFS_LAST_INSPECTOR_TYPE",
                InspectorType.DRIVER.name
            )!!
        )

        // The default is the JSON of the current map, so with nothing stored the map is
        // round-tripped and its contents kept; TypeToken keeps the Long key and value types
        // through deserialisation.
        val gson = Gson()
        val dvirIdReference = object : TypeToken<HashMap<Long, Long?>?>() {}
        val lastdvirs = sharedPrefs.getString(
            "KEY_PREFS_LAST_SELECTED_DVIR_FORMS",
            gson.toJson(lastSelections)
        )
        lastSelections = gson.fromJson(lastdvirs, dvirIdReference.type)
    }

    /**
     * Runs at most one form load at a time: a live subscription makes a repeat call a no-op. The
     * progress bar and loading view are shown before the callable starts on the io thread, and the
     * consumer gets the result on the main thread.
     */
    private fun loadDvirForms() {
        val disposable = dvirFormsDisposable
        if (disposable == null || disposable.isDisposed) {
            progressBar.visibility = View.VISIBLE
            dvirFormsLoadingTv.visibility = View.VISIBLE
            val callable = FormListCallable(this)
            dvirFormsDisposable = io.reactivex.Observable.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FormListConsumer<Any>(this@SelectDvirFormFragment))
        }
    }

    /**
     * Same single-flight rule as loadDvirForms, for the inspection history list; it is called on
     * every resume, and the view's disposal in onDestroyView lets the next call start again.
     */
    private fun loadDvirHistory() {
        val disposable = historyDisposable
        if (disposable == null || disposable.isDisposed) {
            val callable = DvirListCallable(this)
            historyDisposable = io.reactivex.Observable.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DvirListConsumer<Any>(this))
        }
    }

    /**
     * Installs a fresh adapter each time and selects the position of the stored inspectionType
     * field, not of the spinner's previous choice.
     */
    private fun setupInspectionTypeSpinner(){
        val inspectionTypeAdapter = InspectionTypeSpinnerAdapter(requireContext())
        inspectionTypeSpinner.adapter = inspectionTypeAdapter
        val inspectionTypePos = inspectionTypeAdapter.getPosition(inspectionType)
        inspectionTypeSpinner.setSelection(inspectionTypePos)
    }

    private fun setupInspectorTypeSpinner(){
        val inspectorTypeAdapter = InspectorTypeSpinnerAdapter(requireContext())
        inspectorTypeSpinner.adapter = inspectorTypeAdapter
        val inspectorTypePos = inspectorTypeAdapter.getPosition(inspectorType)
        inspectorTypeSpinner.setSelection(inspectorTypePos)
    }

    /**
     * Reads the current spinner choices, so the spinners must already have adapters; apply writes
     * asynchronously without blocking the main thread.
     */
    private fun saveSelections() {
        val editor = sharedPrefs.edit()
        editor.putString(
            "KEY_PREFS_LAST_INSPECTION_TYPE",
            selectedInspectionType.name
        )
        editor.putString("KEY_PREFS_LAST_INSPECTOR_TYPE", selectedInspectorType.name)
        val gson = Gson()
        editor.putString(
            "KEY_PREFS_LAST_SELECTED_DVIR_FORMS",
            gson.toJson(lastSelections)
        )
        editor.apply()
    }

    /**
     * Offered instead of starting an inspection when the daily is locked.
     */
    private fun showConfirmUncertifyDialog() {
        UncertifyLogDialog.newInstance(daily.logDate)
            .show(fragmentManager!!, "ConfirmUncertifyDialog")
    }

    /**
     * Recomputed on each read: the daily's log date at the current time of day, passed through
     * DriverDailyUtil.adjustToNextDay.
     */
    private val inspectionDateTime: DateTime
        get() {
            val inspectionDateTime = daily.logDate.toDateTimeAtCurrentTime()
            return DriverDailyUtil.adjustToNextDay(
                daily,
                inspectionDateTime
            )
        }

    /**
     * Builds a new adapter on every call, with the primary asset at index 0 when present and the
     * daily's trailers after it, all sharing lastSelections and the two form adapters.
     */
    private fun rebuildAssetList() {
        val assets: MutableList<IAsset> = ArrayList()
        asset?.let { assets.add(0, it) }
        assets.addAll(daily.trailers)
        dvirSelectionAdapter = AssetDvirSelectionAdapter(
            requireContext(), 0, assets,
            lastSelections, trailerFormAdapter, vehicleFormAdapter
        )
        // Selection callbacks go back to this fragment, where form choice and inspection start are
        // handled.
        dvirSelectionAdapter?.setListener(DvirFormSelectionCallbacks(this))
        assetDvirSelectionListView.adapter = dvirSelectionAdapter
        dvirSelectionAdapter?.notifyDataSetChanged()
    }

    /**
     * Order matters only in that all three steps read the restored fields; each rebuilds its
     * adapter from scratch.
     */
    private fun updateUI() {
        setupInspectionTypeSpinner()
        setupInspectorTypeSpinner()
        rebuildAssetList()
    }

    /**
     * Casts the spinner's selected item; the cast needs the adapter from
     * setupInspectionTypeSpinner and a non-null selection.
     */
    private val selectedInspectionType: InspectionType
        get() = inspectionTypeSpinner.selectedItem as InspectionType

    private val selectedInspectorType: InspectorType
        get() {
            return inspectorTypeSpinner.selectedItem as InspectorType
        }

    /**
     * Handles three request codes; any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_DELETE_DVIR) {
            if (resultCode == Activity.RESULT_OK) {
                // The cast throws if data is null or lacks the DVIR, so an OK result from the
                // delete dialog must carry the bundle set in showDeleteDvirDialog.
                val dvirToDelete = data?.getSerializableExtra(DVIR_TO_DELETE_ARG) as Dvir
                dvirUtil.deleteDvir(dvirToDelete, userSession)
                Toast.makeText(
                    activity, resources.getString(R.string.message_dvir_deleted),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else if (requestCode == REQUEST_CODE_PERFORM_DVIR) {
            // Finishes only when hosted by SelectDvirFormActivity, the result is RESULT_OK and the
            // fragment was created with forceCloseWhenCertified set.
            if (activity is SelectDvirFormActivity) {
                if (resultCode == Activity.RESULT_OK && forceCloseAfterCertify) {
                    activity?.finish()
                }
            }
        } else if (requestCode == REQUEST_CODE_SWITCH_TRUCK) {
            if (resultCode == -3) {
                startActivity(Intent(activity, EquipmentActivity::class.java))
            }
        }
    }

    /**
     * Runs on each attach, including after a configuration change of the retained instance, so
     * daily and the report fragment are resolved again.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        is24HourFormat = DateFormat.is24HourFormat(appContext)

        // Example: ARG_EDIT_DATE "2020-03-14" is parsed with LocalDate.parse; null or empty uses
        // hosAlgorithm's local date for DateTime.now().
        val editDate = arguments?.getString("ARG_EDIT_DATE")
        val date =
            if (editDate.isNullOrEmpty()) hosAlgorithm.getLocalDate(
                DateTime.now()
            ) else LocalDate.parse(editDate)
        daily = hosAlgorithm.getDaily(date)
        this.forceCloseAfterCertify = arguments?.getBoolean(
            "ARG_FORCE_CLOSE_AFTER_DVIR_FORM_CERTIFIED", false
        ) ?: false

        // An existing report fragment found by tag is reused so repeated attaches do not add a
        // second one; a new one is added with no container, so it has no view.
        pdfDvirFragment = requireFragmentManager().findFragmentByTag(
            PDF_DVIR_FRAGMENT_TAG
        ) as DvirReportFragment?
        if (pdfDvirFragment == null) {
            val fragment = DvirReportFragment.newInstance()

            val ft = requireFragmentManager().beginTransaction()
            ft.add(fragment, PDF_DVIR_FRAGMENT_TAG)
            ft.commit()
            pdfDvirFragment = fragment
        }

        // The listener is set after either branch, so the report fragment always reports back to
        // the current instance.
        pdfDvirFragment?.setListener(this)
    }

    /**
     * Unregisters what onResume registered and persists the current choices, so they survive
     * leaving the screen.
     */
    override fun onPause() {
        super.onPause()

        contentResolver.unregisterContentObserver(contentObserver)
        userPrefs.unregisterListener(userPrefsListener)
        saveSelections()
    }

    /**
     * The observer is registered with notifyForDescendants false, so it reacts only to changes
     * reported on these exact URIs.
     */
    override fun onResume() {
        super.onResume()

        loadDvirHistory()
        contentResolver.registerContentObserver(
            DriverDailyTable.accessor.driverDailyUri, false,
            contentObserver
        )
        contentResolver.registerContentObserver(
            DvirTable.accessor.dvirUri, false,
            contentObserver
        )
        contentResolver.registerContentObserver(
            DvirFormTable.accessor.uri, false,
            contentObserver
        )
        contentResolver.registerContentObserver(
            DvirFormMediaMapTable.accessor.uri, false,
            contentObserver
        )
        userPrefs.registerListener(userPrefsListener)
    }

    /**
     * Disposing both loads stops their consumers from touching views that are going away; the next
     * loadDvirForms or loadDvirHistory call starts a fresh load.
     */
    override fun onDestroyView() {
        historyDisposable?.dispose()
        dvirFormsDisposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Lists earlier inspections with start time, status and type, each with an overflow menu.
     */
    inner class DvirListArrayAdapter(
        context: Context,
        resource: Int,
        prevDvirs: List<Dvir>
    ) :
        ArrayAdapterBase<Dvir>(context, resource, prevDvirs) {
        /**
         * Gives the menu listener access to the outer fragment, since the adapter itself is what
         * it receives.
         */
        @JvmField val fragment: SelectDvirFormFragment = this@SelectDvirFormFragment
        private val inflater: LayoutInflater = LayoutInflater.from(context)
        override fun getView(pos: Int, view: View?, parent: ViewGroup): View {
            val currentView: View = view
                ?: inflater.inflate(R.layout.drivertraq_driver_log_inspection_list_row, parent, false)
            // Reuses the Holder cached in a recycled row's tag and creates one only for a newly
            // inflated row.
            val holder = (currentView.tag ?: Holder(currentView)) as Holder
            currentView.tag = holder
            val item = getItem(pos)
            holder.timeView.text = TimeFormatter.instance
                .formatTimeWithSeconds(item.startTime, is24HourFormat)
            holder.statusView.text = item.status.getLabel(appContext)
            holder.typeView.text = item.inspectionType.getLabel(appContext)
            // A new listener is bound on every call because a recycled row may now show a
            // different DVIR.
            holder.overflowButton.setOnClickListener(DvirMenuClickListener(this, item))
            // Backgrounds are set on both branches because recycled rows keep the previous one;
            // position 0 gets the even background.
            if (pos % 2 == 0) {
                currentView.setBackgroundResource(R.drawable.list_view_even_row)
            } else {
                currentView.setBackgroundResource(R.drawable.list_view_odd_row)
            }
            return currentView
        }

        inner class Holder(row: View) {
            val typeView: TextView
            val timeView: TextView
            val statusView: TextView
            val overflowButton: ImageButton

            init {
                typeView = row.findViewById(R.id.inspectionListType)
                timeView = row.findViewById(R.id.inspectionListTime)
                statusView = row.findViewById(R.id.inspectionListStatus)
                overflowButton = row.findViewById(R.id.inspectionOverflowMenuBtn)
            }
        }

    }

    /**
     * The DVIR travels in the dialog's argument bundle and comes back in onActivityResult, where
     * deletion happens only on RESULT_OK.
     */
    private fun showDeleteDvirDialog(dvir: Dvir) {
        val bundle = Bundle()
        bundle.putSerializable(DVIR_TO_DELETE_ARG, dvir)
        val title = resources.getString(R.string.delete_dvir)
        val msg = resources.getString(R.string.warning_confirm_delete_dvir)
        val deleteDialog = ConfirmationDialog.newInstance(title, msg, bundle)
        deleteDialog.setTargetFragment(this@SelectDvirFormFragment, REQUEST_CODE_DELETE_DVIR)
        deleteDialog.show(fragmentManager!!, null)
    }

    /**
     * The message depends on whether personal conveyance is active, and the same flag is passed to
     * DvirDialogListener along with the DVIR to start.
     */
    private fun confirmSwitchOnDuty(dvir: Dvir) {
        val showAdjusted = userPrefs.isPersonalConveyance()
        val msg =
            if (showAdjusted) getString(R.string.warning_confirm_switch_on_duty_while_pu) else getString(
                R.string.warning_confirm_switch_on_duty
            )
        val bd = ConfirmationDialog.newInstance(getString(R.string.inspect), msg)
        bd.setListener(DvirDialogListener(this, showAdjusted, dvir))
        bd.show(requireFragmentManager(), "ConfirmInspectVehicle")
    }

    /**
     * A NOT_STARTED DVIR is marked IN_PROGRESS, stamped with the inspection time, given a
     * signature and saved before the activity opens, since only its id is passed. A DVIR in any
     * other status opens unchanged.
     */
    private fun performDvir(dvir: Dvir) {
        if (dvir.status === DvirStatus.NOT_STARTED) {
            dvir.status = DvirStatus.IN_PROGRESS
            dvir.startTime = inspectionDateTime
            dvir.setSignature(dvirUtil.createSignatureMedia(userPrefs, dvir))
            dvirUtil.updateDvir(dvir)
        }
        val intent = Intent(activity, PerformDvirActivity::class.java)
        intent.putExtra("dvirId", dvir.id)
        startActivityForResult(intent, REQUEST_CODE_PERFORM_DVIR)
    }

    // DVIR report fragment callbacks
    override fun onSuccess(dvir: Dvir) {
        // Called by the report fragment once its work on the DVIR succeeds; the DVIR is then
        // certified for the session.
        dvirUtil.certifyDvir(dvir, userSession)
    }

    override fun onFailure(dvir: Dvir) {}

    override fun `_$_clearFindViewByIdCache`() {
    }

    // end DVIR report fragment callbacks
    private fun createDvirList(form: DvirForm, asset: IAsset): MutableList<DvirForm> {
        // Produces at most one entry: a form whose id is above -1 gets a DVIR form for the asset
        // at the inspection time, and any other id gives an empty list.
        val dvirs = mutableListOf<DvirForm>()
        val now = daily.logDate.toDateTimeAtCurrentTime()
        val inspectionDateTime = DriverDailyUtil.adjustToNextDay(daily, now)

        val vehDvir = form
        if (vehDvir.id > -1) {
            val dvir = dvirUtil.createDvirForm(vehDvir, asset.id, inspectionDateTime)
            dvirs.add(dvir)
        }
        return dvirs
    }

    /**
     * Three outcomes: the none-vehicle placeholder shows an error, a locked daily offers to
     * uncertify, and otherwise a DVIR is built from the chosen form and the current spinner types
     * and then started.
     */
    fun startInspection(asset: IAsset, form: DvirForm) {
        // Matches the placeholder by name, ignoring case, so any asset with that name is refused.
        if (EquipmentUtil.defaults.getNoneVehicle()
                .name.equals(asset.name, ignoreCase = true)
        ) {
            val msg = appContext.getString(R.string.error_select_vehicle_first)
            ErrorDialogFragment.newInstance(msg).show(
                requireFragmentManager(),
                null
            )
        } else if (daily.isLocked) {
            showConfirmUncertifyDialog()
        } else {
            val dvir = dvirUtil.createDvir(
                createDvirList(form, asset), selectedInspectionType,
                selectedInspectorType
            )

            // switch to on duty if currently off duty
            val currentHistory = hosAlgorithm.firstHistory
            // Confirmation is asked only when the daily is certified and the event type of
            // hosAlgorithm.firstHistory is not OnDuty; otherwise the inspection opens at once.
            if (daily.isCertified && currentHistory.eventType !== EventType.OnDuty) {
                confirmSwitchOnDuty(dvir)
            } else {
                performDvir(dvir)
            }
        }
    }

    /**
     * Shows each InspectionType by its label in both the closed spinner and its dropdown.
     */
    private inner class InspectionTypeSpinnerAdapter(context: Context) :
        ArrayAdapterBase<InspectionType>(context, 0, InspectionType.values()) {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * A recycled view is reused as a TextView; only a null view inflates the platform dropdown
         * item layout.
         */
        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val textView = view as TextView? ?: inflater.inflate(
                android.R.layout.simple_spinner_dropdown_item,
                parent,
                false
            ) as TextView
            textView.text = getItem(position).getLabel(getAdapterContext())
            return textView
        }

        override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
            val textView = view as TextView? ?: inflater.inflate(
                android.R.layout.simple_spinner_dropdown_item,
                parent,
                false
            ) as TextView
            textView.text = getItem(position).getLabel(getAdapterContext())
            return textView
        }
    }

    /**
     * Same rendering as InspectionTypeSpinnerAdapter, for InspectorType values.
     */
    private inner class InspectorTypeSpinnerAdapter(context: Context) :
        ArrayAdapterBase<InspectorType>(context, 0, InspectorType.values()) {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val textView = view as TextView? ?: inflater.inflate(
                android.R.layout.simple_spinner_dropdown_item,
                parent,
                false
            ) as TextView
            textView.text = getItem(position).getLabel(getAdapterContext())
            return textView
        }

        override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
            val textView = view as TextView? ?: inflater.inflate(
                android.R.layout.simple_spinner_dropdown_item,
                parent,
                false
            ) as TextView
            textView.text = getItem(position).getLabel(getAdapterContext())
            return textView
        }
    }

    /**
     * Called through the companion from the per-asset spinners; the title is always the vehicle
     * form string.
     */
    fun openFormPicker(spinner: Spinner) {
        val adapter = spinner.adapter
        // The picker opens only for a spinner backed by FormAdapter. Any other adapter is
        // ignored.
        if (adapter is FormAdapter) {
            val forms = adapter.forms
            val title = appContext.getString(R.string.select_vehicle_dvir_form)
            showFormDialog(spinner, title, forms)
        }
    }

    /**
     * Fills a copy of the forms, so removing the first entry does not change the spinner's own
     * list. The list must hold at least one form or removeAt throws.
     */
    private fun showFormDialog(
        spinner: Spinner,
        title: String,
        forms: List<DvirForm>
    ) {
        val list = ArrayList<DvirForm>()
        list.addAll(forms)
        list.removeAt(0)
        val adapter = FormAdapter(requireContext(), list)
        val dialog = FormSelectionDialog.newInstance(adapter, title)
        dialog.setAnchorView(spinner)
        // The chosen form goes to FormSelectionDialogCallbacks together with the spinner the
        // dialog is anchored to.
        dialog.setListener(FormSelectionDialogCallbacks(spinner))
        dialog.show(fragmentManager!!, "LogFormDialog")
    }
}
