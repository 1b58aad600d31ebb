/*
 * Runs an AT-style request/response exchange over a byte stream to read vehicle bus values into a
 * VbusData. calculateEngineHours writes the first command. isDataComplete then reads one line at a
 * time, classifies it, and picks the next step from lastCommand, which acts as the state: ATT
 * first, ATI until the VIN has been read, then ATS until a data frame arrives. A data frame must
 * pass a length test and a checksum test before its hex bytes are decoded into voltage, primary
 * voltage, odometer and engine hours. Write failures and unexpected replies share retryCount, and
 * going past maxRetries reports a timeout through errorHandler.
 */
package ble.gatt

import android.content.Context
import android.os.Handler
import android.util.Log
import app.transport.stream.Connection
import app.bluetooth.StatusCallback
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import io.reactivex.Observer
import org.joda.time.DateTime
import java.io.IOException

class AtbsSocketReader(
    appContext: Context,
    devicePreferences: VtDevicePreferences,
    userSession: IUserSession,
    workerHandler: Handler,
    selectedVehicle: VbusVehicle,
    managerName: String,
    streamAdapter: Connection,
    vbusCachedDataObserver: Observer<VbusData>,
    vbusDataObserver: Observer<VbusData>,
    errorHandler: StatusCallback
) : VbusStreamReader(
    appContext,
    devicePreferences,
    userSession,
    workerHandler,
    selectedVehicle,
    managerName,
    streamAdapter,
    vbusCachedDataObserver,
    vbusDataObserver,
    errorHandler
) {

    private companion object {
        const val CARRIAGE_RETURN = '\r'
        const val LINE_FEED = '\n'
        const val LINE_ENDING = "$CARRIAGE_RETURN$LINE_FEED"
        const val PROMPT_CHAR = '>'

        const val START_COMMAND = "ATT"
        const val SET_SPACES_COMMAND = "ATS"
        const val IDENTIFY_COMMAND = "ATI"

        const val SET_DATA_COMMAND = "ATSD"
        const val READ_BUS_COMMAND = "ATRB"
        const val READ_HEADER_COMMAND = "ATRH"
        const val READ_J1939_COMMAND = "ATRJ"

        const val VIN_MARKER = '*'
        const val DATA_MARKER = '@'
        const val DATA_HEADER_CODE_X = 'X'
        const val DATA_HEADER_CODE_Y = 'Y'

        const val OK_RESPONSE = "OK"

        const val EMPTY_VIN = "00000000"
        const val ODOMETER_MARKER = "@O"
    }

    private enum class ResponseType {
        DATA, VIN, ODOMETER_LIST, OK, NONE
    }

    private val tag: String = javaClass.simpleName
    /**
     * sendCommand write failures, unhandled replies and rejected frames all add to this one count,
     * which is reset only at the start of isDataComplete.
     */
    private var retryCount: Int = 0
    private var vin: String = ""
    /**
     * Once true, it stays true, so later cycles skip ATI and go from the OK to ATT straight to
     * ATS.
     */
    private var vinParsed: Boolean = false
    /**
     * isDataComplete reads each reply in light of this value, and retryCommand resends it. It
     * changes only after a write succeeds.
     */
    private var lastCommand: String? = null
    private val maxRetries = 10

    /**
     * Drops the first character, then the last two of what is left. For example, "*ABC12" gives
     * "ABC". The EMPTY_VIN placeholder becomes an empty vin. The method always returns true.
     */
    private fun parseVin(vinLine: String): Boolean {
        val vinTemp = vinLine.substring(1)
        Log.d(tag, "[ATBS_AT3646SocketReader][parseData]vinTemp: $vinTemp")
        vin = vinTemp.substring(0, vinLine.length - 3)
        if (vin == EMPTY_VIN) vin = ""

        vinParsed = true

        return true
    }

    /**
     * The checks run in order, so a line that qualifies as DATA wins even if it also contains '*'
     * or OK. DATA needs at least 30 characters, starting with '@' and then 'X' or 'Y'. VIN and OK
     * match anywhere in the line. No branch in isDataComplete handles ODOMETER_LIST, so it ends up
     * as a retry, like NONE.
     */
    private fun classifyResponse(response: String): ResponseType {
        return when {
            response.length >= 30 && response[0] == DATA_MARKER && (response[1] == DATA_HEADER_CODE_Y || response[1] == DATA_HEADER_CODE_X) ->
                ResponseType.DATA

            response.indexOf(VIN_MARKER) != -1 -> ResponseType.VIN
            response.startsWith(ODOMETER_MARKER) -> ResponseType.ODOMETER_LIST
            response.contains(OK_RESPONSE) -> ResponseType.OK
            else -> ResponseType.NONE
        }
    }

    // Writes the command terminated by CR LF, retrying failed writes up to maxRetries times
    private fun sendCommand(command: String?) {
        // The loop exists only to retry. An interrupted thread writes nothing and leaves
        // lastCommand unchanged.
        while (!Thread.currentThread().isInterrupted) {
            try {
                cacheObserver.outputStream.write("$command$LINE_ENDING".toByteArray())

                // It is set only after the write succeeds, so the next reply is read against the
                // command that was actually sent.
                lastCommand = command
                Log.i(tag, "[ATBS_AT3646SocketReader][sendCommand] $lastCommand runnableCommand has been executed.")

                break
            } catch (e: IOException) {
                Log.e(tag, "[ATBS_AT3646SocketReader][sendCommand]Exception during write!", e)
                retryCount++
                if (retryCount <= maxRetries) sleepBeforeRetry() else {
                    errorHandler.notifyStatus("$managerName connection timed out", true)
                    break
                }
            }
        }
    }

    /**
     * The string holds payload hex, then one size byte, then one checksum byte. The size byte must
     * equal the number of payload bytes. For "01020205", the payload "0102" is 2 bytes and the
     * size "02" is 2, so it passes. A size byte that is not hex gives null and fails.
     */
    private fun verifyLength(simpleData: String): Boolean {
        Log.i(tag, "[ATBS_AT3646SocketReader][verifyLength]Data: $simpleData")
        if (simpleData.length < 5 || simpleData.length % 2 != 0) {
            return false
        }

        val dataLength = simpleData.substring(0, simpleData.length - 4)
        val encodedSize = simpleData.substring(dataLength.length, simpleData.length - 2)

        return dataLength.length / 2 == encodedSize.toIntOrNull(16)
    }

    /**
     * Reads one reply line byte by byte. It stops at LF, the '>' prompt, end of stream or
     * interruption, drops CR, and keeps no terminator. At end of stream it can return an empty
     * string, which classifies as NONE.
     */
    private fun loadRequiredVars(): String {
        val bytes = StringBuilder()
        while (true) {
            if (Thread.currentThread().isInterrupted) break
            val b = cacheObserver.inputStream.read()
            if (b == -1) break
            val value = b.toChar()
            if (value == LINE_FEED || value == PROMPT_CHAR) break
            if (value == CARRIAGE_RETURN) continue
            bytes.append(value)
        }
        Log.i(tag, "[ATBS_AT3646SocketReader][populateVbus]receivedData: $bytes")

        return bytes.toString()
    }

    private fun sleepBeforeRetry() {
        try {
            Thread.sleep(100)
        } catch (e: InterruptedException) {
            // Setting the interrupt flag again lets the loops in sendCommand and isDataComplete
            // see it and stop.
            Thread.currentThread().interrupt()
            Log.e(tag, "[ATBS_AT3646SocketReader][parseData]Sleep Exception", e)
        }
    }

    private fun retryCommand() {
        sleepBeforeRetry()

        sendCommand(lastCommand)
    }

    /**
     * Blocks the calling thread until a valid frame fills data, the retry limit is passed, or the
     * thread is interrupted.
     */
    override fun isDataComplete(data: VbusData) {
        retryCount = 0

        while (!Thread.currentThread().isInterrupted) {
            val result = loadRequiredVars()
            val responseType = classifyResponse(result)

            // Each handled reply ends with continue or break. Any reply that falls out of this
            // when counts as a failed attempt below.
            when (lastCommand) {
                START_COMMAND -> {
                    when {
                        ResponseType.OK == responseType -> {
                            if (vinParsed)
                                sendCommand(SET_SPACES_COMMAND)
                            else sendCommand(IDENTIFY_COMMAND)
                            continue
                        }

                        // A data frame that arrives before the OK to ATT is skipped and does not
                        // count as a retry.
                        ResponseType.DATA == responseType -> continue
                    }
                }

                SET_SPACES_COMMAND -> {
                    when {
                        ResponseType.DATA == responseType -> {
                            val hasData = parseDataFrame(result, data)
                            // A rejected frame falls through to the retry below, which resends
                            // ATS.
                            if (hasData) break
                        }

                        ResponseType.OK == responseType -> continue
                    }
                }

                IDENTIFY_COMMAND -> {
                    when {
                        ResponseType.VIN == responseType -> {
                            val hasVin = parseVin(result)
                            if (hasVin) {
                                sendCommand(SET_SPACES_COMMAND)
                                continue
                            }
                        }
                    }
                }

                else -> Log.e(tag, "Should never be reached")
            }

            // Counting from 0, attempts 1 to 10 resend lastCommand and the 11th reports the
            // timeout.
            retryCount++
            if (retryCount <= maxRetries) {
                retryCommand()
            } else {
                errorHandler.notifyStatus("$managerName connection timed out", true)
                break
            }
        }
    }

    /**
     * isDataComplete reads replies against lastCommand, so this write must happen before it.
     */
    override fun calculateEngineHours() = sendCommand(START_COMMAND)

    private fun parseDataFrame(dataFrame: String, data: VbusData): Boolean {
        val dataSplit = dataFrame.substring(2)

        if (verifyLength(dataSplit) && verifyChecksum(dataSplit)) {
            if (vinParsed) data.setVin(vin)
            // verifyChecksum has already parsed each of these pairs as hex.
            val J1 = dataSplit.substring(0, 2).toInt(16)
            val J2 = dataSplit.substring(2, 4).toInt(16)
            // Two bytes, low byte first, divided by 256. Bytes 00 0C give 3072 / 256 = 12.0.
            val voltage = (J2 * 256 + J1) / 256.0
            data.setVoltage(voltage)

            val J5 = dataSplit.substring(4, 6).toInt(16)
            val J6 = dataSplit.substring(6, 8).toInt(16)
            // A 16-bit little-endian count times 0.125.
            val primaryVoltage = ((J6 * 256 + J5) * 0.125)
            data.setPrimaryVoltage(primaryVoltage)

            val J9 = dataSplit.substring(8, 10).toInt(16)
            val J10 = dataSplit.substring(10, 12).toInt(16)
            val J11 = dataSplit.substring(12, 14).toInt(16)
            val J12 = dataSplit.substring(14, 16).toInt(16)
            // A 32-bit little-endian count times 0.05.
            val engineOdometer = ((J12 * 256.0 * 256.0 * 256.0 + J11 * 256.0 * 256.0 + J10 * 256.0 + J9) * .05)
            data.setEngineOdometer(engineOdometer)

            val J13 = dataSplit.substring(16, 18).toInt(16)
            val J14 = dataSplit.substring(18, 20).toInt(16)
            val J15 = dataSplit.substring(20, 22).toInt(16)
            val J16 = dataSplit.substring(22, 24).toInt(16)
            // Bytes E8 03 00 00 give 1000 × 0.005 = 5.0.
            val engineHours = ((J16 * 256.0 * 256.0 * 256.0 + J15 * 256.0 * 256.0 + J14 * 256.0 + J13) * 0.005)

            data.setEngineHours(engineHours)

            // All five timestamps share one instant, including the VIN time when no VIN was set.
            val now = DateTime.now()
            data.setVoltageTime(now)
            data.setPrimaryVoltageTime(now)
            data.setOdometerTime(now)
            data.setEngineHoursTime(now)
            data.setVinTime(now)

            return true
        } else {
            Log.d(tag, "[ATBS_AT3646SocketReader][parseData]Checksum of simple data is incorrect!")
            retryCount++
            return false
        }
    }

    /**
     * Adds every byte before the last one, including the size byte, keeps the low 8 bits, and
     * compares the result with the last byte. For "01020205", 01+02+02 = 05, which matches. Text
     * that is not hex is caught and counts as a mismatch.
     */
    private fun verifyChecksum(simpleData: String): Boolean {
        Log.i(tag, "[ATBS_AT3646SocketReader][verifyChecksum]Data: $simpleData")
        try {
            if (simpleData.length % 2 != 0) {
                return false
            }
            val checkSumTest = simpleData.substring(simpleData.length - 2).toInt(16)
            var sum = 0

            for (i in 0..<simpleData.length - 2 step 2) {
                sum += simpleData.substring(i, i + 2).toInt(16)
            }

            sum = sum and 0xff

            return sum == checkSumTest
        } catch (e: NumberFormatException) {
            Log.e(tag, "[ATBS_AT3646SocketReader][verifyChecksum]Data: $simpleData", e)

            return false
        }
    }
}
