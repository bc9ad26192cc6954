/*
 * Lists, as enum constants, names that each match a method of ConsoleCallback exactly, so a
 * callback can be chosen by value instead of by a method reference. Because the names match,
 * valueOf with a ConsoleCallback method name returns the constant of the same name. The constants
 * carry no fields or behaviour of their own.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

/**
 * Inserting or reordering constants changes the ordinal and compareTo results of every constant
 * after that point, so any stored ordinals would shift.
 */
public enum ConsoleCallbackMethod
{
    onDeviceChanged,
    onDeviceConnected,
    onDeviceDisconnected,
    onDeviceConnectionStateChanged,
    onDeviceCallback,
    onUpdateSelection,
    onUpdateProfiles,
    onUpdateHwButton,
    onUpdateHwButtonEnable,
    onUpdateHWButtonMultiOption,
    onUpdateSettings,
    onUpdateFirmwareInfo,
    onUpdateDeviceMode,
    onUpdateDeviceModeCustomName,
    onUpdateDeviceModeAvailability,
    onUpdateView,
    onUpdateSpeakerPresetSelection,
    onUpdateOutputTarget,
    onUpdateDolbyControl,
    onUpdateDtsControl,
    onUpdateBluetoothHeadphone,
    onUpdateKaraokeControl,
    onUpdateDelayControl,
    onUpdateMalcolmEffect,
    onUpdateMalcolmActiveProfile,
    onUpdateMalcolmAssociatedProfile,
    onUpdateMalcolmProfileInfo,
    onUpdateMalcolmProfileDataV2,
    onUpdateMalcolmProfileNameData,
    onUpdateSelfFirmwareUpdate,
    onUpdateAudioControlInfo,
    onUpdateAudioLevelRange,
    onSpotifyControlUpdate,
    onDataStoreUpdate,
    onModifyMalcolmParamUpdate,
    onAdvanceSubFeatureUpdate,

    onUpdateProgress,
    onUpdateBatteryLevel,
    onUpdateBatteryStatus,
    onUpdateVolume,
    onUpdateAddons,
    onUpdateAddonsPostData,
    onUpdateCalibration,
    onUpdateSubwooferSetup,
    onUpdateWifi,
    onUpdateDeviceName,

    // LED control
    onLEDControlUpdate,

    // Relay message information
    onRelayMsgInformation,


}
