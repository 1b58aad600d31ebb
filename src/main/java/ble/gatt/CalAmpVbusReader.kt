/*
 * Reads vehicle-bus text from a stream connection and turns it into a VbusData. The text holds
 * bracketed packets of "key:value" fields separated by ';'. For a CALAMP_SERIAL device, a
 * ReaderThread copies stream bytes into a 64 KiB ring buffer, and each isDataComplete call drains
 * up to 300 bytes of it through readFromBuffer. Any other device has one newline-ended line read
 * straight from the stream. loadRequiredVars maps the fields onto VbusData keys, and
 * isDataComplete converts each one with the parse helpers. ringBuffer, readPos, writePos and
 * available are shared between the caller's thread and ReaderThread, with ringBuffer as the lock.
 */
package ble.gatt

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import app.bluetooth.StatusCallback
import app.crash.ErrorLogger
import app.transport.stream.Connection
import com.solnonia.vtlib.exceptions.VtInvalidVbusDataException
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusDevice
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import io.reactivex.Observer
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.HashMap
import java.util.regex.Pattern
import org.joda.time.DateTime
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Every constructor argument is passed to VbusStreamReader; streamAdapter is also kept here so
 * this class can write the serial configuration and read the stream itself.
 */
class CalAmpVbusReader(
    appContext: Context, devicePreferences: VtDevicePreferences, userSession: IUserSession, workerHandler: Handler,
    selectedVehicle: VbusVehicle, managerName: String, private val streamAdapter: Connection, vbusCachedDataObserver: Observer<VbusData>,
    vbusDataObserver: Observer<VbusData>, errorHandler: StatusCallback
) : VbusStreamReader(
    appContext, devicePreferences, userSession, workerHandler, selectedVehicle, managerName,
    streamAdapter, vbusCachedDataObserver, vbusDataObserver, errorHandler
) {

    /**
     * Log tag used for every error and debug message in this class.
     */
    private val tag3 = CalAmpVbusReader::class.java.simpleName
    /**
     * Stays null until the first isDataComplete call on a CALAMP_SERIAL device creates and starts
     * the thread; dispose interrupts it.
     */
    private var readerThread: ReaderThread?

    // Create input buffer to hold partial message data
    private val ringBufferCapacity = 64 * 1024
    /**
     * readPos is moved only on the caller's thread (advanced by readFromBuffer, moved back over a
     * cut-off packet by loadRequiredVars), and writePos only by ReaderThread; both threads write
     * available.
     */
    private var readPos = 0
    /**
     * Both positions wrap to 0 at ringBufferCapacity, and the unread bytes run from readPos up to
     * writePos.
     */
    private var writePos = 0
    /**
     * Holds the raw serial bytes and doubles as the monitor that guards changes to readPos and
     * available.
     */
    private val ringBuffer = ByteArray(ringBufferCapacity)
    /**
     * Count of unread bytes. ReaderThread recomputes it from the two positions, and readFromBuffer
     * and loadRequiredVars adjust it by hand.
     */
    private var available = 0
    /**
     * Result of the last stream read; only ReaderThread uses it.
     */
    private var bytesRead = 0
    /**
     * Scratch space for one stream read. Its size also sets how much free room ReaderThread waits
     * for before reading.
     */
    private val readChunk = ByteArray(1024)

    /**
     * readerThread has no initializer, so it is set to null here and created later, on demand.
     */
    init {
        readerThread = null
    }

    /**
     * For a CALAMP_SERIAL device, writes an 8-byte serial-port setup command to the connection;
     * other devices get nothing.
     */
    override fun calculateEngineHours() {
        if (vehicle.getVbusDeviceInfo().getVbusDevice() == VbusDevice.CALAMP_SERIAL) {
            val config4230Cmd = ByteArray(8)
            //configure speed to 115200 baud
            config4230Cmd[0] = 0x00
            // Bytes 0 to 3 hold the baud rate, least significant byte first: 0x00 + 0xC2·256 +
            // 0x01·65536 = 115200.
            config4230Cmd[1] = 0xC2.toByte()
            config4230Cmd[2] = 0x01
            config4230Cmd[3] = 0x00
            //specify 8 bit word length
            config4230Cmd[4] = 0x08
            //specify 1 stop bit
            config4230Cmd[5] = 0x01
            //using 0 for parity, and handshake bits
            config4230Cmd[6] = 0x00
            config4230Cmd[7] = 0x00

            var writer: OutputStream
            try {
                // The command is written once, with no reply read back. A write failure is only
                // logged, so callers never see it.
                writer = streamAdapter.outputStream
                writer.write(config4230Cmd, 0, 8)
            } catch (e: IOException) {
                Log.e(tag3, "Could not configure 4230 for hardwired connection")
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Could not configure 4230 for hardwired connection")
                }
            }
        }
    }

    // Example input: 8000
    // Example output: (8000 * 3600) / 100000 = 288.0 kph.
    private fun parseSpeed(value: String): Double {
        return ((value.toDouble() * 3600) / 100000)
    }

    // Example input: 340692024
    // Example output: 34.0692024
    private fun parseCoordinate(value: String): Double? {
        // A value of exactly zero means no position and gives null, which clears the coordinate
        // field in isDataComplete.
        val coordinate = value.toDouble()
        if (coordinate == 0.0) {
            return null
        }
        // Values already in degrees (at most 180 either way) pass through unchanged. Larger values
        // are taken as degrees times 10^7, so -1180692024 becomes -118.0692024.
        return if (abs(coordinate) <= 180) {
            coordinate
        } else {
            coordinate / 10000000
        }
    }

    // Example input: 2017-01-05T12:30:40Z
    private fun parseTimestamp(value: String): DateTime {
        // The only input that reaches this comes from loadRequiredVars, which stores
        // DateTime.toString() output, so the text is always in ISO form.
        return DateTime.parse(value)
    }

    // Divide by 20.
    // Example input: 157061
    // Example output: 7853.05
    private fun parseEngineHours(value: String): Double {
        return value.toDouble() / 20
    }

    // Example input: 7030
    // Example output: 703.0
    private fun parseEngineRpm(value: String): Double {
        return value.toDouble() / 10
    }

    // Rounds the heading to the nearest whole value.
    private fun parseHeading(value: String): Int {
        val heading = value.toDouble()
        // Rounds half up, so 359.6 gives 360 and 12.5 gives 13.
        return heading.roundToInt()
    }

    // Divide by 1000.
    // Example input: 6695234
    // Example output: 6695.234
    private fun parseOdometer(value: String): Double {
        return value.toDouble() / 1000
    }

    // Example input: 3785.41
    // Example output: 1.0
    private fun parseFuelUsed(value: String): Double {
        return value.toDouble() / 3785.41
    }

    // Example input: 100
    // Example output: 6.25
    private fun parseCoolantTemp(value: String): Double {
        return value.toDouble() / 16
    }


    /**
     * Copies up to desiredLength unread bytes from the ring buffer into outputBuffer, starting at
     * index 0, and reports the count in actualLength[0]. Returns 0 when bytes were copied, and 1
     * when desiredLength is below 1 or nothing is buffered. outputBuffer must hold at least
     * desiredLength bytes.
     */
    private fun readFromBuffer(desiredLength: Int, outputBuffer: ByteArray, actualLength: IntArray): Byte {
        try {
            // Each call first waits one second, which gives ReaderThread time to gather more input
            // before draining. An interrupt only re-sets the flag and the read still goes ahead.
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            e.printStackTrace()
        }

        val status: Byte

        // The check on available is made outside the lock. A byte count that rises later is simply
        // picked up on the next call.
        if (desiredLength < 1 || available == 0) {
            status = 1
            actualLength[0] = 0
            return status
        }

        status = 0
        // The count is taken and readPos advanced under the lock, so ReaderThread's recomputation
        // of available sees a consistent pair.
        synchronized(ringBuffer) {
            val toRead = min(desiredLength, this.available)
            available -= toRead
            actualLength[0] = toRead

            // The index wraps at the buffer end. With readPos 65530 and toRead 10, indices 65530
            // to 65535 and then 0 to 3 are copied, leaving readPos at 4.
            for (i in 0 until toRead) {
                outputBuffer[i] = ringBuffer[readPos]
                readPos += 1
                readPos %= ringBufferCapacity
            }
        }

        return status
    }

    /**
     * Fills vbusData in place from one batch of parsed fields. Every field is converted on its
     * own: a missing key leaves the current value, and a NumberFormatException is logged and also
     * leaves it. Fields that get a value also get their own timestamp, set to now. An IOException
     * or VtInvalidVbusDataException from loadRequiredVars propagates, with only the timestamp
     * changed.
     */
    @Throws(IOException::class)
    override fun isDataComplete(vbusData: VbusData) {
        // Holds the same object the caller passed, so every assignment below changes the caller's
        // VbusData.
        var newVbusData = vbusData

        if (vehicle.getVbusDeviceInfo().getVbusDevice() == VbusDevice.CALAMP_SERIAL) {
            // Starts the ring-buffer feeder on the first call only. Later calls reuse the thread
            // even after dispose has interrupted it.
            if (readerThread == null) {
                val instream = streamAdapter.inputStream
                readerThread = ReaderThread(instream)
                readerThread!!.start()
            }
        }

        // stamp with the current time
        newVbusData.timestamp = DateTime.now()

        // For CALAMP_SERIAL this blocks at least one second, inside readFromBuffer.
        val vbusVar = loadRequiredVars()

        // A blank serial never overwrites a serial already held.
        if (!TextUtils.isEmpty(vbusVar[VbusData.VBUS_SERIAL])) {
            newVbusData.serial = vbusVar[VbusData.VBUS_SERIAL]
        }

        // The blocks below repeat one pattern. Only a NumberFormatException is caught, so any
        // other exception from a parse helper leaves this method.
        if (vbusVar[VbusData.VBUS_ENG_RPM] != null) {
            try {
                newVbusData.engineRpm = parseEngineRpm(vbusVar[VbusData.VBUS_ENG_RPM]!!)
                // set date that this data became valid
                newVbusData.engineRpmTimestamp = DateTime.now()
            } catch (nfe: NumberFormatException) {
                Log.e(tag3, "Bad Vbus Data VBUS_ENG_RPM " + vbusVar[VbusData.VBUS_ENG_RPM])
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Bad Vbus Data VBUS_ENG_RPM " + vbusVar[VbusData.VBUS_ENG_RPM])
                }
            }
        }

        if (vbusVar[VbusData.VBUS_ENG_TOTAL_HOURS] != null) {
            try {
                newVbusData.engineHours = parseEngineHours(vbusVar[VbusData.VBUS_ENG_TOTAL_HOURS]!!)
                // set date that this data became valid
                newVbusData.engineHoursTimestamp = DateTime.now()
            } catch (nfe: NumberFormatException) {
                Log.e(tag3, "Bad Vbus Data VBUS_ENG_TOTAL_HOURS " + vbusVar[VbusData.VBUS_ENG_TOTAL_HOURS])
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Bad Vbus Data VBUS_ENG_TOTAL_HOURS " + vbusVar[VbusData.VBUS_ENG_TOTAL_HOURS])
                }
            }
        }

        if (vbusVar[VbusData.VBUS_HEADING] != null) {
            try {
                newVbusData.heading = parseHeading(vbusVar[VbusData.VBUS_HEADING]!!)
            } catch (nfe: NumberFormatException) {
                Log.e(tag3, "Bad Vbus Data VBUS_HEADING " + vbusVar[VbusData.VBUS_HEADING])
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Bad Vbus Data VBUS_HEADING " + vbusVar[VbusData.VBUS_HEADING])
                }
            }

        }

        // Latitude and longitude share positionTimestamp, so whichever is parsed last sets it. A
        // zero coordinate still updates the timestamp while setting the value to null.
        if (vbusVar[VbusData.VBUS_LATITUDE] != null) {
            try {
                newVbusData.latitude = parseCoordinate(vbusVar[VbusData.VBUS_LATITUDE]!!)
                // set date that this data became valid
                newVbusData.positionTimestamp = DateTime.now()
            } catch (nfe: NumberFormatException) {
                Log.e(tag3, "Bad Vbus Data VBUS_LATITUDE " + vbusVar[VbusData.VBUS_LATITUDE])
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Bad Vbus Data VBUS_LATITUDE " + vbusVar[VbusData.VBUS_LATITUDE])
                }
            }

        }

        if (vbusVar[VbusData.VBUS_LONGITUDE] != null) {
            try {
                newVbusData.longitude = parseCoordinate(vbusVar[VbusData.VBUS_LONGITUDE]!!)
                // set date that this data became valid
                newVbusData.positionTimestamp = DateTime.now()
            } catch (nfe: NumberFormatException) {
                Log.e(tag3, "Bad Vbus Data VBUS_LONGITUDE " + vbusVar[VbusData.VBUS_LONGITUDE])
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Bad Vbus Data VBUS_LONGITUDE " + vbusVar[VbusData.VBUS_LONGITUDE])
                }
            }

        }

        if (vbusVar[VbusData.VBUS_ODOMETER_KM] != null) {
            try {
                newVbusData.odometerKm = parseOdometer(vbusVar[VbusData.VBUS_ODOMETER_KM]!!)
                // set date that this data became valid
                newVbusData.odometerTimestamp = DateTime.now()
            } catch (nfe: NumberFormatException) {
                Log.e(tag3, "Bad Vbus Data VBUS_ODOMETER_KM " + vbusVar[VbusData.VBUS_ODOMETER_KM])
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Bad Vbus Data VBUS_ODOMETER_KM " + vbusVar[VbusData.VBUS_ODOMETER_KM])
                }
            }

        }

        if (vbusVar[VbusData.VBUS_VEHICLE_SPEED_KPH] != null) {
            try {
                newVbusData.speedKph = parseSpeed(vbusVar[VbusData.VBUS_VEHICLE_SPEED_KPH]!!)
                newVbusData.speedTimestamp = DateTime.now()
            } catch (nfe: NumberFormatException) {
                Log.e(tag3, "Bad Vbus Data VBUS_VEHICLE_SPEED_KPH " + vbusVar[VbusData.VBUS_VEHICLE_SPEED_KPH])
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Bad Vbus Data VBUS_VEHICLE_SPEED_KPH " + vbusVar[VbusData.VBUS_VEHICLE_SPEED_KPH])
                }
            }

        }

        if (vbusVar[VbusData.VBUS_PARKING_BRAKE] != null) {
            try {
                newVbusData.parkingBrake = Integer.parseInt(vbusVar[VbusData.VBUS_PARKING_BRAKE])
            } catch (nfe: NumberFormatException) {
                Log.e(tag3, "Bad Vbus Data VBUS_PARKING_BRAKE " + vbusVar[VbusData.VBUS_PARKING_BRAKE])
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Bad Vbus Data VBUS_PARKING_BRAKE " + vbusVar[VbusData.VBUS_PARKING_BRAKE])
                }
            }

        }

        // A device-supplied time replaces the local DateTime.now() stamp set at the top.
        if (vbusVar[VbusData.VBUS_TIMESTAMP] != null) {
            try {
                newVbusData.timestamp = parseTimestamp(vbusVar[VbusData.VBUS_TIMESTAMP]!!)
            } catch (nfe: NumberFormatException) {
                Log.e(tag3, "Bad Vbus Data VBUS_TIMESTAMP " + vbusVar[VbusData.VBUS_TIMESTAMP])
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Bad Vbus Data VBUS_TIMESTAMP " + vbusVar[VbusData.VBUS_TIMESTAMP])
                }
            }

        }

        // The VIN is taken as sent, without checks.
        if (vbusVar[VbusData.VBUS_VIN] != null) {
            newVbusData.vin = vbusVar[VbusData.VBUS_VIN]!!
        }

        if (vbusVar[VbusData.VBUS_TRANS_GEAR] != null) {
            try {
                newVbusData.transGear = Integer.parseInt(vbusVar[VbusData.VBUS_TRANS_GEAR])
            } catch (nfe: NumberFormatException) {
                Log.e(tag3, "Bad Vbus Data VBUS_TRANS_GEAR " + vbusVar[VbusData.VBUS_TRANS_GEAR])
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Bad Vbus Data VBUS_TRANS_GEAR " + vbusVar[VbusData.VBUS_TRANS_GEAR])
                }
            }

        }

        if (vbusVar[VbusData.VBUS_ENG_COOLANT_TEMP] != null) {
            try {
                newVbusData.engineCoolantTemp = parseCoolantTemp(vbusVar[VbusData.VBUS_ENG_COOLANT_TEMP]!!)
            } catch (nfe: NumberFormatException) {
                Log.e(tag3, "Bad Vbus Data VBUS_ENG_COOLANT_TEMP " + vbusVar[VbusData.VBUS_ENG_COOLANT_TEMP])
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Bad Vbus Data VBUS_ENG_COOLANT_TEMP " + vbusVar[VbusData.VBUS_ENG_COOLANT_TEMP])
                }
            }

        }

        if (vbusVar[VbusData.VBUS_FUEL_USED] != null) {
            try {
                newVbusData.fuelUsed = parseFuelUsed(vbusVar[VbusData.VBUS_FUEL_USED]!!)
            } catch (nfe: NumberFormatException) {
                Log.e(tag3, "Bad Vbus Data VBUS_FUEL_USED " + vbusVar[VbusData.VBUS_FUEL_USED])
                if (devicePrefs.isDebugMode) {
                    ErrorLogger.logMessage(tag3, "Bad Vbus Data VBUS_FUEL_USED " + vbusVar[VbusData.VBUS_FUEL_USED])
                }
            }

        }

        Log.d(tag3, "Completed VbusData population")

        // On an "IGOFF" event, speed and RPM are forced to 0. Engine hours and odometer, with
        // their timestamps, are copied from lastVbusData, which replaces any values this batch
        // parsed for them.
        if (vbusVar["EVENT_TYPE"] != null && vbusVar["EVENT_TYPE"] == "IGOFF") {
            //keep previous engine hours and odometer rather than using 0
            val previousVbusData = lastVbusData
            newVbusData.speedKph = 0.0
            newVbusData.speedTimestamp = DateTime.now()
            newVbusData.engineRpm = 0.0
            newVbusData.engineRpmTimestamp = DateTime.now()
            newVbusData.engineHours = previousVbusData.engineHours
            newVbusData.engineHoursTimestamp = previousVbusData.engineHoursTimestamp
            newVbusData.odometerKm = previousVbusData.odometerKm
            newVbusData.odometerTimestamp = previousVbusData.odometerTimestamp
        }
    }

    /**
     * Reads one batch of input and returns a map from VbusData key names (plus "VBUS_RAW_DATA",
     * "MESSAGE_TYPE" and "EVENT_TYPE") to raw string values. When the same key appears in several
     * packets, the last one wins. A packet with fewer than two fields throws
     * VtInvalidVbusDataException and discards everything collected so far.
     */
    @Throws(IOException::class)
    private fun loadRequiredVars(): Map<String, String> {
        val keyValuePairs = HashMap<String, String>()

        val inputStream = streamAdapter.inputStream

        val combinedString: String
        val packetStrings = ArrayList<String>()
        // Sized well above the 300-byte request, so a single readFromBuffer call always fits.
        val rb = ByteArray(4096)

        if (vehicle.getVbusDeviceInfo().getVbusDevice() == VbusDevice.CALAMP_SERIAL) {
            val byteSb = StringBuilder()
            val read = IntArray(1)
            // Anything other than a successful read yields an empty string, which produces a map
            // holding only VBUS_RAW_DATA.
            if (readFromBuffer(300, rb, read) == 0.toByte() && read[0] > 0) {
                val validRb = rb.sliceArray(0..(read[0] - 1))
                for (b in validRb) {
                    // Each byte becomes one char by its numeric value, so only single-byte text is
                    // rebuilt faithfully.
                    byteSb.append(b.toChar())
                }
                combinedString = byteSb.toString();
                // A packet cut off by the end of this read goes back to the ring buffer, so the
                // next read takes it whole with the rest of it.
                val cut = combinedString.lastIndexOf('[')
                val cutLength = combinedString.length - cut
                // Example: a 300-byte read ending in "...][LA:3406" has its last '[' at 293 with
                // no ']' after it, so cutLength is 7. readPos goes back 7 bytes and available
                // grows by 7, and the next call starts at that '['. When the open packet fills all
                // 300 bytes (cut 0), nothing is pushed back.
                if (cut >= 0 && combinedString.indexOf(']', cut) < 0 && cutLength < 300) {
                    synchronized(ringBuffer) {
                        // Adding the capacity before the modulo keeps the index non-negative:
                        // readPos 3 with cutLength 7 becomes 65532.
                        readPos = (readPos - cutLength + ringBufferCapacity) % ringBufferCapacity
                        available += cutLength
                    }
                }
            }
            else combinedString = ""
        } else {
            // This path blocks on the connection's stream until a newline or end of stream, with
            // no ring buffer or sleep.
            combinedString = readLine(inputStream);
        }

        // The raw text is recorded before any repair, and it includes the cut-off tail that was
        // pushed back.
        keyValuePairs.put("VBUS_RAW_DATA", combinedString)

        var packet: String? = combinedString


        // Text that has a closing ']' but no '[' is repaired by starting a packet at the first
        // "LA". For example, "12;LA:340692024;LO:5]" becomes "[LA:340692024;LO:5]", and anything
        // before "LA" is dropped.
        if (!TextUtils.isEmpty(packet) && !packet!!.contains("[") && packet!!.contains("LA") && packet!!.contains("]")) {
            packet = "[" + packet.substring(packet!!.indexOf("LA"))
        }

        // Extract the bracketed packets from the combined string
        if (!TextUtils.isEmpty(packet)) {
            // The non-greedy group captures the text between each '[' and the nearest ']'. Text
            // outside brackets, and a final '[' with no ']', are ignored.
            val p = Pattern.compile("\\[(.*?)\\]")
            val m = p.matcher(packet)
            while (m.find()) {
                packetStrings.add(m.group(1))
            }
        }

        // Trailing empty fields are removed before counting, so "[S:1;]" has one field and throws.
        for (entry in packetStrings) {

            val rawFields = entry.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            if (rawFields.size < 2) {
                throw VtInvalidVbusDataException("Invalid CalAmp data string (\"$entry\")")
            }

            for (keyValueStr in rawFields) {

                val fields = keyValueStr.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                // A field is accepted only as exactly "key:value", or as "T:hh:mm:ss" with four
                // parts. Keys match regardless of case, and unknown keys are skipped. Any other
                // shape, such as a value containing ':', is logged and skipped while the rest of
                // the packet is still read.
                if (fields.size == 2 || fields.size == 4 && fields[0].equals("T", ignoreCase = true)) {

                    // Get the key from the first index
                    val keyIndicator = fields[0]

                    // Get the value from the second index
                    val value = fields[1]

                    // Set the values for the required pairs
                    when (keyIndicator.toUpperCase()) {
                        "S" -> keyValuePairs[VbusData.VBUS_SERIAL] = value
                        "OD" -> keyValuePairs[VbusData.VBUS_ODOMETER_KM] = value
                        "ES" -> keyValuePairs[VbusData.VBUS_ENG_RPM] = value
                        "EH" -> keyValuePairs[VbusData.VBUS_ENG_TOTAL_HOURS] = value
                        "GH" -> keyValuePairs[VbusData.VBUS_HEADING] = value
                        "VS" -> keyValuePairs[VbusData.VBUS_VEHICLE_SPEED_KPH] = value
                        "TG" -> keyValuePairs[VbusData.VBUS_TRANS_GEAR] = value
                        "VIN" -> keyValuePairs[VbusData.VBUS_VIN] = value
                        "ECT" -> keyValuePairs[VbusData.VBUS_ENG_COOLANT_TEMP] = value
                        "LA" -> keyValuePairs[VbusData.VBUS_LATITUDE] = value
                        "LO" -> keyValuePairs[VbusData.VBUS_LONGITUDE] = value
                        "TF" -> keyValuePairs[VbusData.VBUS_FUEL_USED] = value
                        "I" -> keyValuePairs["MESSAGE_TYPE"] = value
                        "E" -> keyValuePairs["EVENT_TYPE"] = value
                        "T" -> if (fields.size == 2) {
                            try {
                                // A two-part T value is seconds since the epoch, so "T:60" becomes
                                // 60000 ms past the epoch in the default time zone. The value is
                                // stored as ISO text for parseTimestamp.
                                val dateTime = DateTime(1000 * fields[1].toLong())
                                keyValuePairs[VbusData.VBUS_TIMESTAMP] = dateTime.toString()
                            } catch (e: NumberFormatException) {
                                val errorMessage = "Case T fields.length == 2 fields[1]: " + fields[1]
                                Log.e(tag3, errorMessage)
                                if (devicePrefs.isDebugMode) {
                                    ErrorLogger.logMessage(tag3, errorMessage)
                                }
                            }
                        } else if (fields.size == 4) {
                            try {
                                val now = DateTime.now()
                                val hour = Integer.parseInt(fields[1])
                                val minute = Integer.parseInt(fields[2])
                                val second = Integer.parseInt(fields[3])
                                // A time-of-day T value is placed on today's local date. For
                                // example, "T:12:30:40" gives today at 12:30:40 in the default
                                // zone.
                                val dateTime = DateTime(now.year, now.monthOfYear, now.dayOfMonth, hour, minute, second)
                                keyValuePairs[VbusData.VBUS_TIMESTAMP] = dateTime.toString()
                            } catch (e: NumberFormatException) {
                                val errorMessage = "Case T fields.length == 4 fields[1]: " + fields[1]
                                Log.e(tag3, errorMessage)
                                if (devicePrefs.isDebugMode) {
                                    ErrorLogger.logMessage(tag3, errorMessage)
                                }
                            }
                        }
                    }
                } else {
                    // Only the whole packet text is logged here, not the field that was rejected.
                    Log.e("Invalid CalAmp data", entry)
                }
            }// loop over key:value strings separated by ;
        }// loop over bracketed entries
        return keyValuePairs
    }

    /**
     * Reads single bytes until '\n' or the end of stream. The newline is dropped and '\r' is kept.
     * An empty string results when the stream is already at its end or the line is blank.
     */
    @Throws(IOException::class)
    private fun readLine(inStream: InputStream): String {
        val rb = StringBuilder()
        var bw: Byte
        var bRead: Int

        while (true) {
            bRead = inStream.read()
            bw = bRead.toByte()
            val chr = bw.toChar();

            // read() returns -1 at end of stream, and the loop exits on that value.
            if (bw.toInt() != -1) {
                if (chr != '\n') {
                    rb.append(chr)
                    continue
                }
            }

            break
        }
        return rb.toString()
    }

    /**
     * Only the CALAMP_SERIAL path ever creates a reader thread, so only that path needs an
     * interrupt before the base class tears down.
     */
    override fun dispose() {
        if (vehicle.getVbusDeviceInfo().getVbusDevice() == VbusDevice.CALAMP_SERIAL) {
            readerThread?.interrupt()
        }
        super.dispose()
    }

    // Continuously copies the serial input into the ring buffer
    private inner class ReaderThread (private val stream: InputStream): Thread() {

        /**
         * Runs at the highest thread priority, so that serial input is drained promptly.
         */
        init {
            priority = Thread.MAX_PRIORITY
        }

        /**
         * Loops until interrupted. It waits for free room, reads up to one chunk from the stream,
         * copies it in at writePos, then recomputes available.
         */
        override fun run() {

            while (true) {

                // The interrupt flag is checked once per loop. A thread blocked inside stream.read
                // only sees it after that read returns.
                if (Thread.currentThread().isInterrupted) {
                    break
                }

                // Waits until at least one full chunk (1024 bytes) is free, so a read never writes
                // over unread bytes. The wait starts once available passes 64512.
                while (available > ringBufferCapacity - readChunk.size) {
                    try {
                        sleep(50)
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                        Log.e("", "ReaderThread interrupted")
                        return
                    }

                }

                try {
                    bytesRead = stream.read(readChunk, 0, 1024)

                    if (bytesRead > 0) {
                        // The bytes are written into the buffer outside the lock. Only this thread
                        // moves writePos, and readers take bytes only up to the count published
                        // below.
                        for (i in 0 until bytesRead) {
                            ringBuffer[writePos] = readChunk[i]
                            writePos += 1
                            writePos %= ringBufferCapacity
                        }

                        synchronized(ringBuffer) {
                            // available is derived from the two positions rather than added to.
                            // With readPos 65000 and writePos 100, it is 65536 - 65000 + 100 =
                            // 636.
                            available = if (writePos >= readPos) {
                                writePos - (readPos)
                            } else {
                                (ringBufferCapacity - readPos + writePos)
                            }
                        }
                    }

                } catch (e: IOException) {
                    // A read error is printed and the loop retries at once; it does not end the
                    // thread.
                    e.printStackTrace()
                }

            }
        }
    }
}
