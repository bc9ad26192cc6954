/*
 * Defines the transport that the concrete sockets share: a state code, the last error text, an
 * Android Handler and the service UUID used to connect. The default connect, write, sendBytes and
 * disconnect do nothing, and subclasses override them. isConnecting and isConnected read the state
 * code that subclasses set.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.os.Handler;

import java.util.UUID;

public abstract class SbxSocket
{
    protected static final UUID SPP_UUID = UUID.fromString("00003301-0000-1000-8000-00805F9B34FB");
    protected static final UUID CUSTOM_UUID = UUID.fromString("42CD4E59-FBE0-4bc9-84F3-39F9C64253E7");

    // Bluetooth
    protected int state = 0;
    /**
     * Stays null until a subclass stores the text of a failure; getErrorMessage returns whatever
     * was stored last.
     */
    protected String errorMessage = null;
    protected Handler handler = null;

    // Variable(s)
    protected UUID serviceUuid = CUSTOM_UUID;




    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }
    public synchronized void connect(String address, int port, String pmc) { }
    public void setServiceUuid(UUID uuid) { serviceUuid = uuid; }

    public synchronized void write(byte[] buffer, int start, int length) { }
    /**
     * State code 3 means a connection attempt is in progress and 4 means connected; any other code
     * makes both of these methods return false.
     */
    public synchronized boolean isConnecting() { return (state == 3); }
    public synchronized void sendBytes(byte[] buffer) { }
    public synchronized boolean isConnected() { return (state == 4); }

    public synchronized String getErrorMessage() { return errorMessage; }

    public synchronized void disconnect() { }

    public UUID getServiceUuid() { return serviceUuid; }
}
