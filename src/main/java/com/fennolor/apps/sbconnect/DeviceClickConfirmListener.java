/*
 * On confirmation, runs the fragment's device click for the stored device, then clears the
 * fragment's dialog reference.
 */
package com.fennolor.apps.sbconnect;

import android.content.DialogInterface;

import com.fennolor.logic.sbxapplogic.SbxConnectionManager;

class DeviceClickConfirmListener implements DialogInterface.OnClickListener {
    ConnectionFragment fragment;

    SbxConnectionManager.Device device;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConnectionFragment.performDeviceClick(fragment, device);
        fragment.dialog = null;
    }
}
