package com.garmelix.terminalio;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * A Terminal I/O device known to TIOManager, and its connection once connect was called.
 */
public class TIOPeripheral {

    private final BluetoothDevice device;
    private final Context context;
    private TIOService connection;

    TIOPeripheral(BluetoothDevice device, Context context)
    {
        this.device = device;
        this.context = context;
    }

    public String getAddress()
    {
        return device.getAddress();
    }

    public String getName()
    {
        return device.getName();
    }

    /**
     * 0 while not connected, else the connection's state.
     */
    public int getConnectionState()
    {
        return connection == null ? 0 : connection.getState();
    }

    /**
     * Opens a new connection; the listener is told when it is open.
     */
    public DataChannel connect(ChannelListener listener)
    {
        connection = new TIOService(device, context, listener);
        connection.open();
        return connection;
    }

    public DataChannel getConnection()
    {
        return connection;
    }

    @Override
    public String toString()
    {
        return getName() + " " + getAddress();
    }
}
