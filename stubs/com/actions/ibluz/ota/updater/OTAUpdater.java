package com.actions.ibluz.ota.updater;

import android.content.Context;

/**
 * Stand-in for the Actions ibluz SDK's OTA updater: asks the speaker for its firmware version
 * over the app's custom-data channel ("FWVER?"), and reads the answer ("FWVER:name:flag").
 */
public class OTAUpdater {
    private final OnSendOtaDataListener sender;
    private OnCheckFirmwareListener checkListener;

    public OTAUpdater(Context context, OnSendOtaDataListener sender) {
        this.sender = sender;
    }

    public void getFirmWareVersion(OnCheckFirmwareListener listener) {
        checkListener = listener;
        sender.onSend("FWVER?".getBytes());
    }

    public void onReceive(byte[] data) {
        OnCheckFirmwareListener listener = checkListener;
        if (listener == null) return;
        String[] answer = new String(data).split(":");
        if (answer.length == 3 && answer[0].equals("FWVER")) {
            checkListener = null;
            listener.onCheckFWVersionSuccess(answer[1], answer[2]);
        } else {
            listener.onCheckFWVersionError(-1);
        }
    }

    public void release() {
        checkListener = null;
    }
}
