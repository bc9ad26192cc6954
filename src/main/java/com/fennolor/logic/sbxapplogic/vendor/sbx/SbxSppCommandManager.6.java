package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.Utility;
import com.fennolor.lib.protocolmgr.definitions.AudioControlInformation;
import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.RelayDevComm;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.PreferencesUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import java.util.ArrayList;

public class SbxSppCommandManager {
    private static boolean autoReconnect = false;

    private final static String TAG = "SbxAppLogic.SbxSppCommandManager";

    public static int stateIdle = 0;
    public static int stateActive = 1;
    public static int stateConnecting = 2;
    public static int stateConnected = 3;
    public static int flagEnabled = 1;
    public static int flagDisabled = 0;
    public static int invalidIndex = 255;
    public static int commandGroupPrimary = 64;
    public static int commandGroupSecondary = 65;
    public static int levelModeLow = 2;
    public static int levelModeMedium = 3;
    public static int levelModeHigh = 4;
    public static int priorityLow = 0;
    public static int priorityNormal = 1;
    public static int priorityHigh = 2;

    private static Context theContext = null;
    private static boolean isInitialized = false;

    private static boolean suppressCache = false;


     private static boolean initInProgress = false;

    public static boolean connected = false;

    private static SbxSocket theSocket = null;
    private static CtProtocolMgr theProtocolMgr = null;
    private static ArrayList<ConsoleCallback> consoleCallbackArray
            = new ArrayList<ConsoleCallback>();
    private static SbxDeviceManager theDeviceManager = null;
    private static SbxDevice theDevice = null;

    public static Handler mHandler = null;

    private static String connectedAddress = null;
    private static String deviceAddress = null;
    private static String deviceName = null;
    private static int connectDeviceId;

    public static boolean dispatching = false;
    private static boolean waitingForResponse = false;
    private static boolean waitingForReboot = false;

    private static byte[] tmpPacket = null;
    private static int tmpPacketSize = 0;
    public static int audioLevelIndex = 0;
    public static int subwooferLevelIndex = 0;
    public static boolean audioLevelInDb = false;
    public static boolean subwooferLevelInDb = false;
    public static int micInputLevelIndex = 0;
    public static boolean micInputLevelInDb = false;

    /**
     * This applies a level reported by the device to the matching field. For speaker and subwoofer
     * levels it also restores the range from the cache and posts MSG_AUDIO_LEVEL_RECEIVED. A mic
     * level only updates its two fields.
     */
    private static synchronized void applyAudioControl(int
                                                               levelIndex, boolean isDbLevel, int audioControlType) {
        Log.debug(TAG, "[audioCtrlWithTypeCallback], speaker level index - "
                + levelIndex + ", is db - " + isDbLevel);

        if (checkConnectionValid() == false)

            return;

        if (audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE
                .SPEAKER_LEVEL.getValue()) {

            audioLevelIndex = levelIndex;
            audioLevelInDb = isDbLevel;

            // While suppressCache is set, the speaker level is not written back to the cache. This
            // stops the range callback below from saving values that were just read from the
            // cache.
            if (suppressCache == false) {
                BtProtocolCacheUtils.setSpeakerLevelIndex(theContext,
                        deviceAddress, deviceName, audioLevelIndex);
                BtProtocolCacheUtils.setSpeakerLevelInDb(theContext,
                        deviceAddress, deviceName, (audioLevelInDb == true) ?
                                1 : 0);
            }

            if (audioLevelInDb == true) {
                float max = BtProtocolCacheUtils.getSpeakerLevelDbMax
                        (theContext, deviceAddress, deviceName);
                float min = BtProtocolCacheUtils.getSpeakerLevelDbMin
                        (theContext, deviceAddress, deviceName);
                float step;

                step = BtProtocolCacheUtils.getSpeakerLevelDbStep
                        (theContext, deviceAddress, deviceName);

                // A negative cached value means the range is not known yet. In that case nothing
                // is replayed, and the device's range fields stay as they were.
                if ((max < 0) || (min < 0) || (step < 0)) {
                } else {
                    // The suppressCache flag is set only around the range callback and is cleared
                    // right after it. If the callback throws, the flag stays set and later speaker
                    // levels will not be cached.
                    suppressCache = true;
                    audioLvlRangeCallback(audioLevelIndex, max, min, step,
                            0, 0, 0);
                    suppressCache = false;
                    theDevice.speakerLevelMax = max;
                    theDevice.speakerLevelMin = min;
                    theDevice.speakerLevelStep = step;
                }
            } else {
                int intMax = BtProtocolCacheUtils.getSpeakerLevelDiscreteMax
                        (theContext, deviceAddress, deviceName);
                int intMin = BtProtocolCacheUtils.getSpeakerLevelDiscreteMin
                        (theContext, deviceAddress, deviceName);
                int intStep;

                intStep = BtProtocolCacheUtils.getSpeakerLevelDiscreteStep
                        (theContext, deviceAddress, deviceName);

                if ((intMax < 0) || (intMin < 0) || (intStep < 0)) {
                } else {
                    suppressCache = true;
                    audioLvlRangeCallback(audioLevelIndex, 0, 0,
                            0, intMax, intMin, intStep);
                    suppressCache = false;
                    theDevice.speakerLevelMax = intMax;
                    theDevice.speakerLevelMin = intMin;
                    theDevice.speakerLevelStep = intStep;
                }
            }

            if (mHandler != null) {
                Message message = mHandler.obtainMessage
                        (MSG_AUDIO_LEVEL_RECEIVED, audioLevelIndex, 0);
                mHandler.sendMessage(message);
            }
        } else if (audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE
                .SUBWOOFER_LEVEL.getValue()) {
            Log.debug(TAG, "[audioControlType] Subwoofer level index "
                    + levelIndex + " isDbLevel " + isDbLevel);

            subwooferLevelIndex = levelIndex;
            subwooferLevelInDb = isDbLevel;

            // The subwoofer level is cached every time, whatever suppressCache is set to, unlike
            // the speaker level above.
            BtProtocolCacheUtils.setSubwooferLevelIndex(theContext,
                    deviceAddress, deviceName, subwooferLevelIndex);
            BtProtocolCacheUtils.setSubwooferLevelInDb(theContext,
                    deviceAddress, deviceName, (subwooferLevelInDb == true) ?
                            1 : 0);

            if (subwooferLevelInDb == true) {
                float max = BtProtocolCacheUtils.getSubwooferLevelDbMax
                        (theContext, deviceAddress, deviceName);
                float min = BtProtocolCacheUtils.getSubwooferLevelDbMin
                        (theContext, deviceAddress, deviceName);
                float step;

                step = BtProtocolCacheUtils.getSubwooferLevelDbStep
                        (theContext, deviceAddress, deviceName);

                // Here only the step is checked, not max and min as in the other branches. If the
                // range is unknown, message 69 is posted to ask for it, and any earlier request
                // still in the queue is removed first so only one stays queued.
                if (step < 0) {
                    if (mHandler != null) {
                        final Object audioLevelVolumePair[] = new Object[2];
                        audioLevelVolumePair[0] = 0;
                        audioLevelVolumePair[1] = 1;
                        mHandler.removeMessages(69);
                        mHandler.sendMessage(mHandler.obtainMessage
                                (69,
                                        audioLevelVolumePair));
                        Log.debug(TAG, "[MSG_GET_AUDIO_LEVEL_RANGE]");
                    }
                } else {
                    suppressCache = true;
                    audioLvlRangeCallback(subwooferLevelIndex, max, min,
                            step, 0, 0, 0);
                    suppressCache = false;
                    theDevice.subwooferLevelMax = max;
                    theDevice.subwooferLevelMin = min;
                    theDevice.subwooferLevelStep = step;
                }
            } else {
                int intMax = BtProtocolCacheUtils.getSubwooferLevelDiscreteMax
                        (theContext, deviceAddress, deviceName);
                int intMin = BtProtocolCacheUtils.getSubwooferLevelDiscreteMin
                        (theContext, deviceAddress, deviceName);
                int intStep;

                intStep = BtProtocolCacheUtils.getSubwooferLevelDiscreteStep
                        (theContext, deviceAddress, deviceName);

                if ((intMax < 0) || (intMin < 0) || (intStep < 0)) {
                    if (mHandler != null) {
                        final Object audioLevelVolumePair[] = new Object[2];
                        audioLevelVolumePair[0] = 0;
                        audioLevelVolumePair[1] = 1;
                        mHandler.removeMessages(69);
                        mHandler.sendMessage(mHandler.obtainMessage
                                (69,
                                        audioLevelVolumePair));

                        Log.debug(TAG, "[MSG_GET_AUDIO_LEVEL_RANGE]");
                    }
                } else {
                    suppressCache = true;
                    audioLvlRangeCallback(subwooferLevelIndex, 0, 0, 0,
                            intMax, intMin, intStep);
                    suppressCache = false;
                    theDevice.subwooferLevelMax = intMax;
                    theDevice.subwooferLevelMin = intMin;
                    theDevice.subwooferLevelStep = intStep;
                }
            }

            if (mHandler != null) {
                Message message = mHandler.obtainMessage
                        (MSG_AUDIO_LEVEL_RECEIVED, subwooferLevelIndex, 0);
                mHandler.sendMessage(message);
            }
        } else if (audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE
                .MIC_INPUT_LEVEL.getValue()) {
            Log.debug(TAG, "[audioControlType] Mic input level index "
                    + levelIndex + " isDbLevel " + isDbLevel);

            micInputLevelIndex = levelIndex;
            micInputLevelInDb = isDbLevel;
        }
    }

    /**
     * Each call updates the context, manager, device and auto-reconnect flag. The socket, protocol
     * manager and handler thread are created only on the first call. A null context returns with
     * nothing changed.
     */
    public static synchronized void init(Context context, SbxDeviceManager deviceManager, SbxDevice device) {
        if (context == null) {
            return;
        }

        // The application context is kept instead of the caller's, so a short-lived context is not
        // held by this static field.
        theContext = context.getApplicationContext();
        theDeviceManager = deviceManager;
        theDevice = device;
        autoReconnect = PreferencesUtils
                .getCreativeUuidFlag(theContext);
        if (isInitialized == false) {

            if (theDevice != null) {
                theDevice.reset();
            }

            theSocket = new SbxSocketBluetooth();
            theProtocolMgr = new CtProtocolMgr();

            if (theProtocolMgr != null) {
                theProtocolMgr.init(theContext);
                theProtocolMgr.addObserver(observer);

            }



            // If the handler thread fails to start, the error is logged and isInitialized is still
            // set. In that case mHandler may stay null, and every method that posts messages then
            // does nothing.
            try {
                startHandlerThread();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            isInitialized = true;
            Log.debug(TAG, "[init]");
        }
    }

    /**
     * Registers a CallBack that will receive notification of device events.
     */
    public static synchronized void registerCallback(ConsoleCallback callback) {
        try {
            if (callback != null && consoleCallbackArray != null) {
                synchronized (consoleCallbackArray) {
                    if (consoleCallbackArray.contains(callback) == false) {
                        consoleCallbackArray.add(callback);
                        if (SbxSppCommandManager.connected) {
                            callback.onUpdateProgress(true,true,50);
                        }  else  {
                            callback.onUpdateProgress(true,false,100);
                        }

                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Callbacks are called from the last registered to the first. Each call has its own try block,
     * so one failing listener does not stop the rest. The argument list must hold the types each
     * branch casts to, or that listener is skipped.
     */
    public static synchronized void dispatchCallback(ConsoleCallbackMethod
                                                         consoleCallbackMethod, CallbackData argument) {

        try {

            if (consoleCallbackArray != null) {
                synchronized (consoleCallbackArray) {
                    dispatching = true;

                    for (int i = consoleCallbackArray.size() - 1; i >= 0;
                         i--) {
                        try {
                            ConsoleCallback callback = consoleCallbackArray
                                    .get(i);

                            if (callback != null) {
                                if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onDeviceChanged) {
                                    callback.onDeviceChanged();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onDeviceConnected) {
                                    callback.onDeviceConnected((String) argument
                                            .get(0));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onDeviceDisconnected) {
                                    callback.onDeviceDisconnected((String) argument
                                            .get(0));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onDeviceConnectionStateChanged) {
                                    // State 11 flips the stored auto-reconnect flag and saves it.
                                    // This happens once for each registered callback, so with two
                                    // listeners it flips twice and ends where it started.
                                    if(Integer.class.cast(argument.get(1)) == 11) {
                                        // always toggle
                                        SbxSppCommandManager.autoReconnect = !autoReconnect;
                                        PreferencesUtils
                                                .saveCreativeUuidFlag(theContext, autoReconnect);
                                    }

                                    callback.onDeviceConnectionStateChanged((String) argument
                                                    .get(0),
                                            Integer.class.cast(argument.get(1)));

                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onDeviceCallback) {
                                    callback.onDeviceCallback(Integer.class.cast
                                            (argument.get(0)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateSelection) {
                                    callback.onUpdateSelection();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateProfiles) {
                                    callback.onUpdateProfiles();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateHwButton) {
                                    callback.onUpdateHwButton(Integer.class.cast(argument
                                            .get(0)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateHwButtonEnable) {
                                    callback.onUpdateHwButtonEnable(Integer.class.cast(argument
                                            .get(0)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateHWButtonMultiOption) {
                                    callback.onUpdateHWButtonMultiOption((HardwareButton.OPERATIONS)
                                            argument.get(0),  Integer.class.cast(argument.get(1)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateSettings) {
                                    callback.onUpdateSettings();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateFirmwareInfo) {
                                    callback.onUpdateFirmwareInfo();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateDeviceMode) {
                                    callback.onUpdateDeviceMode((DeviceMode.MODES)
                                                    argument.get(0),
                                            Integer.class.cast(argument.get(1)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateDeviceModeCustomName) {
                                    callback.onUpdateDeviceModeCustomName(Integer.class.cast(argument.get
                                                    (0)),
                                            Integer.class.cast(argument.get(1)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateDeviceModeAvailability) {
                                    callback.onUpdateDeviceModeAvailability();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateView) {
                                    callback.onUpdateView();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateSpeakerPresetSelection) {
                                    callback.onUpdateSpeakerPresetSelection();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateOutputTarget) {
                                    callback.onUpdateOutputTarget();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateDolbyControl) {
                                    callback.onUpdateDolbyControl((DolbyControl.OPERATIONS)
                                            argument.get(0));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateDtsControl) {
                                    callback.onUpdateDtsControl();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateKaraokeControl) {
                                    callback.onUpdateKaraokeControl();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateDelayControl) {
                                    callback.onUpdateDelayControl();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateMalcolmEffect) {
                                    // The three arrays are only read when the first argument is
                                    // greater than zero. Otherwise null is passed, so the argument
                                    // list can be shorter in that case.
                                    callback.onUpdateMalcolmEffect((Integer.class.cast
                                                    (argument.get(0))),
                                            Integer.class.cast(argument.get(1)),
                                            Integer.class.cast(argument.get(0)) > 0 ? (int[]) argument
                                                    .get(2) : null,
                                            Integer.class.cast(argument.get(0))> 0 ? (int[]) argument
                                                    .get(3) : null,
                                            Integer.class.cast(argument.get(0))> 0 ? (float[])
                                                    argument
                                                    .get(4) : null
                                    );
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateMalcolmProfileInfo) {
                                    callback.onUpdateMalcolmProfileInfo();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateMalcolmActiveProfile) {
                                    callback.onUpdateMalcolmActiveProfile();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateMalcolmAssociatedProfile) {
                                    callback.onUpdateMalcolmAssociatedProfile(Integer.class.cast(argument
                                                    .get(0)),
                                            Integer.class.cast(argument.get(1)),
                                            Integer.class.cast(argument.get(2)),
                                            Integer.class.cast(argument.get(3)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateMalcolmProfileDataV2) {
                                    callback.onUpdateMalcolmProfileDataV2(Integer.class.cast(argument.get(0)),
                                            Integer.class.cast(argument.get(1)),
                                            Integer.class.cast(argument.get(2)),
                                            Integer.class.cast(argument.get(3)),
                                            Integer.class.cast(argument.get(4)),
                                            Integer.class.cast(argument.get(5)),
                                            Integer.class.cast(argument.get(5)) > 0 ?
                                                    (int[]) argument.get(6) : null,
                                            Integer.class.cast(argument.get(5)) > 0 ?
                                                    (int[]) argument.get(7) : null,
                                            Integer.class.cast(argument.get(5)) > 0 ?
                                                    (float[]) argument.get(8) : null);
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateMalcolmProfileNameData) {
                                    callback.onUpdateMalcolmProfileNameData(Integer.class.cast(argument.get(0)),
                                            Integer.class.cast(argument.get(1)),
                                            Integer.class.cast(argument.get(2)),
                                            (byte[]) argument.get(3),
                                            Boolean.class.cast(argument.get(4))
                                    );
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateSelfFirmwareUpdate) {
                                    callback.onUpdateSelfFirmwareUpdate((SelfFirmwareUpdate.OPERATIONS) argument.get(0));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateAudioControlInfo) {
                                    callback.onUpdateAudioControlInfo();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateAudioLevelRange) {
                                    callback.onUpdateAudioLevelRange();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onSpotifyControlUpdate) {
                                    callback.onSpotifyControlUpdate((SpotifyControl.OPERATIONS)
                                            argument.get(0));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onDataStoreUpdate) {
                                    callback.onDataStoreUpdate((DataStore.OPERATIONS)
                                            argument.get(0));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onModifyMalcolmParamUpdate) {
                                    callback.onModifyMalcolmParamUpdate(Integer.class.cast(argument
                                                    .get(0)),
                                            Integer.class.cast(argument.get(1)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onAdvanceSubFeatureUpdate) {
                                    callback.onAdvanceSubFeatureUpdate();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateProgress) {
                                    callback.onUpdateProgress(Boolean.class.cast(argument
                                                    .get(0)),
                                            Boolean.class.cast(argument.get(1)),
                                            Integer.class.cast(argument.get(2)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateBatteryLevel) {
                                    callback.onUpdateBatteryLevel(Integer.class.cast(argument
                                            .get(0)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateBatteryStatus) {
                                    callback.onUpdateBatteryStatus(Boolean.class.cast(argument
                                                    .get(0)),
                                            Boolean.class.cast(argument.get(1)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateVolume) {
                                    callback.onUpdateVolume(Integer.class.cast(argument
                                                    .get(0)),
                                            Float.class.cast(argument.get(1)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod.onUpdateAddons) {
                                    callback.onUpdateAddons(Integer.class.cast(argument.get
                                                    (0)),
                                            Integer.class.cast(argument.get(1)),
                                            Integer.class.cast(argument.get(2)),
                                            argument.get(3));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateAddonsPostData) {
                                    callback.onUpdateAddonsPostData(Integer.class.cast
                                                    (argument.get(0)),
                                            Integer.class.cast(argument.get(1)),
                                            Integer.class.cast(argument.get(2)),
                                            Integer.class.cast(argument.get(3)),
                                            (byte[]) argument.get(4));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateCalibration) {
                                    callback.onUpdateCalibration(Integer.class.cast
                                                    (argument.get(0)),
                                            Integer.class.cast(argument.get(1)));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateSubwooferSetup) {
                                    callback.onUpdateSubwooferSetup();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateWifi) {
                                    callback.onUpdateWifi();
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateDeviceName) {
                                    callback.onUpdateDeviceName((String) argument.get(0));
                                } else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onLEDControlUpdate) {
                                    callback.onLEDControlUpdate(Integer.class.cast(argument.get
                                                    (0)),
                                            Integer.class.cast(argument.get(1)),
                                            Integer.class.cast(argument.get(2)),
                                            Integer.class.cast(argument.get(3)),
                                            Integer.class.cast(argument.get(4)),
                                            (int[]) argument.get(5),
                                            (String) argument.get(6),
                                            (int[]) argument.get(7)
                                    );
                                }  else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onRelayMsgInformation) {
                                    callback.onRelayMsgInformation();
                                }   else if (consoleCallbackMethod ==
                                        ConsoleCallbackMethod
                                                .onUpdateBluetoothHeadphone) {
                                    callback.onUpdateBluetoothHeadphone();
                                }
                            }
                        } catch (Throwable throwable2) {
                            throwable2.printStackTrace();
                        }
                    }

                    dispatching = false;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void connect(String address) {
        Log.debug(TAG, "[connect] address " + address);

        SbxSppCommandManager.connectDevice(address, false);
    }


    /**
     * For connection type 2, the device name must be supported. For type 3, it must be paired. If
     * the check fails, the device id is reset to 0 and nothing is queued. This reads theDevice
     * directly, so init must already have been given a device.
     */
    public static synchronized void connectDevice(String address, boolean
            reload) {

        if ((theDevice.connectionType == 2)
                && ((theDevice.name == null) || (!matchesDeviceName
                (theDevice.name, theDevice.deviceType)))) {
            setDeviceId(0);
            Log.debug(TAG, "[connect] bluetooth name is not sbx.");
            return;
        } else if ((theDevice.connectionType == 3)
                && ((theDevice.name == null) || (!isPairedDevice
                (theDevice.name)))) {
            setDeviceId(0);
            Log.debug(TAG, "[connect] wifi name is not sbx.");
            return;
        }

        if (mHandler != null) {
            // Messages 6, 2 and 1 still in the queue are removed, so only the newest connect
            // request runs.
            mHandler.removeMessages(6);
            mHandler.removeMessages(2);
            mHandler.removeMessages(1);

            // Connecting to an address other than the current one clears the stored device id. A
            // null address keeps the id.
            if ((address != null) && (address.equalsIgnoreCase
                    (connectedAddress) == false)) {
                connectDeviceId = -1;
            }



            // The reload flag is stored before the connect message is queued, so the handler sees
            // it when it runs.
            initInProgress = reload;
            mHandler.sendMessage(mHandler.obtainMessage
                    (1, address));
        }
    }

    /**
     * Any queued messages 17 to 20 are removed first, then 18 is queued. Message 20 is added only
     * when reconnection should stop.
     */
    public static synchronized void requestDisconnect(boolean
                                                              stopReconnectionAttempt) {

        if (mHandler != null) {
            mHandler.removeMessages(17);
            mHandler.removeMessages(18);
            mHandler.removeMessages(19);
            mHandler.removeMessages(20);

            mHandler.sendEmptyMessage(18);

            if (stopReconnectionAttempt) {
                mHandler.sendEmptyMessage(20);
            }

            // A queued message 2 is moved to the back of the queue, behind the disconnect, but
            // only when no connect message 1 is also waiting.
            if (mHandler.hasMessages(2) &&
                    (mHandler.hasMessages(1)
                            == false)) {
                mHandler.removeMessages(2);
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * The three values are packed in order into an Object array for message 192. The handler must
     * read them back in the same order.
     */
    public static synchronized void sendParams(boolean isNormalPackage, int
            messageID, int calMapMode) {
        if (mHandler != null) {
            Object[] params = new Object[3];
            params[0] = isNormalPackage;
            params[1] = messageID;
            params[2] = calMapMode;
            mHandler.sendMessage(mHandler.obtainMessage
                    (192, params));
        }
    }

    /**
     * The five values are packed into an Object array for message 193, in the order of the
     * parameters.
     */
    public static synchronized void sendPacketData(boolean front, int
            auxStatus, int eqStatus, int voiceStatus, byte[]data) {
        if (mHandler != null) {
            Object[] params = new Object[5];
            params[0] = front;
            params[1] = auxStatus;
            params[2] = eqStatus;
            params[3] = voiceStatus;
            params[4] = data;
            mHandler.sendMessage(mHandler.obtainMessage
                    (193, params));
        }
    }

    /**
     * This method is not synchronized, but it reads and writes the static tmpPacket state. It must
     * only be called from one thread at a time, or leftover bytes could be lost or mixed between
     * calls.
     */
    public static void parseIncomingPackets(byte[] rawData,
                                            int rawDatasize) {

        byte[] packet = null;
        int packetSize = 0;
        int packetCounter = 0;
        int idx = 0;

        // Process previously stored tmp packets if any
        if ((tmpPacket != null) &&
                (tmpPacketSize > 0)
                && (rawData != null) &&
                (rawDatasize > 0)) {
            // Bytes held back from the previous call are put in front of the new data, so a frame
            // split across two reads is parsed as one. With 4 saved bytes and 10 new ones, the
            // joined buffer is 14 bytes and parsing starts at its first byte.
            byte[] completePacket = new byte[tmpPacketSize + rawDatasize];
            // Add both tmp and new packets together
            System.arraycopy(tmpPacket, 0, completePacket, 0,
                    tmpPacketSize);
            System.arraycopy(rawData, 0, completePacket, tmpPacketSize,
                    rawDatasize);
            // Reset tmp packets
            tmpPacket = null;
            tmpPacketSize = 0;
            rawData = completePacket;
            rawDatasize = rawData.length;
        }

        // Check leading bytes.
        for (packetCounter = idx; (packetCounter < rawDatasize) &&
                (Utility.toUnsigned(rawData[packetCounter]) ==
                        COMMAND_FRAME_LEADING_BYTE_A);
             packetCounter = idx) {
            // There should always be at least 3 bytes, leading byte 'A',
            // action byte and length byte, but the length can be zero.
            // Check to make sure there are sufficient bytes for a
            // complete packet.
            if ((packetCounter + 2 < rawDatasize)
                    && (packetCounter + 3 + Utility.toUnsigned(rawData
                    [packetCounter + 2])) <= rawDatasize) {
                // Valid packet size.
                packetSize = Utility.toUnsigned(rawData[packetCounter +
                        2]) + 3;
                // Extract ONLY one packet.
                packet = new byte[packetSize];
                System.arraycopy(rawData, packetCounter, packet, 0,
                        packetSize);

                try {
                    // These action codes go straight to the protocol manager, and decode() is
                    // never tried for them. packet[1] is a signed byte, so a code of 0x80 or
                    // higher cannot match an int constant here.
                    if (packet[1] == RES_GET_MALCOLM_ACTIVE_PROFILES) {
                        Log.debug(TAG, "[recv] Malcolm Active Profile");
                        theProtocolMgr.handlePacket
                                (packet, packet.length);

                    } else if (packet[1] == RES_GET_SUBFEATURE_SUPPORT){
                        Log.debug(TAG, "[recv] Malcolm Subfeature Support Query ");
                        theProtocolMgr.handlePacket
                                (packet, packet.length);
                    } else if (packet[1] == RES_GET_MALCOLM_PARAM) {
                        Log.debug(TAG, "[recv] Get Malcolm Param");
                        theProtocolMgr.handlePacket
                                (packet, packet.length);
                    } else if (packet[1] == RES_GET_AUDIO_CONTROL_INFO) {
                        Log.debug(TAG, "[recv] Get Audio Control Info");
                        theProtocolMgr.handlePacket
                                (packet, packet.length);
                    } else if (packet[1] == RES_GET_AUDIO_LEVEL_RANGE) {
                        Log.debug(TAG, "[recv] Get Audio Level Ranges");
                        theProtocolMgr.handlePacket
                                (packet, packet.length);
                    } else if (packet[1] == RES_SET_AUDIO_LEVEL) {

                        Log.debug(TAG, "[recv] Audio level");
                        theProtocolMgr.handlePacket
                                (packet, packet.length);
                    } else if (packet[1] == RES_FEATURE_CONTROL) {
                        Log.debug(TAG, "[recv] advance sub feature control");
                        theProtocolMgr.handlePacket
                                (packet, packet.length);


                    } else if (packet[1] == RES_SCS_CONTROL) {
                        Log.debug(TAG, "[recv] feature control");
                        theProtocolMgr.handlePacket
                                (packet, packet.length);


                    }
                    // action == 0x24/0x26
                    else if (packet[1] == RES_READ_FILE_ASCII_ON
                            || packet[1] == RES_READ_FILE_BINARY) {
                        theProtocolMgr.handlePacket
                                (packet, packet.length);
                    }

                    else if (decode
                            (packet, packet.length)) {
                        
                        // When this exact 6-byte reply arrives, the parsing thread sleeps 100 ms
                        // before it goes on. Every later frame in the same buffer is held up by
                        // that pause.
                        if (
                                    packet.length == 6 &&
                                            packet[0] == 90 &&
                                            packet[1] == 2 &&
                                            packet[2] == 3 &&
                                            packet[3] == (byte) 0x98 &&
                                            packet[4] ==  1) {

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ite) {

                            }
                        }

                        if(packet.length >= 2){

                            // A frame with action 0x02 also ends the wait for a reboot.
                            if(packet[0] == 90 && packet[1] == 2){
                                waitingForReboot = false;
                                waitingForResponse = false;
                            }
                        }
                        waitingForResponse = false;




                    }


                    else {
                        theProtocolMgr.handlePacket
                                (packet, packet.length);


                        // Both of these 6-byte replies with action 0x9A pause the parsing thread
                        // for 100 ms after the protocol manager has handled them.
                        if (
                                packet.length == 6 &&
                                        packet[0] == 90 &&
                                        packet[1] == 2 &&
                                        packet[2] == 3 &&
                                        packet[3] == (byte) 0x9a &&
                                        packet[4] ==  3) {

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ite) {

                            }
                        }





                        if (
                                packet.length == 6 &&
                                        packet[0] == 90 &&
                                        packet[1] == 2 &&
                                        packet[2] == 3 &&
                                        packet[3] == (byte) 0x9a &&
                                        packet[4] ==  (byte) 0x07) {

                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ite) {

                            }
                        }

                        // A 3- or 4-byte frame with action 0x9A ends both the reboot wait and the
                        // response wait. The cast to byte is needed because 0x9A is negative as a
                        // Java byte.
                        if( packet.length == 3  ) {
                            if (packet[0] == 90 && packet[1] == (byte)0x9a) {
                                waitingForReboot = false;
                                waitingForResponse = false;
                            }
                        }

                        if( packet.length == 4 ) {
                            if (packet[0] == 90 && packet[1] == (byte)0x9a) {
                                waitingForReboot = false;
                                waitingForResponse = false;
                            }
                        }




                    }


                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                // The index moves past the frame just handled, that is past its 3 header bytes
                // plus the length in byte 2. If the length is 5, the next frame starts 8 bytes on.
                idx = (packetCounter + 3 + Utility.toUnsigned(rawData
                        [packetCounter + 2])); // Force to next packet.
            } else {
                Log.debug(TAG,
                        "[recv] incoming packet not complete.");
                // Store incomplete packet in reserve first.
                tmpPacketSize = rawDatasize - packetCounter;
                tmpPacket = new byte[tmpPacketSize];
                System.arraycopy(rawData, packetCounter, tmpPacket, 0,
                        tmpPacketSize);

                break;
            }
        }
    }


    /**
     * The timeout goes in arg1 and the connection check goes in arg2, as 1 or 0. The packet itself
     * is the message object.
     */
    public static synchronized void sendRawPacket(byte[] packet, final int
            timeout, final boolean checkConnection) {

        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage
                    (4, timeout, checkConnection
                            ? 1
                            : 0, packet));
        }
    }

    public static synchronized void
    sendMalcolmEffect(int[] audioEffectIndex, final int[] leveList, float[]
            bound) {
        if (mHandler != null) {
            Object[] params = new Object[3];
            params[0] = audioEffectIndex;
            params[1] = leveList;
            params[2] = bound;
            // A Malcolm effect still waiting in the queue is dropped, so only the newest settings
            // are sent.
            mHandler.removeMessages(194);
            mHandler.sendMessage(mHandler.obtainMessage(194, params));
        }
    }

    /**
     * This needs theDeviceManager to be set through init first.
     */
    public static boolean matchesDeviceName(String deviceName, String type) {
        return theDeviceManager.getAppConfig().isSupportedDevice(deviceName, type);
    }

    /* ------  CALLBACK MESSAGE HANDLERS ----------------- */

    private static void getRelayMessageInfoCallback
            (CtProtocolMgrCallbackWrapper wrapper) {
        try {
            Log.debug(TAG, "getRelayMessageInfoCallback");
            // Argument 1 of the wrapper has to be a RelayDevComm.OPERATIONS. Any other type
            // throws, and the error is logged here.
            RelayDevComm.OPERATIONS operations = (RelayDevComm.OPERATIONS) wrapper.getArgument(1);
            switch (operations) {
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final int MSG_AUDIO_LEVEL_RECEIVED = 70;

    /**
     * Every frame must start with this byte. The parser stops at the first byte that is not it.
     */
    private static final int COMMAND_FRAME_LEADING_BYTE_A =
            0x5A;


    private static final int RES_GET_AUDIO_CONTROL_INFO = 0x21;
    private static final int RES_GET_AUDIO_LEVEL_RANGE = 0x22;
    private static final int RES_GET_MALCOLM_PARAM = 0x11;
    private static final int RES_FEATURE_CONTROL = 0x30;
    private static final int RES_READ_FILE_BINARY = 0x24;
    private static final int RES_READ_FILE_ASCII_ON = 0x26;
    private static final int RES_GET_SUBFEATURE_SUPPORT = 0x10;
    private static final int RES_SET_AUDIO_LEVEL = 0x23;
    private static final int RES_SCS_CONTROL = 0x39;
    private static final int RES_GET_MALCOLM_ACTIVE_PROFILES = 0x1a;
}
