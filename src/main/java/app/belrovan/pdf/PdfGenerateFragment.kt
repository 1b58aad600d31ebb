/*
 * Builds one driver's daily log reports for a list of dates in a retained fragment, one background
 * task per date, with a progress dialog shown while they run. Each task loads that date's daily
 * and its history from signed date to signed time, drops border-crossing remarks, and appends a
 * certification event for certified ELD dailies. It then collects the DVIRs and renders either the
 * HTML or the PDF report, as the user's render mode preference selects. Results and failures go to
 * the ResultListener. When the last pending task posts, the dialog is dismissed and all tasks are
 * cancelled. onAttach must run before generate, and the progress dialog only exists after
 * onActivityCreated.
 */
package app.belrovan.pdf

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import app.StringRes
import app.crash.ErrorLogger
import app.dialogs.ErrorDialogFragment
import app.dialogs.ProgressDialogFragment
import app.eld.history.CertificationEvent
import app.event.VbusDataEvent
import com.crashlytics.android.Crashlytics
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.exceptions.SolnoNiaException
import com.solnonia.vtlib.exceptions.VtReportErrorException
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.BaseVtFragment
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.HistoryUtils
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.LocalDate
import java.io.FileNotFoundException
import java.io.IOException

class PdfGenerateFragment : BaseVtFragment() {
    /**
     * Used as the log tag and as the prefix of crash-report messages.
     */
    private val tag: String = PdfGenerateFragment::class.java.simpleName

    private lateinit var accountGeneral: AccountStore
    private lateinit var driverDailyUtil: DriverDailyUtil
    private lateinit var equipmentUtil: EquipmentUtil
    private lateinit var pdfUtil: PdfImageUtil

    /**
     * Holds every task started by generate so that cancelAll can reach them.
     */
    private val tasks = ArrayList<AsyncTask<*, *, *>>()

    /**
     * Counts the tasks that have not yet posted a result; it is only changed on the main thread,
     * in generate and onPostExecute.
     */
    private var pendingCount = 0
    /**
     * Set to false when generate starts and true once the last task has posted, which onResume
     * uses to decide whether to dismiss the dialog.
     */
    var isGenerating = false
        private set
    private var progressDialog: ProgressDialogFragment? = null
    private var listener: ResultListener? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        var progressText = getString(StringRes.generating_certified_log_pdf)
        // newInstance always supplies the arguments; a fragment built any other way fails here.
        val args: Bundle = arguments ?: throw IllegalArgumentException("Arguments are required.")
        val generationType = args.getSerializable(KEY_GENERATION_TYPE) as GenerationType
        if (generationType == GenerationType.MISSING_PDF) {
            progressText = getString(StringRes.generating_missing_pdf)
        }

        val fm = requireFragmentManager()
        // Reuses a dialog already registered under the tag "ProgressDialog" and only builds a new
        // one when none is found.
        progressDialog = fm.findFragmentByTag("ProgressDialog") as ProgressDialogFragment?
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance("", progressText)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Retaining the instance keeps the running tasks, counters and listener across activity
        // recreation.
        setRetainInstance(true)

        accountGeneral = appComponent.accountGeneral
        driverDailyUtil = appComponent.driverDailyUtil
        equipmentUtil = appComponent.equipmentUtil
        pdfUtil = appComponent.pdfUtil
    }

    override fun onResume() {
        super.onResume()
        // If every task finished while the fragment was paused, the dialog is dismissed once it
        // resumes.
        if (isGenerating) {
            progressDialog?.dismissProgress()
        }
    }

    fun generate(dates: List<LocalDate>) {
        // For example, three dates give pendingCount 3 and three tasks, and the third
        // onPostExecute brings the count to 0.
        pendingCount = dates.size
        isGenerating = false

        progressDialog?.showProgress(requireFragmentManager())

        // AsyncTask.execute queues each task on the default serial executor, so the dates are
        // rendered one after another.
        for (i in 0 until pendingCount) {
            val task = GenerateTask()
            task.execute(dates[i])
            tasks.add(task)
        }
    }

    fun setListener(listener: ResultListener) {
        this.listener = listener
    }

    private fun cancelAll() {
        progressDialog?.dismissProgress()
        for (task in tasks) {
            // cancel(true) may interrupt a task that is still running; tasks that have already
            // finished are unaffected.
            task.cancel(true)
        }
    }


    private inner class GenerateTask : AsyncTask<LocalDate, Int, String?>() {
        /**
         * Starts as today's date from hosAlg and is replaced in doInBackground. onPostExecute
         * reports this value with the result.
         */
        private var date: LocalDate = hosAlg.getLocalDate(DateTime.now())

        override fun doInBackground(vararg dates: LocalDate): String? {
            // Only the first date is read; generate passes exactly one date to each task.
            this.date = dates[0]
            val daily = hosAlg.getDaily(date)
            val signedDate = daily.signedDate
            val now = daily.signedTime

            val asset = appState.selectedAsset

            val regulationMode = asset?.regulationMode ?: RegulationMode.AOBRD
            val hideBorderCrossingRemarks = appComponent.accountPropertyUtil.isHideBorderCrossingRemarks
            val histories = HistoryUtils.getHistoriesBetween(hosAlg.history, signedDate, now, hideBorderCrossingRemarks)

            // Border crossing remarks are left out of the report
            val removeBorderCross = ArrayList<IDriverHistory>()
            // This filter runs whatever the hideBorderCrossingRemarks setting is. It drops only
            // Remark events whose note begins with "Crossed into ".
            for (history in histories) {
                if (history.eventType == EventType.Remark &&
                    history.note.startsWith("Crossed into ")) {
                    continue
                }
                removeBorderCross.add(history)
            }
            var oldHistory: List<IDriverHistory> = removeBorderCross


            // Reads the last sticky VbusDataEvent posted on the default EventBus.
            val vbusData: VbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData

            // With no selected asset the mode falls back to AOBRD, so no certification event is
            // added.
            if (RegulationMode.ELD == regulationMode) {
                val creationTime = DateTime.now()
                val certificationEvent = CertificationEvent(this@PdfGenerateFragment.userSession, vbusData, date, creationTime).createEvent()

                // A certified daily also lists its certification event.
                if (daily.isCertified && certificationEvent != null) {
                    certificationEvent.setEventTime(certificationEvent.eventTime)
                    // The plus operator builds a new list with the certification event at the end.
                    oldHistory = oldHistory + certificationEvent
                }
            }

            val dvirs: List<Dvir> = appComponent.dvirUtil.getDvirs(userPrefs, daily)

            val fileName: String

            // A SolnoNiaException or an IOException, which includes the declared
            // FileNotFoundException, is logged to Logcat, Crashlytics and ErrorLogger. A null is
            // then returned, and onPostExecute treats that as a failure.
            try {
                fileName = buildPdf(daily, dvirs, oldHistory)
            } catch (e: SolnoNiaException) {
                Log.e(tag, "PDF Generation Failed", e)
                Crashlytics.logException(VtReportErrorException("$tag: PDF Generation Failed", e))
                ErrorLogger.logThrowable(e)
                return null
            } catch (e: IOException) {
                Log.e(tag, "PDF Generation Failed", e)
                Crashlytics.logException(VtReportErrorException("$tag: PDF Generation Failed", e))
                ErrorLogger.logThrowable(e)
                return null
            }

            return fileName
        }

        @Throws(FileNotFoundException::class)
        private fun buildPdf(daily: IDriverDaily, dvirs: List<Dvir>, oldHistory: List<IDriverHistory>): String {

            // The OPTIMIZED render mode writes the HTML report; any other mode draws the PDF
            // directly.
            if (userPrefs.pdfRenderMode == PdfPrintHelper.RenderMode.OPTIMIZED) {
                DriverDailyHtml(appContext, daily, dvirs, oldHistory).saveReport()
            } else {
                DailyLogPdf(appContext, daily, dvirs, oldHistory).generatePdf()
            }

            // Neither writer's output is used, so every successful task reports an empty file name
            // to the listener.
            return ""
        }

        override fun onPostExecute(fileName: String?) {
            pendingCount -= 1

            // Once the last task posts, the dialog is dismissed and every stored task is
            // cancelled.
            if (pendingCount <= 0) {
                isGenerating = true
                cancelAll()
            }

            if (fileName == null) {
                showError()
            } else {
                listener?.onResult(Activity.RESULT_OK, fileName, date)
            }
        }

        private fun showError() {
            val message = appContext.getString(StringRes.error_pdf_generation_failed)

            // While the fragment is resumed the error appears as a dialog; otherwise it appears as
            // a long Toast on the application context.
            if (isResumed) {
                ErrorDialogFragment.newInstance(message).show(requireFragmentManager(), "PdfErrorDialog")
            } else {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show()
            }

            // The listener is told about the failure however the message was shown.
            listener?.onError(message)
        }
    }

    /**
     * Changes only the progress text: MISSING_PDF gets its own message and CERTIFYING_LOG uses the
     * certified-log text.
     */
    enum class GenerationType {
        CERTIFYING_LOG,
        MISSING_PDF
    }

    interface ResultListener {
        /**
         * This fragment only ever passes Activity.RESULT_OK, together with the date of the
         * finished task.
         */
        fun onResult(resultCode: Int, fileName: String, date: LocalDate)

        fun onError(message: String)
    }

    companion object PdfFactory {
        private const val KEY_GENERATION_TYPE = "generationType"

        /**
         * Stores genType in the arguments, and onActivityCreated reads it back to pick the
         * progress text.
         */
        fun newInstance(genType: GenerationType): PdfGenerateFragment {
            val ret = PdfGenerateFragment()
            val args = Bundle()
            args.putSerializable(KEY_GENERATION_TYPE, genType)
            ret.arguments = args
            return ret
        }
    }
}
