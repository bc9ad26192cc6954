/*
 * On confirmation, forgets the stored device. It toggles the device off through the fragment's
 * device click when connected is set, and clears the last-used device when selected is set. It
 * then removes the device from the remembered list, posts a refresh and clears the fragment's
 * dialog reference. Both flags are used as they were set, not recomputed at click time.
 */
package com.fennolor.apps.sbconnect;

import android.content.DialogInterface;

import com.fennolor.logic.sbxapplogic.SbxConnectionManager;

class ForgetDeviceConfirmListener implements DialogInterface.OnClickListener {
    ConnectionFragment fragment;

    boolean connected;

    boolean selected;

    SbxConnectionManager.Device device;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (connected) {
            ConnectionFragment.performDeviceClick(fragment, device);
        }
        if (selected) {
            fragment.connectionManager.removeLastUsedDevice();
        }
        fragment.connectionManager.removeRememberedDevice(device);
        if (fragment.handler != null) {
            // The queued one is replaced so only one refresh runs.
            fragment.handler.removeMessages(ConnectionFragment.MSG_REFRESH);
            fragment.handler.sendEmptyMessage(ConnectionFragment.MSG_REFRESH);
        }
        fragment.dialog = null;
    }
}
