/*
 * Drives certification of one day's log, chosen by editDate. meltaZa stops on violation days, then
 * either shows a history-suggestions dialog or calls checkOffDuty, which opens the certify dialog
 * directly or first asks the driver to go off duty. Agreeing in the certify dialog stores the
 * checkbox in userPrefs.isDriverMode, then regenerates the PDF or first collects a signature. A
 * headless PdfGenerateFragment, found or added under a fixed tag in onAttach, reports back through
 * onResult, which updates and persists the daily, publishes it and calls notifyCertified.
 */
package app.meltaza

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import app.history.summary.DutySummary
import app.core.lib.R
import app.dialogs.AlertDialogFragment
import app.dialogs.CheckboxConfirmationDialog
import app.belrovan.pdf.PdfGenerateFragment
import app.eld.history.OffDutyEvent
import app.event.VbusDataEvent

import com.solnonia.drivertraq.dialogs.ConfirmOffDutyDialog
import com.solnonia.drivertraq.dialogs.HistorySuggestionsDialog
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.vtlib.signature.SignatureActivity
import com.solnonia.vtlib.util.BaseVtFragment
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.HistoryUtils
import com.solnonia.vtlib.util.NetworkUtil
import com.solnonia.vtlib.util.VehicleBusHelper

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate

class MeltaZaFragment : BaseVtFragment(),
    PdfGenerateFragment.ResultListener,
    CheckboxConfirmationDialog.ConfirmationListener {

    companion object {
        /**
         * Gives outside callers access to the private checkOffDuty.
         */
        @JvmStatic fun acceptEdits(f: MeltaZaFragment, daily: IDriverDaily) = f.checkOffDuty(daily)

        /**
         * The date travels as a Serializable argument under "editDate", which onActivityCreated
         * reads back.
         */
        fun newInstance(editDate: LocalDate): MeltaZaFragment {
            val f = MeltaZaFragment()
            val args = Bundle()
            args.putSerializable("editDate", editDate)
            f.arguments = args
            return f
        }
    }

    private lateinit var driverDailyUtil: DriverDailyUtil

    private lateinit var networkUtils: NetworkUtil

    /**
     * Must be assigned, through arguments, saved state or setEditDate, before meltaZa, refreshPdf,
     * notifyCertified or onSaveInstanceState read it; reading an unassigned lateinit throws.
     */
    private lateinit var editDate: LocalDate

    private var pdfFragment: PdfGenerateFragment? = null
    /**
     * Returned to onPositiveClick by the certify dialog, which acts only on this value.
     */
    private val certifyRequestCode = 1
    /**
     * Comes back through onActivityResult because ConfirmOffDutyDialog is given this fragment as
     * its target.
     */
    private val offDutyRequestCode = 2
    /**
     * Request code for SignatureActivity, matched in onActivityResult.
     */
    private val signatureRequestCode = 3


    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // A missing argument yields null, and the cast to LocalDate then throws.
        this.editDate = (arguments?.getSerializable("editDate")) as LocalDate
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == offDutyRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // latest sticky vehicle bus data event
                val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

                // The off-duty event is saved before the certify dialog opens, so certification
                // follows the status change.
                OffDutyEvent(
                    userSession,
                    vbusData,
                    DateTime.now()
                ).save()
                showCertifyDialog()

                Toast.makeText(activity, getString(R.string.status_changed_to_off_duty), Toast.LENGTH_LONG).show()
            }
        } else if (requestCode == signatureRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The signature arrives in the result extras under "EXTRA_SIGNATURE_RESULT_KEY";
                // once it is stored, the PDF is regenerated as when a signature already exists.
                val signatureBase64 = data!!.extras.getString("EXTRA_SIGNATURE_RESULT_KEY")
                userPrefs.deviceName = signatureBase64
                refreshPdf()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(activity, getString(R.string.no_signature_found), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A retained instance keeps pdfFragment and the other fields across configuration changes.
        retainInstance = true

        val fragmentManager = requireFragmentManager()
        pdfFragment = fragmentManager.findFragmentByTag("pdfDriverTraqFragment") as? PdfGenerateFragment
        val fragmentTarget = pdfFragment?.targetFragment
        // A new PDF fragment is created when no fragment has the tag, or when the one found has no
        // target fragment; either way pdfFragment ends up pointing at the one in use.
        if (fragmentTarget == null) {
            val newPdfFragment = PdfGenerateFragment.PdfFactory.newInstance(PdfGenerateFragment.GenerationType.CERTIFYING_LOG)
            newPdfFragment.setListener(this)
            // adds the PDF fragment and commits the transaction
            fragmentManager.beginTransaction().add(newPdfFragment, "pdfDriverTraqFragment").commit()
            pdfFragment = newPdfFragment
        }

        driverDailyUtil = appComponent.driverDailyUtil
        networkUtils = appComponent.networkUtils
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null && savedInstanceState.containsKey("editDate")) {
            editDate = savedInstanceState.getSerializable("editDate") as LocalDate
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("editDate", editDate)
    }

    fun meltaZa() {
        val daily = hosAlg.getDaily(editDate)

        // A day with violations cannot be certified, so only an informational alert is shown.
        if (!DriverDailyUtil.hasNoViolationDays(userSession, editDate)) {
            AlertDialogFragment.newInstance(
                getString(R.string.error_cannot_certify_log_title),
                getString(R.string.error_cannot_certify_log_message),
                getString(R.string.ok),
                null
            ).show(requireFragmentManager(), null)
            return
        }

        if (HistoryUtils.hasInactiveChangeRequest(userSession.hosAlgorithm, DateTime.now(), daily)) {
            val dialog = HistorySuggestionsDialog.newInstance()
            // With pending change requests the flow pauses until the suggestions dialog is
            // dismissed.
            dialog.setDismissListener(DailyConfirmCallback(this, daily))
            dialog.show(requireFragmentManager(), HistorySuggestionsDialog::class.java.simpleName)
            Toast.makeText(activity, R.string.dl_accept_edits, Toast.LENGTH_LONG).show()
        } else {
            checkOffDuty(daily)
        }
    }

    fun setEditDate(editDate: LocalDate) {
        this.editDate = editDate
    }

    private fun checkOffDuty(daily: IDriverDaily) {
        val first = hosAlg.firstHistory
        // && binds tighter than ||. Uncertified daily: true, so the certify dialog opens.
        // Certified daily whose first history event is generic off duty with a break pending:
        // false || (true && false) is false, so the off-duty confirmation is shown.
        if (!daily.isCertified || first.eventType.isGenericOffDutyType && !HistoryUtils.isBreakPending(hosAlg)) {
            showCertifyDialog()
        } else {
            val offDutyDialog = ConfirmOffDutyDialog.newInstance()

            offDutyDialog.setTargetFragment(this, offDutyRequestCode)
            offDutyDialog.show(requireFragmentManager(), "ConfirmOffDuty")
        }
    }

    /**
     * The editDate parameter, reported by the PDF fragment, shadows the field here, so the daily
     * updated is the one for the generated PDF. Results other than RESULT_OK are ignored.
     */
    override fun onResult(resultCode: Int, pdfToken: String, editDate: LocalDate) {
        if (resultCode == Activity.RESULT_OK) {
            val daily = hosAlg.getDaily(editDate)
            val startDate = daily.signedDate
            val endDate = daily.signedTime.minus(1L)
            val history = hosAlg.history
            val dutySummary = DutySummary(history, startDate, endDate)

            val now = DateTime.now()
            daily.isEdited = true
            // The PDF token is stored in the daily's location field.
            daily.location = pdfToken
            daily.endDate = now
            daily.dutyDuration = dutySummary.driveTime
            daily.shiftDuration = dutySummary.onDutyTime
            daily.breakDuration = dutySummary.offDutyTime
            daily.driveDuration = dutySummary.sleepTime
            daily.restDuration = dutySummary.waitingAtWellSiteTime

            // The daily is persisted before the certification is published and before the success message.
            driverDailyUtil.updateDaily(userSession, daily)
            appComponent.integrationPointsPublisher().sendLogsCertified(daily)
            notifyCertified()
        }
    }

    override fun onPositiveClick(dialog: CheckboxConfirmationDialog, checked: Boolean, integer: Int?) {
        // Clicks from dialogs opened with another code, or with none, are ignored.
        if (integer != null && integer == certifyRequestCode) {
            userPrefs.isDriverMode = checked

            // A signature found by findSignature leads straight to PDF regeneration; otherwise
            // SignatureActivity is launched and its result is handled in onActivityResult.
            val signature = VehicleBusHelper.findSignature(userPrefs.dateFormat)
            if (signature != null) {
                refreshPdf()
            } else {
                startActivityForResult(Intent(activity, SignatureActivity::class.java), signatureRequestCode)
            }
        }
    }

    override fun onNeutralClick(dialog: CheckboxConfirmationDialog, checked: Boolean, integer: Int?) {
    }

    override fun onError(errorMessage: String) {}

    private fun showCertifyDialog() {
        val title = getString(R.string.certify_log)
        val message = getString(R.string.certification_message)
        val confirmButton = getString(R.string.email_log)
        val checkboxLabel = userPrefs.isDriverMode
        val positiveButton = getString(R.string.agree)
        val negativeButton = getString(R.string.not_ready)
        // The certify dialog is shown on childFragmentManager, and certifyRequestCode is passed so
        // the positive click can be matched.
        CheckboxConfirmationDialog.newInstance(
                title,
                message,
                confirmButton,
                checkboxLabel,
                positiveButton,
                null,
                negativeButton,
                null,
                certifyRequestCode
            )
            .show(childFragmentManager, "MeltaZaDialog")
    }

    private fun refreshPdf() {
        val dates = listOf(editDate)
        // Nothing is generated if pdfFragment is null; otherwise the result arrives asynchronously
        // in onResult.
        pdfFragment?.generate(dates)
    }

    private fun notifyCertified() {
        // The application context is used for the toast rather than the activity.
        Toast.makeText(
            appContext,
            appContext.getString(R.string.certify_log_success_message),
            Toast.LENGTH_LONG
        ).show()

        // The checkbox value saved in onPositiveClick decides whether the certified log is also
        // emailed, as a one-element list for the field editDate.
        if (userPrefs.isDriverMode) {
            val dailyList = ArrayList<IDriverDaily>()
            dailyList.add(hosAlg.getDaily(editDate))
            driverDailyUtil.emailLogs(userSession, dailyList)
        }
    }
}
