/*
 * Builds, copies, stores, emails and deletes DVIR records on top of four storage helpers, reading
 * the foreground session and device account id when a new record or form copy is made. A new Dvir
 * comes from createDvir, form copies come from copyForm, and saveDvir marks the record DIRTY
 * before storing it. certifyDvir and deleteDvir then ask SyncRequestManager for an incremental
 * DVIR sync. Attachment checks, email and file deletion all find the report file through FileUtils
 * by DVIR and username. The one-line members near the end only forward to earlier methods under
 * other names.
 */
package com.solnonia.vtlib.util

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.StringRes
import app.event.VbusDataEvent
import app.request.ServerRequestType
import com.solnonia.hos.model.IDriverDaily
import com.solnonia.hos.model.impl.Country
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.activities.SendEmailActivityDialog
import com.solnonia.vtlib.app.UserSessionManager
import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.form.model.DvirStatus
import com.solnonia.vtlib.form.model.InspectionType
import com.solnonia.vtlib.form.model.InspectorType
import com.solnonia.vtlib.media.Media
import com.solnonia.vtlib.model.IUserPreferenceUtil
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.Dvir
import com.solnonia.vtlib.model.impl.DvirArea
import com.solnonia.vtlib.model.impl.DvirForm
import com.solnonia.vtlib.model.impl.DvirPoint
import com.solnonia.vtlib.model.impl.EmailServiceProvider
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.dvir.DvirAreaProvider
import com.solnonia.vtlib.provider.dvir.DvirFormProvider
import com.solnonia.vtlib.provider.dvir.DvirPointProvider
import com.solnonia.vtlib.provider.dvir.DvirProvider
import com.solnonia.vtlib.services.gps.formatLocation
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager
import javax.inject.Provider
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import java.util.Locale

/**
 * Creates, copies, emails and deletes DVIRs through the DvirProvider, DvirFormProvider,
 * DvirAreaProvider and DvirPointProvider helpers. Methods that need a session take the foreground
 * one from UserSessionManager at call time.
 */
class DvirManager(
        private val context: Context,
        private val emailUtil: EmailUtil,
        private val userUtils: UserPermissionChecker,
        private val syncHelper: SyncRequestManager,
        private val dvirAreaDbHelper: DvirAreaProvider,
        private val dvirDbHelper: DvirProvider,
        private val dvirFormDbHelper: DvirFormProvider,
        private val dvirPointDbHelper: DvirPointProvider,
        private val devicePrefs: VtDevicePreferences,
        private val acctPropUtilProvider: Provider<HosAccountProperties>,
        private val appStateProvider: Provider<UserSessionManager>,
        private val appUtils: VehicleBusHelper) {

    fun getActiveTemplates(): List<DvirForm> {
        return dvirFormDbHelper.getActiveTemplates()
    }

    fun getDvirAreaDbHelper(): DvirAreaProvider {
        return dvirAreaDbHelper
    }

    fun getDvirDbHelper(): DvirProvider {
        return dvirDbHelper
    }

    fun getDvirFormDbHelper(): DvirFormProvider {
        return dvirFormDbHelper
    }

    fun getDvirPointDbHelper(): DvirPointProvider {
        return dvirPointDbHelper
    }

    /**
     * The list has at most one entry: the URI of this DVIR's file for the session's username, and
     * only when that file exists on disk.
     */
    private fun getAttachments(dvir: Dvir,
                               userSession: IUserSession): ArrayList<Uri> {
        val attachments = arrayListOf<Uri>()
        val dvirFile = FileUtils.INSTANCE.getDvirFile(context, dvir, userSession.getUsername())

        if (dvirFile.exists()) {
            val dvirUri = FileUtils.INSTANCE.getUriForFile(context, dvirFile)
            attachments.add(dvirUri)
        }

        return attachments
    }

    fun createDvir(dvirForms: List<DvirForm>,
                   inspectionType: InspectionType,
                   inspectorType: InspectorType): Dvir {

        val appState = appStateProvider.get()
        val userSession = appState.requireForegroundSession()
        val accountId = devicePrefs.getSolnoniaAccountId()
        // Odometer and other bus values come from the last sticky VbusDataEvent, not from a fresh
        // read.
        val vbusData = EventBus.getDefault().getStickyEvent(VbusDataEvent::class.java).getVbusData()
        val currentLocationPromise = Ref.ObjectRef<String>()

        // The holder starts as an empty string, so the Dvir gets an empty location if the lookup
        // below assigns nothing.
        currentLocationPromise.element = ""

        val formattedAddress: String

        // Canada, or AOBRD with street addresses enabled, resolves the location asynchronously
        if (userSession.getUserPreferenceUtil().getCountry() != Country.Canada
            && (appState.selectedAsset?.getRegulationMode() != RegulationMode.AOBRD
                || !acctPropUtilProvider.get().isDisplayStreetAddress())) {
            // A session whose country is not Canada takes this branch unless the selected asset is
            // AOBRD and street addresses are on. A null selectedAsset compares unequal to AOBRD
            // and also lands here. The location is formatted at once from the current location
            // state.
            formattedAddress = appState.locationState.formatLocation(
                userSession.getUserPreferenceUtil().isYardMoveAllowed())

            currentLocationPromise.element = formattedAddress
        } else {
            // The lookup is waited for, so ResultAssigner fills the holder before the Dvir is built.
            appState.locationState.getReverseGeocode(
                userSession.getUserPreferenceUtil().getOdometerUnits()).blockingSubscribe(ResultAssigner(currentLocationPromise))
        }

        return Dvir().apply {
            certifyMessage = buildCertifyMessage(userSession.getUserPreferenceUtil(), inspectorType)
            status = DvirStatus.NOT_STARTED
            accountServerId = accountId
            userServerId = userSession.getUserPreferenceUtil().getLastSyncId()
            // A missing odometer reading is stored as 0.0 km.
            odometerKm = vbusData.getOdometerKm() ?: 0.0
            this.inspectionType = inspectionType
            this.dvirForms = dvirForms
            this.inspectorType = inspectorType
            location = currentLocationPromise.element
        }
    }


    /**
     * The Dvir is marked DIRTY before the provider call, which inserts a new Dvir (with its forms)
     * and updates a stored one. Returns 1 when saved, else 0.
     */
    fun saveDvir(dvir: Dvir): Int {
        dvir.setRestState(RestState.DIRTY);
        return if (dvirDbHelper.save(dvir)) 1 else 0
    }

    /**
     * Reads the stored row by id rather than the passed object, so an unsaved Dvir or one that is
     * not found gives false.
     */
    fun isDirty(dvir: Dvir): Boolean {
        return dvirDbHelper.findById(dvir.id)?.getRestState() == RestState.DIRTY
    }

    fun emailDvir(dvir: Dvir, userSession: IUserSession) {
        // With SERVER email, the send dialog gets the DVIR id and does the sending. Any other
        // provider builds the email here through EmailUtil.
        if (acctPropUtilProvider.get().getEmailServiceProvider() == EmailServiceProvider.SERVER) {
            val intent = Intent(context, SendEmailActivityDialog::class.java)
                    .apply {
                        putExtra("EXTRA_EMAIL_SEND_TO",
                                userSession.getUserPreferenceUtil().getLanguage())
                        putExtra("EXTRA_DVIR_ID", dvir.id)
                        // NEW_TASK is needed because the context may not be an Activity, and
                        // Android rejects startActivity from a non-Activity context without it.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }

            context.startActivity(intent)
        } else {
            val emailList = userSession
                    .getUserPreferenceUtil()
                    .getLanguage()
                    .split(",")
                    .dropLastWhile { it.isEmpty() }

            val to = emailList.toTypedArray()
            // The session's username goes in cc. The email has no body and carries the DVIR file
            // only if one exists.
            val cc = userSession.getUsername()

            emailUtil.sendEmail(to,
                    arrayOf(cc),
                    context.resources.getString(StringRes.dvir_email_subject),
                    null,
                    EmailUtil.getMailType(),
                    getAttachments(dvir, userSession))
        }
    }

    fun getDvirPoint(id: Long): DvirPoint? {
        return dvirPointDbHelper.findById(id)
    }

    fun resetAreaToNeutral(dvirArea: DvirArea) {
        dvirPointDbHelper.resetToNeutral(dvirArea)
    }

    fun hasAttachments(dvir: Dvir, userSession: IUserSession): Boolean {
        // True only when the DVIR file exists. isPdfAvailable and isDvirSent both answer through
        // this check.
        return getAttachments(dvir, userSession).size > 0
    }

    /**
     * The copy is tied to the given equipment and to the current user and account. Areas and
     * points come from copyAreas, and every copied point gets the given timestamp.
     */
    fun copyForm(dvirForm: DvirForm, equip: Long, timestamp: DateTime): DvirForm {
        val appState = appStateProvider.get()
        val userSession = appState.requireForegroundSession()
        val accountId = devicePrefs.getSolnoniaAccountId()

        return DvirForm().apply {
            accountServerId = accountId
            userServerId = userSession.getUserPreferenceUtil().getLastSyncId()
            areas = copyAreas(dvirForm, timestamp).toList()
            equipmentId = equip
            name = dvirForm.name
            isTemplate = false //false for all copied custom lists.
        }
    }

    private fun copyAreas(form: DvirForm, time: DateTime): List<DvirArea>
    {
        val newAreas = arrayListOf<DvirArea>()

        // Only templates are copied in depth. A non-template form gives an empty area list, so its
        // copy has no areas.
        if(!form.isTemplate()) { return newAreas }

        val sourceAreas = form.getAreas()

        sourceAreas.forEach { sourceArea ->
            newAreas.add(DvirArea().apply {
                setIndex(sourceArea.getIndex())
                setName(sourceArea.name)
                dvirPoints = copyPoints(sourceArea, time).toList()
            })
        }

        return newAreas
    }

    /**
     * Only index, name and type carry over from each source point. Each new point gets the same
     * passed-in time.
     */
    private fun copyPoints(area: DvirArea, time: DateTime): List<DvirPoint> {
        val sourcePoints = area.getDvirPoints()
        val newPoints = arrayListOf<DvirPoint>()

        sourcePoints.forEach { sourcePoint ->
            newPoints.add(DvirPoint().apply {
                setIndex(sourcePoint.getIndex())
                setName(sourcePoint.name)
                setType(sourcePoint.getType())
                setTimestamp(time)
            })
        }

        return newPoints
    }

    private fun buildCertifyMessage(userPref: IUserPreferenceUtil,
                                    inspectorType: InspectorType): String {

        // DRIVER and OTHER inspectors are named by the display name for the user's last sync id.
        // Any other type gets the literal "Mechanic".
        val name = if (inspectorType == InspectorType.DRIVER || inspectorType == InspectorType.OTHER) {
            userUtils.getUserDisplayName(userPref.getLastSyncId())
        } else {
            "Mechanic"
        }

        // The certify_message resource is a format string, and the name fills its placeholder
        // using the default locale.
        return String.format(
                Locale.getDefault(),
                VtApplication.instance.getString(StringRes.certify_message),
                name)
    }

    fun updatePoint(dvirPoint:DvirPoint): Int{
        return dvirPointDbHelper.update2(dvirPoint)
    }

    fun deleteDvir(dvir: Dvir, userSession: IUserSession){
        //mark the forms as deleting
        dvirFormDbHelper.updateRestState(dvir.id, RestState.DELETING)
        dvir.setRestState(RestState.DELETING)
        dvirDbHelper.updateRestState(dvir)
        syncHelper.requestDvir(ServerRequestType.INCREMENTAL_SYNC, userSession)
    }

    fun findDvir(dvirId: Long): Dvir?{
        return dvirDbHelper.findById(dvirId)
    }

    fun getDvirsForAssets(assetIds: List<Long>, accountId: Long, start: DateTime, end: DateTime): List<Dvir> {
        return dvirDbHelper.findByAssets(assetIds, accountId, start, end)
    }

    fun markAreaPassed(dvirArea: DvirArea) {
        dvirPointDbHelper.markPassed(dvirArea)
    }

    fun createSignatureMedia(userPref: IUserPreferenceUtil, dvir: Dvir): Media? {
        // The media description is the same id that buildDvirId returns for this DVIR.
        val description = buildDvirId(dvir)

        // Together with the next choice, the text is getDateFormat() for DRIVER,
        // getLockScreenText() for MECHANIC and an empty string for any other inspector type.
        val mechanicText = if (dvir.getInspectorType() == InspectorType.DRIVER) {
            userPref.getDateFormat()
        } else {
            ""
        }

        val driverText = if (dvir.getInspectorType() == InspectorType.MECHANIC) {
            userPref.getLockScreenText()
        } else {
            mechanicText
        }

        // The chosen text is drawn into a bitmap, which appUtils stores under the DVIR id.
        val signature = BatchUtils.createSignatureBitmap(driverText)
        return appUtils.saveSignatureImage(signature, description)
    }

    fun buildFileName(dvir: Dvir, driverFirstName: String): String {
        // Spaces in the first name become hyphens and the name is upper-cased. For "a b", the file
        // name is "A-B-" followed by the start time as YYYYMMdd-HHmmss.
        val simpleDate = dvir.getStartTime().toString("YYYYMMdd-HHmmss")
        val firstName = driverFirstName.replace(" ", "-").toUpperCase()
        val newFileName = firstName + "-" + simpleDate
        return newFileName
    }

    fun buildDvirId(dvir: Dvir): String {
        val driverId = dvir.getUserServerId()
        val formatter = DateTimeFormat.forPattern("yyyy-MM-dd-HH.mm.ss.SSS")
        val date = formatter.print(dvir.getStartTime())
        // The id is the user server id, a hyphen, then the start time down to milliseconds. For
        // user id 42 it starts with "42-".
        return driverId.toString() + "-" + date
    }

    fun hasDvirOfType(equipId: Long, accountId: Long, daily: IDriverDaily, inspectionType: InspectionType) : Boolean {
        val dvirs = findDvirsForDaily(equipId, accountId, daily)
        // An empty DVIR list gives false.
        return dvirs.any { it.getInspectionType() == inspectionType }
    }

    private fun findDvirsForDaily(equipId: Long, accountId: Long, daily: IDriverDaily): List<Dvir> {
        // The search window runs from the daily's signed date to its signed time, and only the one
        // equipment id is searched.
        val start = daily.getSignedDate()
        val end = daily.getSignedTime()
        return getDvirsForAssets(listOf(equipId), accountId, start, end)
    }

    fun getDvirsForDaily(userPrefs: IUserPreferenceUtil, daily: IDriverDaily): List<Dvir> {
        val start = daily.getSignedDate()
        val end = daily.getSignedTime()
        val userSyncId = userPrefs.getLastSyncId()
        // Same window as findDvirsForDaily, but matched by the user's last sync id instead of by
        // asset.
        return dvirDbHelper.findByUser(userSyncId, start, end)
    }

    // Names the screens and adapters use for the calls above.
    fun getDvirForms(): List<DvirForm> = getActiveTemplates()
    fun getDvirs(userPrefs: IUserPreferenceUtil, daily: IDriverDaily): List<Dvir> = getDvirsForDaily(userPrefs, daily)
    fun getDvirs(assetIds: List<Long>, accountId: Long, start: DateTime, end: DateTime): List<Dvir> = getDvirsForAssets(assetIds, accountId, start, end)
    fun createDvirForm(dvirForm: DvirForm, equip: Long, timestamp: DateTime): DvirForm = copyForm(dvirForm, equip, timestamp)
    fun buildDvirForm(dvirForm: DvirForm, equip: Long, timestamp: DateTime): DvirForm = copyForm(dvirForm, equip, timestamp)
    fun updateDvir(dvir: Dvir): Int = saveDvir(dvir)
    fun isPdfAvailable(dvir: Dvir, userSession: IUserSession): Boolean = hasAttachments(dvir, userSession)
    fun isDvirSent(dvir: Dvir, userSession: IUserSession): Boolean = hasAttachments(dvir, userSession)
    fun getBaseFileName(dvir: Dvir): String = buildDvirId(dvir)
    fun buildDvirNumber(dvir: Dvir, driverFirstName: String): String = buildFileName(dvir, driverFirstName)
    fun getDvirNumber(dvir: Dvir, driverFirstName: String): String = buildFileName(dvir, driverFirstName)

    /** Saves a DVIR whose report was certified and asks for it to be synced. */
    fun certifyDvir(dvir: Dvir, userSession: IUserSession) {
        saveDvir(dvir)
        syncHelper.requestDvir(ServerRequestType.INCREMENTAL_SYNC, userSession)
    }

    fun deleteDvirFile(account: Account, dvir: Dvir) {
        // account.name has to match the username that getAttachments uses, or a different file is
        // checked.
        val dvirFile = FileUtils.INSTANCE.getDvirFile(context, dvir, account.name)

        if (dvirFile.exists()) {
            dvirFile.delete()
        }
    }
}
