package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.ActiveMalcolmProfile;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileAssociation;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileData;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileInformation;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileNameData;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpeakerPresetSelectionCtrl;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.PeripheralItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.Utils;
import java.util.ArrayList;

public class SbxSppCommandManager
{
    public static int stateIdle = 0;

    public static int MODE_ONE = 1;

    public static int DEFAULT_MESSAGE_ID = 65;

    public static int MODE_ONE2 = 1;

    public static int MODE_ACTIVE = 1;

    public static int CHANNEL_THIRD = 2;

    private static Context context = null;

    private static SbxDevice device = null;

    private static java.lang.String deviceAddress;

    private static java.lang.String deviceName;

    public static float dbMax;

    public static float dbStep;

    public static int lastIntValue;

    public static boolean enabledFlag;

    public static int activeIntValue;

    public static java.lang.String[] firmwareNames;

    public static java.lang.String deviceFwString;

    public static int countValue;

    /**
     * Decodes the Malcolm sub-feature bitmask into tag names and queries the command IDs those
     * tags need. For example, a mask of 0x40 | 0x100000 = 1048640 yields TAG_GRAPHIC_EQ and
     * TAG_SVM_PLUS, which gives 12 + 2 = 14 command IDs. Any failure, including a non-Long first
     * param, is printed and swallowed, which leaves the lists partly rebuilt.
     */
    private static void handleSubFeatureSupport(final CtProtocolMgrCallbackWrapper obj) {
        int i = 0;
        try {
            final long longValue = ((java.lang.Long)obj.getParam(1));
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
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_PREAMP_GAIN.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_1.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_2.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_3.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_4.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_5.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_6.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_7.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_8.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_9.getCommandId());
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
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.SVM_PLUS_MODE.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.SVM_ENABLE.getCommandId());
                    }
                    else if (s.equalsIgnoreCase("TAG_SURROUND_V2")) {
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_MODE.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_ENABLE.getCommandId());
                    }
                    else if (s.equalsIgnoreCase("TAG_DIALOG_PLUS_V2")) {
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_MODE.getCommandId());
                        device.malcolmCommandIdList.add((int)MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_ENABLE.getCommandId());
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
            final MalcolmProfileData.OPERATION opeartion = (MalcolmProfileData.OPERATION)obj.getParam(1);
            switch (opeartion) {
                case GET:
                    final int intValue = (int)obj.getParam(2);
                    final int intValue2 = (int)obj.getParam(3);
                    final int intValue3 = (int)obj.getParam(4);
                    final int intValue4 = (int)obj.getParam(5);
                    final int intValue5 = (int)obj.getParam(6);
                    final int intValue6 = (int)obj.getParam(7);
                    // A parameter count of zero or less means no payload arrays; they stay null
                    // and are also left out of the callback data.
                    if (intValue6 > 0) {
                        array = (int[])obj.getParam(8);
                        array2 = (int[])obj.getParam(9);
                        array3 = (float[])obj.getParam(10);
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
            final MalcolmProfileNameData.OPERATION opeartion = (MalcolmProfileNameData.OPERATION)obj.getParam(1);
            switch (opeartion) {
                case SHORTNAME_GET:
                case GET:
                    final int intValue = (int)obj.getParam(2);
                    final int intValue2 = (int)obj.getParam(3);
                    final int intValue3 = (int)obj.getParam(4);
                    final byte[] array = (byte[])obj.getParam(5);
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
            final MalcolmProfileInformation.OPERATION opeartion = (MalcolmProfileInformation.OPERATION)obj.getParam(1);
            switch (opeartion) {
                case GET:
                    final int intValue = (int)obj.getParam(2);
                    final int intValue2 = (int)obj.getParam(3);
                    final int intValue3 = (int)obj.getParam(4);
                    final int intValue4 = (int)obj.getParam(5);
                    final int[] array = (int[])obj.getParam(6);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "profileInfo length : " + array.length);
                    // The lock is taken on the device's list before the null check below, so a
                    // null device fails here and ends up in the catch block.
                    synchronized (device.malcolmProfileInfoList) {
                        device.malcolmProfileInfoList.clear();
                    }
                    if (device != null) {
                        for (int i = 0; i < array.length; ++i) {
                            // The lock is held per element rather than across the whole refill, so
                            // readers may see a partly filled list.
                            synchronized (device.malcolmProfileInfoList) {
                                device.malcolmProfileInfoList.add(array[i]);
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
            final ActiveMalcolmProfile.OPERATION opeartion = (ActiveMalcolmProfile.OPERATION)obj.getParam(1);
            switch (opeartion) {
                case GET:
                    // The active index is read from param 3; param 2 is not used here.
                    device.malcolmActiveProfileIndex = ((java.lang.Integer)obj.getParam(3));
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "mDevice.MALCOLM_ACTIVE_PROFILE_INDEX : " + device.malcolmActiveProfileIndex);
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
            final MalcolmProfileAssociation.OPERATION opeartion = (MalcolmProfileAssociation.OPERATION)obj.getParam(1);
            switch (opeartion) {
                case GET:
                    final int intValue = (java.lang.Integer)obj.getParam(2);
                    final int intValue2 = (java.lang.Integer)obj.getParam(3);
                    final int intValue3 = (java.lang.Integer)obj.getParam(4);
                    final int intValue4 = (java.lang.Integer)obj.getParam(5);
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
            final SpeakerPresetSelectionCtrl.OPERATIONS operations = (SpeakerPresetSelectionCtrl.OPERATIONS)obj.getParam(1);
            switch (operations) {
                case SUPPORT:
                    final int intValue = ((java.lang.Integer)obj.getParam(2));
                    final int[] array = (int[])obj.getParam(3);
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
                            setValue(SpeakerPresetSelectionCtrl.OPERATIONS.GET.getValue());
                        }
                    }
                    break;
                case GET:
                    final int intValue2 = (java.lang.Integer)obj.getParam(2);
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
            final SelfFirmwareUpdate.OPERATIONS operations = (SelfFirmwareUpdate.OPERATIONS)obj.getParam(1);
            switch (operations) {
                case GET_SUPPORT:
                    final int arrayFlag = ((java.lang.Integer)obj.getParam(2)).intValue();
                    final int flagConstraint = (java.lang.Integer)obj.getParam(3);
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
                            setPreset(SelfFirmwareUpdate.OPERATIONS.GET_LAST_CHECK.getValue());
                        }
                        if (device.firmwareAutoUpdateSupport) {
                            setMode(SelfFirmwareUpdate.OPERATIONS.GET_STATE.getValue());
                        }
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_AUTO_UPDATE_SUPPORT " + device.firmwareAutoUpdateSupport);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG " + device.firmwareFlag);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG_CONSTRAINTS " + device.firmwareFlagConstraints);
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_SUPPORT_LAST_CHECK " + device.firmwareSupportLastCheck);
                    }
                    break;
                case GET_STATE:
                    final int intValue = (java.lang.Integer)obj.getParam(2);
                    if (device != null) {
                        device.firmwareState = intValue;
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_STATE " + device.firmwareState);
                    }
                    break;
                case GET_LAST_CHECK:
                    final int intValue2 = (java.lang.Integer)obj.getParam(2);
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
                    final int secondCount = ((java.lang.Integer)obj.getParam(2));
                    final int[] array2 = (int[])obj.getParam(3);
                    final int[] array3 = (int[])obj.getParam(4);
                    // Params 3 and 4 are read twice, once as raw arrays to build the items and
                    // once as Integer lists stored on the device.
                    final ArrayList<Integer> list4 = Utils.toIntegerList((int[])obj.getParam(3));
                    final ArrayList<Integer> list5 = Utils.toIntegerList((int[])obj.getParam(4));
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
                    final int state = ((java.lang.Integer)obj.getParam(2));
                    final int progress = (java.lang.Integer)obj.getParam(3);
                    final int message = (java.lang.Integer)obj.getParam(4);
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

}
