package app.push

import com.solnonia.vtlib.app.VtApplication
import com.solnonia.vtlib.work.workers.WorkScheduler

/**
 * Sends the current push token to the server for every account, in the background.
 */
object PushRegistration {
    fun register() {
        WorkScheduler.registerPushToken(VtApplication.getInstance())
    }
}
