/*
 * Trims args[0], passes it through the owner's reader.filterPrintable, and hands the result to
 * VbusBleReader.processResponse.
 */
package ble.gatt

internal class ParseTask(
    private val owner: GattCallbackHandler,
    private val args: List<String>
) : Runnable {
    override fun run() {
        val reader = owner.reader
        VbusBleReader.processResponse(reader, reader.filterPrintable(args[0].trim()))
    }
}
