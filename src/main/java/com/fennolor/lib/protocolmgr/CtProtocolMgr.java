/*
 * Frames enter through handleResponse, which accepts only an array whose length equals the byte
 * count it is given, and reach processResponse through the anonymous handler built in the
 * constructor. processResponse reads the command at byte 1 and the payload length at byte 2,
 * checks that the frame holds both, and picks a decoder by command; many decoders then switch on
 * an operation code at byte 3. Each decoded reply becomes an Object[] led by the command code and
 * is posted by notifyEvent to the notification handler, while replies split over several frames
 * send EXTEND_TIMEOUT until their last frame arrives. initialize must run before the first event
 * or handlePacket call, because both post to handlers it creates. Some encode methods prime or
 * clear the reply state that later frames depend on, notably encodeGetSpeakerAddons,
 * clearSpeakerAddons and encodeSdCardBufferA to D.
 */
package com.fennolor.lib.protocolmgr;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;

import com.fennolor.lib.protocolmgr.definitions.ActiveMalcolmProfile;
import com.fennolor.lib.protocolmgr.definitions.AudioLevel;
import com.fennolor.lib.protocolmgr.definitions.AudioMute;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset.PRESETS;
import com.fennolor.lib.protocolmgr.definitions.AudioPrompt;
import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl;
import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl.OPERATIONS;
import com.fennolor.lib.protocolmgr.definitions.CustomEQControl;
import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DelayControl;
import com.fennolor.lib.protocolmgr.definitions.DeviceCallback;
import com.fennolor.lib.protocolmgr.definitions.DeviceInfo;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.DeviceName;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.protocolmgr.definitions.FeatureControl;
import com.fennolor.lib.protocolmgr.definitions.FileTransferToDevice;
import com.fennolor.lib.protocolmgr.definitions.GetRelayMessageInfo;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.Indication;
import com.fennolor.lib.protocolmgr.definitions.KaraokeControl;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModifyProfile;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileAssociation;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileData;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileInformation;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileNameData;
import com.fennolor.lib.protocolmgr.definitions.Megaphone;
import com.fennolor.lib.protocolmgr.definitions.RelayDevComm;
import com.fennolor.lib.protocolmgr.definitions.RelayMsg;
import com.fennolor.lib.protocolmgr.definitions.SDCard;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.lib.protocolmgr.definitions.SpeakerOutputTarget;
import com.fennolor.lib.protocolmgr.definitions.SpeakerPresetSelectionCtrl;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;
import com.fennolor.lib.protocolmgr.definitions.SubsetSystemSetup;
import com.fennolor.lib.protocolmgr.definitions.VoicePreview;
import com.fennolor.lib.protocolmgr.definitions.WifiSetup;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityMurmurHash3;
import com.fennolor.lib.utility.CtUtilityString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * Observable that builds outgoing protocol packets by delegating to the Encode* helpers, keeps a
 * small amount of per-session state (packet window, cached addon, preset and device buffers), and
 * routes incoming response packets to the response handler.
 * <p>
 * Parses response frames from the device and forwards each decoded result to observers through
 * notifyEvent. Several fields hold the state of multi-frame transfers between calls, and more than
 * one transfer type reuses some of them.
 */
public class CtProtocolMgr extends Observable {
    private static final String TAG = "CtProtocolMgr";
    /**
     * Only init and release touch this field in this class: the first non-null context passed to
     * init is kept, and release sets it back to null.
     */
    private Context context = null;
    /**
     * Built once by initResponseHandler in the constructor; handleResponse forwards every frame
     * that passes its length check to this handler.
     */
    private CtProtocolResponseHandler responseHandler = null;
    /**
     * Target of the messages queued by handlePacket; it stays null until initialize creates it, so
     * handlePacket must not be called before that.
     */
    private ProtocolHandler protocolHandler = null;
    /**
     * Target of the messages posted by notifyEvent; it stays null until initialize runs, so any
     * event raised before then fails in sendMessage.
     */
    private NotificationHandler notificationHandler = null;
    /**
     * Packet window size returned by getWindow; it starts at 16, is replaced by setMaxPayloadSize
     * and is set back to 16 by reset.
     */
    private int window = 16;
    /**
     * Write offset into lastPacket during a speaker addons transfer, or -1 when no transfer is
     * open; the block handlers copy data only while it is 0 or more, so it doubles as the
     * "transfer started" flag.
     */
    int mode = -1;
    /**
     * Addon type of the current transfer: encodeGetSpeakerAddons sets it and the
     * GET_SPEAKER_ADDONS header reply must carry the same type, or the first
     * POST_SPEAKER_ADDONS_DATA block sets it to its data type.
     */
    int channel = -1;
    /**
     * MurmurHash3 value announced in the GET_SPEAKER_ADDONS header reply; the hash of the
     * assembled buffer must equal it before the addon is delivered.
     */
    int checksum = -1;
    int index = -1;
    /**
     * Addon id: encodeGetSpeakerAddons stores its second argument here and the assembled addon's
     * appId must match it, while a POST_SPEAKER_ADDONS_DATA transfer stores the id from its first
     * block and reports it back.
     */
    int count = -1;
    /**
     * Third argument of encodeGetSpeakerAddons; the transfer handlers in this class only reset it
     * to -1.
     */
    int profileId = -1;
    /**
     * Holds the transactionId of a POST_SPEAKER_ADDONS_DATA transfer between its first block and
     * its last one.
     */
    int level = -1;
    /**
     * Holds the errorCode of a POST_SPEAKER_ADDONS_DATA transfer between its first block and its
     * last one.
     */
    int selection = -1;
    /**
     * Buffer that speaker addons data blocks are copied into, sized from the declared total length
     * or file size; it is set back to null when a transfer ends or is cancelled. Both GET and POST
     * transfers use it together with mode, so only one of them can be open at a time.
     */
    byte lastPacket[] = null;

    /**
     * Entries gathered from GET_SPEAKER_ADDONS_LIST frames until one arrives with its more byte at
     * 0; a clone is then sent and the list cleared. clearSpeakerAddons also empties it.
     */
    ArrayList<SpeakerAddons> speakerAddons = new ArrayList<SpeakerAddons>();
    /**
     * Bytes of a GET_PLAYBACK_FOLDER_NAME reply gathered across frames; they are decoded as
     * UTF-16LE on the last frame and the array is emptied, and encodeSdCardBufferA empties it
     * before a new request.
     */
    byte[] addonsData = new byte[0];
    /**
     * Bytes of a GET_PLAYBACK_FILE_INFO reply gathered across frames; emptied on the last frame
     * and by encodeSdCardBufferB.
     */
    byte[] presetData = new byte[0];
    /**
     * Despite its name, this array gathers the bytes of a GET_RECORD_PLAYBACK_FOLDER_NAME reply;
     * emptied on the last frame and by encodeSdCardBufferC.
     */
    byte[] deviceAddress = new byte[0];
    /**
     * Gathers the bytes of a GET_RECORD_PLAYBACK_FILE_INFO reply; emptied on the last frame and by
     * encodeSdCardBufferD.
     */
    byte[] deviceName = new byte[0];
    /**
     * Preset ids gathered from GET_SUPPORTED_PRESETS frames; a clone is sent and the list cleared
     * when a frame's count byte is 0.
     */
    ArrayList<PRESETS>presets=new ArrayList<PRESETS>();

    /**
     * GET_WIFI reply buffer holding the SSID bytes, then the passphrase bytes, then one security
     * type byte; block 0 creates it and it is set to null after the last block.
     */
    byte[] receiveBuffer = null;
    /**
     * Write offset into receiveBuffer: 0 after block 0, -1 when no GET_WIFI reply is being
     * assembled.
     */
    int port = -1;
    /**
     * 22-byte buffer for a GET_STATIC_IP reply, created by block 0 and decoded once a block
     * arrives without the more bit.
     */
    byte[] pendingData = null;
    /**
     * Write offset into pendingData, reset to 0 by each block 0.
     */
    int expectedLength = -1;
    /**
     * True while a multi-frame Malcolm profile information GET reply is open; it decides which of
     * the two frame layouts the next GET frame is read with.
     */
    private boolean connected = false;
    /**
     * Raw profile information ints gathered across the frames of that reply as Integer objects;
     * cleared when the reply ends.
     */
    private ArrayList listeners = new ArrayList();

    /**
     * Byte 5 of the first Malcolm profile information GET frame; it is repeated in every event of
     * that reply and reset to 0 at its end.
     */
    private int retryCount = 0;
    /**
     * Byte 6 of the first Malcolm profile information GET frame, kept and reset the same way as
     * retryCount.
     */
    private int sequence = 0;
    /**
     * Byte 7 of the first Malcolm profile information GET frame, kept and reset the same way as
     * retryCount.
     */
    private int lastError = 0;
    /**
     * True only while a relayed command reply is being decoded and its event sent.
     */
    private boolean busy = false;
    /**
     * Target id of the most recent relayed command reply.
     */
    private int expectedOperation = -1;
    /**
     * Malcolm profile data GET blocks gathered across frames; parsed and set to null when a block
     * arrives without bit 7 of its header.
     */
    private byte[] rawBuffer = null;
    /**
     * Write offset into rawBuffer, reset to 0 together with it.
     */
    private int offset = 0;

    /**
     * Malcolm profile name bytes gathered across GET frames; sent and set to null when the last
     * frame arrives.
     */
    private byte[] requestData = null;
    private byte[] replyData = null;

    /**
     * Started by the constructor with this manager as its argument; init waits on it, and release
     * cancels it and sets the field to null.
     */
    private HandlerThread handlerThread;

    /**
     * Creates the response handler and starts the handler thread; nothing here creates
     * protocolHandler or notificationHandler, which stay null until initialize runs.
     */
    public CtProtocolMgr() {
        initResponseHandler();

        handlerThread = new HandlerThread(this);
        handlerThread.start();
    }

    /**
     * Wraps processResponse in a handler that passes the whole array length, so processResponse
     * compares the declared payload with the full frame. Any exception it lets through is printed
     * and dropped, so it never reaches the code that delivered the frame.
     */
    private void initResponseHandler() {
        responseHandler = new CtProtocolResponseHandler() {

            @Override
            public void onResponse(byte[] response) {
                try {
                    processResponse(response, response.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Decodes Bluetooth headphone control frames: the operation code at byte 3 picks the layout,
     * and each event starts with 107, which is 0x6B, the command code, followed by the operation
     * constant. Operations outside the seven listed send nothing, and a frame too short for its
     * layout throws IndexOutOfBoundsException, which processResponse's catch logs.
     */
    private void handleInputPacket(byte[] data) {
        java.lang.Object[] args;
        int oid = Utility.toUnsigned(data[3]);

        OPERATIONS op = OPERATIONS.Companion.fromCode(oid);
        switch (op) {
            case GET_NUMBER_OF_PAIRED_DEVICE: {
                int count = Utility.toUnsigned(data[4]);

                args = new java.lang.Object[]{
                        107,
                        OPERATIONS.GET_NUMBER_OF_PAIRED_DEVICE,
                        count
                };
                notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            case GET_PAIRED_DEVICE_LIST: {
                boolean currentDeviceFlag = false;
                int index = Utility.toUnsigned(data[4]);
                // Byte 5 marks the listed device as the current one only when it is exactly 0x80;
                // any other value, including 0x80 combined with other bits, leaves the flag false.
                if (Utility.toUnsigned(data[5]) == 0x80)
                    currentDeviceFlag = true;
                // Six address bytes at 6..11, copied in wire order without reversing.
                byte[] deviceAddress = {data[6], data[7], data[8], data[9], data[10], data[11]};

                // The declared name length at byte 12 is capped to the bytes left after it; for
                // example a 20-byte frame claiming 10 gives min(10, 20 - 13) = 7, so the name is
                // cut rather than read past the end.
                int deviceNameLength = Math.min(Utility.toUnsigned(data[12]), Math.max(0, data.length - 13));
                byte[] deviceNameBytes = new byte[deviceNameLength];
                for (int i = 0; i < deviceNameLength; i++)
                    deviceNameBytes[i] = data[13 + i];

                args = new java.lang.Object[]{
                        107,
                        OPERATIONS.GET_PAIRED_DEVICE_LIST,
                        index,
                        currentDeviceFlag,
                        deviceAddress,
                        deviceNameBytes
                };
                notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            case SET_CONNECTION_ACTION: {
                int action = Utility.toUnsigned(data[4]);

                args = new java.lang.Object[]{
                        107,
                        OPERATIONS.SET_CONNECTION_ACTION,
                        action
                };
                notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            case GET_INQUIRY_MODE: {
                // In this reply the address starts at byte 4, because there are no index or flag
                // bytes before it.
                byte[] deviceAddress = {data[4], data[5], data[6], data[7], data[8], data[9]};

                // Same cap as the paired list: the name length byte at 10 is limited to
                // data.length - 11.
                int deviceNameLength = Math.min(Utility.toUnsigned(data[10]), Math.max(0, data.length - 11));
                byte[] deviceNameBytes = new byte[deviceNameLength];
                for (int i = 0; i < deviceNameLength; i++)
                    deviceNameBytes[i] = data[11 + i];

                // Last two bytes of the packet form a 16-bit value
                int status = Utility.bytesToUnsignedShortLE(data[data.length - 2], data[data.length - 1]);

                args = new java.lang.Object[]{
                        107,
                        OPERATIONS.GET_INQUIRY_MODE,
                        deviceAddress,
                        deviceNameBytes,
                        status
                };
                notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            case GET_DEVICE_STATE_INFO: {
                // The status byte comes before the address here, so the address occupies bytes
                // 5..10.
                int status = Utility.toUnsigned(data[4]);

                byte[] deviceAddress = {data[5], data[6], data[7], data[8], data[9], data[10]};

                // Stays empty when the frame ends right after the address, so observers always
                // receive an array.
                byte[] deviceNameBytes = new byte[]{};

                // Device name is only present when the packet extends past the address
                if (data.length > 11) {
                    // Name length at byte 11, capped to data.length - 12 as in the other replies.
                    int deviceNameLength = Math.min(Utility.toUnsigned(data[11]), Math.max(0, data.length - 12));
                    deviceNameBytes = new byte[deviceNameLength];
                    for (int i = 0; i < deviceNameLength; i++)
                        deviceNameBytes[i] = data[12 + i];
                }

                args = new java.lang.Object[]{
                        107,
                        OPERATIONS.GET_DEVICE_STATE_INFO,
                        status,
                        deviceAddress,
                        deviceNameBytes
                };
                notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            case CLEAR_PAIRED_DEVICE_LIST: {
                // Byte 4 counts as success only when it is exactly 1; any other value reports
                // false.
                boolean status = false;
                if (Utility.toUnsigned(data[4]) == 1)
                    status = true;

                int index = Utility.toUnsigned(data[5]);

                byte[] deviceAddress = {data[6], data[7], data[8], data[9], data[10], data[11]};

                args = new java.lang.Object[]{
                        107,
                        OPERATIONS.CLEAR_PAIRED_DEVICE_LIST,
                        status,
                        index,
                        deviceAddress
                };
                notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            case GET_FEATURE: {
                int features = Utility.toUnsigned(data[4]);
                int step = Utility.toUnsigned(data[5]);

                args = new java.lang.Object[]{
                        107,
                        OPERATIONS.GET_FEATURE,
                        features,
                        step
                };
                notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            // Other operations are ignored without a log line or an event.
            default: {
                break;
            }
        }
    }

    /**
     * Maps 1..12 to the month names used by firmware date format 2, and any other number to an
     * empty string. The names are three letters except June and Sept.
     */
    private String getMonthName(int month) {
        String monthName = "";
        switch (month) {
            case 1:
                monthName = "Jan";
                break;
            case 2:
                monthName = "Feb";
                break;
            case 3:
                monthName = "Mar";
                break;
            case 4:
                monthName = "Apr";
                break;
            case 5:
                monthName = "May";
                break;
            case 6:
                monthName = "June";
                break;
            case 7:
                monthName = "Jul";
                break;
            case 8:
                monthName = "Aug";
                break;
            case 9:
                monthName = "Sept";
                break;
            case 10:
                monthName = "Oct";
                break;
            case 11:
                monthName = "Nov";
                break;
            case 12:
                monthName = "Dec";
                break;

            default:
                break;
        }
        return monthName;
    }

    /**
     * Decodes one response frame laid out as an unread byte 0, the command at byte 1, the payload
     * length at byte 2 and the payload from byte 3. Frames shorter than len + 3 or with len 0 are
     * only logged, then an if-else chain on the command picks a decoder. Decoders raise
     * PROTOCOL_INPUTSTREAM with the decoded fields, or EXTEND_TIMEOUT while a reply spread over
     * several frames is still open.
     */
    private void processResponse(byte[] input, int length) {
        try {
        int command = Utility.toUnsigned(input[1]);
        int len = Utility.toUnsigned(input[2]);
        CtUtilityLogger.logWtf(TAG, "processResponse() - command: "
                + CtUtilityString.toHexString((byte) command) + ", payload length: " + len);

        // The frame must hold the 3 header bytes plus the declared payload: with len 5 an 8-byte
        // frame passes and a 7-byte one is dropped. Extra trailing bytes are accepted and some
        // decoders below read them through input.length.
        if (len + 3 > length) {
            CtUtilityLogger.logDebug(TAG, "Response length does not match expected length");

        } else if (len == 0) {
            CtUtilityLogger.logDebug(TAG, "Zero payload length. Nothing to process.");

        } else if (command == 0x02) { // Acknowledgement
            // Acknowledgement layout: byte 3 is the acknowledged command, byte 4 its status, and
            // everything after byte 4 is copied as extra data.
            int ackCmdId = Utility.toUnsigned(input[3]);
            int ackStatus = Utility.toUnsigned(input[4]);
            byte[] data = {};

            // A frame of exactly 5 bytes carries no extra data, so data stays an empty array.
            if (length > 5) {
                data = new byte[length - 5];
                System.arraycopy(input, 5, data, 0, length - 5);
            }

            // A 6-byte Speaker Addons (0x9A) acknowledgement carries the operation before the status
            int cmdType = -1;

            // For this one case the status moves to byte 5 with the addons operation at byte 4,
            // and the extra data copied above is discarded.
            if (ackCmdId == 0x9A && length == 6) {
                cmdType = Utility.toUnsigned(input[4]);
                ackStatus = Utility.toUnsigned(input[5]);
                data = new byte[]{};
            }

            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Acknowledgement"
                    + " - ackCmdId: " + CtUtilityString.toHexString((byte) ackCmdId)
                    + ", ackStatus: " + CtUtilityString.toHexString((byte) ackStatus)
                    + ", data: " + CtUtilityString.toHexString(data));

            // Event layout: command, acknowledged command, status, extra data, and the addons
            // operation or -1 when the frame has none.
            Object[] argument = new Object[5];
            argument[0] = command;
            argument[1] = ackCmdId;
            argument[2] = ackStatus;
            argument[3] = data;
            argument[4] = cmdType;

            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);

        } else if (command == 0x9A) { // Speaker Addons
            int operation = Utility.toUnsigned(input[3]);
            // Codes that SpeakerAddons.OPERATIONS does not list fall through to default, which
            // reads byte 3 as the block status of a GET_SPEAKER_ADDONS download.
            switch (SpeakerAddons.OPERATIONS.fromCode(operation)) {
                case GET_SPEAKER_ADDONS_LIST: {
                    int count = Utility.toUnsigned(input[4]); // Count of returned speaker addons id
                    int more = Utility.toUnsigned(input[5]); // > 0, more blocks follow
                    int pos = 6;
                    // Entries are 8 bytes each, a little-endian type then id, from byte 6 up to
                    // the payload end at len + 3. With len 22 the loop runs for i = 6 and 14 and
                    // reads bytes 6..21; a trailing partial entry is skipped and the count byte is
                    // only logged.
                    for (int i = pos; i <= (len + 3) - 8; i += 8) {
                        int type = Utility.bytesToIntLE(input[i], input[i + 1], input[i + 2], input[i + 3]);
                        int id = Utility.bytesToIntLE(input[i + 4], input[i + 5], input[i + 6], input[i + 7]);
                        SpeakerAddons speakerAddon = new SpeakerAddons(type, id);
                        speakerAddons.add(speakerAddon);
                    }
                    CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Speaker Addons"
                            + " - op: " + operation
                            + ", count: " + count
                            + ", more: " + more);
                    // A zero more byte ends the list: observers get a clone, so clearing the
                    // shared list right afterwards does not empty what they received.
                    if (more == 0) {
                        Object[] argument = new Object[3];
                        argument[0] = command;
                        argument[1] = SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS_LIST;
                        argument[2] = speakerAddons.clone();
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                        speakerAddons.clear();
                    } else {
                        // More frames follow, so the list keeps growing and the sender is told to
                        // wait longer.
                        notifyEvent(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
                    }
                    break;
                }
                case GET_ACTIVE_SPEAKER_ADDONS: {
                    // Active addon id, little-endian at bytes 4..7.
                    int id = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Speaker Addons"
                            + " - op: " + operation
                            + ", id: " + id);
                    Object[] argument2 = new Object[3];
                    argument2[0] = command;
                    argument2[1] = SpeakerAddons.OPERATIONS.GET_ACTIVE_SPEAKER_ADDONS;
                    argument2[2] = id;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument2);
                    break;
                }
                case GET_SPEAKER_ADDONS_STATUS: {
                    // Status bits as a 32-bit little-endian value at 4..7.
                    int statusMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Speaker Addons"
                            + " - op: " + operation
                            + ", statusMask: " + statusMask);
                    Object[] argument3 = new Object[3];
                    argument3[0] = command;
                    argument3[1] = SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS_STATUS;
                    argument3[2] = statusMask;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument3);
                    break;
                }
                case INSTALL_SPEAKER_ADDONS: {
                    // Single installation status byte at 4.
                    int installationStatus = Utility.toUnsigned(input[4]);
                    CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Speaker Addons"
                            + " - op: " + operation
                            + ", installationStatus: " + installationStatus);
                    Object[] argument4 = new Object[3];
                    argument4[0] = command;
                    argument4[1] = SpeakerAddons.OPERATIONS.INSTALL_SPEAKER_ADDONS;
                    argument4[2] = installationStatus;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument4);
                    break;
                }
                // Uninstall and reorder replies send no event here.
                case UNINSTALL_SPEAKER_ADDONS:
                    break;
                case REORDER_SPEAKER_ADDONS:
                    break;
                case GET_SPEAKER_ADDONS_MEM_INFO: {
                    // Total and free addon space as two 32-bit little-endian values at 4..7 and
                    // 8..11.
                    int spaceTotal = Utility.bytesToIntLE(input[4], input[5],
                            input[6], input[7]);
                    int spaceFree = Utility.bytesToIntLE(input[8], input[9],
                            input[10], input[11]);
                    CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Speaker Addons"
                            + " - op: " + operation
                            + ", spaceTotal: " + spaceTotal
                            + ", spaceFree: " + spaceFree);
                    Object[] argument5 = new Object[4];
                    argument5[0] = command;
                    argument5[1] = SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS_MEM_INFO;
                    argument5[2] = spaceTotal;
                    argument5[3] = spaceFree;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument5);
                    break;
                }
                case POST_SPEAKER_ADDONS_DATA: {
                    // Byte 4 tells whether this is a first and/or last block: first-block layouts
                    // carry a header at 5..15 with data from 16, while later blocks carry only a
                    // size at 5 with data from 6.
                    int dataStatus = Utility.toUnsigned(input[4]);
                    switch (SpeakerAddons.ADDONS_DATA_STATUS.fromCode(dataStatus)) {
                        case FIRST_BLOCK_AND_EXPECTING_NEXT_BLOCK: {
                            int id = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                            int transactionId = Utility.bytesToUnsignedShortLE(input[9], input[10]);
                            int dataType = Utility.toUnsigned(input[11]);
                            int errorCode = Utility.toUnsigned(input[12]);
                            int totalLength = Utility.bytesToUnsignedShortLE(input[13], input[14]);
                            int bufferSize = Utility.toUnsigned(input[15]);
                            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Speaker Addons"
                                    + " - op: " + operation
                                    + ", status: " + dataStatus
                                    + ", id: " + id
                                    + ", transactionId: " + transactionId
                                    + ", dataType: " + dataType
                                    + ", errorCode: " + errorCode
                                    + ", bufferSize: " + bufferSize);
                            // A first block discards any transfer still open; mode becomes the
                            // write offset into a buffer of the declared total length.
                            mode = 0;
                            lastPacket = new byte[totalLength];
                            // The header values wait in shared fields until the last block:
                            // dataType in channel, id in count, transactionId in level and
                            // errorCode in selection.
                            channel = dataType;
                            count = id;
                            level = transactionId;
                            selection = errorCode;

                            // Always true right after mode = 0; the block is copied only if it
                            // fits, so with totalLength 300 and bufferSize 200 it copies 200 bytes
                            // and leaves mode at 200.
                            if (mode >= 0) {
                                if (lastPacket.length >= mode + bufferSize) {
                                    System.arraycopy(input, 16, lastPacket, mode, bufferSize);
                                    mode += bufferSize;
                                    notifyEvent(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);

                                } else {
                                    CtUtilityLogger.logDebug(TAG, "POST_SPEAKER_ADDONS_DATA: Data size exceeded!");
                                }
                            }
                            break;
                        }
                        case SUBSEQUENT_BLOCK_AND_EXPECTING_NEXT_BLOCK: {
                            int bufferSize = Utility.toUnsigned(input[5]);
                            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Speaker Addons"
                                    + " - op: " + operation
                                    + ", status: " + dataStatus
                                    + ", bufferSize: " + bufferSize);
                            // A later block is taken only after a first block set mode to 0 or
                            // more; an oversized block is logged and not copied, and the offset
                            // stays where it was.
                            if (mode >= 0) {
                                if (lastPacket.length >= mode + bufferSize) {
                                    System.arraycopy(input, 6, lastPacket, mode, bufferSize);
                                    mode += bufferSize;
                                    notifyEvent(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);

                                } else {
                                    CtUtilityLogger.logDebug(TAG, "POST_SPEAKER_ADDONS_DATA: Data size exceeded!");
                                }
                            }
                            break;
                        }
                        case SUBSEQUENT_BLOCK_AND_LAST_BLOCK: {
                            int bufferSize = Utility.toUnsigned(input[5]);
                            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Speaker Addons"
                                    + " - op: " + operation
                                    + ", status: " + dataStatus
                                    + ", bufferSize: " + bufferSize);
                            // The last block is copied only if it fits, but the event is sent
                            // either way with whatever lastPacket holds.
                            if (mode >= 0) {
                                if (lastPacket.length >= mode + bufferSize) {
                                    System.arraycopy(input, 6, lastPacket, mode, bufferSize);
                                    mode += bufferSize;
                                }
                                // Event layout: command, operation, id, transactionId, dataType,
                                // errorCode and the data buffer.
                                Object[] argument6 = new Object[7];
                                argument6[0] = command;
                                argument6[1] = SpeakerAddons.OPERATIONS.POST_SPEAKER_ADDONS_DATA;
                                argument6[2] = count; // id
                                argument6[3] = level; // transactionId
                                argument6[4] = channel; // dataType
                                argument6[5] = selection; // errorCode
                                argument6[6] = lastPacket;
                                notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument6);
                                // Clearing these fields closes the transfer, so a further
                                // subsequent block without a new first block is logged and
                                // dropped.
                                mode = -1;
                                channel = -1;
                                count = -1;
                                lastPacket = null;
                                // Clear status
                                level = -1;
                                selection = -1;

                            } else {
                                CtUtilityLogger.logDebug(TAG, "POST_SPEAKER_ADDONS_DATA: Last data block received without receiving first data block!");
                            }
                            break;
                        }
                        case FIRST_BLOCK_AND_LAST_BLOCK: {
                            int id = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                            int transactionId = Utility.bytesToUnsignedShortLE(input[9], input[10]);
                            int dataType = Utility.toUnsigned(input[11]);
                            int errorCode = Utility.toUnsigned(input[12]);
                            int totalLength = Utility.bytesToUnsignedShortLE(input[13], input[14]);
                            int bufferSize = Utility.toUnsigned(input[15]);
                            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Speaker Addons"
                                    + " - op: " + operation
                                    + ", status: " + dataStatus
                                    + ", id: " + id
                                    + ", transactionId: " + transactionId
                                    + ", dataType: " + dataType
                                    + ", errorCode: " + errorCode
                                    + ", bufferSize: " + bufferSize);
                            // Single-block transfer: same header as the first-block case, but the
                            // data is delivered at once.
                            mode = 0;
                            lastPacket = new byte[totalLength];
                            channel = dataType;
                            count = id;
                            level = transactionId;
                            selection = errorCode;

                            // Always true after mode = 0 above; a bufferSize larger than
                            // totalLength skips the copy and still sends the zero-filled buffer.
                            if (mode >= 0) {
                                if (lastPacket.length >= mode + bufferSize) {
                                    System.arraycopy(input, 16, lastPacket, mode, bufferSize);
                                    mode += bufferSize;
                                }
                                Object[] argument6 = new Object[7];
                                argument6[0] = command;
                                argument6[1] = SpeakerAddons.OPERATIONS.POST_SPEAKER_ADDONS_DATA;
                                argument6[2] = count; // id
                                argument6[3] = level; // transactionId
                                argument6[4] = channel; // dataType
                                argument6[5] = selection; // errorCode
                                argument6[6] = lastPacket;
                                notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument6);
                                mode = -1;
                                channel = -1;
                                count = -1;
                                lastPacket = null;
                                // Clear status
                                level = -1;
                                selection = -1;

                            } else {
                                CtUtilityLogger.logDebug(TAG, "POST_SPEAKER_ADDONS_DATA: Last data block received without receiving first data block!");
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case GET_SPEAKER_ADDONS: {
                    // Header of a GET_SPEAKER_ADDONS download: addon type at 4, file status at 5,
                    // file size at 6..9 and a MurmurHash3 checksum at 10..13.
                    int type = Utility.toUnsigned(input[4]);
                    int fileStatus = Utility.toUnsigned(input[5]);
                    int fileSize = Utility.bytesToIntLE(input[6], input[7], input[8], input[9]);
                    int fileChecksum = Utility.bytesToIntLE(input[10], input[11], input[12], input[13]);
                    if (fileStatus == 1) { // 1: file is available
                        // The type must match channel as primed by encodeGetSpeakerAddons, so that
                        // method has to run before this reply arrives or the reply is rejected.
                        if (channel == type) {
                            mode = 0;
                            checksum = fileChecksum;
                            // The buffer is sized to the announced file size; the data blocks
                            // arrive later as frames handled by the default branch.
                            lastPacket = new byte[fileSize];
                            // Progress starts at 0.0 because mode is 0; a file size of 0 makes
                            // this 0/0 in float arithmetic, which gives NaN rather than an
                            // exception.
                            SpeakerAddons.progress = 100.0f * mode / lastPacket.length;
                            SpeakerAddons.totalSize = lastPacket.length;
                            notifyEvent(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);

                        } else {
                            CtUtilityLogger.logDebug(TAG, "GET_SPEAKER_ADDONS: Invalid Speaker Addons Type in response!");
                        }
                    } else {
                        // Any status other than 1 abandons the download and clears every field it
                        // uses.
                        mode = -1;
                        channel = -1;
                        checksum = -1;
                        count = -1;
                        profileId = -1;
                        lastPacket = null;
                        CtUtilityLogger.logDebug(TAG, "GET_SPEAKER_ADDONS: Invalid Speaker Addons File Status in response!");
                    }
                    break;
                }
                default: {
                    // Data blocks of a GET_SPEAKER_ADDONS transfer
                    int blockStatus = Utility.toUnsigned(input[3]);
                    CtUtilityLogger.logInfo(TAG, "Status" + blockStatus + " EXPECTING_NEXT_BLOCK: "
                            + SpeakerAddons.STATUS.EXPECTING_NEXT_BLOCK.getCode());
                    // Block layout: status at byte 3, block size at byte 4, data from byte 5.
                    switch (SpeakerAddons.STATUS.fromCode(blockStatus)) {
                        case EXPECTING_NEXT_BLOCK:
                            if (mode >= 0) {
                                int blockSize = Utility.toUnsigned(input[4]);
                                // A block is copied only if it stays within the announced file
                                // size; with 1000 bytes expected and mode at 900, a 120-byte block
                                // is logged and the offset does not move.
                                if (lastPacket.length >= mode + blockSize) {
                                    System.arraycopy(input, 5, lastPacket, mode, blockSize);
                                    mode = blockSize + mode;
                                    // Progress as a percentage of the file: 250 of 1000 bytes
                                    // gives 25.0.
                                    SpeakerAddons.progress = 100.0f * mode / lastPacket.length;
                                    SpeakerAddons.totalSize = lastPacket.length;
                                    notifyEvent(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
                                } else {
                                    CtUtilityLogger.logDebug(TAG, "GET_SPEAKER_ADDONS: Combined data size exceeded declared file size!");
                                }
                            } else {
                                CtUtilityLogger.logDebug(TAG, "GET_SPEAKER_ADDONS: Subsequent data block received without receiving first data block!");
                            }
                            break;
                        case LAST_BLOCK:
                            if (mode >= 0) {
                                int blockSize = Utility.toUnsigned(input[4]);
                                // An oversized last block is skipped, and the hash below then runs
                                // over the partly filled buffer.
                                if (lastPacket.length >= mode + blockSize) {
                                    System.arraycopy(input, 5, lastPacket, mode, blockSize);
                                    mode = blockSize + mode;
                                    SpeakerAddons.progress = 100.0f * mode / lastPacket.length;
                                    SpeakerAddons.totalSize = lastPacket.length;
                                }
                                // The whole buffer is hashed, including bytes never filled, and
                                // compared with the checksum from the download header.
                                int hash = CtUtilityMurmurHash3.murmurHash3(lastPacket, lastPacket.length);
                                CtUtilityLogger.logInfo(TAG, "GET_SPEAKER_ADDONS: Checksum: " + checksum + " hash: " + hash);
                                // On a match the bytes are parsed into a SpeakerAddons of the
                                // requested type, whose appId must equal the id primed in count.
                                if (hash == checksum) {
                                    SpeakerAddons speakerAddon = new SpeakerAddons(channel, lastPacket);
                                    if (count == speakerAddon.appId) {
                                        Object[] argument = {command, SpeakerAddons.OPERATIONS.GET_SPEAKER_ADDONS,
                                                SpeakerAddons.TYPES.fromCode(channel), speakerAddon};
                                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                                    } else {
                                        CtUtilityLogger.logDebug(TAG, "GET_SPEAKER_ADDONS: Invalid Speaker Addons ID in data blocks received!");
                                    }
                                    // State is cleared after any checksum match, even when the id
                                    // check failed and no event was sent.
                                    mode = -1;
                                    channel = -1;
                                    checksum = -1;
                                    count = -1;
                                    profileId = -1;
                                    lastPacket = null;
                                } else {
                                    // On a checksum mismatch the state is kept, so the transfer
                                    // stays open and a later LAST_BLOCK frame is hashed again.
                                    CtUtilityLogger.logDebug(TAG, "GET_SPEAKER_ADDONS: Data blocks received checksum error! - checksum: "
                                            + checksum + " hash: " + hash);
                                }
                            } else {
                                CtUtilityLogger.logDebug(TAG, "GET_SPEAKER_ADDONS: Last data block received without receiving first data block!");
                            }
                            break;
                        case CANCELLED:
                            // A cancelled download clears every field the transfer uses.
                            mode = -1;
                            channel = -1;
                            checksum = -1;
                            count = -1;
                            profileId = -1;
                            lastPacket = null;
                            CtUtilityLogger.logInfo(TAG, "GET_SPEAKER_ADDONS: Cancelled.");
                            break;
                        default:
                            CtUtilityLogger.logDebug(TAG, "Unknown opration in response!");
                            break;
                    }
                    break;
                }
            }
        } else if (command == 0x9C) { // Device Mode Control
            int operation = Utility.toUnsigned(input[3]);
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_DEVICEMODECONTROL" + "- op: " + operation);

            switch (DeviceMode.OPERATIONS.fromValue(operation)) {
                case GET_DEVICE_MODE: {
                    int modeId = Utility.toUnsigned(input[4]);
                    // Mode id at 4 and a 32-bit status at 5..8; a payload length of 6 (operation,
                    // mode and status) has no room for the last field.
                    int status = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                    int disableESCO = 0;
                    // Any other payload length reads one more byte at 9 as the ESCO flag; a length
                    // of 6 reports 0.
                    if (len != 6) {
                        disableESCO = Utility.toUnsigned(input[9]);
                    }
                    Object[] argument = new Object[5];
                    argument[0] = command;
                    argument[1] = DeviceMode.OPERATIONS.GET_DEVICE_MODE;
                    argument[2] = DeviceMode.MODES.fromValue(modeId);
                    argument[3] = status;
                    argument[4] = disableESCO;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_DEVICE_MODE_AVAILABILITY: {
                    // Entries start at byte 7; byte 4 is not read in this reply.
                    int delay = 7;
                    int instances = Utility.toUnsigned(input[5]);
                    int isIdAvailable = Utility.toUnsigned(input[6]);

                    int modesAvailableID[] = new int[instances];
                    int instanceMasks[] = new int[instances];

                    // Flag byte 6 picks the entry width: 1 means a one-byte id and a one-byte
                    // mask, 2 bytes per entry, and any other value a one-byte id and a 16-bit
                    // little-endian mask, 3 bytes per entry. Two entries therefore span bytes
                    // 7..10 or 7..12.
                    if (isIdAvailable == 1) {
                        for (int i = 0; i < instances; i++) {
                            modesAvailableID[i] = Utility.toUnsigned(input[delay]);
                            instanceMasks[i] = Utility.toUnsigned(input[delay + 1]);
                            delay = delay + 2;
                            CtUtilityLogger.logInfo(TAG, "modesAvailID[i] " + modesAvailableID[i]);
                            CtUtilityLogger.logInfo(TAG, "instanceMask[i] " + instanceMasks[i]);
                        }
                    } else {
                        for (int i = 0; i < instances; i++) {
                            modesAvailableID[i] = Utility.toUnsigned(input[delay]);
                            instanceMasks[i] = Utility.bytesToUnsignedShortLE(input[delay + 1], input[delay + 2]);
                            delay = delay + 3;
                        }
                    }
                    Object[] argumentAvail = new Object[6];
                    argumentAvail[0] = command;
                    argumentAvail[1] = DeviceMode.OPERATIONS.GET_DEVICE_MODE_AVAILABILITY;
                    argumentAvail[2] = instances;
                    argumentAvail[3] = isIdAvailable;
                    argumentAvail[4] = modesAvailableID;
                    argumentAvail[5] = instanceMasks;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentAvail);
                    break;
                }
                case GET_DEVICE_MODE_SUPPORT: {
                    // Three bytes per mode from byte 6: the mode id and two single-byte limits;
                    // the count is at byte 5 and byte 4 is not read.
                    int delay = 6;
                    int modeCount = Utility.toUnsigned(input[5]);
                    int[] modeIDsup = new int[modeCount];
                    int[] maxInterIDsup = new int[modeCount];
                    int[] maxIntraIDsup = new int[modeCount];
                    for (int i = 0; i < modeCount; i++) {
                        modeIDsup[i] = Utility.toUnsigned(input[delay]);
                        maxInterIDsup[i] = Utility.toUnsigned(input[delay + 1]);
                        maxIntraIDsup[i] = Utility.toUnsigned(input[delay + 2]);
                        delay = delay + 3;
                    }
                    Object[] argumentSupport = new Object[6];
                    argumentSupport[0] = command;
                    argumentSupport[1] = DeviceMode.OPERATIONS.GET_DEVICE_MODE_SUPPORT;
                    argumentSupport[2] = modeCount;
                    argumentSupport[3] = modeIDsup;
                    argumentSupport[4] = maxInterIDsup;
                    argumentSupport[5] = maxIntraIDsup;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentSupport);
                    break;
                }
                case GET_DEVICE_MODE_CUSTOM_NAME: {
                    // Name reply header at 4..8; the byte count at 7 sets how many name bytes are
                    // read from byte 9, while the character total at 6 is only passed on.
                    int deviceNameMaxChar = Utility.toUnsigned(input[4]);
                    int deviceNameCurrIndex = Utility.toUnsigned(input[5]);
                    int deviceNameTotalCharacter = Utility.toUnsigned(input[6]);
                    int deviceNameCharSize = Utility.toUnsigned(input[7]);
                    int customErrorCode = Utility.toUnsigned(input[8]);
                    CtUtilityLogger.logInfo(TAG, "GET_DEVICE_MODE_CUSTOM_NAME NumOfUniCode : " + deviceNameCharSize);
                    CtUtilityLogger.logInfo(TAG, "GET_DEVICE_MODE_CUSTOM_NAME totalChar : " + deviceNameTotalCharacter);
                    byte[] dataModeName = new byte[deviceNameCharSize];
                    for (int i = 0; i < dataModeName.length; i++) {
                        dataModeName[i] = input[i + 9];
                    }
                    String modeNameResult = "";
                    try {
                        // UTF-8 is a charset every Java platform must support, so the catch leaves
                        // the name empty only in principle.
                        modeNameResult = new String(dataModeName, "UTF-8");
                        CtUtilityLogger.logInfo(TAG, "CUSTOM name String result : " + modeNameResult.toString());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Object[] argumentCustomName = new Object[8];
                    argumentCustomName[0] = command;
                    argumentCustomName[1] = DeviceMode.OPERATIONS.GET_DEVICE_MODE_CUSTOM_NAME;
                    argumentCustomName[2] = deviceNameTotalCharacter;
                    argumentCustomName[3] = deviceNameCharSize;
                    argumentCustomName[4] = customErrorCode;
                    argumentCustomName[5] = modeNameResult;
                    argumentCustomName[6] = deviceNameMaxChar;
                    argumentCustomName[7] = deviceNameCurrIndex;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentCustomName);
                    break;
                }
                case GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT: {
                    int deviceNameErrorCode = Utility.toUnsigned(input[4]);
                    int deviceNameMaxLength = Utility.toUnsigned(input[5]);
                    // Bit 0 of the 16-bit mask means get is supported and bit 1 means set is; a
                    // mask of 3 sets both flags, 2 only the second.
                    int deviceNameMask = Utility.bytesToUnsignedShortLE(input[6], input[7]);
                    int customNamelength = Utility.toUnsigned(input[8]);
                    int maxCharacter = Utility.toUnsigned(input[9]);
                    boolean isGetEnable = (deviceNameMask & 0x01) != 0;
                    boolean isSetEnable = (deviceNameMask & 0x02) != 0;
                    boolean[] getSetSupport = {isGetEnable, isSetEnable};
                    CtUtilityLogger.logInfo(TAG, " GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT********************************************************");
                    CtUtilityLogger.logInfo(TAG, " isGetEnable " + isGetEnable);
                    CtUtilityLogger.logInfo(TAG, " isSetEnable " + isSetEnable);
                    CtUtilityLogger.logInfo(TAG, " customNamelength " + customNamelength);
                    Object[] argumentCustonNameSupport = new Object[7];
                    argumentCustonNameSupport[0] = command;
                    argumentCustonNameSupport[1] = DeviceMode.OPERATIONS.GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT;
                    argumentCustonNameSupport[2] = getSetSupport;
                    argumentCustonNameSupport[3] = customNamelength;
                    argumentCustonNameSupport[4] = maxCharacter;
                    argumentCustonNameSupport[5] = deviceNameErrorCode;
                    argumentCustonNameSupport[6] = deviceNameMaxLength;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentCustonNameSupport);
                    break;
                }
                default:
                    CtUtilityLogger.logDebug(TAG, "Unknown opration in response!");
                    break;
            }

        } else if (command == 0x9D) { // Playback Control
            int operation = Utility.toUnsigned(input[3]);
            // Offset where this frame's bytes go in the accumulation buffer; it stays 0 for the
            // first frame of a reply.
            int index = 0;

            switch (SDCard.PLAYBACK_RECORD_OPERATIONS.fromCode(operation)) {
                case GET_PLAYBACK_FOLDER_NAME: {
                    int more = Utility.toUnsigned(input[4]); // 0 - last block
                    String folderName = "";
                    // A folder name can span frames: each frame adds len - 2 bytes from byte 5,
                    // the payload minus the operation and more bytes, so frames with len 10 and
                    // then 6 build a 12-byte buffer.
                    synchronized (addonsData) {
                        // An empty buffer marks the first frame; otherwise the old bytes are
                        // copied into a larger array and the new ones appended after them.
                        if (addonsData.length == 0) {
                            addonsData = new byte[len - 2];

                        } else {
                            index = addonsData.length;
                            byte[] backup = addonsData;
                            addonsData = new byte[index + len - 2];
                            System.arraycopy(backup, 0, addonsData, 0, index);
                        }
                        System.arraycopy(input, 5, addonsData, index, len - 2);
                        // On the last frame the bytes are decoded as UTF-16LE, two bytes per
                        // character, and the buffer is emptied for the next reply.
                        if (more == 0) {
                            try {
                                folderName = new String(addonsData, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                CtUtilityLogger.logDebug(TAG, e.getMessage());
                            }
                            addonsData = new byte[]{};
                        }
                    }
                    // A last frame whose text decodes to an empty string also takes the
                    // EXTEND_TIMEOUT path, so no event is sent for it.
                    if (!folderName.isEmpty()) {
                        CtUtilityLogger.logInfo(TAG, "folderName: " + folderName);
                        Object[] argumentFolderName = new Object[3];
                        argumentFolderName[0] = command;
                        argumentFolderName[1] = SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_FOLDER_NAME;
                        argumentFolderName[2] = folderName;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentFolderName);
                    } else {
                        notifyEvent(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
                    }
                    break;
                }
                case GET_PLAYBACK_FILE_INFO: {
                    int more = Utility.toUnsigned(input[4]); // 0 - last block
                    String fileInfo = "";
                    // Same accumulation as the folder name, using presetData; encodeSdCardBufferB
                    // empties it before a new request.
                    synchronized (presetData) {
                        if (presetData.length == 0) {
                            presetData = new byte[len - 2];

                        } else {
                            index = presetData.length;
                            byte[] backup = presetData;
                            presetData = new byte[index + len - 2];
                            System.arraycopy(backup, 0, presetData, 0, index);
                        }
                        System.arraycopy(input, 5, presetData, index, len - 2);
                        if (more == 0) {
                            try {
                                fileInfo = new String(presetData, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                CtUtilityLogger.logDebug(TAG, e.getMessage());
                            }
                            presetData = new byte[]{};
                        }
                    }
                    if (!fileInfo.isEmpty()) {
                        CtUtilityLogger.logInfo(TAG, "fileInfo: " + fileInfo);
                        Object[] argumentFileInfo = new Object[3];
                        argumentFileInfo[0] = command;
                        argumentFileInfo[1] = SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_FILE_INFO;
                        argumentFileInfo[2] = fileInfo;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentFileInfo);
                    } else {
                        notifyEvent(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
                    }
                    break;
                }
                case GET_PLAYBACK_ELAPSE_TIME: {
                    // Multiplying by 1000L widens to long first, so large values do not overflow
                    // int: 3,000,000 becomes 3,000,000,000.
                    long playbackElapseTime = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]) * 1000L;    // in ms
                    Object[] argumentPbElapse = new Object[3];
                    argumentPbElapse[0] = command;
                    argumentPbElapse[1] = SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_ELAPSE_TIME;
                    argumentPbElapse[2] = playbackElapseTime;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentPbElapse);
                    break;
                }
                case GET_RECORD_ELAPSE_TIME: {
                    // Same conversion as the playback elapsed time, with the value at bytes 4..7.
                    long recordElapseTime = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]) * 1000L;    // in ms
                    Object[] argumentRecElapse = new Object[3];
                    argumentRecElapse[0] = command;
                    argumentRecElapse[1] = SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_ELAPSE_TIME;
                    argumentRecElapse[2] = recordElapseTime;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentRecElapse);
                    break;
                }
                case GET_RECORD_REMAINING_TIME: {
                    // Same conversion again, for the remaining record time.
                    long remainingRecordTime = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]) * 1000L;    // in ms
                    Object[] argumentRecRemaining = new Object[3];
                    argumentRecRemaining[0] = command;
                    argumentRecRemaining[1] = SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_REMAINING_TIME;
                    argumentRecRemaining[2] = remainingRecordTime;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentRecRemaining);
                    break;
                }
                case GET_RECORD_PLAYBACK_FOLDER_NAME: {
                    int more = Utility.toUnsigned(input[4]); // 0 - last block
                    String recordPlaybackFolderName = "";
                    // Same accumulation in deviceAddress, which encodeSdCardBufferC empties before
                    // a new request.
                    synchronized (deviceAddress) {
                        if (deviceAddress.length == 0) {
                            deviceAddress = new byte[len - 2];

                        } else {
                            index = deviceAddress.length;
                            byte[] backup = deviceAddress;
                            deviceAddress = new byte[index + len - 2];
                            System.arraycopy(backup, 0, deviceAddress, 0, index);
                        }
                        System.arraycopy(input, 5, deviceAddress, index, len - 2);
                        if (more == 0) {
                            try {
                                recordPlaybackFolderName = new String(deviceAddress, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                CtUtilityLogger.logDebug(TAG, e.getMessage());
                            }
                            deviceAddress = new byte[]{};
                        }
                    }
                    if (!recordPlaybackFolderName.isEmpty()) {
                        CtUtilityLogger.logInfo(TAG, "recordPlaybackFolderName: " + recordPlaybackFolderName);
                        Object[] argumentRecPlaybackFolderName = new Object[3];
                        argumentRecPlaybackFolderName[0] = command;
                        argumentRecPlaybackFolderName[1] = SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_PLAYBACK_FOLDER_NAME;
                        argumentRecPlaybackFolderName[2] = recordPlaybackFolderName;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentRecPlaybackFolderName);
                    } else {
                        notifyEvent(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
                    }
                    break;
                }
                case GET_RECORD_PLAYBACK_FILE_INFO: {
                    int more = Utility.toUnsigned(input[4]); // 0 - last block
                    String recordPlaybackFileInfo = "";
                    // Same accumulation in deviceName, which encodeSdCardBufferD empties before a
                    // new request.
                    synchronized (deviceName) {
                        if (deviceName.length == 0) {
                            deviceName = new byte[len - 2];

                        } else {
                            index = deviceName.length;
                            byte[] backup = deviceName;
                            deviceName = new byte[index + len - 2];
                            System.arraycopy(backup, 0, deviceName, 0, index);
                        }
                        System.arraycopy(input, 5, deviceName, index, len - 2);
                        if (more == 0) {
                            try {
                                recordPlaybackFileInfo = new String(deviceName, "UTF-16LE");
                            } catch (UnsupportedEncodingException e) {
                                CtUtilityLogger.logDebug(TAG, e.getMessage());
                            }
                            deviceName = new byte[]{};
                        }
                    }
                    if (!recordPlaybackFileInfo.isEmpty()) {
                        CtUtilityLogger.logInfo(TAG, "recordPlaybackFileInfo: " + recordPlaybackFileInfo);
                        Object[] argumentRecPlaybackFileInfo = new Object[3];
                        argumentRecPlaybackFileInfo[0] = command;
                        argumentRecPlaybackFileInfo[1] = SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_PLAYBACK_FILE_INFO;
                        argumentRecPlaybackFileInfo[2] = recordPlaybackFileInfo;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentRecPlaybackFileInfo);
                    } else {
                        notifyEvent(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
                    }
                    break;
                }
                case GET_PLAYBACK_MODE: {
                    int playbackMode = Utility.toUnsigned(input[4]);
                    Object[] argumentPlaybackMode = new Object[3];
                    argumentPlaybackMode[0] = command;
                    argumentPlaybackMode[1] = SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_MODE;
                    argumentPlaybackMode[2] = SDCard.PLAYBACK_MODES.fromCode(playbackMode);
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentPlaybackMode);
                    break;
                }
                default:
                    CtUtilityLogger.logDebug(TAG, "Unknown opration in response!");
                    break;
            }

        } else if (command == 0x9E) { // Memory Control
            int operation = Utility.toUnsigned(input[3]);

            switch (SDCard.MEMORY_OPERATIONS.fromCode(operation)) {
                case GET_MEMORY_INFO:
                    // Six little-endian bytes padded with two zero high bytes, so each size is a
                    // non-negative long of at most 2^48 - 1; total at 4..9, available at 10..15.
                    long totalMemory = Utility.bytesToLongLE(input[4], input[5], input[6], input[7], input[8], input[9], (byte) 0x0, (byte) 0x0);
                    long availableMemory = Utility.bytesToLongLE(input[10], input[11], input[12], input[13], input[14], input[15], (byte) 0x0, (byte) 0x0);
                    Object[] argumentMemInfo = new Object[4];
                    argumentMemInfo[0] = command;
                    argumentMemInfo[1] = SDCard.MEMORY_OPERATIONS.GET_MEMORY_INFO;
                    argumentMemInfo[2] = totalMemory;
                    argumentMemInfo[3] = availableMemory;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argumentMemInfo);
                    break;
                default:
                    CtUtilityLogger.logDebug(TAG, "Unknown opration in response!");
                    break;
            }

        } else if (command == 0x9F) { // Audio Preset
            int operation = Utility.toUnsigned(input[3]);
            // Byte 4 is read for both the preset and the voice preview operations below.
            int type = Utility.toUnsigned(input[4]);
            // The AudioPreset and VoicePreview checks are separate ifs on the same operation code,
            // so a code known to both enums is decoded twice and sends two events.
            if (!(AudioPreset.OPERATIONS.fromValue(operation) == AudioPreset.OPERATIONS.UNKNOWN)) {
                switch (AudioPreset.OPERATIONS.fromValue(operation)) {
                    case GET_ACTIVE_PRESET: {
                        // Two-byte preset id at 5..6, zero-extended to an int.
                        int presetID = Utility.bytesToIntLE(input[5], input[6], (byte) 0x00, (byte) 0x00);
                        Object[] activePresetArg = new Object[4];
                        activePresetArg[0] = command;
                        activePresetArg[1] = AudioPreset.OPERATIONS.GET_ACTIVE_PRESET;
                        activePresetArg[2] = AudioPreset.TYPES.fromValue(type);
                        activePresetArg[3] = AudioPreset.PRESETS.fromValue(presetID);
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, activePresetArg);
                        break;
                    }
                    case GET_SUPPORTED_PRESETS: {
                        // total preset count, not used
                        Utility.bytesToIntLE(input[5], input[6], (byte) 0x00, (byte) 0x00);
                        int count = Utility.toUnsigned(input[7]);
                        // Preset ids are 2 bytes each, read from byte 8 while both bytes lie in
                        // the payload, which ends at len + 3. A non-zero count means more frames
                        // follow.
                        for (int i = 8; i + 1 < len + 3; i += 2) {
                            int presetID = Utility.bytesToIntLE(input[i], input[i + 1], (byte) 0x00, (byte) 0x00);
                            presets.add(AudioPreset.PRESETS.fromValue(presetID));
                        }
                        // With len 9 the loop above reads ids at bytes 8..9 and 10..11; the list
                        // keeps growing across frames until a count of 0 sends a clone and clears
                        // it.
                        if (count == 0) {
                            Object[] supPresetsCallbackArg = new Object[4];
                            supPresetsCallbackArg[0] = command;
                            supPresetsCallbackArg[1] = AudioPreset.OPERATIONS.GET_SUPPORTED_PRESETS;
                            supPresetsCallbackArg[2] = AudioPreset.TYPES.fromValue(type);
                            supPresetsCallbackArg[3] = presets.clone();
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, supPresetsCallbackArg);
                            presets.clear();
                        } else {
                            notifyEvent(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
                        }
                        break;
                    }
                    default:
                        CtUtilityLogger.logDebug(TAG, "Unknown opration in response!");
                        break;
                }
            }
            if (!(VoicePreview.OPERATIONS.fromCode(operation) == VoicePreview.OPERATIONS.UNKNOWN)) {
                switch (VoicePreview.OPERATIONS.fromCode(operation)) {
                    case GET_VOICE_PREVIEW_ENABLE_STATE:
                        // Voice preview state at byte 5; byte 4 is the type already read above.
                        int status = Utility.toUnsigned(input[5]);
                        Object[] argument = new Object[4];
                        argument[0] = command;
                        argument[1] = VoicePreview.OPERATIONS.GET_VOICE_PREVIEW_ENABLE_STATE;
                        argument[2] = VoicePreview.TYPE.fromCode(type);
                        argument[3] = VoicePreview.STATE.fromCode(status);
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                        break;
                    default:
                        break;
                }
            }

        } else if (command == 0xA0) { // Megaphone
            int operation = Utility.toUnsigned(input[3]);
            // Operations the Megaphone enum does not know skip the switch and send nothing.
            if (!(Megaphone.OPERATIONS.fromCode(operation) == Megaphone.OPERATIONS.UNKNOWN)) {
                switch (Megaphone.OPERATIONS.fromCode(operation)) {
                    case GET_SHORTCUT_PRESET:
                        int preset = Utility.bytesToUnsignedShortLE(input[4], input[5]);
                        Object[] getShortCutPresetArg = new Object[3];
                        getShortCutPresetArg[0] = command;
                        getShortCutPresetArg[1] = Megaphone.OPERATIONS.GET_SHORTCUT_PRESET;
                        getShortCutPresetArg[2] = AudioPreset.PRESETS.fromValue(preset);
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, getShortCutPresetArg);
                        break;
                    case QUERY_FIRMWARE_VERSION:
                        // Firmware reply: total bin count at 4, this bin's number at 5 and a
                        // 16-bit version at 6..7.
                        int totalBin = Utility.toUnsigned(input[4]);
                        int binNo = Utility.toUnsigned(input[5]);
                        int version = Utility.bytesToUnsignedShortLE(input[6], input[7]);
                        Object[] fwArg = new Object[5];
                        fwArg[0] = command;
                        fwArg[1] = Megaphone.OPERATIONS.QUERY_FIRMWARE_VERSION;
                        fwArg[2] = totalBin;
                        fwArg[3] = binNo;
                        fwArg[4] = version;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, fwArg);
                        break;
                    default:
                        break;
                }
            }

        } else if (command == 0xA1) { // Relay Message
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_RELAYMESSAGE ");
            // Bytes 3..9 are not read here, so a relay message must be at least 11 bytes long to
            // reach its operation.
            int operation = Utility.toUnsigned(input[10]); // RelayMsg Operation
            if (!(RelayMsg.OPERATIONS.fromCode(operation) == RelayMsg.OPERATIONS.UNKNOWN)) {
                switch (RelayMsg.OPERATIONS.fromCode(operation)) {
                    case ACKNOWLEDGE:
                        // Acknowledged command at 11 and device id at 12; the event lists the
                        // device id before the command.
                        int cmdID = Utility.toUnsigned(input[11]);
                        int deviceId = Utility.toUnsigned(input[12]);

                        Object[] acknowledgeArg = new Object[4];
                        acknowledgeArg[0] = command;
                        acknowledgeArg[1] = RelayMsg.OPERATIONS.ACKNOWLEDGE;
                        acknowledgeArg[2] = deviceId;
                        acknowledgeArg[3] = cmdID;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, acknowledgeArg);
                        break;
                    case GET_MEGAPHONE_REVERB_PROFILE:

                        int reverbProfile = -1;
                        int status = -1;
                        int controlStatus = -1;
                        int reverbLevel = -1;
                        int reverbThreshold = -1;

                        // The reverb fields need len of at least 14, and the frame then holds at
                        // least 17 bytes, enough for index 16. Shorter payloads report -1 for all
                        // five values.
                        if (len >= 14) {
                            reverbProfile = Utility.toUnsigned(input[11]);
                            status = Utility.toUnsigned(input[12]);
                            controlStatus = Utility.toUnsigned(input[13]);
                            reverbLevel = Utility.toUnsigned(input[14]);
                            reverbThreshold = Utility.bytesToUnsignedShortLE(input[15], input[16]);
                        }

                        Object[] profileArg = new Object[7];
                        profileArg[0] = command;
                        profileArg[1] = RelayMsg.OPERATIONS.GET_MEGAPHONE_REVERB_PROFILE;
                        profileArg[2] = reverbProfile;
                        profileArg[3] = status;
                        profileArg[4] = controlStatus;
                        profileArg[5] = reverbLevel;
                        profileArg[6] = reverbThreshold;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, profileArg);

                        break;
                    default:
                        break;
                }
            }

        } else if (command == 0x97) { // Device Name
            int operation = Utility.toUnsigned(input[3]);
            switch (DeviceName.OPERATIONS.fromValue(operation)) {
                case GET_DEVICE_NAME_SUPPORT:
                    // Bit 0 of the 16-bit mask means get is supported and bit 1 means set is.
                    int supportMask = Utility.bytesToUnsignedShortLE(input[4], input[5]);
                    boolean isGetEnable = (supportMask & 0x01) != 0;
                    boolean isSetEnable = (supportMask & 0x02) != 0;
                    boolean[] getSetSupport = {isGetEnable, isSetEnable};
                    Object[] deviceNameSupportArg = new Object[3];
                    deviceNameSupportArg[0] = command;
                    deviceNameSupportArg[1] = DeviceName.OPERATIONS.GET_DEVICE_NAME_SUPPORT;
                    deviceNameSupportArg[2] = getSetSupport;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, deviceNameSupportArg);
                    break;
                case GET_DEVICE_NAME:
                    int type = Utility.toUnsigned(input[4]);
                    // The name byte count is at 5 and the name bytes follow from 6.
                    int dataCount = Utility.toUnsigned(input[5]);
                    if (dataCount > 0) {
                        boolean convertSuccess = true;
                        String result = "";
                        byte[] data = new byte[dataCount];
                        for (int i = 0; i < data.length; i++) {
                            data[i] = input[i + 6];
                        }
                        try {
                            result = new String(data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            convertSuccess = false;
                            CtUtilityLogger.logDebug(TAG, e.getMessage());
                        }
                        if (convertSuccess) {
                            Object[] deviceNameArg = new Object[4];
                            deviceNameArg[0] = command;
                            deviceNameArg[1] = DeviceName.OPERATIONS.GET_DEVICE_NAME;
                            deviceNameArg[2] = result;
                            deviceNameArg[3] = type;
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, deviceNameArg);
                        }
                    } else {
                        // An empty name is reported as the text DEVICE_NAME_EMPTY with the type
                        // forced to PRODUCT_DISPLAY_NAME, whatever type byte 4 held.
                        type = DeviceName.TYPE.PRODUCT_DISPLAY_NAME.getValue();
                        String emptyDeviceName = "DEVICE_NAME_EMPTY";
                        Object[] deviceNameArg = new Object[4];
                        deviceNameArg[0] = command;
                        deviceNameArg[1] = DeviceName.OPERATIONS.GET_DEVICE_NAME;
                        deviceNameArg[2] = emptyDeviceName;
                        deviceNameArg[3] = type;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, deviceNameArg);
                    }
                    break;

                default:
                    CtUtilityLogger.logDebug(TAG, "Unknown opration in response!");
                    break;
            }

        } else if (command == 0x3E) { // SOUNDCORE_COMMAND_CUSTOM_EQ_CONTROL

            int operation = Utility.toUnsigned(input[3]);
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Custom EQ Control op : " + operation);

            switch (CustomEQControl.OPERATIONS.fromValue(operation)) {
                case UNKNOWN:
                    CtUtilityLogger.logDebug(TAG, "Unknown CustomEQControl operation in response!");
                    break;
                case GET_PRESET_EQ:
                    // Preset index at byte 5; byte 4 is not read.
                    int index = Utility.toUnsigned(input[5]);
                    CtUtilityLogger.logInfo(TAG, "index :" + index);
                    Object[] getPresetEqArg = new Object[3];

                    getPresetEqArg[0] = command;
                    getPresetEqArg[1] = CustomEQControl.OPERATIONS.GET_PRESET_EQ;
                    getPresetEqArg[2] = index;

                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, getPresetEqArg);
                    break;
                case GET_CUSTOM_EQ:
                    // Band and gain stay signed, so a gain byte of 0xFE reaches observers as -2.
                    byte band = input[5];
                    byte gain = input[6];
                    CtUtilityLogger.logInfo(TAG, "band :" + band + " gain :" + gain);
                    Object[] getCustomEqArg = new Object[4];

                    getCustomEqArg[0] = command;
                    getCustomEqArg[1] = CustomEQControl.OPERATIONS.GET_CUSTOM_EQ;
                    getCustomEqArg[2] = (int) band;
                    getCustomEqArg[3] = (int) gain;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, getCustomEqArg);
                    break;
                case GET_EQ_STATE:
                    // Signed byte: 0x01 gives 1 and 0xFF gives -1.
                    byte active = input[4];
                    Object[] getEqStateArg = new Object[3];

                    getEqStateArg[0] = command;
                    getEqStateArg[1] = CustomEQControl.OPERATIONS.GET_EQ_STATE;
                    getEqStateArg[2] = (int) active;

                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, getEqStateArg);
                    break;
                case QUERY_ADDITIONAL_EQ_FEATURE:
                    // Size at byte 5; the mask byte at 6 is passed as a signed int, so 0x80
                    // becomes -128.
                    int size = Utility.toUnsigned(input[5]);
                    byte mask = input[6];

                    CtUtilityLogger.logInfo(TAG, "size :" + size);
                    CtUtilityLogger.logInfo(TAG, "mask :" + mask);
                    Object[] argument = new Object[4];
                    argument[0] = command;
                    argument[1] = CustomEQControl.OPERATIONS.QUERY_ADDITIONAL_EQ_FEATURE;
                    argument[2] = size;
                    argument[3] = (int) mask;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                case QUERY_BUILT_IN_PRESET:
                    // The preset count at 5 sizes the array, and one signed byte per preset is
                    // read from byte 7; the count at 6 is only passed on.
                    int totalPreset = Utility.toUnsigned(input[5]);
                    byte count = input[6];
                    CtUtilityLogger.logInfo(TAG, "totalPreset :" + totalPreset);
                    CtUtilityLogger.logInfo(TAG, "count:" + count);

                    int[] builtIn = new int[totalPreset];
                    for (int i = 0; i < builtIn.length; i++) {
                        builtIn[i] = input[i + 7];
                        CtUtilityLogger.logInfo(TAG, "builtIn[" + i + "]:" + builtIn[i]);
                    }
                    Object[] builtInPbArg = new Object[5];

                    builtInPbArg[0] = command;
                    builtInPbArg[1] = CustomEQControl.OPERATIONS.QUERY_BUILT_IN_PRESET;
                    builtInPbArg[2] = totalPreset;
                    builtInPbArg[3] = (int) count;
                    builtInPbArg[4] = builtIn;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, builtInPbArg);
                    break;
                case GET_MULTIPLE_EQ_BANDS:

                    // Pairs of bytes from 7: an unsigned band index then a signed value, so two
                    // bands span bytes 7..10.
                    int total = Utility.toUnsigned(input[5]);
                    byte refCount = input[6];
                    CtUtilityLogger.logInfo(TAG, "total :" + total);
                    CtUtilityLogger.logInfo(TAG, "count:" + refCount);

                    int[] mIndex = new int[total];
                    int[] mValue = new int[total];
                    int inputIndex = 0;
                    for (int i = 0; i < total; i++) {
                        mIndex[i] = Utility.toUnsigned(input[inputIndex + 7]);
                        mValue[i] = input[inputIndex + 8];
                        CtUtilityLogger.logInfo(TAG, "mIndex[" + i + "]:" + mIndex[i]);
                        CtUtilityLogger.logInfo(TAG, "mValue[" + i + "]:" + mValue[i]);
                        inputIndex += 2;
                    }
                    Object[] multiEqArg = new Object[6];

                    multiEqArg[0] = command;
                    multiEqArg[1] = CustomEQControl.OPERATIONS.GET_MULTIPLE_EQ_BANDS;
                    multiEqArg[2] = total;
                    multiEqArg[3] = (int) refCount;
                    multiEqArg[4] = mIndex;
                    multiEqArg[5] = mValue;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, multiEqArg);
                    break;
                case RESET_EQ:
                    break;
                case SET_BUILT_IN_EQ_PRESET:
                case SUPPORT_CUSTOM_EQ:
                case SET_EQ_STATE:
                case SET_CUSTOM_EQ:
                case SET_PRESET_EQ:
                case SET_EQ_BY_VALUE:
                    // SET operations and SUPPORT_CUSTOM_EQ send the whole raw frame, so observers
                    // read the status bytes themselves.
                    Object[] status = new Object[3];
                    status[0] = command;
                    status[1] = CustomEQControl.OPERATIONS.fromValue(operation);
                    status[2] = input;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, status);
                    break;
                default:
                    CtUtilityLogger.logDebug(TAG, "default CustomEQControl operation in response!");
                    break;

            }
        } else if (command == 0x07) { // SOUNDCORE_COMMAND_DEVICE_INFO
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Device Info]");
            // The operation is read from byte 2, the same byte as len, so the payload length
            // itself selects the device info layout.
            int deviceInfoOperation = Utility.toUnsigned(input[2]);

            switch (DeviceInfo.OPERATIONS.fromValue(deviceInfoOperation)) {
                case GENERAL:
                    // Fields at 3..9 are a 16-bit device id, hardware revision, firmware count,
                    // 16-bit vendor id and table version; they are only logged, and observers get
                    // the raw frame.
                    int deviceID = Utility.bytesToUnsignedShortLE(input[3], input[4]);
                    int hardwareRevision = Utility.toUnsigned(input[5]);

                    int NumOfFirmware = Utility.toUnsigned(input[6]);

                    int vendorID = Utility.bytesToUnsignedShortLE(input[7], input[8]);
                    int IDTableVersion = Utility.toUnsigned(input[9]);

                    CtUtilityLogger.logWtf(TAG, "deviceId " + deviceID);
                    CtUtilityLogger.logWtf(TAG, "hardwareRev " + hardwareRevision);
                    CtUtilityLogger.logWtf(TAG, "noOfFW " + NumOfFirmware);
                    CtUtilityLogger.logWtf(TAG, "vendorID " + vendorID);
                    CtUtilityLogger.logWtf(TAG, "IDTable " + IDTableVersion);

                    Object[] generalDeviceInfoArg = new Object[3];

                    generalDeviceInfoArg[0] = command;
                    generalDeviceInfoArg[1] = DeviceInfo.OPERATIONS.GENERAL;
                    generalDeviceInfoArg[2] = input;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, generalDeviceInfoArg);
                    break;
                case FIRMWARE_VER:
                    // Firmware index at 3, 32-bit little-endian version at 4..7, MCU type at 8
                    // and, at 9, the format code that picks the text layout below.
                    int index = Utility.toUnsigned(input[3]);
                    int fwVersion = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    int mcuType = Utility.toUnsigned(input[8]);
                    int fwVersionFormat = Utility.toUnsigned(input[9]);

                    CtUtilityLogger.logWtf(TAG, "index " + index);
                    CtUtilityLogger.logWtf(TAG, "FWVersion " + fwVersion);
                    CtUtilityLogger.logWtf(TAG, "MCUType " + mcuType);
                    CtUtilityLogger.logWtf(TAG, "Format " + fwVersionFormat);

                    switch (fwVersionFormat) {
                        case 0: // undefined format
                            String undefinedVersion = "<undefined>";
                            CtUtilityLogger.logWtf(TAG, "fwVersionFormat0 "
                                    + undefinedVersion);

                            Object[] undefinedFwVersionData = new Object[4];

                            undefinedFwVersionData[0] = command;
                            undefinedFwVersionData[1] = DeviceInfo.OPERATIONS.FIRMWARE_VER;
                            undefinedFwVersionData[2] = undefinedVersion;
                            undefinedFwVersionData[3] = index;
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, undefinedFwVersionData);
                            break;
                        case 1: // format 1 Major.Minor.Build  Major: 8bit Minor: 8bit Build: 16bit
                            // Example: 0x01020003 gives 1.2.03; the build number is zero-padded to
                            // at least two digits.
                            StringBuilder fwVersionString = new StringBuilder();
                            fwVersionString.append(String.valueOf((fwVersion >> 24) & 0xFF));
                            fwVersionString.append(".");
                            fwVersionString.append(String.valueOf((fwVersion >> 16) & 0xFF));
                            fwVersionString.append(".");
                            fwVersionString.append(String.format("%02d", fwVersion & 0xFFFF));

                            CtUtilityLogger.logWtf(TAG, "fwVersionFormat1 " + fwVersionString.toString());

                            Object[] format1Data = new Object[4];

                            format1Data[0] = command;
                            format1Data[1] = DeviceInfo.OPERATIONS.FIRMWARE_VER;
                            format1Data[2] = fwVersionString.toString();
                            format1Data[3] = index;
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, format1Data);
                            break;
                        case 2: // format 2 Date
                            // Each byte is printed as two hex digits, so BCD bytes read as decimal
                            // digits; mm is then parsed as a decimal number, so a month byte 0x11
                            // gives "11", then 11, then Nov. The text is day, month name and the
                            // two year bytes.
                            String cc = String.format("%02X ", input[4]).trim(); // year
                            String yy = String.format("%02X ", input[5]).trim(); // year
                            String mm = String.format("%02X ", input[6]).trim();
                            String dd = String.format("%02X ", input[7]).trim();
                            CtUtilityLogger.logInfo(TAG, " cc " + cc);
                            CtUtilityLogger.logInfo(TAG, " yy " + yy);
                            CtUtilityLogger.logInfo(TAG, " mm " + mm);
                            CtUtilityLogger.logInfo(TAG, " dd " + dd);

                            StringBuilder fwVersionByDate = new StringBuilder();
                            fwVersionByDate.append(dd);
                            fwVersionByDate.append(" ");
                            fwVersionByDate.append(getMonthName(Integer.valueOf(mm)));
                            fwVersionByDate.append(" ");
                            fwVersionByDate.append(cc);
                            fwVersionByDate.append(yy);

                            CtUtilityLogger.logWtf(TAG, "fwVersionFormat2 " + fwVersionByDate.toString());

                            Object[] dateData = new Object[4];

                            dateData[0] = command;
                            dateData[1] = DeviceInfo.OPERATIONS.FIRMWARE_VER;
                            dateData[2] = fwVersionByDate.toString();
                            dateData[3] = index;
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, dateData);
                            break;
                        case 3: // format 3 Major.Minor.BuildNumber  Major: 4bit Minor: 6bit BuildNumber: 22bit

                            // Example for the layout below: 0x10400000 has major 1 and minor 1
                            // with every other field 0, giving 1.1.000000.000.
                            StringBuilder fwVersionByMMBNo = new StringBuilder();
                            // Format 3 bit fields, high to low: major 4 bits, minor 6 bits (mask
                            // 0x3F), year 6 bits, month 4 bits, day 5 bits, then 5 bits and 2
                            // bits. Only the masks define the fields.
                            fwVersionByMMBNo.append(String.valueOf((fwVersion >> 28) & 0x0F));   // major
                            fwVersionByMMBNo.append(".");
                            fwVersionByMMBNo.append(String.valueOf((fwVersion >> 22) & 0x3F));   // minor
                            fwVersionByMMBNo.append(".");
                            fwVersionByMMBNo.append(String.format("%02d", (fwVersion >> 16) & 0x3F));   // yr
                            fwVersionByMMBNo.append(String.format("%02d", (fwVersion >> 12) & 0xF));   // mnth
                            fwVersionByMMBNo.append(String.format("%02d", (fwVersion >> 7) & 0x1F));   // day
                            fwVersionByMMBNo.append(".");
                            fwVersionByMMBNo.append(String.format("%02d", (fwVersion >> 2) & 0x1F));
                            fwVersionByMMBNo.append(String.format("%01d", fwVersion & 0x3));

                            CtUtilityLogger.logWtf(TAG, "fwVersionFormat3 " + fwVersionByMMBNo.toString());

                            Object[] formatMMBNoData = new Object[4];

                            formatMMBNoData[0] = command;
                            formatMMBNoData[1] = DeviceInfo.OPERATIONS.FIRMWARE_VER;
                            formatMMBNoData[2] = fwVersionByMMBNo.toString();
                            formatMMBNoData[3] = index;
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, formatMMBNoData);
                            break;
                        case 4: // format 4 Major.Minor.YYMMDD.xxx.x  Major: 3bit Minor: 6bit

                            // The year field is offset by 16. Example: 0x20800000 sets only bits
                            // 29 and 23, giving major 1, minor 1 and a year field of 0 printed as
                            // 16, so the text is 1.1.160000.000.0.
                            StringBuilder fwVersionByMMYMD = new StringBuilder();
                            fwVersionByMMYMD.append(String.valueOf((fwVersion >> 29) & 0x07));   // major
                            fwVersionByMMYMD.append(".");
                            fwVersionByMMYMD.append(String.valueOf((fwVersion >> 23) & 0x3F));   // minor
                            fwVersionByMMYMD.append(".");
                            fwVersionByMMYMD.append(String.format("%02d", ((fwVersion >> 19) & 0xF) + 16));   // yr
                            fwVersionByMMYMD.append(String.format("%02d", (fwVersion >> 15) & 0xF));   // mnth
                            fwVersionByMMYMD.append(String.format("%02d", (fwVersion >> 10) & 0x1F));   // day
                            fwVersionByMMYMD.append(".");
                            fwVersionByMMYMD.append(String.format("%02d", (fwVersion >> 5) & 0x1F));
                            fwVersionByMMYMD.append(String.format("%01d", (fwVersion >> 3) & 0x3));
                            fwVersionByMMYMD.append(".");
                            fwVersionByMMYMD.append(String.format("%01d", fwVersion & 0x7));

                            CtUtilityLogger.logWtf(TAG, "fwVersionFormat4 " + fwVersionByMMYMD.toString());

                            Object[] formatMMYMDData = new Object[4];

                            formatMMYMDData[0] = command;
                            formatMMYMDData[1] = DeviceInfo.OPERATIONS.FIRMWARE_VER;
                            formatMMYMDData[2] = fwVersionByMMYMD.toString();
                            formatMMYMDData[3] = index;
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, formatMMYMDData);
                            break;
                        case 100: // big-endian version, reported as a sub firmware
                            // Same bit layout as format 3, applied to the big-endian value; the
                            // event has four elements, unlike the five-element
                            // SPECIAL_HANDLING_SUB_FW replies below, which add a target id.
                            fwVersion = Utility.bytesToIntBE(input[4], input[5], input[6], input[7]);
                            StringBuilder fwVersionByBigEndian = new StringBuilder();
                            fwVersionByBigEndian.append(String.valueOf((fwVersion >> 28) & 0x0F));   // major
                            fwVersionByBigEndian.append(".");
                            fwVersionByBigEndian.append(String.valueOf((fwVersion >> 22) & 0x3F));   // minor
                            fwVersionByBigEndian.append(".");
                            fwVersionByBigEndian.append(String.format("%02d", (fwVersion >> 16) & 0x3F));   // yr
                            fwVersionByBigEndian.append(String.format("%02d", (fwVersion >> 12) & 0xF));   // mnth
                            fwVersionByBigEndian.append(String.format("%02d", (fwVersion >> 7) & 0x1F));   // day
                            fwVersionByBigEndian.append(".");
                            fwVersionByBigEndian.append(String.format("%02d", (fwVersion >> 2) & 0x1F));
                            fwVersionByBigEndian.append(String.format("%01d", fwVersion & 0x3));

                            CtUtilityLogger.logWtf(TAG, "fwVersionFormat5 " + fwVersionByBigEndian.toString());

                            Object[] formatBigEndianVersionData = new Object[4];

                            formatBigEndianVersionData[0] = command;
                            formatBigEndianVersionData[1] = DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW;
                            formatBigEndianVersionData[2] = fwVersionByBigEndian.toString();
                            formatBigEndianVersionData[3] = index;
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, formatBigEndianVersionData);
                            break;
                        // Unknown format codes send no event.
                        default:
                            break;
                    }
                    break;
                case SPECIAL_HANDLING_SUB_FW:
                    CtUtilityLogger.logInfo(TAG, "[RESPONSE_IN] Device Info SPECIAL_HANDLING_SUB_FW");
                    // index, fwVersion and fwVersionFormat are the variables declared in the
                    // FIRMWARE_VER case; switch cases share one scope, so they are assigned here
                    // rather than declared again.
                    index = Utility.toUnsigned(input[3]);

                    // The version is always read big-endian in this reply, and the target id at
                    // byte 10 is added to each event.
                    fwVersion = Utility.bytesToIntBE(input[4], input[5], input[6], input[7]);
                    int type = Utility.toUnsigned(input[8]);
                    fwVersionFormat = Utility.toUnsigned(input[9]);
                    int targetID = Utility.toUnsigned(input[10]);

                    CtUtilityLogger.logWtf(TAG, "type " + type);
                    CtUtilityLogger.logWtf(TAG, "format " + fwVersionFormat);
                    CtUtilityLogger.logWtf(TAG, "targetID " + targetID);
                    CtUtilityLogger.logWtf(TAG, "FWVersion " + fwVersion);

                    switch (fwVersionFormat) {
                        case 0: // undefined format
                            String undefinedVersion = "<undefined>";
                            CtUtilityLogger.logWtf(TAG, "fwVersionFormat0 "
                                    + undefinedVersion);

                            Object[] undefinedFwVersionData = new Object[5];

                            undefinedFwVersionData[0] = command;
                            undefinedFwVersionData[1] = DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW;
                            undefinedFwVersionData[2] = undefinedVersion;
                            undefinedFwVersionData[3] = index;
                            undefinedFwVersionData[4] = targetID;
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, undefinedFwVersionData);
                            break;
                        // Same text as FIRMWARE_VER format 1, computed from the big-endian value.
                        case 1: // format 1 Major.Minor.Build  Major: 8bit Minor: 8bit Build: 16bit
                            StringBuilder fwVersionString = new StringBuilder();
                            fwVersionString.append(String.valueOf((fwVersion >> 24) & 0xFF));
                            fwVersionString.append(".");
                            fwVersionString.append(String.valueOf((fwVersion >> 16) & 0xFF));
                            fwVersionString.append(".");
                            fwVersionString.append(String.format("%02d", fwVersion & 0xFFFF));

                            CtUtilityLogger.logWtf(TAG, "fwVersionFormat1 " + fwVersionString.toString());

                            Object[] format1Data = new Object[5];

                            format1Data[0] = command;
                            format1Data[1] = DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW;
                            format1Data[2] = fwVersionString.toString();
                            format1Data[3] = index;
                            format1Data[4] = targetID;
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, format1Data);
                            break;
                        // Same date text as FIRMWARE_VER format 2; it reads the raw bytes 4..7, so
                        // byte order does not matter here.
                        case 2: // format 2 Date
                            String cc = String.format("%02X ", input[4]).trim(); // year
                            String yy = String.format("%02X ", input[5]).trim(); // year
                            String mm = String.format("%02X ", input[6]).trim();
                            String dd = String.format("%02X ", input[7]).trim();
                            CtUtilityLogger.logInfo(TAG, " cc " + cc);
                            CtUtilityLogger.logInfo(TAG, " yy " + yy);
                            CtUtilityLogger.logInfo(TAG, " mm " + mm);
                            CtUtilityLogger.logInfo(TAG, " dd " + dd);

                            StringBuilder fwVersionByDate = new StringBuilder();
                            fwVersionByDate.append(dd);
                            fwVersionByDate.append(" ");
                            fwVersionByDate.append(getMonthName(Integer.valueOf(mm)));
                            fwVersionByDate.append(" ");
                            fwVersionByDate.append(cc);
                            fwVersionByDate.append(yy);

                            CtUtilityLogger.logWtf(TAG, "fwVersionFormat2 " + fwVersionByDate.toString());

                            Object[] dateData = new Object[5];

                            dateData[0] = command;
                            dateData[1] = DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW;
                            dateData[2] = fwVersionByDate.toString();
                            dateData[3] = index;
                            dateData[4] = targetID;
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, dateData);
                            break;
                        // Same text as FIRMWARE_VER format 3, computed from the big-endian value.
                        case 3: // format 3 Major.Minor.BuildNumber

                            StringBuilder fwVersionByMMBNo = new StringBuilder();
                            fwVersionByMMBNo.append(String.valueOf((fwVersion >> 28) & 0x0F));   // major
                            fwVersionByMMBNo.append(".");
                            fwVersionByMMBNo.append(String.valueOf((fwVersion >> 22) & 0x3F));   // minor
                            fwVersionByMMBNo.append(".");
                            fwVersionByMMBNo.append(String.format("%02d", (fwVersion >> 16) & 0x3F));   // yr
                            fwVersionByMMBNo.append(String.format("%02d", (fwVersion >> 12) & 0xF));   // mnth
                            fwVersionByMMBNo.append(String.format("%02d", (fwVersion >> 7) & 0x1F));   // day
                            fwVersionByMMBNo.append(".");
                            fwVersionByMMBNo.append(String.format("%02d", (fwVersion >> 2) & 0x1F));
                            fwVersionByMMBNo.append(String.format("%01d", fwVersion & 0x3));

                            CtUtilityLogger.logWtf(TAG, "fwVersionFormat3 " + fwVersionByMMBNo.toString());

                            Object[] formatMMBNoData = new Object[5];

                            formatMMBNoData[0] = command;
                            formatMMBNoData[1] = DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW;
                            formatMMBNoData[2] = fwVersionByMMBNo.toString();
                            formatMMBNoData[3] = index;
                            formatMMBNoData[4] = targetID;
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, formatMMBNoData);
                            break;
                        // Same text as FIRMWARE_VER format 4, including the year offset of 16.
                        case 4: // format 4 Major.Minor.YYMMDD.xxx.x  Major: 3bit Minor: 6bit

                            StringBuilder fwVersionByMMYMD = new StringBuilder();
                            fwVersionByMMYMD.append(String.valueOf((fwVersion >> 29) & 0x07));   // major
                            fwVersionByMMYMD.append(".");
                            fwVersionByMMYMD.append(String.valueOf((fwVersion >> 23) & 0x3F));   // minor
                            fwVersionByMMYMD.append(".");
                            fwVersionByMMYMD.append(String.format("%02d", ((fwVersion >> 19) & 0xF) + 16));   // yr
                            fwVersionByMMYMD.append(String.format("%02d", (fwVersion >> 15) & 0xF));   // mnth
                            fwVersionByMMYMD.append(String.format("%02d", (fwVersion >> 10) & 0x1F));   // day
                            fwVersionByMMYMD.append(".");
                            fwVersionByMMYMD.append(String.format("%02d", (fwVersion >> 5) & 0x1F));
                            fwVersionByMMYMD.append(String.format("%01d", (fwVersion >> 3) & 0x3));
                            fwVersionByMMYMD.append(".");
                            fwVersionByMMYMD.append(String.format("%01d", fwVersion & 0x7));

                            CtUtilityLogger.logWtf(TAG, "fwVersionFormat4 " + fwVersionByMMYMD.toString());

                            Object[] formatMMYMDData = new Object[5];

                            formatMMYMDData[0] = command;
                            formatMMYMDData[1] = DeviceInfo.OPERATIONS.SPECIAL_HANDLING_SUB_FW;
                            formatMMYMDData[2] = fwVersionByMMYMD.toString();
                            formatMMYMDData[3] = index;
                            formatMMYMDData[4] = targetID;
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, formatMMYMDData);
                            break;
                        // There is no code 100 case here; unknown formats send no event.
                        default:
                            break;
                    }
                    break;
                case FIRMWARE_VER_STRING:

                // Both string operations share this code, and both are reported as
                // FIRMWARE_VER_STRING.
                case FIRMWARE_VER_STRING_IROARGO:

                    // String firmware version
                    Log.d(TAG, "FIRMWARE_VER_STRING");
                    // Reads the length byte again and copies the whole payload from byte 3 as
                    // UTF-8 text.
                    len = Utility.toUnsigned(input[2]);
                    byte[] dataArray = new byte[len];
                    for (int i = 0; i < dataArray.length; i++) {
                        dataArray[i] = input[i + 3];
                        CtUtilityLogger.logInfo(TAG, "bytes" + dataArray[i]);
                    }
                    String result = "";
                    try {
                        // convert to string
                        result = new String(dataArray, "UTF-8");
                        CtUtilityLogger.logInfo(TAG, "result" + result);
                        // remove the padding byte
                        result = Utility.stripLastChar(result);
                        CtUtilityLogger.logInfo(TAG, "Firmware String result : " + result.toString());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Object[] firmwareVerStringData = new Object[3];

                    firmwareVerStringData[0] = command;
                    firmwareVerStringData[1] = DeviceInfo.OPERATIONS.FIRMWARE_VER_STRING;
                    firmwareVerStringData[2] = result;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, firmwareVerStringData);
                    break;
                case SERIAL_NUMBER_STRING:
                    // Same layout as the firmware string: the whole payload is UTF-8 text whose
                    // last character is stripped.
                    len = Utility.toUnsigned(input[2]);
                    byte[] serialArray = new byte[len];
                    for (int i = 0; i < serialArray.length; i++) {
                        serialArray[i] = input[i + 3];
                        CtUtilityLogger.logInfo(TAG, "serialBytes" + serialArray[i]);
                    }
                    result = "";
                    try {
                        // convert to string
                        result = new String(serialArray, "UTF-8");
                        // remove the padding byte
                        result = Utility.stripLastChar(result);
                        CtUtilityLogger.logInfo(TAG, "Serial number String result : " + result.toString());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Object[] serialStringData = new Object[3];

                    serialStringData[0] = command;
                    serialStringData[1] = DeviceInfo.OPERATIONS.SERIAL_NUMBER_STRING;
                    serialStringData[2] = result;
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, serialStringData);
                    break;
                default:
                    CtUtilityLogger.logInfo(TAG, " default");
                    break;
            }
        } else if (command == 0x26) { // SOUNDCORE_COMMAND_HARDWARE_BUTTON_CONTROL

            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Hardware Button]");
            int operation = Utility.toUnsigned(input[3]);

            // Unknown operations skip the switch and send nothing.
            if (!(HardwareButton.OPERATIONS.fromCode(operation) == HardwareButton.OPERATIONS.UNKNOWN))

                switch (HardwareButton.OPERATIONS.fromCode(operation)) {
                    case HW_BTN_GET:
                        int buttonID = Utility.bytesToUnsignedShortLE(input[4], input[5]);
                        CtUtilityLogger.logInfo(TAG, "btnID : " + buttonID);
                        Object[] results;
                        int status;

                        // The special id 0xFFFF switches the layout: an 8-byte little-endian mask
                        // at 6..13 instead of a 16-bit status at 6..7.
                        if (buttonID == 0xFFFF) {
                            CtUtilityLogger.logInfo(TAG, "is FFFF");
                            long buttonMask = Utility.bytesToLongLE(input[6], input[7], input[8], input[9], input[10], input[11], input[12], input[13]);
                            results = new Object[4];
                            results[0] = command;
                            results[1] = HardwareButton.OPERATIONS.HW_BTN_GET;
                            results[2] = buttonID;
                            results[3] = buttonMask;
                        } else {
                            CtUtilityLogger.logInfo(TAG, "non FFFF");
                            status = Utility.bytesToUnsignedShortLE(input[6], input[7]);
                            results = new Object[4];
                            results[0] = command;
                            results[1] = HardwareButton.OPERATIONS.HW_BTN_GET;
                            results[2] = buttonID;
                            results[3] = status;
                        }
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, results);
                        break;

                    case HW_SUPPORT:
                        // The count at byte 5 is a signed byte, so a value of 0x80 or more is
                        // negative and new int[] throws NegativeArraySizeException, which the
                        // outer catch logs. Ids are 16-bit values from byte 7.
                        byte buttonSupportCount = input[5];
                        int pos = 7;
                        int[] arrayButtonID = new int[buttonSupportCount];
                        for (int i = 0; i < buttonSupportCount; i++) {
                            arrayButtonID[i] = Utility.bytesToUnsignedShortLE(input[pos], input[pos + 1]);
                            pos = pos + 2;
                        }
                        CtUtilityLogger.logInfo(TAG, "arrayButtonID : " + arrayButtonID);
                        Object[] hwSupportArg = new Object[4];
                        hwSupportArg[0] = command;
                        hwSupportArg[1] = HardwareButton.OPERATIONS.HW_SUPPORT;
                        hwSupportArg[2] = arrayButtonID;
                        hwSupportArg[3] = (int) buttonSupportCount;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, hwSupportArg);
                        break;
                    case HW_BTN_SUPPORTED_STATE:
                        // Same layout as HW_SUPPORT: a signed count at 5 and 16-bit states from
                        // byte 7.
                        byte stateCount = input[5];
                        int[] supportedStates = new int[stateCount];
                        pos = 7;
                        for (int i = 0; i < stateCount; i++) {
                            supportedStates[i] = Utility.bytesToUnsignedShortLE(input[pos], input[pos + 1]);
                            pos = pos + 2;
                        }
                        Object[] supportedStateArg = new Object[3];
                        supportedStateArg[0] = command;
                        supportedStateArg[1] = HardwareButton.OPERATIONS.HW_BTN_SUPPORTED_STATE;
                        supportedStateArg[2] = supportedStates;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, supportedStateArg);
                        break;
                    case HW_BTN_GET_ENABLE_STATE:
                        // The 64-bit enable mask starts right after the operation, at byte 4.
                        long btnMask = Utility.bytesToLongLE(input[4], input[5], input[6],
                                input[7], input[8], input[9], input[10], input[11]);
                        CtUtilityLogger.logInfo(TAG, "btnMask :" + btnMask);
                        Object[] getBtnMaskArg = new Object[3];

                        getBtnMaskArg[0] = command;
                        getBtnMaskArg[1] = HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE;
                        getBtnMaskArg[2] = btnMask;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, getBtnMaskArg);
                        break;
                    case HW_BTN_SUPPORTED_OPTION:
                        // Button id at 4..5, option count at 7 and current index at 8; options are
                        // 16-bit values from byte 9.
                        int btn_ID = Utility.bytesToUnsignedShortLE(input[4], input[5]);
                        Utility.toUnsigned(input[6]); // option mask, not used
                        int totalButtonOption = Utility.toUnsigned(input[7]);
                        int curIndexOption = Utility.toUnsigned(input[8]);
                        pos = 0;
                        int[] buttonOption = new int[totalButtonOption];
                        for (int i = 0; i < totalButtonOption; i++) {
                            buttonOption[i] = Utility.bytesToUnsignedShortLE(input[9 + pos], input[9 + pos + 1]);
                            pos += 2;
                        }
                        CtUtilityLogger.logInfo(TAG, "buttonOption : " + buttonOption);
                        Object[] buttonOptArg = new Object[6];
                        buttonOptArg[0] = command;
                        buttonOptArg[1] = HardwareButton.OPERATIONS.HW_BTN_SUPPORTED_OPTION;
                        buttonOptArg[2] = btn_ID;
                        buttonOptArg[3] = totalButtonOption;
                        buttonOptArg[4] = curIndexOption;
                        buttonOptArg[5] = buttonOption;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, buttonOptArg);
                        break;
                    case HW_BTN_GET_ENABLE_STATE_OPTION:
                        int buttonID0 = Utility.bytesToUnsignedShortLE(input[4], input[5]);
                        int buttonOption0 = Utility.bytesToUnsignedShortLE(input[6], input[7]);
                        CtUtilityLogger.logInfo(TAG, "btn_ID : " + buttonID0 + " btn_option : " + buttonOption0);
                        Object[] getBtnOptionArg = new Object[4];
                        getBtnOptionArg[0] = command;
                        getBtnOptionArg[1] = HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE_OPTION;
                        getBtnOptionArg[2] = buttonID0;
                        getBtnOptionArg[3] = buttonOption0;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, getBtnOptionArg);
                        break;
                    default:
                        break;
                }

        } else if (command == 0x99) { // SOUNDCORE_COMMAND_AUDIO_PROMPT_CONTROL / Voice Guidance
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Audio Prompt Control]");
            int support = 0;

            // The whole frame length picks the layout: a 4-byte frame carries one support byte at
            // 3 and is reported as GET_AUDIO_PROMPT, while anything longer is a list with its
            // count at byte 4 and one byte per entry from 5.
            if (input.length == 4) {
                support = Utility.toUnsigned(input[3]);
                Object[] agrument = new Object[3];
                agrument[0] = command;
                agrument[1] = AudioPrompt.OPERATIONS.GET_AUDIO_PROMPT;
                agrument[2] = support;
                notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, agrument);
            } else {
                int supportLength = Utility.toUnsigned(input[4]);
                int[] supportArg = new int[supportLength];
                for (int i = 0; i < supportLength; i++) {
                    supportArg[i] = Utility.toUnsigned(input[i + 5]);
                }

                Object[] agrument = new Object[4];
                agrument[0] = command;
                agrument[1] = AudioPrompt.OPERATIONS.SUPPORT_AUDIO_PROMPT;
                agrument[2] = supportLength;
                agrument[3] = supportArg;
                notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, agrument);
            }

        } else if (command == 0x39) { // Feature Control

            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] Feature Control]");

            int operation = Utility.toUnsigned(input[3]);

            // Unknown operations skip the switch and send nothing.
            if (!(FeatureControl.OPERATIONS.fromValue(operation) == FeatureControl.OPERATIONS.UNKNOWN))

                switch (FeatureControl.OPERATIONS.fromValue(operation)) {

                    case GET_FEATURE_CTL_SET_ONLY:
                        // 32-bit little-endian mask at 4..7, the same layout as the status-only,
                        // support, get and query replies below.
                        int currentMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                        Object[] getFeatureCtrlSetOnlyArg = new Object[3];
                        getFeatureCtrlSetOnlyArg[0] = command;
                        getFeatureCtrlSetOnlyArg[1] = FeatureControl.OPERATIONS.GET_FEATURE_CTL_SET_ONLY;
                        getFeatureCtrlSetOnlyArg[2] = currentMask;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, getFeatureCtrlSetOnlyArg);
                        break;
                    case GET_FEATURE_CTL_STATUS_ONLY:
                        currentMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                        Object[] getFeatureCtrlStatusOnlyArg = new Object[3];
                        getFeatureCtrlStatusOnlyArg[0] = command;
                        getFeatureCtrlStatusOnlyArg[1] = FeatureControl.OPERATIONS.GET_FEATURE_CTL_STATUS_ONLY;
                        getFeatureCtrlStatusOnlyArg[2] = currentMask;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, getFeatureCtrlStatusOnlyArg);
                        break;
                    case GET_FEATURE_ADDITIONAL_PARAMETER:
                        int featureID = Utility.toUnsigned(input[4]);
                        int bitmask = -1;
                        int command_value = -1;
                        // The frame length, not len, picks the layout: 13 bytes carry a mask at
                        // 5..8 and a value at 9..12, 9 bytes only the mask, and 8 bytes a mask at
                        // 4..7 that overlaps the feature id byte. Other lengths leave both at -1.
                        int payloadLen = input.length;

                        switch (payloadLen) {
                            case 13:
                                bitmask = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                                command_value = Utility.bytesToIntLE(input[9], input[10], input[11], input[12]);
                                break;
                            case 9:
                                bitmask = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                                break;
                            case 8:
                                bitmask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                                break;
                            default:
                                break;
                        }
                        Object[] addParamArg = new Object[5];
                        addParamArg[0] = command;
                        addParamArg[1] = FeatureControl.OPERATIONS.GET_FEATURE_ADDITIONAL_PARAMETER;
                        addParamArg[2] = featureID;
                        addParamArg[3] = bitmask;
                        addParamArg[4] = command_value;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, addParamArg);
                        break;
                    case GET_FEATURE_CONTROL_SUPPORT:
                        Log.d(TAG, "GET_FEATURE_CONTROL_SUPPORT");
                        currentMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                        Object[] getFeatureCtrlSupportArg = new Object[3];
                        getFeatureCtrlSupportArg[0] = command;
                        getFeatureCtrlSupportArg[1] = FeatureControl.OPERATIONS.GET_FEATURE_CONTROL_SUPPORT;
                        getFeatureCtrlSupportArg[2] = currentMask;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, getFeatureCtrlSupportArg);
                        break;
                    case GET_FEATURE_CTL:
                        currentMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                        Object[] getFeatureCtrlArg = new Object[3];
                        getFeatureCtrlArg[0] = command;
                        getFeatureCtrlArg[1] = FeatureControl.OPERATIONS.GET_FEATURE_CTL;
                        getFeatureCtrlArg[2] = currentMask;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, getFeatureCtrlArg);
                        break;
                    case QUERY_FEATURE_CTL_INFO:
                        currentMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                        Object[] queryFeatureCtrlInfoArg = new Object[3];
                        queryFeatureCtrlInfoArg[0] = command;
                        queryFeatureCtrlInfoArg[1] = FeatureControl.OPERATIONS.QUERY_FEATURE_CTL_INFO;
                        queryFeatureCtrlInfoArg[2] = currentMask;
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, queryFeatureCtrlInfoArg);
                        break;
                    default:
                        break;

                }

        } else if (command == 0x62) { // Speaker Calibration
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_SPK_CALIBRATION");
            int operation = Utility.toUnsigned(input[3]);
            switch (SpeakerCalibration.OPERATIONS.fromCode(operation)) {
                case GET_TONE_SUPPORT: {
                    int toneCount = Utility.toUnsigned(input[4]);
                    int toneType = Utility.toUnsigned(input[5]);
                    Object[] argument = {command, SpeakerCalibration.OPERATIONS.GET_TONE_SUPPORT, toneCount, toneType};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_CALIBRATION_SUPPORT: {
                    // Byte 4 names the capability described; each matching block decodes its own
                    // layout and breaks, and an unmatched type sends nothing.
                    int supportType = Utility.toUnsigned(input[4]);
                    if (supportType == SpeakerCalibration.SUPPORTTYPE.TONE.getCode()) {
                        int toneCount = Utility.toUnsigned(input[5]);
                        // The tone count is at 5, and one signed byte per tone follows from byte
                        // 6.
                        int[] tones = new int[toneCount];
                        for (int i = 0; i < toneCount; i++) {
                            tones[i] = input[i + 6];
                            CtUtilityLogger.logInfo(TAG, "tone[" + i + "]:" + tones[i]);
                        }
                        Object[] argument = {command, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT, supportType,
                                toneCount, tones};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                        break;
                    }
                    if (supportType == SpeakerCalibration.SUPPORTTYPE.DELAY.getCode()) {
                        // Delay limits are signed 16-bit values, the step is unsigned 16-bit and
                        // the channel mask 32-bit.
                        short minDelay = Utility.bytesToShortLE(input[5], input[6]);
                        short maxDelay = Utility.bytesToShortLE(input[7], input[8]);
                        int step = Utility.bytesToUnsignedShortLE(input[9], input[10]);
                        int channelMask = Utility.bytesToIntLE(input[11], input[12], input[13], input[14]);
                        int extraMask = 0;
                        // The extra mask is optional: a frame that ends before byte 18 throws
                        // inside this try, which prints the trace and leaves 0 instead of reaching
                        // the outer catch.
                        try {
                            extraMask = Utility.bytesToIntLE(input[15], input[16], input[17], input[18]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Object[] argument = {command, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT, supportType,
                                (int) minDelay, (int) maxDelay, step, channelMask, extraMask};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                        break;
                    }
                    if (supportType == SpeakerCalibration.SUPPORTTYPE.LEVEL.getCode()) {
                        // Level limits and step are signed single bytes.
                        byte minLevel = input[5];
                        byte maxLevel = input[6];
                        byte step = input[7];
                        int channelMask = Utility.bytesToIntLE(input[8], input[9], input[10], input[11]);
                        int extraMask = 0;
                        // Optional extra mask, as in the delay case: missing bytes leave 0.
                        try {
                            extraMask = Utility.bytesToIntLE(input[12], input[13], input[14], input[15]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Object[] argument = {command, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT, supportType,
                                (int) minLevel, (int) maxLevel, (int) step, channelMask, extraMask};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                        break;
                    }
                    if (supportType == SpeakerCalibration.SUPPORTTYPE.CHANNELS.getCode()) {
                        int channelMask = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                        Object[] argument = {command, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT, supportType,
                                channelMask};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                        break;
                    }
                    if (supportType == SpeakerCalibration.SUPPORTTYPE.INTERVAL.getCode()) {
                        // INTERVAL and DURATION share one layout: unsigned 16-bit minimum, maximum
                        // and step.
                        int minimum = Utility.bytesToUnsignedShortLE(input[5], input[6]);
                        int maximum = Utility.bytesToUnsignedShortLE(input[7], input[8]);
                        int step = Utility.bytesToUnsignedShortLE(input[9], input[10]);
                        Object[] argument = {command, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT, supportType,
                                minimum, maximum, step};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                        break;
                    }
                    if (supportType == SpeakerCalibration.SUPPORTTYPE.DURATION.getCode()) {
                        int minimum = Utility.bytesToUnsignedShortLE(input[5], input[6]);
                        int maximum = Utility.bytesToUnsignedShortLE(input[7], input[8]);
                        int step = Utility.bytesToUnsignedShortLE(input[9], input[10]);
                        Object[] argument = {command, SpeakerCalibration.OPERATIONS.GET_CALIBRATION_SUPPORT, supportType,
                                minimum, maximum, step};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    }
                    break;
                }
                case GET_LEVEL: {
                    int speakerChannel = Utility.toUnsigned(input[4]);
                    // The level is signed, so a byte of 0xFA reports -6.
                    byte speakerLevel = input[5];
                    Object[] argument = {command, SpeakerCalibration.OPERATIONS.GET_LEVEL, speakerChannel, (int) speakerLevel};
                    CtUtilityLogger.logInfo(TAG, "[CtProtocolMgr] GET_LEVEL " + speakerChannel + " " + (int) speakerLevel);
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_DELAY: {
                    int speakerChannel = Utility.toUnsigned(input[4]);
                    // The delay is a signed 16-bit value.
                    short speakerDelay = Utility.bytesToShortLE(input[5], input[6]);
                    Object[] argument = {command, SpeakerCalibration.OPERATIONS.GET_DELAY, speakerChannel, (int) speakerDelay};
                    CtUtilityLogger.logInfo(TAG, "[CtProtocolMgr] GET_DELAY " + speakerChannel + " " + (int) speakerDelay);
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_MODE: {
                    int payloadLength = Utility.toUnsigned(input[2]);
                    int calibrationMode;
                    Object[] argument;
                    // A payload length of 2 (operation and mode) has no channel mask; longer
                    // payloads add a 32-bit mask at 5..8 and send a five-element event.
                    if (payloadLength == 2) {
                        calibrationMode = Utility.toUnsigned(input[4]);
                        argument = new Object[]{command, SpeakerCalibration.OPERATIONS.GET_MODE, payloadLength, calibrationMode};
                    } else {
                        calibrationMode = Utility.toUnsigned(input[4]);
                        int channelMask = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                        argument = new Object[]{command, SpeakerCalibration.OPERATIONS.GET_MODE, payloadLength, calibrationMode,
                                channelMask};
                    }
                    CtUtilityLogger.logInfo(TAG, "[CtProtocolMgr] GET_MODE " + calibrationMode);
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x41) { // MSS Device Status
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_DEVICESTATUS");
            // Several bytes are read and dropped; the event carries only the status mask,
            // satellite and subwoofer counts, link status and linking mode, while device id, error
            // indication and volume are only logged.
            Utility.toUnsigned(input[3]);
            int deviceId = Utility.bytesToUnsignedShortLE(input[4], input[5]);
            Utility.toUnsigned(input[6]);
            int statusMask = Utility.toUnsigned(input[7]);
            int errorIndication = Utility.toUnsigned(input[8]);
            int pairedSatellites = Utility.toUnsigned(input[9]);
            int pairedSubwoofers = Utility.toUnsigned(input[10]);
            Utility.toUnsigned(input[11]);
            int linkStatus = Utility.toUnsigned(input[12]);
            int linkingMode = Utility.toUnsigned(input[13]);
            int volumeLevel = Utility.toUnsigned(input[14]);
            CtUtilityLogger.logInfo(TAG, "deviceID : " + deviceId);
            CtUtilityLogger.logInfo(TAG, "status_mask : " + statusMask);
            CtUtilityLogger.logInfo(TAG, "error_indication : " + errorIndication);
            CtUtilityLogger.logInfo(TAG, "noOfPairedSatelite : " + pairedSatellites);
            CtUtilityLogger.logInfo(TAG, "noOfPairedSubwoofer : " + pairedSubwoofers);
            CtUtilityLogger.logInfo(TAG, "stsLinkStatus : " + linkStatus);
            CtUtilityLogger.logInfo(TAG, "currentLinkingMode : " + linkingMode);
            CtUtilityLogger.logInfo(TAG, "volumeLevel : " + volumeLevel);
            Object[] argument = {command, SubsetSystemSetup.COMMAND.DEVICE_STATUS, statusMask, pairedSatellites,
                    pairedSubwoofers, linkStatus, linkingMode};
            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);

        } else if (command == 0x4A) {
            // This and the following MSS replies are only logged and send no event.
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_TOGGLELINKOFFMODE");

        } else if (command == 0x45) {
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_STARTAPPSLINKING");

        } else if (command == 0x49) {
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_STOPAPPSLINKING");

        } else if (command == 0x42) {
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_SUBFEATURESUPPORT");
            CtUtilityLogger.logInfo(TAG, "featureMask : " + Utility.bytesToIntLE(input[3], input[4], input[5], input[6]));

        } else if (command == 0x4C) {
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_RESETCONFIGURATION");

        } else if (command == 0x46) { // MSS MU Device Info
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MSS_MUDEVICEINFO");
            // The event uses SubsetSystemSetup.COMMAND.DEVICE_STATUS like the 0x41 reply, so
            // observers tell the two apart by the command code and the element count.
            int deviceId = Utility.bytesToUnsignedShortLE(input[3], input[4]);
            int muFoundCount = Utility.toUnsigned(input[5]);
            int aliveOrGone = Utility.toUnsigned(input[6]);
            // All eight bytes at 7..14 form the address value, little-endian.
            long bluetoothAddress = Utility.bytesToLongLE(input[7], input[8], input[9], input[10], input[11], input[12],
                    input[13], input[14]);
            CtUtilityLogger.logInfo(TAG, "deviceID : " + deviceId);
            CtUtilityLogger.logInfo(TAG, "noOfMUfound : " + muFoundCount);
            CtUtilityLogger.logInfo(TAG, "aliveOrGone : " + aliveOrGone);
            CtUtilityLogger.logInfo(TAG, "bluetoothAdd : " + bluetoothAddress);
            Object[] argument = {command, SubsetSystemSetup.COMMAND.DEVICE_STATUS, deviceId, muFoundCount, aliveOrGone,
                    bluetoothAddress};
            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);

        } else if (command == 0x1D) { // Malcolm Profile Information V2
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MALCOLM_PROFILE_INFO_V2");
            int operation = Utility.toUnsigned(input[3]);
            switch (MalcolmProfileInformation.OPERATION.fromCode(operation)) {
                case SET: {
                    CtUtilityLogger.logInfo(TAG, "[MalcolmProfileInformation.OPERATION SET ] : ");
                    int value1 = Utility.toUnsigned(input[4]);
                    int value2 = Utility.toUnsigned(input[5]);
                    int value3 = Utility.toUnsigned(input[6]);
                    int value4 = Utility.toUnsigned(input[7]);
                    int value5 = Utility.toUnsigned(input[8]);
                    Object[] argument = {command, MalcolmProfileInformation.OPERATION.SET, value1, value2, value3, value4,
                            value5};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET: {
                    CtUtilityLogger.logInfo(TAG, "[MalcolmProfileInformation.OPERATION GET ] : ");
                    // connected is false for the first frame of a GET reply, whose layout is
                    // header at 4, retry count at 5, sequence at 6, last error at 7, entry count
                    // at 8 and 4-byte entries from 9.
                    if (!connected) {
                        int header = Utility.toUnsigned(input[4]);
                        // bit 7: more profile information follows
                        if (((header >> 7) & 1) != 0) {
                            CtUtilityLogger.logInfo(TAG,
                                    "[MalcolmProfileInformation.OPERATION GET ] : There is additional !!! ");
                            // First frame of a longer reply: the three header values and the
                            // entries are kept, nothing is sent, and later GET frames are read
                            // with the continuation layout.
                            retryCount = Utility.toUnsigned(input[5]);
                            sequence = Utility.toUnsigned(input[6]);
                            lastError = Utility.toUnsigned(input[7]);
                            int entryCount = Utility.toUnsigned(input[8]);
                            int pos = 0;
                            for (int i = 0; i < entryCount; i++) {
                                int profileInfo = Utility.bytesToIntLE(input[pos + 9], input[pos + 10], input[pos + 11],
                                        input[pos + 12]);
                                listeners.add(Integer.valueOf(profileInfo));
                                CtUtilityLogger.logInfo(TAG, "[initial] profileInfo : " + profileInfo);
                                pos += 4;
                            }
                            connected = true;
                            break;
                        }
                        // Single-frame reply: all entries are sent at once and the state is reset.
                        CtUtilityLogger.logInfo(TAG, "[MalcolmProfileInformation.OPERATION GET ] : NO additional !!! ");
                        retryCount = Utility.toUnsigned(input[5]);
                        sequence = Utility.toUnsigned(input[6]);
                        lastError = Utility.toUnsigned(input[7]);
                        int entryCount = Utility.toUnsigned(input[8]);
                        int pos = 0;
                        for (int i = 0; i < entryCount; i++) {
                            int profileInfo = Utility.bytesToIntLE(input[pos + 9], input[pos + 10], input[pos + 11],
                                    input[pos + 12]);
                            listeners.add(Integer.valueOf(profileInfo));
                            pos += 4;
                        }
                        // Unboxes the gathered Integer entries into the int array sent to
                        // observers.
                        int[] profileInfos = new int[listeners.size()];
                        for (int i = 0; i < listeners.size(); i++) {
                            profileInfos[i] = (Integer) listeners.get(i);
                        }
                        Object[] argument = {command, MalcolmProfileInformation.OPERATION.GET, header, retryCount, sequence,
                                lastError, profileInfos};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                        connected = false;
                        listeners.clear();
                        retryCount = 0;
                        sequence = 0;
                        lastError = 0;
                        break;
                    }
                    // Continuation frame layout: header at 4, entry count at 5, an unread byte at
                    // 6 and entries from 7.
                    CtUtilityLogger.logInfo(TAG, "[MalcolmProfileInformation.OPERATION GET ] : Additional Handling !!! ");
                    int header = Utility.toUnsigned(input[4]);
                    boolean getAdditional = ((header >> 7) & 1) != 0;
                    int entryCount = Utility.toUnsigned(input[5]);
                    Utility.toUnsigned(input[6]);
                    int pos = 0;
                    for (int i = 0; i < entryCount; i++) {
                        int profileInfo = Utility.bytesToIntLE(input[pos + 7], input[pos + 8], input[pos + 9],
                                input[pos + 10]);
                        listeners.add(Integer.valueOf(profileInfo));
                        CtUtilityLogger.logInfo(TAG, "[special] profileInfo : " + profileInfo);
                        pos += 4;
                    }
                    int[] profileInfos = new int[listeners.size()];
                    for (int i = 0; i < listeners.size(); i++) {
                        profileInfos[i] = (Integer) listeners.get(i);
                    }
                    Object[] argument = {command, MalcolmProfileInformation.OPERATION.GET, header, retryCount, sequence,
                            lastError, profileInfos};
                    // Every continuation frame sends all entries gathered so far: a first frame of
                    // 2 entries with the more bit, then two continuation frames of 1 entry each,
                    // send events with 3 and then 4 entries.
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    // While bit 7 stays set, the gathered entries and header values are kept for
                    // the next frame.
                    if (getAdditional) {
                        CtUtilityLogger.logInfo(TAG,
                                "[MalcolmProfileInformation.OPERATION GET ] : getAdditional : " + getAdditional);
                        connected = true;
                        break;
                    }
                    connected = false;
                    listeners.clear();
                    retryCount = 0;
                    sequence = 0;
                    lastError = 0;
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x52) { // Indication
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_INDICATION");
            int operation = Utility.toUnsigned(input[3]);
            switch (Indication.OPERATIONS.fromCode(operation)) {
                case SUPPORT: {
                    // 16-bit indication ids follow from byte 5.
                    int indicationCount = Utility.toUnsigned(input[4]);
                    int[] indications = new int[indicationCount];
                    int pos = 0;
                    for (int i = 0; i < indicationCount; i++) {
                        indications[i] = Utility.bytesToUnsignedShortLE(input[pos + 5], input[pos + 6]);
                        pos += 2;
                    }
                    Object[] argument = {command, Indication.OPERATIONS.SUPPORT, indicationCount, indications};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x24) { // Audio Mute
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_AUDIOMUTE");
            CtUtilityLogger.logInfo(TAG, "[ctProtocolMgr ] SOUNDCORE_COMMAND_AUDIOMUTE GET_AUDIO_MUTE ");
            // No operation byte: the channel is at 3 and the state at 4, always reported as
            // GET_AUDIO_MUTE.
            int muteChannel = Utility.toUnsigned(input[3]);
            int muteState = Utility.toUnsigned(input[4]);
            Object[] argument = {command, AudioMute.OPERATIONS.GET_AUDIO_MUTE, muteChannel, muteState};
            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);

        } else if (command == 0x2C) { // Output Target Selection Control
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_OUTPUT_TARGET_SELECTION_CTRL");
            int operation = Utility.toUnsigned(input[3]);
            switch (SpeakerOutputTarget.OPERATIONS.fromCode(operation)) {
                case SET_OUTPUT:
                    CtUtilityLogger.logInfo(TAG, "[SET_OUTPUT]");
                    break;
                case GET_OUTPUT: {
                    int outputTarget = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    CtUtilityLogger.logInfo(TAG, "[GET_OUTPUT] outputTarget " + outputTarget);
                    Object[] argument = {command, SpeakerOutputTarget.OPERATIONS.GET_OUTPUT, outputTarget};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SUPPORT: {
                    // Four bytes per target from byte 5; the event lists the array before the
                    // count.
                    int targetCount = Utility.toUnsigned(input[4]);
                    int[] targets = new int[targetCount];
                    int pos = 0;
                    for (int i = 0; i < targetCount; i++) {
                        targets[i] = Utility.bytesToIntLE(input[pos + 5], input[pos + 6], input[pos + 7], input[pos + 8]);
                        pos += 4;
                    }
                    CtUtilityLogger.logInfo(TAG, "[SUPPORT] noOfTarget " + targetCount);
                    Object[] argument = {command, SpeakerOutputTarget.OPERATIONS.SUPPORT, targets, targetCount};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case STATUS_ONLY_SUPPORT: {
                    int targetCount = Utility.toUnsigned(input[4]);
                    int[] targets = new int[targetCount];
                    int pos = 0;
                    for (int i = 0; i < targetCount; i++) {
                        targets[i] = Utility.bytesToIntLE(input[pos + 5], input[pos + 6], input[pos + 7], input[pos + 8]);
                        pos += 4;
                    }
                    CtUtilityLogger.logInfo(TAG, "[STATUS_ONLY_SUPPORT] noOfTarget " + targetCount);
                    Object[] argument = {command, SpeakerOutputTarget.OPERATIONS.STATUS_ONLY_SUPPORT, targets, targetCount};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x63) { // Dolby Control
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_DOLBY_CONTROL");
            int operation = Utility.toUnsigned(input[3]);
            switch (DolbyControl.OPERATIONS.fromValue(operation)) {
                case GET_DOLBY_CONTROL_SUPPORT: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_DOLBY_CONTROL_SUPPORT");
                    int supportMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_DOLBY_CONTROL_SUPPORT, supportMask};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                // Dolby SET replies are only logged; GET replies send the single unsigned byte at
                // 4 unless noted.
                case SET_DOLBY_SURROUND_UPMIXING:
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] SET_DOLBY_SURROUND_UPMIXING");
                    break;
                case GET_DOLBY_SURROUND_UPMIXING: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_DOLBY_SURROUND_UPMIXING");
                    int value = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_DOLBY_SURROUND_UPMIXING, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_SURROUND_VIRTUALIZER:
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] SET_SURROUND_VIRTUALIZER");
                    break;
                case GET_SURROUND_VIRTUALIZER: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_SURROUND_VIRTUALIZER");
                    int value = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_SURROUND_VIRTUALIZER, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_CONTENT_POSTPROCESSING:
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] SET_CONTENT_POSTPROCESSING");
                    break;
                case GET_CONTENT_POSTPROCESSING: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_CONTENT_POSTPROCESSING");
                    int value = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_CONTENT_POSTPROCESSING, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_AUDIO_PROCESS_MODE:
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] SET_AUDIO_PROCESS_MODE");
                    break;
                case GET_AUDIO_PROCESS_MODE: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_AUDIO_PROCESS_MODE");
                    int value = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_AUDIO_PROCESS_MODE, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_AUDIO_PROCESS_MODE_SUPPORT: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_AUDIO_PROCESS_MODE_SUPPORT");
                    int modeCount = Utility.toUnsigned(input[4]);
                    int[] modes = new int[modeCount];
                    int pos = 0;
                    for (int i = 0; i < modeCount; i++) {
                        modes[i] = Utility.toUnsigned(input[pos + 5]);
                        pos++;
                    }
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_AUDIO_PROCESS_MODE_SUPPORT, modeCount, modes};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_DYNAMIC_RANGE_CONTROL:
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] SET_DYNAMIC_RANGE_CONTROL");
                    break;
                case GET_DYNAMIC_RANGE_CONTROL: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL");
                    int value = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR");
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR");
                    int value = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_LEGACY_DECODING:
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] SET_LEGACY_DECODING");
                    break;
                case GET_LEGACY_DECODING: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_LEGACY_DECODING");
                    int value = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_LEGACY_DECODING, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_LOUDNESS_MANAGEMENT:
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] SET_LOUDNESS_MANAGEMENT");
                    break;
                case GET_LOUDNESS_MANAGEMENT: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_LOUDNESS_MANAGEMENT");
                    int value = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_LOUDNESS_MANAGEMENT, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT");
                    int value = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT,
                            value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_HEIGHT_CUE_FILTER:
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] SET_HEIGHT_CUE_FILTER");
                    break;
                case GET_HEIGHT_CUE_FILTER: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_HEIGHT_CUE_FILTER");
                    int value = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_HEIGHT_CUE_FILTER, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_BASS_MANAGEMENT:
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] SET_BASS_MANAGEMENT");
                    break;
                case GET_BASS_MANAGEMENT: {
                    CtUtilityLogger.logInfo(TAG, "[dolbyControlCallback] GET_BASS_MANAGEMENT");
                    // Bass management is the one Dolby value kept signed, so 0xFF reports -1.
                    byte value = input[4];
                    Object[] argument = {command, DolbyControl.OPERATIONS.GET_BASS_MANAGEMENT, (int) value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x64) { // Karaoke Control
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_KARAOKE_CONTROL");
            int operation = Utility.toUnsigned(input[3]);
            switch (KaraokeControl.OPERATIONS.fromCode(operation)) {
                case GET_KARAOKE_SUPPORT: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_KARAOKE_SUPPORT");
                    int supportMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_KARAOKE_SUPPORT, supportMask};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                // Karaoke SET replies are only logged; GET replies send a 32-bit value at 4..7.
                case SET_ECHO_LEVEL:
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] SET_ECHO_LEVEL");
                    break;
                case GET_ECHO_LEVEL: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_ECHO_LEVEL");
                    int value = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_ECHO_LEVEL, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_ECHO_LEVEL_SUPPORT: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_ECHO_LEVEL_SUPPORT");
                    // Support replies share one layout: type at 4, then 32-bit minimum, maximum
                    // and step at 5, 9 and 13.
                    int supportType = Utility.toUnsigned(input[4]);
                    int minimum = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                    int maximum = Utility.bytesToIntLE(input[9], input[10], input[11], input[12]);
                    int step = Utility.bytesToIntLE(input[13], input[14], input[15], input[16]);
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_ECHO_LEVEL_SUPPORT, supportType, minimum,
                            maximum, step};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_BASS_LEVEL:
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] SET_BASS_LEVEL");
                    break;
                case GET_BASS_LEVEL: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_BASS_LEVEL");
                    int value = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_BASS_LEVEL, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_BASS_LEVEL_SUPPORT: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_BASS_LEVEL_SUPPORT");
                    int supportType = Utility.toUnsigned(input[4]);
                    int minimum = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                    int maximum = Utility.bytesToIntLE(input[9], input[10], input[11], input[12]);
                    int step = Utility.bytesToIntLE(input[13], input[14], input[15], input[16]);
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_BASS_LEVEL_SUPPORT, supportType, minimum,
                            maximum, step};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_TREBLE_LEVEL:
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] SET_TREBLE_LEVEL");
                    break;
                case GET_TREBLE_LEVEL: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_TREBLE_LEVEL");
                    int value = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_TREBLE_LEVEL, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_TREBLE_LEVEL_SUPPORT: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_TREBLE_LEVEL_SUPPORT");
                    int supportType = Utility.toUnsigned(input[4]);
                    int minimum = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                    int maximum = Utility.bytesToIntLE(input[9], input[10], input[11], input[12]);
                    int step = Utility.bytesToIntLE(input[13], input[14], input[15], input[16]);
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_TREBLE_LEVEL_SUPPORT, supportType, minimum,
                            maximum, step};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_REVERB_PRESET:
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] SET_REVERB_PRESET");
                    break;
                case GET_REVERB_PRESET: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_REVERB_PRESET");
                    int reverbPreset = Utility.bytesToUnsignedShortLE(input[4], input[5]);
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_REVERB_PRESET, reverbPreset};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_REVERB_PRESET_SUPPORT: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_REVERB_PRESET_SUPPORT");
                    // Count at 5 and current index at 6, with 16-bit preset ids from 7; byte 4 is
                    // not read.
                    int presetCount = Utility.toUnsigned(input[5]);
                    int currentIndex = Utility.toUnsigned(input[6]);
                    int[] reverbPresets = new int[presetCount];
                    int pos = 0;
                    for (int i = 0; i < presetCount; i++) {
                        reverbPresets[i] = Utility.bytesToUnsignedShortLE(input[pos + 7], input[pos + 8]);
                        pos += 2;
                    }
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_REVERB_PRESET_SUPPORT, presetCount,
                            currentIndex, reverbPresets};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_REVERB_LEVEL:
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] SET_REVERB_LEVEL");
                    break;
                case GET_REVERB_LEVEL: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_REVERB_LEVEL");
                    int value = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_REVERB_LEVEL, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_REVERB_LEVEL_SUPPORT: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_REVERB_LEVEL_SUPPORT");
                    int supportType = Utility.toUnsigned(input[4]);
                    int minimum = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                    int maximum = Utility.bytesToIntLE(input[9], input[10], input[11], input[12]);
                    int step = Utility.bytesToIntLE(input[13], input[14], input[15], input[16]);
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_REVERB_LEVEL_SUPPORT, supportType, minimum,
                            maximum, step};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_PITCH_SHIFT_LEVEL:
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] SET_PITCH_SHIFT_LEVEL");
                    break;
                case GET_PITCH_SHIFT_LEVEL: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_PITCH_SHIFT_LEVEL");
                    int value = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_PITCH_SHIFT_LEVEL, value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_PITCH_SHIFT_LEVEL_SUPPORT: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_KARAOKE_CONTROL] GET_PITCH_SHIFT_LEVEL_SUPPORT");
                    int supportType = Utility.toUnsigned(input[4]);
                    int minimum = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                    int maximum = Utility.bytesToIntLE(input[9], input[10], input[11], input[12]);
                    int step = Utility.bytesToIntLE(input[13], input[14], input[15], input[16]);
                    Object[] argument = {command, KaraokeControl.OPERATIONS.GET_PITCH_SHIFT_LEVEL_SUPPORT, supportType,
                            minimum, maximum, step};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x65) { // Delay Control
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_DELAY_CONTROL");
            int operation = Utility.toUnsigned(input[3]);
            switch (DelayControl.OPERATIONS.fromValue(operation)) {
                case GET_DELAY_RANGE_SUPPORT: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_DELAY_CONTROL] GET_DELAY_RANGE_SUPPORT");
                    int minDelay = Utility.bytesToUnsignedShortLE(input[4], input[5]);
                    int maxDelay = Utility.bytesToUnsignedShortLE(input[6], input[7]);
                    Object[] argument = {command, DelayControl.OPERATIONS.GET_DELAY_RANGE_SUPPORT, minDelay, maxDelay};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case SET_DELAY: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_DELAY_CONTROL] SET_DELAY");
                    // SET_DELAY forwards the raw frame instead of decoding it.
                    Object[] argument = {command, DelayControl.OPERATIONS.SET_DELAY, input};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_DELAY: {
                    CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_DELAY_CONTROL] GET_DELAY");
                    int delay = Utility.bytesToUnsignedShortLE(input[4], input[5]);
                    Object[] argument = {command, DelayControl.OPERATIONS.GET_DELAY, delay};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x30) { // Advance Sub Feature
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_ADVANCESUBFEATURE");
            // A 32-bit feature mask right after the command, with no operation byte.
            int featureMask = Utility.bytesToIntLE(input[3], input[4], input[5], input[6]);
            Object[] argument = {command, featureMask};
            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);

        } else if (command == 0x10) { // Sub Feature Support
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_SUBFEATURESUPPORT");
            // Same mask layout as 0x30 but stored in a long; the int is widened with its sign, so
            // a mask with bit 31 set becomes a negative long.
            long featureMask = Utility.bytesToIntLE(input[3], input[4], input[5], input[6]);
            Object[] argument = {command, featureMask};
            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);

        } else if (command == 0x17) { // Malcolm Profile Data V2
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MALCOLMPROFILEDATA_V2");
            int operation = Utility.toUnsigned(input[3]);
            switch (MalcolmProfileData.OPERATION.fromCode(operation)) {
                case GET: {
                    // Header fields at 4..9: profile type, index, data type, 16-bit data id and
                    // block header.
                    int profileType = Utility.toUnsigned(input[4]);
                    int profileIndex = Utility.toUnsigned(input[5]);
                    int dataType = Utility.toUnsigned(input[6]);
                    int dataId = Utility.bytesToUnsignedShortLE(input[7], input[8]);
                    int blockHeader = Utility.toUnsigned(input[9]);
                    // Only payloads of 13 bytes or more carry data; everything from byte 10 to the
                    // end of the frame is appended at offset.
                    if (len >= 13) {
                        // The first data frame sizes the buffer from byte 10 as count * 6 + 4, so
                        // 3 entries give 22 bytes: a 4-byte header then 6 bytes per entry.
                        rawBuffer = rawBuffer == null ? new byte[Utility.toUnsigned(input[10]) * 6 + 4] : rawBuffer;
                        if (rawBuffer != null && rawBuffer.length <= 4) {
                            rawBuffer = new byte[Utility.toUnsigned(input[10]) * 6 + 4];
                        }
                        if (rawBuffer != null) {
                            // Copies input.length - 10 bytes, so trailing frame bytes are
                            // included; appending past the buffer throws an
                            // IndexOutOfBoundsException subclass, which the outer catch logs.
                            int blockLength = input.length - 10;
                            System.arraycopy(input, 10, rawBuffer, offset, blockLength);
                            offset = blockLength + offset;
                        }
                    }
                    // bit 7 of the header: more blocks follow
                    if ((blockHeader & 0x80) == 0) {
                        // A final frame with no data frame before it sends nothing.
                        if (rawBuffer != null) {
                            // Parsing: count at buffer byte 0, entries from byte 4, each an id
                            // byte, a type byte and a 4-byte float read by Utility.readFloat.
                            int entryCount = Utility.toUnsigned(rawBuffer[0]);
                            int[] entryIds = new int[entryCount];
                            int[] entryTypes = new int[entryCount];
                            float[] entryValues = new float[entryCount];
                            int pos = 4;
                            for (int i = 0; i < entryCount; i++) {
                                entryIds[i] = Utility.toUnsigned(rawBuffer[pos]);
                                entryTypes[i] = Utility.toUnsigned(rawBuffer[pos + 1]);
                                entryValues[i] = Utility.readFloat(rawBuffer, pos + 2);
                                pos += 6;
                            }
                            // The seventh element of this event is always 0.
                            Object[] argument = {command, MalcolmProfileData.OPERATION.GET, profileType, profileIndex,
                                    dataType, dataId, 0, entryCount, entryIds, entryTypes, entryValues};
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                        }
                        // Reset so the next reply sizes a fresh buffer.
                        rawBuffer = null;
                        offset = 0;
                    }
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x18) { // Malcolm Profile Name Data
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MALCOLMPROFILENAMEDATA");
            int operation = Utility.toUnsigned(input[3]);
            switch (MalcolmProfileNameData.OPERATION.fromCode(operation)) {
                case GET: {
                    int profileType = Utility.toUnsigned(input[4]);
                    int profileIndex = Utility.toUnsigned(input[5]);
                    // Bit 7 of the block header means more blocks follow and its low 7 bits give
                    // the name length, so 0x8A means 10 bytes with more to come.
                    int blockHeader = Utility.toUnsigned(input[6]);
                    int blockLength = Utility.toUnsigned(input[7]);
                    int blockOffset = Utility.toUnsigned(input[8]);
                    int nameLength = blockHeader & 0x7f;
                    if (len >= 9) {
                        // Blocks in this frame are the bytes after byte 8 divided by the block
                        // length; a block length of 0 throws ArithmeticException, which the outer
                        // catch logs.
                        int blockCount = (input.length - 9) / blockLength;
                        // Created on the first frame: nameLength bytes, or nameLength times the
                        // block count when one frame holds several blocks.
                        requestData = requestData == null
                                ? new byte[blockCount > 1 ? blockCount * nameLength : nameLength] : requestData;
                        if (requestData != null) {
                            // Offset and length are both scaled by the block count when there are
                            // several blocks: 2 blocks of 4 bytes at offset 4 copy 8 bytes to
                            // index 8.
                            System.arraycopy(input, 9, requestData,
                                    blockCount > 1 ? blockCount * blockOffset : blockOffset,
                                    blockCount > 1 ? blockCount * blockLength : blockLength);
                        }
                    }
                    // bit 7 of the header: more blocks follow
                    if ((blockHeader & 0x80) == 0) {
                        if (requestData != null) {
                            Object[] argument = {command, MalcolmProfileNameData.OPERATION.GET, profileType, profileIndex,
                                    nameLength, requestData};
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                        }
                        // Reset so the next reply starts a new buffer.
                        requestData = null;
                    }
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x1C) { // Modify Malcolm Profile
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MODIFYMALCOLMPROFILE");
            int operation = Utility.toUnsigned(input[3]);
            switch (MalcolmModifyProfile.OPERATION.fromCode(operation)) {
                case GET_ENABLE: {
                    int profileType = Utility.toUnsigned(input[4]);
                    int profileIndex = Utility.toUnsigned(input[5]);
                    int enabled = Utility.toUnsigned(input[6]);
                    Object[] argument = {command, MalcolmModifyProfile.OPERATION.GET_ENABLE, profileType, profileIndex,
                            enabled};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x11) { // Get Param
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_GETPARAM");
            // Count at 3 and error code at 4, then 6-byte entries from 5: group, id and a 32-bit
            // value. The event orders them ids, values, groups, then the error code.
            int paramCount = Utility.toUnsigned(input[3]);
            int errorCode = Utility.toUnsigned(input[4]);
            int pos = 0;
            int[] paramGroups = new int[paramCount];
            int[] paramIds = new int[paramCount];
            int[] paramValues = new int[paramCount];
            for (int i = 0; i < paramCount; i++) {
                paramGroups[i] = Utility.toUnsigned(input[pos + 5]);
                paramIds[i] = Utility.toUnsigned(input[pos + 6]);
                paramValues[i] = Utility.bytesToIntLE(input[pos + 7], input[pos + 8], input[pos + 9], input[pos + 10]);
                pos += 6;
            }
            Object[] argument = {command, paramCount, paramIds, paramValues, paramGroups, errorCode};
            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);

        } else if (command == 0x51) { // Data Store
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_DATASTORE");
            int operation = Utility.toUnsigned(input[3]);
            switch (DataStore.OPERATIONS.fromValue(operation)) {
                case SUPPORT: {
                    // Bytes 4, 5 and 7 are read and dropped; the id count is at 6 and one-byte ids
                    // follow from 8.
                    Utility.toUnsigned(input[4]);
                    Utility.toUnsigned(input[5]);
                    int dataCount = Utility.toUnsigned(input[6]);
                    Utility.toUnsigned(input[7]);
                    int[] dataIds = new int[dataCount];
                    for (int i = 0; i < dataCount; i++) {
                        dataIds[i] = Utility.toUnsigned(input[i + 8]);
                    }
                    Object[] argument = {command, DataStore.OPERATIONS.SUPPORT, dataCount, dataIds};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET: {
                    Utility.toUnsigned(input[4]);
                    int dataId = Utility.toUnsigned(input[5]);
                    int dataSize = Utility.toUnsigned(input[6]);
                    int dataValue = 0;
                    // Value width comes from byte 6: 2 gives an unsigned 16-bit value, 1 a signed
                    // byte, and any other size reports 0.
                    if (dataSize == 2) {
                        dataValue = Utility.bytesToUnsignedShortLE(input[7], input[8]);
                    } else if (dataSize == 1) {
                        dataValue = input[7];
                    }
                    Object[] argument = {command, DataStore.OPERATIONS.GET, dataId, dataSize, dataValue};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x61) { // Wifi Setup
            int operation = Utility.toUnsigned(input[3]);
            switch (WifiSetup.OPERATIONS.fromValue(operation)) {
                case GET_WIFI: {
                    // Bit 7 of byte 4 is the more flag and its low 7 bits the block index, so 0x81
                    // is block 1 with more to follow.
                    int more = (input[4] & 0x80) != 0 ? 1 : 0;
                    int blockIndex = Utility.toUnsigned((byte) (input[4] & 0x7f));
                    int ssidLength = Utility.toUnsigned(input[5]);
                    int passphraseLength = Utility.toUnsigned(input[6]);
                    // Data bytes in this frame are the payload minus the operation, block byte and
                    // two length bytes, copied from byte 7.
                    int blockSize = len - 4;
                    // Block 0 starts a fresh buffer sized SSID + passphrase + 1 byte for the
                    // security type, discarding any earlier partial reply.
                    if (blockIndex == 0) {
                        receiveBuffer = new byte[ssidLength + passphraseLength + 1];
                        port = 0;
                    }
                    if (receiveBuffer != null && port >= 0) {
                        try {
                            // An overflowing block skips both the copy and the decoding, logs
                            // "Data size exceeded" and leaves the buffer as it was.
                            if (receiveBuffer.length >= port + blockSize) {
                                System.arraycopy(input, 7, receiveBuffer, port, blockSize);
                                port += blockSize;
                                // Another block is due; the break leaves the switch with the data
                                // kept for the next frame.
                                if (more != 0) {
                                    notifyEvent(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
                                    break;
                                }
                                // The buffer is split in order: SSID first, then passphrase, then
                                // the security byte at index ssidLength + passphraseLength.
                                byte[] ssidBytes = new byte[ssidLength];
                                for (int i = 0; i < ssidLength; i++) {
                                    ssidBytes[i] = receiveBuffer[i];
                                }
                                String ssid = "";
                                try {
                                    ssid = new String(ssidBytes, "UTF-8");
                                    CtUtilityLogger.logInfo(TAG, "ssid: " + ssid);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                byte[] passphraseBytes = new byte[passphraseLength];
                                for (int i = 0; i < passphraseLength; i++) {
                                    passphraseBytes[i] = receiveBuffer[ssidLength + i];
                                }
                                String passphrase = "";
                                try {
                                    passphrase = new String(passphraseBytes, "UTF-8");
                                    CtUtilityLogger.logInfo(TAG, "passphrase: ***");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                byte securityType = 0;
                                try {
                                    securityType = receiveBuffer[ssidLength + passphraseLength];
                                    CtUtilityLogger.logInfo(TAG, "securityType: " + (int) securityType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Object[] argument = {command, WifiSetup.OPERATIONS.GET_WIFI, ssid, passphrase,
                                        (int) securityType};
                                notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                                // Clearing ends the reply, so a later block other than 0 is
                                // ignored.
                                receiveBuffer = null;
                                port = -1;
                                break;
                            }
                            CtUtilityLogger.logDebug(TAG, "GET_WIFI_SETUP: Data size exceeded!");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case GET_STATIC_IP:
                    try {
                        // Same block byte as GET_WIFI; bytes 5 and 6 are read and dropped and byte
                        // 7 is skipped, so data starts at 8 and each frame carries len - 5 bytes.
                        int more = (input[4] & 0x80) != 0 ? 1 : 0;
                        int blockIndex = Utility.toUnsigned((byte) (input[4] & 0x7f));
                        Utility.toUnsigned(input[5]);
                        Utility.toUnsigned(input[6]);
                        int blockSize = len - 5;
                        if (blockIndex == 0) {
                            // Block 0 starts a 22-byte buffer. After the last block is decoded the
                            // buffer and offset are kept, so only a new block 0 restarts the
                            // reply.
                            pendingData = new byte[22];
                            expectedLength = 0;
                        }
                        if (pendingData != null && expectedLength >= 0 && pendingData.length >= expectedLength + blockSize) {
                            System.arraycopy(input, 8, pendingData, expectedLength, blockSize);
                            expectedLength += blockSize;
                            if (more != 0) {
                                notifyEvent(CtProtocolMgrEvents.EXTEND_TIMEOUT, null);
                                break;
                            }
                            // Buffer layout: address at 0..3, mask at 4..7, IP type at 8, gateway
                            // at 9..12 and DNS server at 13..16; the four address arrays hold
                            // signed byte values, so 192 appears as -64.
                            int[] ipAddress = new int[4];
                            int[] subnetMask = new int[4];
                            int[] gateway = new int[4];
                            int[] dnsServer = new int[4];
                            byte[] ipBytes = new byte[4];
                            for (int i = 0; i < ipAddress.length; i++) {
                                ipAddress[i] = pendingData[i];
                                ipBytes[i] = pendingData[i];
                            }
                            CtUtilityLogger.logInfo(TAG, "staticIPString: " + new String(ipBytes, "UTF-8"));
                            for (int i = 0; i < subnetMask.length; i++) {
                                subnetMask[i] = pendingData[i + 4];
                            }
                            int ipType = Utility.toUnsigned(pendingData[8]);
                            for (int i = 0; i < gateway.length; i++) {
                                gateway[i] = pendingData[i + 9];
                            }
                            for (int i = 0; i < dnsServer.length; i++) {
                                dnsServer[i] = pendingData[i + 13];
                            }
                            Object[] argument = {command, WifiSetup.OPERATIONS.GET_STATIC_IP, ipAddress, subnetMask, ipType,
                                    gateway, dnsServer};
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case GET_ADVANCE_SUPPORT: {
                    int supportCount = Utility.toUnsigned(input[4]);
                    int[] supports = new int[supportCount];
                    int pos = 5;
                    // pos grows along with i, so entries are read from bytes 5, 6, 7 and so on,
                    // one byte each.
                    for (int i = 0; i < supports.length; i++) {
                        // Each entry is a signed byte, so 0x80 reads as -128.
                        supports[i] = input[pos];
                        pos++;
                    }
                    Object[] argument = {command, WifiSetup.OPERATIONS.GET_ADVANCE_SUPPORT, supportCount, supports};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_WIFI_CONNECTION_STATE: {
                    // Only the low three bits count: 0x0D gives 5.
                    int connectionState = Utility.toUnsigned((byte) (input[4] & 7));
                    Object[] argument = {command, WifiSetup.OPERATIONS.GET_WIFI_CONNECTION_STATE, connectionState};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x2B) { // Speaker Preset Selection Control
            int operation = Utility.toUnsigned(input[3]);
            switch (SpeakerPresetSelectionCtrl.OPERATIONS.fromCode(operation)) {
                case SUPPORT: {
                    // The low 7 bits of byte 4 give the count, and 16-bit ids follow from byte 5.
                    int presetCount = Utility.toUnsigned((byte) (input[4] & 0x7f));
                    int pos = 0;
                    int[] presetIds = new int[presetCount];
                    for (int i = 0; i < presetCount; i++) {
                        presetIds[i] = Utility.bytesToUnsignedShortLE(input[pos + 5], input[pos + 6]);
                        pos += 2;
                    }
                    Object[] argument = {command, SpeakerPresetSelectionCtrl.OPERATIONS.SUPPORT, presetCount, presetIds};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET: {
                    // Bit 15 is cleared, so 0x8003 reports preset 3.
                    int presetId = Utility.bytesToUnsignedShortLE(input[4], input[5]) & 0x7fff;
                    Object[] argument = {command, SpeakerPresetSelectionCtrl.OPERATIONS.GET, presetId};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x1A) { // Active Malcolm Profile
            int profileType = Utility.toUnsigned(input[3]);
            // Bit 7 of the index byte is dropped, so 0x82 gives 2.
            int profileIndex = Utility.toUnsigned((byte) (input[4] & 0x7f));
            CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_ACTIVEMALCOLMPROFILE] type : " + profileType);
            CtUtilityLogger.logInfo(TAG, "[SOUNDCORE_COMMAND_ACTIVEMALCOLMPROFILE] index : " + profileIndex);
            Object[] argument = {command, ActiveMalcolmProfile.OPERATION.GET, profileType, profileIndex};
            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);

        } else if (command == 0x1B) { // Malcolm Profile Association
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MALCOLMPROFILEASSOCIATION");
            int operation = Utility.toUnsigned(input[3]);
            switch (MalcolmProfileAssociation.OPERATION.fromCode(operation)) {
                case GET: {
                    int value1 = Utility.toUnsigned(input[4]);
                    int value2 = Utility.toUnsigned(input[5]);
                    int value3 = Utility.toUnsigned(input[6]);
                    int value4 = Utility.toUnsigned(input[7]);
                    Object[] argument = {command, MalcolmProfileAssociation.OPERATION.GET, value1, value2, value3, value4};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x95) { // Self Firmware Update
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_SELF_FIRMWARE_UPDATE");
            int operation = Utility.toUnsigned(input[3]);
            switch (SelfFirmwareUpdate.OPERATIONS.fromCode(operation)) {
                case GET_SUPPORT: {
                    int supportMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    int extraMask = Utility.bytesToIntLE(input[8], input[9], input[10], input[11]);
                    Object[] argument = {command, SelfFirmwareUpdate.OPERATIONS.GET_SUPPORT, supportMask, extraMask};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_LAST_CHECK: {
                    int lastCheck = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    Object[] argument = {command, SelfFirmwareUpdate.OPERATIONS.GET_LAST_CHECK, lastCheck};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_STATE: {
                    int updateState = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, SelfFirmwareUpdate.OPERATIONS.GET_STATE, updateState};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case DISCOVER_PERIPHERAL: {
                    int peripheralCount = Utility.toUnsigned(input[4]);
                    int[] targetIds = new int[peripheralCount];
                    int[] peripheralTypes = new int[peripheralCount];
                    int pos = 0;
                    for (int i = 0; i < peripheralCount; i++) {
                        // Three bytes per peripheral from byte 5: a target id byte and a 16-bit
                        // type.
                        targetIds[i] = Utility.toUnsigned(input[pos + 5]);
                        peripheralTypes[i] = Utility.bytesToUnsignedShortLE(input[pos + 6], input[pos + 7]);
                        pos += 3;
                    }
                    Object[] argument = {command, SelfFirmwareUpdate.OPERATIONS.DISCOVER_PERIPHERAL, peripheralCount,
                            targetIds, peripheralTypes};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_PERIPHERAL_UPGRADE: {
                    int targetId = Utility.toUnsigned(input[4]);
                    int upgradeType = Utility.toUnsigned(input[5]);
                    int upgradeValue = -1;
                    // Byte 6 is read according to the type: type 2 takes bit 0, type 3 the low 7
                    // bits (0x85 gives 5), and other types report -1.
                    switch (upgradeType) {
                        case 2:
                            upgradeValue = Utility.toUnsigned(input[6]) >> 0 & 1;
                            break;
                        case 3:
                            upgradeValue = Utility.toUnsigned((byte) (input[6] & 0x7f));
                            break;
                        default:
                            break;
                    }
                    Object[] argument = {command, SelfFirmwareUpdate.OPERATIONS.GET_PERIPHERAL_UPGRADE, targetId,
                            upgradeType, upgradeValue};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x98) { // File Transfer To Device
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_FILETRANSFERTODEVICE");
            int transferType = Utility.toUnsigned(input[3]);
            switch (FileTransferToDevice.TYPES.fromCode(transferType)) {
                case WITH_RESUME_SUPPORT: {
                    // Resume reply: file size, offset and a status byte; the DATA reply below puts
                    // the status first.
                    int fileSize = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    int fileOffset = Utility.bytesToIntLE(input[8], input[9], input[10], input[11]);
                    byte status = input[12];
                    Object[] argument = {command, FileTransferToDevice.TYPES.WITH_RESUME_SUPPORT, fileSize, fileOffset,
                            (int) status};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case DATA: {
                    byte status = input[4];
                    int fileSize = Utility.bytesToIntLE(input[5], input[6], input[7], input[8]);
                    int fileOffset = Utility.bytesToIntLE(input[9], input[10], input[11], input[12]);
                    Object[] argument = {command, FileTransferToDevice.TYPES.DATA, (int) status, fileSize, fileOffset};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x21) { // Get Audio Control Information
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_GETAUDIOCONTROLINFORMATION");
            int infoType = Utility.toUnsigned(input[3]);
            // Count at 4 and current index at 6 with byte 5 unread; 16-bit ids follow from byte 7.
            int controlCount = Utility.toUnsigned(input[4]);
            Utility.toUnsigned(input[5]);
            int currentIndex = Utility.toUnsigned(input[6]);
            int pos = 0;
            int[] controlIds = new int[controlCount];
            for (int i = 0; i < controlCount; i++) {
                controlIds[i] = Utility.bytesToUnsignedShortLE(input[pos + 7], input[pos + 8]);
                pos += 2;
            }
            Object[] argument = {command, infoType, controlCount, currentIndex, controlIds};
            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);

        } else if (command == 0x22) { // Get Audio Level Ranges
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_GETAUDIOLEVELRANGES");
            // 7-byte entries from 5: a signed index byte, then signed 16-bit maximum, minimum and
            // step in that order, so two entries span bytes 5..18.
            int rangeCount = Utility.toUnsigned(input[3]);
            Utility.toUnsigned(input[4]);
            int pos = 0;
            int[] indexes = new int[rangeCount];
            short[] maximums = new short[rangeCount];
            short[] minimums = new short[rangeCount];
            short[] steps = new short[rangeCount];
            CtUtilityLogger.logInfo(TAG, "count " + rangeCount);
            for (int i = 0; i < rangeCount; i++) {
                indexes[i] = input[pos + 5];
                maximums[i] = Utility.bytesToShortLE(input[pos + 6], input[pos + 7]);
                minimums[i] = Utility.bytesToShortLE(input[pos + 8], input[pos + 9]);
                steps[i] = Utility.bytesToShortLE(input[pos + 10], input[pos + 11]);
                pos += 7;
                CtUtilityLogger.logInfo(TAG, "[RESPONSE_IN] index " + indexes[i] + " max " + (int) maximums[i] + " min "
                        + (int) minimums[i] + " step " + (int) steps[i]);
            }
            Object[] argument = {command, rangeCount, indexes, maximums, minimums, steps};
            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);

        } else if (command == 0x23) { // Audio Level
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_AUDIOLEVEL");
            // No operation byte: the level index is at 3 and a 16-bit value at 4..5, always
            // reported as GET_AUDIO_LEVEL.
            int levelIndex = Utility.toUnsigned(input[3]);
            int levelValue = Utility.bytesToUnsignedShortLE(input[4], input[5]);
            Object[] argument = {command, AudioLevel.OPERATIONS.GET_AUDIO_LEVEL, levelIndex, levelValue};
            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);

        } else if (command == 0x96) { // Device Callback
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_DEVICECALLBACK");
            int operation = Utility.toUnsigned(input[3]);
            switch (DeviceCallback.OPERATIONS.fromValue(operation)) {
                case CALLBACK: {
                    // Each set bit sends its own event in the fixed order below, so a mask with
                    // the GET_TIME and FACTORY_RESET bits gives two events, time first.
                    int callbackMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    if ((callbackMask & DeviceCallback.CALLBACKMASK.GET_TIME.getMask()) != 0L) {
                        Object[] argument = {command, DeviceCallback.OPERATIONS.CALLBACK,
                                DeviceCallback.CALLBACKMASK.GET_TIME.getValue()};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    }
                    if ((callbackMask & DeviceCallback.CALLBACKMASK.GET_VERSION.getMask()) != 0L) {
                        Object[] argument = {command, DeviceCallback.OPERATIONS.CALLBACK,
                                DeviceCallback.CALLBACKMASK.GET_VERSION.getValue()};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    }
                    if ((callbackMask & DeviceCallback.CALLBACKMASK.SHOW_ABOUT_PAGE.getMask()) != 0L) {
                        Object[] argument = {command, DeviceCallback.OPERATIONS.CALLBACK,
                                DeviceCallback.CALLBACKMASK.SHOW_ABOUT_PAGE.getValue()};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    }
                    if ((callbackMask & DeviceCallback.CALLBACKMASK.SHOW_WIFI_SETUP_PAGE.getMask()) != 0L) {
                        Object[] argument = {command, DeviceCallback.OPERATIONS.CALLBACK,
                                DeviceCallback.CALLBACKMASK.SHOW_WIFI_SETUP_PAGE.getValue()};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    }
                    if ((callbackMask & DeviceCallback.CALLBACKMASK.FACTORY_RESET.getMask()) != 0L) {
                        Object[] argument = {command, DeviceCallback.OPERATIONS.CALLBACK,
                                DeviceCallback.CALLBACKMASK.FACTORY_RESET.getValue()};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    }
                    if ((callbackMask & DeviceCallback.CALLBACKMASK.ENTER_OTT.getMask()) != 0L) {
                        Object[] argument = {command, DeviceCallback.OPERATIONS.CALLBACK,
                                DeviceCallback.CALLBACKMASK.ENTER_OTT.getValue()};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    }
                    if ((callbackMask & DeviceCallback.CALLBACKMASK.EXIT_OTT.getMask()) != 0L) {
                        Object[] argument = {command, DeviceCallback.OPERATIONS.CALLBACK,
                                DeviceCallback.CALLBACKMASK.EXIT_OTT.getValue()};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    }
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x69) { // DTS Control
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_DTS_CONTROL");
            // The length byte is read again and dropped; the DTS values below are signed single
            // bytes.
            Utility.toUnsigned(input[2]);
            int operation = Utility.toUnsigned(input[3]);
            switch (DtsControl.OPERATIONS.Companion.fromCode(operation)) {
                case GET_DTS_CONTROL_SUPPORT: {
                    int supportMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    Object[] argument = {command, DtsControl.OPERATIONS.GET_DTS_CONTROL_SUPPORT, supportMask};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_DIALOG_CONTROL: {
                    byte value = input[4];
                    Object[] argument = {command, DtsControl.OPERATIONS.GET_DIALOG_CONTROL, (int) value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_DIALOG_CONTROL_LEVEL: {
                    byte value = input[4];
                    Object[] argument = {command, DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL, (int) value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_DIALOG_CONTROL_LEVEL_SUPPORT: {
                    byte minimum = input[4];
                    byte maximum = input[5];
                    byte step = input[6];
                    Object[] argument = {command, DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL_SUPPORT, (int) minimum,
                            (int) maximum, (int) step};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_DYNAMIC_RANGE_CONTROL: {
                    byte value = input[4];
                    Object[] argument = {command, DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL, (int) value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR: {
                    byte value = input[4];
                    Object[] argument = {command, DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR,
                            (int) value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT: {
                    byte value = input[4];
                    Object[] argument = {command, DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT,
                            (int) value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_NEURAL_X: {
                    byte value = input[4];
                    Object[] argument = {command, DtsControl.OPERATIONS.GET_NEURAL_X, (int) value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_VIRTUALIZATION_MODE: {
                    byte value = input[4];
                    Object[] argument = {command, DtsControl.OPERATIONS.GET_VIRTUALIZATION_MODE, (int) value};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x66) { // Spotify Control
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_SPOTIFY_CONTROL");
            // The payload length is kept because it sets the width of the empty mask.
            int payloadLength = Utility.toUnsigned(input[2]);
            int operation = Utility.toUnsigned(input[3]);
            switch (SpotifyControl.OPERATIONS.fromCode(operation)) {
                case GET_SUPPORT: {
                    int supportMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    Object[] argument = {command, SpotifyControl.OPERATIONS.GET_SUPPORT, supportMask};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_NUM_PRESET: {
                    int presetCount = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, SpotifyControl.OPERATIONS.GET_NUM_PRESET, presetCount};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_PRESET_EMPTY_MASK: {
                    // Mask width is the payload length minus the operation byte: 1, 2 or 4 bytes,
                    // little-endian, and any other width reports 0. A payload of 3 reads a 16-bit
                    // mask.
                    int maskLength = payloadLength - 1;
                    int emptyMask = 0;
                    if (maskLength == 1) {
                        emptyMask = Utility.toUnsigned(input[4]);
                    } else if (maskLength == 2) {
                        emptyMask = Utility.bytesToUnsignedShortLE(input[4], input[5]);
                    } else if (maskLength == 4) {
                        emptyMask = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    }
                    Object[] argument = {command, SpotifyControl.OPERATIONS.GET_PRESET_EMPTY_MASK, emptyMask};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_STREAMING_STATE: {
                    int streamingState = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, SpotifyControl.OPERATIONS.GET_STREAMING_STATE, streamingState};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x03) { // Max Payload
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_MAXPAYLOAD");
            Utility.toUnsigned(input[2]);
            // This branch only reports the size; window changes only through setMaxPayloadSize.
            int maxPayloadSize = Utility.bytesToUnsignedShortLE(input[3], input[4]);
            Log.d(TAG, "maxpayloadSize " + maxPayloadSize);
            Object[] argument = {command, maxPayloadSize};
            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);

        } else if (command == 0x3A) { // LED Control
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_LEDCONTROL");
            int operation = Utility.toUnsigned(input[3]);
            switch (LEDControl.OPERATIONS.fromCode(operation)) {
                case GET_LED_INFO: {
                    // Bit 7 of byte 4 is the more flag and its low 7 bits the LED count; 3-byte
                    // entries, a 16-bit id and a type byte, follow from byte 6.
                    boolean more = ((Utility.toUnsigned(input[4]) >> 7) & 1) != 0;
                    int ledCount = Utility.toUnsigned((byte) (input[4] & 0x7f));
                    int currentIndex = Utility.toUnsigned(input[5]);
                    // The arrays are sized by the declared count; with len 9 only (9 - 3) / 3 = 2
                    // entries are read, from bytes 6..11.
                    int[] ledIds = new int[ledCount];
                    int[] ledTypes = new int[ledCount];
                    int pos = 0;
                    // Reading stops at (len - 3) / 3 entries even if the count is larger. Those
                    // array slots then stay 0.
                    for (int i = 0; i < Math.min(ledCount, (len - 3) / 3); i++) {
                        ledIds[i] = Utility.bytesToUnsignedShortLE(input[pos + 6], input[pos + 7]);
                        ledTypes[i] = Utility.toUnsigned(input[pos + 8]);
                        pos += 3;
                    }
                    Object[] argument = {command, LEDControl.OPERATIONS.GET_LED_INFO, more, ledCount, currentIndex, ledIds,
                            ledTypes};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_SUPPORTED_MODES: {
                    // Same more bit and count in byte 4; one mode byte per entry follows from 6.
                    int modeCount = Utility.toUnsigned((byte) (input[4] & 0x7f));
                    boolean more = ((Utility.toUnsigned(input[4]) >> 7) & 1) != 0;
                    int currentIndex = Utility.toUnsigned(input[5]);
                    int[] modes = new int[modeCount];
                    for (int i = 0; i < modeCount; i++) {
                        modes[i] = Utility.toUnsigned(input[i + 6]);
                    }
                    Object[] argument = {command, LEDControl.OPERATIONS.GET_SUPPORTED_MODES, more, modeCount, currentIndex,
                            modes};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_SUPPORTED_MODE_CUSTOMIZATION: {
                    int ledMode = Utility.toUnsigned(input[4]);
                    // Count at 5, with one byte per customization from 6.
                    int customizationCount = Utility.toUnsigned(input[5]);
                    int[] customizations = new int[customizationCount];
                    for (int i = 0; i < customizationCount; i++) {
                        customizations[i] = Utility.toUnsigned(input[i + 6]);
                    }
                    Object[] argument = {command, LEDControl.OPERATIONS.GET_SUPPORTED_MODE_CUSTOMIZATION, ledMode,
                            customizations};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT: {
                    int ledMode = Utility.toUnsigned(input[4]);
                    int customization = Utility.toUnsigned(input[5]);
                    int[] values = null;
                    switch (LEDControl.CUSTOMIZATION.fromCode(customization)) {
                        case COLOUR: {
                            int first = Utility.toUnsigned(input[6]);
                            int second = Utility.toUnsigned(input[7]);
                            int third = Utility.toUnsigned(input[8]);
                            // The colour bytes 6..9 are returned reordered: byte 9 first, then 7
                            // and 8, and byte 6 last.
                            values = new int[]{Utility.toUnsigned(input[9]), second, third, first};
                            break;
                        }
                        case SPEED:
                            // Speed: one byte at 6, then three 16-bit values at 7, 9 and 11.
                            values = new int[]{Utility.toUnsigned(input[6]), Utility.bytesToUnsignedShortLE(input[7], input[8]),
                                    Utility.bytesToUnsignedShortLE(input[9], input[10]),
                                    Utility.bytesToUnsignedShortLE(input[11], input[12])};
                            break;
                        case DIRECTION:
                            // Three flags from bits 0, 1 and 2 of byte 6, so 0x05 gives 1, 0, 1.
                            values = new int[]{Utility.toUnsigned(input[6]) >> 0 & 1, Utility.toUnsigned(input[6]) >> 1 & 1,
                                    Utility.toUnsigned(input[6]) >> 2 & 1};
                            break;
                        case GRADIENT:
                            values = new int[]{Utility.toUnsigned(input[6]) >> 0 & 1};
                            break;
                        case LEFT_RIGHT: {
                            int optionCount = Utility.toUnsigned(input[6]);
                            // Slot 0 holds the count; the options are read from byte 8 on, byte 7
                            // being skipped, so a count of 2 reads bytes 8 and 9.
                            int[] options = new int[optionCount + 1];
                            for (int i = 0; i < options.length; i++) {
                                if (i == 0) {
                                    options[i] = optionCount;
                                } else {
                                    options[i] = Utility.toUnsigned(input[i + 7]);
                                }
                            }
                            values = options;
                            break;
                        }
                        default:
                            break;
                    }
                    // Unknown customization codes send nothing.
                    if (values != null) {
                        Object[] argument = {command, LEDControl.OPERATIONS.GET_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT,
                                ledMode, customization, values};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    }
                    break;
                }
                case GET_LED_GROUPING: {
                    int groupId = Utility.toUnsigned(input[4]);
                    int groupIndex = Utility.toUnsigned(input[5]);
                    // Member count at 6 and current index at 7, with one member byte each from 8.
                    int memberCount = Utility.toUnsigned(input[6]);
                    int currentIndex = Utility.toUnsigned(input[7]);
                    int[] members = new int[memberCount];
                    for (int i = 0; i < memberCount; i++) {
                        members[i] = Utility.toUnsigned(input[i + 8]);
                    }
                    Object[] argument = {command, LEDControl.OPERATIONS.GET_LED_GROUPING, groupId, groupIndex, currentIndex,
                            memberCount, members};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_ENABLED: {
                    int enabled = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, LEDControl.OPERATIONS.GET_ENABLED, enabled};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_LED_MODE: {
                    int ledId = Utility.toUnsigned(input[4]);
                    int ledMode = Utility.toUnsigned(input[5]);
                    Object[] argument = {command, LEDControl.OPERATIONS.GET_LED_MODE, ledId, ledMode};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_LED_MODE_CUSTOMIZATION: {
                    int ledId = Utility.toUnsigned(input[4]);
                    int ledMode = Utility.toUnsigned(input[5]);
                    int customization = Utility.toUnsigned(input[6]);
                    Log.d(TAG, "customization: " + String.valueOf(customization));
                    int[] values = null;
                    switch (LEDControl.CUSTOMIZATION.fromCode(customization)) {
                        case COLOUR:
                        case COLOUR2: {
                            int colourCount = Utility.toUnsigned(input[7]);
                            // Slot 0 holds the count byte; the rest are sized from len, one per 4
                            // bytes after the first four payload bytes, so len 12 gives 3 slots
                            // and two colours.
                            int[] colours = new int[(len - 4) / 4 + 1];
                            int pos = 0;
                            for (int i = 0; i < colours.length; i++) {
                                if (i == 0) {
                                    colours[i] = colourCount;
                                } else {
                                    // Each colour is 4 wire bytes read as alpha, blue, green, red:
                                    // 0xFF, 0x00, 0x80, 0x10 gives Color.argb(255, 16, 128, 0),
                                    // which is 0xFF108000.
                                    colours[i] = Color.argb(Utility.toUnsigned(input[pos + 8]), Utility.toUnsigned(input[pos + 11]),
                                            Utility.toUnsigned(input[pos + 10]), Utility.toUnsigned(input[pos + 9]));
                                    pos += 4;
                                }
                            }
                            values = colours;
                            break;
                        }
                        case SPEED:
                            // Speed is one 16-bit value at 7; direction is two bytes and gradient
                            // one byte.
                            values = new int[]{Utility.bytesToUnsignedShortLE(input[7], input[8])};
                            break;
                        case DIRECTION:
                            values = new int[]{Utility.toUnsigned(input[7]), Utility.toUnsigned(input[8])};
                            break;
                        case GRADIENT:
                            values = new int[]{Utility.toUnsigned(input[7])};
                            break;
                        default:
                            break;
                    }
                    if (values != null) {
                        Object[] argument = {command, LEDControl.OPERATIONS.GET_LED_MODE_CUSTOMIZATION, ledId, ledMode,
                                customization, values};
                        // The log strips commas, brackets and spaces from the array text.
                        Log.d(TAG, "customization value: " + Arrays.toString(values).replaceAll("[\\,\\[\\]\\ ]", ""));
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    }
                    break;
                }
                case GET_LED_TRANSITION_COUNTER: {
                    int transitionCounter = Utility.bytesToIntLE(input[4], input[5], input[6], input[7]);
                    Object[] argument = {command, LEDControl.OPERATIONS.GET_LED_TRANSITION_COUNTER, transitionCounter};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_LED_SLOT_SUPPORT: {
                    int slotSupportType = Utility.toUnsigned(input[4]);
                    int[] values = null;
                    switch (LEDControl.SLOT_SUPPORT.fromCode(slotSupportType)) {
                        case GENERAL: {
                            // General support: slot 0 is the 16-bit mask, slot 1 the count, then
                            // one byte per slot from 8.
                            int slotMask = Utility.bytesToUnsignedShortLE(input[5], input[6]);
                            int slotCount = Utility.toUnsigned(input[7]);
                            int[] slots = new int[slotCount + 2];
                            int pos = 0;
                            for (int i = 0; i < slots.length; i++) {
                                if (i == 0) {
                                    slots[i] = slotMask;
                                } else if (i == 1) {
                                    slots[i] = slotCount;
                                } else {
                                    slots[i] = Utility.toUnsigned(input[pos + 8]);
                                    pos++;
                                }
                            }
                            values = slots;
                            break;
                        }
                        case SLOT_INFO: {
                            // Slot info: slot 0 is the count, then 32-bit values from byte 6.
                            int slotCount = Utility.toUnsigned(input[5]);
                            int[] slots = new int[slotCount + 1];
                            int pos = 0;
                            for (int i = 0; i < slots.length; i++) {
                                if (i == 0) {
                                    slots[i] = slotCount;
                                } else {
                                    slots[i] = Utility.bytesToIntLE(input[pos + 6], input[pos + 7], input[pos + 8],
                                            input[pos + 9]);
                                    pos += 4;
                                }
                            }
                            values = slots;
                            break;
                        }
                        default:
                            break;
                    }
                    if (values != null) {
                        Object[] argument = {command, LEDControl.OPERATIONS.GET_LED_SLOT_SUPPORT, slotSupportType, values};
                        notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    }
                    break;
                }
                case GET_ACTIVE_LED_SLOT: {
                    int activeSlot = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, LEDControl.OPERATIONS.GET_ACTIVE_LED_SLOT, activeSlot};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_LED_PROFILE_NAME_SUPPORT: {
                    int nameSupport = Utility.toUnsigned(input[4]);
                    Object[] argument = {command, LEDControl.OPERATIONS.GET_LED_PROFILE_NAME_SUPPORT, nameSupport};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case GET_LED_PROFILE_NAME: {
                    Utility.toUnsigned(input[4]);
                    int nameLength = Utility.toUnsigned(input[5]);
                    Utility.toUnsigned(input[6]);
                    Utility.toUnsigned(input[7]);
                    // A name length of 0 sends nothing.
                    if (nameLength > 0) {
                        byte[] nameBytes = new byte[nameLength];
                        ArrayList nonZeroBytes = new ArrayList<>();
                        // name is sent as two bytes per character; zero bytes are dropped
                        for (int i = 0; i < nameLength * 2; i++) {
                            if (input[i + 8] != 0) {
                                nonZeroBytes.add(Byte.valueOf(input[i + 8]));
                            }
                        }
                        // nameBytes is sized to the character count; ASCII text in two-byte form,
                        // such as 'A', 0, 'B', 0 for 2 characters, fills it exactly and decodes as
                        // AB.
                        for (int i = 0; i < nonZeroBytes.size(); i++) {
                            nameBytes[i] = (Byte) nonZeroBytes.get(i);
                        }
                        String ledName;
                        boolean isSuccess;
                        try {
                            ledName = new String(nameBytes, "UTF-8");
                            isSuccess = true;
                        } catch (UnsupportedEncodingException e) {
                            CtUtilityLogger.logDebug(TAG, e.getMessage());
                            isSuccess = false;
                            ledName = "";
                        }
                        Log.d(TAG, "isSuccess " + String.valueOf(isSuccess));
                        if (isSuccess) {
                            Object[] argument = {command, LEDControl.OPERATIONS.GET_LED_PROFILE_NAME, ledName};
                            Log.d(TAG, "LED Name: " + ledName);
                            notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                        }
                    }
                    break;
                }
                case GET_LED_PROFILE_STATE: {
                    int profileIndex = Utility.toUnsigned(input[4]);
                    int profileState = Utility.toUnsigned(input[5]);
                    Object[] argument = {command, LEDControl.OPERATIONS.GET_LED_PROFILE_STATE, profileIndex, profileState};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0xA2) { // Get Relay Message Information
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_GETRELAYMESSAGEINFORMATION");
            int operation = Utility.toUnsigned(input[3]);
            switch (GetRelayMessageInfo.OPERATIONS.fromCode(operation)) {
                case GET_DEVICE_B_CONNECTION_STATE: {
                    int targetId = Utility.toUnsigned(input[4]);
                    int status = Utility.toUnsigned(input[5]);
                    CtUtilityLogger.logInfo(TAG, "GET_DEVICE_B_CONNECTION_STATE targetId : " + targetId);
                    CtUtilityLogger.logInfo(TAG, "GET_DEVICE_B_CONNECTION_STATE status : " + status);
                    Object[] argument = {command, GetRelayMessageInfo.OPERATIONS.GET_DEVICE_B_CONNECTION_STATE, targetId,
                            status};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                case DISCOVER_CONNECTED_DEVICE: {
                    int deviceCount = Utility.toUnsigned(input[4]);
                    CtUtilityLogger.logInfo(TAG, "DISCOVER_CONNECTED_DEVICE numOfDevice : " + deviceCount);
                    int[] targetIds = new int[deviceCount];
                    int[] deviceTypes = new int[deviceCount];
                    int pos = 0;
                    for (int i = 0; i < deviceCount; i++) {
                        targetIds[i] = Utility.toUnsigned(input[pos + 5]);
                        // Three bytes per device from 5: target id and a 16-bit type.
                        deviceTypes[i] = Utility.bytesToUnsignedShortLE(input[pos + 6], input[pos + 7]);
                        CtUtilityLogger.logInfo(TAG, "DISCOVER_CONNECTED_DEVICE targetIdArr : " + targetIds[i]);
                        CtUtilityLogger.logInfo(TAG, "DISCOVER_CONNECTED_DEVICE type : " + deviceTypes[i]);
                        pos += 3;
                    }
                    Object[] argument = {command, GetRelayMessageInfo.OPERATIONS.DISCOVER_CONNECTED_DEVICE, deviceCount,
                            targetIds, deviceTypes};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0xA3) { // Relay Device Communication
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_RELAYDEVCOMM");
            int operation = Utility.toUnsigned(input[3]);
            switch (RelayDevComm.OPERATIONS.fromCode(operation)) {
                case RELAY_COMMAND: {
                    int targetId = Utility.toUnsigned(input[4]);
                    int responseLength = Utility.toUnsigned(input[5]);
                    // One byte more than the relayed frame leaves room for the target id.
                    byte[] relayedResponse = new byte[responseLength + 1];
                    for (int i = 0; i < responseLength; i++) {
                        relayedResponse[i] = input[i + 6];
                    }
                    CtUtilityLogger.logInfo(TAG, "targetId " + targetId + " responseLen " + responseLength);
                    busy = true;
                    expectedOperation = targetId;
                    // Relayed device info responses are handled as local ones, with the target id appended
                    if (Utility.toUnsigned(relayedResponse[1]) == 7) {
                        relayedResponse[2] = (byte) (responseLength - 3 + 1);
                        relayedResponse[relayedResponse.length - 1] = (byte) targetId;
                        // This re-enters the synchronized handleResponse from code already running
                        // under it; Java monitors are reentrant, so the nested call goes ahead on
                        // the same thread.
                        handleResponse(relayedResponse, relayedResponse.length);
                    }
                    // The relay event is sent for every relayed frame, including one already
                    // decoded as device info above.
                    Object[] argument = {command, RelayDevComm.OPERATIONS.RELAY_COMMAND, targetId, responseLength,
                            relayedResponse};
                    notifyEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, argument);
                    busy = false;
                    break;
                }
                default:
                    break;
            }

        } else if (command == 0x6B) { // Bluetooth Headphone Control
            CtUtilityLogger.logWtf(TAG, "[RESPONSE_IN] SOUNDCORE_COMMAND_BLUETOOTH_HP_CONTROL");
            handleInputPacket(input);

        } else {
            CtUtilityLogger.logWarning(TAG, "Unhandled command in response!");
        }
        } catch (IndexOutOfBoundsException | NegativeArraySizeException | ArithmeticException e) {
            // Frames shorter than their layout, negative counts and a zero block length end here;
            // fields already changed by a multi-frame decoder keep their new values.
            CtUtilityLogger.logWarning(TAG, "Malformed response ignored: " + e.getMessage());
        }
    }


	/**
	 * One of four subwoofer setup packets, with encodeSubwooferSetup, encodeSubwooferSetupStep3
	 * and encodeSubwooferSetupFinish; none takes arguments and this class does not enforce their
	 * order.
	 */
	public byte[] encodeSubwooferSetupStep2()
	{
		return EncodeSubwooferSetup.encodeStep2();
	}

	public byte[] buildKaraokeParams(int param1, int param2)
	{
		return EncodeKaraokeControl.encodeParams(param1, param2);
	}

	public byte[] buildLedPatternTriple(int p1, int p2, int p3)
	{
		return EncodeLEDControl.encodePatternTriple(p1, p2, p3);
	}

	public byte[] encodeOutputTargetQuery(int target)
	{
		return EncodeSpeakerOutputTargetSelection.encodeQuery(target);
	}

	public byte[] encodeSubwooferSetupStep3()
	{
		return EncodeSubwooferSetup.encodeStep3();
	}

	public byte[] buildKaraokeSet(int param1, int param2)
	{
		return EncodeKaraokeControl.encodeSet(param1, param2);
	}

	public byte[] buildLedColourTriple(int p1, int p2, int p3)
	{
		return EncodeLEDControl.encodeColourTriple(p1, p2, p3);
	}

	public byte[] encodeSubwooferSetupFinish()
	{
		return EncodeSubwooferSetup.encodeFinish();
	}

	public byte[] encodeDelayValue(int delayIndex, int value)
	{
		return EncodeDelayControl.encodeValue(delayIndex, value);
	}


	/**
	 * EncodeDolbyControl.encode is overloaded; this one-argument call differs from the
	 * two-argument one behind encodeDolbyControl.
	 */
	public byte[] encodeDolby(int dolby)
	{
		return EncodeDolbyControl.encode(dolby);
	}

	public byte[] encodeParameterRequest()
	{
		return EncodeMalcomParameter.encodeRequest();
	}

	public byte[] buildGetVirtualizationMode()
	{
		return EncodeDtsControl.encodeGetVirtualizationMode();
	}

	public byte[] encodeOutputTargetStatus(int target)
	{
		return EncodeSpeakerOutputTargetSelection.encodeStatus(target);
	}

	public byte[] buildKaraokeLevel(int param1)
	{
		return EncodeKaraokeControl.encodeLevel(param1);
	}

	public byte[] buildLedPair(int p1, int p2)
	{
		return EncodeLEDControl.encodePair(p1, p2);
	}

	public byte[] getWifiRequest()
	{
		return EncodeWifiSetup.encodeWifiRequest();
	}

	public byte[] buildKaraokeQuery(int param1)
	{
		return EncodeKaraokeControl.encodeQuery(param1);
	}

	public byte[] buildLedStatusPair(int p1, int p2)
	{
		return EncodeLEDControl.encodeStatusPair(p1, p2);
	}

	public byte[] getAdvanceSupportRequest()
	{
		return EncodeWifiSetup.encodeAdvanceSupportRequest();
	}

	public byte[] buildLedSpeed(int p1, int p2)
	{
		return EncodeLEDControl.encodeSpeed(p1, p2);
	}

	public byte[] getWifiConnectionStateRequest()
	{
		return EncodeWifiSetup.encodeConnectionStateRequest();
	}

	public byte[] buildLedReadPair(int p1, int p2)
	{
		return EncodeLEDControl.encodeReadPair(p1, p2);
	}

	public byte[] getStaticIpRequest(int WIndex)
	{
		return EncodeWifiSetup.encodeGetStaticIp(WIndex);
	}

	public byte[] buildLedModePair(int p1, int p2)
	{
		return EncodeLEDControl.encodeModePair(p1, p2);
	}

	public byte[] buildLedBrightnessPair(int p1, int p2)
	{
		return EncodeLEDControl.encodeBrightnessPair(p1, p2);
	}

	public byte[] encodeTwoByteCommand(int code1, int code2)
	{
		return EncodeSelfFirmwareUpdate.encodeTwoByteCommand(code1, code2);
	}

	public byte[] buildLedPatternPair(int p1, int p2)
	{
		return EncodeLEDControl.encodePatternPair(p1, p2);
	}

	public byte[] encodeCommandOp(int op)
	{
		return EncodeSelfFirmwareUpdate.encodeCommandOp(op);
	}

	public byte[] buildLedColourPair(int p1, int p2)
	{
		return EncodeLEDControl.encodeColourPair(p1, p2);
	}

	public byte[] encodeCommandCodeOnly(int code)
	{
		return EncodeSelfFirmwareUpdate.encodeCommandCodeOnly(code);
	}

	public byte[] encodeCommandIdOnly(int id)
	{
		return EncodeSelfFirmwareUpdate.encodeCommandIdOnly(id);
	}

	public byte[] encodeGetPeripheralUpgrade(int id)
	{
		return EncodeSelfFirmwareUpdate.encodeGetPeripheralUpgrade(id);
	}

	public byte[] encodeDiscoverPeripheral()
	{
		return EncodeSelfFirmwareUpdate.encodeDiscoverPeripheral();
	}


	public byte[] encodeSetPeripheralUpgrade(int type, int id)
	{
		return EncodeSelfFirmwareUpdate.encodeSetPeripheralUpgrade(type, id);
	}

	public byte[] encodeAudioControlInfo()
	{
		return EncodeAudioControlInfo.encode();
	}

	public byte[] buildLedCustomArray(int p1, int p2, int p3, int p4, int p5, int[] p6)
	{
		return EncodeLEDControl.encodeCustomArray(p1, p2, p3, p4, p5, p6);
	}

	public byte[] encodeSupport()
	{
		return EncodeDatastore.encodeSupport();
	}

	public byte[] buildLedCustomEffect(int p1, int p2, int p3, int p4, int[] p5)
	{
		return EncodeLEDControl.encodeCustomEffect(p1, p2, p3, p4, p5);
	}

	public byte[] encodeGet(int key)
	{
		return EncodeDatastore.encodeGet(key);
	}

	public byte[] encodeDolbyAlt(int op)
	{
		return EncodeDolbyControl.encodeAlt(op);
	}

	public byte[] encodeDolbyOther(int op)
	{
		return EncodeDolbyControl.encodeOther(op);
	}

	public byte[] encodeSetFeature(boolean isEnable)
	{
		return EncodeBluetoothHeadphoneControl.encodeSetFeature(isEnable);
	}


	public byte[] encodeSetInquiryMode() {
		return EncodeBluetoothHeadphoneControl.encodeSimpleOperation(BluetoothHeadphoneControl.OPERATIONS.SET_INQUIRY_MODE.getCode());
	}

	public byte[] encodeGetFeature() {
		return EncodeBluetoothHeadphoneControl.encodeGetFeature();
	}

	public byte[] encodeGetPairedDeviceList(int unk) {
		return EncodeBluetoothHeadphoneControl.encodeGetPairedDeviceList(unk);
	}

	public byte[] encodeGetNumberOfPairedDevice() {
		return EncodeBluetoothHeadphoneControl.encodeOperation(BluetoothHeadphoneControl.OPERATIONS.GET_NUMBER_OF_PAIRED_DEVICE.getCode());
	}

	/**
	 * encodeSetInquiryMode and this method go through encodeSimpleOperation, while
	 * encodeGetNumberOfPairedDevice and encodeGetDeviceStateInfo use encodeOperation with the same
	 * kind of code; the resulting byte layouts are whatever those two helpers build.
	 */
	public byte[] encodeGetDeviceStateInfoSimple() {
		return EncodeBluetoothHeadphoneControl.encodeSimpleOperation(BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO.getCode());
	}

	public byte[] encodeSetFriendlyName(byte[] deviceAddress, byte[] newDeviceName) {
		return EncodeBluetoothHeadphoneControl.encodeSetFriendlyName(deviceAddress, newDeviceName);
	}

	public byte[] encodeClearPairedDevices(int magic, byte[] deviceAddress)
	{
		return EncodeBluetoothHeadphoneControl.encodeClearPairedDevices(magic, deviceAddress);
	}

	public byte[] encodeGetDeviceStateInfo() {
		return EncodeBluetoothHeadphoneControl.encodeOperation(BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO.getCode());
	}

	public byte[] encodeSelectPreset(int presetId)
	{
		return EncodeSpeakerPresetSelectionCtrl.encodeSelect(presetId);
	}

	public byte[] encodeSetPresetSelection(int unused1, int index)
	{
		return EncodeSpeakerPresetSelectionCtrl.encodeSetSelection(unused1, index);
	}

	public byte[] encodeGetPresetSelection(int index)
	{
		return EncodeSpeakerPresetSelectionCtrl.encodeGetSelection(index);
	}

	/**
	 * ranges[0] and ranges[1] are read for the log before encoding, so an array of fewer than two
	 * elements throws ArrayIndexOutOfBoundsException and no packet is built.
	 */
	public byte[] encodeRanges(int[] ranges)
	{
		CtUtilityLogger
				.d("CtProtocolMgr", "[getAudioLevelRanges] " + ranges[0]
						+ " " + ranges[1]);

		return EncodeAudioLevelRanges.encode(ranges);
	}

	public byte[] encodeNameGet(boolean isGet, int t2, int t3)
	{
		return EncodeMalcolmProfileNameData.encodeGet(isGet, t2, t3);
	}

	public byte[] encodeMaxPayloadSizeQuery()
	{
		return EncodeMaxPayloadSize.encodeQuery();
	}

	public byte[] encodeNameSet(boolean isGet, int t2, int t3, int de, byte[] name)
	{
		return EncodeMalcolmProfileNameData.encodeSet(isGet, t2, t3, de, name);
	}

	public byte[] encodeSetDeviceMode(int mode, int index)
	{
		return  EncodeDeviceMode.encodeSet(mode, index);
	}

	/**
	 * The Spotify wrappers log the name of the EncodeSpotifyControl call they make rather than
	 * their own name; encodeSpotifyStatus, for example, logs [resetSpotifyPreset] and calls
	 * resetPreset.
	 */
	public byte[] encodeSpotifyCommand(int sub)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[getSpotifySupport] ");
		return EncodeSpotifyControl.getSupport(sub);
	}

	public byte[] encodeSetDeviceName(int key, int de, byte[] name)
	{
		return EncodeDeviceName.encodeSet(key, de, name);
	}

	public byte[] encodeSpotifyQuery(int sub)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[getSpotifyNumPreset] ");
		return EncodeSpotifyControl.getNumPreset(sub);
	}

	public byte[] encodeSpotifyStatus(int sub)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[resetSpotifyPreset] ");
		return EncodeSpotifyControl.resetPreset(sub);
	}

	public byte[] encodeSpotifyAction(int action)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[getSpotifyPresetEmptyMask] ");
		return EncodeSpotifyControl.getPresetEmptyMask(action);
	}

	public byte[] encodeSpotifyOptionalAction(int action)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[getSpotifyStreamingState] ");
		return EncodeSpotifyControl.getStreamingState(action);
	}

	public byte[] encodeSpotifyCommandWithArg(int spotifyCommand, int spotifyArg)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[saveSpotifyPreset] ");
		return EncodeSpotifyControl.savePreset(spotifyCommand, spotifyArg);
	}

	public byte[] encodeSpotifyStatusWithArg(int spotifyCommand, int spotifyArg)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[playSpotifyPreset] ");
		return EncodeSpotifyControl.playPreset(spotifyCommand, spotifyArg);
	}

	public byte[] encodeSpotifyQueryWithArg(int spotifyCommand, int spotifyArg)
	{
		CtUtilityLogger.d("CtProtocolMgr",
				"[deleteSpotifyPreset] ");
		return EncodeSpotifyControl.deletePreset(spotifyCommand, spotifyArg);
	}

	/**
	 * The five values are handed to EncodeRelayMsg.encode unchanged; its overload without
	 * arguments backs encodeRelayMessage.
	 */
	public byte[] encodeSetMegaphoneReverbProfile(boolean param1, int param2, int param3, int param4, int param5)
	{
		return EncodeRelayMsg.encode(param1, param2, param3, param4, param5);
	}

	/**
	 * The helper receives this manager as well as the list and returns its own list of packets
	 * unchanged.
	 */
	public ArrayList<byte[]> encodeUninstallSpeakerAddons(ArrayList<SpeakerAddons> param1)
	{
		return EncodeSpeakerAddons.encodeUninstall(this, param1);
	}

	/**
	 * The helper receives this manager along with the two values and the addon object.
	 */
	public byte[] encodeInstallSpeakerAddons(int param1, int param2, SpeakerAddons params)
	{
		return EncodeSpeakerAddons.encodeInstall(this,param1, param2, params);
	}

	public byte[] encodeEvent()
	{
		return  EncodeAdvancedSubFeature.encodeEvent();
	}

	public byte[] encodeParameterSetPairs(int ParamID, int[] PairID_s, int[] PairValue_s)
	{
		return EncodeMalcomParameter.encodeSetPairs(ParamID, PairID_s, PairValue_s);
	}

	public byte[] encodeParameterSetFloats(int[] ID, int[] unk, float[] vals)
	{
		return EncodeMalcomParameter.encodeSetFloats(ID, unk, vals);
	}

	public byte[] encodeOutputTargetWithValue(int key, long value)
	{
		return EncodeSpeakerOutputTargetSelection.encodeWithValue(key, value);
	}

	public byte[] encodeDelaySelect(int index)
	{
		return EncodeDelayControl.encodeSelect(index);
	}


	/**
	 * The helper receives this manager along with the four values and the data array.
	 */
	public byte[] encodePostSpeakerAddonsData(int param1, int param2, int param3, int param4, byte[] param5)
	{
		return EncodeSpeakerAddons.encodePostData(this,param1,param2,param3,param4,param5);
	}



	public byte[] encodeDelayStatus(int delayIndex)
	{
		return EncodeDelayControl.encodeStatus(delayIndex);
	}


	public byte[]  buildSetVirtualizationMode(int mode)
	{
		return  EncodeDtsControl.encodeSetVirtualizationMode(mode);
	}




	public byte[] buildEqBandsWithGains(int eqSessionId, int eqSessionPresetId, int dataLength, int[] profileId_arr, byte[] bands)
	{
		return EncodeEQ.encodeBandsWithGains(eqSessionId,eqSessionPresetId,dataLength,profileId_arr,bands);
	}

	public byte[] buildLedRead(int offset)
	{
		return EncodeLEDControl.encodeRead(offset);
	}

	public byte[] buildLedQuery(int offset)
	{
		return EncodeLEDControl.encodeQuery(offset);
	}

	public byte[] buildDtsOperation(int op)
	{
		return EncodeDtsControl.encodeOperation(op);
	}

	public byte[] setStaticIpRequest(int index, int ipVersion, int[] ipAddress, int[] networkMask, int dns_count, int[] dns, int[] gateway)
	{
		return EncodeWifiSetup.encodeSetStaticIp(index, ipVersion, ipAddress, networkMask, dns_count, dns, gateway);
	}

	public byte[] buildDiscoverConnectedDevice()
	{
		return EncodeGetRelayMessageInfo.encode();
	}

	public byte[] encodeMalcolmProfileInfoSet(int param1, int param2, int param3, int param4, int param5, int param6)
	{
		return EncodeMalcolmProfileInfo.encodeSet(param1, param2, param3, param4, param5, param6);
	}

	public byte[] encodeProfileDataRequest(int data, int t_bass, int t_volm, int t_imag)
	{
		return EncodeMalcolmProfileData.encodeRequest(data, t_bass, t_volm, t_imag);
	}


	public byte[] encodeCalibrationFull(int unk0, int unk1, int unk2, int unk3, int unk4)
	{
		return EncodeCalibration.encode(unk0, unk1, unk2, unk3, unk4);
	}

	public byte[] encodeSetDeviceModeCustomName(int key, int length, String name)
	{
		return EncodeDeviceMode.encodeSetCustomName(key,length,name);
	}

	/**
	 * Primes the download state before the packet is built: channel must match the type in the
	 * GET_SPEAKER_ADDONS reply and count must equal the delivered addon's appId. Calling it while
	 * another speaker addons transfer is open overwrites that transfer's channel and count.
	 */
	public byte[] encodeGetSpeakerAddons(int key1, int key2, int key3)
	{
		channel = key1;
		count = key2;
		profileId = key3;

		return EncodeSpeakerAddons.encodeGet(key1, key2, key3);
	}
	public byte[] encodeProfileDataSet(int i0, int i1, int i2, int i3, int i4, int i5, int i6, int[] i_s, int[] i_e, float[] f_e) {
		return EncodeMalcolmProfileData.encodeSet(i0, i1, i2, i3, i4, i5, i6, i_s, i_e, f_e);
	}

	public byte[] buildEqBandsFromText(int eqIndex, int param2, int param3, byte param4, int param5, int param6, int param7, String text)
	{
		return EncodeEQ.encodeBandsFromText(eqIndex,param2,param3,param4,param5,param6,param7,text);
	}

	/**
	 * Returns the helper's packet list unchanged; all nine arguments go through in the same order.
	 */
	public ArrayList<byte[]> buildSetWifiStaticIpPackets(String unk0, String unk1, int unk2, int unk3, int[] unk4, int[] unk5, int unk6, int[] unk7, int[] unk9)
	{
		return EncodeWifiSetup.encodeSetWifiStaticIp(unk0, unk1, unk2, unk3, unk4, unk5, unk6, unk7, unk9);
	}

	public byte[] buildEqBandsFromArray(int eqIndex, int i_1, int i_2, int[] arr1)
	{
		return EncodeEQ.encodeBandsFromArray(eqIndex, i_1, i_2, arr1);
	}


	/**
	 * Returns the helper's packet list unchanged.
	 */
	public ArrayList<byte[]> buildSetWifiPackets(String unk0, String unk1, int unk2, int unk3)
	{
		return EncodeWifiSetup.encodeSetWifi(unk0, unk1, unk2, unk3);
	}


	/**
	 * Stores the value as the window read by getWindow; no range check is made, and reset puts 16
	 * back.
	 */
	public void setMaxPayloadSize(int param1)
	{
		window = param1;
	}

	/**
	 * Creates the packet and notification handlers with this manager as their owner. handlePacket
	 * and notifyEvent both rely on these handlers, so this must run before either is used.
	 * Calling it again replaces both handlers, and messages already queued stay with the old ones.
	 */
	void initialize()
    {
        protocolHandler = new ProtocolHandler(this);
		notificationHandler = new NotificationHandler(this);
    }

	/**
	 * Stores the context and waits for the message thread's handlers on the first call only. A null context
	 * always throws IllegalArgumentException, even when a context is already stored. Any later
	 * call with a different context just logs and returns, so the first context stays in use for
	 * the life of this manager.
	 */
	public void init(Context context)
	{
		CtUtilityLogger.e("CtProtocolMgr", "init()");

		if(context == null) {
			throw new IllegalArgumentException("init() with null context");
		}

		// only the first context given is kept; later calls skip the rest of init
		if (this.context == null) {
			this.context = context;

			// the constructor started the thread; wait until its handlers exist
			try
			{
				// An exception from getLooper2 is printed and init still returns normally with the
				// context stored.
				handlerThread.getLooper2();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		} else {
			CtUtilityLogger.d("CtProtocolMgr", "init() - context is already set");
		}

	}

	/**
	 * Wraps the event and its arguments in a CtProtocolMgrCallbackWrapper and posts it as message
	 * 1; processResponse calls this once per decoded event and passes null arguments for
	 * EXTEND_TIMEOUT.
	 */
	public void notifyEvent(
			CtProtocolMgrEvents command, Object[] args) {

		final CtProtocolMgrCallbackWrapper packetData = new CtProtocolMgrCallbackWrapper(command, args);
		// notificationHandler is null until initialize has run; it is also the target, so
		// the message is delivered back to the same handler that sends it.
		Message msg = Message.obtain(notificationHandler, 1, packetData);
		notificationHandler.sendMessage(msg);
	}


	public void handlePacket(byte[] PKT, int command)
	{
		// Queues the packet on the protocol handler as message what=1 with arg1 set to the command
		// and obj set to the packet; arg2 is always 0. Message.obtain reuses a pooled Message, so
		// the packet array travels by reference and a caller that edits it afterwards changes what
		// the handler later reads. protocolHandler is null until initialize has run, so
		// that call must come first.
		Message msg = Message.obtain(protocolHandler, 1, command, 0, PKT);
		// sendMessage only queues the message, so this returns at once and the packet is handled
		// later on the handler's own thread.
		protocolHandler.sendMessage(msg);

	}

    
    public byte[] encodeLedColor(int color) {
    	return EncodeLEDControl.color(color);
    }
    
    
    public byte[] encodeLedPattern(int pattern) {
    	return EncodeLEDControl.pattern(pattern);
    }
    
    
    public byte[] encodeLedBrightness(int brightness) {
    	return EncodeLEDControl.brightness(brightness);
    }
    
    
    /**
     * Observable.addObserver is itself synchronized, so the missing modifier here does not change
     * locking.
     */
    @Override
    public void addObserver(Observer observer) {
    	super.addObserver(observer);
    }
    
    public byte[] encodeLedSpeed(int speed) {
    	return EncodeLEDControl.speed(speed);
    }
    
    
    
    public byte[] encodeLedDuration(int duration) {
    	return EncodeLEDControl.duration(duration);
    }
    
    
    
    public byte[] encodeRelayMessageInfo(int fw_id) {
    	return EncodeGetRelayMessageInfo.encode(fw_id);
    }
    
    
    
    public ArrayList<byte[]> encodeSpeakerAddonsList(ArrayList<SpeakerAddons>list) {
    	return EncodeSpeakerAddons.list(this, list);
    }
    
    /**
     * Cancels and drops the handler thread, then clears the context so a later init would store a
     * new one; handlerThread stays null afterwards, and an exception from cancel2 is printed while
     * the context is still cleared.
     */
    public void release() {
    	try {
    		if(handlerThread !=null){
    			handlerThread.cancel2();	
    			handlerThread = null;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	context = null;
    }
    
    
    /**
     * Same helper as encodeInstallSpeakerAddons, with the second value 0 and no SpeakerAddons
     * object.
     */
    public byte[] encodeSpeakerAddon(int id) {
    	return EncodeSpeakerAddons.encodeInstall(this, id, 0, null);
    }
    
    
    
    public byte[] encodeDeviceMode(int mode, int sub_mode) {
    	return EncodeDeviceMode.mode(mode, sub_mode);
    }
    
    
    public byte[] encodeEqBand(int type, int band, int extras_val) {
    	return EncodeEQ.band(type, band, extras_val);
    }
    
    
    
    public byte[] encodeMalcolmProfileAssociation(int state, int profile_id, int num_profiles, int index, int profile_size) {
    	return EncodeMalcolmProfileAssociation.encode(state, profile_id, num_profiles, index, profile_size);
    }
    
    
    
    public byte[] encodeLedSequence(int colour1, int colour2, int colour3, int colour4, int colour5, int cycles) {
    	return EncodeLEDControl.sequence(colour1, colour2, colour3, colour4, colour5, cycles);
    }
    
    
    public byte[] encodeLedCustom(int custom_id,int data_size, int total_frames, int repeat_frame, byte[] frames) {
    	return EncodeLEDControl.custom(custom_id, data_size, total_frames, repeat_frame, frames);
    }
    
    
    
    public byte[] encodeDatastore(int req_id, int action, int bank, int[] data) {
    	return EncodeDatastore.encode(req_id, action, bank, data);
    }
    
    
    public byte[] encodeRelayDevice(int size, int addr_type, byte[] addr) {
    	return EncodeRelayDevComm.encode(size, addr_type, addr);
    }
    
    
    public byte[] encodeDeviceCallback(int callback, long timestamp) {
    	return EncodeDeviceCallback.encode(callback, timestamp);
    }
    
    
    /**
     * The helper takes the state before the address, the reverse of this method's parameter order.
     */
    public byte[] encodeBluetoothHeadphone(byte[] address, int connection_state) {
    	return EncodeBluetoothHeadphoneControl.encode(connection_state, address);
    }
    
    
    /**
     * Resets the packet window size.
     */
    public void reset() {
    	// Only the window is reset; transfer buffers and the Malcolm profile state keep their
    	// values.
    	CtUtilityLogger.verbose("CtProtocolMgr", "reset");
    	window = 16;
    }

    /**
	 * Passes a response packet to the response handler; packets shorter than
	 * 3 bytes or whose length does not match are logged and dropped.
	 * 
	 * @param readbuf
	 *            raw data received
	 * @param bytesRead
	 *            number of bytes read
	 */
	synchronized void handleResponse(byte[] readbuf, int bytesRead) {
		// Synchronized, so frames arriving from several threads are decoded one at a time; the
		// verbose log runs before the null check and receives the raw array.
		CtUtilityLogger.verbose("CtProtocolMgr", "handleResponse() - readbuf: " + CtUtilityString.toHexString(readbuf));
		// bytesRead must equal the array length, so an oversized read buffer is rejected. A 3-byte
		// frame passes here but processResponse then drops it, since its len is either 0 or larger
		// than the frame.
		if (readbuf != null
				&& bytesRead >= 3
				&& readbuf.length == bytesRead) {
			responseHandler.onResponse(readbuf);
		} else {
			CtUtilityLogger.error("CtProtocolMgr",
					"[RESPONSE_IN] Error in response packet. Length:"
							+ bytesRead);
		}
	}
	
	/**
	 * Builds the request without this manager and without priming channel or count, unlike
	 * encodeGetSpeakerAddons.
	 */
	public byte[] encodeSpeakerAddonById(int addon_id) {
		return EncodeSpeakerAddons.addonById(addon_id);
	}
	
	
	
	public byte[] encodeDeviceModeQuery(int mode, int pktId) {
		return EncodeDeviceMode.query(mode, pktId);
	}
	
	
	
	public byte[] encodeEqGain(int candidate_num, int bridge_id, int checksum) {
		return EncodeEQ.gain(candidate_num, bridge_id, checksum);
	}
    
    /**
	 * 
	 * @return current packet window size
	 */
	public int getWindow() {
		return window;
	}
	
	public byte[] encodeDeviceName(int nameLength) {
		return EncodeDeviceName.encode(nameLength);
	}
	
	public byte[] encodeAudioPreset(int presetId, int statusByte) {
		return EncodeAudioPreset.preset(presetId, statusByte);
	}
    
	public byte[] encodeEqPreset(int presetID, int extras_status_byte) {
		return EncodeEQ.preset(presetID, extras_status_byte);
	}
    
	public byte[] encodeEqFrequency(int statusByte, int freq, int decimalPoint) {
		return EncodeEQ.frequency(statusByte, freq, decimalPoint);
	}
    
    @Override
    public synchronized void deleteObserver(Observer observer) {
    	super.deleteObserver(observer);
    }
    
    
    /**
	 * Clears the stored speaker addons.
	 * 
	 * @return			Speaker_Addons_Clear packet
	 */
	public byte[] clearSpeakerAddons() {
		// Empties the list that GET_SPEAKER_ADDONS_LIST frames append to, so entries from an
		// unfinished earlier listing are not mixed into the next one.
		speakerAddons.clear();
		return EncodeSpeakerAddons.clear();
	}
    
    public byte[] encodeAudioPresetById(int presetID) {
    	return EncodeAudioPreset.byId(presetID);
    }
    
    public byte[] encodeAudioPresetSetting(int presetID, int status_byte) {
    	return EncodeAudioPreset.setting(presetID, status_byte);
    }
    
    public byte[] encodeHardwareButton(int buttonType, int buttonMode, int param) {
    	return EncodeHardwareButton.setting(buttonType, buttonMode, param);
    }
    
    
	public byte[] encodeSpeakerAddonsAll() {		
		return EncodeSpeakerAddons.all();	
	}
	
	public byte[] encodeAudioPresetDelete(int id) {
		return EncodeAudioPreset.delete(id);
	}
	
	public byte[] encodeVoicePreview(int id, int value) {
		return EncodeVoicePreview.preview(id, value);
	}
    
    public byte[] encodeHardwareButtonAlt(int buttonID, int layout, int specification) {
    	return EncodeHardwareButton.design(buttonID, layout, specification);
    }
    
    public byte[] encodeSpeakerAddonsInfo() {		
		return EncodeSpeakerAddons.info();		
	}
	
	
	public byte[] encodeMegaphone(int setting) {
		return EncodeMegaphone.setting(setting);
	}
    
	public byte[] encodeEqEnable(int type, int enabled) {		
		return EncodeEQ.enable(type, enabled);
	}
	
	public byte[] encodeFeatureControl(int value, int num, int feature) {
		return EncodeFeatureControl.control(value, num, feature);
	}

    public byte[] encodeSpeakerAddonsState() {
        return EncodeSpeakerAddons.state();
    }
    
    public byte[] encodeVoicePreviewById(int id) {
    	return EncodeVoicePreview.byId(id);
    }
    
    
	
	public byte[] encodeFeatureControlAlt(int id, int value, int packetId) {
		return EncodeFeatureControl.extended(id, value, packetId);
	}
    
    public byte[] encodeSpeakerAddonsStatus() {
    	return EncodeSpeakerAddons.status();
    }
	
	public byte[] encodeEqById(int id) {
		return EncodeEQ.byId(id);
	}
	
	
	
	public byte[] encodeEqReset(int index, int packetId) {
		return EncodeEQ.reset(index, packetId);
	}
	

	public byte[] encodeCalibrationStart(int state, int duration, int iteration) {
		return EncodeCalibration.start(state, duration, iteration);
	}
    
    public byte[] encodeDeviceNameQuery() {
    	return EncodeDeviceName.query();
    }
	
	public byte[] encodeEqBandById(int id) {
		return EncodeEQ.bandById(id);
	}
	
	
	public byte[] encodeHardwareButtonMap(int buttonType, int mappedFunc) {
		return EncodeHardwareButton.map(buttonType, mappedFunc);
	}
	
	public byte[] encodeCalibrationStop(int state, int loops, int checksum) {
		return EncodeCalibration.stop(state, loops, checksum);
	}
	
	public byte[] encodeDeviceModeInfo() {
		return EncodeDeviceMode.info();
	}
	
	public byte[] encodeHardwareButtonAction(int buttonType, int action) {
		return EncodeHardwareButton.action(buttonType, action);
	}
	
	public byte[] encodeCalibrationData(int state, int value, int index) {
		return EncodeCalibration.data(state, value, index);
	}
    
	public byte[] encodeDeviceModeStatus() {
		return EncodeDeviceMode.status();
	}

	
    public byte[] encodeDeviceInfoById(int id) {
        return EncodeDeviceInfo.byId(id);
    }
	
	public byte[] encodeHardwareButtonFunction(int buttonType, int function) {
		return EncodeHardwareButton.function(buttonType, function);
	}
	
	public byte[] encodeCalibrationResult(int state, int value, int index) {
		return EncodeCalibration.result(state, value, index);
	}
	
	public byte[] encodeDeviceModeCurrent() {		
		return EncodeDeviceMode.current();		
	}
	
	
	public byte[] encodeDeviceInfo(int sbDeviceInfo_Attribute) {
		return EncodeDeviceInfo.attribute(sbDeviceInfo_Attribute);
	}
	
    public byte[] encodeDeviceInfoField(int id) {
        return EncodeDeviceInfo.field(id);
    }
	
	public byte[] encodeHardwareButtonLayout(int id, int value) {
		return EncodeHardwareButton.layout(id, value);
	}
	
	public byte[] encodeMalcolmProfileInfo(int id, int value, int index) {
		return EncodeMalcolmProfileInfo.encode(id, value, index);
	}
	
	/**
	 * Empties addonsData, the buffer for GET_PLAYBACK_FOLDER_NAME frames, before the request is
	 * built, so the reply starts from an empty buffer rather than the leftovers of an unfinished
	 * one.
	 */
	public byte[] encodeSdCardBufferA() {
		synchronized (addonsData) {
			addonsData = new byte[0];
		}
		return EncodeSDCard.bufferA();
	}
	
	public byte[] encodeHardwareButtonById(int id) {
		return EncodeHardwareButton.byId(id);
	}
	
    public byte[] encodeAudioPrompt(int value, int location) {
    	return EncodeAudioPrompt.prompt(value, location);
    }
	
	public byte[] encodeMalcolmActiveProfile(int id, int value, int index) {
		return EncodeMalcolmActiveProfile.encode(id, value, index);
	}
    
    @Override
    public void notifyObservers(Object data) {
    	// Observable.notifyObservers notifies nobody unless the changed flag is set, so setting it
    	// first makes every call reach all observers.
    	setChanged();
    	super.notifyObservers(data);
    }
	

	/**
	 * Empties presetData, the buffer for GET_PLAYBACK_FILE_INFO frames, before the request is
	 * built.
	 */
	public byte[] encodeSdCardBufferB() {
		synchronized (presetData) {
			presetData = new byte[0];
		}		
		return EncodeSDCard.bufferB();
	}
	
	
	public byte[] encodeHardwareButtonMapById(int id) {
		return EncodeHardwareButton.mapById(id);
	}
	
	public byte[] encodeFeatureControlSet(int id, int field) {
		return EncodeFeatureControl.set(id, field);
	}
	
	public byte[] encodeMalcolmProfileAssociationAlt(int id, int value, int index) {
		return EncodeMalcolmProfileAssociation.encodeShort(id, value, index);
	}
	
	

	/**
	 * Empties deviceAddress, the buffer for GET_RECORD_PLAYBACK_FOLDER_NAME frames, before the
	 * request is built.
	 */
	public byte[] encodeSdCardBufferC() {
		synchronized (deviceAddress) {
			deviceAddress = new byte[0];
		}		
		return EncodeSDCard.bufferC();
	}
	
	/**
	 * Empties deviceName, the buffer for GET_RECORD_PLAYBACK_FILE_INFO frames, before the request
	 * is built.
	 */
	public byte[] encodeSdCardBufferD() {
		synchronized (deviceName) {
			deviceName = new byte[0];
		}		
		return EncodeSDCard.bufferD();
	}
	
	public byte[] encodeAudioPromptById(int id) {
		return EncodeAudioPrompt.byId(id);
	}
	
	public byte[] encodeAudioPromptQuery(int id) {
		return EncodeAudioPrompt.query(id);
	}
    
	public byte[] encodeCalibrationSetting(int enable, int gain_reference) {
		return EncodeCalibration.setting(enable, gain_reference);
	}
	
	public byte[] encodeCalibrationState(int state, int value) {
		return EncodeCalibration.state(state, value);
	}
    
    public byte[] encodeMalcolmModifyProfile(int sync, int value, int presetId) {
    	return EncodeMalcolmModifyProfile.modify(sync, value, presetId);
    }
    
    public byte[] encodeMalcolmProfileUpdate(int sync, int value, int presetId) {
    	return EncodeMalcolmModifyProfile.update(sync, value, presetId);
    }
    
    public byte[] encodeSdCardBufferE() {
		return EncodeSDCard.bufferE();
	}
	
	
	public byte[] encodeFactoryReset(int value) {
		return EncodeFactoryReset.encode(value);
	}
	
	public byte[] encodeCalibrationRange(int enable, int phase) {
		return EncodeCalibration.range(enable, phase);
	}
    
    public byte[] encodeMalcolmModifyProfileC(int sync, int value, int presetId) {
    	return EncodeMalcolmModifyProfile.change(sync, value, presetId);
    }
    
    public byte[] encodeSdCardBufferF() {
		return EncodeSDCard.bufferF();
	}
	
	public byte[] encodeFeatureControlById(int id) {
		return EncodeFeatureControl.byId(id);
	}
    
    public byte[] encodeMalcolmActiveProfileSet(int value, int id) {
    	return EncodeMalcolmActiveProfile.set(value, id);
    }
	
	
	
	public byte[] encodeMalcolmModifyProfileD(int sync, int value, int presetId) {
    	return EncodeMalcolmModifyProfile.edit(sync, value, presetId);
    }
    
	
	
	public byte[] encodeSdCardBufferG() {
		return EncodeSDCard.bufferG();
	}
	
	
	public byte[] encodeFeatureControlFlag(int id) {
		return EncodeFeatureControl.flag(id);
	}
    
    public byte[] encodeMalcolmModifyProfileE(int presetId, int start) {
    	return EncodeMalcolmModifyProfile.begin(presetId, start);
    }
	
	public byte[] encodeAudioMute(int id, int value, int checksum) {
		return EncodeAudioMute.mute(id, value, checksum);
	}
	
	public byte[] encodeSdCardBufferI() {
		return EncodeSDCard.bufferI();
	}
	
	
	public byte[] encodeFeatureControlValue(int feature) {
		return EncodeFeatureControl.value(feature);
	}
    
    public byte[] encodeMalcolmModifyProfileF(int start, int end) {
    	return EncodeMalcolmModifyProfile.range(start, end);
    }
    
	public byte[] encodeAudioLevel(int group, int level, int extra) {
		// Only the level is logged; group and extra go to the helper without a log line.
		CtUtilityLogger.debug("CtProtocolMgr","[setAudioLevel] " +level );
		return EncodeAudioLevel.encode(group, level, extra);
	}
    
    public byte[] encodeSdCardBufferH() {
		return EncodeSDCard.bufferH();
	}
	
	
	
	public byte[] encodeFeatureControlMode(int feature) {
		return EncodeFeatureControl.mode(feature);
	}
    
    public byte[] encodeMalcolmModifyProfileG(int value, int index) {
    	return EncodeMalcolmModifyProfile.select(value, index);
    }
    
	public byte[] encodeLedFade(int color1, int color2, int transitionTime) {
		return EncodeLEDControl.fade(color1, color2, transitionTime);
	}
    
    public byte[] encodeMegaphoneStatus() {
    	return EncodeMegaphone.status();
    }
	
	
	public byte[] encodeFeatureControlFlagB(int feature) {
		return EncodeFeatureControl.secondaryFlag(feature);
	}
    
    public byte[] encodeIndication(int req_id, int value) {
    	return EncodeIndication.indication(req_id, value);
    }
    
    public byte[] encodeLedBlink(int value, int colour, int duration) {
		return EncodeLEDControl.blink(value, colour, duration);
	}
    
    public byte[] encodeMegaphoneQuery() {
    	return EncodeMegaphone.query();
    }
    
    public byte[] encodeCalibrationQuery(int id) {
    	return EncodeCalibration.query(id);
    }
    
    public byte[] encodeAudioMuteState(int id, int value) {
    	return EncodeAudioMute.state(id, value);
    }
	
	
	
	public byte[] encodeLedBlinkRate(int value, int colour, int duration) {
		return EncodeLEDControl.blinkRate(value, colour, duration);
	}
    
    public byte[] encodeRelayMessage() {
    	return EncodeRelayMsg.encode();
    }
    
    public byte[] encodeIndicationById(int req_id) {
    	return EncodeIndication.byId(req_id);
    }
	
	
	public byte[] encodeDolbyControl(int value, int mode_id) {
		return EncodeDolbyControl.encode(value, mode_id);
	}
   
    public byte[] encodeLedRepeat(int value, int colour, int duration) {
		return EncodeLEDControl.repeat(value, colour, duration);
    }
    
    
    public byte[] encodeSubwooferSetup() {
    	return EncodeSubwooferSetup.encode();
    }
    
	public byte[] encodeSpeakerOutputTarget(int target) {
		return EncodeSpeakerOutputTargetSelection.encode(target);
	}
	
	
	
	public byte[] encodeDtsControl(int value, int id) {
		return EncodeDtsControl.encode(value, id);
    }
	
	public byte[] encodeLedTransition(int value, int colour, int duration) {
		return EncodeLEDControl.transition(value, colour, duration);
	}
    
}
