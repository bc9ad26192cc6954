/*
 * Delivers observer callbacks on the thread whose looper this handler is bound to. A message with
 * what == 1 passes its obj to CtProtocolMgr.notifyObservers, and other what codes are ignored. The
 * manager is held weakly, so messages that arrive after it is collected are dropped.
 */
package com.fennolor.lib.protocolmgr;

import android.os.Handler;
import android.os.Message;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.lang.ref.WeakReference;

class NotificationHandler extends Handler {

    private final WeakReference<CtProtocolMgr> mgrRef;

    /**
     * Handler's no-argument constructor binds this handler to the Looper of the constructing
     * thread.
     */
    NotificationHandler(CtProtocolMgr protocolMgr) {
        CtUtilityLogger.logWtf(TAG, "NotificationHandler()");
        CtUtilityLogger.logInfo(TAG, "NotificationHandler Thread: " + Thread.currentThread().getName());
        mgrRef = new WeakReference<>(protocolMgr);
    }

    @Override
    public void handleMessage(Message msg) {
        CtUtilityLogger.logInfo(TAG, "handleMessage() - message: " + msg.what);
        CtProtocolMgr manager2 = mgrRef.get();
        if (manager2 != null) {
            switch (msg.what) {
                case 1: { // trigger callback
                    CtUtilityLogger.logInfo(TAG, "handleMessage, TRIGGER_CALLBACK");
                    manager2.notifyObservers(msg.obj);
                    break;
                }
            }
        }
    }

    private static final String TAG = NotificationHandler.class.getSimpleName();
}
