/*
 * Shows and edits one vehicle inspection (DVIR): it binds area and point list rows, writes each
 * point change through the manager and the shared cache, and runs the media, camera and uncertify
 * flows through activity results. Point edits go through savePoint, which raises the dirty flag;
 * saveDirtyDvir writes the inspection back only on pause or on the refresh menu item. onAttach
 * sets the content resolver and onCreate sets dvirUtil, dvirCache and dvirId, so both must run
 * before any row is bound. The camera flow keeps the target point and output URI in fields that
 * are saved to and restored from the instance state, so a result that arrives after the fragment
 * is recreated can still attach the photo.
 */
package com.solnonia.vtlib.form.perform

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.R
import app.dialogs.ConfirmationDialog
import app.dialogs.ErrorDialogFragment
import app.permission.Permission
import app.permission.PermissionHelper
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.form.model.DvirStatus
import com.solnonia.vtlib.form.view.TriStateCheckBox
import com.solnonia.vtlib.form.view.TriStateValue
import com.solnonia.vtlib.media.Media
import com.solnonia.vtlib.media.MediaMessage
import com.solnonia.vtlib.media.MediaReportActivity
import com.solnonia.vtlib.media.MediaUtils
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.model.impl.DvirArea
import com.solnonia.vtlib.model.impl.DvirPoint
import com.solnonia.vtlib.model.impl.DvirPointSeverity
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.provider.dvir.DvirPointMediaDbHelper
import com.solnonia.vtlib.util.BaseVtFragment
import com.solnonia.vtlib.util.DriverDailyUtil
import com.solnonia.vtlib.util.DvirManager
import com.solnonia.vtlib.util.SystemFeatures
import com.solnonia.vtlib.util.VehicleBusHelper

/**
 * Open base for inspection screens; subclasses call the protected bind methods to fill their lists
 * and inherit the lifecycle, cache and result handling.
 */
open class DvirBaseFragment : BaseVtFragment() {

    private val logTag = DvirBaseFragment::class.java.simpleName
    /**
     * Request code passed to the permission request made when the camera permission is missing.
     */
    private val listRequestCode = 1
    /**
     * Distinct from the literal 2 used for the media report screen, so onActivityResult can tell
     * the two results apart.
     */
    private val cameraRequestCode = 3
    private val uncertifyRequestCode = 4

    var isMultiPane: Boolean = true
        private set
    /**
     * The Handler is created with the fragment, on the thread that constructs it; the observer is
     * registered only between onResume and onPause.
     */
    private val dvirObserver = PerformViewObserver(this, Handler())

    protected lateinit var dvirUtil: DvirManager
    /**
     * Read from the "dvirId" argument in onCreate; it keys both the shared cache instance and
     * every database lookup.
     */
    protected var dvirId: Long = 0
        private set
    /**
     * Set by savePoint and cleared by saveDirtyDvir, so a run of point edits costs one inspection
     * write per pause or refresh.
     */
    var dirty = false
    private var isTablet: Boolean = false
    private var searchText: String? = null
    /**
     * Shared by the media and camera listeners, so a tap on either one blocks both for one second.
     */
    private var lastClickTime: Long = 0
    private var mediaProvider: DvirPointMediaDbHelper? = null
    /**
     * Point that the next camera result attaches its photo to; it is set before the permission
     * check and survives recreation through the instance state.
     */
    private var pendingMediaPoint: DvirPoint? = null
    /**
     * Output location handed to the camera app; onActivityResult reads the same field to build the
     * Media.
     */
    private var mediaUri: Uri? = null
    private lateinit var contentResolver: ContentResolver
    lateinit var dvirCache: DvirCache

    private lateinit var driverDailyUtil : DriverDailyUtil

    val dvir: Dvir
        get() = dvirCache.dvir

    /**
     * Does nothing unless a point was saved since the last flush. It marks the inspection DIRTY,
     * writes it and clears the flag, then reloads the row so the cache holds the stored copy; if
     * the reload returns null, the cache keeps the in-memory object.
     */
    private fun saveDirtyDvir() {
        if (dirty) {
            val dvir = dvir
            dvir.restState = RestState.DIRTY

            dvirUtil.getDvirDbHelper().update(dvir)
            dirty = false

            // Update the cache.
            val updated = dvirUtil.findDvir(dvirId)
            if (updated != null) {
                dvirCache.replaceDvir(updated)
            }
        }
    }


    /**
     * Skipped while the fragment is detached. The output URI is created before the intent is sent,
     * so the result handler sees the same URI. If no camera app is installed, an error dialog is
     * shown and the error is logged instead of starting an activity.
     */
    private fun launchCamera() {
        if (isAdded) {
            mediaUri = MediaUtils.getOutputMediaUri(appContext, MediaUtils.MediaType.IMAGE)

            try {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri)
                startActivityForResult(intent, cameraRequestCode)
            } catch (e: ActivityNotFoundException) {
                val error = appContext.getString(R.string.error_no_camera_application_installed)
                val errorFragment = (ErrorDialogFragment.Companion).newInstance(error)
                errorFragment.show(requireFragmentManager(), "ActivityNotFoundError")
                Log.e(logTag, error, e)
            }

        }
    }

    /**
     * The target fragment and uncertifyRequestCode route a confirmation back through
     * onActivityResult, where the inspection is reopened.
     */
    fun showUncertifyDialog() {
        val title = resources.getString(R.string.uncertify_dvir)
        val message = resources.getString(R.string.warning_confirm_uncertify_dvir)
        val uncertifyDialog = ConfirmationDialog.newInstance(title, message)
        uncertifyDialog.setTargetFragment(this, uncertifyRequestCode)
        uncertifyDialog.show(requireFragmentManager(), "UnCertifyInspectionDialog")
    }

    /**
     * Despite its name, this reloads the inspection from the database into the cache, and only
     * when the cache reports it is loaded; a null lookup leaves the cache unchanged.
     */
    open fun refreshDvirFromCache() {
        if (dvirCache.loaded) {
            val dvir = dvirUtil.findDvir(dvirId)
            if (dvir != null) {
                dvirCache.replaceDvir(dvir)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the media report screen started by MediaClickListener with the same literal
        // code.
        if (requestCode == 2) {
            if (data != null) {
                val extras = data.extras
                val mediaMessage = extras?.get("mediaMessage") as MediaMessage?
                if (mediaMessage != null && resultCode == Activity.RESULT_OK) {
                    // referenceId carries the point id that MediaClickListener stored as a string,
                    // so it is parsed back to a Long here.
                    val point = dvirUtil.getDvirPoint(mediaMessage.referenceId.toLong())
                    if (point != null) {
                        point.comment = mediaMessage.comment
                        point.media = mediaMessage.media
                        savePoint(point)
                    }

                    // Media the user removed on that screen is deleted by id even if the point
                    // itself was not found.
                    val mediaIter = mediaMessage.removedMedia
                    for (m in mediaIter) {
                        mediaProvider?.deleteById(m.id)
                    }
                }
            }
        } else if (requestCode == cameraRequestCode) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val point = pendingMediaPoint
                    if (point != null) {
                        val uri = mediaUri
                        if (uri != null) {
                            // The captured image is appended to the point, compressed in place and
                            // then saved, so the count badge updates when the row is next bound.
                            val media = Media(uri)
                            point.media.add(media)
                            MediaUtils.compressImage(media, appContext)
                            savePoint(point)
                        }
                    }
                }
                Activity.RESULT_CANCELED -> Toast.makeText(activity, "Action cancelled", Toast.LENGTH_LONG).show()
                else -> Toast.makeText(activity, "Image Capture Failed", Toast.LENGTH_LONG).show()
            }
        } else if (requestCode == uncertifyRequestCode && resultCode == Activity.RESULT_OK) {
            // Reopens a certified inspection: it clears the end time, sets it back to IN_PROGRESS,
            // saves it and deletes its stored file. It then forces loaded to true so the refresh
            // below always reloads, and resets the daily record for the day the inspection
            // started.
            val dvir = dvir
            dvir.endTime = null
            dvir.status = DvirStatus.IN_PROGRESS
            dvirUtil.saveDvir(dvir)
            dvirUtil.deleteDvirFile(userSession.account, dvir)
            dvirCache.loaded = true
            refreshDvirFromCache()
            driverDailyUtil.resetDaily(userSession, hosAlg.getDailyAt(dvir.startTime))
            Toast.makeText(activity, resources.getString(R.string.message_dvir_uncertified), Toast.LENGTH_LONG).show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Captured here because onResume and onPause register and unregister the observer through
        // this resolver.
        contentResolver = appContext.contentResolver
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera target, the output URI and the search text saved by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            mediaUri = savedInstanceState.getParcelable("media_uri")
            pendingMediaPoint = savedInstanceState.getSerializable("mediaDvirPoint") as DvirPoint?
            searchText = savedInstanceState.getString("search_text")
        }

        mediaProvider = appComponent.dvirPointMediaDbHelper
        driverDailyUtil = appComponent.driverDailyUtil
        dvirUtil = appComponent.dvirUtil

        // The fragment cannot work without its arguments, so their absence fails fast.
        val arguments = arguments ?: throw IllegalArgumentException("Arguments are required.")

        // A missing "dvirId" reads as 0; "isMultiPane" defaults to true.
        dvirId = arguments.getLong("dvirId")
        isMultiPane = arguments.getBoolean("isMultiPane", true)

        dvirCache = (DvirCache.Companion).getInstance(dvirId)

        // Restored search text seeds the cache only when the cache has no notes yet, so a cache
        // that outlived the fragment keeps its own value.
        if (dvirCache.notes == null) {
            dvirCache.notes = searchText
        }

        // Records whether the device has a camera; bindPointRow shows the per-point camera button
        // only when this holds.
        isTablet = SystemFeatures.hasCamera(appContext)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_refresh) {
            // Pending edits are written before the refresh is handled, so a reload does not
            // discard them.
            saveDirtyDvir()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Unregistering before the save means the inspection write below does not notify this
        // fragment's own observer.
        contentResolver.unregisterContentObserver(dvirObserver)
        saveDirtyDvir()
    }

    override fun onResume() {
        super.onResume()
        // Only the inspection URI itself is watched, because notifyForDescendants is false.
        contentResolver.registerContentObserver(VtContract.DvirTable.getDvirUri(), false, dvirObserver)
    }



    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("media_uri", mediaUri)
        outState.putSerializable("mediaDvirPoint", pendingMediaPoint)
        // The search text is saved from the cache rather than the field, because the cache holds
        // the current value.
        outState.putString("search_text", dvirCache.notes)
    }


    /**
     * Binds an area header row, reusing listRow and its tagged holder when possible. The bulk
     * buttons act on every area in allDvirAreas, not only on dvirArea. A complete area outside the
     * summary view gets a green background; every other row gets the theme accent colour.
     */
    protected fun bindAreaRow(listRow: View?, dvirArea: DvirArea, hasSearchResults: Boolean, allDvirAreas: List<DvirArea>, isSummaryView: Boolean): View? {
        val total = dvirArea.dvirPoints.size
        val complete = dvirArea.completedPointsCount
        val isComplete = dvirArea.isAllPointsCompleted
        val remainingResId = if (isComplete && !isSummaryView) R.string.dvir_item_done_format else R.string.dvir_item_done_format
        val remainingFormat = getString(remainingResId)
        val color = if (isComplete && !isSummaryView) {
            ContextCompat.getColor(
                appContext,
                R.color.time_remaining_material_green
            )
        } else {
            VehicleBusHelper.resolveThemeAttributeData(
                requireActivity(),
                R.attr.colorAccent
            )
        }

        // re-use the view
        val view: View
        if (listRow == null) {
            view = layoutInflater.inflate(R.layout.insp_areas_list_row, null)
        } else {
            view = listRow
        }

        // get the holder
        val holder: DvirAreaHolder
        if (view.tag == null) {
            holder = DvirAreaHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as DvirAreaHolder
        }

        val showButtons = acctPropUtils.isInspectionCheckAllShown && !isSummaryView

        val uncheckAll = holder.uncheckAllButton
        // The uncheck-all button shows when every point is answered, for example 5 of 5, and the
        // view is not the summary; pass-all shows only when the account property allows it and
        // uncheck-all is hidden, so the two buttons are never both visible.
        if (dvirArea.completedPointsCount == dvirArea.dvirPoints.size && !isSummaryView) {
            uncheckAll.visibility = View.VISIBLE
        } else {
            uncheckAll.visibility = View.GONE
        }

        val passAll = holder.passAllButton
        passAll.visibility = if (showButtons && uncheckAll.visibility == View.GONE)
            View.VISIBLE
        else
            View.GONE


        val formName = holder.formName

        // Form name and bulk buttons appear only with search results and never on the shared
        // finishArea row; in every other case all three are hidden, which overrides the choices
        // above.
        if (hasSearchResults && dvirArea != finishArea) {
            formName.visibility = View.VISIBLE
            val form = dvirCache.getForm(dvirArea.dvirFormId)
            formName.text = form?.name
        } else {
            formName.visibility = View.GONE
            passAll.visibility = View.GONE
            uncheckAll.visibility = View.GONE
        }

        // bind the values - this is required because we use view holder pattern
        holder.areaName.text = dvirArea.name

        val remainingText: String
        if (!isSummaryView) {
            // The format receives the completed count and then the total, for example 3 and 5; the
            // summary view shows the total as a search result count instead.
            remainingText = String.format(remainingFormat, complete, total)
        } else {
            remainingText = "Search results: $total"
        }

        holder.remainingText.text = remainingText
        holder.remainingText.visibility = View.VISIBLE

        holder.separatorLayout.visibility = View.VISIBLE


        // mark every unchecked point of the listed areas as passed
        holder.passAllButton.setOnClickListener {
            // Only unanswered points are set to PASSED, so failed answers are kept; each save
            // marks the inspection dirty and its form DIRTY.
            for (area in allDvirAreas) {
                for (point in area.dvirPoints) {
                    if (point.value == null) {
                        point.value = TriStateValue.PASSED
                        savePoint(point)
                    }
                }
            }
            holder.passAllButton.visibility = View.GONE
            uncheckAll.visibility = View.VISIBLE
        }

        // clear the value of every point of the listed areas
        holder.uncheckAllButton.setOnClickListener {
            // Every point is cleared whatever its answer and saved one by one, which causes one
            // database update per point.
            for (area in allDvirAreas) {
                for (point in area.dvirPoints) {
                    point.value = null
                    savePoint(point)
                }
            }
            uncheckAll.visibility = View.GONE
            holder.passAllButton.visibility = View.VISIBLE
        }

        // white area name in the single-pane layout
        if (!isMultiPane) {
            holder.areaName.setTextColor(ContextCompat.getColor(appContext, R.color.White))
        }

        view.setBackgroundColor(color)
        return view
    }

    /**
     * Binds one point row. When the point has no answer yet, a previous record found for the same
     * point, area name and form is used for its severity and repair information; otherwise the
     * point's own data is used.
     */
    protected fun bindPointRow(listRow: View?, dvirPoint: DvirPoint, position: Int, dvirAreaName: String, formName: Long): View? {
        // position % 2 picks the background, so position 0 gets the odd-row drawable and position
        // 1 the even-row one.
        val resIds = intArrayOf(R.drawable.list_view_odd_row, R.drawable.list_view_even_row)

        // obtain the defect repair record for this point, if any
        val defectPointManager = dvirUtil.getDvirPointDbHelper()
        val defectRepairRow = defectPointManager.findPreviousPoint(dvirPoint, dvirAreaName, formName)
        val dvirPointTemp = if (defectRepairRow != null && dvirPoint.value == null) defectRepairRow else dvirPoint


        // get the view
        val view = listRow ?: layoutInflater.inflate(R.layout.dvir_point_row, null)

        val holder: DvirPointHolder
        if (view.tag == null) {
            holder = DvirPointHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as DvirPointHolder
        }

        // bind the values - this is required because we use view holder pattern
        holder.itemLayout.setBackgroundResource(resIds[position % 2])

        // A new adapter is created on each bind and passed to both the state listener and
        // bindSeverity, so they use the same icons and indexes.
        val severityAdapter = SeverityAdapter(activity)
        holder.severitySpinner.adapter = severityAdapter

        // An unanswered point shows as NEUTRAL in the tri-state box.
        holder.editor.value = dvirPoint.value ?: TriStateValue.NEUTRAL
        holder.editor.setListener(PointStateListener(this,dvirPoint,severityAdapter,holder))

        holder.subItemNameView.visibility = View.VISIBLE
        holder.subItemNameView.text = dvirPoint.name
        holder.subItemImage.visibility = View.GONE

        bindSeverity(severityAdapter, dvirPointTemp, holder)
        val severity = defectRepairRow?.severity
        // Repair details appear only for an unanswered point whose previous record has a severity.
        // A missing status shows "No update", empty notes are hidden, and the severity icon is
        // disabled while they show.
        if (severity != null && dvirPoint.value == null)
        {
            var status = dvirPointTemp.repairedStatus?.let { getString(it.labelResourceId) }?: "No update"

            var notes = dvirPointTemp.repairComment
            holder.repairUpdateLayout.visibility = View.VISIBLE
            holder.repairStatusView.text = status
            holder.repairNotesView.text = notes
            holder.repairNotesView.visibility = if (TextUtils.isEmpty(notes)) View.GONE else View.VISIBLE
            holder.severityIcon.isEnabled = false
        }
        else
        {
            holder.repairUpdateLayout.visibility = View.GONE
            holder.severityIcon.isEnabled = true
        }

        // The icon forwards the tap to the spinner only if the spinner accepts focus in either
        // mode.
        holder.severityIcon.setOnClickListener{
            if(holder.severitySpinner.isFocusable)
                holder.severitySpinner.performClick()
            else if(holder.severitySpinner.isFocusableInTouchMode)
                holder.severitySpinner.performClick()
        }


        holder.severitySpinner.onItemSelectedListener = DefectSeverityListener(this, holder, dvirPoint)

        // Requires both a device camera and the account property; the click listener below is set
        // either way.
        if (isTablet && acctPropUtils.isShowDvirCamera) {
            holder.cameraButton.visibility = View.VISIBLE
        } else {
            holder.cameraButton.visibility = View.GONE
        }

        holder.cameraButton.setOnClickListener(CameraClickListener(dvirPoint))

        val imageCountView = holder.imageCountView
        val imageCount = dvirPoint.media.size
        // The badge shows the number of attached media and is hidden and cleared at zero, so a
        // reused row does not keep an old count.
        if (imageCount > 0) {
            imageCountView.visibility = View.VISIBLE
            imageCountView.text = imageCount.toString()
        } else {
            imageCountView.visibility = View.GONE
            imageCountView.text = ""
        }

        holder.commentsView.setOnClickListener(MediaClickListener(dvirPoint))
        holder.commentsTextView.setOnClickListener(MediaClickListener(dvirPoint))
        val comment = dvirPoint.comment
        holder.commentsTextView.text = comment
        // The comments button shows only when there is no comment; once a comment exists, its text
        // is the tap target for the same media screen.
        holder.commentsView.visibility = if (!TextUtils.isEmpty(comment)) View.GONE else View.VISIBLE

        holder.uncertifyOverlay.setOnClickListener{ showUncertifyDialog() }
        // While the inspection is certified, the overlay covers the row and a tap on it opens the
        // uncertify confirmation instead of reaching the controls below.
        holder.uncertifyOverlay.visibility = if (dvir.isCertified) View.VISIBLE else View.GONE


        return view
    }

    /**
     * Maps a severity to a spinner index: LOW, MEDIUM and MINOR give 0, and any other non-null
     * value gives 1. The icon and the spinner selection both use that index. With no severity the
     * icon is made INVISIBLE, not GONE, so the row layout keeps its space.
     */
    fun bindSeverity(severityAdapter: SeverityAdapter, dvirPoint: DvirPoint, holder: DvirPointHolder) {
        if (dvirPoint.severity != null) {
            val severityIndex = if (dvirPoint.severity != DvirPointSeverity.LOW && dvirPoint.severity != DvirPointSeverity.MEDIUM && dvirPoint.severity != DvirPointSeverity.MINOR) 1 else 0
            holder.severityIcon.visibility = View.VISIBLE
            holder.severityIcon.setImageResource(severityAdapter.getIconResource(severityIndex))
            holder.severitySpinner.setSelection(severityIndex)
        } else {
            holder.severityIcon.visibility = View.INVISIBLE
        }
    }

    /**
     * The dirty flag defers the inspection write to saveDirtyDvir, while the point goes to the
     * database and the cache at once. If the point's area and form are found in the cache, the
     * form is marked DIRTY and written as well; otherwise only the point is stored.
     */
    fun savePoint(point: DvirPoint) {
        dirty = true
        dvirUtil.updatePoint(point)
        dvirCache.updatePoint(point)
        val area = dvirCache.getArea(point.dvirAreaId)
        if (area != null) {
            val form = dvirCache.getForm(area.dvirFormId)
            if (form != null) {
                form.restState = RestState.DIRTY
                dvirUtil.getDvirFormDbHelper().update(form)
            }
        }
    }

    /**
     * Looks up the header views once and is stored in the row's tag, so reused rows skip the
     * lookups.
     */
    inner class DvirAreaHolder(row: View) {
        val areaName = row.findViewById(R.id.insp_area_list_area_name) as TextView
        val remainingText = row.findViewById(R.id.insp_area_list_remaining) as TextView

        val formName = row.findViewById(R.id.insp_form_name_separator) as TextView
        val passAllButton = row.findViewById(R.id.insp_pass_all) as Button
        val uncheckAllButton = row.findViewById(R.id.insp_unchck_all) as Button
        val separatorLayout = row.findViewById(R.id.horizontalSeparator) as LinearLayout
    }

    /**
     * Holds every view of a point row so bindPointRow can rebind a reused row without further
     * lookups.
     */
    inner class DvirPointHolder(row: View) {
        val commentsView: View
        val cameraButton: ImageButton
        val editor: TriStateCheckBox
        val itemLayout: LinearLayout
        val repairUpdateLayout: LinearLayout
        val severityIcon: ImageView
        val subItemImage: ImageView
        val commentsTextView: TextView
        val imageCountView: TextView
        val repairNotesView: TextView
        val repairStatusView: TextView
        val severitySpinner: Spinner
        val subItemNameView: TextView
        val uncertifyOverlay : View


        init {
            commentsView = row.findViewById(R.id.btnComments)
            cameraButton = row.findViewById(R.id.btnCamera)
            editor = row.findViewById(R.id.editor)
            itemLayout = row.findViewById(R.id.itemLayout)
            severityIcon = row.findViewById(R.id.ivSeverity)
            subItemImage = row.findViewById(R.id.lblSubItemImage)
            commentsTextView = row.findViewById(R.id.tvComments)
            imageCountView = row.findViewById(R.id.txtImageCount)
            severitySpinner = row.findViewById(R.id.spnSeverity)
            subItemNameView = row.findViewById(R.id.lblSubItemName)
            repairUpdateLayout = row.findViewById(R.id.llRepairUpdate)
            repairNotesView = row.findViewById(R.id.lblRepairNotes)
            repairStatusView = row.findViewById(R.id.lblRepairStatus)
            uncertifyOverlay = row.findViewById(R.id.uncertifyOverlay)
        }
    }

    /**
     * Opens the media report screen for one point, carrying its name, comment, media and id; the
     * result returns under request code 2.
     */
    private inner class MediaClickListener(private val dvirPoint: DvirPoint) : View.OnClickListener {
        override fun onClick(v: View) {
            // ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return
            }
            lastClickTime = SystemClock.elapsedRealtime()

            val mediaMessage = MediaMessage()
            mediaMessage.setTitle(dvirPoint.name).setComment(dvirPoint.comment).setMedia(dvirPoint.media)
            mediaMessage.setReferenceId(dvirPoint.id.toString())

            val intent = Intent(appContext, MediaReportActivity::class.java)
            intent.putExtra("mediaMessage", mediaMessage)
            intent.putExtra("showCamera", acctPropUtils.isShowDvirCamera)

            startActivityForResult(intent, 2)
        }
    }

    /**
     * Starts a photo capture for one point. The point is stored as pending before the permission
     * check, so the camera result can attach the photo whichever path launches the camera.
     */
    inner class CameraClickListener(private val dvirPoint: DvirPoint) : View.OnClickListener {

        /** Opens the camera for the point, once the camera permission is granted. */
        fun launchCamera() = this@DvirBaseFragment.launchCamera()
        override fun onClick(view: View) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return
            }
            lastClickTime = (SystemClock.elapsedRealtime())

            // Must be set before the camera starts, because onActivityResult reads only this field
            // to find the target point.
            pendingMediaPoint = dvirPoint

            val requiredPermission = Permission.Camera
            // With the permission already granted the camera starts at once; otherwise a request
            // is made with listRequestCode and a result listener built on this object.
            if (PermissionHelper.hasPermission(appContext, requiredPermission)) {
                launchCamera()
            } else {
                val permissionHelper = PermissionHelper(activity)
                val requiredPermissions = arrayOf(requiredPermission)
                permissionHelper.requestPermissions( requiredPermissions, listRequestCode,
                            PermissionResultListener(this))
            }
        }
    }

    /**
     * A single shared area named "Finish"; bindAreaRow compares against this instance to hide the
     * form name and bulk buttons on its row.
     */
    companion object {
        val finishArea: DvirArea =
                DvirArea().apply {
                    setName("Finish")
                }
    }
}
