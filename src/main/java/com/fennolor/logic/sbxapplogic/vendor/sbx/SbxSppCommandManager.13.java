package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.AudioPrompt;
import com.fennolor.lib.protocolmgr.definitions.FeatureControl;
import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.Utils;
import java.util.ArrayList;

// Handles the speaker calibration, audio prompt and feature control callbacks from the protocol
// manager, and stores or restores calibration values through the preference cache.
public class SbxSppCommandManager {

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
    public static int maxByteValue = 255;
    public static int defaultCode = 65;
    public static int stepSize = 1;
    public static int defaultLevel = 2;

    private static Context context = null;
    public static Handler handler;
    public static boolean connected = false;
    public static boolean connected2;
    public static boolean deviceFlag;

    /**
     * The currently connected device.
     */
    private static SbxDevice device = null;
    private static String deviceAddress;
    private static String deviceName;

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
            device.calibrationChannelMask = channelMask;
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

        int channelMask = device.calibrationChannelMask;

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
            device.calibrationMaxDelay = max_delay;
            device.calibrationMinDelay = min_delay;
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
            device.calibrationMaxLevel = Utils.half(max_level);
            device.calibrationMinLevel = Utils.half(min_level);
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
                        + device.calibrationLevel);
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
                        + device.calibrationDelay);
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
                        int max_delay = (int) wrapper.getArgument(3);
                        int min_delay = (int) wrapper.getArgument(4);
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
                            device.calibrationMinDelay = min_delay;
                            device.calibrationMaxDelay = max_delay;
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
                        int max_level = (int) wrapper.getArgument(3);
                        int min_level = (int) wrapper.getArgument(4);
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
                            device.calibrationMinLevel = Utils.half(min_level);
                            device.calibrationMaxLevel = Utils.half(max_level);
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
                        device.calibrationChannelMask = channelMask;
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
                device.supportedVoicePromptModes = new ArrayList<Integer>();
                for (int index = 0; index < supportedModes.length; index++) {
                    Log.debug(LOG_PREFIX, "supportedModes  :" + supportedModes[index]);
                    device.supportedVoicePromptModes.add(index, supportedModes[index]);
                }
                // The count comes from argument 2, not from the array length, so the two can
                // disagree if the device reports inconsistent values.
                device.voicePromptModeCount = noOfVoicePromptMode;
                break;
            case GET_AUDIO_PROMPT:

                int audioPromptMode = (int) wrapper.getArgument(2);
                Log.debug(LOG_PREFIX, "Voice Prompt : " + audioPromptMode);
                device.voicePromptMode = audioPromptMode;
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
                device.featureControlSupport = featureControlSupport;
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
                device.featureControl = featureControl;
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

    private static native byte[] setHwBtn(int i, int i2);

    private static native byte[] setActiveProfileMegaVoicePreview(int i);

    private static native byte[] setActiveProfileMega(int i);

    private static native byte[] setActiveProfileRecVoicePreview(int i);

    private static native byte[] setActiveProfileRec(int i);

    private static native byte[] setBtAutoConnect(int i);

    private static native byte[] setMalcolmParam(int[] c, int[] cId, float[] paramId, int i, int[] is);

    private static native byte[] setVoicePromptCtrl(int i);


    private static native byte[] setTime(int millisPerSec);

}
