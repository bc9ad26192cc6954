/*
 * Defines a listener with one empty method per device event, so a subclass overrides only the
 * events it handles and inherits no-ops for the rest. The methods come in three kinds. Some take
 * raw int, float, array or byte payloads. Some take an operation typed by an enum from the
 * protocol manager definitions. The rest take no arguments and carry no data. The class keeps no
 * state and every method returns void, so nothing here fixes the order in which callers invoke
 * them.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;

public class ConsoleCallback
{
    /**
     * Every body in this class is empty, so calling a method that a subclass has not overridden
     * does nothing, and a subclass that overrides one need not call super.
     */
    public void onDeviceChanged() { }
    public void onDeviceCallback(int callbackId) { }
    public void onUpdateVolume(int reason, float value) { }
    public void onModifyMalcolmParamUpdate(int paramIndex, int paramValue) { }
    /**
     * The four ints are passed through exactly as received; this class neither checks nor combines
     * them.
     */
    public void onUpdateMalcolmAssociatedProfile(int bandType, int availableList, int defaultEnabledList, int viewProperty) { }
    /**
     * Packetised profile data: the arrays run in parallel.
     */
    public void onUpdateMalcolmProfileDataV2(int isDefault, int profileIndex, int offset, int size, int paramType, int count, int[] effectBandOffsetItem, int[] effectBandSizeItem, float[] effectLevel) { }
    /**
     * The arrays and the name reach the handler as given, with no length or null checks, so an
     * override must handle null arrays and arrays shorter than length itself.
     */
    public void onLEDControlUpdate(int operation, int target, int index, int mask, int length, int[] values, String name, int[] data) { }
    public void onUpdateAddonsPostData(int event, int subReason, int libIndex, int size, byte[] payloadData) { }
    /**
     * oParam is typed as Object, so an override has to check its runtime type and cast it, and may
     * need to use reason or subReason to decide which cast applies.
     */
    public void onUpdateAddons(int reason, int subReason, int libIndex, Object oParam) { }
    /**
     * payloadData is a raw byte array with no separate size argument, so its length is the payload
     * size.
     */
    public void onUpdateMalcolmProfileNameData(int event, int subReason, int libIndex, byte[] payloadData, boolean isReadRequestFromUAC) { }
    public void onUpdateMalcolmEffect(int paramType, int version, int[] bandList, int[] effectList, float[] value) { }

    /**
     * From here the operation arguments are enum values from the protocol manager definitions
     * rather than plain ints, so an override can switch on them directly.
     */
    public void onDataStoreUpdate(DataStore.OPERATIONS operation) { }
    public void onUpdateDeviceMode(DeviceMode.MODES activeDeviceMode, int deviceModeListMask) { }
    public void onUpdateDolbyControl(DolbyControl.OPERATIONS operations) { }
    public void onUpdateHWButtonMultiOption(HardwareButton.OPERATIONS operations, int buttonId) { }
    public void onUpdateSelfFirmwareUpdate(SelfFirmwareUpdate.OPERATIONS operations) { }
    public void onSpotifyControlUpdate(SpotifyControl.OPERATIONS control) { }
    public void onDeviceConnected(String deviceName) { }
    public void onDeviceConnectionStateChanged(String deviceName, int state) { }
    public void onUpdateBatteryStatus(boolean isCharging, boolean isLowBattery) { }
    public void onUpdateProgress(boolean isIndeterminate, boolean isShow, int percent) { }
    public void onUpdateSelection() { }
    public void onUpdateHwButton(int hwbtnEnableBit) { }
    public void onUpdateDeviceModeCustomName(int deviceMode, int nameIndex) { }
    public void onDeviceDisconnected(String deviceName) { }
    public void onUpdateProfiles() { }
    public void onUpdateHwButtonEnable(int hwbtnEnableBit) { }
    public void onUpdateCalibration(int operation, int data) { }

    /**
     * This method and the ones below take at most one argument, and most take none, so those
     * events tell a handler only that they happened.
     */
    public void onUpdateDeviceName(String deviceName) { }
    public void onUpdateSettings() { }
    public void onUpdateBatteryLevel(int level) { }
    public void onUpdateFirmwareInfo() { }
    public void onUpdateDeviceModeAvailability() { }
    public void onUpdateView() { }
    public void onUpdateSpeakerPresetSelection() { }
    public void onUpdateOutputTarget() { }
    public void onUpdateDtsControl() { }
    public void onUpdateBluetoothHeadphone() { }
    public void onUpdateKaraokeControl() { }
    public void onUpdateDelayControl() { }
    public void onUpdateMalcolmActiveProfile() { }
    public void onUpdateMalcolmProfileInfo() { }
    public void onUpdateAudioControlInfo() { }
    public void onUpdateAudioLevelRange() { }
    public void onAdvanceSubFeatureUpdate() { }
    public void onUpdateSubwooferSetup() { }
    public void onUpdateWifi() { }
    public void onRelayMsgInformation() { }
    public void onUpdatePlaybackState() { }
}
