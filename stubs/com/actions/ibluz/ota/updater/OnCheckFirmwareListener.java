package com.actions.ibluz.ota.updater;

/**
 * Stand-in for the Actions ibluz SDK's firmware-version callback.
 */
public interface OnCheckFirmwareListener {
    void onCheckFWVersionSuccess(String versionName, String updateFlag);

    void onCheckFWVersionError(int errorCode);
}
