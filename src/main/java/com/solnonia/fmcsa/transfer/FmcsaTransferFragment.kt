/*
 * Presents a retained dialog for sending the driver's recent logs by Bluetooth, email, USB or web
 * service, and routes each choice through a comment dialog whose result returns in
 * onActivityResult. onCreate fixes the report window and ELD identity once, onCreateDialog filters
 * the driver's history to that window and to the selected vehicles, and buildFmcsaData turns this
 * state into a signed LogReport. Email and web-service sends run as Rx callables on an IO thread,
 * helped by task, consumer and listener classes that reach private members through the companion
 * accessors. Outcomes are announced as local broadcasts for monitoring, success and failure.
 */
package com.solnonia.fmcsa.transfer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import app.meltaza.ClickDebouncer
import app.eld.export.EldFileWriter
import app.eld.export.LogReport
import app.IdRes
import app.LayoutRes
import app.StringRes
import app.StyleRes
import app.api.FmcsaClient
import app.crash.ErrorLogger
import app.dialogs.AlertDialogFragment
import app.dialogs.ProgressDialogFragment

import com.crashlytics.android.Crashlytics
import com.solnonia.drivertraq.dialogs.BaseDialogFragment
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.IUser
import com.solnonia.hos.model.impl.RecordOrigin
import com.solnonia.vtlib.authentication.account.AccountStore
import com.solnonia.vtlib.model.impl.User
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dao.DriverHistoryDao
import com.solnonia.vtlib.provider.dao.UserProvider
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.util.PrivateKeyStore
import com.solnonia.vtlib.util.NetworkUtil
import com.solnonia.vtlib.util.UserPermissionChecker
import com.solnonia.vtlib.util.HistoryUtils
import com.solnonia.vtlib.util.VehicleBusHelper

import dagger.android.support.AndroidSupportInjection

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale

import javax.inject.Inject

import org.joda.time.DateTime
import org.joda.time.Days

/**
 * Class that handles transferring FMCSA Data
 */
class FmcsaTransferFragment : BaseDialogFragment(), View.OnClickListener {

    private val TAG = FmcsaTransferFragment::class.java.simpleName
    private val COMMENT_DIALOG_TAG = "COMMENT_DIALOG_TAG"
    /**
     * Request codes sent to the comment dialog and to the USB activity; onActivityResult
     * dispatches on them, so each must stay distinct.
     */
    private val BLUETOOTH_ACTIVITY_REQUEST_CODE = 0
    private val EMAIL_ACTIVITY_REQUEST_CODE = 1
    private val USB_ACTIVITY_REQUEST_CODE = 2
    private val USB_TRANSFER_ACTIVITY_REQUEST_CODE = 3
    private val WEB_SERVICE_ACTIVITY_REQUEST_CODE = 4

    /**
     * Set only through setProgressDialog by the Rx helpers; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var progressDialog: ProgressDialogFragment

    /**
     * Empty means no vehicle filter: onCreateDialog keeps all history, and buildFmcsaData falls
     * back to vehicle id -1 and empty name and serial. Must be set before the dialog is created to
     * take effect.
     */
    private var selectedVehicles: Set<IAsset> = setOf()
    private lateinit var eldIdentifier: String
    private lateinit var eldRegistrationId: String
    private lateinit var daily: IDriverDaily
    private lateinit var instant: DateTime
    private lateinit var cycleDays: Days
    private lateinit var beginTime: DateTime
    /**
     * Assigned in onCreateDialog, so buildFmcsaData depends on the dialog having been created
     * first.
     */
    private lateinit var filteredHistoryList: List<IDriverHistory>

    @Inject
    lateinit var devicePrefs: VtDevicePreferences

    @Inject
    lateinit var driverHistoryDbHelper: DriverHistoryDao

    @Inject
    lateinit var userDbHelper: UserProvider

    @Inject
    lateinit var networkUtils: NetworkUtil

    @Inject
    lateinit var fmcsaApiRequest: FmcsaClient

    @Inject
    lateinit var userUtils: UserPermissionChecker

    @Inject
    lateinit var accountGeneral: AccountStore

    /**
     * Creates a retained instance of the dialog.
     */
    companion object Factory {
        /**
         * Retaining the instance keeps the onCreate window and the selected vehicles across
         * configuration changes instead of recomputing them.
         */
        fun createTransferDataDialog(): FmcsaTransferFragment {
            val fragment = FmcsaTransferFragment()
            fragment.setRetainInstance(true)
            return fragment
        }

        /** Accessors of the Java tasks, consumers and listeners of this dialog. */
        @JvmStatic fun getProgressDialog(fragment: FmcsaTransferFragment) = fragment.progressDialog
        /**
         * Written by the Rx subscribe consumers so later steps can reach the same progress dialog.
         */
        @JvmStatic fun setProgressDialog(fragment: FmcsaTransferFragment, dialog: ProgressDialogFragment) {
            fragment.progressDialog = dialog
        }
        @JvmStatic fun getTag(fragment: FmcsaTransferFragment) = fragment.TAG
        @JvmStatic fun getEldIdentifier(fragment: FmcsaTransferFragment) = fragment.eldIdentifier
        @JvmStatic fun getEldRegistrationId(fragment: FmcsaTransferFragment) = fragment.eldRegistrationId
        @JvmStatic fun sendMonitoringBroadcastFor(fragment: FmcsaTransferFragment) = fragment.sendMonitoringBroadcast()
        @JvmStatic fun sendSuccessBroadcastFor(fragment: FmcsaTransferFragment) = fragment.sendSuccessBroadcast()
        @JvmStatic fun notifyTransferFailure(fragment: FmcsaTransferFragment, message: String?) = fragment.showTransferFailure(message)
        @JvmStatic fun buildFmcsaDataFor(fragment: FmcsaTransferFragment, comment: String) = fragment.buildFmcsaData(comment)
        @JvmStatic fun sendViaWebServiceFor(fragment: FmcsaTransferFragment, comment: String) = fragment.sendViaWebService(comment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A missing intent or extra yields an empty comment, so every transfer path gets a
        // non-null string.
        var comment: String? = intent?.getStringExtra("EXTRA_OUTPUT_FILE_COMMENT")

        if (comment == null) {
            comment = ""
        }

        if (requestCode == BLUETOOTH_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                transferOverBluetooth(comment)
            }

        } else if (requestCode == EMAIL_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                sendViaEmail(comment)
            }

        } else if (requestCode == USB_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                exportToUsb(comment)
            }
        } else if (requestCode == USB_TRANSFER_ACTIVITY_REQUEST_CODE) {

            // This result comes from UsbDataTransferActivity, not the comment dialog, and it is
            // the only branch that reacts to non-OK codes.
            when (resultCode) {
                Activity.RESULT_OK -> {

                    sendSuccessBroadcast()
                    // Only a USB success closes the dialog here; the other paths close it from
                    // their own completion actions or not at all.
                    dismiss()
                }

                // The generated file could not be verified
                10 -> {
                    Toast.makeText(appContext, StringRes.data_transfer_invalid_verification_file, Toast.LENGTH_LONG).show()
                    showTransferFailure(null)
                }

                // The transfer failed
                11 -> showTransferFailure(null)
            }

        } else if (requestCode == WEB_SERVICE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                sendViaWebService(comment)
            }
        } else {
            // Unknown request codes are handed to the base class and still close this dialog.
            super.onActivityResult(requestCode, resultCode, intent)
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the injected fields are ready for any work the
        // base class starts.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)

        instant = DateTime.now()
        daily = hosAlg.getDailyAt(instant)

        cycleDays = daily.getDriveLimits(hosAlg.country).cycleDays
        // Window start is midnight of today minus the cycle length; for example, at 10:30 with an
        // 8-day cycle it begins at midnight eight days ago and ends at the fixed instant.
        beginTime = instant.withTimeAtStartOfDay().minusDays(cycleDays.days)

        val eldConn = appState.eldConn
        // A null ELD connection passes a null device name into the lookup; the resulting device
        // chooses the registration id.
        val vbusDevice = (VbusDeviceType.Companion).fromNameOrLabel(eldConn?.eldDevice).vbusDevice
        eldIdentifier = acctPropUtils.eldIdentifier
        eldRegistrationId = acctPropUtils.getEldRegistrationId(vbusDevice)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        //Get all driver history for this driving period
        filteredHistoryList = HistoryUtils.getHistoriesBetween(hosAlg.history, beginTime, instant)

        //Filter history by vehicle if any vehicles were selected
        if (selectedVehicles.isNotEmpty()) {
            // A record is kept if its assetId equals the id of any selected vehicle.
            filteredHistoryList = filteredHistoryList.filter { driverHistory -> selectedVehicles.any { it.id == driverHistory.assetId } }
        }

        val dialogLayout = requireActivity().layoutInflater.inflate(LayoutRes.dialog_transfer_data, null)

        //Update Vehicle Name Label
        val vehicleLabel = dialogLayout.findViewById<TextView>(IdRes.selectedVehiclesTv)
        // Vehicle names are joined with ", "; with no selection the placeholder receives an empty
        // string.
        vehicleLabel.text = String.format(Locale.getDefault(), appContext.getString(StringRes.transfer_eld_output_file_selected_vehicle), selectedVehicles.joinToString(", ", transform = AssetNameExtractor.INSTANCE))

        dialogLayout.findViewById<View>(IdRes.bluetoothLL).setOnClickListener(this)
        dialogLayout.findViewById<View>(IdRes.usbLL).setOnClickListener(this)
        dialogLayout.findViewById<View>(IdRes.emailLL).setOnClickListener(this)
        dialogLayout.findViewById<View>(IdRes.webServiceLL).setOnClickListener(this)

        val cancelButton = dialogLayout.findViewById<Button>(IdRes.transferDataCancelBtn)
        cancelButton.setOnClickListener(this)

        val dialogBuilder = AlertDialog.Builder(requireContext(), StyleRes.AppBaseTheme_Dialog_HosRecap)
        dialogBuilder.setView(dialogLayout)
        return dialogBuilder.create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The comment dialog is found by the tag showCommentDialog gave it.
        val dialog = requireFragmentManager().findFragmentByTag(COMMENT_DIALOG_TAG) as CommentOutputFileDialog?
        if (dialog != null && activity != null && !requireActivity().isFinishing) {
            // The check prevents dismissing it while the activity itself is finishing, and
            // state-loss dismissal allows this after state has been saved.
            dialog.dismissAllowingStateLoss()
        }
    }

    /**
     * Clears the dismiss message of a retained dialog before its view is destroyed.
     */
    override fun onDestroyView() {
        // Clearing the message keeps the retained dialog from being dismissed when its view is
        // torn down on a configuration change.
        if (retainInstance) {
            dialog?.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        // Rapid repeated taps are dropped so one option cannot open several comment dialogs.
        if (ClickDebouncer.INSTANCE.isRapidClick()) return

        when (v.id) {
            IdRes.bluetoothLL -> showCommentDialog(BLUETOOTH_ACTIVITY_REQUEST_CODE)
            IdRes.emailLL -> showCommentDialog(EMAIL_ACTIVITY_REQUEST_CODE)
            IdRes.usbLL -> {
                // Without USB host support the comment dialog is never shown and only a toast
                // appears.
                if (appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
                    showCommentDialog(USB_ACTIVITY_REQUEST_CODE)
                } else {
                    Toast.makeText(appContext, getString(StringRes.error_usb_not_supported), Toast.LENGTH_LONG).show()
                }
            }
            IdRes.webServiceLL -> showCommentDialog(WEB_SERVICE_ACTIVITY_REQUEST_CODE)
            IdRes.transferDataCancelBtn -> dialog!!.dismiss()
        }
    }

    /**
     * Builds the FMCSA data model for the given comment.
     */
    private fun buildFmcsaData(comment: String): LogReport {

        //Get user information
        val user = userUtils.getUser(userServerId) ?: throw RuntimeException("$TAG buildFmcsaData")

        //Get first vehicle out of set
        val firstVehicle = selectedVehicles.firstOrNull()
        // These fallbacks apply when no vehicle is selected; vehicleId -1 then limits collectUsers
        // to records whose assetId is -1.
        val vehicleId = firstVehicle?.id ?: -1L
        val vehicleName = firstVehicle?.name ?: ""
        val vehicleSerialNumber = firstVehicle?.serialNumber ?: ""

        //Build authorId, a signature over the ELD registration data and vehicle info
        val authorId: String? = try {
            // A null shipment number is read as an empty string inside signData.
            signData(eldRegistrationId, eldIdentifier, vehicleSerialNumber, userPrefs.shipmentNumber)
        } catch (e: NoSuchAlgorithmException) {
            Crashlytics.logException(e)
            Log.e(TAG, "Error generating authentication value", e)
            null
        } catch (e: IOException) {
            Crashlytics.logException(e)
            Log.e(TAG, "Error generating authentication value", e)
            null
        } catch (e: InvalidKeySpecException) {
            Crashlytics.logException(e)
            Log.e(TAG, "Error generating authentication value", e)
            null
        } catch (e: InvalidKeyException) {
            Crashlytics.logException(e)
            Log.e(TAG, "Error generating authentication value", e)
            null
        } catch (e: SignatureException) {
            Crashlytics.logException(e)
            Log.e(TAG, "Error generating authentication value", e)
            null
        }

        //Cannot proceed if authorId is null
        if (authorId == null) throw RuntimeException("Cannot build FMCSA Data Model")

        //Builds FMCSA data object
        val fmcsaData = LogReport.Builder()

        fmcsaData.apply {
            setDriverName(daily.deviceName)
            setDriverId(daily.trailer)
            setCarrierName(vehicleName)
            setCarrierDot(vehicleSerialNumber)
            setReportDate(instant)
            setVehicleId(user.firstName)
            setHistoryEntries(filteredHistoryList)
            setHomeTerminal(user.lastName)
            setTripNumber(user.suffix)
            setOfficeAddress(userPrefs.region.stateCode)
            setShipmentNumber(userPrefs.shipmentNumber)
            setOdometer(userSession.username)
            setEldId(authorId)
            setEldVersion(eldIdentifier)
            setEldSerial(eldRegistrationId)
            setAssets(selectedVehicles)
            setExempt(userPrefs.isExempt)
            setRemark(comment)
            setShippingId(cycleDays.days.toString())
            setExtraNote(daily.locationName)
            setTimeZone(userPrefs.timeZone)
            setTime(userPrefs.startTime)
            setNotes(daily.assetList.map { it.name })
        }

        // Log entries are loaded fresh from the database per vehicle, separately from the filtered
        // history passed above.
        fmcsaData.setLogEntries(getHistoryForVehicles(selectedVehicles))

        // All the users the log data applies to
        fmcsaData.setUsers(collectUsersForExport(filteredHistoryList, user, vehicleId))

        // FMCSA Data Model has been completely built
        return fmcsaData.build()
    }

    /**
     * Replaces the set without copying, and only affects a dialog created afterwards.
     */
    fun setSelectedVehicles(selectedVehicleList: Set<IAsset>) {
        this.selectedVehicles = selectedVehicleList
    }

    /**************************** Transfer Methods  */

    private fun transferOverBluetooth(comment: String) {

        // With a live connection Bluetooth is skipped and the data goes straight to the web
        // service.
        if (networkUtils.isNetworkAvailable) {
            sendViaWebService(comment)
        } else {

            //Scan for a Bluetooth tethered network if no network is available
            val dialog = BluetoothTetheringScanDialog.getInstance()

            // The listener keeps the comment so the send can resume once a tethered link is found.
            dialog.setConnectionListener(BluetoothConnectListener(this, comment))
            dialog.show(requireFragmentManager(), "BluetoothTetheringScanDialog")
        }
    }

    private fun sendViaEmail(comment: String) {

        if (!networkUtils.isNetworkAvailable) {
            (AlertDialogFragment.Companion).newInstance(appContext.getString(StringRes.error_connectivity_title), appContext.getString(StringRes.error_connectivity), null, null).show(requireFragmentManager(), null)
        } else {
            // The CSV export runs on an IO thread and results are handled on the main thread;
            // onErrorReturn turns a failure into one fallback item, so the next and complete
            // handlers still run and the dialog is closed either way.
            io.reactivex.Observable.fromCallable(CsvExportTask(this, comment))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(ProgressDialogConsumer(this))
                    .onErrorReturn(ErrorLogHandler(this))
                    .doOnNext(EmailSentConsumer(this))
                    .doOnComplete(DismissDialogAction(this))
                    .subscribe()
        }
    }

    private fun sendViaWebService(comment: String) {
        if (!networkUtils.isNetworkAvailable) {
            (AlertDialogFragment.Companion).newInstance(appContext.getString(StringRes.error_connectivity_title), appContext.getString(StringRes.error_connectivity), null, null).show(requireFragmentManager(), null)
        } else {
            // Same shape as the email chain: the submit task runs off the main thread and any
            // error becomes a fallback value handled by the response consumer before the transfer
            // dialog is dismissed.
            io.reactivex.Observable.fromCallable(FmcsaSubmitTask(this, comment))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(TransferProgressConsumer(this))
                    .onErrorReturn(FmcsaErrorFallback(this))
                    .doOnNext(FmcsaResponseConsumer(this))
                    .doOnComplete(DismissTransferAction(this))
                    .subscribe()
        }
    }

    /**
     * Triggers activity for the UsbDataTransferActivity to write data
     */
    private fun exportToUsb(comment: String) {

        // Announce the transfer before the file is built
        sendMonitoringBroadcast()

        // A build failure, such as a missing user or signing error, is reported as a failure
        // broadcast and stops the export before any file is written.
        val logReport = try {
            buildFmcsaData(comment)
        } catch (e: RuntimeException) {
            Log.e(TAG, "Could not build FMCSA data", e)
            showTransferFailure(null)
            return
        }
        val csvWriter = EldFileWriter(logReport)

        try {

            // The file goes to the app cache under the writer's own name with a .csv extension, so
            // a second export with the same name overwrites it.
            val file = File(appContext.cacheDir, csvWriter.buildFileName() + ".csv")
            csvWriter.writeTo(FileOutputStream(file))

            val intent = Intent(activity, UsbDataTransferActivity::class.java)
            // The File is passed as a serializable extra; the activity's result comes back under
            // USB_TRANSFER_ACTIVITY_REQUEST_CODE.
            intent.putExtra("GENERATED_FILE", file)
            startActivityForResult(intent, USB_TRANSFER_ACTIVITY_REQUEST_CODE)
        } catch (e: FileNotFoundException) {
            // Detailed error logging happens only in debug mode; the failure toast and broadcast
            // happen in every case.
            if (devicePrefs.isDebugMode) ErrorLogger.logThrowable(e)
            Log.e(TAG, "CSV File not found", e)
            showTransferFailure(null)
        } catch (e: IOException) {
            if (devicePrefs.isDebugMode) ErrorLogger.logThrowable(e)
            Log.e(TAG, "There was a problem writing to csv file", e)
            showTransferFailure(null)
        }

    }

    /**
     * Broadcasts that a data transfer is in progress.
     */
    private fun sendMonitoringBroadcast() {
        val intent = Intent("com.solnonia.vtlib.DATA_TRANSFER_MONITORING_ACTION")
        // Sent through LocalBroadcastManager, so only receivers inside this app process hear it.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    private fun showTransferFailure(message: String?) {

        Toast.makeText(appContext, StringRes.data_transfer_failure_message, Toast.LENGTH_LONG).show()

        val intent = Intent("com.solnonia.vtlib.DATA_TRANSFER_FAILURE_ACTION")
        // The message may be null; USB failures always pass null.
        intent.putExtra("com.solnonia.vtlib.EXTRA_FAILURE_MESSAGE", message)

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    /**
     * Shows a success message and broadcasts that the data transfer succeeded.
     */
    private fun sendSuccessBroadcast() {
        // The toast and broadcast always go together, so listeners and the driver see the same
        // outcome.
        Toast.makeText(appContext, StringRes.data_transfer_success_message, Toast.LENGTH_LONG).show()
        val intent = Intent("com.solnonia.vtlib.DATA_TRANSFER_SUCCESS_ACTION")
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
    }

    /**************************** Utility Methods  */

    /**
     * Signs the concatenation of registration ID, identifier, unit serial number and salt with
     * SHA512withRSA using the current account's private key, and returns the encoded signature.
     */
    @Throws(NoSuchAlgorithmException::class, IOException::class, InvalidKeySpecException::class, InvalidKeyException::class, SignatureException::class)
    private fun signData(registrationId: String, makeupId: String, unitSerial: String?, salt: String?): String {
        // Null serial or salt count as empty strings; for example, ids "R1" and "E2" with no
        // serial and salt "S" sign the text "R1E2S".
        val data = registrationId + makeupId + (unitSerial ?: "") + (salt ?: "")
        val account = accountGeneral.getAccountId(userSession.account)
        val accountToken = accountGeneral.getAccountToken(userSession.account)
        // The key is looked up by the current account's id and token, so signing depends on a
        // logged-in session account.
        val privateKey = PrivateKeyStore.getPrivateKey(appContext, account, accountToken)
        val signer = java.security.Signature.getInstance("SHA512withRSA")
        signer.initSign(privateKey)
        signer.update(data.toByteArray(charset("UTF-8")))
        val bytes = signer.sign()
        // The raw signature bytes are returned as hex text so they can go into the report.
        return VehicleBusHelper.bytesToHex(bytes)
    }

    private fun getHistoryForVehicles(assets: Set<IAsset>): List<IDriverHistory> {
        var historyList: List<IDriverHistory> = mutableListOf()
        val session = appState.currentSession
        // Without a current session an empty list is returned rather than an error.
        if (session != null) {
            val driverId = session.userPreferenceUtil.userServerId
            val ids = assets.map { it.id }
            // The same beginTime-to-instant window as the dialog's history filter.
            historyList = driverHistoryDbHelper.getForAssetsInRange(ids, driverId, beginTime, instant, userServerId)
        }
        return historyList
    }


    /**
     * Returns the users of the history records of the given asset, including the users
     * named on edit requests.
     */
    private fun collectUsers(historyList: List<IDriverHistory>, assetId: Long?): Set<IUser> {

        // LinkedHashSet drops duplicate users while keeping first-seen order.
        val users = LinkedHashSet<IUser>()
        // Walks from the last record to the first, so users from later records are added first.
        for (i in historyList.indices.reversed()) {
            val history = historyList[i]

            //Only records of the given asset
            val historyAssetId = history.assetId
            // A null assetId skips every record and gives an empty set.
            if (assetId == null || assetId != historyAssetId) continue

            users.addAll(getUsersForHistory(history))

            // User named on an edit request
            if (history.getRecordOrigin() == RecordOrigin.EditRequest) {
                // Edit-request users are built from a display name only, so they carry no server
                // id and are not de-duplicated against database users.
                val user = parseUserFromName(history.getChangeRequestedByName())
                if (user != null) users.add(user)
            }
        }
        return users

    }

    /**
     * Returns a set of Users that are directly affected by the log.
     */
    private fun collectUsersForExport(historyList: List<IDriverHistory>, listOwner: IUser?, assetId: Long?): Set<IUser> {
        // Insertion order is the report's user order: export owner, then users from history, then
        // the logged-in user; a user already present is not added again.
        val users = LinkedHashSet<IUser>()

        // User that prepared the export
        if (listOwner != null) {
            users.add(listOwner)
        }

        // User affected by log directly or indirectly
        users.addAll(collectUsers(historyList, assetId))

        // Current logged in user
        appState.currentSession?.let { userSession ->
            val userId = userSession.userPreferenceUtil.userServerId
            val currentUser = userDbHelper.findByServerId(userId)
            if (currentUser != null) {
                users.add(currentUser)
            }
        }

        // Set user permissions from the user's account
        for (user in users) {
            // Users without an account keep whatever permissions they already had.
            val account = accountGeneral.findAccountByUserId(user.id)
            if (account == null) continue

            // Permissions are replaced, not merged, and this changes the user objects themselves.
            user.permissions.clear()
            user.addPermissions(accountGeneral.getUserPermissions(account))
        }

        return users
    }

    /**
     * Returns a list of Users for a given history record
     */
    private fun getUsersForHistory(history: IDriverHistory): Set<IUser> {
        val userList = ArrayList<IUser>()

        for (id in history.getUserIds()) {
            val serverId = id.toLong()
            // Ids with no matching stored user are skipped.
            userDbHelper.findByServerId(serverId)?.let { userList.add(it) }
        }

        // Duplicate ids on one record collapse to one user.
        return LinkedHashSet(userList)
    }

    /**
     * Parses first name and last name if available.
     */
    private fun parseUserFromName(name: String?): IUser? {

        //Check if name is null
        if (name == null) return null

        val user = User()

        val cleanText = name.trim()
        // Splits on single spaces only to test for more than one word; the names themselves are
        // cut at the first space.
        val cleanTextArray = cleanText.split(Regex(" "))

        if (cleanTextArray.size > 1) {
            // Everything after the first space is the last name: "Ann Marie Lee" gives first name
            // "Ann" and last name "Marie Lee".
            user.lastName = cleanText.substring(cleanText.indexOf(" ") + 1)
            user.firstName = cleanText.substring(0, cleanText.indexOf(" "))
        } else {
            // A one-word or empty name fills only the first name.
            user.firstName = cleanText
        }

        return user
    }

    /**
     * Shows a fragment to add an optional comment to the transfer output
     */
    private fun showCommentDialog(requestCode: Int) {
        val dialog = CommentOutputFileDialog.newInstance()
        // The target fragment and request code bring the comment back to this fragment's
        // onActivityResult, which uses the code to pick the transfer method.
        dialog.setTargetFragment(this, requestCode)
        // The tag lets onDestroy find and dismiss this dialog later.
        dialog.show(requireFragmentManager(), COMMENT_DIALOG_TAG)
    }
}
