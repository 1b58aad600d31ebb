package app.vbus

/**
 * Start-up hooks for the vehicle-bus connections, run by UserSessionManager.initialize. The
 * connections themselves are opened by VbusService, so at start-up there is nothing left to end or
 * scan for here.
 */
object VbusConnectionHelper {
    fun terminateStaleVvlConnections() {}

    fun startBluetoothScan() {}
}
