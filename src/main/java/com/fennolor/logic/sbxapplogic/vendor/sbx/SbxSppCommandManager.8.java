package com.fennolor.logic.sbxapplogic.vendor.sbx;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.CtProtocolMgrEvents;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphone;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.lib.protocolmgr.definitions.VoicePreview;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.Managers.BluetoothHeadphoneManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.Utils;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Static bridge between the SPP link and the app: outgoing requests are posted as numbered
 * messages to one handler thread, and decoded replies arrive through the callbacks below. State is
 * held in static fields, so there is one active device connection at a time.
 */
public class SbxSppCommandManager {
    public static int STATE_IDLE = 0;
    public static int STATE_CONNECTING = 1;
    public static int STATE_CONNECTED = 2;
    public static int STATE_DISCONNECTING = 3;
    public static int MODE_ONE = 1;
    public static int MODE_ZERO = 0;
    public static int COMMAND_DEVICE_STATUS = 65;
    public static int LEVEL_NONE = 0;
    public static int LEVEL_LOW = 1;
    public static int LEVEL_MEDIUM = 2;
    public static int LEVEL_HIGH = 3;
    public static int LEVEL_MAX = 4;
    public static int CHANNEL_NONE = 0;
    public static int CHANNEL_LEFT = 1;
    public static int CHANNEL_RIGHT = 2;
    public static int ROLE_PRIMARY = 1;
    public static int ROLE_SECONDARY = 2;
    public static boolean connected = false;
    private static SbxSocket socket = null;
    private static ArrayList<ConsoleCallback> consoleCallbacks = new ArrayList<>();
    private static int defaultTimeoutMs = 30000;
    private static SbxDeviceManager deviceManager = null;
    private static SbxDevice device = null;
    private static HandlerThread handlerThread = null;
    public static Handler handler = null;
    private static String connectedAddress;
    private static int connectAttemptId;
    public static boolean syncInProgress;
    public static boolean syncPending;
    public static int deviceVersion;
    public static int linkingMode;
    public static int audioMuted;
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
    public static String[] firmwareNames;
    public static String firmwareString;
    public static int firmwareIndex;
    public static boolean firmwareUpdating;
    public static int firmwareProgress;
    public static boolean addonsInstalling;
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
    private static int timeoutMs;
    private static boolean awaitingResponse, awaitingAck;

    public static boolean isSbxDevice(int deviceId) {
        return deviceManager.getAppConfig().isSupportedType(deviceId);
    }

    public static boolean isPairedDevice(String address) {
        return deviceManager.getAppConfig().isWifiSbx(address);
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

    private static native boolean decode(byte[] data, int len);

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
                            final int operatonFlag = (int) protocolMgrEvent.getArgument(4);
                            if (operatonFlag == SpeakerAddons.OPERATIONS.POST_SPEAKER_ADDONS_DATA.getCode() && status == 1) {
                                Log.error("SbxAppLogic.SbxSppCommandManager", "[handleProtocolEvent] post addons data - ACK FAIL.");
                            } else if (operatonFlag == SpeakerAddons.OPERATIONS.INSTALL_SPEAKER_ADDONS.getCode() && status == 1) {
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
                        handleDeviceInfo(protocolMgrEvent);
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
                        handleGetParam(protocolMgrEvent);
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
                        handleOutputTarget(protocolMgrEvent);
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
                        onRelayMessageInfo(protocolMgrEvent);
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
            if (device.deviceType == 99) {
                device.deviceType = 2;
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
        BluetoothHeadphoneManager.companion.setPairedCount(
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
        BluetoothHeadphoneManager.companion.addPairedHeadphone(bluetoothAddress, btHeadphone);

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
                && socket != null && socket.isOpen();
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
            // channel sends nothing and leaves a queued message 70 in place.
            switch (channel) {
                case 1:
                    message = handler.obtainMessage(70, linkingMode, 0);
                    break;
                case 13:
                    message = handler.obtainMessage(70, audioMuted, 0);
                    break;
                default:
                    break;
            }

            if (message != null) {
                // Only the newest volume message 70 is kept.
                handler.removeMessages(70);
                handler.sendMessage(message);
            }
        }
    }

    // Removes every registered occurrence of the callback.
    public static synchronized void removeConsoleCallback(ConsoleCallback callback) {
        try {
            if (callback == null || consoleCallbacks == null) {
                return;
            }

            // The list lock is taken inside the class lock, so list access elsewhere must take the
            // same list lock.
            synchronized (consoleCallbacks) {
                // Iterating from the end keeps the remaining indexes valid after a removal.
                for (int i = consoleCallbacks.size() - 1; i >= 0; i--) {
                    try {
                        ConsoleCallback item = consoleCallbacks.get(i);
                        if (item.equals(callback)) {
                            consoleCallbacks.remove(i);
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
}
