package ble.gatt

import android.content.Context
import android.os.Handler
import com.priratia.wqlib.b_2
import com.priratia.wqlib.e_2
import com.priratia.wqlib.i_2

internal class GeoDataListener(
    private val service: PriratiaVbusSource,
    private val handler: Handler
) : i_2 {
    override fun a(context: Context, request: b_2) {
        // Any other request value is ignored. A null payload returns without posting.
        if (request.a == 2) {
            val data = (request.a() ?: return) as e_2
            // The cast throws if the payload is not e_2.
            handler.post(ConfigureWqDeviceTask(data, this))
        }
    }
}
