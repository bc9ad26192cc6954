package com.fennolor.logic.sbxapplogic.vendor.sbx;
import android.os.Bundle;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.DeviceCallback;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.lib.protocolmgr.definitions.WifiSetup;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.WifiUtils;
import java.util.TimeZone;

/**
 * Static hub for SPP traffic. The callbacks decode protocol payloads into the shared device state
 * and notify listeners. The wait helpers block the caller until a flag is cleared or a timeout
 * expires. All state is static, so every caller shares one device and one set of wait flags.
 */
public class SbxSppCommandManager {

    public static int stateIdle = 0;
    public static int stateActive = 1;

    public static int MODE_THREE = 0x00000003;
    public static int MODE_ONE = 0x00000001;
    public static int FLAG_CLEAR = 0x00000000;
    public static int DEFAULT_MESSAGE_ID = 0x00000041;

    public static int ACTION_DISABLE = 0x00000002;
    public static int CHANNEL_THIRD = 0x00000002;

    private static CtProtocolMgr protocolMgr = null;
    private static int ottRetryCount = 0;
    private static int mTimeOutCount = 0;
    private static boolean protocolInitialized = false;

    private static SbxDeviceManager deviceManager = null;
    private static SbxDevice device = null;

    public static int linkingMode;
    public static int audioMuted;

    private static final String TAG = "SbxAppLogic.SbxSppCommandManager";
    public static boolean eqEnabled;
    public static boolean dialogEnabled;
    public static boolean audioInfoFlag;
    public static int karaokeLevel;

    public static boolean addonsInstalling;
    public static boolean malcolmEnabled;
    public static boolean spotifyEnabled;
    public static boolean deviceFlag;

    /**
     * Shared by both wait helpers. Running waitForReply and waitForAck at the same time would
     * interfere with each other's countdown.
     */
    private static int timeoutMs;
    private static boolean awaitingResponse;
    private static boolean awaitingAck;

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
                        if (dialogEnabled) {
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
     * only if the reply arrived in time. protocolInitialized is false while waiting and becomes
     * true only after a timeout.
     */
    private static  boolean waitForReply(int msTimeout)
    {
        protocolInitialized = false;
        awaitingResponse = true;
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
                    if (DeviceUtils.isKatanaOrEdge(device.productId)) continue;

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
                    byte[] encodedBytes = protocolMgr.encodeDeviceCallback(cbId, tick);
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

}
