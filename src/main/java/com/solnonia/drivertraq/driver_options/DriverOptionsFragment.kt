/*
 * Builds the Driver Options screen from a configured button registry, wiring each tagged layout
 * button to this fragment's onClick, which dispatches on the button's type to dialogs, activities
 * or log emailing. Dialogs that return a result are launched with setTargetFragment and a request
 * code, and onActivityResult reacts to those codes with toasts, saved shipping details or a log
 * email. Actions that edit the current log day pass through isDateEditable, which shows an
 * uncertify dialog instead when that day is locked. A headless PdfGenerateFragment is found or
 * added in onAttach, and it reports back through onResult. A content observer on the account
 * property table is registered in onResume and removed in onPause.
 */
package com.solnonia.drivertraq.driver_options

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.meltaza.ClickDebouncer
import app.core.main.R
import app.dialogs.AlertDialogFragment
import app.dialogs.ConfirmationDialog
import app.belrovan.pdf.PdfGenerateFragment
import app.request.ServerRequestType
import com.solnonia.drivertraq.dialogs.ChooseDriverDialog
import com.solnonia.drivertraq.dialogs.DriverOptionRemarkDialog
import com.solnonia.drivertraq.dialogs.ExceptionDialog
import com.solnonia.drivertraq.dialogs.GainTimeDialog
import com.solnonia.drivertraq.dialogs.HosRecapDialog
import com.solnonia.drivertraq.dialogs.OdometerLocationDialog
import com.solnonia.drivertraq.dialogs.ShippingDocsDialog
import com.solnonia.drivertraq.dialogs.SwitchEquipmentDialog
import com.solnonia.drivertraq.dialogs.TollRoadPrefsDialog
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog
import com.solnonia.drivertraq.driver_documents.DriverDocumentListActivity
import com.solnonia.drivertraq.dvir.SelectDvirFormActivity
import com.solnonia.drivertraq.equipment.manage.EquipmentActivity
import com.solnonia.drivertraq.logreview.RoadsideInspectionStartActivity
import com.solnonia.fmcsa.transfer.VehicleSelectionDialog
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hos_integration.driverlogs.DriverLogsCardActivity
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer
import com.solnonia.vtlib.authentication.StartMainActivity
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.BaseVtFragment
import com.solnonia.vtlib.util.ButtonRegistry
import com.solnonia.vtlib.util.ButtonRegistry.ButtonType
import com.solnonia.vtlib.util.DriverDailyUtil
import kotlin.math.max
import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Implements the View and logic for the Driver Options screen.
 */
open class DriverOptionsFragment : BaseVtFragment(), View.OnClickListener, SwitchEquipmentDialog.ManageClickListener,
    PdfGenerateFragment.ResultListener {

    /**
     * Shared through the fragment manager under the tag "pdfDriverTraqFragment" and null until
     * onAttach runs; emailLogs uses a safe call, so nothing is generated while it is null.
     */
    private var pdfFragment: PdfGenerateFragment? = null
    /**
     * Set in onCreate from the current asset, so reading it before onCreate throws.
     */
    private lateinit var regulationMode: RegulationMode
    /**
     * Built with this fragment so it can reach the companion accessors; it only receives changes
     * between onResume and onPause.
     */
    private val observer = OrientationSettingsObserver(this, Handler())
    private lateinit var syncHelper: SyncRequestManager
    /**
     * Assigned in onCreateView for the current orientation and replaceable through
     * setHosConfiguredButtons; setupButtons and onClick both resolve buttons from it by tag.
     */
    private lateinit var hosConfiguredButtons: ButtonRegistry
    private lateinit var driverDailyUtil: DriverDailyUtil

    /**
     * Handled apart from the registry buttons: onClick recognises it by view id, not by tag.
     */
    private lateinit var cargoInspectedBtn: Button

    /**
     * Request codes given to setTargetFragment and matched in onActivityResult, so each must stay
     * distinct; the equipment dialog uses 0, which none of these match.
     */
    private val REQUEST_CODE_ADD_EXCEPTION = 1
    private val REQUEST_CODE_ADD_REMARKS = 2
    private val REQUEST_CODE_CARGO_INSPECTED = 3
    private val REQUEST_CODE_CONFIRM_SEND_LOGS = 4
    private val REQUEST_CODE_SHIPPING_DOCS = 5

    /**
     * Returns false for the document and DVIR types when the matching account property is off, and
     * true for every other type. Availability decides whether setupButtons gives a button a label
     * and listener at all, while isButtonEnabledFor only toggles its enabled state.
     */
    private fun isButtonAvailable(buttonType: ButtonType): Boolean {
        when (buttonType) {
            ButtonType.DOCUMENT -> {
                return acctPropUtils.isShowDocuments
            }
            ButtonType.DVIR -> {
                return acctPropUtils.isDvirUiEnabled
            }
            else -> return true
        }
    }

    /**
     * Emails the [daily] logs. When none of them is free of unidentified diagnostic events,
     * all of them are handed to [DriverDailyUtil]; otherwise PDFs are generated for the ones that are.
     */
    private fun emailLogs(daily: List<IDriverDaily>) {
        // Keeps the dailies without unidentified diagnostic events. Example: of 3 dailies, 1 has
        // such events, so 2 dates go to PDF generation; if all 3 have them, the date list is empty
        // and all 3 go to driverDailyUtil.emailLogs.
        val dailySafe = daily.filter {
            !DriverDailyUtil.hasUnidentifiedDiagEvents(it)
        }
        val localDates = dailySafe.map { it.localDate }
        if (localDates.isEmpty()) {
            driverDailyUtil.emailLogs(userSession, daily)
        } else {
            // The generated result arrives later through onResult, not here.
            pdfFragment?.generate(localDates)
        }
    }

    /**
     * Only the confirmation dialog targets this fragment, so pressing proceed reaches
     * onActivityResult with REQUEST_CODE_CONFIRM_SEND_LOGS; the no-certified-logs alert has no
     * target and no follow-up.
     */
    private fun showEmailLogsDialog() {
        // Copied into a local because the property recomputes on every read by querying hosAlg day
        // by day.
        val certifiedDailies = certifiedDailies
        if (certifiedDailies.isNotEmpty()) {
            // The format string is filled with the number of certified dailies.
            val message = String.format(
                getString(R.string.warning_email_driver_logs_message),
                certifiedDailies.size
            )
            val dialog: ConfirmationDialog = ConfirmationDialog.newInstance(
                getString(R.string.warning_email_driver_logs_title),
                message,
                getString(R.string.proceed),
                getString(R.string.cancel)
            )
            dialog.setTargetFragment(this, REQUEST_CODE_CONFIRM_SEND_LOGS)
            dialog.show(requireFragmentManager(), "ConfirmationDialog")
        } else {
            AlertDialogFragment.newInstance(
                getString(R.string.error_no_certified_logs_title),
                getString(R.string.error_no_certified_logs_message),
                null,
                null
            ).show(fragmentManager!!, tag)
        }
    }

    /**
     * Computed on every access: walks back from today's log date over maxDaysToCheck + 1 days and
     * collects only the locked dailies, newest first.
     */
    private val certifiedDailies: List<IDriverDaily>
        get() {
            val dailies = mutableListOf<IDriverDaily>()
            val currentLocalDate = hosAlg.getLocalDate(DateTime.now())
            val currentDaily = hosAlg.getDaily(currentLocalDate)
            // Takes the larger of the country-based lookback and the account's sync days. Example:
            // 7 and 14 give 14, so days 0 through 14, fifteen days including today, are checked.
            val maxDaysToCheck = max(
                DriverDailyUtil.getMaxDaysToCheck(currentDaily, userPrefs.country),
                acctPropUtils.hosSyncDays
            )

            // A negative value yields an empty list; 0 checks only today.
            if (maxDaysToCheck >= 0) {
                for (daysAgo in (0..maxDaysToCheck)) {
                    val localDate = currentLocalDate.minusDays(daysAgo)
                    val daily = hosAlg.getDaily(localDate)
                    if (daily.isLocked) {
                        dailies.add(daily)
                    }
                }
            }
            return dailies
        }

    /**
     * When the daily at the current moment is locked, the driver is sent to uncertify instead of
     * to the DVIR form selection.
     */
    private fun openDvirForm() {
        val dateTime = hosAlg.getDailyAt(DateTime.now())
        if (dateTime.isLocked) {
            showUncertifyDialog()
        } else {
            val intent = Intent(requireActivity(), SelectDvirFormActivity::class.java)
            startActivity(intent)
        }
    }

    private fun switchDriver() {
        // Switching needs at least two sessions; with a single session an alert is shown instead.
        if (appState.sessions.size > 1) {
            val dialog = ChooseDriverDialog.newInstance()
            dialog.show(requireFragmentManager(), "SwitchDriver")
        } else {
            AlertDialogFragment.newInstance(
                getString(R.string.error_single_driver_cant_switch),
                null,
                null,
                null
            ).show(requireFragmentManager(), null)
        }
    }

    private fun showTimeRemainingClocks() {
        val dialog = (TollRoadPrefsDialog.Companion).newInstance(false)
        dialog.show(requireFragmentManager(), "TimeRemainingClocks")
    }

    private fun showUncertifyDialog() {
        val dialog = UncertifyLogDialog.newInstance(hosAlg.getLocalDate(DateTime.now()))
        dialog.show(requireFragmentManager(), "ConfirmUncertifyDialog")
    }

    /**
     * Called by SwitchEquipmentDialog when its manage action is chosen, since this fragment is the
     * listener for that dialog.
     */
    override fun onManageClicked(dialog: DialogFragment) {
        val intent = Intent(requireActivity(), EquipmentActivity::class.java)
        startActivity(intent)
    }

    /**
     * Handles responses from attached DialogFragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Fetched for the current moment before any branch runs; only the shipping docs branch
        // uses it.
        val currentDaily = hosAlg.getDailyAt(DateTime.now())
        if (requestCode == REQUEST_CODE_ADD_EXCEPTION) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(activity, getString(R.string.alert_exception_saved), Toast.LENGTH_LONG)
                    .show()
            }
        } else if (requestCode == REQUEST_CODE_ADD_REMARKS) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(activity, getString(R.string.alert_remark_added), Toast.LENGTH_LONG).show()
            }
        } else if (requestCode == REQUEST_CODE_CARGO_INSPECTED) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(activity, getString(R.string.added_cargo_inspected_remark), Toast.LENGTH_LONG)
                    .show()
            }
        } else if (requestCode == REQUEST_CODE_CONFIRM_SEND_LOGS) {
            // Recomputes the certified dailies at confirmation time instead of reusing the list
            // whose size was shown in the dialog message.
            if (resultCode == Activity.RESULT_OK) {
                emailLogs(certifiedDailies)
            }
        } else if (requestCode == REQUEST_CODE_SHIPPING_DOCS) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing data or missing extras become empty strings, so the stored preferences
                // are overwritten rather than left unchanged.
                val manifestNumber = data?.getStringExtra(DRIVER_MANIFEST_NO) ?: ""
                val shipperCommodity = data?.getStringExtra(DRIVER_SHIPPER_COMMODITY) ?: ""
                userPrefs.setManifestNumber(manifestNumber)
                userPrefs.setShipperCommodity(shipperCommodity)
                currentDaily.trailer = manifestNumber
                currentDaily.firmwareVersion = shipperCommodity
                // Saves the primary daily, requests an incremental sync of user preferences, then
                // copies the daily to each linked co-driver session; with no linked sessions the
                // loop does nothing.
                driverDailyUtil.updateDaily(userSession, currentDaily)
                syncHelper.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, userSession)

                for (coDriverSession in userSession.linkedSessions) {
                    driverDailyUtil.copyPrimaryToCoDriver(coDriverSession, currentDaily)
                }

                Toast.makeText(activity, getString(R.string.alert_shipping_docs_saved), Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A PDF fragment found by tag is reused; a new one is created, given this fragment as
        // listener and added when none exists or the found one has no target fragment.
        pdfFragment =
            requireFragmentManager().findFragmentByTag("pdfDriverTraqFragment") as PdfGenerateFragment?
        if (pdfFragment?.targetFragment == null) {
            val fragment = PdfGenerateFragment.newInstance(PdfGenerateFragment.GenerationType.MISSING_PDF)
            fragment.setListener(this)
            val ft = requireFragmentManager().beginTransaction()
            ft.add(fragment, "pdfDriverTraqFragment")
            ft.commit()
            pdfFragment = fragment
        }
    }

    override fun onClick(view: View) {
        // Taps arriving too soon after the previous one, as judged by ClickDebouncer, are dropped
        // before any action runs.
        if (ClickDebouncer.INSTANCE.isRapidClick()) {
            return
        }

        // The current log date from hosAlg, used by every action gated by isDateEditable.
        val date = hosAlg.getLocalDate(DateTime.now())

        if (view.id == R.id.cargoInspectedBtn) {
            if (isDateEditable(date)) {
                val dialog = OdometerLocationDialog.newInstance()
                dialog.setTargetFragment(this, REQUEST_CODE_CARGO_INSPECTED)
                dialog.show(requireFragmentManager(), "AddCargoInspected")
            }
        } else {
            // The cast expects every other view using this listener to carry a String tag; a tag
            // with no registered button returns without any action.
            val buttonId = view.tag as String
            val button = hosConfiguredButtons.driverOptionButtons.getButton(buttonId) ?: return

            when (button.type) {
                ButtonType.DATA_TRANSFER -> {
                    // AOBRD mode emails certified logs; any other mode, ELD by default, opens
                    // vehicle selection for transfer.
                    if (RegulationMode.AOBRD == regulationMode) {
                        showEmailLogsDialog()
                    } else {
                        VehicleSelectionDialog.newInstance().show(
                            requireFragmentManager(), "SelectVehicleToTransferDialog"
                        )
                    }
                }
                ButtonType.DOCUMENT -> {
                    val intent = Intent(activity, DriverDocumentListActivity::class.java)
                    startActivity(intent)
                }
                ButtonType.DVIR -> openDvirForm()

                ButtonType.EXCEPTION -> {
                    if (isDateEditable(date)) {
                        val dialog: ExceptionDialog = ExceptionDialog.newInstance(
                            getString(R.string.add_exception),
                            date
                        )
                        dialog.setTargetFragment(this, REQUEST_CODE_ADD_EXCEPTION)
                        dialog.show(requireFragmentManager(), "AddException")
                    }
                }

                ButtonType.GAIN_TIME ->
                    GainTimeDialog.newInstance().show(requireFragmentManager(), "GainTimeAt")

                ButtonType.LOGS -> {
                    // Inside the drawer activity the logs drawer is toggled; any other host starts
                    // a separate logs activity.
                    if (activity is MainActivityDrawer) {
                        (activity as MainActivityDrawer).toggleLogsDrawer()
                    } else {
                        val intent = Intent(activity, DriverLogsCardActivity::class.java)
                        startActivity(intent)
                    }
                }

                ButtonType.LOGON_CODRIVER -> {
                    startActivity(
                        Intent(
                            activity,
                            StartMainActivity::class.java
                        ).apply {
                            // Extra flag that marks this start of StartMainActivity as adding a
                            // co-driver.
                            putExtras(Bundle().apply { putBoolean("is_add_codriver", true) })
                        }
                    )
                }

                ButtonType.OPTIONS -> {
                    val intent = Intent(activity, DriverOptionActivity::class.java)
                    startActivity(intent)
                }

                ButtonType.RECAP ->
                    HosRecapDialog.newInstance().show(requireFragmentManager(), "CycleRecapDialog")

                ButtonType.REMARK -> {
                    if (isDateEditable(date)) {
                        val dialog: DriverOptionRemarkDialog =
                            DriverOptionRemarkDialog.newInstance()
                        dialog.setTargetFragment(this, REQUEST_CODE_ADD_REMARKS)
                        dialog.show(requireFragmentManager(), "AddRemarks")
                    }
                }

                // Closes the hosting activity, if one is attached.
                ButtonType.RETURN_TO_HOS -> activity?.finish()

                ButtonType.ROADSIDE_INSPECTION -> {
                    val intent = Intent(activity, RoadsideInspectionStartActivity::class.java)
                    startActivity(intent)
                }

                ButtonType.SHIFT_CYCLE -> showTimeRemainingClocks()

                ButtonType.SHIPPING_DOCS -> {
                    if (isDateEditable(date)) {
                        val dialog: ShippingDocsDialog =
                            ShippingDocsDialog.newInstance(getString(R.string.enter_shipping_docs))
                        dialog.setTargetFragment(this, REQUEST_CODE_SHIPPING_DOCS)
                        dialog.show(requireFragmentManager(), "EnterShipmentID")
                    }
                }

                ButtonType.SWITCH_CODRIVER -> switchDriver()

                ButtonType.EQUIPMENT -> {
                    val dialog: SwitchEquipmentDialog = SwitchEquipmentDialog.newInstance(
                        true,
                        null,
                        true,
                        SwitchEquipmentDialog.DialogAction.SWITCH
                    )
                    // Request code 0 matches no branch in onActivityResult, so results from this
                    // dialog are ignored there; its manage action comes back through
                    // onManageClicked.
                    dialog.setTargetFragment(this, 0)
                    dialog.show(requireFragmentManager(), "switchTruckDialogFragment")
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These dependencies must be set here before onClick, onActivityResult or onResult can use
        // them.
        driverDailyUtil = appComponent.driverDailyUtil

        val asset = appState.currentAsset
        // Falls back to ELD when there is no current asset, which also selects the non-AOBRD label
        // and click behaviour.
        regulationMode = asset?.regulationMode ?: RegulationMode.ELD

        syncHelper = appComponent.syncHelper
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.driver_options_fragment, parent, false)
        cargoInspectedBtn = rootView.findViewById(R.id.cargoInspectedBtn)
        cargoInspectedBtn.setOnClickListener(this)

        // The button set depends on the current screen orientation.
        hosConfiguredButtons =
            acctPropUtils.getHosConfiguredButtons(appContext.resources.configuration.orientation)

        setupButtons(rootView)

        return rootView
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with the registration in onResume, so the observer is only
        // active while the fragment is resumed.
        appContext.contentResolver.unregisterContentObserver(observer)
    }

    override fun onResume() {
        super.onResume()
        // With notifyForDescendants false, only changes reported for this exact URI reach the
        // observer.
        appContext.contentResolver.registerContentObserver(
            VtContract.AccountPropertyTable.accessor.uri,
            false,
            observer
        )
    }

    /**
     * A null view leaves everything unchanged; handleClick may pass one.
     */
    private fun setupButtons(view: View?) {
        if (view == null) {
            return
        }

        val buttonManager = hosConfiguredButtons.driverOptionButtons
        for ((key, value) in buttonManager.allButtons) {
            // Layout buttons are found by a tag equal to the registry key; registry entries
            // missing from the layout are skipped, and layout buttons without an entry keep their
            // layout state.
            val button = view.findViewWithTag<Button>(key)
            if (button != null) {
                val buttonType = value.type

                if (buttonType != null && isButtonAvailable(buttonType)) {
                    val label: String =
                        if (buttonType == ButtonType.DATA_TRANSFER && RegulationMode.AOBRD == regulationMode) {
                            appContext.getString(R.string.ri_email_logs_btn)
                        } else {
                            value.getLabel(appContext)
                        }

                    button.isEnabled = isButtonEnabledFor(buttonType)
                    button.text = label
                    button.setOnClickListener(this)
                } else {
                    // Unavailable buttons are blanked and disabled but stay in the layout; no
                    // click listener is attached to them here.
                    button.text = ""
                    button.isEnabled = false
                }
            }
        }

        // The cargo inspected button is shown only when the user's country is Canada and removed
        // from layout otherwise.
        if (userPrefs.country == Country.Canada) {
            cargoInspectedBtn.visibility = View.VISIBLE
        } else {
            cargoInspectedBtn.visibility = View.GONE
        }
    }

    private fun isButtonEnabledFor(buttonType: ButtonType): Boolean {
        // The team driving account property controls both co-driver buttons; every other type
        // stays enabled.
        if (buttonType == ButtonType.LOGON_CODRIVER || buttonType == ButtonType.SWITCH_CODRIVER) {
            return acctPropUtils.isTeamDrivingEnabled
        }
        return true
    }

    /**
     * Besides returning false for a locked daily, it shows the uncertify dialog itself, so callers
     * only skip their own dialog.
     */
    private fun isDateEditable(date: LocalDate): Boolean {
        val daily = hosAlg.getDaily(date)
        if (daily.isLocked) {
            UncertifyLogDialog.newInstance(date)
                .show(requireFragmentManager(), "ConfirmUncertifyDialog")
            return false
        }
        return true
    }

    override fun onResult(id: Int, pdfToken: String, date: LocalDate) {
        // Acts only while the PDF fragment reports that it is generating, then emails the
        // certified dailies recomputed at this moment.
        if (pdfFragment?.isGenerating == true) {
            driverDailyUtil.emailLogs(userSession, certifiedDailies)
        }
    }

    override fun onError(errorMessage: String) {}

    companion object {
        // Static accessors for OrientationSettingsObserver.
        @JvmStatic fun setHosConfiguredButtons(f: DriverOptionsFragment, buttons: ButtonRegistry) { f.hosConfiguredButtons = buttons }
        /**
         * Re-runs setupButtons on the given view.
         */
        @JvmStatic fun handleClick(f: DriverOptionsFragment, view: View?) = f.setupButtons(view)
        /**
         * Intent extra keys read in onActivityResult when a shipping docs result comes back.
         */
        const val DRIVER_SHIPPER_COMMODITY = "shipperCommodity"
        const val DRIVER_MANIFEST_NO = "manifestNumber"

        /**
         * Creates a [DriverOptionsFragment] that retains its instance.
         */
        fun newInstance(): DriverOptionsFragment {
            val fragment = DriverOptionsFragment()
            // A retained instance survives configuration changes, so fields such as pdfFragment
            // and the observer persist while the view is rebuilt through onCreateView.
            fragment.retainInstance = true
            return fragment
        }
    }
}
