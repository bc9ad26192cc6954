/*
 * Reports presses of the Home and Recent Apps keys by listening for the system's
 * close-system-dialogs broadcast and reading its reason extra. setOnHomePressedListener must be
 * called before startWatching, since it creates the receiver. startWatching registers the receiver
 * on the given context, and stopWatching unregisters it, ignoring the error when it was not
 * registered. A reason of homekey calls onHomePressed and recentapps calls onRecentAppsPressed;
 * any other non-null reason, including globalactions, is only logged.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeWatcher {
    private Context context;
    private IntentFilter filter;
    private OnHomePressedListener listener;
    private InnerReceiver receiver;
    public HomeWatcher(Context context) {
        this.context = context;
        filter=new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
        // The receiver is created here rather than in the constructor, so startWatching does
        // nothing until a listener has been set.
        receiver=new InnerReceiver();
    }
    public void startWatching() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }
    public void stopWatching() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    }
    class InnerReceiver extends BroadcastReceiver {
        final String reasonExtra = "reason";
        final String globalActionsReason = "globalactions";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtra);
                if (reason != null) {
                    android.util.Log.e("hg", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        if (reason.equals(homeKeyReason))
                            listener.onHomePressed();
                        else if (reason.equals(recentAppsReason))
                            listener.onRecentAppsPressed();
                    }
                }
            }
        }
    }
    public interface OnHomePressedListener{
        public void onHomePressed();
        public void onRecentAppsPressed();
    }
}
