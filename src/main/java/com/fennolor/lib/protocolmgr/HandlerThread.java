/*
 * Runs a thread with its own Looper. run prepares the looper and calls protocolMgr.initialize on
 * this thread. It then publishes the looper and wakes any caller blocked in getLooper2 before
 * entering the message loop. initialize runs inside the same lock, before looper is set, so
 * getLooper2 returns only after initialization has finished.
 */
package com.fennolor.lib.protocolmgr;

import android.os.Looper;

import com.fennolor.lib.utility.CtUtilityLogger;

class HandlerThread extends Thread {
    private static final String TAG = "HandlerThread";

    CtProtocolMgr protocolMgr;
    Looper looper;
    public Boolean running = true;

    HandlerThread(CtProtocolMgr protocolMgr) {
        super("HandlerThread");
        CtUtilityLogger.logInfo(TAG, "HandlerThread() - " + Thread.currentThread().getName());
        this.protocolMgr = protocolMgr;
    }

    public Looper getLooper2() {
        CtUtilityLogger.logVerbose(TAG, "getLooper()");
        synchronized (this) {
            while (looper == null) {
                try {
                    CtUtilityLogger.logWarning(TAG, "waiting for looper not to null");
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return looper;
    }

    /**
     * Needs looper to be set, so call it only after getLooper2 has returned. Quitting ends
     * Looper.loop, and run then returns.
     */
    public void cancel2() {
        CtUtilityLogger.logWtf(TAG, "cancel()");
        looper.quit();
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            protocolMgr.initialize();
            looper = Looper.myLooper();
            notifyAll();
        }

        Looper.loop();
        CtUtilityLogger.logWtf(TAG, "run() - after Looper.loop()");
    }
}
