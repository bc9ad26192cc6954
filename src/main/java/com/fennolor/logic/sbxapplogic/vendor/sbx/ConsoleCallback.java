package com.fennolor.logic.sbxapplogic.vendor.sbx;

import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;

/**
 * Adapter with an empty body for every callback, so a listener overrides only the events it needs
 * and ignores the rest.
 */
public class ConsoleCallback
{
    public void onDeviceChanged() { }
    public void onValueChanged(int valueID) { }
    public void onValueChanged(int valueID, float velocity) { }
    public void onValueChanged(int valueID, int value) { }
    public void onValueChanged(int valueID, int value0, int value1, int value2) { }
    /**
     * Packetised variant: packet and totalPacket say which slice of a multi-packet transfer this
     * call carries; the arrays run in parallel.
     */
    public void onValueChanged(int valueID, int index0, int index1, int length, int packet, int totalPacket, int[] index1Array, int[] index2Array, float[] velocityArray) { }
    public void onValueChanged(int valueID, int index0, int index1, int mask, int length, int[] index1Array, String str, int[] byteArray) { }
    public void onRawDataReceived(int valueID, int length, int packet, int totalPacket, byte[] byteArray) { }
    public void onObjectChanged(int valueID, int index0, int index1, Object obj) { }
    /**
     * success reports whether the transfer that produced buffer ended without error; packetCount
     * counts up toward totalPacket.
     */
    public void onBytesReceived(int packetCount, int totalPacket, int valueID, byte[] buffer, boolean success) { }
    public void onIndexedChanged(int valueID, int index0, int[] index1Array, int[] index2Array, float[] callbackDataArray) { }

    public void onDataStoreUpdate(DataStore.OPERATIONS operation) { }
    public void onDeviceModeChanged(DeviceMode.MODES deviceMode, int flags) { }
    public void onDolbyControlUpdate(DolbyControl.OPERATIONS control) { }
    public void onHardwareButtonUpdate(HardwareButton.OPERATIONS button, int operation) { }
    public void onSelfFirmwareUpdate(SelfFirmwareUpdate.OPERATIONS update) { }
    public void onSpotifyControlUpdate(SpotifyControl.OPERATIONS control) { }
    public void onStringChanged(String str) { }
    public void onStringValueChanged(String str, int data) { }
    public void onFlagsChanged(boolean isSuccess, boolean isLink) { }
    public void onFlagsValueChanged(boolean isSuccess, boolean isLink, int data) { }
    public void onStatusChanged() { }
    public void onStatusCodeChanged(int value) { }
    public void onStatusPairChanged(int value, int index) { }
    public void onStatusTextChanged(String str) { }
    public void onReset() { }
    public void onResultChanged(int result) { }
    public void onResultPairChanged(int result, int value) { }

    public void onMessageChanged(String str) { }
    public void onDisconnected() { }
    public void onLevelChanged(int level) { }
    public void onEnabled() { }
    public void onDisabled() { }
    public void onStarted() { }
    public void onStopped() { }
    public void onReady() { }
    public void onCancelled() { }
    public void onClosed() { }
    public void onUpdated() { }
    public void onAvailable() { }
    public void onPaused() { }
    public void onResumed() { }
    public void onQueried() { }
    public void onRequested() { }
    public void onSelected() { }
    public void onCalibrated() { }
    public void onLoaded() { }
    public void onCompleted() { }
}
