/*
 * Relays the player panel's collapsed state to a single registered listener, synchronously on the
 * caller's thread. notifyPlayerCollapsed passes the flag through handleSuccessResponse to
 * onPanelCollapsed and returns true. onFailure is called through handleFailedResponse only if an
 * exception escapes that path. One shared instance is created lazily by getInstance.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;

public class RecentFragmentManager {

    // Constants
    private static final String logTag = "SBConnect.RecentFragmentManager";

    // Variables
    private static RecentFragmentManager instance = null;
    private Context context;

    public interface RecentFragmentListener {
        void onPanelCollapsed(boolean isCollapsed);

        void onFailure();
    }

    private RecentFragmentListener listener;

    /**
     * Replaces any earlier listener; passing null turns the callbacks off, since both handlers
     * skip a null listener.
     */
    public void setListener(RecentFragmentListener listener) {
        this.listener = listener;
    }

    private static final int OP_IS_PANEL_COLLAPSED = 0;

    /**
     * The constructor is public, so callers can also build instances apart from the shared one.
     */
    public RecentFragmentManager(Context aContext) {
        context = aContext;
    }

    /**
     * The first context passed in is kept; later contexts are ignored once the instance exists.
     */
    public static synchronized RecentFragmentManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new RecentFragmentManager(ctx);
            Log.i(logTag, "[RecentFragmentManager] Instantiated.");
        }
        return instance;
    }

    private void handleFailedResponse(int op) {
        try {
            Log.d(logTag, "handleFailedResponse  ****************************************");
            switch (op) {

                case OP_IS_PANEL_COLLAPSED: {
                    if (null != listener) {
                        listener.onFailure();
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exceptions from the listener are caught and printed here, so they don't reach the failure
     * path, and notifyPlayerCollapsed still returns true.
     */
    private void handleSuccessResponse(int op, boolean obj) {
        try {
            Log.d(logTag, "handleSuccessResponse  ****************************************");
            switch (op) {
                case OP_IS_PANEL_COLLAPSED: {
                    Log.d(logTag, "OP_IS_PANEL_COLLAPSED");
                    if (null != listener) {
                        listener.onPanelCollapsed(obj);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public synchronized boolean notifyPlayerCollapsed(final boolean isPlayerCollapsed) {
        boolean isSuccess = false;
        try {
            Log.d(logTag, "[isPlayerCollapsed] = " + isPlayerCollapsed);

            handleSuccessResponse(OP_IS_PANEL_COLLAPSED, isPlayerCollapsed);
            isSuccess = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            handleFailedResponse(OP_IS_PANEL_COLLAPSED);
        }
        return isSuccess;
    }
}
