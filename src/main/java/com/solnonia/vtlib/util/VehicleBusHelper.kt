/*
 * Gathers shared helpers: a companion of stateless conversions (random IDs, base64 bitmaps,
 * odometer units, hex text, resource and theme lookups, batch content-provider writes) and
 * instance methods built on the application context and injected preferences. Most instance
 * methods start and stop the foreground VtService and VbusService. A device preference flag
 * controls whether startVtServiceIfNeeded restarts the vehicle-bus service. startVbusService sets
 * or clears that flag, and stopVbusService clears it only when asked to create events. Signature
 * images move between base64 strings, PNG files and Media objects.
 */
package com.solnonia.vtlib.util

import android.annotation.SuppressLint
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.OperationApplicationException
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.os.RemoteException
import android.provider.Settings
import android.text.Spanned
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.crashlytics.android.Crashlytics
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.OdometerUnits
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.hos.model.impl.RegulationMode
import com.solnonia.hos.model.IAsset
import com.solnonia.hvat.workorder.WorkOrderTimeTracker
import com.solnonia.vtlib.exceptions.BatchApplicationException
import com.solnonia.vtlib.exceptions.VtReportErrorException
import com.solnonia.vtlib.media.Media
import com.solnonia.vtlib.media.MediaUtils
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.provider.VtContract
import com.solnonia.vtlib.services.VtService
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType
import com.solnonia.vtlib.services.service_vbus.VbusService
import com.solnonia.vtlib.util.extensions.HtmlUtils
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.format.DateTimeFormat
import app.BoolResourceIds
import app.StringRes
import app.driverhistory.EventFactory
import app.event.VbusDataEvent
import hos.rules.exemptions.DistanceUnits
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.lang.reflect.InvocationTargetException
import java.util.Random

/**
 * All shared methods go here.
 */
class VehicleBusHelper(
    context: Context,
    private val checkUtil: WorkOrderTimeTracker,
    private val devicePrefs: VtDevicePreferences,
    private val equipmentUtil: EquipmentUtil,
    private val eventBus: EventBus,
    private val eventFactory: EventFactory
) {

    /**
     * Holds helpers that need no injected dependencies, so callers can use them without building a
     * VehicleBusHelper.
     */
    companion object {
        private val TAG = VehicleBusHelper::class.java.simpleName

        //=============================================================================================
        // Public methods
        //=============================================================================================

        /**
         * Cross-device helper for turning on the screen.
         */
        fun acquireWakeLock(
            context: Context,
            timeout: Duration = Duration.standardMinutes(1),
            tag: String = "VtApp: WakeScreen"
        ) {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Build 20 and later report whether the device is interactive; older builds fall back
            // to the screen-on check.
            val isScreenOn = if (Build.VERSION.SDK_INT >= 20) pm.isInteractive else pm.isScreenOn
            // A wake lock is taken only when the screen is off, so calls made while the device is
            // in use do nothing.
            if (!isScreenOn) {
                val wl = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    tag
                )
                // The timed acquire lets the lock expire on its own after timeout, one minute by
                // default; no reference to it is kept.
                wl.acquire(timeout.millis)
            }
        }

        /**
         * Generates a random alphanumeric String of the given length.
         */
        fun randomString(length: Int): String {
            // Draws from 36 symbols (digits and uppercase letters), so a length of 0 or less gives
            // an empty string.
            val chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()
            val sb = StringBuilder()
            val random = Random()
            for (i in 0 until length) {
                val c = chars[random.nextInt(chars.size)]
                sb.append(c)
            }
            return sb.toString()
        }

        fun encodeBitmapToBase64(bitmap: Bitmap): String {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // The output is PNG, which is lossless, so the quality argument of 100 has no effect
            // on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            // Base64.DEFAULT wraps the output into lines; decodeBase64ToBitmap reads it back with
            // the same default flags.
            return Base64.encodeToString(byteArray, Base64.DEFAULT)
        }

        fun decodeBase64ToBitmap(input: String): Bitmap? {
            val decodedBytes = Base64.decode(input, 0)
            var bitmap =
                BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size) ?: return null
            // The decoded image is passed through MediaUtils.scaleBitmap with 500 before it is
            // returned.
            bitmap = MediaUtils.scaleBitmap(bitmap, 500)
            return bitmap
        }

        /** The stored base64 signature as a bitmap, or null when there is none. */
        fun findSignature(signature: String?): Bitmap? =
            if (signature.isNullOrEmpty()) null else decodeBase64ToBitmap(signature)

        /**
         * Gives the same result as findSignature: null for a null or empty string, otherwise the
         * decoded, scaled bitmap.
         */
        fun loadSignatureImage(signature: String?): Bitmap? = findSignature(signature)

        fun toKilometers(distance: Double, currentUnit: OdometerUnits): Double {
            // Any unit other than KILOMETERS is treated as miles and multiplied by the miles-to-km
            // ratio.
            return if (currentUnit != OdometerUnits.KILOMETERS) distance * DistanceUnits.milesToKmRatio() else distance
        }

        fun convertOdometer(
            distance: Double,
            currentUnit: OdometerUnits,
            requestedUnit: OdometerUnits
        ): Double {
            // Equal units return the distance unchanged, so no rounding is added.
            if (currentUnit == requestedUnit) return distance
            return if (requestedUnit == OdometerUnits.KILOMETERS) {
                toKilometers(distance, currentUnit)
            } else {
                // Any requested unit other than KILOMETERS is taken as a km-to-miles conversion,
                // so the input is assumed to be in kilometers here.
                distance * DistanceUnits.kmToMilesRatio()
            }
        }

        fun applyBatchOperations(
            cr: ContentResolver,
            operations: ArrayList<ContentProviderOperation>
        ): Array<ContentProviderResult> {
            // All operations go to the VtContract authority in one applyBatch call.
            try {
                return cr.applyBatch(VtContract.INSTANCE.authority, operations)
            } catch (e: RemoteException) {
                // Both checked failures are rethrown as BatchApplicationException with the cause
                // kept, so callers handle one exception type.
                throw BatchApplicationException("Error applying batch.", e)
            } catch (e: OperationApplicationException) {
                throw BatchApplicationException("Error applying batch.", e)
            }
        }

        /**
         * Resolve theme attribute value
         */
        fun resolveThemeAttributeData(context: Context, themeAttributeId: Int): Int {
            val outValue = TypedValue()
            // With resolveRefs set to true, references are followed to the final value; if the
            // attribute is missing, data keeps the TypedValue default of 0.
            context.theme.resolveAttribute(themeAttributeId, outValue, true)
            return outValue.data
        }

        /**
         * Check sdk version and select between different values
         */
        fun selectForSdk(lowApi: Int, highApi: Int): Int {
            // LOLLIPOP is API 21; builds at or above it get highApi.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                highApi
            } else {
                lowApi
            }
        }

        //Dynamically retrieving a <string> resource, by name.
        fun getStringResourceByName(
            context: Context,
            resourceName: String,
            defaultResourceValue: String
        ): String {
            val resources = context.resources
            val packageName = context.packageName
            return getStringResource(
                resources,
                packageName,
                resourceName,
                defaultResourceValue
            )
        }

        fun getStringResource(
            resources: Resources,
            packageName: String,
            resourceName: String,
            defaultResourceValue: String
        ): String {
            // getIdentifier returns 0 when no string resource has that name in the given package.
            val resId = resources.getIdentifier(resourceName, "string", packageName)
            var result = defaultResourceValue
            if (resId > 0) {
                result = resources.getString(resId)
            } else {
                Log.e(TAG, "Cannot find string resource with name \"$resourceName\". Returns default value instead.")
            }
            return result
        }

        /**
         * Converts a byte array to a hex string.
         */
        private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

        fun bytesToHex(bytes: ByteArray): String {
            val hexChars = CharArray(bytes.size * 2)
            for (j in bytes.indices) {
                // Masking with 0xFF removes sign extension: byte -1 becomes 255, which prints as
                // FF rather than a negative index.
                val v = bytes[j].toInt() and 0xFF
                // Each byte fills two slots: the high nibble first, then the low nibble. For
                // example, 0x3C gives '3' then 'C'.
                hexChars[j * 2] = HEX_DIGITS[v ushr 4]
                hexChars[j * 2 + 1] = HEX_DIGITS[v and 0x0F]
            }
            return String(hexChars)
        }
    }

    /**
     * Returns a string to uniquely identify this Android device.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        val deviceId = Settings.Secure.getString(
            appContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )

        // ANDROID_ID can be null; the identifier stored in device preferences is used instead.
        return deviceId ?: devicePrefs.getAppAlternativeIdentifier()
    }

    /**
     * Returns the first 3 digits of the current process's user ID.
     */
    fun getUidPrefix(): String {
        val uid = Process.myUid().toString()
        // Returns a prefix only when the decimal UID has exactly 8 digits. For example, 12345678
        // gives "123", and any other length gives an empty string.
        return if (uid.length == 8) {
            uid.substring(0, 3)
        } else ""
    }

    fun isKnoxEnabled(): Boolean {
        // The Knox, EULA and privacy switches are boolean resources, so they are fixed per build
        // rather than set at runtime.
        return appContext.resources.getBoolean(BoolResourceIds.is_knox_enabled_app)
    }

    fun shouldShowEula(): Boolean {
        return appContext.resources.getBoolean(BoolResourceIds.show_eula)
    }

    fun shouldShowPrivacy(): Boolean {
        return appContext.resources.getBoolean(BoolResourceIds.show_privacy)
    }

    /**
     * Get device system property using Java reflection.
     */
    fun getSystemProperty(key: String): String? {
        try {
            // SystemProperties is loaded by name through reflection, so any of the four caught
            // lookup or call failures returns null instead of throwing.
            val c = appContext.classLoader.loadClass("android.os.SystemProperties")
            //Parameters Types
            val paramTypes = arrayOf<Class<*>>(String::class.java)
            val get = c.getMethod("get", *paramTypes)
            //Parameters
            val params = arrayOfNulls<Any>(1)
            params[0] = key
            // get is a static method, so the receiver passed to invoke is not used.
            return get.invoke(c, *params) as String
        } catch (e: ClassNotFoundException) {
            return null
        } catch (e: NoSuchMethodException) {
            return null
        } catch (e: InvocationTargetException) {
            return null
        } catch (e: IllegalAccessException) {
            return null
        }

    }

    fun startVtServiceIfNeeded(userSession: IUserSession) {
        // The flag is read once here, so a later change by startVbusService does not affect the
        // VtService check below.
        val driverStartedVbusService = devicePrefs.isVbusPreviouslyStarted()
        if (driverStartedVbusService) {
            val selectedVehicle = equipmentUtil.getAssetById(devicePrefs.getAssetIdFromSelectedVehicle())
            // The vehicle-bus service is restarted unless the session is ready and the selected
            // vehicle is in AOBRD mode. A missing vehicle gives null here, and startVbusService
            // then reports it and returns.
            if (!userSession.isReady || selectedVehicle?.regulationMode != RegulationMode.AOBRD) {
                startVbusService(selectedVehicle, false, true)
            }
        }

        val preferenceUtil = userSession.userPreferenceUtil

        // VtService starts only when notifications are enabled and either the vehicle-bus service
        // was running before or the session is not yet ready.
        if ((driverStartedVbusService || !userSession.isReady)
            && preferenceUtil.isNotificationsEnabled
        ) {
            val startVtService = Intent(appContext, VtService::class.java)
            // From Android 8, a service started this way must call startForeground soon after it
            // starts.
            ContextCompat.startForegroundService(appContext, startVtService)
        }
    }

    fun stopVtService(userSession: IUserSession) {
        // The active work order is checked out before the services stop.
        checkUtil.checkOutActiveOrder()
        appContext.stopService(Intent(appContext, VtService::class.java))
        // Passing false keeps the previously-started flag set and creates no events, so
        // startVtServiceIfNeeded will start the vehicle-bus service again.
        stopVbusService(false, userSession)
    }

    fun buildDrawHistoryNotes(drawHistoryList: List<IDriverHistory>): Spanned? {
        val pmNote = appContext.getString(StringRes.dl_pm_note)
        val ymNote = appContext.getString(StringRes.dl_ym_note)
        var isPm = false
        var isYm = false

        for (drawHistory in drawHistoryList) {
            // Only active records count; inactive edits or history never add a note.
            if (drawHistory.recordStatus != RecordStatus.Active) {
                continue
            }

            isPm = isPm || drawHistory.isPersonalUse
            isYm = isYm || drawHistory.isYardMove
            // The scan stops early once both personal use and yard move have been found.
            if (isPm && isYm) {
                break
            }
        }

        var note = ""

        if (isPm) {
            // The HTML entity adds an em-space after the personal-use note; it stays even when no
            // yard-move note follows.
            note += pmNote + "&#8195;" //em-space
        }
        if (isYm) {
            note += ymNote
        }

        // Returns null rather than empty text when no active record is personal use or yard move.
        return if (isPm || isYm) {
            HtmlUtils.fromHtmlString(note)
        } else {
            null
        }
    }

    fun shouldSuppressSound(session: IUserSession?): Boolean {
        var shouldSuppressSound = false

        if (session == null) {
            shouldSuppressSound = devicePrefs.isDisableNotificationSound()
        } else {
            // With a session, sound is also suppressed while the last history event is Sleeper.
            val loginHistory = session.hosAlgorithm.lastHistory
            shouldSuppressSound =
                devicePrefs.isDisableNotificationSound() || (loginHistory.eventType == EventType.Sleeper)
        }

        return shouldSuppressSound
    }

    fun startVbusService(
        asset: IAsset?,
        mobileDashSelected: Boolean,
        showProgressDialog: Boolean
    ) {
        if (asset == null) {
            // A missing asset is reported to Crashlytics, and the stored flag is left unchanged.
            Crashlytics.logException(VtReportErrorException("Tried to start VbusService without an asset.", null))
            return
        }

        // An asset with no vehicle-bus device clears the flag, so later startVtServiceIfNeeded
        // calls do not try again.
        if (EquipmentUtil.defaults.getVbusService(asset) == VbusDeviceType.NONE) {
            devicePrefs.setVbusPreviouslyStarted(false)
            return
        }

        val vbusIntent = Intent(appContext, VbusService::class.java)
            .putExtra("EXTRA_DRIVER_STARTS_VBUS_SERVICE", mobileDashSelected)
            .putExtra("EXTRA_SELECTED_VEHICLE", asset)
            .putExtra("EXTRA_SHOW_VBUS_PROGRESS_DIALOG", showProgressDialog)

        // The flag is set before the service starts, so startVtServiceIfNeeded sees it on the next
        // launch.
        devicePrefs.setVbusPreviouslyStarted(true)
        ContextCompat.startForegroundService(appContext, vbusIntent)
    }

    fun stopVbusService(
        createEventsForLinkedSessions: Boolean,
        session: IUserSession
    ) {
        // Only a stop that creates events clears the flag; other stops leave the service to be
        // restarted later.
        if (createEventsForLinkedSessions) {
            devicePrefs.setVbusPreviouslyStarted(false)
        }

        appContext.stopService(Intent(appContext, VbusService::class.java))

        if (createEventsForLinkedSessions) {
            // Reads the last posted VbusDataEvent, so the events record the most recent bus data
            // instead of waiting for a new reading.
            val vData = eventBus.getStickyEvent(VbusDataEvent::class.java).vbusData

            eventFactory.createEvent(session, vData, DateTime.now()).save()

            // Each linked session gets its own event from the same data; each call takes its own
            // DateTime.now(), so the timestamps can differ slightly.
            for (otherSession in session.linkedSessions) {
                eventFactory.createEvent(otherSession, vData, DateTime.now()).save()
            }
        }
    }

    fun saveSignatureImage(bitmap: Bitmap?, signatureFileNameOut: String): Media? {

        if (bitmap == null) {
            return null
        }

        val outputDirectory = FileUtils.INSTANCE.getSignaturesDir()
        var fileName = signatureFileNameOut

        if (TextUtils.isEmpty(fileName)) {
            // An empty name is replaced by the current time in the pattern
            // yyyy-MM-dd-HH.mm.ss.SSS, which keeps names unique down to the millisecond.
            fileName = DateTimeFormat.forPattern("yyyy-MM-dd-HH.mm.ss.SSS").print(DateTime.now())
        }

        // The file goes in the signatures directory with a .png extension added to the name.
        val saveTo =
            outputDirectory.toString() + File.separator + fileName + ".png"

        var out: FileOutputStream? = null

        try {
            out = FileOutputStream(saveTo)

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            val signatureImgFile = File(saveTo)

            // Returns a Media that wraps the file's URI; the finally block closes the stream
            // before the caller receives it.
            return Media(Uri.fromFile(signatureImgFile))
        } catch (e: FileNotFoundException) {
            // When the file cannot be opened, the error is logged and null is returned.
            Log.e(VehicleBusHelper::class.java.simpleName, "Error writing inspection signature", e)
        } finally {
            FileUtils.INSTANCE.closeQuietly(out)
        }

        return null

    }

    /**
     * Stores the application context, so the helper does not keep a shorter-lived context that was
     * passed in.
     */
    private val appContext = context.applicationContext
}
