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
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class SbxSppCommandManager {

    private static UUID serviceUuid = SbxSocket.SPP_UUID;


    private static boolean autoReconnect = false;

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

    private static int mTimeOutCount = 0;

    private static boolean protocolInitialized = false;

    private static int lastDeviceMode = -1;
    private static SbxDeviceManager deviceManager = null;

    private static SbxDevice device = null;


    private static ArrayList<Integer> buttonSupportedStates = null;

    // Load the native protocol library, falling back to the system library path
    static {
        // Tries the app's own library path first; if both loads fail only an error is logged, and
        // later native calls will fail.
        try {
            System.loadLibrary("sbxapplogic_ctprotocol_jni");
        } catch (UnsatisfiedLinkError e) {
            try {
                System.load("/system/lib/libsbxapplogic_ctprotocol_jni.so");
            } catch (UnsatisfiedLinkError e1) {
                Log.e("SbxAppLogic.SbxSppCommandManager",
                        "[JNI] Could not load libsbxapplogic_ctprotocol_jni.so library.");
            }
        }
    }

    private static HandlerThread handlerThread;
    public static Handler handler;

    private static SbxDevice activeDevice = null;

    private static int connectionState = 0;

    private static String connectedAddress = null;

    private static String deviceAddress = null;

    private static String deviceName = null;

    private static int connectAttemptId = -1;

    public static boolean connected2           = false;

    public static boolean controlGranted       = false;

    public static int      deviceVersion       = 0x10;

    public static int      linkingMode         = 0;

    public static int      audioMuted          = 0;

    public static boolean  eqEnabled           = false;

    public static boolean  dialogEnabled       = false;

    public static int      discreteMin         = 0;

    public static int      discreteMax         = 100;

    public static int      audioLevel          = 1;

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
    private static int timeoutMs = 0;
    private static boolean awaitingResponse = false;
    private static boolean awaitingAck = false;
    private static byte[] partialPacket = null;
    private static int partialLength = 0;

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
                if (obj.equals(protocolMgr))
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
                                    device.FIRMWARE_VERSION = firmwareNames[ firmwareID ];
                                    deviceName = device.FIRMWARE_VERSION ;
                                    Log.debug("SbxAppLogic.SbxSppCommandManager","[FIRMWARE_VER] mDevice.FIRMWARE_VERSION " + device.FIRMWARE_VERSION );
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
                                            device.ADDRESS,
                                            device.FIRMWARE_VERSION,
                                            firmwareID,
                                            device.FIRMWARE_VERSION);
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

}
