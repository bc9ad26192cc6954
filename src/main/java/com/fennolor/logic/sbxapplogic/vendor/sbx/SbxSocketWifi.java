/*
 * Manages a TCP link on a background thread. The thread connects with a 12 second timeout and one
 * retry, then reads until it is interrupted, the socket closes or a read fails. Bytes it reads go
 * to SbxSppCommandManager.parseIncomingPackets. Unlike the serial version, any read error ends the
 * link with no reconnect. The outer methods are synchronized on this instance and delegate to the
 * current thread, and the thread's lock guards socket. The inherited state (2, 3 or 4) decides
 * whether writes go out, and connect() starts a thread only from state 2.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.os.Handler;

import com.fennolor.logic.sbxapplogic.Log;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SbxSocketWifi extends SbxSocket {

    /**
     * The thread from the latest connect(), or null. fallBackToIdle() checks it to detect a newer
     * thread.
     */
    private ConnectThread connectThread = null;

    private class ConnectThread extends Thread {

        private Socket socket = null;

        private InetAddress address = null;
        private String host = null;
        private int port = 0;
        private String info = null;
        private boolean connected = false;
        private Object lock = new Object();

        /**
         * Resolution runs here, on the caller's thread inside the synchronized connect(), so a
         * name lookup can hold the outer lock. If it fails, address stays null and run() ends with
         * state 2.
         */
        public ConnectThread(String host, int nPort, String info) {
            super();
            try {
                Log.debug("SbxAppLogic.SbxSocketWifi", "ConnectThread");

                address = InetAddress.getByName(host);
                this.host = host;
                port = nPort;
                this.info = info;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Closing the socket makes a blocked connect() or read() throw, which unblocks the thread.
         */
        public void disconnect() {

            try {
                this.interrupt();
                this.interrupt();
                this.interrupt();
                this.interrupt();
                this.interrupt();

                synchronized (lock) {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                        state = 2;
                        // Clearing connected also stops the read loop's condition.
                        connected = false;
                    }
                }

                this.interrupt();
                this.interrupt();
                this.interrupt();
                this.interrupt();
                this.interrupt();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void write(byte[] buffer, int offset, int count) {
            // As in the serial socket, bytes are dropped unless state is 4 and a socket exists. A
            // failed write disconnects.
            try {
                synchronized (lock) {
                    if (socket != null && state == 4) {
                        if (count < 100) {
                            StringBuilder s = new StringBuilder();
                            for (int i = 0; i < count; i++) {
                                s.append(String.format("%02X ", buffer[i]));
                            }
                            Log.debug("SbxAppLogic.SbxSocketWifi", "write - " + s);
                        }
                        socket.getOutputStream().write(buffer, offset, count);
                    }
                }
            } catch (Exception e) {
                disconnect();
                e.printStackTrace();
            }
        }

        /**
         * Falls back from connecting to idle, unless a later connect() has started its own thread.
         */
        private void fallBackToIdle() {
            // Same check as the serial socket: only the current thread, or one whose slot
            // disconnect() cleared, may move state from 3 to 2.
            synchronized (SbxSocketWifi.this) {
                if (state == 3 && (connectThread == this || connectThread == null))
                    state = 2;
            }
        }

        @Override
        public void run() {

            Log.debug("SbxAppLogic.SbxSocketWifi", "ConnectThread run");
            state = 3;
            if (this.address == null) {
                if (state == 3)
                    state = 2;
                return;
            }

            try {
                // The thread is fresh, so socket is normally still null here.
                synchronized (lock) {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.connected = false;
            state = 3;

            if (this.connected == false) {
                try {
                    Socket connectingSocket;
                    // The socket is created and stored under the lock so disconnect() can close
                    // it. connect() then runs on the local reference outside the lock, so
                    // disconnect() is not blocked for up to 12 seconds and its close() can abort
                    // the attempt.
                    synchronized (lock) {
                        socket = new Socket();
                        socket.setReuseAddress(true);
                        socket.setKeepAlive(true);
                        socket.setTcpNoDelay(true);
                        connectingSocket = socket;
                    }
                    Log.debug("SbxAppLogic.SbxSocketWifi", "[ConnectThread] wifi socket connecting - " + host + ":" + port);
                    // 12000 ms caps the TCP connect. setSoTimeout(0) afterwards makes reads wait
                    // with no time limit.
                    connectingSocket.connect(new InetSocketAddress(address, port), 12000);
                    connectingSocket.setSoTimeout(0);
                    Log.debug("SbxAppLogic.SbxSocketWifi", "[ConnectThread] wifi socket connected.");
                    this.connected = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                    Log.debug("SbxAppLogic.SbxSocketWifi", "################## mErrorMessage " + errorMessage);
                }
            }

            // An interrupt means disconnect() or a newer connect() arrived during the first
            // attempt. Thread.interrupted() also clears the flag.
            if (Thread.interrupted()) {
                fallBackToIdle();
                return;
            }

            // one more attempt if the first connect failed
            if (this.connected == false) {
                try {
                    Socket connectingSocket;
                    synchronized (lock) {
                        socket = new Socket();
                        socket.setReuseAddress(true);
                        socket.setKeepAlive(true);
                        socket.setTcpNoDelay(true);
                        connectingSocket = socket;
                    }
                    Log.debug("SbxAppLogic.SbxSocketWifi", "[ConnectThread] wifi socket connecting - " + host + ":" + port);
                    connectingSocket.connect(new InetSocketAddress(address, port), 12000);
                    connectingSocket.setSoTimeout(0);
                    Log.debug("SbxAppLogic.SbxSocketWifi", "[ConnectThread] wifi socket connected.");
                    this.connected = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                    Log.debug("SbxAppLogic.SbxSocketWifi", "################## mErrorMessage " + errorMessage);
                }
            }

            if (this.connected == false) {
                fallBackToIdle();
                return;
            }

            // Covers an interrupt during the second attempt.
            if (Thread.interrupted()) {
                fallBackToIdle();
                return;
            }

            // From here on write() sends bytes.
            state = 4;

            InputStream inputStream = null;
            try {
                synchronized (lock) {
                    inputStream = socket.getInputStream();
                }
            } catch (Exception e) {
                disconnect();
                e.printStackTrace();
                return;
            }

            byte[] buffer = new byte[2048];
            // The loop ends on an interrupt, when disconnect() clears connected, or when the
            // socket reports not connected or closed. socket may be null after disconnect(), so
            // that check is guarded.
            while (Thread.currentThread().isInterrupted() == false && this.connected) {
                try {
                    if (this.socket != null) {
                        if (this.socket.isConnected() == false || this.socket.isClosed() == true) {
                            this.connected = false;
                            break;
                        }
                    }

                    int count = inputStream.read(buffer);
                    if (count > 0) {
                        if (count < 100) {
                            StringBuilder s = new StringBuilder();
                            for (int i = 0; i < count; i++) {
                                s.append(String.format("%02X ", buffer[i]));
                            }
                            Log.debug("SbxAppLogic.SbxSocketWifi", "read - " + s);
                        }

                        SbxSppCommandManager.parseIncomingPackets(buffer, count);
                    }
                } catch (Exception e) {
                    // Covers the exception a disconnect() causes by closing the socket. The socket
                    // is already null by then, so this second disconnect() only interrupts again.
                    disconnect();
                    Log.debug("SbxAppLogic.SbxSocketWifi", "[ConnectThread] input stream socket closed.");
                    return;
                }
            }
        }
    };

    public SbxSocketWifi() {
        super();
        // state: 2 = disconnected, 3 = connecting, 4 = connected
        state = 2;
    }

    @Override
    public void setHandler(Handler hander) {
        this.handler = hander;
    }

    /**
     * A new thread starts only if state is 2 afterwards. An existing thread is disconnected and
     * state is reset to 2 first, even if the old thread had no socket yet.
     */
    @Override
    public synchronized void connect(String param1, int param2, String param3) {

        try {
            Log.debug("SbxAppLogic.SbxSocketWifi", "connect");

            if (connectThread != null) {
                connectThread.disconnect();
                connectThread = null;
                state = 2;
            }
            // If connectThread is null while state is still 3 or 4, the call does nothing.
            if (state == 2) {
                state = 3;
                connectThread = new ConnectThread(param1, param2, param3);
                connectThread.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized boolean isConnecting() {
        if (this.state == 3)
            return true;
        return false;
    }

    @Override
    public synchronized boolean isConnected() {
        if (this.state == 4)
            return true;
        return false;
    }

    @Override
    public synchronized void sendBytes(byte[] buffer) {
        if (connectThread != null) {
            // Forwards the whole array, and does nothing when no thread exists.
            connectThread.write(buffer, 0, buffer.length);
        }
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int count) {
        if (connectThread != null) {
            connectThread.write(buffer, offset, count);
        }
    }

    @Override
    public synchronized String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public synchronized void disconnect() {
        if (connectThread != null) {
            connectThread.disconnect();
            // Nulling the field lets the old thread's fallBackToIdle() return state to 2.
            connectThread = null;
        }
    }
}
