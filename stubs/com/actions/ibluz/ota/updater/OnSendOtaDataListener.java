package com.actions.ibluz.ota.updater;

/**
 * Stand-in for the Actions ibluz SDK's OTA sender callback.
 */
public interface OnSendOtaDataListener {
    void onSend(byte[] data);
}
