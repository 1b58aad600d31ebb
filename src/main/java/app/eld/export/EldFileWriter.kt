/*
 * Turns the driver log report into one comma-delimited text document made of titled sections, and
 * builds a file name to go with it. The constructor sorts the report's history and log lists.
 * buildOutput then writes each section in a fixed order, and every record ends with a check value
 * from the shared LogChecksum. The end-of-file line carries a value mixed from the sum of all
 * record check values. The user and CMV sections fill id-to-position maps that later event
 * sections read, and writeTo encodes the finished text as US-ASCII into a stream.
 */
package app.eld.export

import android.util.LongSparseArray
import com.solnonia.hos.model.IAsset
import com.solnonia.hos.model.IDriverHistory
import com.solnonia.hos.model.impl.EventType
import com.solnonia.hos.model.impl.RecordStatus
import com.solnonia.vtlib.util.TimeFormatter
import hos.rules.exemptions.DistanceUnits
import hos.rules.exemptions.FieldFormatter
import java.io.BufferedWriter
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.text.Normalizer
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.Duration

/**
 * Output state persists across calls, so each instance should produce its output only once.
 * buildOutput appends to a builder that is never cleared, and the index maps keep their entries.
 */
class EldFileWriter(private val fmcsaDataModel: LogReport) {

    private val delimiter = ","
    /**
     * Every line, whether a record or a section title, ends with a carriage return alone and no
     * line feed.
     */
    private val lineEnd = "\r"
    /**
     * Used only by writeTo. Any non-ASCII character that stripDiacriticalMarks leaves in place is
     * written as the encoder's replacement byte.
     */
    private val charsetName = "US-ASCII"

    /**
     * One checksum object serves every record: writeRecord feeds it field text, and writeEndOfFile
     * mixes the grand total.
     */
    private val checksum = LogChecksum()

    // Maps user / asset ids to their 1-based position in the user and CMV lists
    private val userIndexes = LongSparseArray<Int>()
    /**
     * Filled only by writeUserList and writeCmvList. Lookups made before those run, or for ids
     * that are not listed, fall back to whatever default each caller passes.
     */
    private val assetIndexes = LongSparseArray<Int>()

    /**
     * Collects the whole document in memory; every write method appends here and nothing ever
     * removes text.
     */
    private val outputStringBuilder = StringBuilder()

    init {
        // Collections.sort reorders the report's own lists in place, so the caller also sees the
        // new order. The header's coordinate lookup, getResolvedHistory and the power-on search in
        // writeUnidentifiedDriverRecords all depend on this order. A null list fails here with a
        // NullPointerException.
        val comparator = HistoryOrder.INSTANCE
        Collections.sort(fmcsaDataModel.historyEntries!!, comparator)
        Collections.sort(fmcsaDataModel.logEntries!!, comparator)
    }

    fun buildFileName(): String {
        // Joins a five-character terminal prefix, the last two characters of the shipment number,
        // a two-digit digit sum, the current date, a dash and the mobile id. For example, terminal
        // "AB C" and shipment "X12345" give "ABC__" + "45" + "15", followed by the date, "-" and
        // "000000000" when mobileId is null.
        return homeTerminalPrefix() + shipmentNumberSuffix() + shipmentNumberDigitSum() + fileNameDate() +
                fileNameSeparator() + fileNameComment()
    }

    fun buildOutput(): String {
        writeAllSegments()
        return outputStringBuilder.toString()
    }

    private fun writeAllSegments() {
        // Kotlin evaluates this sum left to right, which fixes the order of sections in the
        // output. writeUserList and writeCmvList must run before the event sections, because those
        // read userIndexes and assetIndexes. Each term is the sum of that section's record check
        // values; section title lines add nothing.
        val totalLength =
            writeHeaderSegment() + writeUserList() + writeCmvList() + writeEventList() + writeEventAnnotations() +
                    writeCertifications() + writeMalfunctionEvents() + writeLoginLogoutReport() +
                    writeEnginePowerEvents() + writeUnidentifiedDriverRecords()

        writeEndOfFile(totalLength)
    }

    /**
     * Uses the device's time at the moment the name is built, not the report date.
     */
    private fun fileNameDate(): String = DateTime.now().toString("MMddYY")

    private fun fileNameSeparator(): String = "-"

    private fun fileNameComment(): String = fmcsaDataModel.mobileId ?: "000000000"

    private fun shipmentNumberSuffix(): String {
        val sn = fmcsaDataModel.shipmentNumber!!
        // Strings shorter than two characters are kept whole, so "7" gives "7" and an empty number
        // gives "", which shortens the file name.
        return sn.substring(Math.max(sn.length - 2, 0))
    }

    // Sum of all digits, always rendered as exactly two characters
    private fun shipmentNumberDigitSum(): String {
        val sn = fmcsaDataModel.shipmentNumber!!
        var sum = 0

        // Characters that are not digits are skipped; for "X12345" the sum is 1+2+3+4+5 = 15.
        sn.forEach { c ->
            if (c.isDigit()) sum += c.digitToInt()
        }

        // Three-digit sums keep their last two digits (123 gives "23"). Sums below ten are
        // zero-padded (7 gives "07"), and an empty or digit-free number gives "00".
        return when {
            sum > 99 -> sum.toString().substring(Math.max(sum.toString().length - 2, 0))
            sum < 10 -> String.format(Locale.US, "%02d", sum)
            else -> sum.toString()
        }
    }

    /**
     * Only spaces are removed before padding with underscores and cutting to five characters:
     * "Dallas Yard" gives "Dalla" and "AB" gives "AB___".
     */
    private fun homeTerminalPrefix(): String =
        (fmcsaDataModel.homeTerminal!!.replace(" ", "") + "_____").substring(0, 5)

    private fun writeEnginePowerEvents(): Int {
        // Title lines go through writeLine, so they carry no check value and are not part of the
        // returned total.
        writeLine(arrayOf("CMV Engine Power-Up and Shut Down Activity:"))
        var byteCount = 0

        val assets = fmcsaDataModel.assets!!
        // Copied into a list so that a 1-based CMV position can be mapped back to an element. This
        // relies on assets iterating in the same order as in writeCmvList.
        val assetArray = ArrayList<IAsset>(assets)

        for (he in fmcsaDataModel.historyEntries!!) {
            if (he.eventType.type == 6) {
                // A known asset id maps to its position minus one. An unknown id gives -1,
                // getOrNull returns null, and the name field is formatted from null instead of
                // failing.
                val assetSerialNumber = assetArray.getOrNull(assetIndexes.get(he.assetId)?.minus(1) ?: -1)

                // Timestamps are moved into the report's time zone before being split into a date
                // field and an HHmmss time field, so 2:05:09 PM local time is written as "140509".
                // The same pattern appears in every event section.
                val fields = arrayOf(
                    FieldFormatter.formatValue(he.sequenceNumber),
                    he.eventType.code.toString(),
                    he.timestamp.withZone(fmcsaDataModel.timeZone).toString("MMddyy"),
                    he.timestamp.withZone(fmcsaDataModel.timeZone).toString("HHmmss"),
                    FieldFormatter.formatTotalMiles(he.odometer, false),
                    FieldFormatter.formatTotalEngineHours(he.engineHours, false),
                    FieldFormatter.formatCoordinate(he.latitude, he.locationValid),
                    FieldFormatter.formatCoordinate(he.longitude, he.locationValid),
                    FieldFormatter.formatField(assetSerialNumber?.name),
                    he.serialNumber,
                    FieldFormatter.formatTrailerNumbers(he.trailerNumbers),
                    FieldFormatter.formatNote(he.rawCode)
                )

                // writeRecord appends the fields and returns their check value. The caller then
                // adds a delimiter, the check value and the line end; every record in this class
                // follows these same three steps.
                val bytes = writeRecord(fields)

                outputStringBuilder.append(delimiter)
                appendLength(bytes)
                outputStringBuilder.append(lineEnd)

                byteCount += bytes
            }
        }

        return byteCount
    }

    private fun writeCmvList(): Int {
        writeLine(arrayOf("CMV List:"))
        var byteCount = 0

        var index = 0
        // Positions start at 1 and follow the collection's iteration order.
        for (asset in fmcsaDataModel.assets!!) {
            index++
            val fields = arrayOf(
                index.toString(),
                FieldFormatter.formatField(asset.name),
                asset.serialNumber
            )

            val bytes = writeRecord(fields)

            outputStringBuilder.append(delimiter)
            appendLength(bytes)
            outputStringBuilder.append(lineEnd)

            byteCount += bytes

            // Recorded after the record is written; if two assets share an id, the later position
            // wins.
            assetIndexes.put(asset.id, index)
        }

        return byteCount
    }

    private fun writeEventAnnotations(): Int {
        writeLine(arrayOf("ELD Event Annotations or Comments:"))
        var byteCount = 0

        // Walks indexes rather than items because getResolvedHistory needs the position to search
        // the entries before it.
        for (i in fmcsaDataModel.historyEntries!!.indices) {
            val resolvedHistoryEntry = getResolvedHistory(i)
            // Skips null results, entries whose timestamp is exactly the epoch (0 ms), and types
            // other than 1, 2 and 3.
            var valid = (resolvedHistoryEntry != null) &&
                    (!resolvedHistoryEntry.timestamp.isEqual(DateTime(0L))) &&
                    (resolvedHistoryEntry.eventType.type == 1
                            || resolvedHistoryEntry.eventType.type == 2
                            || resolvedHistoryEntry.eventType.type == 3)

            if (!valid) continue

            val he = resolvedHistoryEntry ?: continue

            // A resolved remark always passes this test, because getResolvedHistory appends " at
            // <time>" to its annotation. Other entries need either a non-blank annotation or both
            // coordinates equal to the no-coordinate value.
            valid = he.annotation.trim().isNotEmpty() ||
                    (he.latitude == DistanceUnits.noCoordinateValue() && he.longitude == DistanceUnits.noCoordinateValue())

            if (!valid) continue

            val fields = arrayOf(
                FieldFormatter.formatValue(he.sequenceNumber),
                he.username,
                FieldFormatter.formatComment(he.annotation),
                he.timestamp.withZone(fmcsaDataModel.timeZone).toString("MMddyy"),
                he.timestamp.withZone(fmcsaDataModel.timeZone).toString("HHmmss"),
                FieldFormatter.formatLocation(he.location)
            )

            val bytes = writeRecord(fields)
            outputStringBuilder.append(delimiter)
            appendLength(bytes)
            outputStringBuilder.append(lineEnd)

            byteCount += bytes
        }

        return byteCount
    }

    private fun writeCertifications(): Int {
        writeLine(arrayOf("Driver's Certification/Recertification Actions:"))
        var byteCount = 0

        for (he in fmcsaDataModel.historyEntries!!) {
            // Type-4 entries without a certification date are skipped, so the !! below cannot
            // fail.
            if (he.eventType.type == 4 &&
                he.certificationDate != null) {
                val assetId = assetIndexes.get(he.assetId, 1)
                // The certified date is formatted in its own zone, unlike the timestamp fields,
                // which are first moved into the report's zone.
                val fields = arrayOf(
                    FieldFormatter.formatValue(he.sequenceNumber),
                    he.certificationNumber.toString(),
                    he.timestamp.withZone(fmcsaDataModel.timeZone).toString("MMddyy"),
                    he.timestamp.withZone(fmcsaDataModel.timeZone).toString("HHmmss"),
                    he.certificationDate!!.toString("MMddyy"),
                    assetId.toString()
                )

                val bytes = writeRecord(fields)
                outputStringBuilder.append(delimiter)
                appendLength(bytes)
                outputStringBuilder.append(lineEnd)

                byteCount += bytes
            }
        }

        return byteCount
    }

    private fun writeEventList(): Int {
        writeLine(arrayOf("ELD Event List:"))
        var byteCount = 0

        for (he in fmcsaDataModel.historyEntries!!) {
            // The parentheses make the epoch check apply to every accepted case: type 1 except
            // remarks, plus types 2 and 3. Remarks are left out here and appear only in the
            // annotation section.
            val valid = !he.timestamp.isEqual(DateTime(0L)) &&
                    (he.eventType.type == 1 &&
                            he.eventType != EventType.Remark ||
                            he.eventType.type == 2 ||
                            he.eventType.type == 3)

            if (!valid) continue

            // Unknown user or asset ids are written as position 1 instead of failing.
            val user = userIndexes.get(he.userId, 1)
            val asset = assetIndexes.get(he.assetId, 1)

            val fields = arrayOf(
                FieldFormatter.formatValue(he.sequenceNumber),
                he.recordStatus.code.toString(),
                he.recordOrigin.code.toString(),
                he.eventType.type.toString(),
                he.eventType.code.toString(),
                he.timestamp.withZone(fmcsaDataModel.timeZone).toString("MMddyy"),
                he.timestamp.withZone(fmcsaDataModel.timeZone).toString("HHmmss"),
                FieldFormatter.formatAccumulatedMiles(he.distanceStart, he.locationValid),
                FieldFormatter.formatElapsedEngineHours(he.distanceEnd, he.locationValid),
                FieldFormatter.formatCoordinate(he.latitude, he.locationValid),
                FieldFormatter.formatCoordinate(he.longitude, he.locationValid),
                FieldFormatter.formatAccumulatedMiles(he.distanceLastGpsKm, false),
                asset.toString(),
                user.toString(),
                if (he.isMalfunctionIndicator) "1" else "0",
                if (he.isDiagnosticIndicator) "1" else "0",
                FieldFormatter.formatCheckValue(he.dataCheck)
            )

            val bytes = writeRecord(fields)
            outputStringBuilder.append(delimiter)
            appendLength(bytes)
            outputStringBuilder.append(lineEnd)

            byteCount += bytes
        }

        return byteCount
    }

    private fun writeUnidentifiedDriverRecords(): Int {
        writeLine(arrayOf("Unidentified Driver Profile Records:"))
        var byteCount = 0

        val size = fmcsaDataModel.logEntries!!.size

        // The power-on entry found is kept across iterations until a power-on entry itself resets it
        var powerOn: IDriverHistory? = null

        for (i in 0 until size) {
            val he = fmcsaDataModel.logEntries[i]

            // With no parentheses, && groups first, so this reads (type 1 and not a remark) or
            // type 2 or type 6. Unlike the event list, there is no epoch-timestamp check.
            val valid =
                he.eventType.type == 1 &&
                        he.eventType != EventType.Remark ||
                        he.eventType.type == 2 ||
                        he.eventType.type == 6

            if (!valid) continue

            // When no power-on entry is held, scans forward from the current index, inclusive, for
            // the first PowerOn or PowerOnRP entry of any validity. If none exists, every later
            // valid entry repeats the scan.
            var ii = i
            while (powerOn == null && ii < size) {
                val `as` = fmcsaDataModel.logEntries[ii++]
                if (`as`.eventType == EventType.PowerOn || `as`.eventType == EventType.PowerOnRP) {
                    powerOn = `as`
                }
            }

            // Because the reset comes after the scan, any power-on entry that is written reports
            // zero distance and zero duration. The next valid entry then scans again from its own
            // index.
            if (he.eventType == EventType.PowerOn || he.eventType == EventType.PowerOnRP) {
                powerOn = null
            }

            var distance = 0.0
            var timeDuration = Duration.ZERO

            if (powerOn != null) {
                // Both values are differences from the held power-on entry: an odometer of 1250.0
                // against a power-on reading of 1200.5 gives 49.5. With no power-on entry held,
                // both stay zero.
                distance = he.odometer - powerOn.odometer
                timeDuration = he.engineHours.minus(powerOn.engineHours)
            }

            val assetId = assetIndexes.get(he.assetId, 1)

            // Coordinates here are always formatted with the valid flag false, whatever
            // locationValid holds.
            val fields = arrayOf(
                FieldFormatter.formatValue(he.sequenceNumber),
                he.recordStatus.code.toString(),
                he.recordOrigin.code.toString(),
                he.eventType.type.toString(),
                he.eventType.code.toString(),
                he.timestamp.withZone(fmcsaDataModel.timeZone).toString("MMddyy"),
                he.timestamp.withZone(fmcsaDataModel.timeZone).toString("HHmmss"),
                FieldFormatter.formatAccumulatedMiles(distance, false),
                FieldFormatter.formatElapsedEngineHours(timeDuration, false),
                FieldFormatter.formatCoordinate(he.latitude, false),
                FieldFormatter.formatCoordinate(he.longitude, false),
                FieldFormatter.formatAccumulatedMiles(he.distanceLastGpsKm, false),
                assetId.toString(),
                FieldFormatter.formatField(he.fromLocation),
                FieldFormatter.formatCheckValue(he.dataCheck)
            )

            val bytes = writeRecord(fields)
            outputStringBuilder.append(delimiter)
            appendLength(bytes)
            outputStringBuilder.append(lineEnd)

            byteCount += bytes
        }

        return byteCount
    }

    private fun writeHeaderSegment(): Int {
        val history = fmcsaDataModel.historyEntries
        writeLine(arrayOf("ELD File Header Segment:"))
        var byteCount = 0

        // A null, empty or whitespace-only trip number adds nothing, since a null result compares
        // unequal to true.
        val hasTrip = fmcsaDataModel.tripNumber?.trim()?.isNotBlank() == true

        // The comma in the ", trip" separator does not survive: writeRecord turns it into a
        // semicolon, so "Yard A" with trip "77" is written as "Yard A; 77".
        val firstHeader = arrayOf(
            fmcsaDataModel.homeTerminal + (if (hasTrip) ", ${fmcsaDataModel.tripNumber!!.trim()}" else ""),
            fmcsaDataModel.vehicleId,
            fmcsaDataModel.odometer,
            fmcsaDataModel.officeAddress,
            fmcsaDataModel.shipmentNumber
        )

        val firstHeaderBytes = writeRecord(firstHeader)

        outputStringBuilder.append(delimiter)
        appendLength(firstHeaderBytes)
        outputStringBuilder.append(lineEnd)

        byteCount += firstHeaderBytes

        var currentUserId: Long = -1

        // The user comes from the first entry, in sorted order, that lists any user ids. If no
        // entry does, the id stays -1 and the name fields stay empty unless some user has that id.
        for (he in history!!) {
            if (he.userIds.isNotEmpty()) {
                currentUserId = he.userIds[0]
                break
            }
        }

        var first = ""
        var middle = ""
        var last = ""

        for (user in fmcsaDataModel.users!!) {
            if (user.id == currentUserId) {
                first = user.middleName
                middle = user.firstName
                last = user.lastName
                break
            }
        }

        val secondHeaderBytes = writeRecord(arrayOf(last, middle, first))

        outputStringBuilder.append(delimiter)
        appendLength(secondHeaderBytes)
        outputStringBuilder.append(lineEnd)

        byteCount += secondHeaderBytes

        val joiner = StringBuilder()

        // A space is added before each later note even when that note is "None" and skipped, so
        // ["A", "None", "B"] builds "A  B" with two inner spaces. The trim removes only outer
        // whitespace and control characters.
        for (note in fmcsaDataModel.notes!!) {
            if (joiner.isNotEmpty()) joiner.append(" ")
            if (note != "None") joiner.append(note)
        }

        val thirdHeaderFields = arrayOf(
            FieldFormatter.formatField(fmcsaDataModel.carrierName),
            fmcsaDataModel.carrierDot,
            FieldFormatter.formatTrailerNumbers(joiner.toString().trim { it <= ' ' })
        )

        val thirdHeaderBytes = writeRecord(thirdHeaderFields)

        outputStringBuilder.append(delimiter)
        appendLength(thirdHeaderBytes)
        outputStringBuilder.append(lineEnd)

        byteCount += thirdHeaderBytes

        // The offset is taken at the current instant, not at the report date, so it follows
        // whatever daylight rule applies now.
        val timezoneOffsetMs = fmcsaDataModel.timeZone!!.getOffset(DateTime.now()).toLong()
        // toHours truncates toward zero, so an offset of -5:30 (-19,800,000 ms) becomes -5 and the
        // half hour is dropped.
        val offsetHours = FieldFormatter.formatValue(TimeUnit.MILLISECONDS.toHours(timezoneOffsetMs))

        val fourthHeaderBytes = writeRecord(
            arrayOf(
                FieldFormatter.formatValue(fmcsaDataModel.driverId),
                fmcsaDataModel.driverName2,
                fmcsaDataModel.shippingId,
                fmcsaDataModel.time!!.toString("HHmmss"),
                offsetHours
            )
        )

        outputStringBuilder.append(delimiter)
        appendLength(fourthHeaderBytes)
        outputStringBuilder.append(lineEnd)

        byteCount += fourthHeaderBytes

        val fifthHeaderBytes = writeRecord(
            arrayOf(
                FieldFormatter.formatNote(fmcsaDataModel.extraNote),
                if (fmcsaDataModel.isExempt) "E" else "0"
            )
        )

        outputStringBuilder.append(delimiter)
        appendLength(fifthHeaderBytes)
        outputStringBuilder.append(lineEnd)

        byteCount += fifthHeaderBytes

        // Coordinates come from the newest entry (the first in sorted order) and are empty when
        // there is no history.
        val lastHistoryEntry = history.firstOrNull()

        // Both coordinates use the first history entry's locationValid flag; an empty history
        // gives two empty fields.
        val latitude =
            if (lastHistoryEntry == null) "" else FieldFormatter.formatCoordinate(
                lastHistoryEntry.latitude,
                lastHistoryEntry.locationValid
            )

        val longitude =
            if (lastHistoryEntry == null) "" else FieldFormatter.formatCoordinate(
                lastHistoryEntry.longitude,
                lastHistoryEntry.locationValid
            )

        var odometerValue = 0.0
        var engineHoursValue = Duration.ZERO

        // Odometer and engine hours come from the first entry that passes the same test as
        // writeEventList. If no entry passes, they stay at 0.0 and zero.
        for (he in history) {
            val valid = !he.timestamp.isEqual(DateTime(0L)) &&
                    (he.eventType.type == 1 &&
                            he.eventType != EventType.Remark ||
                            he.eventType.type == 2 ||
                            he.eventType.type == 3)

            if (valid) {
                engineHoursValue = he.engineHours
                odometerValue = he.odometer
                break
            }
        }

        // The second use of reportDate needs no !! because the first one smart-casts it. A null
        // report date throws here, after the earlier header records are already in the builder.
        val sixthHeaderBytes = writeRecord(
            arrayOf(
                fmcsaDataModel.reportDate!!.withZone(fmcsaDataModel.timeZone).toString("MMddyy"),
                fmcsaDataModel.reportDate.withZone(fmcsaDataModel.timeZone).toString("HHmmss"),
                latitude,
                longitude,
                FieldFormatter.formatTotalMiles(odometerValue, false),
                FieldFormatter.formatTotalEngineHours(engineHoursValue, false)
            )
        )

        outputStringBuilder.append(delimiter)
        appendLength(sixthHeaderBytes)
        outputStringBuilder.append(lineEnd)

        byteCount += sixthHeaderBytes

        val seventhHeaderBytes = writeRecord(
            arrayOf(
                fmcsaDataModel.eldSerial,
                fmcsaDataModel.eldVersion,
                fmcsaDataModel.eldId,
                FieldFormatter.formatComment(fmcsaDataModel.remark)
            )
        )

        outputStringBuilder.append(delimiter)
        appendLength(seventhHeaderBytes)
        outputStringBuilder.append(lineEnd)

        byteCount += seventhHeaderBytes

        return byteCount
    }

    private fun writeLoginLogoutReport(): Int {
        writeLine(arrayOf("ELD Login/Logout Report:"))
        var byteCount = 0

        for (he in fmcsaDataModel.historyEntries!!) {
            // Only type-5 entries are listed.
            if (he.eventType.type != 5) continue

            val bytes = writeRecord(
                arrayOf(
                    FieldFormatter.formatValue(he.sequenceNumber),
                    he.eventType.code.toString(),
                    he.username,
                    he.timestamp.withZone(fmcsaDataModel.timeZone).toString("MMddyy"),
                    he.timestamp.withZone(fmcsaDataModel.timeZone).toString("HHmmss"),
                    FieldFormatter.formatTotalMiles(he.odometer, he.locationValid),
                    FieldFormatter.formatTotalEngineHours(he.engineHours, he.locationValid)
                )
            )

            outputStringBuilder.append(delimiter)
            appendLength(bytes)
            outputStringBuilder.append(lineEnd)

            byteCount += bytes
        }

        return byteCount
    }

    private fun writeMalfunctionEvents(): Int {
        writeLine(arrayOf("Malfunctions and Data Diagnostic Events:"))
        var byteCount = 0

        for (he in fmcsaDataModel.historyEntries!!) {
            val ut = he.eventType
            // Only type-7 entries are listed; their event type also supplies the diagnostic code
            // written in the third field.
            if (ut.type != 7) continue

            // Unknown asset ids are written as position 1.
            val assetId = assetIndexes.get(he.assetId, 1)

            val bytes = writeRecord(
                arrayOf(
                    FieldFormatter.formatValue(he.sequenceNumber),
                    ut.code.toString(),
                    ut.malDiagCode.toString(),
                    he.timestamp.withZone(fmcsaDataModel.timeZone).toString("MMddyy"),
                    he.timestamp.withZone(fmcsaDataModel.timeZone).toString("HHmmss"),
                    FieldFormatter.formatTotalMiles(he.odometer, he.locationValid),
                    FieldFormatter.formatTotalEngineHours(he.engineHours, he.locationValid),
                    assetId.toString()
                )
            )

            outputStringBuilder.append(delimiter)
            appendLength(bytes)
            outputStringBuilder.append(lineEnd)

            byteCount += bytes
        }

        return byteCount
    }

    private fun writeUserList(): Int {
        writeLine(arrayOf("User List:"))
        var byteCount = 0

        var index = 0
        // Positions start at 1 and follow the users collection's order; writeEventList looks users
        // up by these numbers.
        for (user in fmcsaDataModel.users!!) {
            index++

            val bytes = writeRecord(
                arrayOf(
                    index.toString(),
                    FieldFormatter.formatValue(user.username),
                    user.lastName,
                    user.firstName
                )
            )

            outputStringBuilder.append(delimiter)
            appendLength(bytes)
            outputStringBuilder.append(lineEnd)

            byteCount += bytes

            // Recorded after the record is written; a repeated user id keeps the later position.
            userIndexes.put(user.id, index)
        }

        return byteCount
    }

    private fun stripDiacriticalMarks(string: String): String {
        // NFD splits accented letters into a base letter plus combining marks, which the regex
        // then deletes, so "é" becomes "e".
        val normalizedString = Normalizer.normalize(string, Normalizer.Form.NFD)
        var stripped = normalizedString.replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")

        // These letters have no decomposition, so NFD leaves them whole. "Łódź" becomes "Łodz"
        // after the regex and "Lodz" after this table. Letters in neither group are left in place
        // and become the encoder's replacement in writeTo.
        val manualReplacements = mapOf(
            "ø" to "o", "Ø" to "O",
            "œ" to "oe", "Œ" to "OE",
            "æ" to "ae", "Æ" to "AE",
            "ł" to "l", "Ł" to "L",
            "ß" to "ss"
        )

        for ((char, replaceWith) in manualReplacements) {
            stripped = stripped.replace(char, replaceWith)
        }

        return stripped
    }

    /**
     * Null becomes an empty field and every comma becomes a semicolon, so field text can never add
     * delimiters to a record.
     */
    private fun escapeCommas(string: String?): String = string?.replace(",", ";") ?: ""

    // A remark takes the sequence number and time of the next active duty status change after it
    private fun getResolvedHistory(i: Int): IDriverHistory? {
        val historyList = fmcsaDataModel.historyEntries!!
        // Works on a copy, so the annotation, sequence number and time changes below leave the
        // report's list untouched.
        val he = historyList[i].copy()

        if (he.eventType != EventType.Remark) {
            return he
        }

        var resolvedHistoryEntry: IDriverHistory? = null

        // The list is sorted newest first, so later entries stand before i; the nearest is
        // searched first. Type-1 entries whose status is not Active are passed over.
        for (item in historyList.subList(0, i).asReversed()) {
            val ut = item.eventType
            val valid = ut.type == 1 &&
                    ut != EventType.Remark &&
                    item.recordStatus == RecordStatus.Active

            if (valid) {
                resolvedHistoryEntry = item
                break
            }
        }

        if (resolvedHistoryEntry != null) {
            val r = resolvedHistoryEntry
            // The remark's own time is formatted before its fields are replaced, and that time is
            // what ends up in the annotation text.
            val time = TimeFormatter.instance.formatTime(he.timestamp, false)

            he.annotation += " at $time"
            he.sequenceNumber = r.sequenceNumber
            // Only eventTime is replaced; timestamp still holds the remark's own time, and that is
            // the value writeEventAnnotations prints.
            he.eventTime = r.timestamp
        } else {
            // A remark with no matching entry returns null, and writeEventAnnotations skips it.
            return null
        }

        return he
    }

    private fun appendLength(bytes: Int) {
        // Written after the delimiter the caller appends, as the record's last field.
        outputStringBuilder.append(FieldFormatter.formatCheckValue(bytes))
    }

    // Writes the fields and returns the record's check value
    private fun writeRecord(fields: Array<out String?>): Int {
        var byteCount = 0

        // Fields are joined by the delimiter with none after the last one; the caller adds the
        // delimiter that precedes the check value.
        for (i in fields.indices) {
            if (i != 0) outputStringBuilder.append(delimiter)
            // Commas are replaced first, then diacritics stripped, and the checksum is taken over
            // that same text, so the check value matches the characters written.
            val escapedValue = stripDiacriticalMarks(escapeCommas(fields[i]))
            outputStringBuilder.append(escapedValue)
            byteCount += checksum.sumChars(escapedValue)
        }

        // Each section method adds these returned values into its total.
        return checksum.rotateMixPublic(byteCount)
    }

    /**
     * Used for section titles: commas are replaced, but accents are not stripped and nothing goes
     * into the checksum.
     */
    private fun writeLine(fields: Array<out String?>) {
        for (i in fields.indices) {
            if (i != 0) outputStringBuilder.append(delimiter)
            outputStringBuilder.append(escapeCommas(fields[i]))
        }

        outputStringBuilder.append(lineEnd)
    }

    private fun writeEndOfFile(totalBytes: Int) {
        writeLine(arrayOf("End of File:"))
        // Mixed from the sum of record check values only; section titles and the end line itself
        // are not part of it.
        outputStringBuilder.append(FieldFormatter.formatField(checksum.mixWord(totalBytes)))
        outputStringBuilder.append(lineEnd)
    }

    fun writeTo(outputStream: OutputStream) {
        // The whole document is built in memory before anything is written; see charsetName for
        // what happens to non-ASCII characters.
        val writer = BufferedWriter(OutputStreamWriter(outputStream, Charset.forName(charsetName)))
        writer.write(buildOutput())
        writer.flush()
        // Closing the writer also closes the caller's stream.
        writer.close()
    }

}
