/*
 * Appends a decoded chunk to the manager's response buffer and passes each completed line to
 * processLine, trimmed and with 0x1A characters removed.
 */
package ble.gatt

/**
 * Process a buffered result line from bytes.
 */
internal class LineBufferAppender(private val data: ByteArray, private val buffer: AtrackVbusManager) : Runnable {
    override fun run() {
        AtrackVbusManager.getResponseBuffer(buffer).append(String(data))
        if (AtrackVbusManager.getResponseBuffer(buffer).contains("\n")) {
            val lines = AtrackVbusManager.getResponseBuffer(buffer).split("\n")
            // The text after the last newline stays buffered for the next chunk.
            AtrackVbusManager.setResponseBuffer(buffer, StringBuilder(lines.last()))
            for (i in 0 until lines.size - 1) {
                AtrackVbusManager.processLine(buffer, lines[i].trim().replace("\u001A", ""))
            }
        }
    }
}
