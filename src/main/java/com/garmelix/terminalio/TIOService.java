/*
 * Bridges a DataChannel user and a TIOServiceConnection with id 0. open, available, write and
 * close go straight to the connection, and the connection calls back the package methods here,
 * which become ChannelListener calls.
 */
package com.garmelix.terminalio;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.IOException;

/**
 * The data channel of one peripheral: writes go to its terminal connection, and the connection's
 * reports go to the channel listener.
 */
public class TIOService implements DataChannel {

    private final TIOServiceConnection connection;
    private final ChannelListener listener;

    TIOService(BluetoothDevice device, Context context, ChannelListener listener)
    {
        this.listener = listener;
        this.connection = new TIOServiceConnection(this, device, context, 0);
    }

    void open()
    {
        connection.connect();
    }

    int getState()
    {
        return connection.state.ordinal();
    }

    @Override
    public int available()
    {
        return connection.available();
    }

    @Override
    public void close() throws IOException
    {
        connection.disconnect();
    }

    @Override
    public void write(byte[] data) throws IOException
    {
        connection.transmit(data);
    }

    void onConnectionData(int connectionId, byte[] data)
    {
        listener.onDataReceived(this, data);
    }

    /**
     * Connection errors reach the listener as received strings, not as exceptions.
     */
    void onConnectionError(int connectionId, String text)
    {
        listener.onStringReceived(this, text);
    }

    void onConnectionMessage(int connectionId, String text)
    {
        TerminalLog.logDebug(text);
    }

    void onConnectionState(int connectionId, int state, int diag)
    {
        // Only a return to idle reaches the listener, as the connection's status text for diag.
        if (state == TerminalConnection.ConnState.csIdle.ordinal())
            listener.onStringSent(this, connection.statusText(diag));
    }

    /**
     * A finished write lets the listener send more.
     */
    void onConnectionProgress(int connectionId, int value, int size)
    {
        // Progress arrives as running totals, for example 20, 40 and 45 for a 45 byte write. Only
        // the last one tells the listener it may send more.
        if (value < size)
            return;
        try {
            listener.onFlowChanged(this, 0, size);
        } catch (IOException e) {
            TerminalLog.logException(e);
        }
    }

    void onConnectionReady(int connectionId)
    {
        try {
            listener.onOpened(this);
        } catch (IOException e) {
            // If the listener fails while handling the opening, the error is logged and the
            // connection is dropped.
            TerminalLog.logException(e);
            connection.disconnect();
        }
    }
}
