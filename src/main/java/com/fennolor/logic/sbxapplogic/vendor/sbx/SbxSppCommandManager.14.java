package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.os.Handler;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.protocolmgr.definitions.FeatureControl;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class SbxSppCommandManager {
    public static int STATE_NONE = 0x00;
    public static int STATE_LISTEN = 0x01;
    public static int STATE_CONNECTING = 0x02;
    public static int STATE_CONNECTED = 0x03;
    public static int FLAG_SET = 0x01;
    public static int FLAG_CLEAR = 0x00;
    public static int DEFAULT_MESSAGE_ID= 0x41;
    private static SbxDevice device = null;
    private static ArrayList<Integer> buttonSupportedStates = null;
	public static Handler handler;
	private static int connectionState;
    public static boolean connected2;
    public static boolean controlGranted;
    public static int deviceVersion;
    public static int linkingMode;
    public static int audioMuted;

    private static void handleButtonState(int idBtnButtonID, int idButtonState) {
        Log.debug("SbxAppLogic.SbxSppCommandManager", "handleStateForButtonID");
        switch (HardwareButton.BUTTONS.fromCode(idBtnButtonID)) {
            case ROAR:
                device.ROAR = idButtonState;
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
                            device.BUTTON_SUPPORT_LIST.clear();
                            for (int i = 0; i < get_button_counter; i++) {
                                buttonid   = get_supported_btn_array[i] & 0xfff;
                                // Bits 0-11 carry the button id and bit 13 flags a button with
                                // several options, so bits 12 and 13 never reach the stored id.
                                // For example 0x2005 stores id 5 and also asks the device for the
                                // options of button 5.
                                multiEnableStateBit = ((get_supported_btn_array[i] >> 13) & 1) != 0; // bit 13 marks a button with multiple options; its supported options are queried separately
                                Log.debug("SbxAppLogic.SbxSppCommandManager", "extract : " + buttonid +" multiEnableStateBit : "+ multiEnableStateBit);
                                device.BUTTON_SUPPORT_LIST.add(buttonid);
                                if (multiEnableStateBit) {
                                    Log.debug("SbxAppLogic.SbxSppCommandManager", "multiEnableStateBit "+ multiEnableStateBit);
                                    sendFrontValuePair(HardwareButton.OPERATIONS.HW_BTN_SUPPORTED_OPTION.getValue(),buttonid);
                                }

                            }
                        }
                        // This line dereferences device even when the null check above skipped the
                        // list refresh, so it throws when no device is set; the catch below then
                        // swallows the error and messages 24 and 23 are never posted.
                        Log.debug("SbxAppLogic.SbxSppCommandManager", "mDevice.BUTTON_SUPPORT_LIST : "+device.BUTTON_SUPPORT_LIST);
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
                            sendFrontPairAlt(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION.getValue(),get_btn_id);
                            Log.debug("SbxAppLogic.SbxSppCommandManager", " mDevice.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST "+ device.BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST);
                    } else if(get_btn_id == HardwareButton.BUTTONS.NIGHT.getCode()){
                            device.BUTTON_NIGHT_SUPPORTED_OPTION_LIST.clear();
                        for (int i = 0; i < get_option_state_array.length; i++) {
                            device.BUTTON_NIGHT_SUPPORTED_OPTION_LIST.add(get_option_state_array[i]); // sync up from malcolm to ui
                        }
                            sendFrontPairAlt(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION.getValue(),get_btn_id);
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
                    device.AUDIO_MUTE = false;
                } else {
                    device.AUDIO_MUTE = true;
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
