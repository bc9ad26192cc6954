package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.AudioControlInformation;
import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl;
import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphone;
import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphoneState;
import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityMath;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.Managers.BluetoothHeadphoneManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.Utils;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SbxSppCommandManager {
    /**
     * State codes are 0 idle, 1 started, 2 in progress and 3 finished. They are declared out of
     * numeric order.
     */
    public static int stateIdle = 0;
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

    // Context handling
    private static Context context = null;
    private static boolean cacheSuppressed = false;

    // Device object
    private static SbxDevice device = null;

    // Button Info
    private static ArrayList<Integer> buttonSupportedStates = null;

    public static Handler handler;
    private static int connectionState;
    private static String deviceAddress;
    private static String deviceName;
    private static int connectAttemptId;

    // Flags
    public static boolean connected2;

    // Device Info
    public static int deviceVersion;
    public static int volumeControlId;
    public static boolean eqEnabled;
    public static int minRange;
    public static int maxRange;
    public static int stepRange;
    public static String[] firmwareNames;
    public static String deviceFwString;
    public static boolean audioInfoFlag;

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

                            Object[] volInfo = new Object[]{volumeControlId, (float) volLevel};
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
        BluetoothHeadphoneManager.Companion.addHeadphone(formattedAddress, device);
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
                BluetoothHeadphoneManager.Companion.getDiscoveredHeadphones();
            }else{
                // obtain byte[] as a bluetooth address
                byte[] addr = (byte[]) wrapper.getArgument(4);
                String formattedAddress = Utils.formatMacAddress(addr);

                BluetoothHeadphoneManager.Companion.removePairedHeadphone(formattedAddress);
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
            BluetoothHeadphoneManager.Companion.updateState(state,formattedAddress );
            BluetoothHeadphoneManager.Companion.updateHeadphone(formattedAddress,name, state);
        }else
            BluetoothHeadphoneManager.Companion.updateState(state,"" );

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
                    device.calibrationLevel0 = calValue;
                    break;

                case 1:
                    device.calibrationLevel1 = calValue;
                    break;

                case 2:
                    device.calibrationLevel2 = calValue;
                    break;

                case 3:
                    device.calibrationLevelSubwoofer = calValue;
                    break;

                case 4:
                    device.calibrationLevel4 = calValue;
                    break;

                case 5:
                    device.calibrationLevel5 = calValue;
                    break;

                case 6:
                    device.calibrationLevel6 = calValue;
                    break;

                case 7:
                    device.calibrationLevel7 = calValue;
                    break;

                case 8:
                    device.calibrationLevel8 = calValue;
                    break;

                case 9:
                    device.calibrationLevel9 = calValue;
                    break;
            }

        } else {
            // Any operation other than GET_LEVEL is treated as a delay and stored unscaled.
            switch (speakerId) {
                case 0:
                    device.calibrationDelay0 = value;
                    break;

                case 1:
                    device.calibrationDelay1 = value;
                    break;

                case 2:
                    device.calibrationDelay2 = value;
                    break;

                case 3:
                    device.calibrationDelaySubwoofer = value;
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "CALIBRATION_DELAY_SUBWOOFER " + device.calibrationDelaySubwoofer);
                    break;

                case 4:
                    device.calibrationDelay4 = value;
                    break;

                case 5:
                    device.calibrationDelay5 = value;
                    break;

                case 6:
                    device.calibrationDelay6 = value;
                    break;

                case 7:
                    device.calibrationDelay7 = value;
                    break;

                case 8:
                    device.calibrationDelay8 = value;
                    break;

                case 9:
                    device.calibrationDelay9 = value;
                    break;
            }
        }

    }

    private static native byte[] getActiveProfileMega();

    private static native byte[] getProfileInfoRec();

    private static native byte[] getActiveProfileRec();

    private static native int getFileTransferMaxDataSize();

    private static native byte[] getFileDataBlk(byte[] data, int len, boolean isLastBlock);

    private static native byte[] getDeviceFwString();

    private static native byte[] getFwInfo(int infoType);

    private static native byte[] getBatteryLevelSupport();

    private static native byte[] getBatteryStatusSupport();

    private static native byte[] getGeneralInfo();

    private static native byte[] getBatteryLevel();

    private static native byte[] getBatteryStatus();

    private static native byte[] getMaxPayloadSize();

    private static native byte[] getAudioLvl(int type);

    private static native byte[] getVoicePromptCtrl();

    private static native byte[] getHwBtnSupport();

    private static native byte[] getHwBtnStatusSupport();

    private static native byte[] hwBtnEnabled();

    private static native byte[] getBtAutoConnect();

    private static native byte[] getHwBtn();
}
