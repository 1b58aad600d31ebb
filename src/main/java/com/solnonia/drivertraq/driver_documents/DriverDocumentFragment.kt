/*
 * Shows the signed-in user's driver documents in a grid or a one-column list. When the
 * fuel-receipt flag is set it shows only fuel receipts. The rows come from a CursorLoader over the
 * driver daily document table, and onLoadFinished swaps each cursor into
 * DriverDocumentCursorAdapter. The adapter's action callbacks lead either to a delete confirmation
 * dialog or to AddOrEditDocumentActivity. Adding a document goes through a camera permission
 * check, then an image capture into mMediaUri, and the captured file is forwarded to the add
 * screen. Deleting marks the row's rest state as DELETING, which the loader's selection excludes,
 * and every pause requests an incremental document sync.
 */
package com.solnonia.drivertraq.driver_documents

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import app.DimenRes
import app.IdRes
import app.LayoutRes
import app.StringRes
import app.dialogs.ConfirmationDialog
import app.dialogs.ErrorDialogFragment
import app.request.ServerRequestType
import app.permission.Permission
import app.permission.PermissionCallback
import app.permission.PermissionHelper

import com.solnonia.drivertraq.driver_documents.addoredit.AddOrEditDocumentActivity
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.media.MediaUtils
import com.solnonia.vtlib.model.impl.DocumentType
import com.solnonia.vtlib.model.impl.DriverDailyDocument
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentProvider
import com.solnonia.vtlib.provider.dao.DriverDailyProvider
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import com.solnonia.vtlib.util.BaseVtFragment

class DriverDocumentFragment : BaseVtFragment(),
    View.OnClickListener,
    LoaderManager.LoaderCallbacks<Cursor>,
    DriverDocumentCursorAdapter.DocumentActionListener,
    PermissionCallback {
    private val mTag = DriverDocumentFragment::class.java.simpleName
    private val argDailyDocumentKey = "ARG_DAILY_DOCUMENT"
    private val argMediaUriKey = "ARG_MEDIA_URI"
    /**
     * Loader ids and request codes are separate namespaces, so sharing the value 1 with
     * mRequestDeleteDocument causes no clash.
     */
    private val mLoaderId = 0x00000001
    /**
     * Set as the confirmation dialog's target request code in onDocumentEdited and matched in the
     * first branch of onActivityResult.
     */
    private val mRequestDeleteDocument = 0x00000001
    /**
     * Request code for the camera intent started in launchCamera and matched in the second branch
     * of onActivityResult.
     */
    private val halfFilledImageCapture = 0x00000003
    /**
     * Permission request codes (storage 2, camera 0) are matched by the when in
     * onPermissionsGranted, so they must stay distinct or the first matching branch would win.
     */
    private val mStoragePermissionRequest = 0x00000002
    private var mCameraPermissionRequest = 0x00000000

    private lateinit var driverDailyDbHelper: DriverDailyProvider
    private lateinit var driverDailyDocumentDbHelper: DriverDailyDocumentProvider
    /**
     * Read once from the arguments in onCreate, before the adapter is built. It chooses the loader
     * selection, the header label and the toast texts, and it is passed on to
     * AddOrEditDocumentActivity.
     */
    private var mIsFuelReceipt = false
    private lateinit var documentCursorAdapter: DriverDocumentCursorAdapter
    private lateinit var gridView: GridView
    private lateinit var listViewHeader: LinearLayout
    private lateinit var syncHelper: SyncRequestManager
    /**
     * Output location of the pending camera capture. It is written in launchCamera and kept in the
     * instance state bundle, so onActivityResult can still find it if the fragment is recreated
     * while the camera app is open.
     */
    private var mMediaUri: Uri? = null
    private lateinit var permissionHelper: PermissionHelper
    private lateinit var changeViewBtn: Button

    /**
     * Asks only when the permission is missing. A grant returns to onPermissionsGranted with
     * mStoragePermissionRequest, which redraws the adapter.
     */
    private fun requestStoragePermission() {
        if (!PermissionHelper.hasPermission(appContext, Permission.Storage)) {
            permissionHelper.requestPermissions(
                arrayOf(Permission.Storage),
                mStoragePermissionRequest, this
            )
        }
    }

    /**
     * Applies the adapter's listMode to the header, grid and button. It needs the views bound in
     * onCreateView and runs from onResume and through updateLayoutFrom. The button label names the
     * other mode, so list mode offers grid view.
     */
    private fun updateUI() {

        if (documentCursorAdapter.listMode) {
            listViewHeader.visibility = View.VISIBLE
            gridView.setPadding(0, 0, 0, 0)
            gridView.verticalSpacing = 0
            gridView.numColumns = 1
            changeViewBtn.text = appContext.resources.getString(StringRes.dd_grid_view)
        } else {

            val gridViewMarginPx = appContext.resources.getDimensionPixelSize(DimenRes.screen_edge_margins)
            val r = appContext.resources
            val widthDp = r.configuration.screenWidthDp
            listViewHeader.visibility = View.GONE
            gridView.setPadding(gridViewMarginPx, 0, gridViewMarginPx, 0)
            gridView.verticalSpacing = gridViewMarginPx
            // Wide screens get three columns, others two
            gridView.numColumns = if (widthDp > 800)
                3
            else
                2
            changeViewBtn.text = appContext.resources.getString(StringRes.dd_list_view)
        }
    }

    /**
     * If a loader with this id is already started, for example when the retained fragment
     * recreates its view, restartLoader reruns the query with fresh callbacks. Otherwise
     * initLoader creates it.
     */
    private fun initLoader() {
        val loader = loaderManager.getLoader<Cursor>(mLoaderId)

        if (loader != null && loader.isStarted)
            loaderManager.restartLoader(mLoaderId, null, this)
        else
            loaderManager.initLoader(mLoaderId, null, this)
    }

    /**
     * mMediaUri is set before the camera starts and may be null. The capture result branch checks
     * for null before forwarding it.
     */
    private fun launchCamera() {
        mMediaUri = MediaUtils.getOutputMediaUri(appContext, MediaUtils.MediaType.IMAGE)
        appContext.sendBroadcast(
            Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                Uri.parse("file://" +
                        Environment.getExternalStorageDirectory().path
                        + "/temporary"))
        )
        try {

            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri)
            // flags is assigned rather than or-ed, so this is the only flag on the intent.
            cameraIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // The result returns to onActivityResult with halfFilledImageCapture.
            startActivityForResult(cameraIntent, halfFilledImageCapture)

        } catch (e: ActivityNotFoundException) {
            val errMsg = appContext.getString(StringRes.error_no_camera_application_installed)
            val errorDialog = ErrorDialogFragment.newInstance(errMsg)
            errorDialog.show(requireFragmentManager(), "ActivityNotFoundError")
            Log.e(mTag, errMsg, e)
        }


    }

    /**
     * Only the delete confirmation and camera capture request codes are handled; any other code is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == mRequestDeleteDocument -> if (resultCode == Activity.RESULT_OK) {
                // The document is read back under argDailyDocumentKey, the key onDocumentEdited
                // put into the dialog extras. The non-null cast throws if the intent or the extra
                // is missing.
                val document =
                    data?.getSerializableExtra(argDailyDocumentKey) as DriverDailyDocument
                // The row is marked DELETING, not removed here. The selection in onCreateLoader
                // filters out that rest state.
                document.restState = RestState.DELETING
                driverDailyDocumentDbHelper.updateRestState(document)
                val toast = if (mIsFuelReceipt) {
                    appContext.getString(StringRes.fuel_receipt_deleted)
                } else {
                    appContext.getString(StringRes.document_deleted)
                }
                Toast.makeText(appContext, toast, Toast.LENGTH_SHORT).show()
            }
            // There are three outcomes: success with a known uri opens the add screen, a cancel
            // shows a toast, and anything else shows a failure toast. That last case includes
            // RESULT_OK with a null uri.
            requestCode == halfFilledImageCapture -> when {
                // The captured image is handed to the add screen with the same fuel-receipt mode.
                // Without an output uri (no picture folder) there is no file to hand on.
                resultCode == Activity.RESULT_OK && mMediaUri != null -> {
                    val intent = Intent(activity, AddOrEditDocumentActivity::class.java)
                    intent.putExtra("EXTRA_MEDIA_URI", mMediaUri)
                    intent.putExtra("EXTRA_IS_FUEL_RECEIPT", mIsFuelReceipt)
                    this.startActivity(intent)
                }
                resultCode == Activity.RESULT_CANCELED -> {
                    val toast = if (mIsFuelReceipt) {
                        appContext.getString(StringRes.add_new_fuel_receipt_canceled)
                    } else {
                        appContext.getString(StringRes.add_new_document_canceled)
                    }
                    Toast.makeText(activity, toast, Toast.LENGTH_LONG).show()
                }
                else -> Toast.makeText(
                    activity,
                    appContext.getString(StringRes.error_image_capture_failed), Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Runs before onCreate, so the providers exist when onCreate passes them to the adapter.
     * retainInstance keeps this instance, with its adapter and mMediaUri, across configuration
     * changes.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        retainInstance = true
        driverDailyDbHelper = appComponent.driverDailyDbHelper
        driverDailyDocumentDbHelper = appComponent.driverDailyDocumentDbHelper
        syncHelper = appComponent.syncHelper
    }

    /**
     * Only the add button is handled here, because the view toggle has its own SortClickListener.
     * Without camera permission a request is made instead, and a grant calls launchCamera from
     * onPermissionsGranted.
     */
    override fun onClick(v: View) {
        when {
            v.id == IdRes.addDriverDocumentBtn ->
                if (PermissionHelper.hasPermission(appContext, Permission.Camera)) {
                    launchCamera()
                } else {
                    permissionHelper.requestPermissions(
                        arrayOf(Permission.Camera), mCameraPermissionRequest, this
                    )
                }
        }
    }

    /**
     * The capture uri is restored if a bundle exists. The fuel flag defaults to false when no
     * arguments were set. The adapter starts with a null cursor until onLoadFinished supplies one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            mMediaUri = savedInstanceState.getParcelable(argMediaUriKey)
        }
        val args = arguments
        if (args != null) {
            mIsFuelReceipt = args.getBoolean("ARG_IS_FUEL_RECEIPT", false)
        }
        documentCursorAdapter = DriverDocumentCursorAdapter(
            requireContext(),
            null,
            driverDailyDbHelper,
            driverDailyDocumentDbHelper,
            mIsFuelReceipt,
            appComponent.devicePrefs
        )
        permissionHelper = PermissionHelper(activity)
        requestStoragePermission()
    }

    /**
     * Builds the query for the single loader id. The params fill the ? placeholders in order: the
     * user server id, then "DELETING".
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        when (id) {
            mLoaderId -> {
                val params = arrayOf(userServerId.toString(), RestState.DELETING.name)
                val baseSelection = StringBuilder("user_id=? AND rest_state!=?")
                // In fuel mode the selection ends with "AND document_type=='FUEL_RECEIPT'".
                // Otherwise it keeps every type except PDF and FUEL_RECEIPT, matching enum names
                // stored as text.
                val docTypeSelection = if (mIsFuelReceipt) {
                    " AND document_type==" +
                            "'${DocumentType.FUEL_RECEIPT.name}'"
                } else {
                    " AND document_type " +
                            "NOT IN ('${DocumentType.PDF.name}', " +
                            "'${DocumentType.FUEL_RECEIPT.name}')"
                }
                val selection = baseSelection.append(docTypeSelection).toString()
                // Rows are sorted by date_time DESC, newest first.
                return CursorLoader(
                    appContext, VtContract.DriverDailyDocumentTable.accessor.uri, null, selection, params,
                    "date_time DESC"
                )
            }
            else -> throw IllegalArgumentException("No loader found for Id: ${this.id}")
        }
    }

    /**
     * The header label follows the fuel flag. emptyView shows while the adapter has no rows.
     * initLoader runs after the adapter is attached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutRes.fragment_driver_document, container, false)
        val firstColumnLabel = view.findViewById<TextView>(IdRes.firstColumnHeaderLabelTv)
        firstColumnLabel.text = if (mIsFuelReceipt) {
            appContext.getString(StringRes.dd_reference_number)
        } else {
            appContext.getString(StringRes.dd_document_details)
        }
        listViewHeader = view.findViewById(IdRes.listViewHeaderLL)
        gridView = view.findViewById(android.R.id.list)
        gridView.emptyView = view.findViewById(android.R.id.empty)
        gridView.adapter = documentCursorAdapter
        initLoader()

        changeViewBtn = view.findViewById(IdRes.changeViewBtn)
        val addBtn = view.findViewById<Button>(IdRes.addDriverDocumentBtn)
        // The adapter's onDocumentDeleted and onDocumentEdited callbacks are delivered to this
        // fragment.
        documentCursorAdapter.setListener(this)
        addBtn.setOnClickListener(this)
        changeViewBtn.setOnClickListener(SortClickListener(this))
        return view
    }

    /**
     * Drops the adapter's reference to the cursor the loader is about to release.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        documentCursorAdapter.swapCursor(null)
    }

    override fun onPause() {
        super.onPause()
        // Every pause requests an incremental sync of driver daily documents for the current
        // session.
        syncHelper.requestDriverDailyDocument(ServerRequestType.INCREMENTAL_SYNC, userSession)
    }

    override fun onResume() {
        super.onResume()
        updateUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so that a capture started before recreation can still be forwarded.
        outState.putParcelable(argMediaUriKey, mMediaUri)
    }

    /**
     * Opens AddOrEditDocumentActivity on an existing document by id, keeping the current
     * fuel-receipt mode.
     */
    override fun onDocumentDeleted(documentId: Long) {
        val intent = Intent(activity, AddOrEditDocumentActivity::class.java)
        intent.putExtra("EXTRA_DAILY_DOCUMENT_ID", documentId)
        intent.putExtra("EXTRA_IS_FUEL_RECEIPT", mIsFuelReceipt)
        startActivity(intent)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        // swapCursor returns the old cursor without closing it, because the loader owns cursor
        // closing.
        documentCursorAdapter.swapCursor(cursor)
    }

    /**
     * Shows a delete confirmation with the document's displayName. The document travels in the
     * dialog extras, and targeting this fragment with mRequestDeleteDocument routes the answer to
     * onActivityResult.
     */
    override fun onDocumentEdited(_doc: DriverDailyDocument) {
        val extras = Bundle()
        extras.putSerializable(argDailyDocumentKey, _doc)
        val message = String.format(
            getString(StringRes.confirm_delete_document_format), _doc.displayName
        )
        val cd = ConfirmationDialog.newInstance(message, null, extras)
        cd.setTargetFragment(this, mRequestDeleteDocument)
        cd.show(requireFragmentManager(), "ConfirmDeleteDocumentDialog")
    }

    /**
     * A camera grant starts the capture. A storage grant redraws the adapter's items.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<Permission>) {
        when (requestCode) {
            mCameraPermissionRequest -> launchCamera()
            mStoragePermissionRequest -> documentCursorAdapter.notifyDataSetChanged()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<Permission>) {
    }

    companion object {
        // Static accessors for SortClickListener.
        @JvmStatic fun getDocumentCursorAdapter(f: DriverDocumentFragment) = f.documentCursorAdapter
        @JvmStatic fun requestStoragePermissionFrom(f: DriverDocumentFragment) = f.requestStoragePermission()
        @JvmStatic fun updateLayoutFrom(f: DriverDocumentFragment) = f.updateUI()

        /**
         * The argument key must match the one onCreate reads, or the fuel flag falls back to
         * false.
         */
        fun newInstance(isFuelReceipt: Boolean): DriverDocumentFragment {
            val fragment = DriverDocumentFragment()
            val args = Bundle()
            args.putBoolean("ARG_IS_FUEL_RECEIPT", isFuelReceipt)
            fragment.arguments = args
            return fragment
        }
    }
}
