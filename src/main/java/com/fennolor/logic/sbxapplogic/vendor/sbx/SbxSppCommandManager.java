package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.Utility;
import com.fennolor.lib.protocolmgr.definitions.DeviceInfo;
import com.fennolor.lib.protocolmgr.definitions.SpeakerOutputTarget;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.multicast.Constants;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import com.fennolor.lib.protocolmgr.definitions.DelayControl;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.KaraokeControl;
import com.fennolor.lib.protocolmgr.definitions.ActiveMalcolmProfile;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModuleID;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileAssociation;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileData;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileInformation;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileNameData;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpeakerPresetSelectionCtrl;
import com.fennolor.logic.sbxapplogic.PeripheralItem;
import com.fennolor.logic.sbxapplogic.Utils;
import android.os.Bundle;
import com.fennolor.lib.protocolmgr.definitions.DeviceCallback;
import com.fennolor.lib.protocolmgr.definitions.WifiSetup;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.WifiUtils;
import java.util.TimeZone;
import android.os.Message;
import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DeviceName;
import com.fennolor.lib.protocolmgr.definitions.GetRelayMessageInfo;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModifyProfile;
import com.fennolor.lib.protocolmgr.definitions.RelayMsg;
import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;
import com.fennolor.logic.sbxapplogic.ConnectedItem;
import java.util.Arrays;
import com.fennolor.lib.protocolmgr.definitions.AudioControlInformation;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.RelayDevComm;
import com.fennolor.logic.sbxapplogic.PreferencesUtils;
import com.fennolor.lib.protocolmgr.definitions.AudioMute;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.utility.CtUtilityMath;
import com.fennolor.lib.protocolmgr.CtProtocolMgrEvents;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset;
import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphone;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.lib.protocolmgr.definitions.VoicePreview;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.logic.sbxapplogic.Managers.BluetoothHeadphoneManager;
import java.io.UnsupportedEncodingException;
import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl;
import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphoneState;
import com.fennolor.lib.protocolmgr.definitions.SDCard;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicListHelperAvenger;
import com.fennolor.lib.protocolmgr.definitions.AudioPrompt;
import com.fennolor.lib.protocolmgr.definitions.Megaphone;
import com.fennolor.lib.protocolmgr.definitions.FeatureControl;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * SPP Manager to handle SPP transport
 * - Transmission of messages to SPP Server. multiple messages sent sequentially using Handler Queue
 * - Receiving of messages from SPP Server and sent to callbackManager
 */
public class SbxSppCommandManager {

    private static UUID serviceUuid = SbxSocket.SPP_UUID;


    private static boolean autoReconnect = false;

    /**
     * These ints are public and not final, so any class can change them.
     */
    public static int stateIdle = 0;
    public static int stateActive = 1;

    public static int LEVEL_MEDIUM = 2;
    public static int MODE_THREE = 3;
    public static int MODE_ONE = 1;
    public static int FLAG_CLEAR = 0;
    static public int maxByteValue = 255;
    public static int LEVEL_LIMIT_64 = 64;
    public static int DEFAULT_MESSAGE_ID = 65;
    public static int CHANNEL_FIRST = 0;
    public static int ACTION_ENABLE = 1;
    public static int ACTION_DISABLE = 2;
    public static int SETTING_ALT_THREE = 3;

    public static int MODE_FOUR = 4 ;
    public static int MODE_OFF = 0 ;
    public static int MODE_ONE2 = 1 ;
    public static int MODE_TWO = 2 ;
    public static int MODE_ACTIVE = 1 ;

    public static int CHANNEL_THIRD = 2 ;


    /**
     * The context is held statically until release clears it.
     */
    private static Context context = null;
    private static boolean isInitialized = false;
    private static boolean cacheSuppressed = false;
    private static boolean initInProgress = false;
    public static boolean connected = false;

    private static SbxSocket socket = null;

    private static CtProtocolMgr theProtocolMgr = null;

    private static ArrayList<ConsoleCallback> consoleCallbackArray = new ArrayList<>();

    private static int commandTimeoutMs = 30000;

    private static int ottRetryCount = 0;

    private static int mTimeOutCount = 0;

    private static boolean protocolInitialized = false;

    /**
     * Holds the raw value of the last reported device mode. The value -1 means no GET_DEVICE_MODE
     * response has arrived yet, so the first response cannot count as leaving OTT.
     */
    private static int mLastDeviceMode = -1;
    private static SbxDeviceManager deviceManager = null;

    /**
     * The currently connected device.
     * Every callback writes into this device. While it is null, each callback throws inside its
     * try block, and the reply is dropped without a dispatch.
     */
    private static SbxDevice device = null;


    // Button Info
    private static ArrayList<Integer> buttonSupportedStates = null;

    private static HandlerThread handlerThread;
    // Handler that receives the queued command messages
    public static Handler handler;

    private static SbxDevice activeDevice = null;

    private static int connectionState = 0;

    private static String connectedAddress = null;

    private static String deviceAddress = null;

    private static String deviceName = null;

    private static int connectAttemptId = -1;

    // Flags
    public static boolean connected2           = false;

    public static boolean controlGranted       = false;

    // Device Info
    public static int      deviceVersion       = 0x10;

    public static int      linkingMode         = 0;

    public static int      audioMuted          = 0;

    public static boolean  eqEnabled           = false;

    public static boolean  subwooferLevelInDb       = false;

    public static int      minRange         = 0;

    public static int      maxRange         = 100;

    public static int      stepRange          = 1;

    public static float    dbMin               = 0f;

    public static float    dbMax               = 0f;

    public static float    dbStep              = 0f;

    public static int      lastIntValue        = 0;

    public static boolean  enabledFlag         = false;

    public static int      activeIntValue      = 0;

    /** Firmware version strings, indexed by firmware ID. */
    public static String[] firmwareNames       = null;

    public static String   deviceFwString      = null;

    public static int      countValue          = 0;

    public static boolean  audioInfoFlag       = false;

    public static int      karaokeLevel        = 0;

    public static boolean  addonsInstalling    = false;

    public static boolean  dolbyEnabled        = false;

    public static boolean  spotifyEnabled      = false;

    public static boolean  deviceFlag          = false;

    public static boolean  deviceModeUpdated   = false;

    public static boolean  bluetoothHpEnabled  = false;

    public static boolean  ledEnabled          = false;

    public static boolean  dataStoreEnabled    = false;

    public static boolean  optionalFeatureEnabled = false;

    public static boolean  playbackModeValid   = false;

    private static boolean initReady = true;

    public static boolean dispatching = false;
    /**
     * Shared by both wait helpers. Running waitForReply and waitForAck at the same time would
     * interfere with each other's countdown.
     */
    private static int timeoutMs = 0;
    private static boolean awaitingResponse = false;
    private static boolean awaitingAck = false;

    private static Observer observer = new Observer()
    {
        public void update(Observable obj, Object arg)
        {
            Log.error("SbxAppLogic.SbxSppCommandManager", "[Observer.update])");
            try
            {
                // Only notifications from the protocol manager carrying a callback wrapper are
                // acted on; anything thrown while handling is caught so the observer keeps
                // working.
                if (obj.equals(theProtocolMgr))
                {
                    if (arg instanceof CtProtocolMgrCallbackWrapper)
                    {
                        handleProtocolEvent((CtProtocolMgrCallbackWrapper)arg);
                    }
                }
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    };


    /**
     * Handles DeviceInfo replies: argument 1 selects the operation and argument 2 carries its
     * payload. Any cast or index failure is logged and swallowed, so one malformed reply never
     * stops the observer.
     */
    private static void handleDeviceInfoOperation(CtProtocolMgrCallbackWrapper data)
    {
        try
        {
            DeviceInfo.OPERATIONS cmd = (DeviceInfo.OPERATIONS)data.getArgument(1);
            switch (cmd)
            {
                case GENERAL: {
                    byte[] bytes = (byte[])data.getArgument(2);
                    // GENERAL payload: bytes 3-4 hold the device ID as a little-endian unsigned
                    // short, so bytes 0x34, 0x12 give 0x1234 = 4660; the payload must be at least
                    // 10 bytes or the reads throw and the outer catch swallows it.
                    int deviceId = Utility.bytesToUnsignedShortLE( bytes[3], bytes[4]);
                    // Bytes are widened as unsigned, so a raw 0xFF reads as 255 rather than -1.
                    int version = Utility.toUnsigned(bytes[5]);
                    int noOfFW = Utility.toUnsigned( bytes[6]); // number of firmware
                    // Decoded from bytes 7-8 and 9 like the other fields, but only deviceId and
                    // noOfFW are passed on.
                    int vid = Utility.bytesToUnsignedShortLE(bytes[7], bytes[8]);
                    int pid = Utility.toUnsigned( bytes[9]);

                    // Passes the firmware count on; FIRMWARE_VER later writes into firmwareNames,
                    // which stays untouched until that array exists.
                    deviceInfoCallback(deviceId, noOfFW);
                    Log.debug("SbxAppLogic.SbxSppCommandManager","[deviceInformationCallback ] deviceId " + deviceId);
                    Log.debug("SbxAppLogic.SbxSppCommandManager","[deviceInformationCallback ] noOfFW " + noOfFW);
                    break;
                }
                case FIRMWARE_VER: {
                    String firmwareVersion = (String) data.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager","firmwareVersion " + firmwareVersion );
                    // Argument 3 is unboxed to int, so a null here throws and skips the rest of
                    // this case.
                    int firmwareID = (int) data.getArgument(3);
                    // Firmware replies that arrive after the connection is no longer valid are
                    // dropped, including the listener callback.
                    if (checkConnectionValid())
                    {
                        try {
                            // IDs outside the array, and replies before the array exists, are
                            // ignored rather than stored.
                            if (firmwareNames != null && firmwareID < firmwareNames.length)
                            {
                                firmwareNames[ firmwareID ] = firmwareVersion ;
                                // Only ID 0 is the main firmware: it alone sets the device version
                                // and deviceName, and may start protocol setup.
                                if (firmwareID == 0)
                                {
                                    device.firmwareVersion = firmwareNames[ firmwareID ];
                                    deviceName = device.firmwareVersion ;
                                    Log.debug("SbxAppLogic.SbxSppCommandManager","[FIRMWARE_VER] mDevice.firmwareVersion " + device.firmwareVersion );
                                    // initProtocol runs only while connected2 is false, so a
                                    // repeated ID 0 reply after setup does not start it again.
                                    if (!connected2)
                                    {
                                        initProtocol();
                                        Log.debug("SbxAppLogic.SbxSppCommandManager","initProtocol");
                                    }
                                }
                                // Saving to the protocol cache can be turned off with
                                // cacheSuppressed; the in-memory firmwareNames entry is still
                                // updated.
                                if (!cacheSuppressed)
                                {
                                    BtProtocolCacheUtils.setFirmwareInfoVerMajor(context,
                                            device.address,
                                            device.firmwareVersion,
                                            firmwareID,
                                            device.firmwareVersion);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Listeners are told even when the ID was out of range or storing failed,
                        // since this sits outside the inner try.
                        dispatchCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
                    }
                    break;
                }
                case FIRMWARE_VER_STRING: {
                    String firmwareString = (String) data.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager","firmwareString " + firmwareString );
                    // Unlike FIRMWARE_VER, this and the cases below write to device without a null
                    // or connection check; a null device throws and is swallowed by the outer
                    // catch.
                    device.FIRMWARE_STRING = firmwareString ;
                    break;
                }
                case SERIAL_NUMBER_STRING: {
                    String serialNumberString = (String) data.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager","serial number String " + serialNumberString);
                    device.SERIAL_NUMBER = serialNumberString ;
                    dispatchCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
                    break;
                }
                case SPECIAL_HANDLING_SUB_FW: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager","SPECIAL_HANDLING_SUB_FW");
                    String subFwVersion = (String) data.getArgument(2); // Firmware Version String
                    // The target ID comes from argument 4, not 3; it selects which module entries
                    // receive this version.
                    int targetId = (int) data.getArgument(4); // targetID
                    Log.debug("SbxAppLogic.SbxSppCommandManager","targetID " + targetId);
                    device.SUB_FIRMWARE_VERSION = subFwVersion ;
                    Log.debug("SbxAppLogic.SbxSppCommandManager","SPECIAL_HANDLING_SUB_FW " + String.valueOf(targetId));
                    Log.debug("SbxAppLogic.SbxSppCommandManager","SubFirmwareVersion " + subFwVersion );

                    // Store the sub-firmware version in every module entry with a matching target ID
                    for (int i = 0; i < device.MODULE_LIST.size(); i++) {
                        if (device.MODULE_LIST.get(i).targetId == targetId) {
                            device.MODULE_LIST.get(i).firmwareVersion = subFwVersion;
                        }
                    }
                    // The secondary list gets the same treatment, so a target ID can update
                    // entries in both lists.
                    for (int j=0;j<device.SECONDARY_MODULE_LIST.size();j++)
                    {
                        if (device.SECONDARY_MODULE_LIST.get(j).targetId == (targetId))
                        {
                            device.SECONDARY_MODULE_LIST.get(j).firmwareVersion = subFwVersion;
                        }
                    }

                    dispatchCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Handles SpeakerOutputTarget replies; every operation, including SET_OUTPUT and unknown ones,
     * ends with an onUpdateOutputTarget callback.
     */
    private static void handleSpeakerOutputTarget(CtProtocolMgrCallbackWrapper data)
    {
        try
        {
            SpeakerOutputTarget.OPERATIONS cmd = (SpeakerOutputTarget.OPERATIONS)data.getArgument(1);
            switch (cmd)
            {
                case SET_OUTPUT: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager","[speakerOutTargetCallback] SET_OUTPUT");
                    break;
                }
                case GET_OUTPUT: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager","[speakerOutTargetCallback] GET_OUTPUT");
                    // The reply is a bit mask of active outputs and is stored as is, without
                    // decoding it.
                    int currentOutputSource = (int) data.getArgument(2);
                    if (device != null)
                    {
                        // Device may be null before or after a connection; the mask is then
                        // dropped but the listener callback still fires.
                        device.ACTIVE_OUTPUT_SOURCE_MASK = currentOutputSource;
                        Log.debug("SbxAppLogic.SbxSppCommandManager","[speakerOutTargetCallback] ACTIVE_OUTPUT_SOURCE_MASK : " + device.ACTIVE_OUTPUT_SOURCE_MASK);
                    }
                    break;
                }
                case SUPPORT: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager","[speakerOutTargetCallback] SUPPORT");
                    // Argument 2 lists one mask per supported output; it is walked by its own
                    // length, and the count in argument 3 is not used for indexing.
                    int[] supportedOutputSource = (int[]) data.getArgument(2);
                    int supportedOutputSourceNumber = (int) data.getArgument(3);
                    if (device != null)
                    {
                        for (int i = 0; i < supportedOutputSourceNumber; i++)
                        {
                        }

                        for (int i = 0; i < supportedOutputSource.length; i++) {
                            Log.debug("SbxAppLogic.SbxSppCommandManager","supportedOutputSource " + supportedOutputSource[i]);

                            // Each entry is compared against single output masks, so an entry that
                            // combines several bits matches none of them.
                            if (supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.LINE_OUT.getMask())
                            {
                                Log.debug("SbxAppLogic.SbxSppCommandManager","mDevice.ENABLE_OUTPUT_LINE_OUT ");
                            }
                            else if (supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.POWER_AMP_OUT.getMask())
                            {
                                Log.debug("SbxAppLogic.SbxSppCommandManager","mDevice.ENABLE_OUTPUT_SPEAKER ");
                                // Support flags are only ever set to true here; a later SUPPORT
                                // reply that omits an output leaves its earlier flag set.
                                device.ENABLE_OUTPUT_SPEAKER = true;
                            }
                            else if (supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.HEADPHONE.getMask())
                            {
                                Log.debug("SbxAppLogic.SbxSppCommandManager","mDevice.ENABLE_OUTPUT_HEADPHONE ");
                            }
                            else if (supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.RCA_OUT.getMask() )
                            {
                                Log.debug("SbxAppLogic.SbxSppCommandManager","mDevice.ENABLE_OUTPUT_RCA_OUT ");
                                device.ENABLE_OUTPUT_RCA_OUT = true;

                            }
                            else if (supportedOutputSource[i] == SpeakerOutputTarget.OUTPUTMASK.BT_OUT.getMask()    )
                            {
                                Log.debug("SbxAppLogic.SbxSppCommandManager","mDevice.ENABLE_OUTPUT_BT_HEADPHONE ");
                                device.ENABLE_OUTPUT_BT_HEADPHONE = true;
                            }
                        }
                    }
                    break;
                }
                case STATUS_ONLY_SUPPORT: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager","[speakerOutTargetCallback] STATUS_ONLY_SUPPORT");
                    int[] statusOnlysupportedOutputSource = (int[]) data.getArgument(2);
                    int statusOnlySupportedOutputSourceNumber = (int) data.getArgument(3);
                    if (device != null)
                    {
                        for (int i = 0; i < statusOnlySupportedOutputSourceNumber; i++) {
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Runs for every operation, so listeners should re-read device state rather than
            // assume a change happened.
            dispatchCallback(ConsoleCallbackMethod.onUpdateOutputTarget,null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

// Callback handlers that read protocol replies for Dolby, karaoke, delay and
// advanced feature settings and store them on the connected device.

    public static int ENABLED_DISABLED_SCL = 1;


    /**
     * Handles a Dolby control reply. Argument 1 holds the operation and argument 2 holds its
     * value. SET replies are only logged, while GET replies store the value on the device. Any
     * exception is caught and printed, which also skips the dispatch at the end; this includes a
     * null device or an argument of the wrong type.
     */
    private static void dolbyControlCallback(CtProtocolMgrCallbackWrapper callbackPackage) {
        try
        {

            DolbyControl.OPERATIONS operation = (DolbyControl.OPERATIONS)callbackPackage.getArgument(1);

            switch (operation)
            {
                case SET_DOLBY_SURROUND_UPMIXING:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_DOLBY_SURROUND_UPMIXING");
                    break;
                case GET_DOLBY_SURROUND_UPMIXING:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DOLBY_SURROUND_UPMIXING");

                    device.dolbySurroundUpmixingState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_UPMIXING_STATE " + device.dolbySurroundUpmixingState);
                    break;
                case SET_SURROUND_VIRTUALIZER:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_SURROUND_VIRTUALIZER");
                    break;
                case GET_SURROUND_VIRTUALIZER:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_SURROUND_VIRTUALIZER");

                    device.dolbySurroundVirtualizerState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_VIRTUALIZER_STATE " + device.dolbySurroundVirtualizerState);
                    break;
                case SET_CONTENT_POSTPROCESSING:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_CONTENT_POSTPROCESSING");
                    break;
                case GET_CONTENT_POSTPROCESSING:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_CONTENT_POSTPROCESSING");

                    device.dolbyContentPostprocessingState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_CONTENT_POSTPROCESSING_STATE " + device.dolbyContentPostprocessingState);
                    break;
                case SET_AUDIO_PROCESS_MODE:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_AUDIO_PROCESS_MODE");
                    break;
                case GET_AUDIO_PROCESS_MODE:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_AUDIO_PROCESS_MODE");

                    device.dolbyAudioProcessingModeState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_AUDIO_PROCESSING_MODE_STATE " + device.dolbyAudioProcessingModeState);
                    break;
                case SET_DYNAMIC_RANGE_CONTROL:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_DYNAMIC_RANGE_CONTROL");
                    break;
                case GET_DYNAMIC_RANGE_CONTROL:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL");

                    device.dolbyDynamicRangeControlState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_STATE " + device.dolbyDynamicRangeControlState);
                    break;
                case SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR");
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR");

                    device.dolbyDynamicRangeControlScaleFactorState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STATE " + device.dolbyDynamicRangeControlScaleFactorState);
                    break;
                case SET_LEGACY_DECODING:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_LEGACY_DECODING");
                    break;
                case GET_LEGACY_DECODING:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_LEGACY_DECODING");
                    device.dolbyLegacyDecodingState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_LEGACY_DECODING_STATE " + device.dolbyLegacyDecodingState);
                    break;
                case SET_LOUDNESS_MANAGEMENT:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_LOUDNESS_MANAGEMENT");
                    break;
                case GET_LOUDNESS_MANAGEMENT:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_LOUDNESS_MANAGEMENT");
                    device.dolbyLoudnessManagementState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_LOUDNESS_MANAGEMENT_STATE " + device.dolbyLoudnessManagementState);
                    break;
                case SET_HEIGHT_CUE_FILTER:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_HEIGHT_CUE_FILTER");
                    break;
                case GET_HEIGHT_CUE_FILTER:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_HEIGHT_CUE_FILTER");
                    device.dolbyHeightCueFilterState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_HEIGHT_CUE_FILTER_STATE " + device.dolbyHeightCueFilterState);
                    break;
                case SET_BASS_MANAGEMENT:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_BASS_MANAGEMENT");
                    break;
                case GET_BASS_MANAGEMENT:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_BASS_MANAGEMENT");
                    device.dolbyBassManagementValue = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "mDevice.DOLBY_BASS_MANAGEMENT_VALUE " + device.dolbyBassManagementValue);
                    break;

                // Besides recording support flags, this case triggers the follow-up GET requests,
                // and their replies come back through this same method.
                case GET_DOLBY_CONTROL_SUPPORT: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DOLBY_CONTROL_SUPPORT");
                    int dolbyMediaSupport = (int)callbackPackage.getArgument(2);
                    // Argument 2 is a bit mask, one bit per Dolby feature from bit 0 to bit 9.
                    // Shift binds tighter than &, so each test reads as mask & (1 << n). For
                    // example, a mask of 0x0F marks upmixing, virtualizer, post-processing and
                    // audio processing mode as supported and all the rest as unsupported.
                    device.dolbySurroundUpmixingSupport = ( dolbyMediaSupport & 0x1 << 0 ) != 0;
                    device.dolbySurroundVirtualizerSupport = ( dolbyMediaSupport & 0x1 << 1 ) != 0;
                    device.dolbyContentPostprocessingSupport = ( dolbyMediaSupport & 0x1 << 2 ) != 0;
                    device.dolbyAudioProcessingModeSupport = ( dolbyMediaSupport & 0x1 << 3 ) != 0;
                    device.dolbyDynamicRangeControlSupport = ( dolbyMediaSupport & 0x1 << 4 ) != 0;
                    device.dolbyDynamicRangeControlScaleFactorSupport = ( dolbyMediaSupport & 0x1 << 5 ) != 0;
                    device.dolbyLegacyDecodingSupport = ( dolbyMediaSupport & 0x1 << 6 ) != 0;
                    device.dolbyLoudnessManagementSupport = ( dolbyMediaSupport & 0x1 << 7 ) != 0;
                    device.dolbyHeightCueFilterSupport = ( dolbyMediaSupport & 0x1 << 8 ) != 0;

                    // Bass management (bit 9) is kept out of the overall dolbyMediaSupported
                    // decision below, as is the height cue filter (bit 8).
                    device.dolbyBassManagementSupport = ( dolbyMediaSupport & 0x1 << 9 ) != 0;

                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_UPMIXING_SUPPORT " + device.dolbySurroundUpmixingSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_VIRTUALIZER_SUPPORT " + device.dolbySurroundVirtualizerSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_CONTENT_POSTPROCESSING_SUPPORT " + device.dolbyContentPostprocessingSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_AUDIO_PROCESSING_MODE_SUPPORT " + device.dolbyAudioProcessingModeSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT " + device.dolbyDynamicRangeControlSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT " + device.dolbyDynamicRangeControlScaleFactorSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_LEGACY_DECODING_SUPPORT " + device.dolbyLegacyDecodingSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_LOUDNESS_MANAGEMENT_SUPPORT " + device.dolbyLoudnessManagementSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_HEIGHT_CUE_FILTER_SUPPORT " + device.dolbyHeightCueFilterSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_BASS_MANAGEMENT_SUPPORT " + device.dolbyBassManagementSupport);

                    // A follow-up query goes out only for features the device reports as
                    // supported, so the state fields of unsupported features keep whatever value
                    // they already had.
                    if (device.dolbySurroundUpmixingSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_DOLBY_SURROUND_UPMIXING.getValue());
                    }
                    if (device.dolbySurroundVirtualizerSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_SURROUND_VIRTUALIZER.getValue());
                    }

                    if (device.dolbyContentPostprocessingSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_CONTENT_POSTPROCESSING.getValue());
                    }

                    if (device.dolbyAudioProcessingModeSupport) {
                        // The list of supported processing modes is requested before the current
                        // mode, so the movie, music and night flags can be filled in before the
                        // current mode is reported.
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_AUDIO_PROCESS_MODE_SUPPORT.getValue());
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_AUDIO_PROCESS_MODE.getValue());
                    }

                    if (device.dolbyDynamicRangeControlSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL.getValue());
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR.getValue());
                    }

                    if (device.dolbyLegacyDecodingSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_LEGACY_DECODING.getValue());
                    }

                    if (device.dolbyLoudnessManagementSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_LOUDNESS_MANAGEMENT.getValue());
                    }

                    // The scale factor step query depends on the scale factor support bit (bit 5),
                    // not on the dynamic range control bit that gates the scale factor value query
                    // above.
                    if (device.dolbyDynamicRangeControlScaleFactorSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT.getValue());
                    }

                    // Dolby media counts as supported only when all of its main features are
                    if (device.dolbySurroundUpmixingSupport && device.dolbySurroundVirtualizerSupport
                            && device.dolbyContentPostprocessingSupport && device.dolbyAudioProcessingModeSupport
                            && device.dolbyDynamicRangeControlSupport && device.dolbyLegacyDecodingSupport
                            && device.dolbyLoudnessManagementSupport) {
                        device.dolbyMediaSupported = true;

                    } else {
                        device.dolbyMediaSupported = false;
                    }

                }
                    break;
                case GET_AUDIO_PROCESS_MODE_SUPPORT: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_AUDIO_PROCESS_MODE_SUPPORT");
                    ((Integer) callbackPackage.getArgument(2)).intValue();

                    // Argument 3 is the array of supported processing mode values. This loop only
                    // ever sets flags to true, so a mode missing from the list does not clear a
                    // flag set earlier. Values that match none of the three modes are ignored.
                    int[] audioModeList = (int[])callbackPackage.getArgument(3);
                    for (int i = 0; i < audioModeList.length; i++) {
                        if (audioModeList[i] == DolbyControl.DAPMODE.MOVIE.getValue()) {
                            device.dolbyMovieSupport = true;
                        } else if (audioModeList[i] == DolbyControl.DAPMODE.MUSIC.getValue()) {
                            device.dolbyMusicSupport = true;
                        } else if (audioModeList[i] == DolbyControl.DAPMODE.NIGHT.getValue()) {
                            device.dolbyNightSupport = true;
                        }
                    }
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] " + "DOLBY_MOVIE_SUPPORT " + device.dolbyMovieSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] " + "DOLBY_MUSIC_SUPPORT " + device.dolbyMusicSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] " + "DOLBY_NIGHT_SUPPORT " + device.dolbyNightSupport);

                }
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT");
                    device.dolbyDynamicRangeControlScaleFactorStep = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP = " + device.dolbyDynamicRangeControlScaleFactorStep);
                    break;
                default:
                    break;
            }

            // Listeners are notified after every Dolby reply, including SET replies and operations
            // that fall to default, and the operation is passed along with the notification.
            SbxSppCommandManager.dispatchCallback(ConsoleCallbackMethod.onUpdateDolbyControl, new CallbackData().add(operation));

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Handles a karaoke reply. Argument 1 holds the operation. A level reply carries the value in
     * argument 2. A support reply carries the minimum, maximum, step and default in arguments 2 to
     * 5, in that order.
     */
    private static void karaokeControlCallback(CtProtocolMgrCallbackWrapper callbackPackage) {
        try {
            KaraokeControl.OPERATIONS operation = (KaraokeControl.OPERATIONS)callbackPackage.getArgument(1);

            switch (operation)
            {
                case GET_KARAOKE_SUPPORT: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[karaokeControlCallback] GET_KARAOKE_SUPPORT");
                    int karaokeSupport = (int)callbackPackage.getArgument(2);
                    // Same bit layout as the Dolby support mask: bits 0 to 5 map to echo, bass,
                    // treble, reverb preset, reverb level and pitch shift.
                    device.karaokeEchoLevelSupport = ( karaokeSupport & 0x1 << 0 ) != 0;
                    device.karaokeBassLevelSupport = ( karaokeSupport & 0x1 << 1 ) != 0;
                    device.karaokeTrebleLevelSupport = ( karaokeSupport & 0x1 << 2 ) != 0;
                    device.karaokeReverbPresetSupport = ( karaokeSupport & 0x1 << 3 ) != 0;
                    device.karaokeReverbLevelSupport = ( karaokeSupport & 0x1 << 4 ) != 0;
                    device.karaokePitchShiftLevelSupport = ( karaokeSupport & 0x1 << 5 ) != 0;

                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_ECHO_LEVEL_SUPPORT " + device.karaokeEchoLevelSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_BASS_LEVEL_SUPPORT " + device.karaokeBassLevelSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_TREBLE_LEVEL_SUPPORT " + device.karaokeTrebleLevelSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_REVERB_PRESET_SUPPORT " + device.karaokeReverbPresetSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_REVERB_LEVEL_SUPPORT " + device.karaokeReverbLevelSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_PITCH_SHIFT_LEVEL_SUPPORT " + device.karaokePitchShiftLevelSupport);

                }
                    break;
                case GET_ECHO_LEVEL:
                    device.karaokeEchoLevel = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_ECHO_LEVEL " + device.karaokeEchoLevel);
                    break;
                case GET_ECHO_LEVEL_SUPPORT:
                    device.karaokeEchoLevelMin = (int) callbackPackage.getArgument(2);
                    device.karaokeEchoLevelMax = (int) callbackPackage.getArgument(3);
                    device.karaokeEchoLevelStep = (int) callbackPackage.getArgument(4);
                    device.karaokeEchoLevelDefault = (int) callbackPackage.getArgument(5);
                    break;

                case GET_BASS_LEVEL:
                    device.karaokeBassLevel = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_BASS_LEVEL " + device.karaokeBassLevel);
                    break;
                case GET_BASS_LEVEL_SUPPORT:
                    device.karaokeBassLevelMin = (int) callbackPackage.getArgument(2);
                    device.karaokeBassLevelMax = (int) callbackPackage.getArgument(3);
                    device.karaokeBassLevelStep = (int) callbackPackage.getArgument(4);
                    device.karaokeBassLevelDefault = (int) callbackPackage.getArgument(5);
                    break;


                case GET_TREBLE_LEVEL:
                    device.karaokeTrebleLevel = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_TREBLE_LEVEL " + device.karaokeTrebleLevel);
                    break;
                case GET_TREBLE_LEVEL_SUPPORT:
                    device.karaokeTrebleLevelMin = (int) callbackPackage.getArgument(2);
                    device.karaokeTrebleLevelMax = (int) callbackPackage.getArgument(3);
                    device.karaokeTrebleLevelStep = (int) callbackPackage.getArgument(4);
                    device.karaokeTrebleLevelDefault = (int) callbackPackage.getArgument(5);
                    break;

                case GET_REVERB_PRESET:
                    device.karaokeReverbPreset = (int) callbackPackage.getArgument(2);
                    break;
                case GET_REVERB_LEVEL:
                    device.karaokeReverbLevel = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_REVERB_LEVEL " + device.karaokeReverbLevel);
                    break;
                case GET_REVERB_LEVEL_SUPPORT:
                    device.karaokeReverbLevelMin = (int) callbackPackage.getArgument(2);
                    device.karaokeReverbLevelMax = (int) callbackPackage.getArgument(3);
                    device.karaokeReverbLevelStep = (int) callbackPackage.getArgument(4);
                    device.karaokeReverbLevelDefault = (int) callbackPackage.getArgument(5);
                    break;
                case GET_REVERB_PRESET_SUPPORT:
                    // The reverb preset list is rebuilt from scratch on each reply, so presets
                    // from an earlier reply do not remain.
                    synchronized (device.karaokeReverbPresetList) {
                        device.karaokeReverbPresetList.clear();
                    }
                    // The preset values are taken from argument 4, not from argument 2 as the
                    // other replies use. An empty array leaves the list empty.
                    int[] reverbList = (int[])callbackPackage.getArgument(4);
                    for (int i = 0; i < reverbList.length; i++) {
                        device.karaokeReverbPresetList.add(Integer.valueOf(reverbList[i]));
                    }

                    break;

                case GET_PITCH_SHIFT_LEVEL:
                    device.karaokePitchShiftLevel = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_PITCH_SHIFT_LEVEL " + device.karaokePitchShiftLevel);
                    break;
                case GET_PITCH_SHIFT_LEVEL_SUPPORT:
                    device.karaokePitchShiftLevelMin = (int) callbackPackage.getArgument(2);
                    device.karaokePitchShiftLevelMax = (int) callbackPackage.getArgument(3);
                    device.karaokePitchShiftLevelStep = (int) callbackPackage.getArgument(4);
                    device.karaokePitchShiftLevelDefault = (int) callbackPackage.getArgument(5);
                    break;

                default:
                    break;
            }

            SbxSppCommandManager.dispatchCallback(ConsoleCallbackMethod.onUpdateDolbyControl, null);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Handles a delay reply. The values are only logged and are not stored on the device;
     * listeners are still notified.
     */
    private static void delayControlCallback(CtProtocolMgrCallbackWrapper callbackPackage) {
        try {
            DelayControl.OPERATIONS operation = (DelayControl.OPERATIONS)callbackPackage.getArgument(1);

            switch (operation)
            {
                case GET_DELAY:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "delayValue=" + (int)callbackPackage.getArgument(2));

                    break;
                case GET_DELAY_RANGE_SUPPORT:
                    // Argument 2 is logged as the value and argument 3 as the index.
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "value=" + (int)callbackPackage.getArgument(2)
                            + " index=" + (int)callbackPackage.getArgument(3));
                    break;
                default:
                    break;
            }

            SbxSppCommandManager.dispatchCallback(ConsoleCallbackMethod.onUpdateDelayControl, null);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Handles an advanced feature reply. Argument 1 is the support mask, which is stored on the
     * device as received, without splitting it into flags.
     */
    private static void advancedFeatureCallback(CtProtocolMgrCallbackWrapper callbackPackage) {
        try {


            int supportMask = (int)callbackPackage.getArgument(1);
            device.advanceSubFeatureSupportMask = supportMask;


            Log.debug("SbxAppLogic.SbxSppCommandManager", "supportMask " + supportMask);

            SbxSppCommandManager.dispatchCallback(ConsoleCallbackMethod.onAdvanceSubFeatureUpdate, null);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Decodes the Malcolm sub-feature bitmask into tag names and queries the command IDs those
     * tags need. For example, a mask of 0x40 | 0x100000 = 1048640 yields TAG_GRAPHIC_EQ and
     * TAG_SVM_PLUS, which gives 12 + 2 = 14 command IDs. Any failure, including a non-Long first
     * param, is printed and swallowed, which leaves the lists partly rebuilt.
     */
    private static void handleSubFeatureSupport(final CtProtocolMgrCallbackWrapper obj) {
        int i = 0;
        try {
            final long longValue = ((java.lang.Long)obj.getArgument(1));
            device.malcolmBitmask = longValue;
            Log.debug("SbxAppLogic.SbxSppCommandManager", "bitmaskMalcolm " + longValue);
            // The support list is rebuilt from scratch on every report, so a bit that is cleared
            // in a later mask drops its tag instead of lingering from an earlier device or report.
            device.malcolmSubFeatureSupportList.clear();
            // Each bit of the mask flags one supported Malcolm sub-feature
            if ((longValue & 1) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_SURROUND");
            }
            if ((longValue & 2) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_CRYSTALIZER");
            }
            if ((longValue & 4) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_SVM");
            }
            if ((longValue & 8) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_XBASS");
            }
            if ((longValue & 16) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_BASS_MANAGEMENT");
            }
            if ((longValue & 32) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_DIALOG_PLUS");
            }
            if ((longValue & 64) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_GRAPHIC_EQ");
            }
            if ((longValue & 128) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_VOICE_FX");
            }
            if ((longValue & 256) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_MIC_SVM");
            }
            if ((longValue & 512) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_NOISE_CANCELLATION");
            }
            if ((longValue & 1024) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_AEC");
            }
            if ((longValue & 2048) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_VOICE_FOCUS");
            }
            if ((longValue & 4096) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_PROFILE");
            }
            if ((longValue & 8192) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_DOLBY_DIGITAL_DECODING");
            }
            if ((longValue & 16384) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_DOLBY_DYNAMIC_RANGE_COMP_CONTROL");
            }
            if ((longValue & 32768) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_LINE_NOISE_REDUCTION");
            }
            if ((longValue & 65536) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_DUAL_MIC_END_FIRING");
            }
            if ((longValue & 131072) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_SPEAKER_CALIBRATION_SUPPORT");
            }
            if ((longValue & 262144) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_MIC_EQ");
            }
            if ((longValue & 524288) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_OPTIONAL_SPEAKER_SUPPORT");
            }
            if ((longValue & 1048576) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_SVM_PLUS");
            }
            if ((longValue & 2097152) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_SURROUND_V2");
            }
            if ((longValue & 4194304) != 0) {
                device.malcolmSubFeatureSupportList.add("TAG_DIALOG_PLUS_V2");
            }
            Log.debug("SbxAppLogic.SbxSppCommandManager", "mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST : " + device.malcolmSubFeatureSupportList);
            final int size = device.malcolmSubFeatureSupportList.size();
            // Only the clear is done under the list's lock; the adds below run outside it, so a
            // reader holding that lock can still see the list while it is being refilled.
            synchronized (device.malcolmCommandIdList) {
                device.malcolmCommandIdList.clear();
            }
            for (int j = 0; j < size; ++j) {
                final java.lang.String s = device.malcolmSubFeatureSupportList.get(j).toString();
                // The first six tags (surround, crystalizer, SVM, bass, bass management, dialog
                // plus) are skipped here and contribute no command IDs to the batch query.
                if (!s.equalsIgnoreCase("TAG_SURROUND") &&
                    !s.equalsIgnoreCase("TAG_CRYSTALIZER") &&
                    !s.equalsIgnoreCase("TAG_SVM") &&
                    !s.equalsIgnoreCase("TAG_XBASS") &&
                    !s.equalsIgnoreCase("TAG_BASS_MANAGEMENT") &&
                    !s.equalsIgnoreCase("TAG_DIALOG_PLUS"))
                {
                    // Graphic EQ needs twelve IDs: the enable flag, the preamp gain and the ten
                    // band gains, numbered 0 to 9.
                    if (s.equalsIgnoreCase("TAG_GRAPHIC_EQ")) {
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "TAG_GRAPHIC_EQ");
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_PREAMP_GAIN.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_1.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_2.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_3.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_4.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_5.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_6.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_7.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_8.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_9.getCode());
                    }
                    else if (s.equalsIgnoreCase("TAG_VOICE_FX") ||
                             s.equalsIgnoreCase("TAG_MIC_SVM") ||
                             s.equalsIgnoreCase("TAG_NOISE_CANCELLATION") ||
                             s.equalsIgnoreCase("TAG_AEC") ||
                             s.equalsIgnoreCase("TAG_VOICE_FOCUS") ||
                             s.equalsIgnoreCase("TAG_PROFILE") ||
                             s.equalsIgnoreCase("TAG_DOLBY_DIGITAL_DECODING") ||
                             s.equalsIgnoreCase("TAG_DOLBY_DYNAMIC_RANGE_COMP_CONTROL") ||
                             s.equalsIgnoreCase("TAG_LINE_NOISE_REDUCTION") ||
                             s.equalsIgnoreCase("TAG_DUAL_MIC_END_FIRING") ||
                             s.equalsIgnoreCase("TAG_SPEAKER_CALIBRATION_SUPPORT") ||
                             s.equalsIgnoreCase("TAG_MIC_EQ") ||
                             s.equalsIgnoreCase("TAG_OPTIONAL_SPEAKER_SUPPORT"))
                    {
                        // these features add no command IDs
                    }
                    else if (s.equalsIgnoreCase("TAG_SVM_PLUS")) {
                        // For the V2 features the mode ID is queued ahead of the enable ID, and
                        // that order carries over into the request arrays.
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.SVM_PLUS_MODE.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.SVM_ENABLE.getCode());
                    }
                    else if (s.equalsIgnoreCase("TAG_SURROUND_V2")) {
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_MODE.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_ENABLE.getCode());
                    }
                    else if (s.equalsIgnoreCase("TAG_DIALOG_PLUS_V2")) {
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_MODE.getCode());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_ENABLE.getCode());
                    }
                }
            }
            // Both arrays are sized by the command ID list, so an empty mask or one with only the
            // first six bits still sends the indexed message with a count of zero and empty
            // arrays.
            final int size2 = device.malcolmCommandIdList.size();
            final int[] array = new int[device.malcolmCommandIdList.size()];
            final int[] array2 = new int[device.malcolmCommandIdList.size()];
            for (int k = i; k < device.malcolmCommandIdList.size(); ++k) {
                // Every queried command is paired with module ID 150; the two arrays stay
                // index-aligned, so entry k of the module array belongs to entry k of the command
                // array.
                array[k] = 150;
                array2[k] = device.malcolmCommandIdList.get(k);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "commandID " + String.valueOf(array2[k]));
            }
            // The active device profile is requested before the parameter batch, so the
            // active-profile reply can arrive while the parameter values are still being fetched.
            sendPairMessage(ActiveMalcolmProfile.OPERATION.GET.getValue(), MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue());
            sendIndexedArrayMessage(120, size2, array, array2);
            Log.debug("SbxAppLogic.SbxSppCommandManager", "[malcolmSubFeatureSupportCallback] " + device.malcolmCommandIdList);
        }
        catch (final java.lang.Exception ex2) {
            final java.lang.Exception ex = ex2;
            ex.printStackTrace();
        }
    }

    /**
     * Only GET replies are forwarded; any other operation is ignored without dispatching a
     * callback.
     */
    private static void handleProfileDataV2(final CtProtocolMgrCallbackWrapper obj) {
        int[] array = null;
        int[] array2 = null;
        float[] array3 = null;
        try {
            final MalcolmProfileData.OPERATION opeartion = (MalcolmProfileData.OPERATION)obj.getArgument(1);
            switch (opeartion) {
                case GET:
                    final int intValue = (int)obj.getArgument(2);
                    final int intValue2 = (int)obj.getArgument(3);
                    final int intValue3 = (int)obj.getArgument(4);
                    final int intValue4 = (int)obj.getArgument(5);
                    final int intValue5 = (int)obj.getArgument(6);
                    final int intValue6 = (int)obj.getArgument(7);
                    // A parameter count of zero or less means no payload arrays; they stay null
                    // and are also left out of the callback data.
                    if (intValue6 > 0) {
                        array = (int[])obj.getArgument(8);
                        array2 = (int[])obj.getArgument(9);
                        array3 = (float[])obj.getArgument(10);
                    }
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "malcolmProfileDataV2CallBack> type:" + intValue + ", index:" + intValue2 + ", genreMask:" + intValue3 + ", size:" + intValue4 + ", blockIndex: " + intValue5 + ", numOfParams: " + intValue6 + ", moduleIDs: " + array + ", commandIDs: " + array2 + ", values: " + array3);
                    // The callback payload order is type, index, genre mask, size, block index and
                    // param count, followed by the module IDs, command IDs and values only when
                    // the count is positive, so consumers must check the count before reading past
                    // slot six.
                    final CallbackData addAll = new CallbackData().add(Integer.valueOf(intValue)).add(Integer.valueOf(intValue2)).add(Integer.valueOf(intValue3)).add(Integer.valueOf(intValue4)).add(Integer.valueOf(intValue5)).add(Integer.valueOf(intValue6));
                    if (intValue6 > 0) {
                        addAll.add(array).add(array2).add(array3);
                    }

                    dispatchCallback(ConsoleCallbackMethod.onUpdateMalcolmProfileDataV2, addAll);

            }
        }
        catch (final java.lang.Exception ex2) {
            final java.lang.Exception ex = ex2;
            ex.printStackTrace();
        }
    }

    private static void handleProfileNameData(final CtProtocolMgrCallbackWrapper obj) {
        try {
            final MalcolmProfileNameData.OPERATION opeartion = (MalcolmProfileNameData.OPERATION)obj.getArgument(1);
            switch (opeartion) {
                case SHORTNAME_GET:
                case GET:
                    final int intValue = (int)obj.getArgument(2);
                    final int intValue2 = (int)obj.getArgument(3);
                    final int intValue3 = (int)obj.getArgument(4);
                    final byte[] array = (byte[])obj.getArgument(5);
                    // The trailing boolean tells listeners whether the bytes are a short name or a
                    // full name, because both operations share one callback.
                    final CallbackData addAll = new CallbackData().add(Integer.valueOf(intValue)).add(Integer.valueOf(intValue2)).add(Integer.valueOf(intValue3)).add(array).add(Boolean.valueOf(opeartion == MalcolmProfileNameData.OPERATION.SHORTNAME_GET));
                    dispatchCallback(ConsoleCallbackMethod.onUpdateMalcolmProfileNameData, addAll);
            }
        }
        catch (final java.lang.Exception ex2) {
            final java.lang.Exception ex = ex2;
            ex.printStackTrace();
        }
    }

    private static void handleProfileInfo(final CtProtocolMgrCallbackWrapper obj) {
        try {
            final MalcolmProfileInformation.OPERATION opeartion = (MalcolmProfileInformation.OPERATION)obj.getArgument(1);
            switch (opeartion) {
                case GET:
                    final int intValue = (int)obj.getArgument(2);
                    final int intValue2 = (int)obj.getArgument(3);
                    final int intValue3 = (int)obj.getArgument(4);
                    final int intValue4 = (int)obj.getArgument(5);
                    final int[] array = (int[])obj.getArgument(6);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "profileInfo length : " + array.length);
                    // The lock is taken on the device's list before the null check below, so a
                    // null device fails here and ends up in the catch block.
                    synchronized (device.malcolmProfileInfoValues) {
                        device.malcolmProfileInfoValues.clear();
                    }
                    if (device != null) {
                        for (int i = 0; i < array.length; ++i) {
                            // The lock is held per element rather than across the whole refill, so
                            // readers may see a partly filled list.
                            synchronized (device.malcolmProfileInfoValues) {
                                device.malcolmProfileInfoValues.add(array[i]);
                                Log.debug("SbxAppLogic.SbxSppCommandManager", "[malcolmProfileInfoV2CallBack] ArrayProfileInfo.get(i) " + array[i]);

                            }
                        }
                    }
                    // The callback carries no data; listeners read the refreshed profile info list
                    // from the device.
                    dispatchCallback(ConsoleCallbackMethod.onUpdateMalcolmProfileInfo, null);
            }
        }
        catch (final java.lang.Exception ex2) {
            final java.lang.Exception ex = ex2;
            ex.printStackTrace();
        }
    }

    private static void handleActiveProfile(final CtProtocolMgrCallbackWrapper obj) {
        try {
            Log.debug("SbxAppLogic.SbxSppCommandManager", "[malcolmActiveProfileCallback]");
            final ActiveMalcolmProfile.OPERATION opeartion = (ActiveMalcolmProfile.OPERATION)obj.getArgument(1);
            switch (opeartion) {
                case GET:
                    // The active index is read from param 3; param 2 is not used here.
                    device.activeProfileIndex = ((java.lang.Integer)obj.getArgument(3));
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "mDevice.MALCOLM_ACTIVE_PROFILE_INDEX : " + device.activeProfileIndex);
                    dispatchCallback(ConsoleCallbackMethod.onUpdateMalcolmActiveProfile, null);
            }
        }
        catch (final java.lang.Exception ex2) {
            final java.lang.Exception ex = ex2;
            ex.printStackTrace();
        }
    }

    private static void handleProfileAssociation(final CtProtocolMgrCallbackWrapper obj) {
        try {
            Log.debug("SbxAppLogic.SbxSppCommandManager", "[malcolmProfileAssociationCallback]");
            final MalcolmProfileAssociation.OPERATION opeartion = (MalcolmProfileAssociation.OPERATION)obj.getArgument(1);
            switch (opeartion) {
                case GET:
                    final int intValue = (java.lang.Integer)obj.getArgument(2);
                    final int intValue2 = (java.lang.Integer)obj.getArgument(3);
                    final int intValue3 = (java.lang.Integer)obj.getArgument(4);
                    final int intValue4 = (java.lang.Integer)obj.getArgument(5);
                    final CallbackData addAll = new CallbackData().add(Integer.valueOf(intValue)).add(Integer.valueOf(intValue2)).add(Integer.valueOf(intValue3)).add(Integer.valueOf(intValue4));
                    dispatchCallback(ConsoleCallbackMethod.onUpdateMalcolmAssociatedProfile, addAll);
            }
        }
        catch (final java.lang.Exception ex2) {
            final java.lang.Exception ex = ex2;
            ex.printStackTrace();
        }
    }

    private static void handleSpeakerPreset(final CtProtocolMgrCallbackWrapper obj) {
        try {
            final SpeakerPresetSelectionCtrl.OPERATIONS operations = (SpeakerPresetSelectionCtrl.OPERATIONS)obj.getArgument(1);
            switch (operations) {
                case SUPPORT:
                    final int intValue = ((java.lang.Integer)obj.getArgument(2));
                    final int[] array = (int[])obj.getArgument(3);
                    if (device != null) {
                        for (int i = 0; i < array.length; ++i) {
                            // Supported presets are appended without clearing first, so a repeated
                            // SUPPORT reply adds duplicate entries.
                            device.speakerPresetSupportedList.add(array[i]);
                        }
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "SPEAKER_PRESET_SUPPORTED_LIST : " + device.speakerPresetSupportedList);
                        // A nonzero flag in the SUPPORT reply triggers an immediate GET of the
                        // active preset; the GET reply then updates the device and notifies
                        // listeners.
                        if (intValue != 0) {
                            setValue(SpeakerPresetSelectionCtrl.OPERATIONS.GET.getCode());
                        }
                    }
                    break;
                case GET:
                    final int intValue2 = (java.lang.Integer)obj.getArgument(2);
                    if (device != null) {
                        device.speakerActivePresetCtrl = intValue2;
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "SPEAKER_ACTIVE_PRESET_CTRL : " + device.speakerActivePresetCtrl);
                        dispatchCallback(ConsoleCallbackMethod.onUpdateSpeakerPresetSelection, null);
                    }
                    break;
            }
        }
        catch (final java.lang.Exception ex2) {
            final java.lang.Exception ex = ex2;
            ex.printStackTrace();
        }
    }

    /**
     * Handles self-firmware-update replies, stores them on the device and mirrors the support
     * values into the cache keyed by the address and name fields. A missing device is skipped in
     * most branches; in the peripheral branches it throws instead.
     */
    private static void handleSelfFirmwareUpdate(final CtProtocolMgrCallbackWrapper obj) {
        try {
            Log.debug("SbxAppLogic.SbxSppCommandManager", "[selfFirmwareUpdateCallback]");
            final SelfFirmwareUpdate.OPERATIONS operations = (SelfFirmwareUpdate.OPERATIONS)obj.getArgument(1);
            switch (operations) {
                case GET_SUPPORT:
                    final int arrayFlag = ((java.lang.Integer)obj.getArgument(2)).intValue();
                    final int flagConstraint = (java.lang.Integer)obj.getArgument(3);
                    if (device != null) {
                        device.firmwareAutoUpdateSupport = true;
                        device.firmwareFlag = arrayFlag;
                        device.firmwareFlagConstraints = flagConstraint;
                        // Bit 0 of the flag decides whether a last-check date exists to ask for.
                        device.firmwareSupportLastCheck = ((arrayFlag & 0x1) != 0x0);
                        BtProtocolCacheUtils.setFirmwareAutoUpdateFlag(context, deviceAddress, deviceName, arrayFlag);
                        BtProtocolCacheUtils.setFirmwareAutoUpdateFlagConstraint(context, deviceAddress, deviceName, flagConstraint);
                        // Support was just set to true, so this always stores 1 and the GET_STATE
                        // request below is always sent.
                        BtProtocolCacheUtils.setFirmwareAutoUpdateSupport(context, deviceAddress, deviceName, device.firmwareAutoUpdateSupport ? 0x1 : 0x0);
                        if (device.firmwareSupportLastCheck) {
                            setPreset(SelfFirmwareUpdate.OPERATIONS.GET_LAST_CHECK.getCode());
                        }
                        if (device.firmwareAutoUpdateSupport) {
                            setMode(SelfFirmwareUpdate.OPERATIONS.GET_STATE.getCode());
                        }
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_AUTO_UPDATE_SUPPORT " + device.firmwareAutoUpdateSupport);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG " + device.firmwareFlag);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG_CONSTRAINTS " + device.firmwareFlagConstraints);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_SUPPORT_LAST_CHECK " + device.firmwareSupportLastCheck);
                    }
                    break;
                case GET_STATE:
                    final int intValue = (java.lang.Integer)obj.getArgument(2);
                    if (device != null) {
                        device.firmwareState = intValue;
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_STATE " + device.firmwareState);
                    }
                    break;
                case GET_LAST_CHECK:
                    final int intValue2 = (java.lang.Integer)obj.getArgument(2);
                    if (device != null) {
                        device.firmwareLastCheckDate = intValue2;
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_LAST_CHECK_DATE " + device.firmwareLastCheckDate);
                        // Any nonzero last-check date stores a flag of 1; this overwrites the raw
                        // flag value cached by GET_SUPPORT with just 0 or 1.
                        BtProtocolCacheUtils.setFirmwareAutoUpdateFlag(context, deviceAddress, deviceName, (device.firmwareLastCheckDate != 0L) ? 1 : 0);
                    }
                    break;
                case DISCOVER_PERIPHERAL:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DISCOVER_PERIPHERAL");
                    final int secondCount = ((java.lang.Integer)obj.getArgument(2));
                    final int[] array2 = (int[])obj.getArgument(3);
                    final int[] array3 = (int[])obj.getArgument(4);
                    // Params 3 and 4 are read twice, once as raw arrays to build the items and
                    // once as Integer lists stored on the device.
                    final ArrayList<Integer> list4 = Utils.toIntegerList((int[])obj.getArgument(3));
                    final ArrayList<Integer> list5 = Utils.toIntegerList((int[])obj.getArgument(4));
                    // The item list is replaced before the null check, so a null device fails here
                    // and goes to the catch block rather than skipping the update.
                    device.peripheralItems = new ArrayList<PeripheralItem>();
                    if (device != null) {
                        device.peripheralCount = secondCount;
                        device.peripheralTypeList = list5;
                        device.peripheralIdList = list4;
                    }
                    // The ID and type arrays are read pairwise by index; a type array shorter than
                    // the ID array throws and ends the loop early, with the exception caught.
                    for (int k = 0; k < array2.length; ++k) {
                        final PeripheralItem item = new PeripheralItem();
                        item.id = array2[k];
                        item.type = array3[k];
                        device.peripheralItems.add(item);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "item.id  " + item.id);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "item.type  " + item.type);
                    }
                    break;
                case GET_PERIPHERAL_UPGRADE:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "GET_PERIPHERAL_UPGRADE");
                    // The names do not match the values: the first param is stored as the
                    // subwoofer's peripheral ID, the second as its state and the third as its
                    // param.
                    final int state = ((java.lang.Integer)obj.getArgument(2));
                    final int progress = (java.lang.Integer)obj.getArgument(3);
                    final int message = (java.lang.Integer)obj.getArgument(4);
                    for (int l = 0; l < device.peripheralItems.size(); ++l) {
                        // Only subwoofer-type peripherals take the upgrade status; if there are
                        // several subwoofers, each of them gets the same values.
                        if (device.peripheralItems.get(l).type == SelfFirmwareUpdate.PERIPHERAL_TYPE.SUBWOOFER.getCode()) {
                            device.subwooferPeripheralId = state;
                            device.subwooferPeripheralState = progress;
                            device.subwooferPeripheralParam = message;
                            device.peripheralItems.get(l).state = progress;
                            device.peripheralItems.get(l).param = message;
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "peripheralState " + progress);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "peripheralId " + state);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "param " + message);
                        }
                    }
                    break;
            }

            // The dispatch runs after every operation, including ones the switch does not handle,
            // and passes the operation so listeners can tell which field changed.
            dispatchCallback(ConsoleCallbackMethod.onUpdateSelfFirmwareUpdate, new CallbackData().add(operations));
        }
        catch (final java.lang.Exception ex2) {
            final java.lang.Exception ex = ex2;
            ex.printStackTrace();
        }
    }


    private static final String TAG = "SbxAppLogic.SbxSppCommandManager";

    public static boolean malcolmEnabled;

    private static void audioControlInfoCallback(CtProtocolMgrCallbackWrapper payloads) {

        try
        {
            Log.debug(TAG, "[audioControlInformationCallback]");

            // the first three arguments are read but not used
            ((Integer)payloads.getArgument(1)).intValue();
            ((Integer)payloads.getArgument(2)).intValue();
            ((Integer)payloads.getArgument(3)).intValue();
            int[] audioControlInfo = (int[])payloads.getArgument(4);

            if (device != null){
                for(int i=0; i < audioControlInfo.length;i++){
                    // The lock is taken per element, so other readers may see the list partly
                    // filled while the loop runs.
                    synchronized (device.audioControlInfoList) {
                        device.audioControlInfoList.add(Integer.valueOf(audioControlInfo[i]));
                        // bit 11 flags a dB level, the low 6 bits hold the control type
                        boolean isDbLevel = ((audioControlInfo[i] >> 11) & 1) != 0;
                        int audioControlType = audioControlInfo[i] & 0x3F;
                        applyAudioControl(i, isDbLevel, audioControlType);
                        Log.debug(TAG, "index " + i + " isDbLevel " + isDbLevel + " audioControlType " + audioControlType + " audioControlInfo " + audioControlInfo[i]);
                    }
                }
            }

            dispatchCallback(ConsoleCallbackMethod.onUpdateAudioControlInfo, null);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private static void audioLevelRangeCallback(CtProtocolMgrCallbackWrapper payloads) {

        try
        {
            Log.debug(TAG, "[audioLevelRangeCallback]");

            int count = (Integer)payloads.getArgument(1);
            int[] streamType = (int[])payloads.getArgument(2) ;
            short[] maxLevel = (short[])payloads.getArgument(3);
            short[] minLevel = (short[])payloads.getArgument(4);
            short[] step = (short[])payloads.getArgument(5);

            if (device != null) {
                // count, not the array lengths, bounds the loop. Entries whose stream type matches
                // neither linkingMode nor audioMuted are skipped.
                for (int i = 0; i < count; i++) {
                    if (streamType[i] == linkingMode) {
                        device.speakerLevelMax = maxLevel[i];
                        device.speakerLevelMin = minLevel[i];
                        device.speakerStep = step[i];
                        // The flag decides which of the two triples carries the real range. The
                        // other triple is sent as zeros.
                        if (eqEnabled) {
                            audioLvlRangeCallback(linkingMode, maxLevel[i], minLevel[i], step[i], 0, 0, 0);
                        } else {
                            audioLvlRangeCallback(linkingMode, 0, 0, 0, maxLevel[i], minLevel[i], step[i]);
                        }
                        Log.debug(TAG, "[SPEAKER] max " + maxLevel[i] + " min " + minLevel[i] + " step " + step[i]);
                    } else if (streamType[i] == audioMuted) {
                        device.subwooferLevelMax = maxLevel[i];
                        device.subwooferLevelMin = minLevel[i];
                        device.subwooferStep = step[i];
                        if (subwooferLevelInDb) {
                            audioLvlRangeCallback(audioMuted, maxLevel[i], minLevel[i], step[i], 0, 0, 0);
                        } else {
                            audioLvlRangeCallback(audioMuted, 0, 0, 0, maxLevel[i], minLevel[i], step[i]);
                        }
                        Log.debug(TAG, "[SUBWOOFER] max " + maxLevel[i] + " min " + minLevel[i] + " step " + step[i]);
                    }
                }
            }

            Log.debug(TAG, "SPEAKER_LEVEL_MAX " + device.speakerLevelMax );
            Log.debug(TAG, "SPEAKER_LEVEL_MIN " + device.speakerLevelMin );
            Log.debug(TAG, "SPEAKER_STEP " + device.speakerStep );
            Log.debug(TAG, "SUBWOOFER_LEVEL_MAX " + device.subwooferLevelMax );
            Log.debug(TAG, "SUBWOOFER_LEVEL_MIN " + device.subwooferLevelMin );
            Log.debug(TAG, "SUBWOOFER_STEP " + device.subwooferStep );

            dispatchCallback(ConsoleCallbackMethod.onUpdateAudioLevelRange, null);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread until awaitingResponse is cleared or msTimeout runs out, polling
     * every 10 ms. For example, msTimeout 100 gives at most 10 polls, about 100 ms. Returns true
     * only if the reply arrived in time. The caller sets awaitingResponse before it writes, so a
     * reply that comes before the wait begins counts. protocolInitialized is false while waiting
     * and becomes true only after a timeout.
     */
    private static  boolean waitForReply(int msTimeout)
    {
        protocolInitialized = false;
        timeoutMs = msTimeout;
        // A non-positive msTimeout skips the loop entirely. If awaitingResponse is still set at
        // that point, the call counts as a timeout.
        while (awaitingResponse && (timeoutMs > 0)) {
            timeoutMs -= 10;
            try {
                Thread.sleep(10L);
            } catch (InterruptedException localInterruptedException) {
                // An interrupt ends the wait early. If no reply has come by then, it is handled
                // exactly like a timeout and increments both counters.
                break;
            }
        }
        if (awaitingResponse) {
            Log.error(TAG , "[waitForReply] - Timed Out!!");
            // Both counters only ever grow here. mTimeOutCount drives the every-third-timeout
            // broadcast below.
            ottRetryCount += 1;
            mTimeOutCount += 1;
            Log.debug(TAG, "mTimeOutCount : " + mTimeOutCount);
            protocolInitialized = true;

            refreshTimeoutCount(mTimeOutCount);

        }

        try
        {
            // This 50 ms pause runs on every call, whether or not the reply arrived, so each call
            // takes at least that long.
            Thread.sleep(50L);
        }catch (InterruptedException localInterruptedException) {}

        // Read the flag before resetting it. After the reset, the next wait starts from a clean
        // state either way.
        boolean receivedReply = !awaitingResponse;
        awaitingResponse = false;
        return receivedReply;
    }

    private static void audioLevelCallback(CtProtocolMgrCallbackWrapper payloads) {
        try
        {
            Log.debug(TAG, "[audioLevelCallback]");

            int streamType = (Integer)payloads.getArgument(2) ;
            int level = (Integer)payloads.getArgument(3);

            // The same level is passed in both level slots.
            audioLvlCallback(streamType, level, level);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same polling scheme as waitForReply, but for awaitingAck. It shares timeoutMs with
     * waitForReply and touches no counters. Returns true only if the ack was cleared before
     * msTimeout ran out.
     */
    private static boolean waitForAck(int msTimeout)
    {
        awaitingAck = true;
        timeoutMs = msTimeout;
        while (awaitingAck && (timeoutMs > 0)) {
            timeoutMs -= 10;
            try {
                Thread.sleep(10L);
            } catch (InterruptedException localInterruptedException) {
                break;
            }
        }

        if (awaitingAck) {
            Log.error(TAG , "[waitForAck] - Timed Out!!");
        }

        boolean receivedAck = !awaitingAck;
        awaitingAck = false;
        return receivedAck;
    }

    private static void malcolmParamCallback(CtProtocolMgrCallbackWrapper payloads) {
        Log.debug(TAG, "[malcolmParamCallback]");
        try{
            if (device != null) {
                int numParams = ((Integer)payloads.getArgument(1)).intValue();
                int[] commandIDParams = (int[])payloads.getArgument(2);
                int[] commandValueParams = (int[])payloads.getArgument(3);
                float[] myFloatValues = new float[commandValueParams.length];
                int[] outputId = (int[])payloads.getArgument(4);
                int malcolmEffect = (Integer) payloads.getArgument(5);

                // numParams bounds the loop. Each of the parallel arrays needs at least that many
                // entries, or the exception is caught and no callback is sent.
                for(int i=0; i<numParams;i++){
                    // values arrive as raw float bits
                    myFloatValues[i] = Float.intBitsToFloat(commandValueParams[i]);
                    float floatValue = Float.intBitsToFloat(commandValueParams[i]);
                    Log.debug(TAG, "commandIDParam " + commandIDParams[i] + " myFloatValue " + floatValue);

                    // For these products the device fields stay untouched. The decoded values
                    // still reach listeners through the callback data below.
                    if (DeviceUtils.isKatanaOrEdge(device.name)) continue;

                    // Enable flags treat any non-zero float as on. Only an exact 0.0 means off.
                    if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE.getMask()) {
                        device.eqEnabled = floatValue != 0.0F;
                        Log.debug(TAG, "[malcolmParamCallback] mDevice.EQ_ENABLED " + device.eqEnabled);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_PREAMP_GAIN.getMask()) {
                        Log.debug(TAG, "[malcolmParamCallback] GRAPHIC_EQ_PREAMP_GAIN");
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getMask()) {
                        // eqGains is indexed directly by band, 0 to 9, so it must hold at least
                        // ten entries.
                        device.eqGains[0] = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] GRAPHIC_EQ_GAIN_0 : " + floatValue);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_1.getMask()) {
                        device.eqGains[1] = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] GRAPHIC_EQ_GAIN_1 : " + floatValue);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_2.getMask()) {
                        device.eqGains[2] = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] GRAPHIC_EQ_GAIN_2 : " + floatValue);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_3.getMask()) {
                        device.eqGains[3] = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] GRAPHIC_EQ_GAIN_3 : " + floatValue);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_4.getMask()) {
                        device.eqGains[4] = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] GRAPHIC_EQ_GAIN_4 : " + floatValue);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_5.getMask()) {
                        device.eqGains[5] = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] GRAPHIC_EQ_GAIN_5 : " + floatValue);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_6.getMask()) {
                        device.eqGains[6] = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] GRAPHIC_EQ_GAIN_6 : " + floatValue);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_7.getMask()) {
                        device.eqGains[7] = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] GRAPHIC_EQ_GAIN_7 : " + floatValue);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_8.getMask()) {
                        device.eqGains[8] = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] GRAPHIC_EQ_GAIN_8 : " + floatValue);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_9.getMask()) {
                        device.eqGains[9] = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] GRAPHIC_EQ_GAIN_9 : " + floatValue);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_ENABLE.getMask()) {
                        device.cmssEnabled = floatValue != 0.0F;
                        Log.debug(TAG, "[malcolmParamCallback] mDevice.CMSS_ENABLE " + device.cmssEnabled);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_IMMERSION.getMask()) {
                        device.cmssImmersion = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] mDevice.CMSS_IMMERSION " + device.cmssImmersion);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_MODE.getMask()) {
                        device.cmssMode = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] mDevice.CMSS_MODE " + device.cmssMode);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_ENABLE.getMask()) {
                        device.dialogPlusEnabled = floatValue != 0.0F;
                        Log.debug(TAG, "[malcolmParamCallback] mDevice.DIALOG_PLUS_ENABLE " + device.dialogPlusEnabled);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_STRENGTH.getMask()) {
                        device.dialogPlusStrength = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] mDevice.DIALOG_PLUS_STRENGTH " + device.dialogPlusStrength);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_MODE.getMask()) {
                        device.dialogPlusMode = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] mDevice.DIALOG_PLUS_MODE " + device.dialogPlusMode);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.SVM_ENABLE.getMask()) {
                        device.svmEnabled = floatValue != 0.0F;
                        Log.debug(TAG, "[malcolmParamCallback] mDevice.SVM_ENABLE " + device.svmEnabled);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.SVM_STRENGTH.getMask()) {
                        device.svmStrength = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] mDevice.SVM_MODE_STRENGTH " + device.svmStrength);
                    }
                    else if (commandIDParams[i] == MalcolmParam.MALCOLMCOMMANDID.SVM_PLUS_MODE.getMask()) {
                        device.svmPlusMode = floatValue;
                        Log.debug(TAG, "[malcolmParamCallback] mDevice.SVM_PLUS_MODE " + device.svmPlusMode);
                    }
                }

                CallbackData data = new CallbackData().add(numParams).add(malcolmEffect);
                // The arrays are added only when there are parameters. Listeners must check the
                // count before reading past the first two entries.
                if (numParams > 0) {
                    data.add(outputId);
                    data.add(commandIDParams);
                    data.add(myFloatValues);
                }

                dispatchCallback(ConsoleCallbackMethod.onUpdateMalcolmEffect, data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the running timeout total only when count is a multiple of three. For example,
     * counts 3, 6 and 9 send it and 4 does not. Returns true only when the broadcast was sent
     * without an exception.
     */
    private static boolean refreshTimeoutCount(int count) {

        try {
            // notify on every third timeout
            if (count % 3 == 0) {
                deviceManager.sendActionWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_TIMEOUT_COUNT" , "TIMEOUT_COUNT", count);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void wifiSetupCallback(CtProtocolMgrCallbackWrapper payloads) {
        Log.debug(TAG, "[wifiSetupCallback]");
        // Nothing is parsed or stored unless the connection check passes.
        if (!checkConnectionValid()) return;

        Bundle bundle = new Bundle();

        WifiSetup.OPERATIONS operation = (WifiSetup.OPERATIONS)payloads.getArgument(1);
        switch(operation) {
            case GET_WIFI:

                String ssid = (String) payloads.getArgument(2);
                String password = (String) payloads.getArgument(3);
                int securityType = (Integer) payloads.getArgument(4);
                // Security types other than the three known ones leave NO_NETWORK_ID as the stored
                // key.
                int key = WifiUtils.NO_NETWORK_ID;
                if (securityType == WifiSetup.SECURITY_TYPE.OPEN.getValue()) {
                    key = WifiUtils.KEY_NONE;
                } else if (securityType == WifiSetup.SECURITY_TYPE.WEP.getValue()) {
                    key = WifiUtils.KEY_WEP;
                } else if (securityType == WifiSetup.SECURITY_TYPE.WPA_WPA2.getValue()) {
                    key = WifiUtils.KEY_PSK;
                }

                device.wifiSsid = ssid;
                device.wifiPassword = password;
                device.wifiSecurity = key;
                dispatchCallback(ConsoleCallbackMethod.onUpdateWifi, null);
                break;
            case GET_STATIC_IP:
                try {
                    Log.debug(TAG, "GET_STATIC_IP");

                    int[] ipTemp = (int[])payloads.getArgument(2);
                    int[] subTemp = (int[])payloads.getArgument(3);
                    int staticMode = (Integer) payloads.getArgument(4);
                    int[] gwTemp = (int[])payloads.getArgument(5);
                    int[] dnsTemp = (int[])payloads.getArgument(6);

                    // octets arrive in reverse order
                    String ipStr = "";
                    // The type is set to static before parsing. If parsing throws partway, the
                    // earlier fields are already updated and no update is dispatched.
                    device.wifiType = WifiSetup.WIFITYPE.STATIC.getValue();

                    for(int i=0; i< ipTemp.length;i++){
                        if (ipTemp.length-1 == i){
                            ipStr +=  String.valueOf(ipTemp[ipTemp.length - 1 - i]) ;
                        }else{
                            ipStr +=  String.valueOf(ipTemp[ipTemp.length - 1 - i]) + ".";
                        }
                    }
                    device.ipAddress = ipStr;

                    String subnetStr = "";
                    for(int i=0; i< subTemp.length;i++){
                        if (subTemp.length-1 == i){
                            subnetStr +=  String.valueOf(subTemp[subTemp.length - 1 - i]) ;
                        }else{
                            subnetStr +=  String.valueOf(subTemp[subTemp.length - 1 - i]) + ".";
                        }
                    }
                    device.subnetMask = subnetStr;

                    String gwStr = "";
                    for(int i=0; i< gwTemp.length;i++){
                        if (gwTemp.length-1 == i){
                            gwStr +=  String.valueOf(gwTemp[gwTemp.length - 1 - i]) ;
                        }else{
                            gwStr +=  String.valueOf(gwTemp[gwTemp.length - 1 - i]) + ".";
                        }
                    }
                    device.gateway = gwStr;

                    String dnsStr = "";
                    for(int i=0; i< dnsTemp.length;i++){
                        if (dnsTemp.length-1 == i){
                            dnsStr +=  String.valueOf(dnsTemp[dnsTemp.length - 1 - i]) ;
                        }else{
                            dnsStr +=  String.valueOf(dnsTemp[dnsTemp.length - 1 - i]) + ".";
                        }
                    }
                    device.dns = dnsStr;

                    device.staticMode = staticMode;

                    dispatchCallback(ConsoleCallbackMethod.onUpdateWifi, null);

                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case GET_ADVANCE_SUPPORT:
                Log.debug(TAG, "GET_ADVANCE_SUPPORT");

                ((Integer)payloads.getArgument(2)).intValue();
                int[] enabled = (int[])payloads.getArgument(3);

                // No update is dispatched for this operation, even when the list changes.
                if(device != null) {
                    // The list is replaced, not merged, so it always reflects only the latest
                    // report.
                    device.advanceSupportList.clear();
                    for(int i=0; i< enabled.length;i++){
                        device.advanceSupportList.add(Integer.valueOf(enabled[i]));
                    }
                }

                break;
            case GET_WIFI_CONNECTION_STATE:
                Log.debug(TAG, "GET_WIFI_CONNECTION_STATE");

                int state = (Integer)payloads.getArgument(2);

                if(device != null) {
                    device.wifiConnectionState = state;
                }
                dispatchCallback(ConsoleCallbackMethod.onUpdateWifi, null);
                break;
            default:
                Log.error(TAG , "[wifiSetupCallback] - Unknown Operation in callback: " + operation.name());
                break;
        }
    }

    private static void deviceCallbackCallback(CtProtocolMgrCallbackWrapper payloads) {
        Log.debug(TAG, "[deviceCallbackCallback]");
        // Nothing is parsed or dispatched unless the connection check passes.
        if (!checkConnectionValid()) return;

        Bundle bundle = new Bundle();

        DeviceCallback.OPERATIONS operation = (DeviceCallback.OPERATIONS)payloads.getArgument(1);
        switch(operation) {
        case CALLBACK:
            int cbId = (Integer)payloads.getArgument(2);
            Log.debug(TAG, "[deviceCallbackCallback] callbackId " + cbId );
            if (cbId == DeviceCallback.CALLBACKMASK.GET_TIME.getValue()) {
                // reply with the local time
                try {
                    // Sends local wall-clock milliseconds. Only the raw zone offset is added, so
                    // daylight saving time is not included.
                    long tick = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
                    Log.debug(TAG, "[deviceCallbackCallback] time " + tick );
                    byte[] encodedBytes = theProtocolMgr.encodeDeviceCallback(cbId, tick);
                    // Only a non-empty encoding is sent. Any failure here is swallowed, and the
                    // device simply gets no reply.
                    if (encodedBytes != null && encodedBytes.length > 0) sendRawPacket(encodedBytes, encodedBytes.length, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // Callback ids other than the time request are passed through to listeners
                // unchanged.
                dispatchCallback(ConsoleCallbackMethod.onDeviceCallback, new CallbackData().add(cbId));
            }
            break;
        default:
            Log.error(TAG , "[deviceCallbackCallback] - Unknown Operation in callback: " + operation.name());
            break;
        }
    }


    /**
     * Any exception, such as a failed cast or a null device, is caught and printed, so a bad reply
     * leaves earlier fields updated and skips the dispatch.
     */
    private static void handleDeviceNameCallback(CtProtocolMgrCallbackWrapper callbackWrapper){
        try {
            DeviceName.OPERATIONS callbackOperation = (DeviceName.OPERATIONS) callbackWrapper.getArgument(1);
            switch (callbackOperation) {
                case GET_DEVICE_NAME_SUPPORT: {
                    boolean[] supportList = (boolean[])callbackWrapper.getArgument(2);
                    // Only the first two flags are read, so the support array must have at least
                    // two entries. Each reply appends two more values.
                    device.deviceNameSupport.add(supportList[0]);
                    device.deviceNameSupport.add(supportList[1]);
                    break;
                }
                case GET_DEVICE_NAME:  {
                    int length = (int)callbackWrapper.getArgument(3);
                    String realDeviceName = (String)callbackWrapper.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager"," name " + realDeviceName);
                    // A null, empty or DEVICE_NAME_EMPTY name is stored as null, but the raw value
                    // is still dispatched. The length is stored in both branches.
                    if(realDeviceName == null ||
                            realDeviceName.equalsIgnoreCase("") ||
                            realDeviceName.equalsIgnoreCase("DEVICE_NAME_EMPTY")){
                        device.deviceName = null;
                        device.deviceNameLength = length;
                        dispatchCallback(ConsoleCallbackMethod.onUpdateDeviceName,
                                new CallbackData().add(realDeviceName));
                        return;
                    }
                    device.deviceName = realDeviceName;
                    device.deviceNameLength = length;
                    dispatchCallback(ConsoleCallbackMethod.onUpdateDeviceName,
                            new CallbackData().add(realDeviceName));
                    break;
                }
                default:
                    Log.error("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback] - Unknown Operation in callback: " + callbackOperation.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleSpotifyControlCallback(CtProtocolMgrCallbackWrapper callbackWrapper){
        Log.debug("SbxAppLogic.SbxSppCommandManager","[spotifyControlCallback]");

        try {
            SpotifyControl.OPERATIONS callbackOperation = (SpotifyControl.OPERATIONS) callbackWrapper.getArgument(1);

            switch (callbackOperation) {
                case GET_SUPPORT:{
                    int supportInt = (int)callbackWrapper.getArgument(2);
                    if(device != null){
                        // Bit 0 of the support word gives the support flag; the full word is
                        // cached per address and name.
                        device.spotifySupported = (supportInt & 0x01) != 0;
                        BtProtocolCacheUtils.setSpotifySupport(context, deviceAddress, deviceName, supportInt);
                        // Once support is known, follow-up requests for the preset empty mask and
                        // the streaming state are posted.
                        postCalibrationStatus(SpotifyControl.OPERATIONS.GET_PRESET_EMPTY_MASK.getCode());
                        requestFeatureControlSet(SpotifyControl.OPERATIONS.GET_STREAMING_STATE.getCode());
                    }
                    break;
                }
                case GET_NUM_PRESET:{
                    int numPresetInt = (int)callbackWrapper.getArgument(2);
                    if(device != null) {
                        device.spotifyPresetCount = numPresetInt;
                        BtProtocolCacheUtils.setSpotifyNoOfPreset(context, deviceAddress, deviceName, numPresetInt);
                    }
                    break;
                }
                case GET_PRESET_EMPTY_MASK:{
                    int maskInt = (int)callbackWrapper.getArgument(2);
                    if(device != null) {
                        device.spotifyPresetEmptyMask = maskInt;
                    }
                    break;
                }
                case GET_STREAMING_STATE:{
                    int streamingStateInt = (int)callbackWrapper.getArgument(2);
                    if(device != null) {
                        // Bit 0 is the preset streaming state and bit 1 is playback. For example,
                        // 3 sets both true, and 2 sets only playback.
                        device.spotifyPresetStreamingState = (streamingStateInt & 0x01) != 0;
                        device.spotifyPlayback = ((streamingStateInt >> 1) & 0x01) != 0;
                        Log.debug("SbxAppLogic.SbxSppCommandManager"," streamingState " + streamingStateInt);
                        Log.debug("SbxAppLogic.SbxSppCommandManager"," mDevice.SPOTIFY_PRESET_STREAMING_STATE " + device.spotifyPresetStreamingState);
                        Log.debug("SbxAppLogic.SbxSppCommandManager"," mDevice.SPOTIFY_PLAYBACK " + device.spotifyPlayback);
                    }
                    break;
                }
                default:
                    break;
            }

            // The update is dispatched for every operation, including unhandled ones and those
            // skipped because the device is null.
            dispatchCallback(ConsoleCallbackMethod.onSpotifyControlUpdate, new CallbackData().add(callbackOperation));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleLedControlCallback(CtProtocolMgrCallbackWrapper callbackWrapper){
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[ledControlCallback]");
        CallbackData callbackData = new CallbackData();
        try {
            // Most cases dereference device without a null check. A null device throws and the
            // exception is caught below.
            LEDControl.OPERATIONS callbackOperation = (LEDControl.OPERATIONS) callbackWrapper.getArgument(1);
            switch (callbackOperation) {
                case GET_LED_GROUPING:{
                    device.ledGroupingFirst = (int)callbackWrapper.getArgument(2);
                    device.ledGroupingSecond = (int)callbackWrapper.getArgument(3);
                    device.ledGroupingThird = (int)callbackWrapper.getArgument(4);
                    device.ledGroupingFourth = (int)callbackWrapper.getArgument(5);
                    // The grouping values are appended without clearing, so a repeated reply adds
                    // duplicates to ledGroupingValues.
                    for(int g : (int[]) callbackWrapper.getArgument(6)) {
                        device.ledGroupingValues.add(g);
                    }
                    break;
                }
                case GET_ENABLED:
                    device.ledEnabledState = (int)callbackWrapper.getArgument(2);
                    break;
                case GET_SUPPORTED_MODES:
                    // Supported modes are read from argument 5 and appended to the existing list.
                    // The list is not cleared between replies.
                    for(int i : (int[]) callbackWrapper.getArgument(5)){
                        device.ledSupportedModes.add(i);
                    }
                    break;
                case GET_LED_MODE:
                    // The slot argument is read but not stored; only the mode is kept.
                    int slot2 = (int)callbackWrapper.getArgument(2);
                    device.currentLedMode = (int)callbackWrapper.getArgument(3);
                    Log.debug("SbxAppLogic.SbxSppCommandManager",String.valueOf(device.currentLedMode));
                    break;
                case GET_LED_MODE_CUSTOMIZATION:
                    int colour = -1;
                    ArrayList<Integer> customizationList = new ArrayList<Integer>();
                    int[] customization = (int[])callbackWrapper.getArgument(5);
                    int customizationType = (int)callbackWrapper.getArgument(4);
                    // When the type is COLOUR, element 0 is the colour and only the rest are
                    // customizations. For example, with [c, a, b] the colour is c and the array is
                    // [a, b]. For any other type, colour stays -1 and all elements go to the
                    // array.
                    for(int i=0;i<customization.length;i++){
                        if(i == 0 &&  customizationType == LEDControl.CUSTOMIZATION.COLOUR.getCode()){
                            device.ledColour = customization[i];
                            colour = customization[i];
                        }else {
                            device.ledCustomizations.add(customization[i]);
                            customizationList.add(customization[i]);
                        }
                    }
                    int[] customizationArray = new int[customizationList.size()];
                    for (int i = 0; i < customizationList.size(); i++){
                        if(customizationList.get(i) != null) {
                            customizationArray[i] = customizationList.get(i);
                        }
                    }
                    // The callback payload order is fixed: -1, enabled state, mode, colour, type,
                    // customization array, then two nulls. Receivers read it by position.
                    callbackData.add(-1);
                    Log.debug("SbxAppLogic.SbxSppCommandManager",String.valueOf(-1));
                    callbackData.add(device.ledEnabledState);
                    callbackData.add(device.currentLedMode);
                    callbackData.add(colour);
                    Log.debug("SbxAppLogic.SbxSppCommandManager",String.valueOf(colour));
                    callbackData.add(customizationType);
                    callbackData.add(customizationArray);
                    Log.debug("SbxAppLogic.SbxSppCommandManager",
                            Arrays.toString(customizationArray).replaceAll("[\\,\\[\\]\\ ]", ""));
                    if(customizationArray != null) {
                        for(int color:customizationArray) {
                            Log.debug("SbxAppLogic.SbxSppCommandManager",
                                    "customization in hex: " + String.format("#%06X", 0xFFFFFF & color));
                        }
                    }
                    callbackData.add(null);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "LED Name: " + (String)null);
                    callbackData.add(null);
                    Log.debug("SbxAppLogic.SbxSppCommandManager",
                            Arrays.toString((int[])null).replaceAll("[\\,\\[\\]\\ ]", ""));

                    dispatchCallback(ConsoleCallbackMethod.onLEDControlUpdate, callbackData);
                    break;
                case SET_LED_GROUPING:
                case SET_ENABLED:
                case SET_LED_MODE:
                case SET_LED_MODE_CUSTOMIZATION:
                case SET_RESTART:
                case GET_LED_TRANSITION_COUNTER:
                case GET_LED_SLOT_SUPPORT:
                case SET_ACTIVE_LED_SLOT:
                case GET_ACTIVE_LED_SLOT:
                case SAVE_LED_PROFILE:
                case GET_LED_PROFILE_NAME_SUPPORT:
                case SET_LED_PROFILE_NAME:
                case SET_LED_PROFILE_STATE:
                case GET_LED_PROFILE_STATE:
                case RESTORE_LED_PROFILE:
                case COPY_LED_PROFILE:
                case SWAP_LED_PROFILE:
                case GET_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT:
                    break;
                case GET_SUPPORTED_MODE_CUSTOMIZATION:
                    int[] custmizationSupport = (int[]) callbackWrapper.getArgument(3);
                    for(int i : custmizationSupport){
                        device.ledSupportedCustomizations.add(i);
                    }
                    break;
                case GET_LED_PROFILE_NAME:
                    // The profile name is stored as given; null is allowed.
                    device.ledProfileName = (String)callbackWrapper.getArgument(2);
                    String led_name = (String)callbackWrapper.getArgument(2);

                    break;
                case GET_LED_INFO:
                    // These argument positions must match the reply layout exactly, or the casts
                    // throw and the update stops part way.
                    boolean isEditIntensity = (boolean) callbackWrapper.getArgument(2);
                    int firstLedInfoValue = (int) callbackWrapper.getArgument(3);
                    int secondLedInfoValue = (int) callbackWrapper.getArgument(4);
                    int[] supportedEffects = (int[]) callbackWrapper.getArgument(5);
                    for(int i : supportedEffects){
                        device.ledSupportedEffects.add(i);
                    }
                    int[] supportedParameters = (int[]) callbackWrapper.getArgument(6);
                    for(int i : supportedParameters){
                        device.ledSupportedParameters.add(i);
                    }
                    break;
                default:
                    Log.error("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback] - Unknown Operation in callback: " + callbackOperation.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleDataStoreCallback(CtProtocolMgrCallbackWrapper callbackWrapper){
        try {
            Log.debug("SbxAppLogic.SbxSppCommandManager","DataStoreCallback");
            DataStore.OPERATIONS callbackOperation = (DataStore.OPERATIONS) callbackWrapper.getArgument(1);

            switch (callbackOperation) {
                case SUPPORT:{
                    Log.debug("SbxAppLogic.SbxSppCommandManager","DataStoreCallback SUPPORT");
                    int deviceTypeInt = (int)callbackWrapper.getArgument(2);
                    int[] supportList = (int[])callbackWrapper.getArgument(3);
                    if(device != null) {
                        // Only the clear runs under the list's lock; the adds that follow run
                        // outside it.
                        synchronized(device.dataStoreSupport) {
                            device.dataStoreSupport.clear();
                        }
                        for (int i = 0; i < supportList.length;i++) {
                            device.dataStoreSupport.add(supportList[i]);
                        }
                    }
                    break;
                }
                case GET:{
                    Log.debug("SbxAppLogic.SbxSppCommandManager","DataStoreCallback GET");
                    // These arguments are cast to Integer, so a null argument throws here. The
                    // catch below then skips the dispatch.
                    int index = (Integer)callbackWrapper.getArgument(2);
                    int numByte = (Integer)callbackWrapper.getArgument(3);
                    int replyValueInt = (Integer)callbackWrapper.getArgument(4);
                    if(device != null) {
                        // Indices other than the three distance entries are ignored, but the
                        // update is still dispatched.
                        if(index == DataStore.DATA_INDEX_TABLE.DIST_FROM_MAIN.getValue()){
                            device.dataStoreDistanceMain = replyValueInt;
                            Log.debug("SbxAppLogic.SbxSppCommandManager"," mDevice.DATASTORE_DISTANCE_MAIN " + device.dataStoreDistanceMain);
                        } else  if(index == DataStore.DATA_INDEX_TABLE.DIST_FROM_SUB.getValue()){
                            device.dataStoreDistanceSub = replyValueInt;
                            Log.debug("SbxAppLogic.SbxSppCommandManager"," mDevice.DATASTORE_DISTANCE_SUB " + device.dataStoreDistanceSub);
                        } else  if(index == DataStore.DATA_INDEX_TABLE.DIST_UNIT.getValue()){
                            device.dataStoreDistanceUnit = replyValueInt;
                            Log.debug("SbxAppLogic.SbxSppCommandManager"," mDevice.DATASTORE_DISTANCE_UNIT " + device.dataStoreDistanceUnit);
                        }
                    }
                    break;
                }
                default:
                    break;
            }

            dispatchCallback(ConsoleCallbackMethod.onDataStoreUpdate, new CallbackData().add(callbackOperation));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleModifyMalcolmParamCallback(CtProtocolMgrCallbackWrapper callbackWrapper){
        try {
            Log.debug("SbxAppLogic.SbxSppCommandManager","modifyMalcolmParamCallback");
            MalcolmModifyProfile.OPERATION callbackOperation = (MalcolmModifyProfile.OPERATION) callbackWrapper.getArgument(1);
            switch (callbackOperation) {
                case GET_ENABLE:{
                    int newIndex = (Integer)callbackWrapper.getArgument(3);
                    // The payload carries the mask first and the new index second; receivers read
                    // it in that order.
                    int indexUpdatedMask = (Integer)callbackWrapper.getArgument(4);
                    dispatchCallback(ConsoleCallbackMethod.onModifyMalcolmParamUpdate,
                            new CallbackData().add(indexUpdatedMask).add(newIndex));
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleRelayMessageInfoCallback(CtProtocolMgrCallbackWrapper callbackWrapper){
        try{
            Log.debug("SbxAppLogic.SbxSppCommandManager","getRelayMessageInfoCallback");

            GetRelayMessageInfo.OPERATIONS callbackOperation = (GetRelayMessageInfo.OPERATIONS) callbackWrapper.getArgument(1);
            switch (callbackOperation) {
                case GET_DEVICE_B_CONNECTION_STATE:
                    int deviceTypeId = (int)callbackWrapper.getArgument(2);
                    int connection_state = (int)callbackWrapper.getArgument(3);

                    // A state reply updates every item whose id matches; if no id matches, nothing
                    // changes.
                    if(device.connectedItems != null) {
                        for(int i = 0;i< device.connectedItems.size();i++) {
                            if(device.connectedItems.get(i).deviceId == deviceTypeId) {
                                device.connectedItems.get(i).setConnectionState(connection_state);
                            }
                        }
                    }

                    for(int i=0;i<device.subwooferItems.size();i++) {
                        Log.debug("SbxAppLogic.SbxSppCommandManager"," type " + device.subwooferItems.get(i).deviceId);
                        if(device.subwooferItems.get(i).deviceId == deviceTypeId) {
                            device.subwooferItems.get(i).setConnectionState(connection_state);
                        }
                    }
                    break;
                case DISCOVER_CONNECTED_DEVICE:
                    // Both lists are rebuilt from scratch, so a discovery reply replaces all
                    // earlier items and their connection states.
                    device.connectedItems.clear();
                    device.subwooferItems.clear();
                    int count = (int)callbackWrapper.getArgument(2);
                    int[] deviceTypeIds = (int[])callbackWrapper.getArgument(3);
                    int[] deviceTypes = (int[])callbackWrapper.getArgument(4);
                    ConnectedItem connectedItem = null;
                    // Count drives the loop over the two parallel arrays. If count exceeds either
                    // array's length, an exception is thrown and caught below, leaving the lists
                    // partly filled and no dispatch sent.
                    for(int i=0;i<count;i++) {
                        connectedItem = new ConnectedItem();
                        connectedItem.deviceId = deviceTypeIds[i];
                        connectedItem.deviceType = deviceTypes[i];
                        device.connectedItems.add(connectedItem);
                    }
                    // The subwoofer count is recomputed from the new list rather than carried over
                    // from earlier replies.
                    device.subwooferCount = 0;
                    for(int i = 0;i< device.connectedItems.size();i++) {
                        Log.debug("SbxAppLogic.SbxSppCommandManager"," type " + device.connectedItems.get(i).deviceType );
                        if(device.connectedItems.get(i).deviceType == RelayMsg.RELAY_DEVICES_TYPE.SUBWOOFER.getCode()) {
                            // subwooferItems holds the same objects as connectedItems, so a state
                            // update applied through either list is visible in both.
                            device.subwooferItems.add(device.connectedItems.get(i));
                            device.subwooferCount = device.subwooferCount + 1;
                        }
                    }
                    break;
                default:
                    break;
            }

            // The relay update carries no data. Receivers must read the lists from the device
            // object.
            dispatchCallback(ConsoleCallbackMethod.onRelayMsgInformation, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void release() {
        try {
            // Stopping the handler thread first keeps queued commands from running against a
            // manager being torn down. Any Throwable is caught so the rest of release still runs.
            stopHandlerThread();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (theProtocolMgr != null) {
            // The observer is detached before the manager is released so no callback arrives after
            // release.
            theProtocolMgr.deleteObserver(observer);
            theProtocolMgr.release();
            theProtocolMgr = null;
        }
        if (device != null) {
            // The device object is reset, not nulled, so the same instance remains in use after
            // release.
            device.reset();
        }

        context = null;

        System.gc();
        // initialized is cleared last, after all teardown steps have run.
        isInitialized = false;
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[release]");
    }

    public static synchronized void restartPolling(int delay) {
        if (handler != null) {
            handler.removeMessages(6);
            handler.removeMessages(2);
            // A positive delay only cancels pending 6 and 2 messages and reschedules 2; every
            // other queued command stays in place.
            if (delay > 0) {
                handler.sendEmptyMessageDelayed(2, (long) delay);
                return;
            }
            // With no delay, every queued message whose what is 0 to 250 is discarded first, so
            // the poll posted below runs with an empty queue for those ids.
            for (int i = 0; i < 251; i++) {
                handler.removeMessages(i);
            }
            if (connectionState == 3 && handler != null) {
                handler.removeMessages(23);
                handler.removeMessages(21);
                handler.removeMessages(24);
                handler.removeMessages(42);
                handler.removeMessages(45);
                handler.removeMessages(49);
                handler.removeMessages(51);
                handler.removeMessages(47);
                handler.removeMessages(82);
                handler.removeMessages(53);
                handler.removeMessages(68);
                handler.removeMessages(69);
                handler.removeMessages(MSG_AUDIO_LEVEL_RECEIVED);
                handler.removeMessages(17);
                handler.removeMessages(18);
                handler.removeMessages(19);
                handler.removeMessages(20);
                handler.removeMessages(32);
                handler.removeMessages(84);
                handler.removeMessages(16);
                handler.removeMessages(6);
                handler.removeMessages(85);
                handler.removeMessages(88);
                handler.removeMessages(90);
                handler.removeMessages(93);
                handler.removeMessages(94);
            }
            handler.sendEmptyMessage(2);
        }
    }

    public static synchronized void sendPairMessage(int first, int second) {
        if (handler != null) {
            Object[] data = new Object[]{Integer.valueOf(first), Integer.valueOf(second)};
            // A pending pair message is dropped so only the latest values are sent.
            handler.removeMessages(127);
            handler.sendMessage(handler.obtainMessage(127, data));
        }
    }

    public static synchronized void sendVolumeMessage(int index, int channel, float volume) {
        if (handler != null) {
            // The float volume is converted to an int before queueing; the handler only ever
            // receives the int.
            int value = Utils.twiceToInt(volume);
            Object[] data = new Object[]{Integer.valueOf(index), Integer.valueOf(channel), Integer.valueOf(value)};
            // For this device in connection state 3, each volume message is delayed by 500 ms and
            // returns early. Earlier ones are not removed, so every call is sent.
            if (connectionState == 3 && DeviceUtils.isSonicCarrier(deviceAddress)) {
                handler.sendMessageDelayed(handler.obtainMessage(87, data), 500);
                return;
            }
            // If a volume message is already pending, the new one is appended behind it so volume
            // changes reach the device in call order. Only when none is pending does it jump to
            // the front of the queue.
            if (handler.hasMessages(87)) {
                handler.sendMessage(handler.obtainMessage(87, data));
                // If a level read is also pending, another read for this channel is queued after
                // the new volume so the reply reflects the value just sent.
                if (handler.hasMessages(88)) {
                    Object[] getData = new Object[]{Integer.valueOf(SpeakerCalibration.OPERATIONS.GET_LEVEL.getCode()), Integer.valueOf(channel)};
                    handler.sendMessage(handler.obtainMessage(88, getData));
                }
            } else {
                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(87, data));
            }
        }
    }

    public static synchronized void sendTripleMessage(int first, int second, int third) {
        if (handler != null) {
            Object[] data = new Object[]{Integer.valueOf(first), Integer.valueOf(second), Integer.valueOf(third)};
            // Only the newest triple message stays queued.
            handler.removeMessages(122);
            handler.sendMessage(handler.obtainMessage(122, data));
        }
    }

    public static synchronized void sendQuadMessage(int first, int second, int third, int fourth) {
        if (handler != null) {
            Object[] data = new Object[]{Integer.valueOf(first), Integer.valueOf(second), Integer.valueOf(third), Integer.valueOf(fourth)};
            // Quad messages are not coalesced; every call is queued in order.
            handler.sendMessage(handler.obtainMessage(125, data));
        }
    }

    public static synchronized void sendQuintMessage(int first, int second, int third, int fourth, int fifth) {
        if (handler != null) {
            Object[] data = new Object[]{Integer.valueOf(first), Integer.valueOf(second), Integer.valueOf(third), Integer.valueOf(fourth), Integer.valueOf(fifth)};
            // The newest quint message replaces any pending one and goes to the front of the
            // queue.
            handler.removeMessages(86);
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(86, data));
        }
    }

    public static synchronized void sendSextMessage(int id, int slot, int gain, int channel, int factor, int factor2) {
        if (handler != null) {
            Object[] data = new Object[]{Integer.valueOf(id), Integer.valueOf(slot), Integer.valueOf(gain), Integer.valueOf(channel), Integer.valueOf(factor), Integer.valueOf(factor2)};
            // Every six-value message is queued; none are dropped.
            handler.sendMessage(handler.obtainMessage(176, data));
        }
    }

    public static synchronized void sendEqualizerMessage(int slot, int index, int groups, int unknown, int unknown_2, int channel, int gain, int[] frequencies, int[] values, float[] quality) {
        // The device is dereferenced before the handler check, so it must be non-null even when
        // the handler is null.
        if (DeviceUtils.isKatanaOrEdge(device.name)) {
            if (handler != null) {
                // Katana or Edge devices keep every queued equalizer update in order. Other
                // devices drop any pending one and put the newest at the front.
                Object[] data = new Object[]{Integer.valueOf(slot), Integer.valueOf(index), Integer.valueOf(groups), Integer.valueOf(unknown), Integer.valueOf(unknown_2), Integer.valueOf(channel), Integer.valueOf(gain), frequencies, values, quality};
                handler.sendMessage(handler.obtainMessage(124, data));
                // A pending message 7, or any device version of 16 or below, triggers
                // restoreMaxPls after queueing.
                if (handler.hasMessages(7) || deviceVersion <= 16) {
                    restoreMaxPls();
                }
            }
        } else if (handler != null) {
            Object[] data = new Object[]{Integer.valueOf(slot), Integer.valueOf(index), Integer.valueOf(groups), Integer.valueOf(unknown), Integer.valueOf(unknown_2), Integer.valueOf(channel), Integer.valueOf(gain), frequencies, values, quality};
            handler.removeMessages(124);
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(124, data));
            if (handler.hasMessages(7) || deviceVersion <= 16) {
                restoreMaxPls();
            }
        }
    }

    public static synchronized void sendArrayMessage(int first, int second, int third, int fourth, int fifth, int[] array) {
        if (handler != null) {
            Object[] data = new Object[]{Integer.valueOf(first), Integer.valueOf(second), Integer.valueOf(third), Integer.valueOf(fourth), Integer.valueOf(fifth), array};
            handler.sendMessage(handler.obtainMessage(169, data));
        }
    }

    public static synchronized void sendArrayMessageShort(int first, int second, int third, int fourth, int[] array) {
        if (handler != null) {
            Object[] data = new Object[]{Integer.valueOf(first), Integer.valueOf(second), Integer.valueOf(third), Integer.valueOf(fourth), array};
            handler.sendMessage(handler.obtainMessage(175, data));
        }
    }

    public static synchronized void sendStringMessage(int first, int second, String value) {
        if (handler != null) {
            // The string travels in obj and the two ints in arg1 and arg2, not in an Object array.
            Message message = handler.obtainMessage(97, value);
            message.arg1 = first;
            message.arg2 = second;
            handler.sendMessage(message);
        }
    }

    public static synchronized void sendFlagMessage(int first, int second, boolean set) {
        if (handler != null) {
            // The flag is sent as 1 for set and 0 for clear. Any pending flag message is dropped
            // first.
            int value = 1;
            handler.removeMessages(106);
            if (!set) {
                value = 0;
            }
            Object[] data = new Object[]{Integer.valueOf(first), Integer.valueOf(second), Integer.valueOf(value)};
            handler.sendMessage(handler.obtainMessage(106, data));
        }
    }

    public static synchronized void sendIndexedArrayMessage(int id, int index, int[] arrayA, int[] arrayB) {
        if (handler != null) {
            // The id is used as the message what and is not included in the data array.
            Object[] data = new Object[]{Integer.valueOf(index), arrayA, arrayB};
            handler.removeMessages(id);
            handler.sendMessage(handler.obtainMessage(id, data));
        }
    }

    public static synchronized void sendLongMessage(int first, long value) {
        if (handler != null) {
            Object[] data = new Object[]{Integer.valueOf(first), Long.valueOf(value)};
            // Only the latest long-value message stays queued.
            handler.removeMessages(108);
            handler.sendMessage(handler.obtainMessage(108, data));
        }
    }

    public static synchronized void sendObjectMessage(int id, Object data) {
        if (handler != null) {
            handler.removeMessages(id);
            // The caller's id is coalesced and placed at the front of the queue, ahead of polling.
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(id, data));
            if (handler.hasMessages(7) || deviceVersion <= 16) {
                restoreMaxPls();
            }
        }
    }

    public static synchronized void sendBooleanMessage(int key, boolean set) {
        if (handler != null) {
            // The key goes in arg1 and the flag in arg2 as 1 or 0. The message jumps to the front
            // of the queue and is not coalesced.
            Message obtainMessage = handler.obtainMessage(25, key, set ? 1 : 0);
            handler.sendMessageAtFrontOfQueue(obtainMessage);
            if (handler.hasMessages(7) || deviceVersion <= 16) {
                restoreMaxPls();
            }
        }
    }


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

    private static boolean waitingForReboot = false;

    private static byte[] tmpPacket = null;
    private static int tmpPacketSize = 0;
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

            linkingMode = levelIndex;
            eqEnabled = isDbLevel;

            // While cacheSuppressed is set, the speaker level is not written back to the cache. This
            // stops the range callback below from saving values that were just read from the
            // cache.
            if (cacheSuppressed == false) {
                BtProtocolCacheUtils.setSpeakerLevelIndex(context,
                        deviceAddress, deviceName, linkingMode);
                BtProtocolCacheUtils.setSpeakerLevelInDb(context,
                        deviceAddress, deviceName, (eqEnabled == true) ?
                                1 : 0);
            }

            if (eqEnabled == true) {
                float max = BtProtocolCacheUtils.getSpeakerLevelDbMax
                        (context, deviceAddress, deviceName);
                float min = BtProtocolCacheUtils.getSpeakerLevelDbMin
                        (context, deviceAddress, deviceName);
                float step;

                step = BtProtocolCacheUtils.getSpeakerLevelDbStep
                        (context, deviceAddress, deviceName);

                // A negative cached value means the range is not known yet. In that case nothing
                // is replayed, and the device's range fields stay as they were.
                if ((max < 0) || (min < 0) || (step < 0)) {
                } else {
                    // The cacheSuppressed flag is set only around the range callback and is cleared
                    // right after it. If the callback throws, the flag stays set and later speaker
                    // levels will not be cached.
                    cacheSuppressed = true;
                    audioLvlRangeCallback(linkingMode, max, min, step,
                            0, 0, 0);
                    cacheSuppressed = false;
                    device.speakerLevelMax = max;
                    device.speakerLevelMin = min;
                    device.speakerStep = step;
                }
            } else {
                int intMax = BtProtocolCacheUtils.getSpeakerLevelDiscreteMax
                        (context, deviceAddress, deviceName);
                int intMin = BtProtocolCacheUtils.getSpeakerLevelDiscreteMin
                        (context, deviceAddress, deviceName);
                int intStep;

                intStep = BtProtocolCacheUtils.getSpeakerLevelDiscreteStep
                        (context, deviceAddress, deviceName);

                if ((intMax < 0) || (intMin < 0) || (intStep < 0)) {
                } else {
                    cacheSuppressed = true;
                    audioLvlRangeCallback(linkingMode, 0, 0,
                            0, intMax, intMin, intStep);
                    cacheSuppressed = false;
                    device.speakerLevelMax = intMax;
                    device.speakerLevelMin = intMin;
                    device.speakerStep = intStep;
                }
            }

            if (handler != null) {
                Message message = handler.obtainMessage
                        (MSG_AUDIO_LEVEL_RECEIVED, linkingMode, 0);
                handler.sendMessage(message);
            }
        } else if (audioControlType == AudioControlInformation.AUDIO_CTRL_TYPE
                .SUBWOOFER_LEVEL.getValue()) {
            Log.debug(TAG, "[audioControlType] Subwoofer level index "
                    + levelIndex + " isDbLevel " + isDbLevel);

            audioMuted = levelIndex;
            subwooferLevelInDb = isDbLevel;

            // The subwoofer level is cached every time, whatever cacheSuppressed is set to, unlike
            // the speaker level above.
            BtProtocolCacheUtils.setSubwooferLevelIndex(context,
                    deviceAddress, deviceName, audioMuted);
            BtProtocolCacheUtils.setSubwooferLevelInDb(context,
                    deviceAddress, deviceName, (subwooferLevelInDb == true) ?
                            1 : 0);

            if (subwooferLevelInDb == true) {
                float max = BtProtocolCacheUtils.getSubwooferLevelDbMax
                        (context, deviceAddress, deviceName);
                float min = BtProtocolCacheUtils.getSubwooferLevelDbMin
                        (context, deviceAddress, deviceName);
                float step;

                step = BtProtocolCacheUtils.getSubwooferLevelDbStep
                        (context, deviceAddress, deviceName);

                // Here only the step is checked, not max and min as in the other branches. If the
                // range is unknown, message 69 is posted to ask for it, and any earlier request
                // still in the queue is removed first so only one stays queued.
                if (step < 0) {
                    if (handler != null) {
                        final Object audioLevelVolumePair[] = new Object[2];
                        audioLevelVolumePair[0] = 0;
                        audioLevelVolumePair[1] = 1;
                        handler.removeMessages(69);
                        handler.sendMessage(handler.obtainMessage
                                (69,
                                        audioLevelVolumePair));
                        Log.debug(TAG, "[MSG_GET_AUDIO_LEVEL_RANGE]");
                    }
                } else {
                    cacheSuppressed = true;
                    audioLvlRangeCallback(audioMuted, max, min,
                            step, 0, 0, 0);
                    cacheSuppressed = false;
                    device.subwooferLevelMax = max;
                    device.subwooferLevelMin = min;
                    device.subwooferStep = step;
                }
            } else {
                int intMax = BtProtocolCacheUtils.getSubwooferLevelDiscreteMax
                        (context, deviceAddress, deviceName);
                int intMin = BtProtocolCacheUtils.getSubwooferLevelDiscreteMin
                        (context, deviceAddress, deviceName);
                int intStep;

                intStep = BtProtocolCacheUtils.getSubwooferLevelDiscreteStep
                        (context, deviceAddress, deviceName);

                if ((intMax < 0) || (intMin < 0) || (intStep < 0)) {
                    if (handler != null) {
                        final Object audioLevelVolumePair[] = new Object[2];
                        audioLevelVolumePair[0] = 0;
                        audioLevelVolumePair[1] = 1;
                        handler.removeMessages(69);
                        handler.sendMessage(handler.obtainMessage
                                (69,
                                        audioLevelVolumePair));

                        Log.debug(TAG, "[MSG_GET_AUDIO_LEVEL_RANGE]");
                    }
                } else {
                    cacheSuppressed = true;
                    audioLvlRangeCallback(audioMuted, 0, 0, 0,
                            intMax, intMin, intStep);
                    cacheSuppressed = false;
                    device.subwooferLevelMax = intMax;
                    device.subwooferLevelMin = intMin;
                    device.subwooferStep = intStep;
                }
            }

            if (handler != null) {
                Message message = handler.obtainMessage
                        (MSG_AUDIO_LEVEL_RECEIVED, audioMuted, 0);
                handler.sendMessage(message);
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
    public static synchronized void init(Context ctx, SbxDeviceManager manager, SbxDevice dev) {
        if (ctx == null) {
            return;
        }

        // The application context is kept instead of the caller's, so a short-lived context is not
        // held by this static field.
        context = ctx.getApplicationContext();
        deviceManager = manager;
        device = dev;
        autoReconnect = PreferencesUtils
                .getCreativeUuidFlag(context);
        if (isInitialized == false) {

            if (device != null) {
                device.reset();
            }

            socket = new SbxSocketBluetooth();
            theProtocolMgr = new CtProtocolMgr();

            if (theProtocolMgr != null) {
                theProtocolMgr.init(context);
                theProtocolMgr.addObserver(observer);

            }



            // If the handler thread fails to start, the error is logged and isInitialized is still
            // set. In that case handler may stay null, and every method that posts messages then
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

    /** The protocol manager whose replies this class handles; the Bluz socket hands it its 0x5A replies. */
    public static CtProtocolMgr getProtocolMgr() {
        return theProtocolMgr;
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
                                                .saveCreativeUuidFlag(context, autoReconnect);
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
     * the check fails, the device id is reset to 0 and nothing is queued. This reads device
     * directly, so init must already have been given a device.
     */
    public static synchronized void connectDevice(String address, boolean
            reload) {

        if ((device.type == 2)
                && ((device.name == null) || (!matchesDeviceName
                (device.name, device.address)))) {
            setDeviceId(0);
            Log.debug(TAG, "[connect] bluetooth name is not sbx.");
            return;
        } else if ((device.type == 3)
                && ((device.name == null) || (!isPairedDevice
                (device.name)))) {
            setDeviceId(0);
            Log.debug(TAG, "[connect] wifi name is not sbx.");
            return;
        }

        if (handler != null) {
            // Messages 6, 2 and 1 still in the queue are removed, so only the newest connect
            // request runs.
            handler.removeMessages(6);
            handler.removeMessages(2);
            handler.removeMessages(1);

            // Connecting to an address other than the current one clears the stored device id. A
            // null address keeps the id.
            if ((address != null) && (address.equalsIgnoreCase
                    (connectedAddress) == false)) {
                connectAttemptId = -1;
            }



            // The reload flag is stored before the connect message is queued, so the handler sees
            // it when it runs.
            initInProgress = reload;
            handler.sendMessage(handler.obtainMessage
                    (1, address));
        }
    }

    /**
     * Any queued messages 17 to 20 are removed first, then 18 is queued. Message 20 is added only
     * when reconnection should stop.
     */
    public static synchronized void requestDisconnect(boolean
                                                              stopReconnectionAttempt) {

        if (handler != null) {
            handler.removeMessages(17);
            handler.removeMessages(18);
            handler.removeMessages(19);
            handler.removeMessages(20);

            handler.sendEmptyMessage(18);

            if (stopReconnectionAttempt) {
                handler.sendEmptyMessage(20);
            }

            // A queued message 2 is moved to the back of the queue, behind the disconnect, but
            // only when no connect message 1 is also waiting.
            if (handler.hasMessages(2) &&
                    (handler.hasMessages(1)
                            == false)) {
                handler.removeMessages(2);
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * The three values are packed in order into an Object array for message 192. The handler must
     * read them back in the same order.
     */
    public static synchronized void sendParams(boolean isNormalPackage, int
            messageID, int calMapMode) {
        if (handler != null) {
            Object[] params = new Object[3];
            params[0] = isNormalPackage;
            params[1] = messageID;
            params[2] = calMapMode;
            handler.sendMessage(handler.obtainMessage
                    (192, params));
        }
    }

    /**
     * The five values are packed into an Object array for message 193, in the order of the
     * parameters.
     */
    public static synchronized void sendPacketData(boolean front, int
            auxStatus, int eqStatus, int voiceStatus, byte[]data) {
        if (handler != null) {
            Object[] params = new Object[5];
            params[0] = front;
            params[1] = auxStatus;
            params[2] = eqStatus;
            params[3] = voiceStatus;
            params[4] = data;
            handler.sendMessage(handler.obtainMessage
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
                                awaitingResponse = false;
                            }
                        }
                        awaitingResponse = false;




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
                                awaitingResponse = false;
                            }
                        }

                        if( packet.length == 4 ) {
                            if (packet[0] == 90 && packet[1] == (byte)0x9a) {
                                waitingForReboot = false;
                                awaitingResponse = false;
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

        if (handler != null) {
            handler.sendMessage(handler.obtainMessage
                    (4, timeout, checkConnection
                            ? 1
                            : 0, packet));
        }
    }

    public static synchronized void
    sendMalcolmEffect(int[] audioEffectIndex, final int[] leveList, float[]
            bound) {
        if (handler != null) {
            Object[] params = new Object[3];
            params[0] = audioEffectIndex;
            params[1] = leveList;
            params[2] = bound;
            // A Malcolm effect still waiting in the queue is dropped, so only the newest settings
            // are sent.
            handler.removeMessages(194);
            handler.sendMessage(handler.obtainMessage(194, params));
        }
    }

    /**
     * This needs deviceManager to be set through init first.
     */
    public static boolean matchesDeviceName(String deviceName, String type) {
        return deviceManager.getAppConfig().isSettingValueSupported(deviceName, type);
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


    public static boolean levelFlag;
    public static int levelValue;
    public static int commandState;

    private static void cacheDtsControlSupport(CtProtocolMgrCallbackWrapper wrapper) {
        // The value is cached per device address and name, and restoreCachedState reads it back on
        // the next connection.
        device.dtsControlSupport = (int) wrapper.getArgument(2);
        BtProtocolCacheUtils.setDtsSupport(context, deviceAddress, deviceName, device.dtsControlSupport);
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
        BtProtocolCacheUtils.setDtsDialogControlMaxLevelSupport(context, deviceAddress, deviceName, device.dialogControlLevelMax);
        BtProtocolCacheUtils.setDtsDialogControlMinLevelSupport(context, deviceAddress, deviceName, device.dialogControlLevelMin);
        BtProtocolCacheUtils.setDtsDialogControlStepLevelSupport(context, deviceAddress, deviceName, device.dialogControlLevelStep);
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
        synchronized (consoleCallbackArray) {
            return !consoleCallbackArray.isEmpty();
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
                awaitingResponse = true;
                socket.sendBytes(commandBuffer);
                waitForReply(3000);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void restoreCachedState() {
        int dtsControlSupport = BtProtocolCacheUtils.getDtsSupport(context, deviceAddress, deviceName);
        int dialogNormalizationMaxLevelSupport = BtProtocolCacheUtils.getDtsDialogControlMaxLevelSupport(context, deviceAddress, deviceName);
        int dialogNormalizationMinLevelSupport = BtProtocolCacheUtils.getDtsDialogControlMinLevelSupport(context, deviceAddress, deviceName);
        int dialogNormalizationStepLevelSupport = BtProtocolCacheUtils.getDtsDialogControlStepLevelSupport(context, deviceAddress, deviceName);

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

                    requestDeviceModeSupport();

                    requestRefresh();

                    requestDeviceState();

                    loadCalibrationSupport();

                    requestCommand111(SpeakerOutputTarget.OPERATIONS.STATUS_ONLY_SUPPORT.getCode());

                    requestCommand110(SpeakerOutputTarget.OPERATIONS.SUPPORT.getCode());

                    requestCommand109(SpeakerOutputTarget.OPERATIONS.GET_OUTPUT.getCode());

                    setOption(SpeakerPresetSelectionCtrl.OPERATIONS.SUPPORT.getCode());
                    sendTripleMessage(MalcolmProfileInformation.OPERATION.GET.getCode(),
                            MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                            MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_ACTIVE.getValue());

                    requestCommand123();

                    requestCommand112(DolbyControl.OPERATIONS.GET_DOLBY_CONTROL_SUPPORT.getValue());

                    requestPreset();

                    initAudioControls();

                    // Firmware capabilities come from the cache when present, otherwise they are queried
                    int firmwareFlag = BtProtocolCacheUtils.getFirmwareAutoUpdateFlag(context, deviceAddress, deviceName);
                    int firmwareFlagConstraint = BtProtocolCacheUtils.getFirmwareAutoUpdateFlagConstraint(context, deviceAddress, deviceName);
                    int firmwareAutoUpdateSupport = BtProtocolCacheUtils.getFirmwareAutoUpdateSupport(context, deviceAddress, deviceName);
                    if (firmwareFlag == -1 || firmwareFlagConstraint == -1 || firmwareAutoUpdateSupport == -1) {
                        setLevel(SelfFirmwareUpdate.OPERATIONS.GET_SUPPORT.getCode());
                    } else {
                        device.firmwareAutoUpdateSupport = firmwareAutoUpdateSupport != 0;
                        device.firmwareFlag = firmwareFlag;
                        device.firmwareFlagConstraints = firmwareFlagConstraint;
                        // Bit 0 of the firmware flag marks last-check support. For example, a flag
                        // of 0x3 gives true and a flag of 0x2 gives false.
                        device.firmwareSupportLastCheck = (firmwareFlag & 0x1) != 0;
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_AUTO_UPDATE_SUPPORT " + device.firmwareAutoUpdateSupport);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG " + device.firmwareFlag);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG_CONSTRAINTS " + device.firmwareFlagConstraints);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_SUPPORT_LAST_CHECK " + device.firmwareSupportLastCheck);
                        if (device.firmwareSupportLastCheck) {
                            setPreset(SelfFirmwareUpdate.OPERATIONS.GET_LAST_CHECK.getCode());
                        }

                        if (device.firmwareAutoUpdateSupport) {
                            setMode(SelfFirmwareUpdate.OPERATIONS.GET_STATE.getCode());
                        }
                    }

                    int spotifySupport = BtProtocolCacheUtils.getSpotifySupport(context, deviceAddress, deviceName);
                    int spotifyNoOfPreset = BtProtocolCacheUtils.getSpotifyNoOfPreset(context, deviceAddress, deviceName);
                    // Only a complete Spotify cache lets the preset mask and streaming state be
                    // requested directly. Otherwise support and preset count are queried first.
                    if (spotifySupport == -1 || spotifyNoOfPreset == -1) {
                        postCalibrationValue(SpotifyControl.OPERATIONS.GET_SUPPORT.getCode());
                        postCalibrationMode(SpotifyControl.OPERATIONS.GET_NUM_PRESET.getCode());
                    } else {
                        // Only bit 0 of the cached Spotify support value counts. For example, a
                        // value of 0x5 means supported.
                        device.spotifySupported = (spotifySupport & 0x1) != 0;
                        device.spotifyPresetCount = spotifyNoOfPreset;
                        postCalibrationStatus(SpotifyControl.OPERATIONS.GET_PRESET_EMPTY_MASK.getCode());
                        requestFeatureControlSet(SpotifyControl.OPERATIONS.GET_STREAMING_STATE.getCode());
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

            sendBluetoothHpControl(AudioMute.OPERATIONS.GET_AUDIO_MUTE.getValue(), 0);
            // The retry counter is reset at the end of every successful init.
            ottRetryCount = 0;
            requestAudioMute();
        }
    }

    /**
     * The level index and the dB/discrete mode are written to the cache unless a cached replay is
     * in progress. MSG_AUDIO_LEVEL_RECEIVED is always posted with the current index afterwards.
     */
    private static void audioCtrlCallback(int speakerLevelIndex, boolean isDb) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "audioCtrlCallback, speaker level index - " + speakerLevelIndex + ", is db - " + isDb);
        if (checkConnectionValid()) {
            linkingMode = speakerLevelIndex;
            eqEnabled = isDb;
            if (!cacheSuppressed) {
                BtProtocolCacheUtils.setSpeakerLevelIndex(context, deviceAddress, deviceName, linkingMode);
                BtProtocolCacheUtils.setSpeakerLevelInDb(context, deviceAddress, deviceName, eqEnabled ? 1 : 0);
            }

            // isDb selects which cached range applies. dB values fill dbMin, dbMax and dbStep, and
            // discrete values fill minRange, maxRange and stepRange.
            if (eqEnabled) {
                float maxDb = BtProtocolCacheUtils.getSpeakerLevelDbMax(context, deviceAddress, deviceName);
                float minDb = BtProtocolCacheUtils.getSpeakerLevelDbMin(context, deviceAddress, deviceName);
                float stepDb = BtProtocolCacheUtils.getSpeakerLevelDbStep(context, deviceAddress, deviceName);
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
                int maxDiscrete = BtProtocolCacheUtils.getSpeakerLevelDiscreteMax(context, deviceAddress, deviceName);
                int minDiscrete = BtProtocolCacheUtils.getSpeakerLevelDiscreteMin(context, deviceAddress, deviceName);
                int stepDiscrete = BtProtocolCacheUtils.getSpeakerLevelDiscreteStep(context, deviceAddress, deviceName);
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
                handler.removeMessages(MSG_AUDIO_LEVEL_RECEIVED);
                handler.sendMessage(handler.obtainMessage(MSG_AUDIO_LEVEL_RECEIVED, linkingMode, 0));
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
                    // The discrete value is scaled from minRange..maxRange onto 0..100, so
                    // the range must have arrived through audioLvlRangeCallback before this result
                    // is meaningful.
                    volLevel = CtUtilityMath.mapRange(discrete, minRange, maxRange, 0, 100, 1);

                }
                Log.debug("SbxAppLogic.SbxSppCommandManager", "volLevel : " + volLevel);
                dispatchCallback(ConsoleCallbackMethod.onUpdateVolume, new CallbackData().add(0).add((float) volLevel));
            } else if (index == audioMuted) {
                Log.debug("SbxAppLogic.SbxSppCommandManager", "dbValue " + db);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "discreteValue " + discrete);
                float volumeLevel = 0;
                if (subwooferLevelInDb) {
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
                    minRange = minDiscrete;
                    maxRange = maxDiscrete;
                    stepRange = stepDiscrete;
                }

                if (!cacheSuppressed) {
                    BtProtocolCacheUtils.setSpeakerLevelDbMin(context, deviceAddress, deviceName, minDb);
                    BtProtocolCacheUtils.setSpeakerLevelDbMax(context, deviceAddress, deviceName, maxDb);
                    BtProtocolCacheUtils.setSpeakerLevelDbStep(context, deviceAddress, deviceName, stepDb);
                    BtProtocolCacheUtils.setSpeakerLevelDiscreteMin(context, deviceAddress, deviceName, minDiscrete);
                    BtProtocolCacheUtils.setSpeakerLevelDiscreteMax(context, deviceAddress, deviceName, maxDiscrete);
                    BtProtocolCacheUtils.setSpeakerLevelDiscreteStep(context, deviceAddress, deviceName, stepDiscrete);
                }
            } else if (index == audioMuted) {
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] minDb " + minDb);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] maxDb " + maxDb);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] stepDb " + stepDb);

                Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] minDiscrete " + minDiscrete);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] maxDiscrete " + maxDiscrete);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioLvlRangeCallback] stepDiscrete " + stepDiscrete);
                BtProtocolCacheUtils.setSubwooferLevelDbMin(context, deviceAddress, deviceName, minDb);
                BtProtocolCacheUtils.setSubwooferLevelDbMax(context, deviceAddress, deviceName, maxDb);
                BtProtocolCacheUtils.setSubwooferLevelDbStep(context, deviceAddress, deviceName, stepDb);
                BtProtocolCacheUtils.setSubwooferLevelDiscreteMin(context, deviceAddress, deviceName, minDiscrete);
                BtProtocolCacheUtils.setSubwooferLevelDiscreteMax(context, deviceAddress, deviceName, maxDiscrete);
                BtProtocolCacheUtils.setSubwooferLevelDiscreteStep(context, deviceAddress, deviceName, stepDiscrete);
            }
        }
    }

    public static int STATE_IDLE = 0;
    public static int STATE_DISCONNECTING = 3;
    public static int MODE_ZERO = 0;
    public static int COMMAND_DEVICE_STATUS = 65;
    public static int LEVEL_NONE = 0;
    public static int LEVEL_LOW = 1;
    public static int LEVEL_HIGH = 3;
    public static int LEVEL_MAX = 4;
    public static int CHANNEL_NONE = 0;
    public static int CHANNEL_LEFT = 1;
    public static int CHANNEL_RIGHT = 2;
    public static int ROLE_PRIMARY = 1;
    public static int ROLE_SECONDARY = 2;
    public static boolean syncInProgress;
    public static boolean syncPending;
    public static boolean sbxSupported;
    public static boolean wifiSupported;
    public static int currentVolume;
    public static int minVolume;
    public static int maxVolume;
    public static float currentGain;
    public static float minGain;
    public static float maxGain;
    public static int presetIndex;
    public static boolean presetActive;
    public static int firmwareSlots;
    public static int firmwareIndex;
    public static boolean firmwareUpdating;
    public static int firmwareProgress;
    public static boolean ledSupported;
    public static boolean dolbySupported;
    public static boolean karaokeSupported;
    public static boolean delaySupported;
    public static boolean spotifySupported;
    public static boolean dtsSupported;
    public static boolean headphoneSupported;
    public static boolean relaySupported;
    public static boolean dataStoreSupported;
    public static boolean calibrationSupported;

    public static boolean isSbxDevice(int deviceId) {
        return deviceManager.getAppConfig().isFeatureSupported(deviceId);
    }

    public static boolean isPairedDevice(String address) {
        return deviceManager.getAppConfig().isCapabilityAvailable(address);
    }

    private static native byte[] cancelFileTransfer();

    private static native byte[] commitSettings();

    /**
     * Battery fields are written and listeners told only while the connection check passes.
     * Otherwise the update is dropped.
     */
    private static void batteryStatusCallback(boolean lowBattery, boolean charging) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "batteryStatusCallback, low battery - " + lowBattery + ", charging - " + charging);
        if (checkConnectionValid()) {
            device.charging = charging;
            device.lowBattery = lowBattery;
            dispatchCallback(ConsoleCallbackMethod.onUpdateBatteryStatus, new CallbackData().add(charging).add(lowBattery));
        }
    }

    /**
     * Only logs. No device state is changed.
     */
    private static void batteryStatusSupportCallback(boolean lowBattery, boolean charging) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "batteryStatusSupportCallback, low battery - " + lowBattery + ", charging - " + charging);
    }

    private static void batteryLevelCallback(int level) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "batteryLevelCallback, level - " + level);
        if (checkConnectionValid()) {
            device.batteryLevel = level;
            dispatchCallback(ConsoleCallbackMethod.onUpdateBatteryLevel, new CallbackData().add(level));
        }
    }

    /**
     * Only logs. The reported range and step are not stored.
     */
    private static void batteryLevelSupportCallback(int max, int min, int step) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "batteryLevelSupportCallback, max - " + max + ", min - " + min + ", step - " + step);
    }

    private static void btAutoConnectCallback(int status) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "btAutoConnectCallback status - " + status);
        if (checkConnectionValid()) {
            // Auto-connect counts as on only when the status equals MODE_ONE (1). Any other value
            // means off.
            device.autoConnect = status == MODE_ONE;
            dispatchCallback(ConsoleCallbackMethod.onUpdateSettings, null);
        }
    }

    /**
     * Handles the frames CtProtocolMgr does not pass on: file transfer replies (0x98) and their
     * acknowledgements. Returns false for every other frame, which then goes to CtProtocolMgr.
     */
    private static boolean decode(byte[] data, int len) {
        if (len >= 5 && Utility.toUnsigned(data[1]) == 0x98) {
            // type, then for DATA (4) the status first, for WITH_RESUME_SUPPORT (2) the status last
            int type = Utility.toUnsigned(data[3]);
            int status = (type == 4) ? Utility.toUnsigned(data[4]) : Utility.toUnsigned(data[len - 1]);
            fileAckCallback(0x98, status, type);
            return true;
        }
        if (len >= 5 && data[1] == 0x02 && Utility.toUnsigned(data[3]) == 0x98) {
            fileAckCallback(0x98, Utility.toUnsigned(data[4]), -1);
            return true;
        }
        return false;
    }

    /**
     * Stops the SPP command handler thread and clears its pending messages.
     */
    public static synchronized void stopHandlerThread() {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "stopSppCommandHandlerThread");
        // The socket is detached from the handler first, so nothing it receives is routed to a
        // handler that is about to be quit.
        if (socket != null) {
            socket.setHandler(null);
        }
        if (handlerThread != null) {
            if (handler != null) {
                // Clears message codes 0 through 250. Every code this class posts, up to 236,
                // falls inside that range.
                for (int id = 0; id < 251; id++) {
                    handler.removeMessages(id);
                }
            }
            // quit() stops the looper without running the messages still queued. Both references
            // are nulled, so every sender's null check turns later calls into no-ops.
            handlerThread.quit();
            handlerThread = null;
            handler = null;
        }
    }

    /**
     * Starts the SPP command thread. Its handler runs the queued messages one at a time: each
     * message id is turned into its 0x5A frame and written to the socket, and a request then
     * waits for its reply before the next message runs.
     */
    public static synchronized void startHandlerThread() {
        if (handlerThread != null) {
            return;
        }
        handlerThread = new HandlerThread("SbxSppCommandHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    handleCommand(msg);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        if (socket != null) {
            socket.setHandler(handler);
        }
    }

    private static final int REPLY_TIMEOUT_MS = 1000;
    private static final int CONNECT_POLL_MS = 500;
    private static final int DEVICE_INFO_TIMEOUT_MS = 3000;

    /**
     * The message loop: connection messages change the link, every other id becomes the frame of
     * its protocol command (the operation code comes first in the message's Object array).
     */
    private static void handleCommand(Message msg) {
        Object[] p = (msg.obj instanceof Object[]) ? (Object[]) msg.obj : new Object[0];
        byte[] frame = null;
        switch (msg.what) {
            case 1:
                connectSocket((String) msg.obj);
                return;
            case 2:
                checkConnection();
                return;
            case 4:
                if (msg.arg2 == 0 || checkConnectionValid()) {
                    send((byte[]) msg.obj, msg.arg1);
                }
                return;
            case 5:
                handler.removeMessages(6);
                handler.sendEmptyMessageDelayed(6, DEVICE_INFO_TIMEOUT_MS);
                frame = getGeneralInfo();
                break;
            case 6:
                // No device info came back: the speaker is not one this app can talk to.
                setDeviceId(0);
                return;
            case 7:
                frame = getMaxPayloadSize();
                break;
            case 101:
                frame = resetFactoryDefault();
                break;
            case 18:
                if (socket != null) {
                    socket.disconnect();
                }
                markDisconnected();
                return;
            case 20:
                handler.removeMessages(1);
                handler.removeMessages(2);
                return;
            case 32:
                for (int i = msg.arg1; i < Math.max(firmwareSlots, 1); i++) {
                    send(getFwInfo(i), REPLY_TIMEOUT_MS);
                }
                return;
            case 91:
                dispatchCallback(ConsoleCallbackMethod.onUpdateProgress, new CallbackData().add(true).add(false).add(100));
                dispatchCallback(ConsoleCallbackMethod.onDeviceConnected, new CallbackData().add(device.name));
                return;
            case 21:
                frame = getHwBtnSupport();
                break;
            case 23:
                frame = getHwBtn();
                break;
            case 24:
                frame = hwBtnEnabled();
                break;
            case 25:
                frame = setHwBtn(msg.arg1, msg.arg2);
                break;
            case 141:
            case 142:
                frame = frame(0x26, intArgs(p));
                break;
            case 38:
                frame = cancelFileTransfer();
                break;
            case 58:
                frame = frame(0x9A, msg.arg1, SpeakerAddons.TYPES.CANCEL.getCode());
                break;
            case 65:
                frame = frame(0x41);
                break;
            case 195:
                frame = frame(0x46, msg.arg1);
                break;
            case 66:
                frame = frame(0x9C, DeviceMode.OPERATIONS.GET_DEVICE_MODE.getValue());
                break;
            case 95:
                frame = frame(0x9C, DeviceMode.OPERATIONS.GET_DEVICE_MODE_SUPPORT.getValue());
                break;
            case 99:
                frame = frame(0x9C, DeviceMode.OPERATIONS.GET_DEVICE_MODE_AVAILABILITY.getValue());
                break;
            case 97:
                // arg1 is the mode, arg2 its index; the frame takes the index first
                frame = theProtocolMgr.encodeSetDeviceModeCustomName(msg.arg2, msg.arg1, (String) msg.obj);
                break;
            case 98:
                frame = frame(0x9C, DeviceMode.OPERATIONS.GET_DEVICE_MODE_CUSTOM_NAME.getValue(), msg.arg2, msg.arg1);
                break;
            case 185:
                frame = frame(0x9C, DeviceMode.OPERATIONS.SET_DEVICE_MODE.getValue(), (Integer) p[1], (Integer) p[0]);
                break;
            case 68:
                frame = frame(0x21);
                break;
            case 69:
                frame = (p.length > 0) ? frame(0x22, withCount(intArgs(p))) : frame(0x22, 1, msg.arg1);
                break;
            case MSG_AUDIO_LEVEL_RECEIVED:
                frame = getAudioLvl(msg.arg1);
                break;
            case 71:
                int level = (int) ((Float) p[1]).floatValue();
                frame = frame(0x23, (Integer) p[0], 0, level & 0xFF, (level >> 8) & 0xFF);
                break;
            case 106:
            case 107:
            case 137:
                frame = (msg.what == 137) ? frame(0x24, AudioMute.OPERATIONS.GET_AUDIO_MUTE.getValue()) : frame(0x24, intArgs(p));
                break;
            case 86:
                int[] tone = intArgs(p);
                frame = theProtocolMgr.encodeCalibrationFull(tone[0], tone[1], tone[2], tone[3], tone[4]);
                break;
            case 196:
                frame = theProtocolMgr.encodeCalibrationSetting(SpeakerCalibration.OPERATIONS.SET_MODE.getCode(), msg.arg1);
                break;
            case 197:
                // the set-up wizard's steps: start linking (0x45), stop linking (0x49), finish (0x4C)
                frame = msg.arg1 == 0x45 ? theProtocolMgr.encodeSubwooferSetupStep2()
                        : msg.arg1 == 0x49 ? theProtocolMgr.encodeSubwooferSetupStep3() : theProtocolMgr.encodeSubwooferSetupFinish();
                break;
            case 198:
                frame = theProtocolMgr.buildDiscoverConnectedDevice();
                break;
            case 84:
            case 88:
            case 90:
            case 102:
            case 204: case 205: case 206: case 207: case 208: case 209: case 210: case 211:
                frame = (msg.what == 102) ? frame(0x62, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getCode()) : frame(0x62, intArgs(p));
                break;
            case 87:
            case 89:
                // operation, channel, then the value as 4 bytes little-endian
                int value = (Integer) p[2];
                frame = frame(0x62, (Integer) p[0], (Integer) p[1], value & 0xFF, (value >> 8) & 0xFF, (value >> 16) & 0xFF, (value >> 24) & 0xFF);
                break;
            case 92:
            case 93:
                frame = frame(0x39, intArgs(p));
                break;
            case 54:
            case 94:
                frame = frame(0x99, intArgs(p));
                break;
            case 104:
            case 172:
                frame = frame(0x52, intArgs(p));
                break;
            case 105:
                int indication = (Integer) p[1];
                frame = frame(0x52, (Integer) p[0], indication & 0xFF, (indication >> 8) & 0xFF);
                break;
            case 108:
                frame = theProtocolMgr.encodeOutputTargetWithValue((Integer) p[0], (Long) p[1]);
                break;
            case 109:
            case 110:
            case 111:
                frame = frame(0x2C, intArgs(p));
                break;
            case 112:
            case 114:
            case 115:
                frame = frame(0x63, intArgs(p));
                break;
            case 120:
                frame = theProtocolMgr.encodeParameterSetPairs((Integer) p[0], (int[]) p[1], (int[]) p[2]);
                break;
            case 124:
                int[] eq = intArgs(Arrays.copyOf(p, 7));
                frame = theProtocolMgr.encodeProfileDataSet(eq[0], eq[1], eq[2], eq[3], eq[4], eq[5], eq[6], (int[]) p[7], (int[]) p[8], (float[]) p[9]);
                break;
            case 125:
                int[] quad = intArgs(p);
                frame = theProtocolMgr.encodeProfileDataRequest(quad[0], quad[1], quad[2], quad[3]);
                break;
            case 176:
                // the two colour values follow only for a colour customization
                int[] colour = intArgs(p);
                boolean isColour = colour[3] == LEDControl.CUSTOMIZATION.COLOUR.getCode() || colour[3] == LEDControl.CUSTOMIZATION.COLOUR2.getCode();
                frame = frame(0x3A, isColour ? colour : Arrays.copyOf(colour, 4));
                break;
            case 167:
            case 170:
            case 171:
            case 173:
            case 174:
                frame = frame(0x3A, intArgs(p));
                break;
            case 131:
                frame = frame(0x1C, withOperation(MalcolmModifyProfile.OPERATION.SET_ENABLE.getCode(), intArgs(p)));
                break;
            case 133:
                frame = frame(0x1C, withOperation(MalcolmModifyProfile.OPERATION.COPY.getCode(), intArgs(p)));
                break;
            case 134:
                frame = frame(0x1B, intArgs(p));
                break;
            case 55:
                frame = frame(0x9D, SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_MODE.getCode());
                break;
            case 169:
                int[] led = intArgs(Arrays.copyOf(p, 5));
                frame = theProtocolMgr.buildLedCustomArray(led[0], led[1], led[2], led[3], led[4], (int[]) p[5]);
                break;
            case 175:
                int[] effect = intArgs(Arrays.copyOf(p, 4));
                frame = theProtocolMgr.buildLedCustomEffect(effect[0], effect[1], effect[2], effect[3], (int[]) p[4]);
                break;
            case 192:
                frame = theProtocolMgr.encodeNameGet((Boolean) p[0], (Integer) p[1], (Integer) p[2]);
                break;
            case 193:
                frame = theProtocolMgr.encodeNameSet((Boolean) p[0], (Integer) p[1], (Integer) p[2], (Integer) p[3], (byte[]) p[4]);
                break;
            case 122:
                frame = frame(0x1D, intArgs(p));
                break;
            case 126:
            case 127:
                frame = frame(0x1A, intArgs(p));
                break;
            case 138:
            case 139:
                frame = frame(0x2B, intArgs(p));
                break;
            case 100:
                frame = frame(0x2B, SpeakerPresetSelectionCtrl.OPERATIONS.GET.getCode());
                break;
            case 148:
            case 149:
            case 151:
                frame = frame(0x95, intArgs(p));
                break;
            case 154:
            case 155:
            case 160:
            case 161:
                frame = frame(0x66, intArgs(p));
                break;
            case 8:
                frame = soundProfileParameters((SoundProfileEffectData) msg.obj);
                break;
            case 194:
                frame = theProtocolMgr.encodeParameterSetFloats((int[]) p[0], (int[]) p[1], (float[]) p[2]);
                break;
            case 224:
            case 225:
            case 227:
            case 229:
            case 230:
            case 232:
            case 236:
            case 250:
                frame = frame(0x69, intArgs(p));
                break;
            default:
                Log.error(TAG, "[handleCommand] no frame for message " + msg.what);
                return;
        }
        send(frame, REPLY_TIMEOUT_MS);
    }

    /**
     * Builds a frame: 0x5A, the command id, the payload length, then each payload value as one
     * byte.
     */
    private static byte[] frame(int command, int... payload) {
        byte[] frame = new byte[3 + payload.length];
        frame[0] = (byte) COMMAND_FRAME_LEADING_BYTE_A;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
        }
        return frame;
    }

    private static int[] withCount(int[] values) {
        return withOperation(values.length, values);
    }

    private static int[] withOperation(int first, int[] values) {
        int[] result = new int[values.length + 1];
        result[0] = first;
        System.arraycopy(values, 0, result, 1, values.length);
        return result;
    }

    /**
     * The message's Object array as ints; booleans count as 1 and 0.
     */
    private static int[] intArgs(Object[] params) {
        int[] result = new int[params.length];
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            result[i] = (value instanceof Boolean) ? (((Boolean) value) ? 1 : 0) : ((Number) value).intValue();
        }
        return result;
    }

    /**
     * Writes a frame and waits up to msTimeout for the speaker to answer. A socket that is no
     * longer connected is found out here and the link is marked lost.
     */
    private static void send(byte[] frame, int msTimeout) {
        if (frame == null || frame.length == 0 || socket == null) {
            return;
        }
        if (!socket.isConnected()) {
            if (connectionState == STATE_CONNECTED) {
                markDisconnected();
            }
            return;
        }
        if (msTimeout > 0) {
            awaitingResponse = true;
        }
        socket.sendBytes(frame);
        if (msTimeout > 0) {
            waitForReply(msTimeout);
        }
    }

    /**
     * Message 1: picks the transport for the device (Wi-Fi speakers by TCP, the Avatar TV serial
     * port by UART, every other speaker by Bluetooth) and starts connecting; message 2 then
     * follows the socket until it is connected.
     */
    private static void connectSocket(String address) {
        if (address == null && device != null) {
            address = device.address;
        }
        if (address == null) {
            return;
        }
        if (socket != null) {
            socket.disconnect();
        }
        markDisconnected();
        int type = (device != null) ? device.type : 2;
        int port = 0;
        if (type == 3) {
            socket = new SbxSocketWifi();
            port = Constants.DEFAULT_PORT;
        } else if (type == 5) {
            socket = new SbxSocketUART();
        } else if (socket == null || socket instanceof SbxSocketWifi || socket instanceof SbxSocketUART) {
            socket = new SbxSocketBluetooth();
        }
        if (!autoReconnect) {
            socket.setServiceUuid(serviceUuid);
        }
        socket.setHandler(handler);
        deviceAddress = address;
        deviceName = (device != null) ? device.name : null;
        deviceModeUpdated = false;
        connectionState = STATE_CONNECTING;
        dispatchCallback(ConsoleCallbackMethod.onDeviceConnectionStateChanged, new CallbackData().add(address).add(12));
        socket.connect(address, port, null);
        handler.sendEmptyMessageDelayed(2, CONNECT_POLL_MS);
    }

    /**
     * Message 2: once the socket is connected the connection fields are set and the handshake
     * starts with the device information request; while it is still connecting this checks again
     * shortly; a socket that gave up ends the attempt.
     */
    private static void checkConnection() {
        if (socket == null) {
            return;
        }
        if (socket.isConnected()) {
            if (connectionState != STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                connected = true;
                connectedAddress = deviceAddress;
                mTimeOutCount = 0;
                dispatchCallback(ConsoleCallbackMethod.onDeviceConnectionStateChanged, new CallbackData().add(connectedAddress).add(11));
                handler.sendEmptyMessage(5);
            }
        } else if (socket.isConnecting()) {
            handler.sendEmptyMessageDelayed(2, CONNECT_POLL_MS);
        } else if (connectionState == STATE_CONNECTING) {
            connectionState = STATE_NONE;
            dispatchCallback(ConsoleCallbackMethod.onDeviceConnectionStateChanged, new CallbackData().add(deviceAddress).add(14));
        } else {
            markDisconnected();
        }
    }

    private static void markDisconnected() {
        boolean wasConnected = connectionState == STATE_CONNECTED;
        String address = connectedAddress;
        connectionState = STATE_NONE;
        connected = false;
        connected2 = false;
        connectedAddress = null;
        tmpPacket = null;
        tmpPacketSize = 0;
        if (wasConnected) {
            dispatchCallback(ConsoleCallbackMethod.onDeviceConnectionStateChanged, new CallbackData().add(address).add(13));
            dispatchCallback(ConsoleCallbackMethod.onDeviceDisconnected, new CallbackData().add(address));
        }
    }

    /**
     * Asks the speaker for its device status (command 0x41), message 65.
     */
    public static void requestDeviceState() {
        if (handler != null) {
            handler.removeMessages(COMMAND_DEVICE_STATUS);
            handler.sendEmptyMessage(COMMAND_DEVICE_STATUS);
        }
    }

    /**
     * Puts the speaker into a calibration mode (SpeakerCalibration.CALIBRATIONMODE), or out of it
     * with NOT_CALIBRATION_MODE: command 0x62 SET_MODE, message 196.
     */
    public static synchronized void setCalibrationMode(int mode) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(196, mode, 0));
        }
    }

    /**
     * A step of the subwoofer set-up wizard, by its command (0x45, 0x49 or 0x4C), message 197.
     */
    public static synchronized void sendSubwooferSetupStep(int command) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(197, command, 0));
        }
    }

    /**
     * Asks which devices are connected to the speaker (command 0xA2 DISCOVER_CONNECTED_DEVICE),
     * message 198; the reply fills device.connectedItems and subwooferItems.
     */
    public static synchronized void requestConnectedDevices() {
        if (handler != null) {
            handler.removeMessages(198);
            handler.sendEmptyMessage(198);
        }
    }

    private static void ignoreProtocolEvent(final CtProtocolMgrCallbackWrapper protocolManagerEvent) {
        // Intentionally empty.
    }

    private static void handleProtocolEvent(final CtProtocolMgrCallbackWrapper protocolMgrEvent) {
        try {
            if (protocolMgrEvent.getEvent() == CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM) {
                Log.debug("SbxAppLogic.SbxSppCommandManager", "Pass 2 Decode Done!! - Set Reply False");
                // Any decoded inbound packet clears the response wait before dispatching,
                // including ids that fall through to the default branch.
                awaitingResponse = false;

                final int commandId = (int) protocolMgrEvent.getArgument(0);
                switch (commandId) {
                    case 2: {
                        // Acknowledgement of a previously sent command
                        awaitingAck = false;

                        final int responseCommandId = (int) protocolMgrEvent.getArgument(1);
                        final int status = (int) protocolMgrEvent.getArgument(2);

                        // For command 154, argument 4 holds the add-ons operation code. Post and
                        // install treat status 1 as failure. Every other operation treats a status
                        // of 128 or more as failure, and only a pending install is reset by it.
                        if (responseCommandId == 154) {
                            final int operation = (int) protocolMgrEvent.getArgument(4);
                            if (operation == SpeakerAddons.OPERATIONS.POST_SPEAKER_ADDONS_DATA.getCode() && status == 1) {
                                Log.error("SbxAppLogic.SbxSppCommandManager", "[handleProtocolEvent] post addons data - ACK FAIL.");
                            } else if (operation == SpeakerAddons.OPERATIONS.INSTALL_SPEAKER_ADDONS.getCode() && status == 1) {
                                // The install flag is only cleared and logged when an install was
                                // in progress, so repeated failure acks log once.
                                if (addonsInstalling) {
                                    SbxSppCommandManager.addonsInstalling = false;

                                    // install fail
                                    Log.error("SbxAppLogic.SbxSppCommandManager", "[handleProtocolEvent] install addons - ACK FAIL.");
                                }
                            } else {
                                if (status >= 128) {
                                    if (addonsInstalling) {
                                        addonsInstalling = false;

                                        // install fail
                                        Log.error("SbxAppLogic.SbxSppCommandManager", "[handleProtocolEvent] install addons - ACK FAIL.");
                                    }
                                }
                            }
                        } else if (responseCommandId == 160) {
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "############################## Tiger Firmware FAIL " + status);
                        }
                        break;
                    }
                    case 7:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DEVICEINFO]");
                        handleDeviceInfoOperation(protocolMgrEvent);
                        break;
                    case 3:
                        Log.error("SbxAppLogic.SbxSppCommandManager", "[handleProtocolEvent] SOUNDCORE_COMMAND_MAXPAYLOAD.");
                        maxPlsCallback((int) protocolMgrEvent.getArgument(1));
                        break;
                    case 16:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_SUBFEATURESUPPORT]");
                        handleSubFeatureSupport(protocolMgrEvent);
                        break;
                    case 17:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_GETPARAM]");
                        malcolmParamCallback(protocolMgrEvent);
                        break;
                    case 23:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_MALCOLMPROFILEDATA_V2]");
                        handleProfileDataV2(protocolMgrEvent);
                        break;
                    case 24:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_MALCOLMPROFILENAMEDATA]");
                        handleProfileNameData(protocolMgrEvent);
                        break;
                    case 26:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_ACTIVEMALCOLMPROFILE]");
                        handleActiveProfile(protocolMgrEvent);
                        break;
                    case 27:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_MALCOLMPROFILEASSOCIATION]");
                        handleProfileAssociation(protocolMgrEvent);
                        break;
                    case 28:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_MODIFYMALCOLMPROFILE]");
                        handleModifyMalcolmParamCallback(protocolMgrEvent);
                        break;
                    case 29:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_MALCOLM_PROFILE_INFO_V2]");
                        handleProfileInfo(protocolMgrEvent);
                        break;
                    case 33:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_GETAUDIOCONTROLINFORMATION]");
                        audioControlInfoCallback(protocolMgrEvent);
                        break;
                    case 34:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_GETAUDIOLEVELRANGES]");
                        audioLevelRangeCallback(protocolMgrEvent);
                        break;
                    case 35:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_AUDIOLEVEL]");
                        audioLevelCallback(protocolMgrEvent);
                        break;
                    case 36:
                        audioMuteCallback(protocolMgrEvent);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_AUDIOMUTE] audioMuteCallback");
                        break;
                    case 38:
                        handleHardwareButtonCallback(protocolMgrEvent);
                        break;
                    case 43:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_SPEAKER_PRESET_SELECTION_CTRL]");
                        handleSpeakerPreset(protocolMgrEvent);
                        break;
                    case 44:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_OUTPUT_TARGET_SELECTION_CTRL]");
                        handleSpeakerOutputTarget(protocolMgrEvent);
                        break;
                    case 48:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_ADVANCESUBFEATURE]");
                        advancedFeatureCallback(protocolMgrEvent);
                        break;
                    case 57:
                        featureControlCallback(protocolMgrEvent);
                        break;
                    case 58:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "handleProtocolEvent SOUNDCORE_COMMAND_LEDCONTROL , commandID : " + commandId);
                        handleLedControlCallback(protocolMgrEvent);
                        break;
                    case 65:
                        deviceStatusCallback(protocolMgrEvent);
                        break;
                    case 70:
                        deviceInfoOfMUCallback(protocolMgrEvent);
                        break;
                    case 81:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DATASTORE]");
                        handleDataStoreCallback(protocolMgrEvent);
                        break;
                    case 82:
                        indicationSupportCallback(protocolMgrEvent);
                        break;
                    case 97:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_WIFI_SETUP]");
                        wifiSetupCallback(protocolMgrEvent);
                        break;
                    case 98:
                        speakerCalibrationCallback(protocolMgrEvent);
                        break;
                    case 99:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DOLBY_CONTROL]");
                        dolbyControlCallback(protocolMgrEvent);
                        break;
                    case 100:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_KARAOKE_CONTROL]");
                        karaokeControlCallback(protocolMgrEvent);
                        break;
                    case 101:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DELAY_CONTROL]");
                        delayControlCallback(protocolMgrEvent);
                        break;
                    case 102:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_SPOTIFY_CONTROL]");
                        handleSpotifyControlCallback(protocolMgrEvent);
                        break;
                    case 105:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DTS_CONTROL]");
                        handleDtsControlResponse(protocolMgrEvent);
                        break;
                    case 107:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_BLUETOOTH_HP_CONTROL]");
                        processBluetoothHeadphoneOp(protocolMgrEvent);
                        break;
                    case 149:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_SELF_FIRMWARE_UPDATE]");
                        handleSelfFirmwareUpdate(protocolMgrEvent);
                        break;
                    case 150:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DEVICECALLBACK]");
                        deviceCallbackCallback(protocolMgrEvent);
                        break;
                    case 151:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_DEVICENAME]");
                        handleDeviceNameCallback(protocolMgrEvent);
                        break;
                    case 153:
                        audioPromptCallback(protocolMgrEvent);
                        break;
                    case 154:
                        handleSpeakerAddonsCallback(protocolMgrEvent);
                        break;
                    case 156:
                        onDeviceModeCallback(protocolMgrEvent);
                        break;
                    case 157:
                        onSdcardPlaybackRecordInfo(protocolMgrEvent);
                        break;
                    case 158:
                        handleSdcardMemoryCallback(protocolMgrEvent);
                        break;
                    case 159:
                        // Shared command id: the operation type tells audio preset and voice preview apart
                        if (protocolMgrEvent.getArgument(1) instanceof AudioPreset.OPERATIONS) {
                            handleAudioPresetCallback(protocolMgrEvent);
                        } else if (protocolMgrEvent.getArgument(1) instanceof VoicePreview.OPERATIONS) {
                            handleVoicePreviewCallback(protocolMgrEvent);
                        }
                        break;
                    case 160:
                        handleMegaphoneCallback(protocolMgrEvent);
                        break;
                    case 161:
                        handleRelayMsgCallback(protocolMgrEvent);
                        break;
                    case 162:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_GETRELAYMESSAGEINFORMATION]");
                        handleRelayMessageInfoCallback(protocolMgrEvent);
                        break;
                    case 163:
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[SOUNDCORE_COMMAND_RELAYDEVCOMM]");
                        getRelayMessageInfoCallback(protocolMgrEvent);
                        break;
                    default:
                        break;
                }
            } else if (protocolMgrEvent.getEvent() == CtProtocolMgrEvents.EXTEND_TIMEOUT) {
                Log.debug("SbxAppLogic.SbxSppCommandManager", "EXTEND_TIMEOUT!!");
                // A timeout-extension event sets the timeout to 8000 ms outright. It replaces the
                // current value rather than adding to it.
                timeoutMs = 8000;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only logs the ack and its associated bytes. No state is changed.
     */
    private static void dataAckCallback(int commandId, int status, byte[] associatedData) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "dataAckCallback in thread - " + Thread.currentThread().getId()
                + ", cmdId - " + String.format("0x%02X", commandId) + ", status - " + status);

        StringBuilder builder = new StringBuilder();
        for (byte oneByte : associatedData) {
            builder.append(String.format("%02X ", oneByte));
        }

        Log.debug("SbxAppLogic.SbxSppCommandManager", "associated data - " + builder);
    }

    private static void deviceInfoCallback(int deviceId, int numFw) {
        // The type check runs before setDeviceId, so it uses the id from this packet.
        final boolean isSbx = isSbxDevice(deviceId);

        Log.debug("SbxAppLogic.SbxSppCommandManager", "\n\n\n########################################################\n\n\n");
        Log.debug("SbxAppLogic.SbxSppCommandManager", "deviceInfoCallback in thread - " + Thread.currentThread().getId()
                + ", deviceId - " + deviceId + ", is sbx - " + isSbx
                + ", numFw - " + numFw);

        if (handler != null) {
            // Device info has arrived, so any queued message 6 is dropped. scheduleStatusPoll also
            // clears code 6.
            handler.removeMessages(6);
        }

        setDeviceId(deviceId);

        firmwareSlots = numFw;
        // With zero slots the previous name array is kept as is. Only the count is reset.
        if (numFw > 0) {
            firmwareNames = new String[numFw];
        }

        if (isSbx) {
            // A device type of 99 is rewritten to 2 once the id is known to be a supported type.
            if (device.type == 99) {
                device.type = 2;
            }

            if (checkConnectionValid()) {
                if (handler != null) {
                    // Message 32 jumps ahead of every queued message so it runs next.
                    handler.sendMessageAtFrontOfQueue(handler.obtainMessage(32, 0, 0));
                }

                // When message 2 is waiting and message 1 is not, message 2 is re-posted without
                // delay. This cancels any pending delay and moves it to the back of the queue.
                if (handler.hasMessages(2) && !handler.hasMessages(1)) {
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    /**
     * Each int is logged as hex, then narrowed to its low byte to build the string.
     */
    private static void devicefwStringCallback(int[] fwString) {
        StringBuilder builder = new StringBuilder();
        for (int oneInt : fwString) {
            builder.append(String.format("%02X ", oneInt));
        }

        Log.debug("SbxAppLogic.SbxSppCommandManager", "devicefwStringCallback - " + builder);

        int len = 0;

        try {
            // The string ends at the first zero value
            for (int i = 0; i < fwString.length; i++) {
                if (fwString[i] == 0) {
                    break;
                }
                len++;
            }

            // Example: {0x41, 0x42, 0, 0x43} gives len 2, and only 0x41 and 0x42 are decoded. An
            // array with no zero is used in full.
            byte[] fwStringPacket = new byte[len];

            for (int i = 0; i < len; i++) {
                fwStringPacket[i] = (byte) fwString[i];
            }

            onFwStringCallback(new String(fwStringPacket, "UTF-8"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static synchronized void setDeviceId(int deviceId) {
        // An id of 0 never overwrites a stored id unless the stored id is -1, so a later
        // unknown-speaker report cannot erase a known id.
        if (deviceId == 0 && connectAttemptId != -1) {
            Log.debug("SbxAppLogic.SbxSppCommandManager", "[setDeviceId] " + deviceId + ", this is an unknown speaker.");
        } else {
            connectAttemptId = deviceId;
            Log.debug("SbxAppLogic.SbxSppCommandManager", "[setDeviceId] deviceId " + connectAttemptId);
        }
    }

    private static void processPairedHeadphoneCount(CtProtocolMgrCallbackWrapper event) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[processNumberBluetoothHeadphonePairedDevice] number of paired device "
                + (int) event.getArgument(2));

        // Argument 2 of the event carries the paired-device count.
        BluetoothHeadphoneManager.Companion.setPairedCount(
                (int) event.getArgument(2));
    }

    private static void processBluetoothHeadphoneList(CtProtocolMgrCallbackWrapper event) {
        final int index = (int) event.getArgument(2);
        final boolean isCurrent = (boolean) event.getArgument(3);
        final String bluetoothAddress = Utils.formatMacAddress((byte[]) event.getArgument(4));

        Log.debug("SbxAppLogic.SbxSppCommandManager", "bluetooth address " + bluetoothAddress);

        // If decoding fails the headphone is still registered, under an empty name.
        String deviceName = "";
        final byte[] bluetoothName = (byte[]) event.getArgument(5);
        try {
            deviceName = new String(bluetoothName, "UTF-8");
            CtUtilityLogger.logInfo("SbxAppLogic.SbxSppCommandManager", "CUSTOM name String result : " + deviceName);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        final BluetoothHeadphone btHeadphone = new BluetoothHeadphone(bluetoothAddress, deviceName);
        btHeadphone.setBatteryLevel(index);
        // The headphone is keyed by its formatted address, so repeat reports for one address go
        // through the same key.
        BluetoothHeadphoneManager.Companion.updateHeadphoneDevice(bluetoothAddress, btHeadphone);

        Log.debug("SbxAppLogic.SbxSppCommandManager", "[processBluetoothHeadphonePairedDeviceList] index " + (int) event.getArgument(
                2) + " bluetooth name " + deviceName + " address " + bluetoothAddress);
    }

    public static boolean checkConnectionValid() {
        boolean valid = true;
        // The connection is valid only while the device's address matches the connected address,
        // ignoring case. On a mismatch the device is flagged for resync, refresh and reinit so
        // that the next connection rebuilds its state.
        if (device == null || device.address == null || !device.address.equalsIgnoreCase(connectedAddress)) {
            Log.debug("SbxAppLogic.SbxSppCommandManager", "[checkConnectionValid] sbx device disconnected. D");
            if (device != null) {
                device.resyncRequired = true;
                device.refreshRequired = true;
                device.reinitRequired = true;
            }
            valid = false;
        }
        return valid;
    }

    public static synchronized boolean isConnected() {
        // Counted as connected only when the address matches, message 2 is not pending or message
        // 1 is pending alongside it, and the socket is open.
        return device.address != null && device.address.equalsIgnoreCase(connectedAddress)
                && (!handler.hasMessages(2) || handler.hasMessages(1))
                && socket != null && socket.isConnected();
    }

    public static synchronized void sendValuePair(int what, int arg0) {
        if (handler != null) {
            Object[] packet = new Object[2];
            packet[0] = what;
            packet[1] = arg0;

            // Message 134 is not de-duplicated, so every call queues its own packet in arrival
            // order.
            handler.sendMessage(handler.obtainMessage(134, packet));
        }
    }

    public static synchronized void sendPriorityTriple(int what, int arg0, int arg1) {
        if (handler != null) {
            final Object[] packet = new Object[3];
            packet[0] = what;
            packet[1] = arg0;
            packet[2] = arg1;

            // Only one message 126 is kept. A newer call replaces any queued one and jumps ahead
            // of all other messages.
            handler.removeMessages(126);
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(126, packet));

            // restoreMaxPls runs when message 7 is still pending, or when deviceVersion is 16 or
            // below.
            if (handler.hasMessages(7) || deviceVersion <= 16) {
                restoreMaxPls();
            }
        }
    }

    public static synchronized void sendFrontPairAlt(int what, int arg0) {
        if (handler != null) {
            final Object[] packet = new Object[2];
            packet[0] = what;
            packet[1] = arg0;

            // Nothing is removed before posting, so repeated calls stack at the front. The most
            // recent call runs first.
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(141, packet));

            if (handler.hasMessages(7) || deviceVersion <= 16) {
                restoreMaxPls();
            }
        }
    }

    public static synchronized void sendFrontValuePair(int what, int arg0) {
        if (handler != null) {
            final Object[] packet = new Object[2];
            packet[0] = what;
            packet[1] = arg0;

            // Same front-of-queue ordering as sendFrontPairAlt, but on message code 142.
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(142, packet));

            if (handler.hasMessages(7) || deviceVersion <= 16) {
                restoreMaxPls();
            }
        }
    }

    public static synchronized void sendTripleCommand(int what, int arg0, int arg1) {
        if (handler != null) {
            Object[] packet = new Object[3];
            packet[0] = what;
            packet[1] = arg0;
            packet[2] = arg1;

            // Only the latest message 131 is kept. It is posted at the back, behind earlier work.
            handler.removeMessages(131);
            handler.sendMessage(handler.obtainMessage(131, packet));
        }
    }

    public static synchronized void sendFrontTripleCommand(int what, int arg0, int arg1) {
        if (handler != null) {
            final Object[] packet = new Object[3];
            packet[0] = what;
            packet[1] = arg0;
            packet[2] = arg1;

            // Not de-duplicated. Each call goes to the front, so the most recent runs first.
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(143, packet));

            if (handler.hasMessages(7) || deviceVersion <= 16) {
                restoreMaxPls();
            }
        }
    }

    public static synchronized void sendDeviceTriple(int what, int arg0, int arg1) {
        if (handler != null) {
            final Object[] packet = new Object[3];
            packet[0] = what;
            packet[1] = arg0;
            packet[2] = arg1;

            // Katana or Edge models keep every queued message 133. For other models only the
            // newest one survives.
            if (!DeviceUtils.isKatanaOrEdge(device.model)) {
                handler.removeMessages(133);
            }

            handler.sendMessage(handler.obtainMessage(133, packet));
        }
    }

    public static synchronized void setDynamicRangeControl(boolean enable) {
        if (SbxSppCommandManager.handler != null) {
            // The packet holds the DTS operation code followed by the flag. Code 230 is not
            // de-duplicated.
            Object[] packet = {DtsControl.OPERATIONS.SET_DYNAMIC_RANGE_CONTROL.getCode(), enable};

            SbxSppCommandManager.handler.sendMessage(SbxSppCommandManager.handler.obtainMessage(230, packet));
        }
    }

    public static synchronized void sendBluetoothHpControl(int operatorIndex, int bluetoothIndex) {
        if (handler != null) {
            // Only the latest headphone control request stays queued.
            handler.removeMessages(107);
            Object[] packet = new Object[2];
            packet[0] = operatorIndex;
            packet[1] = bluetoothIndex;

            handler.sendMessage(handler.obtainMessage(107, packet));
        }
    }

    // Sends the DTS dialog control on/off setting
    public static synchronized void setDialogControl(boolean enable) {
        if (SbxSppCommandManager.handler != null) {
            Object[] packet = {DtsControl.OPERATIONS.SET_DIALOG_CONTROL.getCode(), enable};

            SbxSppCommandManager.handler.sendMessage(SbxSppCommandManager.handler.obtainMessage(225, packet));
        }
    }

    // Sends the DTS Neural:X on/off setting
    public static synchronized void setNeuralX(boolean enable) {
        if (SbxSppCommandManager.handler != null) {
            Object[] packet = {DtsControl.OPERATIONS.SET_NEURAL_X.getCode(), enable};

            SbxSppCommandManager.handler.sendMessage(SbxSppCommandManager.handler.obtainMessage(236, packet));
        }
    }

    public static synchronized void scheduleStatusPoll(int delayMs) {
        if (handler != null) {
            // Both messages 5 and 6 are cancelled first, so only one poll is ever pending.
            handler.removeMessages(6);
            handler.removeMessages(5);

            // A delay of zero or less polls at once. A positive delay is in milliseconds.
            if (delayMs > 0) {
                handler.sendEmptyMessageDelayed(5, delayMs);
            } else {
                handler.sendEmptyMessage(5);
            }
        }
    }

    public static synchronized void sendVolumeMessage(int channel) {
        if (handler != null) {
            Message message = null;
            // Channel 1 sends linkingMode and channel 13 sends audioMuted as arg1. Any other
            // channel sends nothing and leaves a queued MSG_AUDIO_LEVEL_RECEIVED in place.
            switch (channel) {
                case 1:
                    message = handler.obtainMessage(MSG_AUDIO_LEVEL_RECEIVED, linkingMode, 0);
                    break;
                case 13:
                    message = handler.obtainMessage(MSG_AUDIO_LEVEL_RECEIVED, audioMuted, 0);
                    break;
                default:
                    break;
            }

            if (message != null) {
                // Only the newest volume message, MSG_AUDIO_LEVEL_RECEIVED, is kept.
                handler.removeMessages(MSG_AUDIO_LEVEL_RECEIVED);
                handler.sendMessage(message);
            }
        }
    }

    // Removes every registered occurrence of the callback.
    public static synchronized void removeConsoleCallback(ConsoleCallback callback) {
        try {
            if (callback == null || consoleCallbackArray == null) {
                return;
            }

            // The list lock is taken inside the class lock, so list access elsewhere must take the
            // same list lock.
            synchronized (consoleCallbackArray) {
                // Iterating from the end keeps the remaining indexes valid after a removal.
                for (int i = consoleCallbackArray.size() - 1; i >= 0; i--) {
                    try {
                        ConsoleCallback item = consoleCallbackArray.get(i);
                        if (item.equals(callback)) {
                            consoleCallbackArray.remove(i);
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }

            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * State codes are 0 idle, 1 started, 2 in progress and 3 finished. They are declared out of
     * numeric order.
     */
    public static int stateInProgress = 2;
    public static int stateFinished = 3;
    public static int stateStarted = 1;
    public static int statusSuccess = 0;
    public static int statusInvalid = 255;
    /**
     * Request codes are 64 for get and 65 for set.
     */
    public static int requestCodeGet = 64;
    public static int requestCodeSet = 65;
    public static int modeOff = 0;
    public static int modeOn = 1;
    public static int modeToggle = 2;

    /**
     * Applies the cached max payload size, or requests it from the device when none is cached.
     */
    public static synchronized void restoreMaxPls() {

        // The cache key uses deviceName, which fwInfoCallback replaces with the firmware version
        // string, so lookups made before and after that callback can use different keys.
        int sendDataLen = BtProtocolCacheUtils.getEncodeMaxPayloadSize(context, deviceAddress, deviceName);

        // Sizes below 0x10 (16) count as nothing cached, which covers the negative value returned
        // when the cache has no entry.
        if (sendDataLen >= 0x10) {
            // Suppressing the cache write stops maxPlsCallback from saving the value it was just
            // given by the cache back into that same cache.
            cacheSuppressed = true;
            maxPlsCallback(sendDataLen);
            cacheSuppressed = false;
        } else if (handler != null) {

            // Any pending request 7 is dropped first, so only one max payload request is queued,
            // and it goes to the front ahead of other commands.
            handler.removeMessages(7);
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(7, null));
        }
    }

    /**
     * Requests the file block at the given offset.
     */
    public static synchronized void requestFileBlock(int fileOffSet) {

        if (handler != null) {
            Object[] fileInfo = new Object[1]; fileInfo[0] = fileOffSet;
            // Only the most recent block request stays queued. Earlier offsets that are still
            // waiting are dropped.
            handler.removeMessages(104);
            handler.sendMessage(handler.obtainMessage(104, fileInfo));
        }
    }

    /**
     *  Send Command to set the volume of particular audio control.
     * @param type audio control type
     * @param level audio control value
     */
    public static synchronized void setVolume(int type, int level) {
        try {
            Log.debug("SbxAppLogic.SbxSppCommandManager", "setVolume  type : " + type + " level : " + level);

            if (handler != null) {
                switch (type) {
                    case 1:
                        // Volume is sent only for type 1 and only while eqEnabled is false. Every
                        // other call is ignored without any error.
                        if (!eqEnabled) {
                            // The 0 to 100 UI level is mapped onto the device range minRange to
                            // maxRange, using stepRange as the step.
                            int volLevel = CtUtilityMath.mapRange(level, 0, 100, minRange, maxRange, stepRange);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "[setVolume] - minRange: " + minRange + " maxRange: " + maxRange + " stepRange: " + stepRange);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "[setVolume] - level: " + level + " + volLevel: " + volLevel);

                            Object[] volInfo = new Object[]{linkingMode, (float) volLevel};
                            Message tempMsg = handler.obtainMessage(71, volInfo);
                            // The cached level is kept on the 0 to 100 UI scale, not on the device
                            // scale.
                            device.volumeLevel = level;
                            // Only the newest volume request stays queued, and it jumps ahead of
                            // other pending messages.
                            handler.removeMessages(71);
                            handler.sendMessageAtFrontOfQueue(tempMsg);

                            // When a max payload request is pending, or on devices with version 16
                            // or lower, the payload size is reapplied after each front-queued
                            // command.
                            if (handler.hasMessages(7) || deviceVersion <= 16) {
                                restoreMaxPls();
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new 0 to 100 level, or curLevel unchanged for other types, for an enabled EQ, or
     * at the upper limit.
     */
    public static synchronized int increaseVolume(int type, int curLevel) {
        int newLevel;
        Log.debug("SbxAppLogic.SbxSppCommandManager", "increaseVolume  type : " + type + " curLevel : " + curLevel);


        switch (type) {
            case 1:
                if (!eqEnabled) {
                    int preRange = CtUtilityMath.mapRange(curLevel, 0, 100, minRange, maxRange, stepRange);
                    // The step is taken on the device scale, so a single call moves the volume by
                    // exactly one device step.
                    preRange += stepRange;

                    // At the top of the range nothing is sent and curLevel is returned unchanged.
                    if (preRange > maxRange) {
                        Log.warn("SbxAppLogic.SbxSppCommandManager", "[increaseVolume] - Volume level already max!");
                    } else {
                        // The result is mapped back to 0 to 100 with step 1 so that it can be
                        // passed to setVolume.
                        newLevel = CtUtilityMath.mapRange(preRange, minRange, maxRange, 0, 100, 1);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[increaseVolume] - minRange: " + minRange + " maxRange: " + maxRange + " stepRange: " + stepRange);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[increaseVolume] - curLevel: " + curLevel + " + newLevel: " + newLevel + " + volLevel: " + preRange);
                        setVolume(type, newLevel);
                        curLevel = newLevel;
                    }

                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[increaseVolume] newLevel : " + curLevel);
                }
                break;
        }
        return curLevel;
    }

    /**
     * Returns the new 0 to 100 level, or curLevel unchanged for other types, for an enabled EQ, or
     * at the lower limit.
     */
    public static synchronized int decreaseVolume(int type, int curLevel) {
        int newLevel;
        Log.debug("SbxAppLogic.SbxSppCommandManager", "decreaseVolume  type : " + type + " curLevel : " + curLevel);

        switch (type) {
            case 1:
                if (!eqEnabled) {
                    int preRange = CtUtilityMath.mapRange(curLevel, 0, 100, minRange, maxRange, stepRange);
                    preRange -= stepRange;

                    // At the bottom of the range nothing is sent and curLevel is returned
                    // unchanged.
                    if (preRange < minRange) {
                        Log.warn("SbxAppLogic.SbxSppCommandManager", "[decreaseVolume] - Volume level already min!");

                    } else {
                        newLevel = CtUtilityMath.mapRange(preRange, minRange, maxRange, 0, 100, 1);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[decreaseVolume] - minRange: " + minRange + " maxRange: " + maxRange + " stepRange: " + stepRange );
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[decreaseVolume] - curLevel: " + curLevel + " + newLevel: " + newLevel + " + volLevel: " + preRange );
                        setVolume(type, newLevel);
                        curLevel = newLevel;
                    }
                }
                break;
        }
        return curLevel;
    }

    private static void onFwStringCallback(String firmwareStr) {

        try {
            deviceFwString = firmwareStr;
            device.firmwareVersionString = deviceFwString;

            Log.debug("SbxAppLogic.SbxSppCommandManager", "[devicefwStringCallback] firmware version string - " + deviceFwString);
            // While values are being replayed from the cache, they are not written back into it.
            if (!cacheSuppressed)
                BtProtocolCacheUtils.setFirmwareVersionString(context, deviceAddress, deviceName, deviceFwString);

        } catch (Exception e) {
            e.printStackTrace();
        }

        //----Update the UI
        dispatchCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
    }

    private static void fileAckCallback(int cmd, int ack, int error) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "fileAckCallback in thread - " + Thread.currentThread().getId() + ", cmdId - " + String.format("0x%02X", cmd) +
                ", status - " + ack + ", type - " + error);
    }

    private static void fwInfoCallback(int typeId, int major, int minor, int maintenance, int mcuType) {

        Log.debug("SbxAppLogic.SbxSppCommandManager", "fwInfoCallback index - " + typeId + ", major - " + major + ", minor - " + minor + ", build - " + maintenance + ", mcu type - " + mcuType);

        if (checkConnectionValid()) {
            try {
                // A typeId at or past the array length is ignored. A negative typeId throws here
                // and is swallowed by the catch below, so no UI update is lost.
                if (firmwareNames != null && typeId < firmwareNames.length) {
                    // The version is formatted as major.minor.maintenance with two-digit padding
                    // after the first part, so 1, 2 and 3 become "1.02.03".
                    firmwareNames[typeId] = String.format("%d.%02d.%02d", major, minor, maintenance);

                    // Only index 0 is the main firmware version. It also becomes deviceName, which
                    // changes the key for every later cache lookup.
                    if (typeId == 0) {
                        device.firmwareVersion = firmwareNames[typeId];
                        deviceName = device.firmwareVersion;
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_VERSION " + device.firmwareVersion);

                        // Protocol setup starts only once, from the first main firmware report
                        // that arrives before connected2 is set.
                        if (!connected2) {
                            initProtocol();
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "initProtocol");
                        }
                    }

                    if (!cacheSuppressed) {
                        // save it into cache
                        int[] info = new int[]{major, minor, maintenance, mcuType};
                        // This cache entry is keyed by device.address and the firmware version,
                        // unlike the other entries, which use deviceAddress and deviceName.
                        BtProtocolCacheUtils.setFirmwareInfo(context, device.address, device.firmwareVersion, typeId, info);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            //----Update the UI
            dispatchCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
        }
    }

    private static void hwBtnSupportCallback(int mask, boolean sbx, boolean voicefocus, boolean roar, boolean vxx, boolean megaphone, boolean micMute, boolean masterMute) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "hwBtnSupportCallback btnSupportMask - " + mask + ", sbx support - " + sbx + ", voice focus support - " + voicefocus +
                ", roar support - " + roar + ", vxx support - " + vxx + ", megaphone support - " + megaphone + ", mic mute support - " + micMute +
                ", master mute support - " + masterMute);

        device.hwButtonSupportMask = mask;
        if (!cacheSuppressed)
            BtProtocolCacheUtils.setHwButtonSupport(context, deviceAddress, deviceName, mask);
    }

    private static void hwBtnEnabledCallback(int mask, boolean sbx, boolean voicefocus, boolean roar, boolean vxx, boolean megaphone, boolean micMute, boolean masterMute) {

        Log.debug("SbxAppLogic.SbxSppCommandManager", "hwBtnEnabledCallback btnEnableMask - " + mask + ", sbx - " + sbx + ", voice focus - " + voicefocus +
                ", roar - " + roar + ", vxx - " + vxx + ", megaphone - " + megaphone + ", mic mute - " + micMute +
                ", master mute - " + masterMute);

        // Enable state is applied only while the connection is still valid, so late replies cannot
        // overwrite state.
        if (checkConnectionValid()) {

            device.hwButtonEnableMask = mask;
            device.masterMuteButtonEnabled = masterMute;
            device.micMuteButtonEnabled = micMute;
            // In-range versions report the effect button through the sbx flag, while other
            // versions report it through the roar flag. Voice focus comes from the same flag
            // either way.
            if (isVersionInRange()) {
                device.effectButtonEnabled = sbx;
                device.voiceFocusButtonEnabled = voicefocus;
            } else {
                device.effectButtonEnabled = roar;
                device.voiceFocusButtonEnabled = voicefocus;
            }
            device.megaphoneButtonEnabled = megaphone;

            dispatchCallback(ConsoleCallbackMethod.onUpdateHwButtonEnable, new CallbackData().add(mask));
        }
    }

    private static void hwBtnStatusSupportCallback(int mask, boolean sbx, boolean voicefocus, boolean roar, boolean vxx, boolean megaphone, boolean micMute, boolean masterMute) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "hwBtnStatusSupportCallback btnStatusSupportMask - " + mask +", sbx status - " + sbx +", voice focus status - " + voicefocus +
                ", roar status - " + roar + ", vxx status - " + vxx + ", megaphone status - " + megaphone + ", mic mute status - " + micMute +
                ", master mute status - " + masterMute);

        device.hwButtonStatusSupportMask = mask;
    }

    public static synchronized void requestStatus() {

        if (handler != null) {

            handler.removeMessages(23);
            // The status request goes ahead of queued traffic and triggers the same payload size
            // check as setVolume.
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(23));

            if (handler.hasMessages(7) || deviceVersion <= 16) {
                restoreMaxPls();
            }
        }
    }

    private static void hwBtnCallback(int mask, boolean sbx, boolean voicefocus, boolean roar, boolean vxx, boolean megaphone, boolean micMute, boolean masterMute) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "hwBtnCallback btnStateMask - " + mask + ", sbx - " + sbx + ", voice focus - " + voicefocus +
                ", roar - " + roar + ", vxx - " + vxx + ", megaphone - " + megaphone + ", mic mute - " + micMute +
                ", master mute - " + masterMute);

        // Button state is applied only while the connection is still valid.
        if (checkConnectionValid()) {

            device.hwButtonStateMask = mask;
            device.masterMute = masterMute;
            device.micMute = micMute;
            device.megaphoneOn = megaphone;
            // Turning megaphone off clears its stored content, so stale content never outlives the
            // mode.
            if(!device.megaphoneOn) {
                device.megaphoneContent = null;
            }

            dispatchCallback(ConsoleCallbackMethod.onUpdateHwButton, new CallbackData().add(mask));
        }
    }

    public static synchronized void requestCommand110(int v1) {

        if (handler != null) {
            Object[] obj = new Object[1]; obj[0] = v1;
            handler.removeMessages(110);
            handler.sendMessage(handler.obtainMessage(110, obj));
        }
    }

    public static synchronized void requestCommand109(int v1) {

        if (handler != null) {
            Object[] obj = new Object[1]; obj[0] = v1;
            handler.removeMessages(109);
            handler.sendMessage(handler.obtainMessage(109, obj));
        }
    }

    public static synchronized void requestCommand111(int v1) {

        if (handler != null) {
            Object[] obj = new Object[1]; obj[0] = v1;
            handler.removeMessages(111);
            handler.sendMessage(handler.obtainMessage(111, obj));
        }
    }

    public static synchronized void requestCommand112(int v1) {

        if (handler != null) {
            Object[] obj = new Object[1]; obj[0] = v1;
            handler.removeMessages(112);
            // This request goes ahead of queued traffic and triggers the same payload size check
            // as setVolume.
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(112, obj));

            if (handler.hasMessages(7) || deviceVersion <= 16) {
                restoreMaxPls();
            }
        }
    }

    public static synchronized void requestCommand115(int v1) {

        if (handler != null) {
            Object[] obj = new Object[1]; obj[0] = v1;
            // Unlike most requests, this one does not drop earlier pending copies, so every call
            // queues its own message.
            handler.sendMessage(handler.obtainMessage(115, obj));
        }
    }

    public static synchronized void requestCommand123() {

        if (handler != null) {
            handler.removeMessages(123);
            handler.sendEmptyMessage(123);
        }
    }

    public static synchronized void sendCommand54(int v1, int v2) {

        if (handler != null) {
            Object[] obj = new Object[2]; obj[0] = v1; obj[1] = v2;
            handler.removeMessages(54);
            handler.sendMessage(handler.obtainMessage(54, obj));
        }
    }

    public static synchronized void sendCommand67(int v1, int v2) {

        if (handler != null) {
            handler.removeMessages(67);
            // This request goes ahead of queued traffic and triggers the same payload size check
            // as setVolume.
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(67, v1, v2));

            if (handler.hasMessages(7) || deviceVersion <= 16) {
                restoreMaxPls();
            }
        }
    }

    public static synchronized void sendCommand84(int v1, int v2, int v3) {

        if (handler != null) {
            Object[] obj = new Object[3]; obj[0] = v1; obj[1] = v2; obj[2] = v3;
            // Earlier pending copies are not removed, so each call is sent.
            handler.sendMessage(handler.obtainMessage(84, obj));
        }
    }

    public static synchronized void sendCommand92(int v1, int v2, int v3) {

        if (handler != null) {
            Object[] obj = new Object[3]; obj[0] = v1; obj[1] = v2; obj[2] = v3;
            handler.removeMessages(92);
            handler.sendMessage(handler.obtainMessage(92, obj));
        }
    }

    public static synchronized void sendCommand98(int v1, int v2) {

        if (handler != null) {
            // Earlier pending copies are not removed, so each call is sent.
            handler.sendMessage(handler.obtainMessage(98, v1, v2));
        }
    }

    public static synchronized void sendCommand170(int v1, int v2, int v3) {

        if (handler != null) {
            Object[] obj = new Object[3]; obj[0] = v1; obj[1] = v2; obj[2] = v3;
            handler.removeMessages(170);
            handler.sendMessage(handler.obtainMessage(170, obj));
        }
    }

    public static synchronized void sendCommand173(int v1, int v2, int v3) {

        if (handler != null) {
            Object[] obj = new Object[3]; obj[0] = v1; obj[1] = v2; obj[2] = v3;
            // Earlier pending copies are not removed, so each call is sent.
            handler.sendMessage(handler.obtainMessage(173, obj));
        }
    }

    private static void processBluetoothHeadphoneOp(CtProtocolMgrCallbackWrapper wrapper)
    {

        try {
            // Argument 1 is the operation type. A null or unexpected type throws in the switch,
            // and that is caught below.
            BluetoothHeadphoneControl.OPERATIONS type = (BluetoothHeadphoneControl.OPERATIONS) wrapper.getArgument(1);
            switch (type) {
                case GET_NUMBER_OF_PAIRED_DEVICE:
                    processPairedHeadphoneCount(wrapper);
                    break;
                case GET_PAIRED_DEVICE_LIST:
                    processBluetoothHeadphoneList(wrapper);
                    break;
                case SET_CONNECTION_ACTION:
                    ignoreProtocolEvent(wrapper);
                    break;
                case GET_INQUIRY_MODE:
                    processBluetoothInquiry(wrapper);
                    break;
                case GET_DEVICE_STATE_INFO:
                    processBluetoothDeviceState(wrapper);
                    break;
                case CLEAR_PAIRED_DEVICE_LIST:
                    processClearPairedDevices(wrapper);
                    break;

                case GET_FEATURE:
                    processAutoReconnect(wrapper);
                    break;
                default:
                    break;
            }

            //---- UI Update
            dispatchCallback(ConsoleCallbackMethod.onUpdateBluetoothHeadphone, new CallbackData().add(null));

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    private static void processBluetoothInquiry(CtProtocolMgrCallbackWrapper wrapper) {
        // obtain byte[] as a bluetooth address
        byte[] addr = (byte[]) wrapper.getArgument(2);
        String formattedAddress = Utils.formatMacAddress(addr);

        Log.debug("SbxAppLogic.SbxSppCommandManager", "bluetooth address " + formattedAddress);

        String name = "";
        try {
            // The name bytes are decoded as UTF-8. If decoding fails, the name stays empty.
            name = new String((byte[])  wrapper.getArgument(3), "UTF-8");
            CtUtilityLogger.logInfo("SbxAppLogic.SbxSppCommandManager", "CUSTOM name String result : " + name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        BluetoothHeadphone device = new BluetoothHeadphone(formattedAddress, name);
        // A null signal level throws on unboxing, and that is caught by the caller.
        device.setSignalLevel((Integer) wrapper.getArgument(4));
        BluetoothHeadphoneManager.Companion.updateConnectedHeadphone(formattedAddress, device);
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[processBluetoothHeadphoneGetInquiry] bluetooth name " + name + " address " + formattedAddress);
    }

    private static void processAutoReconnect(CtProtocolMgrCallbackWrapper wrapper) {
        int feature= (Integer) wrapper.getArgument(3);
        // Paging is updated only when argument 2 is 0, and only a feature value of 1 turns it on.
        if((Integer)wrapper.getArgument(2)==0){
            Log.debug("SbxAppLogic.SbxSppCommandManager", "set bluetooth headphone auto reconnect is on  " + feature);
            BluetoothHeadphoneManager.Companion.setPagingActive(feature==1);
        }
    }

    private static void processClearPairedDevices(CtProtocolMgrCallbackWrapper wrapper) {
        Boolean status = (Boolean) wrapper.getArgument(2);

        // A null status would throw on unboxing, and that is caught in
        // processBluetoothHeadphoneOp.
        if(status){
            int des=(Integer)wrapper.getArgument(3);
            // The value 0xFF means every paired device was cleared. Any other value clears the
            // single address in argument 4.
            if(des==0xFF){
                BluetoothHeadphoneManager.Companion.clearPairedHeadphones();
            }else{
                // obtain byte[] as a bluetooth address
                byte[] addr = (byte[]) wrapper.getArgument(4);
                String formattedAddress = Utils.formatMacAddress(addr);

                BluetoothHeadphoneManager.Companion.removeHeadphone(formattedAddress);
            }
        }
    }

    private static void processBluetoothDeviceState(CtProtocolMgrCallbackWrapper wrapper) {

        // obtain byte[] as a bluetooth address
        byte[] addr = (byte[]) wrapper.getArgument(3);
        String formattedAddress = Utils.formatMacAddress(addr);

        Log.debug("SbxAppLogic.SbxSppCommandManager", "bluetooth address " + formattedAddress);

        String name = "";
        try {
            name = new String((byte[]) wrapper.getArgument(4), "UTF-8");
            CtUtilityLogger.logInfo("SbxAppLogic.SbxSppCommandManager", "CUSTOM name String result : " + name);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int stateId = (Integer) wrapper.getArgument(2);
        BluetoothHeadphoneState state = BluetoothHeadphoneState.Companion.fromCode(stateId);
        // Only connecting and connected states carry a usable address and name. Every other state
        // is recorded with an empty address.
        if(state==BluetoothHeadphoneState.connecting ||state==BluetoothHeadphoneState.connected) {
            BluetoothHeadphoneManager.Companion.onConnectionStateChanged(state,formattedAddress );
            BluetoothHeadphoneManager.Companion.applyHeadphoneState(formattedAddress,name, state);
        }else
            BluetoothHeadphoneManager.Companion.onConnectionStateChanged(state,"" );

    }

    /**
     * Applies the cached speaker and subwoofer levels, or requests the audio control info when none is cached.
     */
    public static synchronized void initAudioControls() {


        int value1 = BtProtocolCacheUtils.getSpeakerLevelIndex(context, deviceAddress, deviceName);
        int value2 = BtProtocolCacheUtils.getSpeakerLevelInDb(context, deviceAddress, deviceName);
        int value3 = BtProtocolCacheUtils.getSubwooferLevelIndex(context, deviceAddress, deviceName);
        int value4 = BtProtocolCacheUtils.getSubwooferLevelInDb(context, deviceAddress, deviceName);

        Log.debug("SbxAppLogic.SbxSppCommandManager", "[value1]  " + value1);
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[value2]  " + value2);
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[value3]  " + value3);
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[value4]  " + value4);
        // The cache counts as valid when either the speaker pair or the subwoofer pair has
        // non-negative values. Otherwise the info is requested with message 68.
        if ((value1 >= 0 && value2 >= 0) || (value3 >= 0 && value4 >= 0)) {
            // Suppressing the cache write keeps applyAudioControl from saving the cached values
            // back into the cache.
            cacheSuppressed = true;
            // The second argument is true whenever the cached dB value is non-zero.
            applyAudioControl(value1, value2 != 0, AudioControlInformation.AUDIO_CTRL_TYPE.SPEAKER_LEVEL.getValue());
            applyAudioControl(value3, value4 != 0, AudioControlInformation.AUDIO_CTRL_TYPE.SUBWOOFER_LEVEL.getValue());
            cacheSuppressed = false;
            Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioCtrlCallback]");
        } else if (handler != null) {
            handler.removeMessages(68);
            handler.sendEmptyMessage(68);
            Log.debug("SbxAppLogic.SbxSppCommandManager", "[MSG_GET_AUDIO_CTRL_INFO]");

        }
    }

    public static synchronized void cancelFirmwareSend() {

        if (handler != null) {
            // All pending transfer messages 36, 37 and 38 are dropped first, so the single 38 sent
            // afterwards is the last transfer message in the queue.
            handler.removeMessages(36);
            handler.removeMessages(37);
            handler.removeMessages(38);
            handler.sendEmptyMessage(38);
            // The sender state and audioInfoFlag are reset only when a handler exists. Without
            // one, the cancel does nothing at all.
            FileSender.reset();
            audioInfoFlag = false;
            Log.debug("SbxAppLogic.SbxSppCommandManager", "[sendFirmwareCancel] cancel.");
        }
    }


    public static synchronized boolean isVersionInRange() {
        boolean isArmWithinRange = false;
        // Both bounds are exclusive, so only ids 1 to 12857 (0x323a is 12858) count as in range,
        // and 0 or a negative id never does.
        isArmWithinRange = ((connectAttemptId > 0 && connectAttemptId < 0x323a));
        return isArmWithinRange;
    }

    /**
     *
     * @param step
     * @param type
     * @param delay
     */
    public static synchronized void setCalibrationDelay(int step, int type, int delay) {
        Object[] obj;
        if (handler != null) {

            obj = new Object[3]; obj[0] = step; obj[1] = type; obj[2] = delay;
            // In connection state 3 on a Sonic Carrier address, each request is sent 500 ms later
            // with no queue reordering.
            if (connectionState == 3
                    && DeviceUtils.isSonicCarrier(deviceAddress)) {
                handler.sendMessageDelayed(handler.obtainMessage(89, obj), 500);
            } else {
                // When a delay request is already queued, this one is appended behind it so the
                // order is kept. A GET_DELAY read (90) is queued after it only when a read is
                // already pending.
                if (handler.hasMessages(89)) {
                    handler.sendMessage(handler.obtainMessage(89, obj));

                    if (handler.hasMessages(90)) {
                        obj = new Object[2]; obj[0] = SpeakerCalibration.OPERATIONS.GET_DELAY.getCode(); obj[1] = type;
                        handler.sendMessage(handler.obtainMessage(90, obj));
                    }
                } else {
                    // With nothing pending, the request jumps to the front of the queue.
                    handler.sendMessageAtFrontOfQueue(handler.obtainMessage(89, obj));
                }
            }
        }
    }

    // Stores a calibration level (GET_LEVEL) or delay for the given speaker channel.
    private static void storeCalibrationValue(int type, int speakerId, int value) {

        if (type == SpeakerCalibration.OPERATIONS.GET_LEVEL.getCode()) {
            // The level value is halved before it is stored as a float, so 7 is stored as 3.5,
            // assuming Utils.half divides by two.
            float calValue = Utils.half((double) value);

            // Speaker id 3 is the subwoofer slot. Ids outside 0 to 9 are silently dropped.
            switch (speakerId) {
                case 0:
                    device.frontLeftLevel = calValue;
                    break;

                case 1:
                    device.frontRightLevel = calValue;
                    break;

                case 2:
                    device.frontCenterLevel = calValue;
                    break;

                case 3:
                    device.subwooferLevel = calValue;
                    break;

                case 4:
                    device.rearLeftLevel = calValue;
                    break;

                case 5:
                    device.rearRightLevel = calValue;
                    break;

                case 6:
                    device.sideLeftLevel = calValue;
                    break;

                case 7:
                    device.sideRightLevel = calValue;
                    break;

                case 8:
                    device.topLeftLevel = calValue;
                    break;

                case 9:
                    device.topRightLevel = calValue;
                    break;
            }

        } else {
            // Any operation other than GET_LEVEL is treated as a delay and stored unscaled.
            switch (speakerId) {
                case 0:
                    device.frontLeftDelay = value;
                    break;

                case 1:
                    device.frontRightDelay = value;
                    break;

                case 2:
                    device.frontCenterDelay = value;
                    break;

                case 3:
                    device.subwooferDelay = value;
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "CALIBRATION_DELAY_SUBWOOFER " + device.subwooferDelay);
                    break;

                case 4:
                    device.calibrationDelay4 = value;
                    break;

                case 5:
                    device.calibrationDelay5 = value;
                    break;

                case 6:
                    device.sideLeftDelay = value;
                    break;

                case 7:
                    device.sideRightDelay = value;
                    break;

                case 8:
                    device.topLeftDelay = value;
                    break;

                case 9:
                    device.topRightDelay = value;
                    break;
            }
        }

    }

    // AudioPreset.TYPES codes of the two voice effect channels
    private static final int VOICEFX_FOR_RECORDING = 0x01;
    private static final int VOICEFX_FOR_MEGAPHONE = 0x02;

    private static native byte[] getActiveProfileMega();

    private static native byte[] getProfileInfoRec();

    private static native byte[] getActiveProfileRec();

    private static native int getFileTransferMaxDataSize();

    private static native byte[] getFileDataBlk(byte[] data, int len, boolean isLastBlock);

    private static native byte[] getDeviceFwString();

    private static byte[] getFwInfo(int infoType) {
        return frame(0x07, 0x07, infoType);
    }

    private static native byte[] getBatteryLevelSupport();

    private static native byte[] getBatteryStatusSupport();

    private static byte[] getGeneralInfo() {
        return frame(0x07, 0x10);
    }

    private static native byte[] getBatteryLevel();

    private static native byte[] getBatteryStatus();

    private static byte[] getMaxPayloadSize() {
        return frame(0x03);
    }

    private static byte[] getAudioLvl(int type) {
        return frame(0x23, type);
    }

    private static native byte[] getVoicePromptCtrl();

    private static byte[] getHwBtnSupport() {
        return frame(0x26, HardwareButton.OPERATIONS.HW_SUPPORT.getCode());
    }

    private static native byte[] getHwBtnStatusSupport();

    private static byte[] hwBtnEnabled() {
        return frame(0x26, HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE.getCode());
    }

    private static native byte[] getBtAutoConnect();

    private static byte[] getHwBtn() {
        return frame(0x26, HardwareButton.OPERATIONS.HW_BTN_GET.getCode());
    }


    /**
     * Converts speaker-addon protocol replies into device state and onUpdateAddons callbacks.
     * Argument 1 holds the operation, and the arguments from 2 on depend on it. Nothing is done
     * when the connection check fails.
     */
    private static void handleSpeakerAddonsCallback(CtProtocolMgrCallbackWrapper callback) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback]");

        if (!checkConnectionValid()) {
            return;
        }

        Bundle data = new Bundle();

        SpeakerAddons.OPERATIONS operation = (SpeakerAddons.OPERATIONS) callback.getArgument(1);
        switch (operation) {

            case GET_SPEAKER_ADDONS_LIST: {
                ArrayList<SpeakerAddons> _speakerAddons = (ArrayList<SpeakerAddons>) callback.getArgument(2);

                // The list is rebuilt under its own lock so readers synchronized on it never see
                // it half-cleared; null entries from the reply are skipped.
                synchronized (device.speakerAddons) {
                    device.speakerAddons.clear();
                    SpeakerAddons temp = null;
                    for (int i = 0; i < _speakerAddons.size(); i++) {
                        temp = _speakerAddons.get(i);
                        if (temp != null) {
                            device.speakerAddons.add(temp);
                        }
                    }
                }

                // Kind 0 means the addon list was refreshed, and listeners read the new list from
                // the device.
                dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData().add(0).add(0).add(0).add(null));
                break;
            }

            // The incoming addon is read for its appId inside the loop, so a reply with a null
            // addon fails only when the stored list holds a non-null entry.
            case GET_SPEAKER_ADDONS: {
                SpeakerAddons.TYPES type = (SpeakerAddons.TYPES) callback.getArgument(2);
                SpeakerAddons _speakerAddon = (SpeakerAddons) callback.getArgument(3);

                synchronized (device.speakerAddons) {
                    SpeakerAddons temp = null;
                    for (int i = 0; i < device.speakerAddons.size(); i++) {
                        temp = device.speakerAddons.get(i);
                        if (temp != null) {
                            // Only the first stored addon with a matching appId is updated, and
                            // the break then leaves the loop; if none matches, no callback is
                            // dispatched.
                            if (temp.appId == _speakerAddon.appId) {

                                // A manifest reply replaces only the manifest, while a packed-file
                                // reply replaces both the packed data and the manifest; each is
                                // announced with its own kind, 1 or 2.
                                if (type == SpeakerAddons.TYPES.MANIFEST) {
                                    // manifest
                                    temp.manifest = _speakerAddon.manifest;

                                    dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                                            new CallbackData().add(1)
                                                    .add(0).add(0).add(null));

                                } else if (type == SpeakerAddons.TYPES.PACKED_FILE) {
                                    // file
                                    temp.packedData = _speakerAddon.packedData;
                                    temp.manifest = _speakerAddon.manifest;

                                    dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                                            new CallbackData().add(2)
                                                    .add(0).add(0).add(null));
                                }

                                break;
                            }
                        }
                    }
                }
                break;
            }

            case INSTALL_SPEAKER_ADDONS: {
                // Any install reply clears the pending-ack flag, whatever its status, before the
                // status is examined.
                awaitingAck = false;
                int status = (Integer) callback.getArgument(2);

                Log.debug("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback] INSTALL_SPEAKER_ADDONS status - " + String.format("0x%02X", status));

                // Install status codes are grouped into result kinds 6, 7 and 8 for
                // onUpdateAddons, and the raw status travels as the second value so listeners can
                // tell codes apart.
                switch (status) {
                    case 0x9A:
                    case 0x9D:
                        dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                                new CallbackData().add(6).add(status).add(0).add(null));
                        break;

                    case 0x9B:
                    case 0x9C:
                    case 0x94:
                        dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                                new CallbackData().add(7).add(status).add(0).add(null));
                        break;

                    case 0x95:
                    case 0x96:
                        dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                                new CallbackData().add(8).add(status).add(0).add(null));
                        break;

                    // Any other status above 0x90 is reported as kind 8, the same as 0x95 and
                    // 0x96; a status of 0x90 or below dispatches nothing.
                    default:
                        if (status > 0x90) {
                            dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                                    new CallbackData().add(8).add(status).add(0).add(null));
                        }
                        break;
                }
                break;
            }

            case GET_SPEAKER_ADDONS_MEM_INFO: {

                int usedSize = (Integer) callback.getArgument(2);
                int maxMemorySize = (Integer) callback.getArgument(3);

                // Stores used and maximum memory on the device before dispatching, so listeners
                // that read the device see the same numbers as the callback, which sends them as
                // kind 3.
                device.addonsUsedSize = usedSize;
                device.addonsMaxMemorySize = maxMemorySize;

                dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData().add(3)
                                .add(usedSize).add(maxMemorySize).add(null));
                break;
            }

            case POST_SPEAKER_ADDONS_DATA: {
                int packSequence = (Integer) callback.getArgument(2);
                int packNumber = (Integer) callback.getArgument(3);
                int appId = (Integer) callback.getArgument(4);
                int actionId = (Integer) callback.getArgument(5);
                byte[] message = (byte[]) callback.getArgument(6);

                // Post-data replies go to their own callback method and keep all five reply
                // fields, including the raw message bytes.
                dispatchCallback(ConsoleCallbackMethod.onUpdateAddonsPostData,
                        new CallbackData().add(packSequence).add(packNumber).add(appId).add(actionId).add(message));

                break;
            }

            case GET_ACTIVE_SPEAKER_ADDONS: {
                int id = (Integer) callback.getArgument(2);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback] active addon id - " + id);

                // The active addon id is reported as kind 4 and the status mask below as kind 5;
                // both are stored on the device before the callback.
                device.activeAddonId = id;
                dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData().add(4)
                                .add(id).add(0).add(null));
                break;
            }

            case GET_SPEAKER_ADDONS_STATUS: {
                int statusMask = (Integer) callback.getArgument(2);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback] active addon statusMask - " + statusMask);

                device.addonsStatusMask = statusMask;
                dispatchCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData().add(5)
                                .add(statusMask).add(0).add(null));
                break;
            }

            default: {
                Log.verbose("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback] - Unknown Speaker Addons Operation in callback: " + operation.name());
                break;
            }
        }
    }

    /**
     * Clears any pending message 58 first, so the cancel message with argument 3 is not queued
     * behind an earlier request. The installing flag is cleared only when a handler exists.
     */
    public static synchronized void cancelSpeakerAddonsInstall() {
        if (handler != null) {
            handler.removeMessages(58);
            handler.sendMessage(handler.obtainMessage(58, 3, 0));
            addonsInstalling = false;
            Log.debug("SbxAppLogic.SbxSppCommandManager", "[installSpeakerAddonsCancel] cancel.");
        }
    }

    /***
     * Queues a SET_VIRTUALIZATION_MODE command.
     *
     * @param value the virtualization mode
     */
    public static synchronized void setVirtualizationMode(int value) {
        // Does nothing when no handler is set; the request is not kept for later.
        if (handler != null) {
            // The message carries the DTS operation code followed by the mode value, in that
            // order.
            Object[] params = new Object[]{DtsControl.OPERATIONS.SET_VIRTUALIZATION_MODE.getCode(), value};
            handler.sendMessage(handler.obtainMessage(250, params));
        }
    }

    // Each addon id has its own message, so only the latest request per addon stays queued
    public static synchronized void postAddonMessage(int actionId, int addonId) {
        if (handler != null) {
            Object[] params = new Object[]{actionId, addonId};

            // Addon ids 0-3 map to messages 204-207 and ids 6-9 to 208-211, so an id of 7 replaces
            // any pending 209 before queueing a new one.
            switch (addonId) {
                case 0:
                    handler.removeMessages(204);
                    handler.sendMessage(handler.obtainMessage(204, params));
                    break;

                case 1:
                    handler.removeMessages(205);
                    handler.sendMessage(handler.obtainMessage(205, params));
                    break;

                case 2:
                    handler.removeMessages(206);
                    handler.sendMessage(handler.obtainMessage(206, params));
                    break;

                case 3:
                    handler.removeMessages(207);
                    handler.sendMessage(handler.obtainMessage(207, params));
                    break;

                // Addon ids 4 and 5 are dropped here: nothing is queued for them, not even the
                // generic message.
                case 4:
                case 5:
                    break;

                case 6:
                    handler.removeMessages(208);
                    handler.sendMessage(handler.obtainMessage(208, params));
                    break;

                case 7:
                    handler.removeMessages(209);
                    handler.sendMessage(handler.obtainMessage(209, params));
                    break;

                case 8:
                    handler.removeMessages(210);
                    handler.sendMessage(handler.obtainMessage(210, params));
                    break;

                case 9:
                    handler.removeMessages(211);
                    handler.sendMessage(handler.obtainMessage(211, params));
                    break;

                // Ids outside 0-9 share message 88 and are not de-duplicated, so repeated requests
                // for such ids all stay queued.
                default:
                    handler.sendMessage(handler.obtainMessage(88, params));
                    break;
            }
        }
    }

    public static int initialIndex = 0;
    public static int levelCount = 3;
    public static int stepSize = 1;
    public static int startOffset = 0;
    public static int channelCount = 2;
    public static int maxCount = 3;
    public static int minCount = 2;
    public static boolean playbackFolderNameValid;
    public static boolean playbackFileInfoValid;
    public static boolean recordFolderNameValid;
    public static boolean recordFileInfoValid;

    /**
     * Handles device-mode responses. Argument 1 is the operation code, and the arguments from
     * index 2 onward depend on that code. Each branch updates device and, for most operations,
     * notifies listeners through dispatchCallback.
     */
    private static void onDeviceModeCallback(CtProtocolMgrCallbackWrapper item) {
        int i;
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback]");

        // Nothing is read or updated while the connection check fails, so responses that arrive
        // late after a disconnect are dropped.
        if (checkConnectionValid()) {
            new Bundle();

            DeviceMode.OPERATIONS opCode =
                    (DeviceMode.OPERATIONS) item.getArgument(1);

            switch (opCode) {
                case GET_DEVICE_MODE: {

                    DeviceMode.MODES deviceMode;
                    int deviceModeList;
                    int deviceModeIdx;

                    deviceMode = (DeviceMode.MODES) item.getArgument(2);
                    deviceModeList = (Integer) item.getArgument(3);
                    deviceModeIdx = (Integer) item.getArgument(4);

                    Log.debug("SbxAppLogic.SbxSppCommandManager", " activeDeviceMode " + deviceMode + " index : " + deviceModeIdx);

                    // Maps the protocol enum to the app's numeric mode codes. For example,
                    // SD_PLAYBACK becomes 1 and HDMI_PLAYBACK becomes 23. Any mode not listed
                    // falls through to 28, the same code as WIFI_PLAYBACK.
                    switch (deviceMode) {
                        case BLUETOOTH:
                            device.activeDeviceMode = 0;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case SD_PLAYBACK:
                            device.activeDeviceMode = 1;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case SD_PLAYBACK_RECORDING:
                            device.activeDeviceMode = 10;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case AUX_PLAYBACK:
                            device.activeDeviceMode = 3;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case HDMI_PLAYBACK:
                            device.activeDeviceMode = 23;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case RCA_PLAYBACK:
                            device.activeDeviceMode = 24;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case OPTICAL_PLAYBACK:
                            device.activeDeviceMode = 25;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case OTT_PLAYBACK:
                            device.activeDeviceMode = 26;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case USB_FLASH_DRIVE_PLAYBACK:
                            device.activeDeviceMode = 2;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            // Only USB flash drive playback sets up the music manager when it
                            // becomes the active mode.
                            MusicListHelperAvenger.initMusicManager();
                            break;
                        case HDMI_ARC_PLAYBACK:
                            device.activeDeviceMode = 27;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case WIFI_PLAYBACK:
                            device.activeDeviceMode = 28;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case COMPUTER_PLAYBACK:
                            device.activeDeviceMode = 5;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        default:
                            device.activeDeviceMode = 28;
                            device.activeDeviceModeIndex = deviceModeIdx;
                            break;
                    }

                    // The mode list mask is stored exactly as the device sent it and passed on
                    // unchanged in the callback below.
                    device.deviceModeListMask = deviceModeList;

                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback] active device mode - " + deviceMode);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback] device mode list mask - " + deviceModeList);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "HmDevice.ACTIVE_DEVICE_MODE " + device.activeDeviceMode + " mDevice.ACTIVE_DEVICE_MODE_INDEX " + device.activeDeviceModeIndex);

                    // On a Sonic Carrier device, message 137 is scheduled 5 seconds out whenever
                    // the device enters OTT or leaves it, because mLastDeviceMode is compared as
                    // well as the new mode. Any pending 137 is removed first, so quick mode
                    // changes leave only one message queued, and the retry count starts again from
                    // zero.
                    try {
                        if (DeviceUtils.isSonicCarrier(device.name)) {
                            if (deviceMode ==
                                    DeviceMode.MODES.OTT_PLAYBACK
                                    || mLastDeviceMode ==
                                    DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                                Log.debug("SbxAppLogic.SbxSppCommandManager", "active Mode " + deviceMode + " mLastDeviceMode " + mLastDeviceMode);
                                if (handler != null) {
                                    handler.removeMessages(137);
                                    handler.sendEmptyMessageDelayed(137, 5000L);
                                    ottRetryCount = 0;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mLastDeviceMode = deviceMode.getValue();
                    }

                    // Once this is set, requestRefresh stops sending its refresh request.
                    deviceModeUpdated = true;
                    dispatchCallback(ConsoleCallbackMethod.onUpdateDeviceMode,
                            new CallbackData()
                                    .add(deviceMode)
                                    .add(Integer.valueOf(deviceModeList)));
                    break;
                }
                // Rebuilds both mode lists from one support response. respDeviceModes[i] is a mode
                // value and deviceModeCount[i] is how many instances of it exist.
                case GET_DEVICE_MODE_SUPPORT: {

                    int respDeviceModeCount;
                    int[] respDeviceModes;
                    int[] respDeviceModeProperty;
                    int[] deviceModeCount;

                    respDeviceModeCount = (Integer) item.getArgument(2);
                    respDeviceModes = (int[]) item.getArgument(3);
                    respDeviceModeProperty = (int[]) item.getArgument(4);
                    deviceModeCount = (int[]) item.getArgument(5);

                    // Clearing first means a repeated support response replaces the lists instead
                    // of adding to them.
                    device.swappableDeviceModeList.clear();
                    device.deviceModeList.clear();

                    device.swappableDeviceModeCount = 0;
                    device.deviceModeCount = 0;

                    // SD and USB entries go into both the swappable list and the full list,
                    // numbered from 1. Other modes go only into the full list. For example, modes
                    // {SD, HDMI} with counts {2, 1} give the swappable list [card_sdcard_1,
                    // card_sdcard_2] and the full list [card_sdcard_1, card_sdcard_2,
                    // card_HDMI_1], with deviceModeCount = 3 and swappableDeviceModeCount = 2.
                    for (i = 0; i < respDeviceModes.length; i++) {
                        if (respDeviceModes[i] == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                device.swappableDeviceModeList.add("card_sdcard_" + (j + 1));
                                device.deviceModeList.add("card_sdcard_" + (j + 1));
                                device.swappableDeviceModeCount++;
                                device.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                device.swappableDeviceModeList.add("card_usb_" + (j + 1));
                                device.deviceModeList.add("card_usb_" + (j + 1));
                                device.swappableDeviceModeCount++;
                                device.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                device.deviceModeList.add("card_HDMI_" + (j + 1));
                                device.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                device.deviceModeList.add("card_OPTICAL_" + (j + 1));
                                device.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                device.deviceModeList.add("card_AUX_" + (j + 1));
                                device.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                // RCA, OTT, WIFI, HDMI ARC, Bluetooth and Computer entries carry
                                // no index. A count above 1 therefore adds identical names.
                                device.deviceModeList.add("card_RCA");
                                device.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                device.deviceModeList.add("card_ANDROID_TV");
                                device.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                device.deviceModeList.add("card_WIFI_AUDIO");
                                device.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                device.deviceModeList.add("card_HDMI_ARC");
                                device.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.BLUETOOTH.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                device.deviceModeList.add("card_Bluetooth");
                                device.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.COMPUTER_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                device.deviceModeList.add("card_Computer");
                                device.deviceModeCount++;
                            }
                        } else {
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "else ??? ");
                            device.deviceModeCount++;
                        }
                    }

                    for (i = 0; i < device.deviceModeList.size(); i++) {
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "device mode list " + device.deviceModeList.get(i));
                    }

                    for (i = 0; i < device.swappableDeviceModeList.size(); i++) {
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "swapable device mode list " + device.swappableDeviceModeList.get(i));
                    }
                    break;
                }
                case GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT: {

                    boolean[] customizableName;
                    int maxNameLength;
                    int maxCustomeNameCount;
                    int maxSwapableCount;
                    int customNamelength;

                    customizableName = (boolean[]) item.getArgument(2);
                    customNamelength = (Integer) item.getArgument(3);
                    maxNameLength = (Integer) item.getArgument(4);
                    maxCustomeNameCount = (Integer) item.getArgument(5);
                    maxSwapableCount = (Integer) item.getArgument(6);

                    // Element 0 of the flag array is stored as "supported" and element 1 as the
                    // flag. These lists are not cleared here, so each response appends another
                    // entry.
                    device.customNameSupportedList.add(customizableName[0]);
                    device.customNameFlagList.add(customizableName[1]);
                    device.customNameLengthList.add(customNamelength);

                    Log.debug("SbxAppLogic.SbxSppCommandManager", "customNamelength : " + customNamelength);
                    break;
                }
                case GET_DEVICE_MODE_CUSTOM_NAME: {

                    int status;
                    int counter;
                    int maxlength;
                    String customName;
                    int deviceMode;
                    int deviceModeIdx;

                    status = (Integer) item.getArgument(2);
                    counter = (Integer) item.getArgument(3);
                    maxlength = (Integer) item.getArgument(4);
                    customName = (String) item.getArgument(5);
                    deviceMode = (Integer) item.getArgument(6);
                    deviceModeIdx = (Integer) item.getArgument(7);

                    // Every name response is appended, including repeats for a mode already named.
                    device.customNameList.add(customName);

                    Log.debug("SbxAppLogic.SbxSppCommandManager", "result of Custom Name : " + customName);

                    if (device != null) {
                        if (deviceMode == DeviceMode.MODES.BLUETOOTH.getValue()) {
                            device.bluetoothName = customName;
                        } else if (deviceMode == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
                            // Instance indexes 0 to 3 map to the four SD card name slots. Any
                            // other index is ignored, but it is still reported in the callback.
                            switch (deviceModeIdx) {
                                case 0:
                                    device.sdCard1Name = customName;
                                    break;
                                case 1:
                                    device.sdCard2Name = customName;
                                    break;
                                case 2:
                                    device.sdCard3Name = customName;
                                    break;
                                case 3:
                                    device.sdCard4Name = customName;
                                    break;
                                default:
                                    break;
                            }
                        } else if (deviceMode == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
                            device.aux1Name = customName;
                        } else if (deviceMode == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
                            switch (deviceModeIdx) {
                                case 0:
                                    device.hdmi1Name = customName;
                                    break;
                                case 1:
                                    device.hdmi2Name = customName;
                                    break;
                                case 2:
                                    device.hdmi3Name = customName;
                                    break;
                                case 3:
                                    device.hdmi4Name = customName;
                                    break;
                                default:
                                    break;
                            }
                        } else if (deviceMode == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
                            device.rcaName = customName;
                        } else if (deviceMode == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
                            // Optical and USB each have only two name slots, for indexes 0 and 1.
                            switch (deviceModeIdx) {
                                case 0:
                                    device.optical1Name = customName;
                                    break;
                                case 1:
                                    device.optical2Name = customName;
                                    break;
                                default:
                                    break;
                            }
                        } else if (deviceMode == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                            device.androidTvName = customName;
                        } else if (deviceMode == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue()) {
                            switch (deviceModeIdx) {
                                case 0:
                                    device.usbFlashDrive1Name = customName;
                                    break;
                                case 1:
                                    device.usbFlashDrive2Name = customName;
                                    break;
                                default:
                                    break;
                            }
                        } else if (deviceMode == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
                            device.hdmiArcName = customName;
                        } else if (deviceMode == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
                            device.wifiAudioName = customName;
                        }
                    }

                    dispatchCallback(ConsoleCallbackMethod.onUpdateDeviceModeCustomName,
                            new CallbackData().add(Integer.valueOf(deviceMode))
                                    .add(Integer.valueOf(deviceModeIdx)));
                    break;
                }
                // Applies per-mode availability masks. Only the first deviceModeCount entries of
                // both arrays are read. Bit n of availDeviceMode2[i] enables instance n + 1 of
                // mode availDeviceModes[i].
                case GET_DEVICE_MODE_AVAILABILITY: {

                    int deviceModeCount;
                    int deviceSourceSubModeIdx;
                    int[] availDeviceModes;
                    int[] availDeviceMode2;

                    deviceModeCount = (Integer) item.getArgument(2);
                    deviceSourceSubModeIdx = (Integer) item.getArgument(3);

                    availDeviceModes = (int[]) item.getArgument(4);
                    availDeviceMode2 = (int[]) item.getArgument(5);

                    for (i = 0; i < deviceModeCount; i++) {

                        if (availDeviceModes[i] == DeviceMode.MODES.BLUETOOTH.getValue()) {
                            // Single-instance modes use only bit 0, and any higher bits are
                            // ignored.
                            device.bluetoothAvailable = (availDeviceMode2[i] & 0x1) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK : " + device.sdcard1ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK : " + device.sdcard2ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK : " + device.sdcard3ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK : " + device.sdcard4ModeEnabled);
                            // Example: a mask of 0x5 enables SD cards 1 and 3 and disables cards 2
                            // and 4.
                            device.sdcard1ModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                            device.sdcard2ModeEnabled = (availDeviceMode2[i] & 0x2) != 0;
                            device.sdcard3ModeEnabled = (availDeviceMode2[i] & 0x4) != 0;
                            device.sdcard4ModeEnabled = (availDeviceMode2[i] & 0x8) != 0;
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK : " + device.sdcard1ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK : " + device.sdcard2ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK : " + device.sdcard3ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK : " + device.sdcard4ModeEnabled);
                        } else if (availDeviceModes[i] == DeviceMode.MODES.SD_PLAYBACK_RECORDING.getValue()) {
                            device.sdcardRecordModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                            Log.debug("SbxAppLogic.SbxSppCommandManager", " ENABLE_DEVICE_MODE_SDCARD_RECORD_PLAYBACK : " + device.sdcardRecordModeEnabled);
                        } else if (availDeviceModes[i] == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
                            device.aux1Available = (availDeviceMode2[i] & 0x1) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
                            device.hdmi1Available = (availDeviceMode2[i] & 0x1) != 0;
                            device.hdmi2Available = (availDeviceMode2[i] & 0x2) != 0;
                            device.hdmi3Available = (availDeviceMode2[i] & 0x4) != 0;
                            device.hdmi4Available = (availDeviceMode2[i] & 0x8) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
                            device.rcaAvailable = (availDeviceMode2[i] & 0x1) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
                            device.optical1Available = (availDeviceMode2[i] & 0x1) != 0;
                            device.optical2Available = (availDeviceMode2[i] & 0x2) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                            device.androidTvAvailable = (availDeviceMode2[i] & 0x1) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue()) {
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_USB_1_PLAYBACK : " + device.usb1ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_USB_2_PLAYBACK : " + device.usb2ModeEnabled);
                            device.usb1ModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                            device.usb2ModeEnabled = (availDeviceMode2[i] & 0x2) != 0;
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_USB_1_PLAYBACK : " + device.usb1ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_USB_2_PLAYBACK : " + device.usb2ModeEnabled);
                        } else if (availDeviceModes[i] == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
                            device.hdmiArcAvailable = (availDeviceMode2[i] & 0x1) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
                            device.wifiAudioAvailable = (availDeviceMode2[i] & 0x1) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.COMPUTER_PLAYBACK.getValue()) {
                            device.computerModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK : " + device.computerModeEnabled);
                        }
                    }

                    // Listeners get no data with this callback and must read the updated flags
                    // from the device.
                    dispatchCallback(ConsoleCallbackMethod.onUpdateDeviceModeAvailability,
                            new CallbackData());
                    break;
                }
                default:
                    Log.error("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback] - Unknown Device Mode Operation in callback: " + opCode.name());
                    break;
            }
        }
    }

    /**
     * Queues message 227 with a two-element payload: the dialog-control opcode, then the level.
     * Nothing is sent while there is no handler.
     */
    public static synchronized void sendDialogControlLevel(int level) {
        if (handler != null) {
            Object[] pairMsg = new Object[2];
            pairMsg[0] = DtsControl.OPERATIONS.SET_DIALOG_CONTROL_LEVEL.getCode();
            pairMsg[1] = level;
            handler.sendMessage(handler.obtainMessage(227, pairMsg));
        }
    }

    /**
     * Generic form of the call above. It queues message 90 with the payload [key, value].
     */
    public static synchronized void sendTwoArgMessage(int key, int value) {
        if (handler != null) {
            Object[] pairMsg = new Object[2];
            pairMsg[0] = key;
            pairMsg[1] = value;
            handler.sendMessage(handler.obtainMessage(90, pairMsg));
        }
    }

    /**
     * Handles SD playback and recording info responses. Argument 1 is the operation code and
     * argument 2 is its single value. Each case stores that value and asks the view to refresh.
     */
    private static void onSdcardPlaybackRecordInfo(CtProtocolMgrCallbackWrapper
                                                           item) {

        Log.debug("SbxAppLogic.SbxSppCommandManager", "[sdcardPlaybackRecordInfoCallback]");

        if (checkConnectionValid()) {
            new Bundle();

            SDCard.PLAYBACK_RECORD_OPERATIONS opCode =
                    (SDCard.PLAYBACK_RECORD_OPERATIONS) item.getArgument(1);

            switch (opCode) {
                case GET_PLAYBACK_FOLDER_NAME: {

                    String playFolderName = (String) item.getArgument(2);

                    device.playbackFolderName = playFolderName;

                    // A name made only of whitespace counts as invalid, but it is still stored as
                    // given.
                    if (playFolderName.trim().isEmpty()) {
                        playbackFolderNameValid = false;
                    } else {
                        playbackFolderNameValid = true;
                    }
                    dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
                    break;
                }
                case GET_PLAYBACK_FILE_INFO: {

                    String playFileInfo = (String) item.getArgument(2);
                    // The stored text has its prefix dropped, while validity is judged on the raw
                    // string.
                    device.playbackFileInfo = Utils.dropPrefix(playFileInfo);

                    playbackFileInfoValid = !playFileInfo.trim().isEmpty();
                    dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
                    break;
                }
                case GET_RECORD_PLAYBACK_FOLDER_NAME: {

                    String recordFolderName = (String) item.getArgument(2);

                    device.recordFolderName = recordFolderName;

                    recordFolderNameValid = !recordFolderName.trim().isEmpty();
                    dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
                    break;
                }
                case GET_RECORD_PLAYBACK_FILE_INFO: {

                    String playFileInfo = (String) item.getArgument(2);

                    // The split result starts as two empty strings, so any part the split does not
                    // fill stays "".
                    String[] artistTitle = new String[]{"", ""};
                    Utils.splitFirstSpace(playFileInfo, artistTitle);

                    device.recordFileArtist = artistTitle[0];
                    device.recordFileTitle = artistTitle[1];
                    recordFileInfoValid = !playFileInfo.trim().isEmpty();
                    dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
                    break;
                }
                case GET_PLAYBACK_ELAPSE_TIME: {

                    long elapsedTime = (Long) item.getArgument(2);

                    device.playbackElapsedTime = elapsedTime;

                    dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
                    break;
                }
                case GET_RECORD_ELAPSE_TIME: {

                    long recordTime = (Long) item.getArgument(2);

                    device.recordElapsedTime = recordTime;

                    dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
                    break;
                }
                case GET_RECORD_REMAINING_TIME: {

                    long recordTime = (Long) item.getArgument(2);

                    device.recordRemainingTime = recordTime;

                    dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
                    break;
                }
                case GET_PLAYBACK_MODE: {

                    SDCard.PLAYBACK_MODES playMode =
                            (SDCard.PLAYBACK_MODES) item.getArgument(2);

                    // SHUFFLE is stored as 3 and REPEAT as 0. Any other mode is stored as -1, yet
                    // playbackModeValid is still set to true below.
                    switch (playMode) {
                        case SHUFFLE:
                            device.playbackMode = 3;
                            break;
                        case REPEAT:
                            device.playbackMode = 0;
                            break;
                        default:
                            Log.error("SbxAppLogic.SbxSppCommandManager","sdcardPlaybackRecordInfoCallback() - Unknown Playback Mode in callback: " + playMode);
                            device.playbackMode = -1;
                            break;
                    }
                    playbackModeValid = true;
                    dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
                    break;
                }
                default:
                    Log.error("SbxAppLogic.SbxSppCommandManager", "[sdcardPlaybackRecordInfoCallback] - Unknown Operation in callback: " + opCode.name());
                    break;
            }
        }
    }

    /**
     * Sends refresh message 66 only until the first device-mode response arrives. Removing the
     * pending 66 and then posting it at the front of the queue keeps a single copy that runs next.
     * The method returns whether the request was sent.
     */
    public static synchronized boolean requestRefresh() {
        if (handler != null && !deviceModeUpdated) {
            handler.removeMessages(66);
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(66, null));
            // restoreMaxPls also runs when message 7 is still queued or when deviceVersion is 16
            // or lower.
            if (handler.hasMessages(7) ||
                    deviceVersion <= 16) {
                restoreMaxPls();
            }
            return true;
        }
        return false;
    }

	
	/**
	 * Stores the reported max payload size in deviceVersion, applies it to protocolMgr and, unless
	 * cacheSuppressed, caches it under the device's cache keys. protocolMgr, context and device
	 * must be set before this runs or it throws NullPointerException.
	 */
	private static void maxPlsCallback(int maxPls)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "maxPlsCallback in thread - " + Thread.currentThread().getId() + ", maxPls - " + maxPls);
		deviceVersion = maxPls;
		theProtocolMgr.setMaxPayloadSize(deviceVersion);
		
		if (!cacheSuppressed)
			BtProtocolCacheUtils.setEncodeMaxPayloadSize(context, device.cacheDeviceKey, device.cacheProtocolKey, deviceVersion);
	}
	
	private static native byte[] releaseControl();
	
	private static void requestControlCallback(boolean success)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "requestControlCallback in thread - " + Thread.currentThread().getId() + ", granted - " + success);
		
		// Sets the flag to true whatever success is; a refused request still marks control as
		// granted.
		controlGranted = true;
	}
	
	private static byte[] resetFactoryDefault() {
		return frame(0x9B, 0);
	}
	
	public static synchronized boolean isDeviceModeAvailable()
	{
		boolean result = false;
		if (handler != null)
		{
			Log.debug("SbxAppLogic.SbxSppCommandManager", "getDeviceModeAvalability");
			// Removing any queued 99 first keeps at most one such request pending, so repeated
			// calls collapse into one send.
			handler.removeMessages(99);
			handler.sendEmptyMessage(99);
			
			// Re-applies the max payload size when a message 7 is still queued or deviceVersion is
			// 16 or less. deviceVersion starts at 0, so before any maxPlsCallback this branch
			// always runs.
			if (handler.hasMessages(7)
				|| deviceVersion <= 16)
			{
				restoreMaxPls();
			}
			
			// True only means the request was queued, not that any mode is available.
			result = true;
		}
		return result;
	}
	
	public static synchronized void setDynamicRangeScaleFactor(int scaleFactor)
	{
		if (handler != null)
		{
			// Slot 0 carries the DTS operation code and slot 1 the scale factor; the message 232
			// handler depends on this order.
			Object[] obj = new Object[]{DtsControl.OPERATIONS.SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR.getCode(), scaleFactor};
			handler.sendMessage(handler.obtainMessage(232, obj));
		}
	}
	
	public static synchronized void setParamPair(int param1, int param2)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{param1, param2};
			// Only the newest pair is kept: a queued 105 is dropped before the new one is posted,
			// so quick repeated calls send just the last values.
			handler.removeMessages(105);
			handler.sendMessage(handler.obtainMessage(105, obj));
		}
	}

	private static void handleSdcardMemoryCallback(CtProtocolMgrCallbackWrapper wrapper)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "[sdcardMemoryInfoCallback]");
		
		// Replies that arrive after the connection stops being valid are ignored, so device fields
		// keep their last values.
		if (checkConnectionValid())
		{
			Bundle eventBundle = new Bundle();
			// Argument 1 is the operation; for GET_MEMORY_INFO arguments 2 and 3 must be Long, or
			// the casts throw ClassCastException.
			SDCard.MEMORY_OPERATIONS opt = (SDCard.MEMORY_OPERATIONS)wrapper.getArgument(1);
			switch (opt)
			{
				case GET_MEMORY_INFO:
					long totalCapacity = (Long)wrapper.getArgument(2);
					long remainingCapacity = (Long)wrapper.getArgument(3);
					
					device.sdCardTotalCapacity = totalCapacity;
					device.sdCardRemainingCapacity = remainingCapacity;
					
					dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
					break;
				
				default:
					Log.error("SbxAppLogic.SbxSppCommandManager", "[sdcardMemoryInfoCallback] - Unknown Operation in callback: " + opt.name());
					break;
			}
		}
	}

	private static void handleVoicePreviewCallback(CtProtocolMgrCallbackWrapper wrapper)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "[voicePreviewCallback]");
		
		if (checkConnectionValid())
		{
			Bundle eventBundle = new Bundle();
			VoicePreview.OPERATIONS opt = (VoicePreview.OPERATIONS)wrapper.getArgument(1);
			switch (opt)
			{
				case GET_VOICE_PREVIEW_ENABLE_STATE:
					VoicePreview.TYPE type = (VoicePreview.TYPE)wrapper.getArgument(2);
					
					VoicePreview.STATE state = (VoicePreview.STATE)wrapper.getArgument(3);
					
					// Only the recording and megaphone preview types are stored; other types are
					// logged and no update is dispatched.
					switch (type)
					{
						case VOICEFX_FOR_RECORDING:
							device.recordingVoicePreviewState = state.getCode();
							dispatchCallback(ConsoleCallbackMethod.onUpdateSettings, null);
							break;
						case VOICEFX_FOR_MEGAPHONE:
							device.megaphoneVoicePreviewState = state.getCode();
							dispatchCallback(ConsoleCallbackMethod.onUpdateSettings, null);
							break;
						default:
							Log.error("SbxAppLogic.SbxSppCommandManager", "[voicePreviewCallback] - Unknown Type in callback: " + type.name());
							break;
					}
					break;
				
				default:
					Log.error("SbxAppLogic.SbxSppCommandManager", "[voicePreviewCallback] - Unknown Operation in callback: " + opt.name());
					break;
			}
		}
	}
	
	public static synchronized void setOption(int option)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{option};
			handler.removeMessages(138);
			handler.sendMessage(handler.obtainMessage(138, obj));
		}
	}
	
	public static synchronized void setOptionPair(int option, int value)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{option, value};
			// Unlike setOption this does not remove earlier 114 messages, so every call is sent in
			// order.
			handler.sendMessage(handler.obtainMessage(114, obj));
		}
	}

	private static void handleAudioPresetCallback(CtProtocolMgrCallbackWrapper wrapper)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioPresetCallback]");
		
		if (checkConnectionValid())
		{
			Bundle eventBundle = new Bundle();
			AudioPreset.OPERATIONS opt = (AudioPreset.OPERATIONS)wrapper.getArgument(1);
			switch (opt)
			{
				case GET_ACTIVE_PRESET:
					AudioPreset.TYPES type = (AudioPreset.TYPES)wrapper.getArgument(2);
					
					AudioPreset.PRESETS presets = (AudioPreset.PRESETS)wrapper.getArgument(3);
					
					switch (type)
					{
						case VOICEFX_FOR_RECORDING:
							device.recordingVoiceFxPreset = presets.getValue();
							dispatchCallback(ConsoleCallbackMethod.onUpdateSelection, null);
							break;
						case VOICEFX_FOR_MEGAPHONE:
							device.megaphoneVoiceFxPreset = presets.getValue();
							dispatchCallback(ConsoleCallbackMethod.onUpdateSelection, null);
							break;
						default:
							Log.error("SbxAppLogic.SbxSppCommandManager", "[audioPresetCallback] - Unknown Type in callback: " + type.name());
							break;
					}
					break;
				
				// The supported-preset reply is accepted without being stored or dispatched.
				case GET_SUPPORTED_PRESETS:
					break;
				
				default:
					Log.error("SbxAppLogic.SbxSppCommandManager", "[audioPresetCallback] - Unknown Operation in callback: " + opt.name());
					break;
			}
		}
	}

	/**
	 * Only logs; an obsolete ack has no effect on state.
	 */
	private static void obsoleteAckCallback(int cmdId, int status)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "obsoleteAckCallback in thread - " + Thread.currentThread().getId() + ", cmdId - " + String.format("0x%02X", cmdId) + ", status - " + status);
	}
	
	private static void pendingAckCallback(int cmdId, int status, int timeToLive)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "pendingAckCallback in thread - " + Thread.currentThread().getId() + ", cmdId - " + String.format("0x%02X", cmdId) + ", status - " + status + ", wait time - " + timeToLive);
	}

	private static void profileInfoRecFirstCallback(int total, int index, int type, boolean isDefault, int subtype, boolean isAutoSave, boolean isUpdatable, int numParams, boolean isCustomizable)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "profileInfoRecFirstCallback total - " + total + ", index - " + index + ", type - " + type + ", isDefault - " + isDefault + ", subtype - " + subtype + ", isAutoSave - " + isAutoSave + ", isUpdatable - " + isUpdatable + ", numParams - " + numParams + ", isCustomizable - " + isCustomizable);
	}

	private static void profileInfoRestCallback(int index, int type, boolean isDefault, int subtype, boolean isAutoSave, boolean isUpdatable, int numParams, boolean isCustomizable)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "profileInfoRecRestCallback index - " + index + ", type - " + type + ", isDefault - " + isDefault + ", subtype - " + subtype + ", isAutoSave - " + isAutoSave + ", isUpdatable - " + isUpdatable + ", numParams - " + numParams + ", isCustomizable - " + isCustomizable);
	}

	public static synchronized void requestPlaybackMode()
	{
		if (handler != null)
		{
			handler.removeMessages(55);
			handler.sendEmptyMessage(55);
		}
	}

	public static synchronized void setValue(int value)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{value};
			handler.removeMessages(139);
			// Posted at the front of the queue, so this value goes out before any commands already
			// waiting.
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(139, obj));
			
			// Same payload-size check as isDeviceModeAvailable, run after the value has been
			// queued.
			if (handler.hasMessages(7)
				|| deviceVersion <= 16)
			{
				restoreMaxPls();
			}
		}
	}

	public static synchronized void setValuePair(int value1, int value2)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{value1, value2};
			handler.sendMessage(handler.obtainMessage(167, obj));
		}
	}

	public static synchronized void getLevel()
	{
		if (handler != null)
		{
			// The level query is sent as an audio prompt SUPPORT_AUDIO_PROMPT request under
			// message 94, after the current prompt, so the list arrives with its selection known.
			Object[] obj = new Object[]{AudioPrompt.OPERATIONS.SUPPORT_AUDIO_PROMPT.getValue()};
			handler.removeMessages(94);
			handler.sendMessage(handler.obtainMessage(94, new Object[]{AudioPrompt.OPERATIONS.GET_AUDIO_PROMPT.getValue()}));
			handler.sendMessage(handler.obtainMessage(94, obj));
		}
	}
	private static void handleMegaphoneCallback(CtProtocolMgrCallbackWrapper wrapper)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "[megaphoneCtrlCallback]");
		
		if (checkConnectionValid())
		{
			Bundle eventBundle = new Bundle();
			Megaphone.OPERATIONS opt = (Megaphone.OPERATIONS)wrapper.getArgument(1);
			switch (opt)
			{
				case GET_SHORTCUT_PRESET:
					AudioPreset.PRESETS presets = (AudioPreset.PRESETS)wrapper.getArgument(2);
					device.megaphoneShortcutPreset = presets.getValue();
					
					dispatchCallback(ConsoleCallbackMethod.onUpdateSettings, null);
					break;
				
				case QUERY_FIRMWARE_VERSION:
					// Arguments 2 to 4 must be Integer. The string is built as
					// versionLsb.versionMsb(two digits).revision, for example 1, 5, 3 gives
					// "1.05.3".
					int versionLsb = ((Integer)wrapper.getArgument(2)).intValue();
					int versionMsb = ((Integer)wrapper.getArgument(3)).intValue();
					int revision = ((Integer)wrapper.getArgument(4)).intValue();
					
					String deviceFWStr = String.format("%d.%02d.%d", versionLsb, versionMsb, revision);
					
					//set to device
					device.firmwareVersion = deviceFWStr;
					dispatchCallback(ConsoleCallbackMethod.onUpdateFirmwareInfo, null);
					break;
				
				default:
					Log.error("SbxAppLogic.SbxSppCommandManager", "[megaphoneCtrlCallback] - Unknown Operation in callback: " + opt.name());
					break;
			}
		}
	}

	public static synchronized void setLevel(int level)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{level};
			handler.removeMessages(148);
			handler.sendMessage(handler.obtainMessage(148, obj));
		}
	}

	public static synchronized void setLevelPair(int level1, int level2)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{level1, level2};
			handler.sendMessage(handler.obtainMessage(171, obj));
		}
	}

	private static void handleRelayMsgCallback(CtProtocolMgrCallbackWrapper wrapper)
	{
		Log.debug("SbxAppLogic.SbxSppCommandManager", "[relayMsgCtrlCallback]");
		
		if (checkConnectionValid())
		{
			Bundle eventBundle = new Bundle();
			RelayMsg.OPERATIONS opt = (RelayMsg.OPERATIONS)wrapper.getArgument(1);
			switch (opt)
			{
				case ACKNOWLEDGE:
					// Only clears the flag; this callback dispatches nothing for an
					// acknowledgement.
					awaitingAck = false;
					break;

				case GET_MEGAPHONE_REVERB_PROFILE:
					int enable = ((Integer)wrapper.getArgument(2)).intValue();
					int dryAmount = ((Integer)wrapper.getArgument(3)).intValue();
					int wetAmount = ((Integer)wrapper.getArgument(4)).intValue();
					int roomSize = ((Integer)wrapper.getArgument(5)).intValue();
					int panning = ((Integer)wrapper.getArgument(6)).intValue();

					// A negative enable value means the profile is not applied: stored reverb
					// settings stay as they were, yet the selection update is still dispatched.
					if (enable >= 0)
					{
						// Any non-zero enable value counts as enabled.
						device.megaphoneReverbEnabled = enable == 0?false:true;
						device.megaphoneReverbDryAmount = dryAmount;
						device.megaphoneReverbWetAmount = wetAmount;
						device.megaphoneReverbRoomSize = roomSize;
						device.megaphoneReverbPanning = panning;
					}
					
					dispatchCallback(ConsoleCallbackMethod.onUpdateSelection, null);
					break;
				
				default:
					Log.error("SbxAppLogic.SbxSppCommandManager", "[relayMsgCtrlCallback] - Unknown Operation in callback: " + opt.name());
					break;
			}
		}
	}
	public static synchronized void requestPreset()
	{
		if (handler != null)
		{
			handler.removeMessages(100);
			// Sent at the front of the queue, with any earlier 100 removed, so one preset request
			// goes out ahead of waiting commands.
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(100));
		}
	}

	public static synchronized void setPreset(int preset)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{preset};
			handler.removeMessages(151);
			handler.sendMessage(handler.obtainMessage(151, obj));
		}
	}

	public static synchronized void setPresetPair(int preset1, int preset2)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{preset1, preset2};
			handler.sendMessage(handler.obtainMessage(174, obj));
		}
	}

	public static synchronized void requestReset()
	{
		if (handler != null)
		{
			handler.removeMessages(101);

			// At the front of the queue: the reset is sent ahead of commands already queued, which
			// are still sent after it.
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(101));
		}
	}

	public static synchronized void setMode(int mode)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{mode};
			handler.removeMessages(149);
			// Front of queue with earlier 149 removed, so only the latest mode is sent, ahead of
			// other pending commands.
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(149, obj));
		}
	}

	public static synchronized void setModePair(int mode1, int mode2)
	{
		if (handler != null)
		{
			Object[] obj = new Object[]{mode1, mode2};
			// Pair setters do not remove earlier messages; every pair queued is sent.
			handler.sendMessage(handler.obtainMessage(185, obj));
		}
	}

	public static synchronized void requestDeviceModeSupport()
	{
		if (handler != null)
		{
			handler.removeMessages(95);
			// A null obj is sent, so the handler for 95 must not expect an argument array.
			handler.sendMessageAtFrontOfQueue(handler.obtainMessage(95, null));
			
			if (handler.hasMessages(7)
			    || deviceVersion <= 16)
			{
				restoreMaxPls();
			}
		}
	}

// Handles the speaker calibration, audio prompt and feature control callbacks from the protocol
// manager, and stores or restores calibration values through the preference cache.

    private static final String LOG_PREFIX = "SbxAppLogic.SbxSppCommandManager";
    private static final String KEY_CALIBRATION_SUPPORTED_MASK = "calibrationSupportedMask";
    private static final String KEY_CALIBRATION_SUB_MIN_DELAY = "calibrationSubMinDelay";
    private static final String KEY_CALIBRATION_SUB_MAX_DELAY = "calibrationSubMaxDelay";
    private static final String KEY_CALIBRATION_DELAY_STEP_SIZE = "calibrationDelayStepSize";
    private static final String KEY_CALIBRATION_MIN_DELAY = "calibrationMinDelay";
    private static final String KEY_CALIBRATION_MAX_DELAY = "calibrationMaxDelay";
    private static final String KEY_CALIBRATION_SUB_MIN_LEVEL = "calibrationsubMinLevel";
    private static final String KEY_CALIBRATION_SUB_MAX_LEVEL = "calibrationsubMaxLevel";
    private static final String KEY_CALIBRATION_LEVEL_STEP_SIZE = "calibrationLevelStepSize";
    private static final String KEY_CALIBRATION_MIN_LEVEL = "calibrationMinLevel";
    private static final String KEY_CALIBRATION_MAX_LEVEL = "calibrationMaxLevel";
    private static final String KEY_CALIBRATION_MIN_TONE_DURATION = "calibrationMinToneDuration";
    private static final String KEY_CALIBRATION_MAX_TONE_DURATION = "calibrationMaxToneDuration";
    private static final String KEY_CALIBRATION_MIN_TONE_INTERVAL = "calibrationMinToneInterval";
    private static final String KEY_CALIBRATION_MAX_TONE_INTERVAL = "calibrationMaxToneInterval";

    public static int initialValue = 0;
    public static int retryLimit = 3;
    public static int defaultCode = 65;
    public static int defaultLevel = 2;

    /**
     * Posts the latest calibration value to the handler as message 154, with the value boxed in a
     * one-element Object array. Any pending 154 message is removed first, so only the newest value
     * waits in the queue and a burst of updates collapses to the last one. If no handler is set,
     * the value is dropped silently.
     */
    public static synchronized void postCalibrationValue(int calibrationValue) {
        if (handler != null) {
            Object[] param = {calibrationValue};
            handler.removeMessages(154);
            handler.sendMessage(handler.obtainMessage(154, param));

        }
    }

    /**
     * Same pattern as postCalibrationValue, using message 155. Removing the pending message first
     * means only the most recent status is delivered.
     */
    public static synchronized void postCalibrationStatus(int calibrationStatus) {
        if (handler != null) {
            Object[] param = {calibrationStatus};
            handler.removeMessages(155);
            handler.sendMessage(handler.obtainMessage(155, param));

        }
    }

    /**
     * Same pattern, using message 160. A mode change still queued is replaced by this one, not
     * delivered after it.
     */
    public static synchronized void postCalibrationMode(int calibrationMode) {
        if (handler != null) {
            Object[] param = {calibrationMode};
            handler.removeMessages(160);
            handler.sendMessage(handler.obtainMessage(160, param));

        }
    }

    /**
     * Asks the handler for a calibration refresh with an empty message 102. Repeated requests
     * collapse into one pending message. Without a handler, nothing happens.
     */
    public static synchronized void requestCalibrationUpdate() {
        if (handler != null) {
            handler.removeMessages(102);
            handler.sendEmptyMessage(102);
        }
    }

    /**
     * Entry point for calibration discovery. A cached mask of -1 means the cache has no channel
     * mask for this device, so the device is asked for it. The reply arrives in
     * speakerCalibrationCallback case 4, which stores the mask and then continues with
     * loadCalibrationFromPreferences. With a cached mask, that step runs directly.
     */
    public static synchronized void loadCalibrationSupport() {
        int channelMask = BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_SUPPORTED_MASK);
        if (channelMask == -1) {
            // Stays true while the channel-mask request is outstanding. Case 4 clears it when the
            // reply is handled.
            deviceFlag = true;
            sendCommand84(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getCode(),
                    SpeakerCalibration.SUPPORTTYPE.CHANNELS.getCode(), 0);
        } else {
            device.CALIBRATION_CHANNEL_MASK = channelMask;
            Log.debug(LOG_PREFIX, "[get From preference ] channelMask : " + channelMask);
            loadCalibrationFromPreferences();

        }
    }

    /**
     * Applies each cached calibration range to the device. For every range whose minimum or
     * maximum is still -1, meaning not cached, it sends a support request instead. Each group is
     * checked on its own, so a partly filled cache only triggers requests for the missing groups.
     * The step sizes are not checked for -1, so a cached range with no cached step applies -1 as
     * the step.
     */
    public static synchronized void loadCalibrationFromPreferences() {

        int max_delay = BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_MAX_DELAY);
        int min_delay = BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_MIN_DELAY);
        int max_level = BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_MAX_LEVEL);
        int min_level = BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_MIN_LEVEL);
        int max_sub_delay =
                BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_SUB_MAX_DELAY);
        int min_sub_delay =
                BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_SUB_MIN_DELAY);
        int max_sub_level =
                BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_SUB_MAX_LEVEL);
        int min_sub_level =
                BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_SUB_MIN_LEVEL);

        int max_duration =
                BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_MAX_TONE_DURATION);
        int min_duration =
                BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_MIN_TONE_DURATION);
        int max_interval =
                BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_MAX_TONE_INTERVAL);
        int min_interval =
                BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_MIN_TONE_INTERVAL);
        int level_step =
                BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_LEVEL_STEP_SIZE);
        int delay_step =
                BtProtocolCacheUtils.getFirmwareInfoVerMajor(context, deviceAddress, deviceName, KEY_CALIBRATION_DELAY_STEP_SIZE);

        int channelMask = device.CALIBRATION_CHANNEL_MASK;

        // Duration and interval bounds are applied to the device as cached. Only the level groups
        // are halved.
        if (max_duration == -1 || min_duration == -1) {
            sendCommand84(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getCode(),
                    SpeakerCalibration.SUPPORTTYPE.DURATION.getCode(), 0);
        } else {
            device.calibrationMinToneDuration = min_duration;
            device.calibrationMaxToneDuration = max_duration;
            Log.debug(LOG_PREFIX, "[get From preference ] min_duration : " + min_duration);
            Log.debug(LOG_PREFIX, "[get From preference ] max_duration : " + max_duration);
        }
        if (max_interval == -1 || min_interval == -1) {
            sendCommand84(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getCode(),
                    SpeakerCalibration.SUPPORTTYPE.INTERVAL.getCode(), 0);
        } else {
            device.calibrationMinToneInterval = min_interval;
            device.calibrationMaxToneInterval = max_interval;
            Log.debug(LOG_PREFIX, "[get From preference ] min_interval : " + min_interval);
            Log.debug(LOG_PREFIX, "[get From preference ] max_interval : " + max_interval);
        }
        // The tone list is never cached, so it is requested on every load. Its reply is only
        // logged.
        sendCommand84(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getCode(),
                SpeakerCalibration.SUPPORTTYPE.TONE.getCode(), 0);
        if (max_delay == -1 || min_delay == -1) {
            // Front and subwoofer delays are requested separately. Main-channel ranges are queried
            // with the FRONT_LEFT mask, and the subwoofer ranges with the SUBWOOFER mask.
            sendCommand84(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getCode(),
                    SpeakerCalibration.SUPPORTTYPE.DELAY.getCode(),
                    (int) SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getMask());
        } else {
            device.maxDelay = max_delay;
            device.minDelay = min_delay;
            // calibrationDelayStep is shared by the main and subwoofer delay groups, so whichever
            // group is applied last sets it.
            device.calibrationDelayStep = delay_step;
            Log.debug(LOG_PREFIX, "[get From preference ]  max_delay  : " + max_delay);
            Log.debug(LOG_PREFIX, "[get From preference ]  min_delay  : " + min_delay);
            Log.debug(LOG_PREFIX, "[get From preference ]  delay_step  : " + delay_step);
        }
        if (max_level == -1 || min_level == -1) {
            sendCommand84(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getCode(),
                    SpeakerCalibration.SUPPORTTYPE.LEVEL.getCode(),
                    (int) SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getMask());
        } else {
            // The cache holds the raw level values as the device reported them. Utils.half is
            // applied only when they are copied to the device. Storing the halved value instead
            // would halve it again on the next load.
            device.maxLevel = Utils.half(max_level);
            device.minLevel = Utils.half(min_level);
            device.calibrationLevelStep = Utils.half(level_step);
            Log.debug(LOG_PREFIX, "[get From preference ] max_level : " + max_level);
            Log.debug(LOG_PREFIX, "[get From preference ] min_level : " + min_level);
            Log.debug(LOG_PREFIX, "[get From preference ] level_step  : " + level_step);
        }
        if (max_sub_delay == -1 || min_sub_delay == -1) {
            sendCommand84(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getCode(),
                    SpeakerCalibration.SUPPORTTYPE.DELAY.getCode(),
                    (int) SpeakerCalibration.CHANNELMASK.SUBWOOFER.getMask());
        } else {
            device.calibrationSubMaxDelay = max_sub_delay;
            device.calibrationSubMinDelay = min_sub_delay;
            device.calibrationDelayStep = delay_step;
            Log.debug(LOG_PREFIX, "[get From preference ]  max_sub_delay  : " + max_sub_delay);
            Log.debug(LOG_PREFIX, "[get From preference ]  min_sub_delay  : " + min_sub_delay);
            Log.debug(LOG_PREFIX, "[get From preference ]  delay_step  : " + delay_step);
        }
        if (max_sub_level == -1 || min_sub_level == -1) {
            sendCommand84(SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT.getCode(),
                    SpeakerCalibration.SUPPORTTYPE.LEVEL.getCode(),
                    (int) SpeakerCalibration.CHANNELMASK.SUBWOOFER.getMask());
        } else {
            device.calibrationSubMaxLevel = Utils.half(max_sub_level);
            device.calibrationSubMinLevel = Utils.half(min_sub_level);
            // calibrationLevelStep is shared with the main level group. When both groups come from
            // cache, this assignment is the one that remains.
            device.calibrationLevelStep = Utils.half(level_step);
            Log.debug(LOG_PREFIX, "[get From preference ]  max_sub_level  : " + max_sub_level);
            Log.debug(LOG_PREFIX, "[get From preference ]  min_sub_level  : " + min_sub_level);
            Log.debug(LOG_PREFIX, "[get From preference ] level_step  : " + level_step);
        }
    }

    /**
     * Dispatches speaker calibration replies on the operation in argument 1. The meaning of the
     * later arguments depends on that operation and, for support replies, on the support type in
     * argument 2.
     */
    private static void speakerCalibrationCallback(CtProtocolMgrCallbackWrapper wrapper) {

        Log.debug(LOG_PREFIX, "[speakerCalibrationCallback]");
        // Replies that arrive without a valid connection are dropped without updating the device
        // or notifying listeners.
        if (!checkConnectionValid()) {
            return;
        }

        Bundle eventBundle = new Bundle();
        SpeakerCalibration.OPERATIONS operations = (SpeakerCalibration.OPERATIONS) wrapper.getArgument(1);
        switch (operations) {
            case GET_LEVEL:
                int channelMask = (int) wrapper.getArgument(2);
                int level = (int) wrapper.getArgument(3);
                // The value is stored before listeners are notified, so a listener reading the
                // device in onUpdateCalibration already sees it.
                storeCalibrationValue(SpeakerCalibration.OPERATIONS.GET_LEVEL.getCode(), channelMask, level);
                if (channelMask == SpeakerCalibration.CHANNELMASK.TOP_RIGHT.getCode()) {
                    device.topRightLevelReceived = true;
                }
                Log.debug(LOG_PREFIX, "[SbxAppLogic.SbxSppCommandManager] mDevice.CALIBRATION_LEVEL "
                        + device.calibrationResultLevel);
                dispatchCallback(ConsoleCallbackMethod.onUpdateCalibration,
                        new CallbackData().add(SpeakerCalibration.OPERATIONS.GET_LEVEL.getCode()).add(channelMask));
                break;
            case GET_DELAY:
                channelMask = (int) wrapper.getArgument(2);
                int delay = (int) wrapper.getArgument(3);
                storeCalibrationValue(SpeakerCalibration.OPERATIONS.GET_DELAY.getCode(), channelMask, delay);
                if (channelMask == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode()) {
                    device.subwooferDelayReceived = true;
                }
                Log.debug(LOG_PREFIX, "delay " + delay);
                Log.debug(LOG_PREFIX, "[SbxAppLogic.SbxSppCommandManager] mDevice.CALIBRATION_DELAY "
                        + device.calibrationResultDelay);
                dispatchCallback(ConsoleCallbackMethod.onUpdateCalibration,
                        new CallbackData().add(SpeakerCalibration.OPERATIONS.GET_DELAY.getCode()).add(channelMask));
                break;
            case GET_CALIBRATION_SUPPORT:
                int supportType = (int) wrapper.getArgument(2);
                switch (supportType) {
                    // Support type 1 is the tone list, which is only logged. numberofTones must
                    // not exceed the length of tones, or the loop throws
                    // ArrayIndexOutOfBoundsException.
                    case 1:
                        int numberofTones = (int) wrapper.getArgument(3);
                        int[] tones = (int[]) wrapper.getArgument(4);
                        for (int index = 0; index < numberofTones; index++) {
                            Log.debug(LOG_PREFIX, "tone[" + index + "]:" + tones[index]);
                        }
                        break;
                    case 2:
                        // The subwoofer is told apart by an exact match on its mask. Any other
                        // mask, including a combined one, updates and caches the main-channel
                        // delay range.
                        device.calibrationDelaySupported = true;
                        int max_delay = (int) wrapper.getArgument(4);
                        int min_delay = (int) wrapper.getArgument(3);
                        int delay_step = (int) wrapper.getArgument(5);
                        int channelMaskDelay = (int) wrapper.getArgument(6);
                        int globalDelay = (int) wrapper.getArgument(7);

                        Log.debug(LOG_PREFIX, "minDelay : " + min_delay);
                        Log.debug(LOG_PREFIX, "maxDelay : " + max_delay);
                        Log.debug(LOG_PREFIX, "stepDelay : " + delay_step);
                        Log.debug(LOG_PREFIX, "channelMaskDelay : " + channelMaskDelay);
                        Log.debug(LOG_PREFIX, "globalDelay : " + globalDelay);

                        if (channelMaskDelay == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getMask()) {
                            Log.debug(LOG_PREFIX, "[SUBWOOFER] DELAY " + channelMaskDelay + " minDelay "
                                    + min_delay + " maxDelay " + max_delay);
                            device.calibrationSubMinDelay = min_delay;
                            device.calibrationSubMaxDelay = max_delay;
                            device.calibrationDelayStep = delay_step;
                            BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, min_delay, KEY_CALIBRATION_SUB_MIN_DELAY);
                            BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, max_delay, KEY_CALIBRATION_SUB_MAX_DELAY);
                            // Both branches write the same step key, so the cached delay step is
                            // whichever range replied last.
                            BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, delay_step, KEY_CALIBRATION_DELAY_STEP_SIZE);
                        } else {
                            Log.debug(LOG_PREFIX, "[NOT SUBWOOFER] DELAY " + channelMaskDelay
                                    + " minDelay " + min_delay + " maxDelay " + max_delay);
                            device.minDelay = min_delay;
                            device.maxDelay = max_delay;
                            device.calibrationDelayStep = delay_step;
                            BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, min_delay, KEY_CALIBRATION_MIN_DELAY);
                            BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, max_delay, KEY_CALIBRATION_MAX_DELAY);
                            BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, delay_step, KEY_CALIBRATION_DELAY_STEP_SIZE);
                        }
                        break;
                    case 3:
                        // Raw level values go to the cache and halved values to the device,
                        // matching what loadCalibrationFromPreferences does when it reads them
                        // back.
                        device.calibrationLevelSupported = true;
                        int max_level = (int) wrapper.getArgument(4);
                        int min_level = (int) wrapper.getArgument(3);
                        int level_step = (int) wrapper.getArgument(5);
                        int channelMaskLevel = (int) wrapper.getArgument(6);
                        int globalLevel = (int) wrapper.getArgument(7);

                        Log.debug(LOG_PREFIX, "minLevel : " + min_level);
                        Log.debug(LOG_PREFIX, "maxLevel : " + max_level);
                        Log.debug(LOG_PREFIX, "stepLevel : " + level_step);
                        Log.debug(LOG_PREFIX, "channelMaskLevel : " + channelMaskLevel);
                        Log.debug(LOG_PREFIX, "globalLevel : " + globalLevel);

                        if (channelMaskLevel == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getMask()) {
                            Log.debug(LOG_PREFIX, "[SUBWOOFER] LEVEL " + channelMaskLevel + " minLevel "
                                    + min_level + " maxLevel " + max_level);
                            device.calibrationSubMinLevel = Utils.half(min_level);
                            device.calibrationSubMaxLevel = Utils.half(max_level);
                            device.calibrationLevelStep = Utils.half(level_step);
                            BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, min_level, KEY_CALIBRATION_SUB_MIN_LEVEL);
                            BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, max_level, KEY_CALIBRATION_SUB_MAX_LEVEL);
                            BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, level_step, KEY_CALIBRATION_LEVEL_STEP_SIZE);
                        } else {
                            Log.debug(LOG_PREFIX, "[NOT SUBWOOFER] LEVEL " + channelMaskLevel
                                    + " minLevel " + min_level + " maxLevel " + max_level);
                            device.minLevel = Utils.half(min_level);
                            device.maxLevel = Utils.half(max_level);
                            device.calibrationLevelStep = Utils.half(level_step);
                            BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, min_level, KEY_CALIBRATION_MIN_LEVEL);
                            BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, max_level, KEY_CALIBRATION_MAX_LEVEL);
                            BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, level_step, KEY_CALIBRATION_LEVEL_STEP_SIZE);
                        }
                        break;
                    case 4:
                        // Reply to the channel request made by loadCalibrationSupport. The mask is
                        // cached so later connections skip this request.
                        device.calibrationChannelsSupported = true;
                        channelMask = (int) wrapper.getArgument(3);
                        device.CALIBRATION_CHANNEL_MASK = channelMask;
                        Log.debug(LOG_PREFIX, "channelMask : " + channelMask);
                        BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, channelMask, KEY_CALIBRATION_SUPPORTED_MASK);
                        // The flag is cleared before the follow-up load, so it is already false
                        // while the range requests below go out.
                        deviceFlag = false;
                        // Continues discovery with the new mask in place: cached ranges are
                        // applied and missing ones are requested.
                        loadCalibrationFromPreferences();
                        break;
                    case 5:
                        device.calibrationIntervalSupported = true;
                        int max_interval = (int) wrapper.getArgument(3);
                        int min_interval = (int) wrapper.getArgument(4);
                        // The interval step is read and logged but neither stored on the device
                        // nor cached.
                        int step_interval = (int) wrapper.getArgument(5);

                        device.calibrationMinToneInterval = min_interval;
                        device.calibrationMaxToneInterval = max_interval;

                        Log.debug(LOG_PREFIX, "minInterval : " + min_interval);
                        Log.debug(LOG_PREFIX, "maxInterval : " + max_interval);
                        Log.debug(LOG_PREFIX, "stepInterval : " + step_interval);
                        BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, min_interval, KEY_CALIBRATION_MIN_TONE_INTERVAL);
                        BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, max_interval, KEY_CALIBRATION_MAX_TONE_INTERVAL);
                        break;
                    case 6:
                        device.calibrationDurationSupported = true;
                        int max_duration = (int) wrapper.getArgument(3);
                        int min_duration = (int) wrapper.getArgument(4);
                        // Like the interval step, the duration step is only logged.
                        int step_duration = (int) wrapper.getArgument(5);

                        device.calibrationMinToneDuration = min_duration;
                        device.calibrationMaxToneDuration = max_duration;

                        Log.debug(LOG_PREFIX, "minDuration : " + min_duration);
                        Log.debug(LOG_PREFIX, "maxDuration : " + max_duration);
                        Log.debug(LOG_PREFIX, "stepDuration : " + step_duration);

                        BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, min_duration, KEY_CALIBRATION_MIN_TONE_DURATION);
                        BtProtocolCacheUtils.setFirmwareInfoVerMajorKeyed(context, deviceAddress, deviceName, max_duration, KEY_CALIBRATION_MAX_TONE_DURATION);

                        break;
                }
                break;
            case GET_MODE:
                supportType = (int) wrapper.getArgument(2);
                // For support type 2 only a level is present. For other types, argument 4 holds
                // the mode value stored on the device. Listeners receive the level either way.
                if (supportType == 2) {
                    level = (int) wrapper.getArgument(3);
                } else {
                    level = (int) wrapper.getArgument(3);
                    int calibrationSupport = (int) wrapper.getArgument(4);
                    device.calibrationModeValue = calibrationSupport;
                }
                dispatchCallback(ConsoleCallbackMethod.onUpdateCalibration,
                        new CallbackData().add(SpeakerCalibration.OPERATIONS.GET_MODE.getCode()).add(level));
                break;
        }

    }

    /**
     * Handles audio prompt replies. After every reply, including operations not listed here,
     * onUpdateSettings is dispatched with no data.
     */
    private static void audioPromptCallback(CtProtocolMgrCallbackWrapper wrapper) {

        AudioPrompt.OPERATIONS operations = (AudioPrompt.OPERATIONS) wrapper.getArgument(1);
        switch (operations) {
            case SUPPORT_AUDIO_PROMPT:
                int noOfVoicePromptMode = (int) wrapper.getArgument(2);
                Log.debug(LOG_PREFIX, "no of Voice Prompt Mode : " + noOfVoicePromptMode);
                int[] supportedModes = (int[]) wrapper.getArgument(3);
                // The list is rebuilt from scratch, so modes from an earlier reply do not remain.
                device.VOICE_PROMPT_MODES = new ArrayList<Integer>();
                for (int index = 0; index < supportedModes.length; index++) {
                    Log.debug(LOG_PREFIX, "supportedModes  :" + supportedModes[index]);
                    device.VOICE_PROMPT_MODES.add(index, supportedModes[index]);
                }
                // The count comes from argument 2, not from the array length, so the two can
                // disagree if the device reports inconsistent values.
                device.VOICE_PROMPT_MODE_COUNT = noOfVoicePromptMode;
                break;
            case GET_AUDIO_PROMPT:

                int audioPromptMode = (int) wrapper.getArgument(2);
                Log.debug(LOG_PREFIX, "Voice Prompt : " + audioPromptMode);
                device.VOICE_PROMPT_MODE = audioPromptMode;
                break;
            default:
                break;
        }
        dispatchCallback(ConsoleCallbackMethod.onUpdateSettings, null);

    }

    /**
     * Stores feature control replies on the device, then dispatches onUpdateSettings for every
     * operation.
     */
    private static void featureControlCallback(CtProtocolMgrCallbackWrapper wrapper) {

        FeatureControl.OPERATIONS operations = (FeatureControl.OPERATIONS) wrapper.getArgument(1);
        switch (operations) {
            case GET_FEATURE_CONTROL_SUPPORT:
                int featureControlSupport = (int) wrapper.getArgument(2);
                device.featureSupportMask = featureControlSupport;
                break;
            case GET_FEATURE_CTL_STATUS_ONLY:

                int featureCTlSbxStatus = (int) wrapper.getArgument(2);
                device.featureControlStatusOnly = featureCTlSbxStatus;
                break;
            case GET_FEATURE_CTL_SET_ONLY:

                int featureCTlSetOnly = (int) wrapper.getArgument(2);
                device.featureControlSetOnly = featureCTlSetOnly;
                break;
            case GET_FEATURE_CTL:

                int featureControl = (int) wrapper.getArgument(2);
                device.featureEnableMask = featureControl;
                break;
            case QUERY_FEATURE_CTL_INFO:

                int featureCtlInfo = (int) wrapper.getArgument(2);
                device.featureControlInfo = featureCtlInfo;
                Log.debug(LOG_PREFIX, "QUERY_FEATURE_CTL_INFO : ");
                break;
            case GET_FEATURE_ADDITIONAL_PARAMETER:

                Log.debug(LOG_PREFIX, "GET_FEATURE_ADDITIONAL_PARAMETER : ");
                int featureBitPos = (int) wrapper.getArgument(2);
                // For AUTO_SLEEP, argument 3 is stored as the auto-sleep parameter. It is not
                // stored for other feature positions.
                if (featureBitPos == FeatureControl.FEATURE_ID.AUTO_SLEEP.getValue()) {
                    int paramter5 = (int) wrapper.getArgument(3);
                    device.autoSleepParameter = paramter5;
                    Log.debug(LOG_PREFIX, "GET_FEATURE_ADDITIONAL_PARAMETER : " + "feature bit pos : "
                            + featureBitPos + " info : " + paramter5);
                }

                // This check is independent of the feature check above. For these models, argument
                // 3 is also stored as the additional parameter whatever feature is reported.
                if (DeviceUtils.isKatanaOrEdge(device.model)) {
                    int paramter5 = (int) wrapper.getArgument(3);
                    device.featureAdditionalParameter = paramter5;
                }

                // A value of -1 in argument 4 means no extra parameter was sent, so the previous
                // value is kept.
                int parameter7 = (int) wrapper.getArgument(4);
                if (parameter7 != -1) {
                    device.featureExtraParameter = parameter7;
                }


                break;
            default:
                break;
        }

        dispatchCallback(ConsoleCallbackMethod.onUpdateSettings, null);
    }

    /**
     * Profile data and profile info replies are only logged and do not change device state.
     */
    private static void sbxProfileDataCallback(int fileSize) {
        Log.debug(LOG_PREFIX, "sbxProfileDataCallback" + " filesize - " + fileSize);

    }

    private static void sbxProfileInfoCallback(int profileCount, int profileNumber) {
        Log.debug(LOG_PREFIX, "sbxProfileInfoCallback" + " type - " + profileCount + ", version - "
                + profileNumber);
    }


    private static native byte[] setFileSize(int i, int i2);

    private static byte[] setHwBtn(int i, int i2) {
        return frame(0x26, HardwareButton.OPERATIONS.HW_BTN_SET.getCode(), i, i2);
    }

    private static native byte[] setActiveProfileMegaVoicePreview(int i);

    private static native byte[] setActiveProfileMega(int i);

    private static native byte[] setActiveProfileRecVoicePreview(int i);

    private static native byte[] setActiveProfileRec(int i);

    private static native byte[] setBtAutoConnect(int i);

    private static native byte[] setMalcolmParam(int[] c, int[] cId, float[] paramId, int i, int[] is);

    /**
     * A sound profile as one set-parameter frame (0x12) to the playback manager: each effect field
     * goes to the parameter of the same name, as PreferencesUtils names the fields (surround, smart
     * volume, dialog plus, crystalizer, graphic EQ and its bands).
     */
    public static byte[] soundProfileParameters(SoundProfileEffectData e) {
        MalcolmParam.MALCOLMCOMMANDID[] ids = {
                MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_ENABLE, MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_IMMERSION,
                MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_MODE, MalcolmParam.MALCOLMCOMMANDID.SVM_ENABLE,
                MalcolmParam.MALCOLMCOMMANDID.SVM_STRENGTH, MalcolmParam.MALCOLMCOMMANDID.SVM_PLUS_MODE,
                MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_ENABLE, MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_STRENGTH,
                MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_MODE, MalcolmParam.MALCOLMCOMMANDID.CRYSTALIZER_ENABLE,
                MalcolmParam.MALCOLMCOMMANDID.CRYSTALIZER_LEVEL, MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE,
                MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_PREAMP_GAIN };
        float[] fields = {
                e.bassEnabled ? 1 : 0, e.bassGain, e.trebleGain, e.echoEnabled ? 1 : 0, e.echoDelay, e.echoFeedback,
                e.chorusEnabled ? 1 : 0, e.chorusDepth, e.chorusRate, e.reverbEnabled ? 1 : 0, e.reverbMix,
                e.voiceType, e.stereoWidth };
        int bands = Math.min(e.bandGains.length, 10);
        int[] modules = new int[ids.length + bands];
        int[] commands = new int[modules.length];
        float[] values = Arrays.copyOf(fields, modules.length);
        Arrays.fill(modules, MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getCode());
        for (int i = 0; i < modules.length; i++) {
            commands[i] = (int) (i < ids.length ? ids[i].getMask()
                    : MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getMask() + i - ids.length);
            if (i >= ids.length) {
                values[i] = e.bandGains[i - ids.length];
            }
        }
        return theProtocolMgr.encodeParameterSetFloats(modules, commands, values);
    }

    private static native byte[] setVoicePromptCtrl(int i);


    private static native byte[] setTime(int millisPerSec);

    public static int STATE_NONE = 0x00;
    public static int STATE_LISTEN = 0x01;
    public static int STATE_CONNECTING = 0x02;
    public static int STATE_CONNECTED = 0x03;
    public static int FLAG_SET = 0x01;

    private static void handleButtonState(int idBtnButtonID, int idButtonState) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "handleStateForButtonID");
        switch (HardwareButton.BUTTONS.fromCode(idBtnButtonID)) {
            case ROAR:
                // the speaker reports the button on or off; the app keeps Roar's level, 4 when on
                device.ROAR = device.roarMode = device.effectMode = idButtonState != 0 ? 4 : 0;
                Log.debug("SbxAppLogic.SbxSppCommandManager", "mDevice.ROAR " + device.ROAR);
                break;
            default:
                break;
        }
    }

	private static void handleHardwareButtonCallback(CtProtocolMgrCallbackWrapper callback) {
        try {
            HardwareButton.OPERATIONS operations = (HardwareButton.OPERATIONS) callback.getArgument(1);
            switch (operations) {
                case HW_SUPPORT:
                    {
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "[hardwareButtonCallback] HW_SUPPORT");
                        int[] get_supported_btn_array = (int[]) callback.getArgument(2);
                        int get_button_counter = (Integer) callback.getArgument(3);
                        int buttonid;
                        boolean multiEnableStateBit;
                        if (device != null) {
                            device.buttonSupportList.clear();
                            for (int i = 0; i < get_button_counter; i++) {
                                buttonid   = get_supported_btn_array[i] & 0xfff;
                                // Bits 0-11 carry the button id and bit 13 flags a button with
                                // several options, so bits 12 and 13 never reach the stored id.
                                // For example 0x2005 stores id 5 and also asks the device for the
                                // options of button 5.
                                multiEnableStateBit = ((get_supported_btn_array[i] >> 13) & 1) != 0; // bit 13 marks a button with multiple options; its supported options are queried separately
                                Log.debug("SbxAppLogic.SbxSppCommandManager", "extract : " + buttonid +" multiEnableStateBit : "+ multiEnableStateBit);
                                device.buttonSupportList.add(buttonid);
                                if (multiEnableStateBit) {
                                    Log.debug("SbxAppLogic.SbxSppCommandManager", "multiEnableStateBit "+ multiEnableStateBit);
                                    sendFrontValuePair(HardwareButton.OPERATIONS.HW_BTN_SUPPORTED_OPTION.getCode(),buttonid);
                                }

                            }
                        }
                        // This line dereferences device even when the null check above skipped the
                        // list refresh, so it throws when no device is set; the catch below then
                        // swallows the error and messages 24 and 23 are never posted.
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "mDevice.buttonSupportList : "+device.buttonSupportList);
                        if (handler != null) {
                            // Any still-pending 24 is removed before a new one is posted, so
                            // repeated support replies queue at most one refresh of each kind.
                            handler.removeMessages(24);
                            handler.sendEmptyMessage(24);
                        }
                        if (handler != null) {
                            handler.removeMessages(23);
                            handler.sendEmptyMessage(23);
                        }

                        break;
                    }
                case HW_BTN_SUPPORTED_STATE:
                    {
                        // Each reply replaces both lists with fresh ones rather than appending, so
                        // only the states from the latest reply are kept.
                        buttonSupportedStates = new ArrayList<>();
                        device.BUTTON_SUPPORTED_STATE_LIST = new ArrayList<>();
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "HW_BTN_SUPPORTED_STATE");
                        int[] get_btn_supportd_satate_array = (int[]) callback.getArgument(2);
                        int i;
                        for (i = 0; i < get_btn_supportd_satate_array.length; i++) {

                            buttonSupportedStates.add(get_btn_supportd_satate_array[i]);
                            device.BUTTON_SUPPORTED_STATE_LIST.add(get_btn_supportd_satate_array[i]);
                        }
                        break;
                    }

                case HW_BTN_GET:
                    {
                        int get_button_id = (Integer) callback.getArgument(2);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "buttonID :"+get_button_id);

                        // 65535 addresses all buttons at once and carries a mask
                        if (get_button_id == 65535) {
                            long btn_mask = (Long) callback.getArgument(3);

                            device.BUTTON_MASK = btn_mask;
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "btnMask : "+btn_mask);
                        }
                        else {
                            int get_btn_state = (Integer) callback.getArgument(3);
                            handleButtonState(get_button_id, get_btn_state);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "buttonID :"+get_button_id +" button state : "+get_btn_state );
                        }
                        // The mask is narrowed to int, so any bits above bit 31 of BUTTON_MASK are
                        // lost in the UI callback. The callback fires for single-button replies
                        // too, carrying whatever mask was stored last.
                        dispatchCallback(ConsoleCallbackMethod.onUpdateHwButton, new CallbackData().add((int)device.BUTTON_MASK)); // sync up from malcolm to ui

                break;
                    }

                case HW_BTN_GET_ENABLE_STATE:
                    {
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "HW_BTN_GET_ENABLE_STATE :");
                        long btn_state = (Long) callback.getArgument(2);
                        device.BUTTON_ENABLE_STATE = btn_state; // sync up from malcolm to ui
                        // Same narrowing as for the mask: only the low 32 bits of the enable state
                        // reach the UI.
                        dispatchCallback(ConsoleCallbackMethod.onUpdateHwButtonEnable, new CallbackData().add((int)device.BUTTON_ENABLE_STATE )); // sync up from malcolm to ui
                        break;
                    }

                case HW_BTN_SUPPORTED_OPTION:
                    {
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "HW_BTN_SUPPORTED_OPTION :");
                        int get_btn_id = (Integer) callback.getArgument(2);
                        int inOption = (Integer) callback.getArgument(3);
                        int outOption = (Integer) callback.getArgument(4);
                        int[] get_option_state_array = (int[]) callback.getArgument(5);
                        // Only XFI_SUPERWIDE and NIGHT keep their option lists and trigger a
                        // follow-up query for the current option. Other ids still dispatch the
                        // update but store nothing.
                        if(get_btn_id == HardwareButton.BUTTONS.XFI_SUPERWIDE.getCode()){
                        device.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST.clear();
                        for (int i = 0; i < get_option_state_array.length; i++) {
                            device.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST.add(get_option_state_array[i]); // sync up from malcolm to ui
                        }
                            // The option list is stored before the current option is requested, so
                            // the later HW_BTN_GET_ENABLE_STATE_OPTION reply can be read against a
                            // filled list.
                            sendFrontPairAlt(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION.getCode(),get_btn_id);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", " mDevice.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST "+ device.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST);
                    } else if(get_btn_id == HardwareButton.BUTTONS.NIGHT.getCode()){
                            device.BUTTON_NIGHT_SUPPORTED_OPTION_LIST.clear();
                        for (int i = 0; i < get_option_state_array.length; i++) {
                            device.BUTTON_NIGHT_SUPPORTED_OPTION_LIST.add(get_option_state_array[i]); // sync up from malcolm to ui
                        }
                            sendFrontPairAlt(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION.getCode(),get_btn_id);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", " mDevice.BUTTON_NIGHT_SUPPORTED_OPTION_LIST "+ device.BUTTON_NIGHT_SUPPORTED_OPTION_LIST);


                    }
                        dispatchCallback(ConsoleCallbackMethod.onUpdateHWButtonMultiOption, new CallbackData().add(HardwareButton.OPERATIONS.HW_BTN_SUPPORTED_OPTION).add(get_btn_id)); // sync up from malcolm to ui

                        break;
                    }

                case HW_BTN_SET_ENABLE_STATE_OPTION: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "HW_BTN_SET_ENABLE_STATE_OPTION :");
                    break;
                }
                case HW_BTN_GET_ENABLE_STATE_OPTION: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "HW_BTN_GET_ENABLE_STATE_OPTION :");
                    int get_btn_id = (Integer) callback.getArgument(2);
                    int get_option = (Integer) callback.getArgument(3);
                    // The option reply is routed by button id to the same two buttons that asked
                    // for it in HW_BTN_SUPPORTED_OPTION. An option for any other id is only
                    // logged.
                    if(get_btn_id == HardwareButton.BUTTONS.XFI_SUPERWIDE.getCode()){
                        device.BUTTON_SUPERWIDE_OPTION = get_option;
                    }else if(get_btn_id == HardwareButton.BUTTONS.NIGHT.getCode()){
                        device.BUTTON_NIGHT_OPTION = get_option;
                    }
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "get_btn_id : "+ get_btn_id +"  get_option : "+ get_option);
                    dispatchCallback(ConsoleCallbackMethod.onUpdateHWButtonMultiOption, new CallbackData().add(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION).add(get_btn_id)); // sync up from malcolm to ui

                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Voice Prompt
     */
    private static void voicePromptCtrlCallback(int state) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "voicePromptCtrlCallback mode - " + state);

        // The mode is stored and the UI notified only while the connection check passes. A prompt
        // reply arriving after a disconnect is dropped.
        if (checkConnectionValid()) {
            device.VOICE_PROMPT_MODE = state;
            dispatchCallback(ConsoleCallbackMethod.onUpdateSettings, null);
        }
    }
    /*
     * Feature Control Spec
     */
    public static synchronized void requestFeatureControlStatus(){
        if (handler != null) {
            Object[] buff = { FeatureControl.OPERATIONS.GET_FEATURE_CONTROL_SUPPORT.getValue() };
            handler.sendMessage(handler.obtainMessage(93, buff));
        }

        if (handler != null) {
            Object[] buff = { FeatureControl.OPERATIONS.GET_FEATURE_CTL_STATUS_ONLY.getValue() };
            handler.sendMessage(handler.obtainMessage(93, buff));
        }

        if (handler != null) {
            Object[] buff = { FeatureControl.OPERATIONS.GET_FEATURE_CTL_SET_ONLY.getValue() };
            handler.sendMessage(handler.obtainMessage(93, buff));
        }

        if (handler != null) {
            Object[] buff = { FeatureControl.OPERATIONS.GET_FEATURE_CTL.getValue() };
            handler.sendMessage(handler.obtainMessage(93, buff));
        }

        if (handler != null) {
            Object[] buff = { FeatureControl.OPERATIONS.QUERY_FEATURE_CTL_INFO.getValue() };
            handler.sendMessage(handler.obtainMessage(93, buff));
        }
        if (handler != null) {
            Object[] buff = { FeatureControl.OPERATIONS.GET_FEATURE_ADDITIONAL_PARAMETER.getValue(), FeatureControl.FEATURE_ID.AUTO_SLEEP.getValue() };
            handler.sendMessage(handler.obtainMessage(93, buff));
        }

    }

    public static synchronized void requestFeatureControlSet(int idx) {

        if (handler != null) {
            Object[] buff = { idx };
            // A newer set request replaces any still-queued 161, so only the latest index is sent.
            handler.removeMessages(161);
            handler.sendMessage(handler.obtainMessage(161, buff));
        }
    }

    private static void deviceStatusCallback(CtProtocolMgrCallbackWrapper callback) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "[deviceStatusCallback]");
        try {
            int statusMask = (Integer) callback.getArgument(2);
            int noOfPairedSatelite = (Integer) callback.getArgument(3);
            int noOfPairedSubwoofer = (Integer) callback.getArgument(4);
            int stsLinkStatus = (Integer) callback.getArgument(5);
            int currentLinkingMode = (Integer) callback.getArgument(6);
            // The fields are copied only when device is set, yet the STATUS_MASK test below
            // dereferences device without that check. A null device ends in the catch without the
            // subwoofer-setup callback.
            if (device != null) {
                device.NO_OF_PAIRED_SATELLITE = noOfPairedSatelite;
                device.NO_OF_PAIRED_SUBWOOFER = noOfPairedSubwoofer;
                device.STS_LINK_STATUS = stsLinkStatus;
                device.STATUS_MASK = statusMask;
                device.CURRENT_LINKING_MODE = currentLinkingMode;
            }
            // A status mask above 3 is read as the subwoofer link being off. For example a mask of
            // 4 sets SUBWOOFER_LINK_OFF to 1, while 3 leaves it 0.
            if (device.STATUS_MASK > 3) {
                device.SUBWOOFER_LINK_OFF = 1;
            } else {
                device.SUBWOOFER_LINK_OFF = 0;
            }
            Log.debug("SbxAppLogic.SbxSppCommandManager", "noOfPairedSatelite " + noOfPairedSatelite);
            Log.debug("SbxAppLogic.SbxSppCommandManager", "noOfPairedSubwoofer " + noOfPairedSubwoofer);
            Log.debug("SbxAppLogic.SbxSppCommandManager", "stsLinkStatus " + stsLinkStatus);
            Log.debug("SbxAppLogic.SbxSppCommandManager", "status_mask " + statusMask);
            Log.debug("SbxAppLogic.SbxSppCommandManager", "currentLinkingMode " + currentLinkingMode);
            Log.debug("SbxAppLogic.SbxSppCommandManager", "SUBWOOFER_LINK_OFF " + device.SUBWOOFER_LINK_OFF);
            dispatchCallback(ConsoleCallbackMethod.onUpdateSubwooferSetup, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * DTS
     */
    public static synchronized void requestDtsControlSupport() {

        if (handler != null) {
            Object[] buff = {DtsControl.OPERATIONS.GET_DTS_CONTROL_SUPPORT.getCode() };
            handler.sendMessage(handler.obtainMessage(224, buff));
        }
    }

    public static synchronized void requestDeviceInfoOfMU(int control_id) {

        if (handler != null) {
            // A newer request replaces any pending 195, and control_id travels in arg1 rather than
            // in an object array.
            handler.removeMessages(195);
            handler.sendMessage(handler.obtainMessage(195, control_id, 0));
        }
    }

    private static void deviceInfoOfMUCallback(CtProtocolMgrCallbackWrapper callback) {


        Log.debug("SbxAppLogic.SbxSppCommandManager", "[deviceInfoOfMUCallback]");

        try {

            dispatchCallback(ConsoleCallbackMethod.onUpdateSubwooferSetup, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Dialog Control Level
     */
    public static synchronized void requestDialogControlLevel() {

        if (handler != null) {
            Object[] buff = {DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL_SUPPORT.getCode() };
            handler.sendMessage(handler.obtainMessage(229, buff));
        }

    }

    /*
     * Indication
     */
    public static synchronized void requestSetIndication(int value) {

        if (handler != null) {
            Object[] buff = { value };
            handler.sendMessage(handler.obtainMessage(172, buff));
        }
    }

    private static void indicationSupportCallback(CtProtocolMgrCallbackWrapper callback) {

        Log.debug("SbxAppLogic.SbxSppCommandManager", "[deviceInfoOfMUCallback]");
        try {
            if (device != null) {

                int get_countOfIndication = (Integer) callback.getArgument(2);
                int[] get_indication_status = (int[]) callback.getArgument(3);
                device.NUMBER_INDICATION = get_countOfIndication;
                // A count of zero never clears a flag set by an earlier reply, so
                // INDICATION_SUPPORTED stays true once any indication was reported. The list is
                // still rebuilt from the array length, not from the count.
                if (get_countOfIndication > 0) {
                    device.INDICATION_SUPPORTED = true;
                }
                device.INDICATION_SUPPORTED_LIST.clear();
                for (int i = 0; i < get_indication_status.length; i++) {

                    device.INDICATION_SUPPORTED_LIST.add(get_indication_status[i]); // sync up from malcolm to ui
                    Log.debug("SbxAppLogic.SbxSppCommandManager",
                            "mDevice.INDICATION_SUPPORTED_LIST " + device.INDICATION_SUPPORTED_LIST.get(i));
                }
                Log.debug("SbxAppLogic.SbxSppCommandManager",
                        " numberIndication : " + get_countOfIndication+ " mDevice.INDICATION_SUPPORTED : " + device.INDICATION_SUPPORTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Mute Volume
     */
    public static synchronized void requestAudioMute() {

        // 3: connected
        if (connectionState == 3) {
            if (handler != null) {
                handler.removeMessages(137);
                handler.sendMessage(handler.obtainMessage(137, null));
            }
        }
    }

    private static void audioMuteCallback(CtProtocolMgrCallbackWrapper callback) {


        Log.debug("SbxAppLogic.SbxSppCommandManager", "[audioMuteCallback]");
        try {
            if (device != null) {
                final int set_option = (Integer) callback.getArgument(2);
                int value = (Integer) callback.getArgument(3);
                Log.debug("SbxAppLogic.SbxSppCommandManager", "index : " + set_option+ " value : " + value);
                // Any nonzero value counts as muted.
                if (value == 0) {
                    device.muted = false;
                } else {
                    device.muted = true;
                }
                dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * packing param to the array for formal command
     */
    public static class PackMalcolmParam {
        private static Vector<Integer> cmdList = new Vector<Integer>();
        private static Vector<Integer> idList = new Vector<Integer>();
        private static Vector<Float> valueList = new Vector<Float>();
        private static boolean error = false;
        private static int[] retValues = new int[2];

        public static void clear() {
            cmdList.clear();
            idList.clear();
            valueList.clear();
            error = false;
        }
        public static void addGain(float gain) {
            cmdList.add(150);
            idList.add(5);
            valueList.add(gain);
        }
        public static void addEnable(boolean mTonePresenterChecked) {
            cmdList.add(150);
            idList.add(4);
            valueList.add(mTonePresenterChecked ? 1.0f : 0.0f);
        }
        public static void addBandLevels(int[] ids, float[] gains) {
            // On a length mismatch or an unknown band, error is set and nothing more is added.
            // build() then returns an empty array until clear() resets the flag.
            if (ids.length != gains.length) {
                error = true;
                return;
            }
            for (int i = 0; i < ids.length; ++i) {
                cmdList.add(150);
                // Band indices 0-9 map to ids 11-20, for example band 3 becomes id 14. Entries
                // added before a bad index remain in the lists, with cmdList one entry ahead of
                // idList.
                switch (ids[i]) {
                    case 0:
                        idList.add(11);
                        break;
                    case 1:
                        idList.add(12);
                        break;
                    case 2:
                        idList.add(13);
                        break;
                    case 3:
                        idList.add(14);
                        break;
                    case 4:
                        idList.add(15);
                        break;
                    case 5:
                        idList.add(16);
                        break;
                    case 6:
                        idList.add(17);
                        break;
                    case 7:
                        idList.add(18);
                        break;
                    case 8:
                        idList.add(19);
                        break;
                    case 9:
                        idList.add(20);
                        break;
                    default:
                        error = true;
                        return;
                }
                valueList.add(gains[i]);
            }
        }
        public static void addLevel(float level) {
            cmdList.add(150);
            idList.add(6);
            valueList.add(level);
        }
        public static void addFlag(boolean flag) {
            cmdList.add(150);
            idList.add(9);
            valueList.add(flag ? 1.0f : 0.0f);
        }
        public static void addRate (float rate){
            cmdList.add(150);
            idList.add(10);
            valueList.add(rate);

        }
        public static void addTrim (float trim){
            cmdList.add(150);
            idList.add(112);
            valueList.add(trim);

        }
        public static byte[] build() {
            byte[] ret;
            // An empty array signals a packing error, and retValues keeps its values from the
            // previous successful build.
            if (PackMalcolmParam.error)
                ret = new byte[]{};
            else {
                int[] cmds = new int[PackMalcolmParam.cmdList.size()];
                for (int i = 0; i < cmds.length; ++i)
                    cmds[i] = PackMalcolmParam.cmdList.get(i);
                int[] ids = new int[PackMalcolmParam.idList.size()];
                for (int i = 0; i < ids.length; ++i)
                    ids[i] = PackMalcolmParam.idList.get(i);
                float[] values = new float[PackMalcolmParam.valueList.size()];
                for (int i = 0; i < values.length; ++i)
                    values[i] = PackMalcolmParam.valueList.get(i);

                // retValues is filled by the call and read back through getFirstValue and
                // getSecondValue. It is shared by every build, so those values only hold until the
                // next build.
                ret = SbxSppCommandManager.setMalcolmParam(cmds, ids, values, SbxSppCommandManager.deviceVersion, PackMalcolmParam.retValues);
            }
            return ret;
        }

        public static int getFirstValue() {
            return PackMalcolmParam.retValues[0];
        }

        public static int getSecondValue() {
            return PackMalcolmParam.retValues[1];
        }

    }

    /**
     * store the File and send
     */
    public static class FileSender {
        public static File currentFile = null;
        private static int fileSize = 0;
        private static byte[] block = null;
        private static FileInputStream fileIn = null;
        private static int blkSize = 16;
        private static int readSize = 0;

        public static void reset() {
            try {
                FileSender.currentFile = null;
                FileSender.fileSize = 0;
                FileSender.block = null;
                if (FileSender.fileIn != null) {
                    FileSender.fileIn.close();
                    FileSender.fileIn = null;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        /**
         * An empty or null file is refused, and so is a device that reports -1 as its maximum data
         * size. Either way the previous state is left untouched.
         */
        public static boolean open(final File file) throws FileNotFoundException {
            boolean ret = false;
            if (file != null && file.length() > 0) {
                FileSender.blkSize = SbxSppCommandManager.getFileTransferMaxDataSize();
                Log.debug("SbxAppLogic.SbxSppCommandManager", "[FileSender] getFileTransferMaxDataSize() " + blkSize);
                if (FileSender.blkSize != -1) {
                    // The block size is capped at deviceVersion minus 2. For example a maximum of
                    // 512 with deviceVersion 300 gives 298-byte blocks.
                    if (FileSender.blkSize > SbxSppCommandManager.deviceVersion - 2)
                        FileSender.blkSize = SbxSppCommandManager.deviceVersion - 2;
                    // Any previously open stream is closed before the new one opens, which also
                    // clears the old file and block.
                    if (FileSender.fileIn != null) FileSender.reset();
                    FileSender.fileIn = new FileInputStream(file);
                    FileSender.currentFile = file;
                    // The size is cast to int, so files above 2 GB would give a wrong or negative
                    // size and hasMoreData() would report no data.
                    FileSender.fileSize = (int)file.length();
                    FileSender.block = new byte[FileSender.blkSize];
                    // reset() does not clear readSize, so it is zeroed here for the new file.
                    FileSender.readSize = 0;
                    ret = true;
                }
            }
            return ret;
        }

        public static boolean hasMoreData() {
            return FileSender.readSize < FileSender.fileSize;
        }

        public static byte[] readNextChunk() throws IOException {
            byte[] ret = null;
            if (FileSender.currentFile == null || FileSender.fileSize <= 0 || FileSender.block == null || FileSender.fileIn == null)
                return ret;
            if (hasMoreData()) {
                // A read can return fewer bytes than the block holds, so r, not the block length,
                // is passed on as the data length. The last-block flag is computed after readSize
                // is updated, so it is true exactly for the chunk that reaches fileSize.
                int r = FileSender.fileIn.read(FileSender.block);
                // At end of stream this returns null even if readSize has not reached fileSize,
                // for example when the file shrank after opening.
                if (r != -1) {
                    FileSender.readSize += r;
                    ret = SbxSppCommandManager.getFileDataBlk(FileSender.block, r, !hasMoreData());
                }
            }
            return ret;
        }
    }
}
