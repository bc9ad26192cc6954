package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.AudioMute;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileInformation;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpeakerOutputTarget;
import com.fennolor.lib.protocolmgr.definitions.SpeakerPresetSelectionCtrl;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;
import com.fennolor.lib.utility.CtUtilityMath;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.Utils;
import java.util.ArrayList;
import java.util.UUID;

public class SbxSppCommandManager {

    private static UUID serviceUuid = SbxSocket.sppUuid;
    private static boolean autoReconnect = false;

    public static int stateIdle = 0;
    public static int stateActive = 1;
    public static int LEVEL_MEDIUM = 2;
    public static int MODE_THREE = 3;
    public static int MODE_ONE = 1;
    public static int FLAG_CLEAR = 0;
    public static int maxByteValue = 255;
    public static int LEVEL_LIMIT_64 = 64;
    public static int DEFAULT_MESSAGE_ID = 65;
    public static int CHANNEL_FIRST = 0;
    public static int SETTING_ALT_THREE = 3;
    public static int MODE_FOUR = 4;
    public static int MODE_OFF = 0;
    public static int MODE_TWO = 2;
    public static int MODE_ACTIVE = 1;
    public static int CHANNEL_THIRD = 2;

    private static Context context = null;
    private static boolean initialized = false;
    private static boolean cacheSuppressed = false;
    private static boolean initInProgress = false;
    public static boolean connected = false;
    private static SbxSocket socket = null;
    private static CtProtocolMgr protocolMgr = null;
    private static ArrayList<ConsoleCallback> consoleCallbacks = new ArrayList<>();
    private static int commandTimeoutMs = 30000;
    private static int ottRetryCount = 0;
    private static boolean protocolInitialized = false;
    private static int lastDeviceMode = -1;

    private static SbxDeviceManager deviceManager = null;
    private static SbxDevice device = null;
    public static Handler handler = null;

    private static String deviceAddress = null;
    private static String deviceName = null;

    private static ArrayList<Integer> buttonSupportedStates = null;

    public static boolean connected2;
    public static boolean levelFlag;
    public static int levelValue;
    public static int linkingMode;
    public static int audioMuted;
    public static boolean eqEnabled;
    public static boolean dialogEnabled;
    public static int discreteMin;
    public static int discreteMax;
    public static int audioLevel;
    public static float dbMin;
    public static float dbMax;
    public static float dbStep;
    public static int commandState;

    private static void cacheDtsControlSupport(CtProtocolMgrCallbackWrapper wrapper) {
        // The value is cached per device address and name, and restoreCachedState reads it back on
        // the next connection.
        device.dtsControlSupport = (int) wrapper.getArgument(2);
        BtProtocolCacheUtils.setDtsControlSupport(context, deviceAddress, deviceName, device.dtsControlSupport);
    }

    private static void handleDialogNormalization(CtProtocolMgrCallbackWrapper wrapper) {
        int flags = (int) wrapper.getArgument(2);
        // Bit 0x80 set means dialog normalization is not available, and bit 0x01 set means it is
        // enabled. The two bits are read independently. For example, flags 0x81 gives available
        // false and enabled true, and flags 0x01 gives available true and enabled true.
        device.dialogNormalizationAvailable = (flags & 0x80) <= 0;
        device.dialogNormalizationEnabled = (flags & 0x01) > 0;
        Log.debug("SbxAppLogic.SbxSppCommandManager", "DTS_DIALOG_NORMALIZATION_AVAILABLE is "
                + device.dialogNormalizationAvailable + " DTS_DIALOG_NORMALIZATION_ENABLE is " + device.dialogNormalizationEnabled);
    }

    private static void activeProfileMegaCallback(int index, boolean enabled) {
        Log.debug("SbxAppLogic.SbxSppCommandManager",
                "activeProfileMegaCallback index - " + index + ", isModified - " + enabled);
        // Replies that arrive after the connection is no longer valid are dropped. The enabled
        // flag is only logged.
        if (checkConnectionValid()) {
            device.activeMegaProfileIndex = index;
            dispatchCallback(ConsoleCallbackMethod.onUpdateSelection, null);
        }
    }

    private static void activeProfileRecCallback(int index, boolean enabled) {
        Log.debug("SbxAppLogic.SbxSppCommandManager",
                "activeProfileRecCallback index - " + index + ", isModified - " + enabled);
        // Same rule as the mega profile callback: the index is stored only while connected.
        if (checkConnectionValid()) {
            device.activeRecProfileIndex = index;
            dispatchCallback(ConsoleCallbackMethod.onUpdateSelection, null);
        }
    }

    private static void handleDialogControlLevel(CtProtocolMgrCallbackWrapper wrapper) {
        device.dialogControlLevel = (int) wrapper.getArgument(2);
    }

    private static void handleDialogControlLevelSupport(CtProtocolMgrCallbackWrapper wrapper) {
        // The support reply carries max, min and step in arguments 2, 3 and 4. All three are
        // cached so that restoreCachedState can skip the query on later connects.
        device.dialogControlLevelMax = (int) wrapper.getArgument(2);
        device.dialogControlLevelMin = (int) wrapper.getArgument(3);
        device.dialogControlLevelStep = (int) wrapper.getArgument(4);
        BtProtocolCacheUtils.setDialogControlLevelMax(context, deviceAddress, deviceName, device.dialogControlLevelMax);
        BtProtocolCacheUtils.setDialogControlLevelMin(context, deviceAddress, deviceName, device.dialogControlLevelMin);
        BtProtocolCacheUtils.setDialogControlLevelStep(context, deviceAddress, deviceName, device.dialogControlLevelStep);
    }

    private static void handleDynamicRangeControl(CtProtocolMgrCallbackWrapper wrapper) {
        device.dynamicRangeControlEnabled = ((int) wrapper.getArgument(2)) != 0;
    }

    private static void handleDynamicRangeScaleFactor(CtProtocolMgrCallbackWrapper wrapper) {
        device.dynamicRangeScaleFactor = (int) wrapper.getArgument(2);
    }

    private static void handleDynamicRangeScaleFactorSupport(CtProtocolMgrCallbackWrapper wrapper) {
        device.dynamicRangeScaleFactorSupport = (int) wrapper.getArgument(2);
    }

    private static void handleNeuralX(CtProtocolMgrCallbackWrapper wrapper) {
        device.neuralXEnabled = ((int) wrapper.getArgument(2)) != 0;
    }

    private static void handleVirtualizationMode(CtProtocolMgrCallbackWrapper wrapper) {
        device.virtualizationEnabled = ((int) wrapper.getArgument(2)) != 0;
    }

    private static void handleDtsControlResponse(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            // Operation is argument 1 and values start at argument 2. A wrong argument type throws
            // a ClassCastException, which is caught and printed, so no update is dispatched.
            DtsControl.OPERATIONS operation = (DtsControl.OPERATIONS) wrapper.getArgument(1);
            switch (operation) {
                case GET_DTS_CONTROL_SUPPORT:
                    cacheDtsControlSupport(wrapper);
                    break;
                case GET_DIALOG_CONTROL:
                    handleDialogNormalization(wrapper);
                    break;
                case GET_DIALOG_CONTROL_LEVEL:
                    handleDialogControlLevel(wrapper);
                    break;
                case GET_DIALOG_CONTROL_LEVEL_SUPPORT:
                    handleDialogControlLevelSupport(wrapper);
                    break;
                case GET_DYNAMIC_RANGE_CONTROL:
                    handleDynamicRangeControl(wrapper);
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
                    handleDynamicRangeScaleFactor(wrapper);
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT:
                    handleDynamicRangeScaleFactorSupport(wrapper);
                    break;
                case GET_NEURAL_X:
                    handleNeuralX(wrapper);
                    break;
                case GET_VIRTUALIZATION_MODE:
                    handleVirtualizationMode(wrapper);
                    break;
                default:
                    break;
            }
            // onUpdateDtsControl is dispatched after every decoded reply, including operations
            // that have no handler.
            dispatchCallback(ConsoleCallbackMethod.onUpdateDtsControl, new CallbackData().add(null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static synchronized boolean hasConsoleCallbacks() {
        // Callers may add or remove callbacks from other threads, so the list itself is locked
        // while it is read.
        synchronized (consoleCallbacks) {
            return !consoleCallbacks.isEmpty();
        }
    }

    private static boolean isProtocolAvailable() {
        return true;
    }

    private static void sendReleaseControl() {
        try {
            byte[] commandBuffer = releaseControl();
            if (commandBuffer != null) {
                StringBuilder sb = new StringBuilder();
                for (byte data : commandBuffer) {
                    sb.append(String.format("%02X ", data));
                }

                Log.debug("SbxAppLogic.SbxSppCommandManager", "release ctrl - " + sb);
            }

            // Nothing is written for a null or empty buffer. After a write, the method waits up to
            // 3000 for a reply, and any failure is only printed.
            if (commandBuffer != null && commandBuffer.length > 0) {
                socket.write(commandBuffer);
                waitForReply(3000);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void restoreCachedState() {
        int dtsControlSupport = BtProtocolCacheUtils.getDtsControlSupport(context, deviceAddress, deviceName);
        int dialogNormalizationMaxLevelSupport = BtProtocolCacheUtils.getDialogControlLevelMax(context, deviceAddress, deviceName);
        int dialogNormalizationMinLevelSupport = BtProtocolCacheUtils.getDialogControlLevelMin(context, deviceAddress, deviceName);
        int dialogNormalizationStepLevelSupport = BtProtocolCacheUtils.getDialogControlLevelStep(context, deviceAddress, deviceName);

        // The cache returns -1 for a value it has never stored. Only that value triggers a device
        // query. Any other value, including 0, is taken as the cached answer.
        if (dtsControlSupport == -1) {
            requestDtsControlSupport();
        } else {
            device.dtsControlSupport = dtsControlSupport;
        }
        // These three values are stored together, so if any one of them is missing, all three are
        // queried again. A partial set from the cache is never mixed with device values.
        if (dialogNormalizationMaxLevelSupport == -1 || dialogNormalizationMinLevelSupport == -1 || dialogNormalizationStepLevelSupport == -1) {
            requestDialogControlLevel();
        } else {
            device.dialogControlLevelMax = dialogNormalizationMaxLevelSupport;
            device.dialogControlLevelMin = dialogNormalizationMinLevelSupport;
            device.dialogControlLevelStep = dialogNormalizationStepLevelSupport;
        }
    }

    private static void initProtocol() {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[initProtocol]");

        if (checkConnectionValid()) {
            // The full query batch below runs only once per connection. connected2 is set only
            // after every request has been issued, so a repeat call skips the batch but still
            // posts message 91. If there are no console callbacks, or an init is in progress, the
            // link is dropped instead.
            if (hasConsoleCallbacks() && !initInProgress) {
                if (!connected2) {
                    restoreMaxPls();
                    if (handler != null) {
                        // Each message is removed before it is sent so that at most one copy of
                        // message 21 is ever queued.
                        handler.removeMessages(21);
                        handler.sendEmptyMessage(21);
                    }

                    // These pending messages are cancelled without being re-posted, so queued work
                    // from an earlier session does not run against the new connection.
                    if (handler != null) {
                        handler.removeMessages(42);
                    }

                    if (handler != null) {
                        handler.removeMessages(45);
                    }

                    if (handler != null) {
                        handler.removeMessages(49);
                    }

                    if (handler != null) {
                        handler.removeMessages(51);
                    }

                    if (handler != null) {
                        handler.removeMessages(47);
                    }

                    if (handler != null) {
                        handler.removeMessages(82);
                    }

                    requestDeviceInfoOfMU(3);

                    sendVolumeMessage(1);
                    sendVolumeMessage(13);

                    requestRefresh2();

                    requestRefresh();

                    requestDeviceState();

                    loadCalibrationSupport();

                    requestCommand111(SpeakerOutputTarget.OPERATIONS.STATUS_ONLY_SUPPORT.value());

                    requestCommand110(SpeakerOutputTarget.OPERATIONS.SUPPORT.value());

                    requestCommand109(SpeakerOutputTarget.OPERATIONS.GET_OUTPUT.value());

                    setOption(SpeakerPresetSelectionCtrl.OPERATIONS.SUPPORT.value());
                    sendTripleMessage(MalcolmProfileInformation.OPERATION.GET.value(),
                            MalcolmProfileInformation.PROFILE_TYPE.DEVICE.value(),
                            MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_ACTIVE.value());

                    requestCommand123();

                    requestCommand112(DolbyControl.OPERATIONS.GET_DOLBY_CONTROL_SUPPORT.value());

                    requestPreset();

                    initAudioControls();

                    // Firmware capabilities come from the cache when present, otherwise they are queried
                    int firmwareFlag = BtProtocolCacheUtils.getFirmwareFlag(context, deviceAddress, deviceName);
                    int firmwareFlagConstraint = BtProtocolCacheUtils.getFirmwareFlagConstraints(context, deviceAddress, deviceName);
                    int firmwareAutoUpdateSupport = BtProtocolCacheUtils.getFirmwareAutoUpdateSupport(context, deviceAddress, deviceName);
                    if (firmwareFlag == -1 || firmwareFlagConstraint == -1 || firmwareAutoUpdateSupport == -1) {
                        setLevel(SelfFirmwareUpdate.OPERATIONS.GET_SUPPORT.value());
                    } else {
                        device.firmwareAutoUpdateSupported = firmwareAutoUpdateSupport != 0;
                        device.firmwareFlag = firmwareFlag;
                        device.firmwareFlagConstraints = firmwareFlagConstraint;
                        // Bit 0 of the firmware flag marks last-check support. For example, a flag
                        // of 0x3 gives true and a flag of 0x2 gives false.
                        device.firmwareLastCheckSupported = (firmwareFlag & 0x1) != 0;
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_AUTO_UPDATE_SUPPORT " + device.firmwareAutoUpdateSupported);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG " + device.firmwareFlag);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG_CONSTRAINTS " + device.firmwareFlagConstraints);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_SUPPORT_LAST_CHECK " + device.firmwareLastCheckSupported);
                        if (device.firmwareLastCheckSupported) {
                            setPreset(SelfFirmwareUpdate.OPERATIONS.GET_LAST_CHECK.value());
                        }

                        if (device.firmwareAutoUpdateSupported) {
                            setMode(SelfFirmwareUpdate.OPERATIONS.GET_STATE.value());
                        }
                    }

                    int spotifySupport = BtProtocolCacheUtils.getSpotifySupport(context, deviceAddress, deviceName);
                    int spotifyNoOfPreset = BtProtocolCacheUtils.getSpotifyPresetCount(context, deviceAddress, deviceName);
                    // Only a complete Spotify cache lets the preset mask and streaming state be
                    // requested directly. Otherwise support and preset count are queried first.
                    if (spotifySupport == -1 || spotifyNoOfPreset == -1) {
                        postCalibrationValue(SpotifyControl.OPERATIONS.GET_SUPPORT.value());
                        postCalibrationMode(SpotifyControl.OPERATIONS.GET_NUM_PRESET.value());
                    } else {
                        // Only bit 0 of the cached Spotify support value counts. For example, a
                        // value of 0x5 means supported.
                        device.spotifySupported = (spotifySupport & 0x1) != 0;
                        device.spotifyPresetCount = spotifyNoOfPreset;
                        postCalibrationStatus(SpotifyControl.OPERATIONS.GET_PRESET_EMPTY_MASK.value());
                        requestFeatureControlSet(SpotifyControl.OPERATIONS.GET_STREAMING_STATE.value());
                    }

                    restoreCachedState();

                    connected2 = true;
                }

                if (handler != null) {
                    handler.removeMessages(91);
                    handler.sendEmptyMessage(91);
                }
            } else {
                requestDisconnect(false);
            }

            // A refresh requested earlier is consumed once here: the flag is cleared before
            // message 16 is posted, so it fires only once.
            if (device.refreshPending) {
                device.refreshPending = false;
                if (handler != null) {
                    handler.removeMessages(16);
                    handler.sendEmptyMessage(16);
                }
            }

            // Message 2 is re-posted to run immediately, but only while message 1 is not queued.
            if (handler.hasMessages(2) && !handler.hasMessages(1)) {
                handler.removeMessages(2);
                handler.sendEmptyMessage(2);
            }

            sendBluetoothHpControl(AudioMute.OPERATIONS.GET_AUDIO_MUTE.value(), 0);
            // The retry counter is reset at the end of every successful init.
            ottRetryCount = 0;
            requestAudioMute();
        }
    }

    /**
     * The level index and the dB/discrete mode are written to the cache unless a cached replay is
     * in progress. Message 70 is always posted with the current index afterwards.
     */
    private static void audioCtrlCallback(int speakerLevelIndex, boolean isDb) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "audioCtrlCallback, speaker level index - " + speakerLevelIndex + ", is db - " + isDb);
        if (checkConnectionValid()) {
            linkingMode = speakerLevelIndex;
            eqEnabled = isDb;
            if (!cacheSuppressed) {
                BtProtocolCacheUtils.setSpeakerLevelIndex(context, deviceAddress, deviceName, linkingMode);
                BtProtocolCacheUtils.setSpeakerLevelIsDb(context, deviceAddress, deviceName, eqEnabled ? 1 : 0);
            }

            // isDb selects which cached range applies. dB values fill dbMin, dbMax and dbStep, and
            // discrete values fill discreteMin, discreteMax and audioLevel.
            if (eqEnabled) {
                float maxDb = BtProtocolCacheUtils.getSpeakerLevelMaxDb(context, deviceAddress, deviceName);
                float minDb = BtProtocolCacheUtils.getSpeakerLevelMinDb(context, deviceAddress, deviceName);
                float stepDb = BtProtocolCacheUtils.getSpeakerLevelStepDb(context, deviceAddress, deviceName);
                // A negative cached value means the range is unknown. In that case message 69 is
                // posted with the level index as arg1 so the range is requested instead of
                // replayed.
                if (maxDb < 0.0F || minDb < 0.0F || stepDb < 0.0F) {
                    if (handler != null) {
                        handler.removeMessages(69);
                        handler.sendMessage(handler.obtainMessage(69, linkingMode, 0));
                    }
                } else {
                    // Range comes from the cache, so it is not written back
                    cacheSuppressed = true;
                    audioLvlRangeCallback(linkingMode, maxDb, minDb, stepDb, 0, 0, 0);
                    cacheSuppressed = false;
                }
            } else {
                int maxDiscrete = BtProtocolCacheUtils.getSpeakerLevelMaxDiscrete(context, deviceAddress, deviceName);
                int minDiscrete = BtProtocolCacheUtils.getSpeakerLevelMinDiscrete(context, deviceAddress, deviceName);
                int stepDiscrete = BtProtocolCacheUtils.getSpeakerLevelStepDiscrete(context, deviceAddress, deviceName);
                // The discrete range uses the same rule as the dB range: any negative cached value
                // sends message 69 rather than using the cache.
                if (maxDiscrete < 0 || minDiscrete < 0 || stepDiscrete < 0) {
                    if (handler != null) {
                        handler.removeMessages(69);
                        handler.sendMessage(handler.obtainMessage(69, linkingMode, 0));
                    }
                } else {
                    cacheSuppressed = true;
                    audioLvlRangeCallback(linkingMode, 0, 0, 0, maxDiscrete, minDiscrete, stepDiscrete);
                    cacheSuppressed = false;
                }
            }

            if (handler != null) {
                handler.removeMessages(70);
                handler.sendMessage(handler.obtainMessage(70, linkingMode, 0));
            }
        }
    }

    private static void audioLvlCallback(int index, float db, int discrete) {
        Log.debug("SbxAppLogic.SbxSppCommandManager",
                "audioLvlCallback,  index - " + index + ", db - " + db + ", discrete - " + discrete);
        if (checkConnectionValid()) {
            new Bundle();
            // Only replies for the current speaker level index update the primary volume, reported
            // as type 0 in the range 0 to 100. In dB mode the primary level is always reported as
            // 0.
            if (linkingMode == index) {
                int volLevel;
                if (eqEnabled) {
                    volLevel = 0;
                } else {
                    // The discrete value is scaled from discreteMin..discreteMax onto 0..100, so
                    // the range must have arrived through audioLvlRangeCallback before this result
                    // is meaningful.
                    volLevel = CtUtilityMath.mapRange(discrete, discreteMin, discreteMax, 0, 100, 1);

                }
                Log.debug("SbxAppLogic.SbxSppCommandManager", "volLevel : " + volLevel);
                dispatchCallback(ConsoleCallbackMethod.onUpdateVolume, new CallbackData().add(0).add((float) volLevel));
            } else if (index == audioMuted) {
                Log.debug("SbxAppLogic.SbxSppCommandManager", "dbValue " + db);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "discreteValue " + discrete);
                float volumeLevel = 0;
                if (dialogEnabled) {
                    // The float argument is cast to int and then passed to Utils.bitsToFloat. The
                    // cast drops any fractional part before the conversion.
                    volumeLevel = Utils.bitsToFloat((int) db);
                    dispatchCallback(ConsoleCallbackMethod.onUpdateVolume,
                            new CallbackData().add(2).add(volumeLevel));
                } else {
                    volumeLevel = discrete;
                }
            }
        }
    }

    /**
     * This method is synchronized so that range fields and cache writes from a device reply and
     * from a cached replay do not interleave.
     */
    private static synchronized void audioLvlRangeCallback(int index, float maxDb, float minDb, float stepDb, int maxDiscrete, int minDiscrete, int stepDiscrete) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback]  index - " + index + ", max db - " + maxDb + ", min db - "
                + minDb + ", step db - " + stepDb + ", max discrete - " + maxDiscrete + ", min discrete - " + minDiscrete + ", step discrete - "
                + stepDiscrete);
        if (checkConnectionValid()) {
            Log.debug("SbxAppLogic.SbxSppCommandManager", "sSpeakerLevelIndex : " + linkingMode + " index : " + index);
            // Only the current speaker level index updates the in-memory range fields. Both the dB
            // and discrete values are cached as received, whichever mode is active.
            if (linkingMode == index) {
                if (eqEnabled) {
                    dbMin = minDb;
                    dbMax = maxDb;
                    dbStep = stepDb;
                } else {
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "stepDiscrete : " + stepDiscrete);
                    discreteMin = minDiscrete;
                    discreteMax = maxDiscrete;
                    // audioLevel receives the discrete step, not a level.
                    audioLevel = stepDiscrete;
                }

                if (!cacheSuppressed) {
                    BtProtocolCacheUtils.setSpeakerLevelMinDb(context, deviceAddress, deviceName, minDb);
                    BtProtocolCacheUtils.setSpeakerLevelMaxDb(context, deviceAddress, deviceName, maxDb);
                    BtProtocolCacheUtils.setSpeakerLevelStepDb(context, deviceAddress, deviceName, stepDb);
                    BtProtocolCacheUtils.setSpeakerLevelMinDiscrete(context, deviceAddress, deviceName, minDiscrete);
                    BtProtocolCacheUtils.setSpeakerLevelMaxDiscrete(context, deviceAddress, deviceName, maxDiscrete);
                    BtProtocolCacheUtils.setSpeakerLevelStepDiscrete(context, deviceAddress, deviceName, stepDiscrete);
                }
            } else if (index == audioMuted) {
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] minDb " + minDb);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] maxDb " + maxDb);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] stepDb " + stepDb);

                Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] minDiscrete " + minDiscrete);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] maxDiscrete " + maxDiscrete);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] stepDiscrete " + stepDiscrete);
                BtProtocolCacheUtils.setSecondaryLevelMinDb(context, deviceAddress, deviceName, minDb);
                BtProtocolCacheUtils.setSecondaryLevelMaxDb(context, deviceAddress, deviceName, maxDb);
                BtProtocolCacheUtils.setSecondaryLevelStepDb(context, deviceAddress, deviceName, stepDb);
                BtProtocolCacheUtils.setSecondaryLevelMinDiscrete(context, deviceAddress, deviceName, minDiscrete);
                BtProtocolCacheUtils.setSecondaryLevelMaxDiscrete(context, deviceAddress, deviceName, maxDiscrete);
                BtProtocolCacheUtils.setSecondaryLevelStepDiscrete(context, deviceAddress, deviceName, stepDiscrete);
            }
        }
    }

}
