package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DeviceName;
import com.fennolor.lib.protocolmgr.definitions.GetRelayMessageInfo;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModifyProfile;
import com.fennolor.lib.protocolmgr.definitions.RelayMsg;
import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;
import com.fennolor.logic.sbxapplogic.ConnectedItem;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.Utils;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * SPP Manager to handle SPP transport
 * - Transmission of messages to SPP Server. multiple messages sent sequentially using Handler Queue
 * - Receiving of messages from SPP Server and sent to callbackManager
 */
public class SbxSppCommandManager {

    /**
     * These ints are public and not final, so any class can change them.
     */
    public static int stateIdle = 0;
    public static int stateActive = 1;

    public static int LEVEL_MEDIUM = 2;
    public static int MODE_ONE = 1;
    public static int FLAG_CLEAR = 0;
    public static int DEFAULT_MESSAGE_ID = 65;
    public static int CHANNEL_THIRD = 2;

    /**
     * The context is held statically until release clears it.
     */
    private static Context context =null;

    private static boolean initialized = false;

    private static CtProtocolMgr protocolMgr = null;
    private static SbxDevice device = null;

    // Handler that receives the queued command messages
    public static Handler handler;

    private static int connectionState;
    private static String deviceAddress;
    private static String deviceName;

    public static boolean connected2;

    public static boolean controlGranted;

    public static int deviceVersion;

    public static boolean deviceModeUpdated;

    public static boolean bluetoothHpEnabled;

    public static boolean ledEnabled;

    public static boolean dataStoreEnabled;

    public static boolean malcolmEnabled;
    public static boolean playbackModeValid;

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
                    device.ledMode = (int)callbackWrapper.getArgument(3);
                    Log.debug("SbxAppLogic.SbxSppCommandManager",String.valueOf(device.ledMode));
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
                    callbackData.add(device.ledMode);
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
        if (protocolMgr != null) {
            // The observer is detached before the manager is released so no callback arrives after
            // release.
            protocolMgr.deleteObserver(observer);
            protocolMgr.release();
            protocolMgr = null;
        }
        if (device != null) {
            // The device object is reset, not nulled, so the same instance remains in use after
            // release.
            device.reset();
        }

        context = null;

        System.gc();
        // initialized is cleared last, after all teardown steps have run.
        initialized = false;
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
                handler.removeMessages(70);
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
        if (DeviceUtils.isKatanaOrEdge(device.productId)) {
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
}
