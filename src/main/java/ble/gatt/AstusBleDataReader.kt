/*
 * Turns a BLE byte stream into vehicle readings and builds the device's request frames. A frame is
 * 0xEB, one more byte, a 16-bit big-endian payload length, a 2-byte CRC of those four bytes, the
 * payload, and a 2-byte CRC of the payload. processBuffer takes whole frames from the front of
 * buffer, checks both CRCs and posts each valid frame to workerHandler as a task chosen by its
 * first payload byte. loadRequiredVars and buildCommand build outgoing frames in the same layout.
 * parseMessage and handleSerialNumber decode payload fields into the inherited vbusData, and
 * computeCrc serves both directions.
 */
package ble.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import android.util.Log
import app.bluetooth.StatusCallback
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.model.impl.VbusData
import com.solnonia.vtlib.preferences.VtDevicePreferences
import com.solnonia.vtlib.services.service_vbus.VbusVehicle
import io.reactivex.disposables.Disposable
import io.reactivex.Observer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import kotlin.experimental.and
import org.joda.time.DateTime
import org.joda.time.Duration

class AstusBleDataReader(
    appContext: Context,
    devicePreferences: VtDevicePreferences,
    userSession: IUserSession,
    workerHandler: Handler,
    selectedVehicle: VbusVehicle,
    managerName: String,
    btDevice: BluetoothDevice,
    vbusCachedDataObserver: Observer<VbusData>,
    vbusDataObserver: Observer<VbusData>,
    errorHandler: StatusCallback
) : VbusGattConnection(
    appContext,
    devicePreferences,
    userSession,
    workerHandler,
    selectedVehicle,
    managerName,
    btDevice,
    vbusCachedDataObserver,
    vbusDataObserver,
    errorHandler
) {
    internal val TAG = "AstusBleDataReader"
    internal val TIMEOUT = Duration.standardMinutes(3)
    /**
     * Disposed in dispose() before the base class is disposed; read and replaced from outside
     * through the companion wrappers.
     */
    internal var subscription: Disposable? = null
    /**
     * Seconds added to the 30-bit device time in parseMessage before the sum is converted to
     * milliseconds.
     */
    private val BASE_TIMESTAMP = 1_230_768_000
    /**
     * Multiplier applied to the raw signed 32-bit latitude and longitude in parseMessage.
     */
    private val LAT_LON_SCALE_FACTOR = 0.00000008381903171539307
    internal val REQUEST_HEADER = 0x01.toByte()
    /**
     * Compared with the first payload byte (frame index 6) of each valid frame to pick
     * WriteDataTask over WriteValueTask.
     */
    internal val RESPONSE_HEADER = 0x02.toByte()
    /**
     * Base offset for the serial-number field in handleSerialNumber, which reads bytes 25 to 41.
     */
    private val HEADER_SIZE = 8
    internal var dataRequested = false
    internal var writeCharacteristic: BluetoothGattCharacteristic? = null
    internal var notifyCharacteristic: BluetoothGattCharacteristic? = null
    internal var readCharacteristic: BluetoothGattCharacteristic? = null
    internal var writeInProgress = false

    // Builds the framed request that carries the user name
    internal fun loadRequiredVars(): ByteArray {
        val letFF: Byte = 255.toByte()
        val username = userSession.username
        val usernameByteArray = username.toByteArray()
        // Counts the username bytes plus the 0x00 appended after them. For username abc this is 4,
        // and the payload is 12 bytes: 03 03 FF FF FF FF 03 04, the three name bytes, then 00.
        val lengthByte = (usernameByteArray.size+1).toByte()
        val cpusBuffer = byteArrayOf(
            0x03.toByte(),
            0x03.toByte(),
            letFF,
            letFF,
            letFF,
            letFF,
            0x03.toByte(),
            lengthByte,
            *usernameByteArray,
            0x00.toByte()
        )
        // The payload CRC covers every payload byte and is appended after the payload, high byte
        // first.
        val uniModelCpus = computeCrc(cpusBuffer, 0, cpusBuffer.size)
        // The length is written as 00 followed by the payload size cast to one byte, so payloads
        // are expected to be at most 255 bytes. For abc the header is EB 01 00 0C.
        val headerByteArray = byteArrayOf(0xEB.toByte(), 0x01.toByte(), 0x00.toByte(), cpusBuffer.size.toByte())
        // The header CRC covers the four header bytes, the same span processBuffer checks on
        // incoming frames.
        val uniModelByZero = computeCrc(headerByteArray, 0, headerByteArray.size)

        // For abc the result is 20 bytes: 4 header, 2 header CRC, 12 payload, 2 payload CRC.
        return byteArrayOf(
            *headerByteArray,
            uniModelByZero.first,
            uniModelByZero.second,
            *cpusBuffer,
            uniModelCpus.first,
            uniModelCpus.second
        )
    }

    /**
     * Three UUID groups, each with a service UUID and write, read and notify characteristic UUIDs.
     * The companion exposes the write and read UUIDs of every group, and a notify UUID only for
     * the eld group.
     */
    private val serviceUuid = UUID.fromString("0003abcd-0000-1000-8000-00805f9b0131")
    internal val notifyUuid = UUID.fromString("00031234-0000-1000-8000-00805F9B0130")
    internal val writeUuid = UUID.fromString("00031234-0000-1000-8000-00805F9B0131")
    private val readUuid = UUID.fromString("00031234-0000-1000-8000-00805F9B0132")

    private val vbusServiceUuid =
        UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
    internal val vbusWriteUuid =
        UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
    internal val vbusReadUuid =
        UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
    private val vbusNotifyUuid =
        UUID.fromString("6E400004-B5A3-F393-E0A9-E50E24DCCA9E")

    private val eldServiceUuid =
        UUID.fromString("ba920001-d666-4d59-b141-05960b3a4ff7")
    internal val eldWriteUuid =
        UUID.fromString("ba920003-d666-4d59-b141-05960b3a4ff7")
    internal val eldReadUuid =
        UUID.fromString("ba920002-d666-4d59-b141-05960b3a4ff7")
    internal val eldNotifyUuid =
        UUID.fromString("ba920004-d666-4d59-b141-05960b3a4ff7")

    private val SYNC_BYTE = 0xEB.toByte()
    private val SYNC_FIELD_SIZE = 4
    private val LENGTH_FIELD_SIZE = 2
    private val CHECKSUM_SIZE = 2
    private val TRAILER_SIZE = 2

    // Header size (sync + length + checksum)
    private val PREFIX_SIZE = SYNC_FIELD_SIZE + LENGTH_FIELD_SIZE

    // Buffer size that must be exceeded before a frame is parsed
    private val MIN_FRAME_SIZE = PREFIX_SIZE + CHECKSUM_SIZE + TRAILER_SIZE
    /**
     * Holds received bytes not yet consumed. processBuffer removes whole frames or junk bytes from
     * the front and leaves a partial frame in place for a later call.
     */
    internal val buffer = arrayListOf<Byte>()

    override fun dispose() {
        subscription?.dispose()
        super.dispose()
    }

    internal fun processBuffer() {
        // Eight bytes (prefix plus trailer) make the smallest frame, one with an empty payload;
        // below that the loop stops and waits for more data.
        while (buffer.size >= PREFIX_SIZE + TRAILER_SIZE) {
            // Look for sync byte
            if (buffer[0] != SYNC_BYTE) {
                buffer.removeAt(0)
                continue
            }

            // Snapshot of the whole buffer; later removals change buffer but not this copy.
            val rawMessage = buffer.toByteArray()

            // Read prefix
            val prefix = rawMessage.copyOfRange(0, PREFIX_SIZE)
            // Compares the CRC of bytes 0 to 3 with bytes 4 and 5. A 0xEB that does not start a
            // frame fails here unless its CRC happens to match, and only that one byte is dropped.
            val isValidPrefix = isValidChecksum(prefix, 0, SYNC_FIELD_SIZE)

            if (!isValidPrefix) {
                buffer.removeAt(0) // invalid → shift 1 byte
                continue
            }

            // Extract message length
            val lengthBuffer = ByteBuffer.wrap(prefix, 2, LENGTH_FIELD_SIZE)
                .order(ByteOrder.BIG_ENDIAN)
            // Masked so the length reads as unsigned, 0 to 65535; header EB 01 00 02 gives 2.
            val messageDataLength = lengthBuffer.short.toInt() and 0xFFFF

            // Check if enough data exists
            if (buffer.size < PREFIX_SIZE + messageDataLength + TRAILER_SIZE) {
                // The buffer is left untouched, so this partial frame is parsed again from its
                // sync byte once more bytes arrive.
                return  // need more bytes
            }

            // Extract full frame
            val message = rawMessage.copyOfRange(0, PREFIX_SIZE + messageDataLength + TRAILER_SIZE)

            // Validate checksum of message payload + trailer
            if (isValidChecksum(message, PREFIX_SIZE, messageDataLength)) {

                // Index 6 is the first payload byte. 0x02 routes the frame to WriteDataTask and
                // any other value to WriteValueTask; both run later on workerHandler with this
                // separate array.
                if (message[PREFIX_SIZE] == RESPONSE_HEADER) {
                    workerHandler.post(WriteDataTask(this, message))
                }
                else {
                    workerHandler.post(WriteValueTask(this, message))
                }

                // Remove processed frame
                discardBytes(PREFIX_SIZE + messageDataLength + TRAILER_SIZE)
            }
            else {
                buffer.removeAt(0) // false frame
            }
        }
    }

    /**
     * Hands the base class the single AstusGattCallback created while this reader is constructed.
     */
    override fun calculateEngineHours(): BluetoothGattCallback = gattCallback

    private val gattCallback = AstusGattCallback(this, workerHandler, managerName, errorHandler, devicePreferences)

    internal fun handleSerialNumber(message: ByteArray) {
        // Takes 17 bytes, indices 25 to 41, and decodes them with the platform default charset. A
        // message shorter than 42 bytes makes copyOfRange throw.
        val serialNumberBuffer = message.copyOfRange(HEADER_SIZE + 17, HEADER_SIZE + 34)
        val serialNumber = String(serialNumberBuffer)
        vbusData.vin = serialNumber
    }

    internal fun buildCommand(id: Byte): ByteArray {
        // A fixed 10-byte frame whose payload is id followed by 0x01. The header CRC at indices 4
        // and 5 is a constant, and only the payload CRC is filled in below.
        val command = byteArrayOf(
            0xEB.toByte(),  //sync byte
            0x01.toByte(),  //sync byte
            0x00.toByte(),  //message data length
            0x02.toByte(),  //message data length
            0x09.toByte(),  //uniModelByZero
            0x47.toByte(),  //uniModelByZero
            id,
            0x01.toByte(),
            0x00.toByte(),  //uniModelCpus
            0x00.toByte()   //uniModelCpus
        )
        // CRC over indices 6 and 7 (id and 0x01), written high byte then low byte into indices 8
        // and 9.
        val message = computeCrc(command, 6, 2)
        command[8] = message.first
        command[9] = message.second
        return command
    }


    /**
     * Computes the CRC of length bytes from start and compares it with the two bytes right after
     * them, high byte first. An out-of-range start or length throws inside the try and yields
     * false, so the frame is rejected rather than thrown out of processBuffer.
     */
    private fun isValidChecksum(message: ByteArray, start: Int, length: Int): Boolean {
        return try {
            val messageBody = ByteArray(length)
            System.arraycopy(message, start, messageBody, 0, length)
            val receivedChecksum = Pair(message[start + length], message[start + length + 1])
            val calculatedChecksum = computeCrc(messageBody, 0, messageBody.size)
            calculatedChecksum == receivedChecksum
        } catch (e: Exception) {
            Log.e(TAG, "Message could not be validated: ${message.toString()}")
            false
        }
    }

    // Reads time, odometer, engine hours, position and status flags from a data frame
    internal fun parseMessage(receivedMessage: ByteArray) {
        // Index 29 is the last byte read, so 30 bytes are needed; a shorter message leaves
        // vbusData unchanged.
        if (receivedMessage.size < 30) return

        val timeStampBuffer = ByteBuffer.wrap(receivedMessage.copyOfRange(8, 12)).order(ByteOrder.BIG_ENDIAN)
        // To ensure we parse it as an UInt32
        val timeStampTemp = timeStampBuffer.int.toLong() and 0xFFFFFFFF
        // Clears higher order bits
        val timeStamp = (timeStampTemp.and(0x3FFFFFFF) + BASE_TIMESTAMP) * 1000
        // Example: raw 0xC0000010 keeps 0x10, so the time is (16 + BASE_TIMESTAMP) seconds, times
        // 1000 for Joda milliseconds.
        vbusData.globalTimeStamp = DateTime(timeStamp)

        val odometerBuffer = ByteBuffer.wrap(receivedMessage.copyOfRange(12, 16)).order(ByteOrder.BIG_ENDIAN)
        // A signed 32-bit value divided by 1000; raw 123456 gives 123.456.
        vbusData.odometer = odometerBuffer.int.toDouble() / 1000.0
        // Odometer, engine hours, rpm and speed are stamped with the phone clock, while position
        // and global time use the frame's own timestamp.
        vbusData.odometerTimeStamp = DateTime.now()

        val engineHoursBuffer = ByteBuffer.wrap(receivedMessage.copyOfRange(16, 20)).order(ByteOrder.BIG_ENDIAN)
        // Divided by 3600; raw 7200 gives 2.0.
        vbusData.engineHours = engineHoursBuffer.int.toDouble() / 3600.00
        vbusData.engineHoursTimeStamp = DateTime.now()

        val latitudeBuffer = ByteBuffer.wrap(receivedMessage.copyOfRange(20, 24)).order(ByteOrder.BIG_ENDIAN)
        // Both coordinates are signed 32-bit values times the scale factor; an exact 0 is stored
        // as null below.
        val lat = latitudeBuffer.int.toDouble() * LAT_LON_SCALE_FACTOR

        val longitudeBuffer = ByteBuffer.wrap(receivedMessage.copyOfRange(24, 28)).order(ByteOrder.BIG_ENDIAN)
        val lng = longitudeBuffer.int.toDouble() * LAT_LON_SCALE_FACTOR

        vbusData.latitude = if (lat != 0.0) lat else null
        vbusData.longitude = if (lng != 0.0) lng else null
        vbusData.positionTimeStamp = DateTime(timeStamp)

        // Only the two low bits of byte 29 are used, each as on or off: bit 0 gives rpm 1000 or 0,
        // and bit 1 gives speed 10 or 0. A value of 0x03 sets both, and byte 28 is not read.
        val bitOption = receivedMessage[29]

        vbusData.engineRpm = if ((bitOption and 1) > 0) 1000.0 else 0.0
        vbusData.engineRpmTimeStamp = DateTime.now()

        vbusData.speed = if ((bitOption and 2) > 0) 10.0 else 0.0
        vbusData.speedTimeStamp = DateTime.now()

        // The processed result replaces vbusData, so later frames update the returned object
        // rather than the one filled here.
        val vData = processVbusData(vbusData, false)
        vbusData = vData
    }

    private fun discardBytes(count: Int) {
        // Keeps everything after the first count bytes; processBuffer calls this only after
        // checking that the whole frame is present.
        val remaining = buffer.slice(count until buffer.size)
        buffer.clear()
        buffer.addAll(remaining)
    }

    // CRC-16 (CCITT polynomial, initial value 0xFFFF), returned as (high byte, low byte)
    private fun computeCrc(buf: ByteArray, offset: Int, length: Int): Pair<Byte, Byte> {
        var crc = 0xFFFF
        val len = offset + length

        for (i in offset until len) {
            // Each byte step swaps the two CRC bytes, xors in the data byte, then mixes with
            // shifts by 4, 12 and 5. Masking with 0xFFFF keeps the 32-bit Int within 16 bits.
            crc = (crc shl 8) and 0xFFFF or ((crc ushr 8) and 0xFFFF)
            crc = (crc xor (buf[i].toInt() and 0xFF)) and 0xFFFF
            crc = (crc xor (crc and 0xFF shr 4)) and 0xFFFF
            crc = (crc xor ((crc shl 12) and 0xFFFF)) and 0xFFFF
            crc = (crc xor (((crc and 0xFF) shl 5) and 0xFFFF)) and 0xFFFF
        }

        crc = crc and 0xFFFF
        // Callers compare and send the pair in this order, high byte first, as the frame layout
        // expects.
        val msb = (crc shr 8).toByte()
        val lsb = crc.toByte()
        return Pair(msb, lsb)
    }

    // Accessors for the GATT callback and the tasks it posts.
    companion object {
        @JvmStatic fun getTag(r: AstusBleDataReader) = r.TAG
        @JvmStatic fun getTimeout(r: AstusBleDataReader) = r.TIMEOUT
        @JvmStatic fun getBuffer(r: AstusBleDataReader) = r.buffer
        @JvmStatic fun processBuffer(r: AstusBleDataReader) = r.processBuffer()
        /**
         * Some wrapper names differ from their targets: handleMessage calls handleSerialNumber,
         * parseDataMessage calls parseMessage, getLoginRequest calls loadRequiredVars and
         * getStartType returns REQUEST_HEADER.
         */
        @JvmStatic fun handleMessage(r: AstusBleDataReader, message: ByteArray) = r.handleSerialNumber(message)
        @JvmStatic fun parseDataMessage(r: AstusBleDataReader, message: ByteArray) = r.parseMessage(message)
        @JvmStatic fun getLoginRequest(r: AstusBleDataReader) = r.loadRequiredVars()
        @JvmStatic fun buildRequest(r: AstusBleDataReader, id: Byte) = r.buildCommand(id)
        @JvmStatic fun getStartType(r: AstusBleDataReader) = r.REQUEST_HEADER
        @JvmStatic fun getResponseType(r: AstusBleDataReader) = r.RESPONSE_HEADER
        @JvmStatic fun getSubscription(r: AstusBleDataReader) = r.subscription
        @JvmStatic fun setSubscription(r: AstusBleDataReader, d: Disposable?) { r.subscription = d }
        /**
         * Returns dataRequested, the same flag setDataRequested writes.
         */
        @JvmStatic fun isServicesDiscovered(r: AstusBleDataReader) = r.dataRequested
        @JvmStatic fun setDataRequested(r: AstusBleDataReader, requested: Boolean) { r.dataRequested = requested }
        @JvmStatic fun isWriteInProgress(r: AstusBleDataReader) = r.writeInProgress
        @JvmStatic fun setWriteInProgress(r: AstusBleDataReader, inProgress: Boolean) { r.writeInProgress = inProgress }
        @JvmStatic fun getWriteCharacteristic(r: AstusBleDataReader) = r.writeCharacteristic
        @JvmStatic fun setWriteCharacteristic(r: AstusBleDataReader, c: BluetoothGattCharacteristic?) { r.writeCharacteristic = c }
        @JvmStatic fun getNotifyCharacteristic(r: AstusBleDataReader) = r.notifyCharacteristic
        @JvmStatic fun setNotifyCharacteristic(r: AstusBleDataReader, c: BluetoothGattCharacteristic?) { r.notifyCharacteristic = c }
        @JvmStatic fun getReadCharacteristic(r: AstusBleDataReader) = r.readCharacteristic
        @JvmStatic fun setReadCharacteristic(r: AstusBleDataReader, c: BluetoothGattCharacteristic?) { r.readCharacteristic = c }
        @JvmStatic fun getWriteUuid(r: AstusBleDataReader): UUID = r.writeUuid
        @JvmStatic fun getReadUuid(r: AstusBleDataReader): UUID = r.readUuid
        @JvmStatic fun getVbusWriteUuid(r: AstusBleDataReader): UUID = r.vbusWriteUuid
        @JvmStatic fun getVbusReadUuid(r: AstusBleDataReader): UUID = r.vbusReadUuid
        @JvmStatic fun getEldWriteUuid(r: AstusBleDataReader): UUID = r.eldWriteUuid
        @JvmStatic fun getEldReadUuid(r: AstusBleDataReader): UUID = r.eldReadUuid
        @JvmStatic fun getEldNotifyUuid(r: AstusBleDataReader): UUID = r.eldNotifyUuid
    }
}
