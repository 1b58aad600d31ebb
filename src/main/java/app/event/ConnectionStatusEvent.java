/*
 * Carries a non-null connection status. createDriverHistoryBuilder reads the sticky instance of
 * this event to decide whether accumulated distance is recorded.
 */
package app.event;

import com.solnonia.vtlib.model.impl.ConnectionStatus;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionStatusEvent {
    private final ConnectionStatus connectionStatus;

    public ConnectionStatusEvent(ConnectionStatus connectionStatus) {
        Intrinsics.checkParameterIsNotNull(connectionStatus, "connectionStatus");
        this.connectionStatus = connectionStatus;
    }

    public final ConnectionStatus getConnectionStatus() {
        return this.connectionStatus;
    }
}
