package com.fennolor.logic.sbxapplogic.vendor.sbx;
import android.os.Bundle;
import android.os.Handler;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.protocolmgr.definitions.SDCard;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicListHelperAvenger;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.Utils;

/**
 * Static holder for device state fed by serial-link callbacks. All fields are static, so there is
 * one shared device and handler per process, and every handler writes into mDevice.
 */
public class SbxSppCommandManager {
    public static int initialIndex = 0;
    public static int levelCount = 3;
    public static int stepSize = 1;
    public static int startOffset = 0;
    public static int channelCount = 2;
    public static int maxCount = 3;
    public static int minCount = 2;
    private static int mOTTRetryCount = 0;
    /**
     * Holds the raw value of the last reported device mode. The value -1 means no GET_DEVICE_MODE
     * response has arrived yet, so the first response cannot count as leaving OTT.
     */
    private static int mLastDeviceMode = -1;
    private static SbxDevice mDevice = null;
    public static Handler mHandler;
    public static int deviceVersion;
    public static boolean deviceModeUpdated;
    public static boolean playbackFolderNameValid;
    public static boolean playbackFileInfoValid;
    public static boolean recordFolderNameValid;
    public static boolean recordFileInfoValid;
    public static boolean playbackModeValid;

    /**
     * Handles device-mode responses. Argument 1 is the operation code, and the arguments from
     * index 2 onward depend on that code. Each branch updates mDevice and, for most operations,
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
                            mDevice.activeDeviceMode = 0;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case SD_PLAYBACK:
                            mDevice.activeDeviceMode = 1;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case SD_PLAYBACK_RECORDING:
                            mDevice.activeDeviceMode = 10;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case AUX_PLAYBACK:
                            mDevice.activeDeviceMode = 3;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case HDMI_PLAYBACK:
                            mDevice.activeDeviceMode = 23;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case RCA_PLAYBACK:
                            mDevice.activeDeviceMode = 24;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case OPTICAL_PLAYBACK:
                            mDevice.activeDeviceMode = 25;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case OTT_PLAYBACK:
                            mDevice.activeDeviceMode = 26;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case USB_FLASH_DRIVE_PLAYBACK:
                            mDevice.activeDeviceMode = 2;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            // Only USB flash drive playback sets up the music manager when it
                            // becomes the active mode.
                            MusicListHelperAvenger.initMusicManager();
                            break;
                        case HDMI_ARC_PLAYBACK:
                            mDevice.activeDeviceMode = 27;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case WIFI_PLAYBACK:
                            mDevice.activeDeviceMode = 28;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        case COMPUTER_PLAYBACK:
                            mDevice.activeDeviceMode = 5;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            break;
                        default:
                            mDevice.activeDeviceMode = 28;
                            mDevice.activeDeviceModeIndex = deviceModeIdx;
                            break;
                    }

                    // The mode list mask is stored exactly as the device sent it and passed on
                    // unchanged in the callback below.
                    mDevice.deviceModeListMask = deviceModeList;

                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback] active device mode - " + deviceMode);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback] device mode list mask - " + deviceModeList);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "HmDevice.ACTIVE_DEVICE_MODE " + mDevice.activeDeviceMode + " mDevice.ACTIVE_DEVICE_MODE_INDEX " + mDevice.activeDeviceModeIndex);

                    // On a Sonic Carrier device, message 137 is scheduled 5 seconds out whenever
                    // the device enters OTT or leaves it, because mLastDeviceMode is compared as
                    // well as the new mode. Any pending 137 is removed first, so quick mode
                    // changes leave only one message queued, and the retry count starts again from
                    // zero.
                    try {
                        if (DeviceUtils.isSonicCarrier(mDevice.deviceType)) {
                            if (deviceMode ==
                                    DeviceMode.MODES.OTT_PLAYBACK
                                    || mLastDeviceMode ==
                                    DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                                Log.debug("SbxAppLogic.SbxSppCommandManager", "active Mode " + deviceMode + " mLastDeviceMode " + mLastDeviceMode);
                                if (mHandler != null) {
                                    mHandler.removeMessages(137);
                                    mHandler.sendEmptyMessageDelayed(137, 5000L);
                                    mOTTRetryCount = 0;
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
                    mDevice.swappableDeviceModeList.clear();
                    mDevice.deviceModeList.clear();

                    mDevice.swappableDeviceModeCount = 0;
                    mDevice.deviceModeCount = 0;

                    // SD and USB entries go into both the swappable list and the full list,
                    // numbered from 1. Other modes go only into the full list. For example, modes
                    // {SD, HDMI} with counts {2, 1} give the swappable list [card_sdcard_1,
                    // card_sdcard_2] and the full list [card_sdcard_1, card_sdcard_2,
                    // card_HDMI_1], with deviceModeCount = 3 and swappableDeviceModeCount = 2.
                    for (i = 0; i < respDeviceModes.length; i++) {
                        if (respDeviceModes[i] == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                mDevice.swappableDeviceModeList.add("card_sdcard_" + (j + 1));
                                mDevice.deviceModeList.add("card_sdcard_" + (j + 1));
                                mDevice.swappableDeviceModeCount++;
                                mDevice.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                mDevice.swappableDeviceModeList.add("card_usb_" + (j + 1));
                                mDevice.deviceModeList.add("card_usb_" + (j + 1));
                                mDevice.swappableDeviceModeCount++;
                                mDevice.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                mDevice.deviceModeList.add("card_HDMI_" + (j + 1));
                                mDevice.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                mDevice.deviceModeList.add("card_OPTICAL_" + (j + 1));
                                mDevice.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                mDevice.deviceModeList.add("card_AUX_" + (j + 1));
                                mDevice.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                // RCA, OTT, WIFI, HDMI ARC, Bluetooth and Computer entries carry
                                // no index. A count above 1 therefore adds identical names.
                                mDevice.deviceModeList.add("card_RCA");
                                mDevice.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                mDevice.deviceModeList.add("card_ANDROID_TV");
                                mDevice.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                mDevice.deviceModeList.add("card_WIFI_AUDIO");
                                mDevice.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                mDevice.deviceModeList.add("card_HDMI_ARC");
                                mDevice.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.BLUETOOTH.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                mDevice.deviceModeList.add("card_Bluetooth");
                                mDevice.deviceModeCount++;
                            }
                        } else if (respDeviceModes[i] == DeviceMode.MODES.COMPUTER_PLAYBACK.getValue()) {
                            for (int j = 0; j < deviceModeCount[i]; j++) {
                                mDevice.deviceModeList.add("card_Computer");
                                mDevice.deviceModeCount++;
                            }
                        } else {
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "else ??? ");
                            mDevice.deviceModeCount++;
                        }
                    }

                    for (i = 0; i < mDevice.deviceModeList.size(); i++) {
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "device mode list " + mDevice.deviceModeList.get(i));
                    }

                    for (i = 0; i < mDevice.swappableDeviceModeList.size(); i++) {
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "swapable device mode list " + mDevice.swappableDeviceModeList.get(i));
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
                    mDevice.customNameSupportedList.add(customizableName[0]);
                    mDevice.customNameFlagList.add(customizableName[1]);
                    mDevice.customNameLengthList.add(customNamelength);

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
                    mDevice.customNameList.add(customName);

                    Log.debug("SbxAppLogic.SbxSppCommandManager", "result of Custom Name : " + customName);

                    if (mDevice != null) {
                        if (deviceMode == DeviceMode.MODES.BLUETOOTH.getValue()) {
                            mDevice.bluetoothCustomName = customName;
                        } else if (deviceMode == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
                            // Instance indexes 0 to 3 map to the four SD card name slots. Any
                            // other index is ignored, but it is still reported in the callback.
                            switch (deviceModeIdx) {
                                case 0:
                                    mDevice.sdcard1CustomName = customName;
                                    break;
                                case 1:
                                    mDevice.sdcard2CustomName = customName;
                                    break;
                                case 2:
                                    mDevice.sdcard3CustomName = customName;
                                    break;
                                case 3:
                                    mDevice.sdcard4CustomName = customName;
                                    break;
                                default:
                                    break;
                            }
                        } else if (deviceMode == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
                            mDevice.auxCustomName = customName;
                        } else if (deviceMode == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
                            switch (deviceModeIdx) {
                                case 0:
                                    mDevice.hdmi1CustomName = customName;
                                    break;
                                case 1:
                                    mDevice.hdmi2CustomName = customName;
                                    break;
                                case 2:
                                    mDevice.hdmi3CustomName = customName;
                                    break;
                                case 3:
                                    mDevice.hdmi4CustomName = customName;
                                    break;
                                default:
                                    break;
                            }
                        } else if (deviceMode == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
                            mDevice.rcaCustomName = customName;
                        } else if (deviceMode == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
                            // Optical and USB each have only two name slots, for indexes 0 and 1.
                            switch (deviceModeIdx) {
                                case 0:
                                    mDevice.optical1CustomName = customName;
                                    break;
                                case 1:
                                    mDevice.optical2CustomName = customName;
                                    break;
                                default:
                                    break;
                            }
                        } else if (deviceMode == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                            mDevice.ottCustomName = customName;
                        } else if (deviceMode == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue()) {
                            switch (deviceModeIdx) {
                                case 0:
                                    mDevice.usb1CustomName = customName;
                                    break;
                                case 1:
                                    mDevice.usb2CustomName = customName;
                                    break;
                                default:
                                    break;
                            }
                        } else if (deviceMode == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
                            mDevice.hdmiArcCustomName = customName;
                        } else if (deviceMode == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
                            mDevice.wifiCustomName = customName;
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
                            mDevice.bluetoothModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK : " + mDevice.sdcard1ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK : " + mDevice.sdcard2ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK : " + mDevice.sdcard3ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK : " + mDevice.sdcard4ModeEnabled);
                            // Example: a mask of 0x5 enables SD cards 1 and 3 and disables cards 2
                            // and 4.
                            mDevice.sdcard1ModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                            mDevice.sdcard2ModeEnabled = (availDeviceMode2[i] & 0x2) != 0;
                            mDevice.sdcard3ModeEnabled = (availDeviceMode2[i] & 0x4) != 0;
                            mDevice.sdcard4ModeEnabled = (availDeviceMode2[i] & 0x8) != 0;
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK : " + mDevice.sdcard1ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK : " + mDevice.sdcard2ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK : " + mDevice.sdcard3ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK : " + mDevice.sdcard4ModeEnabled);
                        } else if (availDeviceModes[i] == DeviceMode.MODES.SD_PLAYBACK_RECORDING.getValue()) {
                            mDevice.sdcardRecordModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                            Log.debug("SbxAppLogic.SbxSppCommandManager", " ENABLE_DEVICE_MODE_SDCARD_RECORD_PLAYBACK : " + mDevice.sdcardRecordModeEnabled);
                        } else if (availDeviceModes[i] == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
                            mDevice.auxModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
                            mDevice.hdmi1ModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                            mDevice.hdmi2ModeEnabled = (availDeviceMode2[i] & 0x2) != 0;
                            mDevice.hdmi3ModeEnabled = (availDeviceMode2[i] & 0x4) != 0;
                            mDevice.hdmi4ModeEnabled = (availDeviceMode2[i] & 0x8) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
                            mDevice.rcaModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
                            mDevice.optical1ModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                            mDevice.optical2ModeEnabled = (availDeviceMode2[i] & 0x2) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                            mDevice.ottModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue()) {
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_USB_1_PLAYBACK : " + mDevice.usb1ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_USB_2_PLAYBACK : " + mDevice.usb2ModeEnabled);
                            mDevice.usb1ModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                            mDevice.usb2ModeEnabled = (availDeviceMode2[i] & 0x2) != 0;
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_USB_1_PLAYBACK : " + mDevice.usb1ModeEnabled);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_USB_2_PLAYBACK : " + mDevice.usb2ModeEnabled);
                        } else if (availDeviceModes[i] == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
                            mDevice.hdmiArcModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
                            mDevice.wifiModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                        } else if (availDeviceModes[i] == DeviceMode.MODES.COMPUTER_PLAYBACK.getValue()) {
                            mDevice.computerModeEnabled = (availDeviceMode2[i] & 0x1) != 0;
                            Log.debug("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK : " + mDevice.computerModeEnabled);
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
        if (mHandler != null) {
            Object[] pairMsg = new Object[2];
            pairMsg[0] = DtsControl.OPERATIONS.SET_DIALOG_CONTROL_LEVEL.getCode();
            pairMsg[1] = level;
            mHandler.sendMessage(mHandler.obtainMessage(227, pairMsg));
        }
    }

    /**
     * Generic form of the call above. It queues message 90 with the payload [key, value].
     */
    public static synchronized void sendTwoArgMessage(int key, int value) {
        if (mHandler != null) {
            Object[] pairMsg = new Object[2];
            pairMsg[0] = key;
            pairMsg[1] = value;
            mHandler.sendMessage(mHandler.obtainMessage(90, pairMsg));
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

                    mDevice.playbackFolderName = playFolderName;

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
                    mDevice.playbackFileInfo = Utils.dropPrefix(playFileInfo);

                    playbackFileInfoValid = !playFileInfo.trim().isEmpty();
                    dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
                    break;
                }
                case GET_RECORD_PLAYBACK_FOLDER_NAME: {

                    String recordFolderName = (String) item.getArgument(2);

                    mDevice.recordFolderName = recordFolderName;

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

                    mDevice.recordFileArtist = artistTitle[0];
                    mDevice.recordFileTitle = artistTitle[1];
                    recordFileInfoValid = !playFileInfo.trim().isEmpty();
                    dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
                    break;
                }
                case GET_PLAYBACK_ELAPSE_TIME: {

                    long elapsedTime = (Long) item.getArgument(2);

                    mDevice.playbackElapsedTime = elapsedTime;

                    dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
                    break;
                }
                case GET_RECORD_ELAPSE_TIME: {

                    long recordTime = (Long) item.getArgument(2);

                    mDevice.recordElapsedTime = recordTime;

                    dispatchCallback(ConsoleCallbackMethod.onUpdateView, null);
                    break;
                }
                case GET_RECORD_REMAINING_TIME: {

                    long recordTime = (Long) item.getArgument(2);

                    mDevice.recordRemainingTime = recordTime;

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
                            mDevice.playbackMode = 3;
                            break;
                        case REPEAT:
                            mDevice.playbackMode = 0;
                            break;
                        default:
                            Log.error("SbxAppLogic.SbxSppCommandManager","sdcardPlaybackRecordInfoCallback() - Unknown Playback Mode in callback: " + playMode);
                            mDevice.playbackMode = -1;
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
        if (mHandler != null && !deviceModeUpdated) {
            mHandler.removeMessages(66);
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(66, null));
            // restoreMaxPls also runs when message 7 is still queued or when deviceVersion is 16
            // or lower.
            if (mHandler.hasMessages(7) ||
                    deviceVersion <= 16) {
                restoreMaxPls();
            }
            return true;
        }
        return false;
    }

}
