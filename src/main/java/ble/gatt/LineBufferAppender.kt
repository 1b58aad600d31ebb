package ble.gatt

/**
 * Process a buffered result line from bytes.
 */
internal class LineBufferAppender(private val data: ByteArray, private val buffer: AtrackVbusManager) : Runnable {
    override fun run() {
        buffer.responseBuffer.append(String(data))
        if (buffer.responseBuffer.contains("\n")) {
            val lines = buffer.responseBuffer.split("\r\n")
            buffer.responseBuffer = StringBuilder(lines[1])
            buffer.processLine(lines[0].trim().replace("\u001A", ""))
        }
    }
}
