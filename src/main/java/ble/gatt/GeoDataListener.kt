/*
 * For type 2 messages that have a payload, hands the ObdReading to a ConfigureWqDeviceTask run on
 * the Handler's thread. Other message types and null payloads are dropped.
 */
package ble.gatt

import android.content.Context
import android.os.Handler
import com.priratia.wqlib.DataHandler
import com.priratia.wqlib.DataMessage
import com.priratia.wqlib.ObdReading

internal class GeoDataListener(
    @JvmField internal val service: PriratiaVbusSource,
    private val handler: Handler
) : DataHandler {
    override fun onData(context: Context, request: DataMessage) {
        if (request.type == 2) {
            val data = (request.data ?: return) as ObdReading
            // The cast throws if the payload is not an ObdReading.
            handler.post(ConfigureWqDeviceTask(data, this))
        }
    }
}
