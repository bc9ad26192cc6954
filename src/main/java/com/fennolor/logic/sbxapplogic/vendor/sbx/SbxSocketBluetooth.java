/*
 * Connects to a classic Bluetooth device over RFCOMM and carries its traffic. The constructor
 * derives the starting state from the default adapter. connect resolves the address, cancels any
 * earlier ConnectThread and starts a new one. That thread first tries RFCOMM channel 1 through a
 * reflected BluetoothSocket constructor, then tries a socket for the service UUID up to three
 * times, 3 s apart. Once connected it sets state 4 and loops reading into a 2048-byte buffer,
 * handing each chunk to SbxSppCommandManager.parseIncomingPackets. The outer object's monitor
 * guards connectThread, the thread's lock guards its socket, and the outer object and the thread
 * both read and write state.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import com.fennolor.logic.sbxapplogic.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

public class SbxSocketBluetooth extends SbxSocket
{

    /**
     * This private constant hides the inherited SPP_UUID of the same value, so a reference to
     * SPP_UUID inside this class resolves to this field.
     */
    private static final UUID SPP_UUID = UUID.fromString("00003301-0000-1000-8000-00805F9B34FB");

    // Bluetooth
    private BluetoothAdapter adapter = null;
    /**
     * Holds at most one live connection thread: connect replaces it and disconnect clears it.
     * fallBackToIdle compares itself against this field to tell whether it has been superseded.
     */
    private ConnectThread connectThread = null;



    /**
     * state becomes 0 when there is no adapter, 1 when Bluetooth is off and 2 (idle, ready to
     * connect) otherwise. If adapter is null, connect's getRemoteDevice call throws a
     * NullPointerException, which connect's own catch absorbs.
     */
    public SbxSocketBluetooth()
    {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // Device does not support Bluetooth
            state = 0;
        }
        else if (!adapter.isEnabled()) {
            // Bluetooth is off
            state = 1;
        }
        else {
            state = 2;
        }
    }




    // This thread connects to the remote device, then handles all incoming and outgoing transmissions.
    private class ConnectThread extends Thread
    {
        private BluetoothDevice device = null;
        /**
         * Written by run on the connecting thread and by cancel on other threads, so every access
         * goes through lock.
         */
        private BluetoothSocket socket = null;
        private boolean connected = false;
        private Object lock = new Object();


        public ConnectThread(BluetoothDevice device)
        {
            this.device = device;
        }

        /**
         * Interrupting makes the next Thread.interrupted check in run stop the attempt. Closing
         * the socket aborts a blocking connect or read on the run thread, as BluetoothSocket.close
         * allows from another thread. Because Thread.interrupted clears the flag, the second group
         * of interrupts sets it again in case run consumed it while the socket was being closed.
         */
        public void cancel()
        {
            try {
                // Cancel any thread currently running a connection
                interrupt();
                interrupt();
                interrupt();
                synchronized (lock) {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                        // The state moves to idle only when a socket was actually open, so calling
                        // cancel twice has no further effect.
                        state = 2;
                    }
                }
                interrupt();
                interrupt();
                interrupt();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Bytes are silently dropped unless a socket exists and state is 4. Holding lock while
         * writing means cancel cannot close the socket in the middle of a write.
         */
        public void write(final byte[] buffer, int start, int length)
        {
            try {
                synchronized (lock) {
                    if ((socket != null) && (state == 4)) {
                        // Short frames are logged in hex. For example, a three-byte write of 01 A0
                        // FF with start 0 logs "write - 01 A0 FF ".
                        if(length < 100) {
                            StringBuilder sb = new StringBuilder();
                            for(int i = 0; i < length; i++) {
                                sb.append(String.format("%02X ", buffer[i]));
                            }
                            Log.debug("SbxAppLogic.SbxSocketBluetooth", "write - " + sb);
                        }

                        socket.getOutputStream().write(buffer, start, length);
                    }
                }
            }
            catch (Exception e) {
                // Any write failure closes the socket through cancel, which sets state back to 2.
                cancel();
                e.printStackTrace();
            }
        }

        /**
         * Falls back from connecting to idle, unless a later connect() has started its own thread.
         */
        private void fallBackToIdle()
        {
            // This uses the same monitor as the outer synchronized methods, so reading
            // connectThread here cannot interleave with connect or disconnect. A null
            // connectThread means disconnect has already cleared it. For example, if connect has
            // since started thread B, thread A finds connectThread == B and leaves B's state 3 in
            // place. Only the connecting state is reverted; a 2 already set by cancel is left
            // alone.
            synchronized (SbxSocketBluetooth.this) {
                if(state == 3 && (connectThread == this || connectThread == null)) {
                    state = 2;
                }
            }
        }

        @Override
        public void run()
        {
            state = 3;

                if(device == null) {
                    fallBackToIdle();
                    return;
                }

                // Close any previous socket
                try {
                    synchronized (lock) {
                        if (socket != null) {
                            socket.close();
                            socket = null;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Cancel discovery before connecting
                if (adapter != null) {
                    // Android recommends cancelling discovery before connecting, because an
                    // ongoing discovery slows the connection.
                    adapter.cancelDiscovery();
                }

                // First, try connecting on RFCOMM channel 1
                connected = false;
                state = 3;
                if(!connected) {
                    try {
                        BluetoothSocket tmpSocket = null;
                        synchronized (lock) {
                            // The socket is published under lock before the blocking connect, so
                            // cancel on another thread can close it and abort the attempt. Every
                            // call here passes false for both cache and connectionAttempt.
                            tmpSocket = createRfcommSocket(device, 1, null, false, false);
                            this.socket = tmpSocket;
                        }
                        Log.debug("SbxAppLogic.SbxSocketBluetooth", "[ConnectThread] bluetooth socket connecting - ch1");
                        // connect runs outside lock so that cancel is not blocked while the
                        // connection is still pending.
                        tmpSocket.connect();
                        Log.debug("SbxAppLogic.SbxSocketBluetooth", "[ConnectThread] bluetooth socket connected.");
                        connected = true;
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                        errorMessage = e.getMessage();
                        Log.debug("SbxAppLogic.SbxSocketBluetooth", "################## mErrorMessage " + errorMessage);
                    }
                }

                // Check for interruption
                if (Thread.interrupted()) {
                    fallBackToIdle();
                    return;
                }


                // Second, try connecting with the service UUID
                if (!connected) {
                    int retry = 0;
                    BluetoothSocket tmpSocket = null;
                    synchronized (lock) {

                        try {
                            // Port -1 together with the service UUID asks the reflected
                            // constructor for a UUID-based socket. If that throws, the public
                            // factory is used instead. Its insecure variant exists only from API
                            // level 10, which is why the SDK check chooses between the two.
                            tmpSocket = createRfcommSocket(device, -1, getServiceUuid(), false, false);
                            this.socket = tmpSocket;

                        }
                        catch (Throwable e) {
                            e.printStackTrace();

                            try {
                                if (Build.VERSION.SDK_INT >= 10) {
                                    tmpSocket = device.createInsecureRfcommSocketToServiceRecord(getServiceUuid());
                                    this.socket = tmpSocket;
                                }
                                else {
                                    tmpSocket = device.createRfcommSocketToServiceRecord(getServiceUuid());
                                    this.socket = tmpSocket;
                                }
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // tmpSocket is re-read from this.socket, so the retry loop uses whichever
                        // socket the creation steps above left there.
                        tmpSocket = this.socket;
                    }


                    // Example: if the attempt at retry 0 fails, retry becomes 1 and the thread
                    // sleeps 3000 ms. A failure at 1 makes it 2 and sleeps again. A failure at 2
                    // makes it 3, which calls cancel and returns. That gives at most three connect
                    // calls and about 6 s of waiting.
                    while (retry < 3) {
                        // Check for interruption
                        if (Thread.interrupted()) {
                            return;
                        }

                        try {
                            Log.debug("SbxAppLogic.SbxSocketBluetooth", "[ConnectThread] bluetooth socket connecting - " + retry);
                            tmpSocket.connect();
                            Log.debug("SbxAppLogic.SbxSocketBluetooth", "[ConnectThread] bluetooth socket connected.");
                            connected = true;
                            break;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            errorMessage = e.getMessage();
                            Log.debug("SbxAppLogic.SbxSocketBluetooth", "################## mErrorMessage " + errorMessage);
                            retry++;
                            if (retry >= 3) {
                                cancel();
                                return;
                            }

                            try {
                                Thread.sleep(3000L);
                            }
                            catch (InterruptedException e1) {
                                cancel();
                                return;
                            }

                        }
                    }
                }

                // Check for interruption
                if (Thread.interrupted()) {
                    fallBackToIdle();
                    return;
                }

                // Finally, try channel 1 again
                if (!connected) {
                    try {
                        BluetoothSocket tmpSocket = null;
                        synchronized (lock) {
                            tmpSocket = createRfcommSocket(device, 1, null, false, false);
                            this.socket = tmpSocket;
                        }
                        Log.debug("SbxAppLogic.SbxSocketBluetooth", "[ConnectThread] bluetooth socket connecting - ch1");
                        tmpSocket.connect();
                        Log.debug("SbxAppLogic.SbxSocketBluetooth", "[ConnectThread] bluetooth socket connected.");
                        connected = true;
                    }
                    catch (Throwable e) {
                        e.printStackTrace();
                        errorMessage = e.getMessage();
                        Log.debug("SbxAppLogic.SbxSocketBluetooth", "################## mErrorMessage " + errorMessage);
                    }
                }

                // Failed to connect
                if (!connected) {
                    fallBackToIdle();
                    return;
                }

                // Check for interruption
                if (Thread.interrupted()) {
                    fallBackToIdle();
                    return;
                }

                // Connected
                state = 4;

                // The stream is fetched under lock because cancel may null the socket at the same
                // moment. In that case the resulting exception cancels and ends the thread.
                InputStream input = null;
                try {
                    synchronized (lock) {
                        input = socket.getInputStream();
                    }
                }
                catch (Exception e) {
                    cancel();
                    e.printStackTrace();
                    return;
                }

                // The same array is overwritten on every read, and only its first bytes entries
                // hold new data, which is why that count is passed alongside it.
                byte[] buffer = new byte[2048];
                int bytes = -1;
                // Keep listening to the InputStream while connected
                while (true) {
                    try {
                        // read blocks until data arrives. When cancel closes the socket, read
                        // throws, which ends the loop below.
                        bytes = input.read(buffer);
                        if (bytes > 0) {
                            if(bytes < 100) {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < bytes; i++) {
                                    sb.append(String.format("%02X ", buffer[i]));
                                }
                                Log.debug("SbxAppLogic.SbxSocketBluetooth", "read - " + sb);
                            }

                            SbxSppCommandManager.parseIncomingPackets(buffer, bytes);
                        }
                    }
                    catch (Exception e) {
                        // Every exception from the stream ends the thread; reading resumes only
                        // after connect starts a new ConnectThread.
                        cancel();
                        Log.debug("SbxAppLogic.SbxSocketBluetooth", "[ConnectThread] input stream socket closed.");
                        break;
                    }
                }
        }
    }

    /**
     * Builds a BluetoothSocket through its non-public constructor, typed (int, int, boolean,
     * boolean, BluetoothDevice, int, ParcelUuid). The arguments are the value of the hidden
     * TYPE_RFCOMM field, then -1, cache, connectionAttempt, device, port, and uuid wrapped in a
     * ParcelUuid or null. Reflection failures are wrapped in RuntimeException. An IOException
     * thrown inside the constructor is unwrapped and rethrown as itself, so callers catching
     * IOException see the original error.
     */
    private static BluetoothSocket createRfcommSocket(BluetoothDevice device, int port, UUID uuid, boolean cache, boolean connectionAttempt) throws IOException {
        try {
            Constructor constructor = BluetoothSocket.class.getDeclaredConstructor(new Class[] {
                    Integer.TYPE, Integer.TYPE, boolean.class, boolean.class, BluetoothDevice.class, Integer.TYPE, ParcelUuid.class
            });

            if(constructor == null) {
                throw new RuntimeException("can't find the constructor for socket");
            }

            constructor.setAccessible(true);
            Field TYPE_RFCOMM_Field = BluetoothSocket.class.getDeclaredField("TYPE_RFCOMM");
            TYPE_RFCOMM_Field.setAccessible(true);

            BluetoothSocket btsocket = (BluetoothSocket) constructor.newInstance(new Object[] {
                    ((Integer) TYPE_RFCOMM_Field.get(null)), Integer.valueOf(-1), cache, connectionAttempt, device, Integer.valueOf(port),
                    uuid != null ? new ParcelUuid(uuid) : null
            });

            return btsocket;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            else {
                throw new RuntimeException(e.getCause());
            }
        }
    }


    @Override
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public synchronized void connect(String address, int port, String pmc)
    {
        // checkBluetoothAddress accepts only upper-case hex digits, so a lower-case address such
        // as 00:11:22:aa:bb:cc is retried as 00:11:22:AA:BB:CC.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            address = address.toUpperCase();
        }

        try {
            // The device is resolved before the old thread is cancelled, so an address that
            // getRemoteDevice rejects is caught below and the existing connection stays untouched.
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // The previous thread is cancelled so that only one thread owns a socket and updates
            // state at a time.
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }

            // state is set before start, so isConnecting returns true as soon as connect returns,
            // even if run has not begun yet.
            state = 3;
            connectThread = new ConnectThread(device);
            connectThread.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void write(byte[] buffer, int start, int length)
    {
        // The outer monitor is taken first and then the thread's lock. While no thread exists the
        // bytes are dropped.
        if (connectThread != null) {
            connectThread.write(buffer, start, length);
        }
    }

    @Override
    public synchronized boolean isConnecting()
    {
        return (state == 3);
    }

    @Override
    public synchronized void sendBytes(byte[] buffer)
    {
        if (connectThread != null) {
            connectThread.write(buffer, 0, buffer.length);
        }
    }

    @Override
    public synchronized boolean isConnected()
    {
        return (state == 4);
    }

    @Override
    public synchronized String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public synchronized void disconnect()
    {
        // Cancel any thread currently running a connection
        if (connectThread != null) {
            // Clearing connectThread lets an old thread that is still connecting find null in
            // fallBackToIdle and set state back to idle itself.
            connectThread.cancel();
            connectThread = null;
        }
    }
}
