/*
 * Runs response decoding on the looper thread this handler is bound to, and hands received bytes
 * to CtProtocolMgr.handleResponse. The manager is held only through a weak reference, so the
 * handler does not keep it alive. Once the manager is collected, messages are dropped.
 */
package com.fennolor.lib.protocolmgr;

import android.os.Handler;
import android.os.Message;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.lang.ref.WeakReference;

class ProtocolHandler extends Handler {

    private final WeakReference<CtProtocolMgr> mgrRef;
    /**
     * Handler's no-argument constructor binds this handler to the constructing thread's Looper.
     */
    ProtocolHandler(CtProtocolMgr protocolMgr) {
        CtUtilityLogger.logVerbose(TAG, "ProtocolHandler()");
        CtUtilityLogger.logVerbose(TAG, "ProtocolHandler Thread: " + Thread.currentThread().getName());
        mgrRef = new WeakReference<>(protocolMgr);
    }

    @Override
    public void handleMessage(Message msg) {
        CtProtocolMgr manager2 = mgrRef.get();
        if (manager2 != null) {
            switch (msg.what) {
                case 1: { // decode response
                    // Expects msg.obj to be a byte[], and arg1 is forwarded to handleResponse.
                    // What == 1 is the only handled code.
                    manager2.handleResponse((byte [])msg.obj, msg.arg1);
                    break;
                }

            }
        }
    }

    private static final String TAG = ProtocolHandler.class.getSimpleName();
}
