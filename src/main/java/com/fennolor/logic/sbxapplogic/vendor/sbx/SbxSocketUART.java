/*
 * Manages a serial-port link on a background thread. connect() replaces any running ConnectThread
 * and starts a new one. The new thread opens the port (one retry), sets state 4 and then loops
 * forever, passing bytes it reads to SbxSppCommandManager.parseIncomingPackets. On a read error it
 * reopens the port in place while SbxSppCommandManager.isConnected() is true. The outer methods
 * are synchronized on this instance and delegate to the current thread. The thread's own lock
 * guards serialPort across caller writes, disconnect() and the reader's reopen. The inherited
 * state field (2, 3 or 4) is shared by both sides, and bytes written before state 4 are dropped.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.os.Handler;

import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.serialport.SerialPort;

import java.io.File;
import java.io.InputStream;

public class SbxSocketUART extends SbxSocket {

    /**
     * The thread started by the latest connect(). It is null before any connect and after
     * disconnect(), and fallBackToIdle() compares against it to tell whether a newer thread has
     * taken over.
     */
    private ConnectThread connectThread = null;

    /**
     * Owns the port for a single connect() call and never runs twice. Once its loop ends, only a
     * new connect() builds a new thread.
     */
    private class ConnectThread extends Thread {

        private SerialPort serialPort = null;

        /**
         * Defaults that the constructor always overwrites. A null portName makes run() return at
         * once with state 2.
         */
        private String portName = "/dev/ttyAMA1";
        private int baudRate = 115200;
        private String info = null;
        private boolean connected = false;
        /**
         * Held only for short steps on serialPort. The blocking read() runs outside it, so write()
         * and disconnect() can still take the lock while the reader waits.
         */
        private Object lock = new Object();

        public ConnectThread(String portName, int baudRate, String info) {
            super();
            try {
                this.portName = portName;
                this.baudRate = baudRate;
                this.info = info;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A read that fails after this finds isInterrupted() true and ends the thread instead of
         * reopening the port.
         */
        public void disconnect() {

            try {
                this.interrupt();
                this.interrupt();
                this.interrupt();

                synchronized (lock) {
                    if (serialPort != null) {
                        serialPort.close();
                        serialPort = null;
                        // Set only when a port was open. If this runs while the thread is still
                        // opening, state stays 3 until run() reaches fallBackToIdle().
                        state = 2;
                    }
                }

                this.interrupt();
                this.interrupt();
                this.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Bytes are dropped silently unless state is 4 and a port is open. Any write exception
         * tears the link down through disconnect().
         */
        public void write(byte[] buffer, int offset, int count) {
            try {
                synchronized (lock) {
                    if (serialPort != null && state == 4) {
                        // Only short writes are hex-logged. For example, count 3 logs something
                        // like "0A 1B FF ".
                        if (count < 100) {
                            StringBuilder s = new StringBuilder();
                            for (int i = 0; i < count; i++) {
                                s.append(String.format("%02X ", buffer[i]));
                            }
                            Log.debug("SbxAppLogic.SbxSocketUART", "write - " + s);
                        }
                        serialPort.getOutputStream().write(buffer, offset, count);
                    }
                }
            } catch (Exception e) {
                disconnect();
                e.printStackTrace();
            }
        }

        /**
         * Unlike disconnect(), this neither changes state nor interrupts, so run() can drop a port
         * without reporting the link as down.
         */
        private void closePort() {
            synchronized (lock) {
                if (serialPort != null) {
                    serialPort.close();
                    serialPort = null;
                }
            }
        }

        /**
         * Falls back from connecting to idle, unless a later connect() has started its own thread.
         */
        private void fallBackToIdle() {
            // Uses the same monitor as connect() and disconnect(), so reading connectThread and
            // writing state cannot interleave with a newer connect(). A null connectThread means
            // disconnect() already cleared it, so idle is the correct result.
            synchronized (SbxSocketUART.this) {
                if (state == 3 && (connectThread == this || connectThread == null))
                    state = 2;
            }
        }

        @Override
        public void run() {

            state = 3;
            if (this.portName == null) {
                if (state == 3) {
                    state = 2;
                }
                return;
            }

            try {
                // Each connect() builds a new thread whose serialPort starts as null, so this
                // normally finds nothing to close.
                closePort();
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.connected = false;
            state = 3;

            if (this.connected == false) {
                try {
                    synchronized (lock) {
                        Log.debug("SbxAppLogic.SbxSocketUART", "[ConnectThread] serial port connecting - " + portName + ":" + baudRate);
                        // Opening under the lock means disconnect() sees either no port or a
                        // finished one. On failure the message goes to errorMessage for
                        // getErrorMessage(), and connected stays false, which triggers the second
                        // try.
                        serialPort = new SerialPort(new File(portName), baudRate);
                    }
                    Log.debug("SbxAppLogic.SbxSocketUART", "[ConnectThread] serial port connected.");
                    this.connected = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                    Log.debug("SbxAppLogic.SbxSocketUART", "################## mErrorMessage " + errorMessage);
                }
            }

            // An interrupt here means disconnect() or a new connect() came in during the open,
            // possibly before the port existed, so the port opened here is closed before leaving.
            // Thread.interrupted() also clears the flag.
            if (Thread.interrupted()) {
                closePort();
                fallBackToIdle();
                return;
            }

            // one more attempt if the first open failed
            if (this.connected == false) {
                try {
                    synchronized (lock) {
                        Log.debug("SbxAppLogic.SbxSocketUART", "[ConnectThread] serial port connecting - " + portName + ":" + baudRate);
                        serialPort = new SerialPort(new File(portName), baudRate);
                    }
                    Log.debug("SbxAppLogic.SbxSocketUART", "[ConnectThread] serial port connected.");
                    this.connected = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                    Log.debug("SbxAppLogic.SbxSocketUART", "################## mErrorMessage " + errorMessage);
                }
            }

            // Both opens failed. state returns to 2 unless a newer thread owns it, and
            // errorMessage holds the second failure's text.
            if (this.connected == false) {
                fallBackToIdle();
                return;
            }

            // Catches a disconnect() or connect() that arrived during the second open.
            if (Thread.interrupted()) {
                closePort();
                fallBackToIdle();
                return;
            }

            // From here on write() sends bytes instead of dropping them.
            state = 4;

            InputStream inputStream = null;
            try {
                synchronized (lock) {
                    inputStream = serialPort.getInputStream();
                }
            } catch (Exception e) {
                // disconnect() closes the open port, sets state back to 2 and ends the thread.
                disconnect();
                e.printStackTrace();
                return;
            }

            // One buffer is reused for every read. Only the first count bytes are valid, and
            // parseIncomingPackets receives exactly that count.
            byte[] buffer = new byte[2048];
            // The loop has no exit condition of its own. Only the two break statements in the
            // catch block end it, and a read that returns no bytes simply loops again.
            while (true) {
                try {
                    int count = inputStream.read(buffer);
                    if (count > 0) {
                        if (count < 100) {
                            StringBuilder s = new StringBuilder();
                            for (int i = 0; i < count; i++) {
                                s.append(String.format("%02X ", buffer[i]));
                            }
                            Log.debug("SbxAppLogic.SbxSocketUART", "read - " + s);
                        }

                        SbxSppCommandManager.parseIncomingPackets(buffer, count);
                    }
                } catch (Exception e) {
                    Log.debug("SbxAppLogic.SbxSocketUART", "\n\n\n!!!!!!!!!! UART DISCONNECTED !!!!!!!!!!\n\n\n");
                    // A read error ends the thread if disconnect() or a new connect() has
                    // interrupted it, or if the command manager has already dropped. Otherwise the
                    // port is reopened in place and reading goes on.
                    if (isInterrupted() || SbxSppCommandManager.isConnected() == false) {
                        disconnect();
                        Log.debug("SbxAppLogic.SbxSocketUART", "[ConnectThread] input stream socket closed.");
                        break;
                    } else {
                        e.printStackTrace();

                        // reopen the port while the command manager is still connected
                        try {
                            // The swap happens under the lock so write() never uses the closed
                            // port. inputStream is replaced as well, so the next pass reads from
                            // the new port.
                            synchronized (lock) {
                                if (serialPort != null) {
                                    serialPort.close();
                                    serialPort = null;
                                }
                                Log.debug("SbxAppLogic.SbxSocketUART", "[ConnectThread] serial port reconnecting - " + portName + ":" + baudRate);
                                serialPort = new SerialPort(new File(portName), baudRate);
                                inputStream = serialPort.getInputStream();
                            }
                            Log.debug("SbxAppLogic.SbxSocketUART", "[ConnectThread] serial port reconnected.");
                            this.connected = true;
                        } catch (Throwable e2) {
                            e2.printStackTrace();
                            errorMessage = e2.getMessage();
                            Log.debug("SbxAppLogic.SbxSocketUART", "################## mErrorMessage " + errorMessage);
                            // If reopening fails, the socket gives up: state goes to 2 and the
                            // thread ends. The port is already null here, so disconnect() leaves
                            // state alone.
                            disconnect();
                            state = 2;
                            Log.debug("SbxAppLogic.SbxSocketUART", "[ConnectThread] input stream socket closed.");
                            break;
                        }
                    }
                }
            }
        }
    };

    public SbxSocketUART() {
        super();
        // state: 2 = disconnected, 3 = connecting, 4 = connected
        this.state = 2;
    }

    @Override
    public void setHandler(Handler hander) {
        this.handler = hander;
    }

    @Override
    public synchronized void connect(String param1, int param2, String param3) {
        try {
            if (connectThread != null) {
                connectThread.disconnect();
                connectThread = null;
            }

            // Setting state before start() makes isConnecting() true as soon as connect() returns,
            // before run() has begun.
            this.state = 3;
            connectThread = new ConnectThread(param1, param2, param3);
            connectThread.start();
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
            // Forwards the whole array. It does nothing before the first connect() or after
            // disconnect().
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
            // Clearing the field lets the old thread's fallBackToIdle() treat null as a sign that
            // it may return state to 2.
            connectThread = null;
        }
    }
}
