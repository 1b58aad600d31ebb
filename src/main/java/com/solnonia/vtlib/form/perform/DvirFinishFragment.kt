/*
 * Shows the closing screen of an inspection: the points still left unanswered, start and elapsed
 * time, the chosen condition, the signature and a comment, and it lets the user certify or
 * uncertify the inspection. onAttach loads the Dvir through DvirCache by the id in the arguments
 * and attaches a view-less DvirReportFragment; onResume starts the observers and calls
 * bindDvirState, which fills the views and starts the elapsed-time ticks. Finish runs a comment
 * check, then a storage permission check, then a confirmation dialog whose answer arrives in
 * onActivityResult. certifyDvir saves the record as CERTIFIED and asks the report fragment for a
 * PDF, which answers through onSuccess or onFailure. The mutable dvir, the shared dvirCache and
 * missedDvirPoints are read and written by all these steps, and every save goes through saveDvir.
 */
package com.solnonia.vtlib.form.perform

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView

import app.data.observer.ModelObserver
import app.core.lib.R
import app.dialogs.ConfirmationDialog
import app.dialogs.AlertDialogFragment
import app.belrovan.pdf.DvirReportFragment
import app.event.VbusDataEvent
import app.hos.event.BaseEvent
import app.permission.Permission
import app.permission.PermissionHelper
import app.request.ServerRequestType

import com.solnonia.hos.model.impl.Country
import com.solnonia.vtlib.exceptions.ObjectNotFoundException
import com.solnonia.vtlib.form.model.DvirStatus
import com.solnonia.vtlib.form.model.InspectorType
import com.solnonia.vtlib.media.MediaUtils
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.model.impl.DvirCondition
import com.solnonia.vtlib.model.impl.DvirPoint
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.signature.SignatureActivity
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.EquipmentUtil
import com.solnonia.vtlib.util.BaseVtFragment
import com.solnonia.vtlib.util.DvirManager
import com.solnonia.vtlib.util.TimeFormatter
import com.solnonia.vtlib.util.VehicleBusHelper

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

/**
 * Handler.Callback receives the elapsed-time ticks, DvirListener receives the outcome of PDF
 * generation, and DataChangedListener is told when the stored Dvir changes.
 */
class DvirFinishFragment : BaseVtFragment(), Handler.Callback, View.OnClickListener,
    DvirReportFragment.DvirListener, ModelObserver.DataChangedListener {

    /**
     * Working copy of the inspection; onDataChanged can swap it for a fresh copy, so code should
     * not hold on to an older reference.
     */
    lateinit var dvir: Dvir
    private lateinit var dvirCondition: RadioGroup
    private lateinit var generalComment: EditText
    private lateinit var btnFinish: Button
    private lateinit var signatureIV: ImageView
    private lateinit var startTimeTv: TextView
    private lateinit var elapsedTimeTv: TextView
    private lateinit var itemsInspectedTv: TextView
    private lateinit var inspRemainingItemsHeader: TextView
    private lateinit var defectsCorrected: RadioButton
    private lateinit var conditionSatisfactory: RadioButton
    private lateinit var conditionUnsatisfactory: RadioButton
    /**
     * Found or created in onAttach and needed by certifyDvir and onSuccess; it is looked up by tag
     * so a retained or recreated screen reuses it instead of adding a second one.
     */
    private var pdfFragment: DvirReportFragment? = null
    private lateinit var dvirUtil: DvirManager
    private lateinit var equipmentUtil: EquipmentUtil
    private lateinit var noDefectFound: RadioButton
    private lateinit var syncHelper: SyncRequestManager
    private lateinit var itemsRemaining: LinearLayout
    private lateinit var finishItems: NestedScrollView
    /**
     * Shared per inspection id; it supplies the neutral, defective and total point counts and the
     * area names, and saveDvir pushes every saved copy back into it.
     */
    lateinit var dvirCache: DvirCache
    private lateinit var missedDvirPointsAdapter: DvirPointAdapter
    private lateinit var dataChangeHelper: ModelObserver<Dvir>
    /**
     * One of the four gates in updateFinishButton; bindDvirState sets it from dvir.condition, and
     * it is internal so the condition listener can change it.
     */
    internal var conditionSelected: Boolean = false
    private lateinit var resolver: ContentResolver
    /**
     * Watches the inspection point table; registered in onResume and removed in onPause.
     */
    private val contentObserver = PerformCacheObserver(this, Handler())
    private lateinit var uncertifyOverlay: View

    /**
     * Prints only the fields that are not zero up to minutes, pads hours, minutes and seconds to
     * two digits and always prints seconds, so 1 hour 5 minutes 7 seconds shows as 01:05:07.
     */
    private val periodFormatter: PeriodFormatter = PeriodFormatterBuilder().appendYears().appendSuffix(":")
        .appendMonths().appendSuffix(":")
        .appendWeeks().appendSuffix(":")
        .appendDays().appendSuffix(":")
        .printZeroRarelyFirst().minimumPrintedDigits(2)
        .appendHours().appendSuffix(":")
        .appendMinutes().appendSuffix(":")
        .printZeroAlways().appendSeconds().toFormatter()

    /**
     * Every message it gets goes to handleMessage; the elapsed-time loop runs through it, and
     * stopTimer clears its queue.
     */
    private val handler = Handler(this)
    /**
     * Read from the arguments; it only decides whether onDataChanged shows a warning dialog.
     */
    var isMultiPane = true
    /**
     * The adapter holds this same list, so it is cleared and refilled and never replaced.
     */
    val missedDvirPoints = ArrayList<DvirPoint>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps this instance, and so dvir and pdfFragment, across configuration changes.
        retainInstance = true
        dvirUtil = appComponent.dvirUtil
        equipmentUtil = appComponent.equipmentUtil
        syncHelper = appComponent.syncHelper
        // newInstance always sets these arguments; a fragment built any other way fails here.
        isMultiPane = arguments!!.getBoolean("isMultiPane", true)
        val dvirId = arguments!!.getLong("dvirId")
        // The cache must already hold this id; dvir is taken from it rather than read from the
        // database.
        dvirCache = (DvirCache.Companion).getInstance(dvirId)
        dvir = dvirCache.dvir

        val resolver = context.contentResolver
        dataChangeHelper = ModelObserver(
            resolver, dvirUtil.getDvirDbHelper(),
            dvir, this
        )

        val fm = requireFragmentManager()
        // The listener is set only on a report fragment created here, a few lines below.
        pdfFragment = fm.findFragmentByTag(PDF_FRAGMENT_TAG) as DvirReportFragment?

        if (pdfFragment == null) {
            val fragment = (DvirReportFragment.Companion).newInstance()
            fragment.setListener(this)
            val transaction = fm.beginTransaction()
            transaction.add(fragment, PDF_FRAGMENT_TAG)
            transaction.commit()
            pdfFragment = fragment
        }

        // The content observer uses the application's resolver; ModelObserver above uses the
        // resolver of the attaching context.
        this.resolver = appContext.contentResolver
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dvir_point_finish_fragment, container, false)

        missedDvirPointsAdapter = DvirPointAdapter(
            requireContext(),
            R.layout.bigger_font_list_item, missedDvirPoints
        )
        val incompleteDvirPoints = view.findViewById<ListView>(R.id.inspListMissed)
        incompleteDvirPoints.adapter = missedDvirPointsAdapter

        dvirCondition = view.findViewById(R.id.dvirCondition)
        defectsCorrected = view.findViewById(R.id.defectsCorrected)
        noDefectFound = view.findViewById(R.id.noDefectsFound)
        conditionSatisfactory = view.findViewById(R.id.conditionSatisfactory)
        conditionUnsatisfactory = view.findViewById(R.id.conditionUnsatisfactory)

        generalComment = view.findViewById(R.id.generalComment)

        btnFinish = view.findViewById(R.id.btnFinish)
        startTimeTv = view.findViewById(R.id.inspStartTimeTv)
        elapsedTimeTv = view.findViewById(R.id.inspElapsedTimeTv)
        itemsInspectedTv = view.findViewById(R.id.inspItemsInspectedTv)
        inspRemainingItemsHeader = view.findViewById(R.id.inspRemainingItemsHeader)
        signatureIV = view.findViewById(R.id.inspFinishSignatureIV)
        val btnChangeSignature = view.findViewById<Button>(R.id.btnChangeSignature)

        itemsRemaining = view.findViewById(R.id.inspItemsRemainingContainter)
        finishItems = view.findViewById(R.id.svFinishItems)

        // The "no defect found" condition is offered only when the rules country is Canada.
        if (hosAlg.country == Country.Canada) {
            noDefectFound.visibility = View.VISIBLE
        } else {
            noDefectFound.visibility = View.GONE
        }

        uncertifyOverlay = view.findViewById(R.id.uncertifyOverlay)
        uncertifyOverlay.setOnClickListener(this)
        // A certified inspection is covered by this overlay, which blocks edits and opens the
        // uncertify dialog when tapped.
        if (dvir.status == DvirStatus.CERTIFIED) {
            uncertifyOverlay.visibility = View.VISIBLE
        }

        btnFinish.setOnClickListener(this)
        btnChangeSignature.setOnClickListener(this)

        incompleteDvirPoints.setOnTouchListener(ScrollLockTouchListener(this))
        incompleteDvirPoints.onItemClickListener = DvirAreaClickListener(this)

        // Puts back the stored comment; saveDvir later copies the field text into dvir on every
        // save.
        generalComment.setText(dvir.generalComments)
        generalComment.onFocusChangeListener = PerformFocusLossListener(this)

        return view
    }

    override fun onPause() {
        super.onPause()
        // Observers and the timer stop while the screen is hidden; onResume registers them again
        // and rebinds, so changes made meanwhile are shown.
        dataChangeHelper.unregister()
        resolver.unregisterContentObserver(contentObserver)
        stopTimer()
    }

    private fun stopTimer() {
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        dataChangeHelper.register()

        resolver.registerContentObserver(VtContract.DvirPointTable.getUri(), false, contentObserver)

        bindDvirState()
    }

    /**
     * Finish is enabled only when no point is left neutral, a signature exists, the inspection is
     * not certified and a condition is chosen.
     */
    private fun updateFinishButton() {
        btnFinish.isEnabled =
            missedDvirPoints.isEmpty() &&
                dvir.signature != null &&
                dvir.status != DvirStatus.CERTIFIED &&
                conditionSelected
    }

    /**
     * Rebuilds the missing list from the cache's neutral points; for example, with 20 points of
     * which 3 are neutral, it shows "17/20", puts 3 in the header and keeps the missing-items
     * container visible.
     */
    private fun refreshRemainingItems() {
        val hmt = DateFormat.is24HourFormat(appContext)
        missedDvirPoints.clear()
        missedDvirPoints.addAll(dvirCache.neutralPoints)
        val totalPoints = dvirCache.pointCount
        val itemsInspected = totalPoints - missedDvirPoints.size
        missedDvirPointsAdapter.notifyDataSetChanged()
        itemsRemaining.visibility = if (missedDvirPoints.isEmpty()) View.GONE else View.VISIBLE
        inspRemainingItemsHeader.text = String.format(
            appContext.getString(R.string.dvir_finish_remaining_items),
            missedDvirPoints.size
        )
        itemsInspectedTv.text = "$itemsInspected/$totalPoints"
        startTimeTv.text = TimeFormatter.instance.formatDateTimeWithSeconds(dvir.startTime, hmt)
        updateFinishButton()
    }

    /**
     * Pushes the state of dvir into the views; it runs on resume, after a change from the database
     * and after a failed certify.
     */
    fun bindDvirState() {
        var cs = false
        // A null condition clears the radio group and leaves conditionSelected false, which keeps
        // Finish disabled.
        if (dvir.condition != null) {
            when (dvir.condition) {
                DvirCondition.UNSATISFACTORY -> dvirCondition.check(conditionUnsatisfactory.id)
                DvirCondition.SATISFACTORY -> dvirCondition.check(conditionSatisfactory.id)
                DvirCondition.NO_DEFECT_FOUND -> dvirCondition.check(noDefectFound.id)
                DvirCondition.DEFECTS_CORRECTED -> dvirCondition.check(defectsCorrected.id)
            }

            cs = true
        } else
            dvirCondition.clearCheck()

        conditionSelected = cs

        // The listener is attached after the check above, so on the first bind the programmatic
        // check does not reach it.
        dvirCondition.setOnCheckedChangeListener(PerformConditionChangeListener(this))

        if (dvir.signature != null) {
            // The stored signature media is decoded to a scaled bitmap for the preview.
            val bmp = MediaUtils.decodeScaledBitmap(dvir.signature)
            signatureIV.setImageBitmap(bmp)
        }

        updateElapsedTime()

        refreshRemainingItems()

        // Only an uncertified inspection keeps ticking; for a certified one the tick queued by
        // updateElapsedTime is removed.
        if (dvir.isCertified)
            stopTimer()
        else {
            startElapsedTimer()
        }
    }

    private fun showCertifyDialog() {
        val msg = dvir.certifyMessage
        showCertifyDialog(
            DIALOG_CERTIFY,
            appContext.getString(R.string.certify_dvir),
            msg,
            TAG_CERTIFY_LOG
        )
    }

    private fun showUncertifyDialog() {
        showCertifyDialog(
            DIALOG_UNCERTIFY,
            appContext.getString(R.string.uncertify_dvir),
            appContext.getString(R.string.warning_confirm_uncertify_dvir),
            TAG_UNCERTIFY_INSPECTION_REPORT
        )
    }

    /**
     * The dialog type is passed as the target request code, so the user's answer comes back to
     * onActivityResult under that code.
     */
    private fun showCertifyDialog(dialogType: Int, title: String, text: String, tag: String) {
        val cd = ConfirmationDialog.newInstance(
            title, text
        )

        cd.setTargetFragment(this, dialogType)

        cd.show(requireFragmentManager(), tag)
    }

    private fun startElapsedTimer() {
        handler.sendEmptyMessage(0)
    }

    /**
     * Measures from startTime to endTime once certified, otherwise to the current time, then
     * queues the next tick; each tick calls this again, so it repeats every 500 ms until
     * stopTimer.
     */
    private fun updateElapsedTime() {
        val endTime = if (dvir.isCertified) dvir.endTime else DateTime.now()

        var elapsed = Period.ZERO
        elapsed = Period(dvir.startTime, endTime)

        elapsedTimeTv.text = periodFormatter.print(elapsed)

        handler.sendEmptyMessageDelayed(0, HANDLER_PING_INTERVAL_MILLIS)
    }

    override fun handleMessage(msg: Message): Boolean {
        updateElapsedTime()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_SIGNATURE -> if (resultCode == Activity.RESULT_OK) {
                // The signature screen returns a base64 image string under this key; saveSignature
                // decodes it.
                val key = data!!.extras!!.getString(EXTRA_SIGNATURE_RESULT_KEY)
                saveSignature(key!!)
                Toast.makeText(
                    activity,
                    appContext.getString(R.string.change_signature_success_message),
                    Toast.LENGTH_LONG
                ).show()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(activity, appContext.getString(R.string.no_signature_found), Toast.LENGTH_LONG).show()
            }
            DIALOG_CERTIFY -> if (resultCode == Activity.RESULT_OK) {
                certifyDvir()
            }

            // Reopening an inspection hides the overlay, restarts the timer, clears the end time,
            // sets IN_PROGRESS, saves, and deletes the report file made when it was certified.
            DIALOG_UNCERTIFY -> if (resultCode == Activity.RESULT_OK) {
                uncertifyOverlay.visibility = View.GONE
                btnFinish.isEnabled = true
                startElapsedTimer()

                Toast.makeText(activity, appContext.getString(R.string.message_dvir_uncertified), Toast.LENGTH_LONG)
                    .show()

                dvir.endTime = null
                dvir.setStatus(DvirStatus.IN_PROGRESS)
                saveDvir()
                dvirUtil.deleteDvirFile(userSession.account, dvir)
            }
        }
    }

    /**
     * The same instant is used as the end time and as the time of the logged event.
     */
    private fun certifyDvir() {
        val instant = DateTime.now()
        dvir.endTime = instant
        dvir.setStatus(DvirStatus.CERTIFIED)
        // Saved as CERTIFIED before the report fragment certifies. If that fails,
        // onFailure puts it back to IN_PROGRESS with no end time.
        saveDvir()

        // Each form is mapped to an asset and the names are joined with ", ", so two forms give
        // "A, B" in the completion note.
        val assetNames = dvir.dvirForms.asSequence()
            .map(FormAssetMapper(this))
            .joinToString(", ", transform = AssetNameMapper.INSTANCE)
        val note = String.format(
            appContext.getString(R.string.dvir_completion_note),
            dvir.inspectionType.getLabel(appContext),
            assetNames
        )

        // Reads the most recent sticky vehicle bus data and saves it with the completion note as
        // an event.
        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).vbusData
        BaseEvent(userSession, vbusData, note, "", instant).save()

        // Set in onAttach; once generatePdf is called, the result arrives in onSuccess or
        // onFailure.
        val fragment = pdfFragment!!
        fragment.setDvir(dvir)
        fragment.generatePdf()
    }

    /**
     * Every save takes the comment text from the field first, then writes through DvirManager,
     * updates the cache and rechecks the Finish button.
     */
    internal fun saveDvir() {
        dvir.generalComments = generalComment.text.toString()
        dvirUtil.saveDvir(dvir)
        dvirCache.replaceDvir(dvir)
        updateFinishButton()
    }

    private fun saveSignature(signature: String) {
        if (dvir.inspectorType == InspectorType.DRIVER) {
            userPrefs.setDeviceName(signature)
        }

        if (dvir.inspectorType == InspectorType.MECHANIC) {
            userPrefs.setLockScreenText(signature)
        }

        // The signature image file is named after the inspection id built by DvirManager.
        val signatureFilename = dvirUtil.buildDvirId(dvir)

        val signatureBitmap = VehicleBusHelper.decodeBase64ToBitmap(signature)
        val media = appComponent.appUtils.saveSignatureImage(signatureBitmap, signatureFilename)

        dvir.signature = media

        saveDvir()
    }

    /**
     * Undoes certifyDvir: clears the end time, returns to IN_PROGRESS, saves, and rebinds, which
     * also restarts the timer.
     */
    override fun onFailure(failedCertifyDvir: Dvir) {
        dvir.endTime = null
        dvir.setStatus(DvirStatus.IN_PROGRESS)
        saveDvir()
        bindDvirState()
    }

    /**
     * Requests an incremental sync, then returns the inspection id to the activity that hosts the
     * report fragment and closes that activity.
     */
    override fun onSuccess(certifiedDvir: Dvir) {
        Toast.makeText(appContext, appContext.getString(R.string.successfully_certified), Toast.LENGTH_LONG).show()

        syncHelper.requestSync(ServerRequestType.INCREMENTAL_SYNC, userSession)

        val bundle = Bundle()
        bundle.putLong(EXTRA_DVIR_FINISH_ID, dvir.id)
        val intent = Intent()
        intent.putExtras(bundle)
        val act = pdfFragment?.activity
        act?.setResult(Activity.RESULT_OK, intent)
        act?.finish()
    }

    override fun onDataChanged(localId: Long, serverId: Long) {
        // If the record is not found, the current copy is kept and the views are still rebound
        // from it.
        val updatedDvir = dvirUtil.findDvir(localId)
        if (updatedDvir != null) {
            dvirCache.replaceDvir(updatedDvir)
            dvir = dvirCache.dvir
        }

        bindDvirState()

        // In single-pane mode warn that the inspection was changed elsewhere
        if (!isMultiPane) {
            val fragment = pdfFragment
            // No warning is shown while the report fragment is generating.
            if (fragment == null || !fragment.isGenerating()) {
                (AlertDialogFragment.Companion).newInstance(
                    appContext.getString(R.string.warning_dvir_updated_title),
                    appContext.getString(R.string.warning_dvir_updated_message),
                    appContext.getString(R.string.ok),
                    null
                ).show(requireFragmentManager(), null)
            }
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.btnFinish -> {
                // An unsatisfactory condition needs a reason: at least one defective point or a
                // general comment, otherwise the comment field is flagged and focused.
                if (dvir.condition == DvirCondition.UNSATISFACTORY
                    && dvirCache.defectivePoints.isEmpty() && TextUtils.isEmpty(generalComment.text)
                ) {

                    generalComment.error = appContext.getString(R.string.error_dvir_general_comment_required)
                    generalComment.requestFocus()
                    return
                }

                // Storage permission is required before the certify dialog opens; without it a
                // permission request is made instead.
                if (PermissionHelper.hasPermission(activity, Permission.Storage))
                    showCertifyDialog()
                else
                    PermissionHelper(activity).requestPermissions(
                        arrayOf(Permission.Storage), REQUEST_STORAGE_PERMISSION,
                        PermissionCallback(this)
                    )
            }

            R.id.btnChangeSignature -> {
                val intent = Intent(activity, SignatureActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_SIGNATURE)
            }

            R.id.uncertifyOverlay -> showUncertifyDialog()
        }
    }

    private inner class DvirPointAdapter(
        context: Context, resId: Int,
        private val dvirPoints: MutableList<DvirPoint>
    ) : ArrayAdapter<DvirPoint>(context, resId, dvirPoints) {

        override fun getItem(position: Int): DvirPoint {
            return dvirPoints[position]
        }

        /**
         * Reuses convertView when given; each row shows "area name - point name".
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var view = convertView
            val inflater = requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (view == null) {
                view = inflater.inflate(R.layout.bigger_font_list_item, null)
            }

            val point = getItem(position)
            // A point whose area is not in the cache stops the list with ObjectNotFoundException.
            val area = dvirCache.getArea(point.dvirAreaId) ?: throw ObjectNotFoundException("DvirPointAdapter/dvirarea")

            val textView: TextView = view!!.findViewById(android.R.id.text1)
            textView.text = area.name + " - " + point.name

            return view
        }
    }

    companion object {
        const val EXTRA_DVIR_FINISH_ID = "EXTRA_DVIR_FINISH_ID"

        /** Accessors of the Java listeners of this fragment. */
        @JvmStatic fun getEquipmentUtil(fragment: DvirFinishFragment) = fragment.equipmentUtil
        @JvmStatic fun getFinishItems(fragment: DvirFinishFragment) = fragment.finishItems
        @JvmStatic fun callShowCertifyDialog(fragment: DvirFinishFragment) = fragment.showCertifyDialog()
        private const val EXTRA_SIGNATURE_RESULT_KEY = "EXTRA_SIGNATURE_RESULT_KEY"
        /**
         * Delay between elapsed-time ticks.
         */
        private const val HANDLER_PING_INTERVAL_MILLIS: Long = 500

        /**
         * The signature and both dialog codes share onActivityResult, so these values must stay
         * distinct.
         */
        private const val REQUEST_CODE_SIGNATURE = 1
        private const val REQUEST_STORAGE_PERMISSION = 3
        private const val TAG_CERTIFY_LOG = "MeltaZaDialog"
        private const val TAG_UNCERTIFY_INSPECTION_REPORT = "UnCertifyInspectionDialog"

        private const val PDF_FRAGMENT_TAG = "pdfDvirFragment"

        private const val DIALOG_CERTIFY = 2
        private const val DIALOG_UNCERTIFY = 4

        /**
         * The two keys must match the ones onAttach reads.
         */
        fun newInstance(
            dvirId: Long,
            isMultiPane: Boolean
        ): DvirFinishFragment {
            val b = Bundle()
            b.putLong("dvirId", dvirId)
            b.putBoolean("isMultiPane", isMultiPane)
            val f = DvirFinishFragment()
            f.arguments = b
            return f
        }
    }
}
