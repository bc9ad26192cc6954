package com.fennolor.lib.protocolmgr;

import android.content.Context;
import com.fennolor.lib.protocolmgr.definitions.AudioPreset.PRESETS;
import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl.OPERATIONS;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import java.util.ArrayList;
import java.util.Observable;

public class CtProtocolMgr extends Observable {
    private Context context = null;
    private CtProtocolResponseHandler responseHandler = null;
    private ProtocolHandler protocolHandler = null;
    private NotificationHandler notificationHandler = null;
    private int window = 16;
    int mode = -1;
    int channel = -1;
    int index = -1;
    int count = -1;
    int profileId = -1;
    int level = -1;
    int selection = -1;
    byte lastPacket[] = null;

    ArrayList<SpeakerAddons> speakerAddons = new ArrayList<SpeakerAddons>();
    byte[] addonsData = new byte[0];
    byte[] presetData = new byte[0];
    byte[] deviceAddress = new byte[0];
    byte[] deviceName = new byte[0];
    ArrayList<PRESETS>presets=new ArrayList<PRESETS>();

    byte[] receiveBuffer = null;
    int port = -1;
    byte[] pendingData = null;
    int expectedLength = -1;
    private boolean connected = false;
    private ArrayList listeners = new ArrayList();

    private int retryCount = 0;
    private int sequence = 0;
    private int lastError = 0;
    private boolean busy = false;
    private int expectedOperation = -1;
    private byte[] rawBuffer = null;
    private int offset = 0;

    private byte[] requestData = null;
    private byte[] replyData = null;

    private HandlerThread handlerThread;

    public CtProtocolMgr() {
        initResponseHandler();

        // The handler thread is started from the constructor and gets this instance before
        // construction finishes.
        handlerThread = new HandlerThread(this);
        handlerThread.start();
    }

    private void initResponseHandler() {
        responseHandler = new CtProtocolResponseHandler() {

            @Override
            public void onResponse(byte[] response) {
                try {
                    // Exceptions from parsing are printed and dropped, so a malformed response
                    // never reaches the caller's thread and produces no event.
                    processResponse(response, response.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void handleInputPacket(byte[] data) {
        java.lang.Object[] args;
        // Byte 3 carries the operation id, read unsigned so ids above 127 are not negative; every
        // case reads its payload from byte 4 on.
        int oid = Utility.toUnsigned(data[3]);

        OPERATIONS op = OPERATIONS.companion.fromId(oid);
        // Ids with no case fall to default and send no event.
        switch (op) {
            case GET_NUMBER_OF_PAIRED_DEVICE: {
                // This local count shadows the field of the same name; the field is not updated.
                int count = Utility.toUnsigned(data[4]);

                // Every event here carries 107 first, then the operation, then its fields in
                // packet order; listeners depend on this order.
                args = new java.lang.Object[]{
                        107,
                        OPERATIONS.GET_NUMBER_OF_PAIRED_DEVICE,
                        count
                };
                sendEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            case GET_PAIRED_DEVICE_LIST: {
                boolean currentDeviceFlag = false;
                // Local index and deviceAddress shadow the fields; the parsed values go out only
                // through the event.
                int index = Utility.toUnsigned(data[4]);
                // Only exactly 0x80 marks the current device; any other value, including other
                // bits set, leaves the flag false.
                if (Utility.toUnsigned(data[5]) == 0x80)
                    currentDeviceFlag = true;
                // Fixed offsets 6..11 assume the packet holds at least 12 bytes; a shorter one
                // throws, which onResponse prints.
                byte[] deviceAddress = {data[6], data[7], data[8], data[9], data[10], data[11]};

                // Name length comes from data[12] but is clamped to the bytes actually after
                // offset 13, so a short packet yields a shorter or empty name instead of an index
                // error; the max(0, ...) keeps the length from going negative when the packet ends
                // before 13.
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
                sendEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            case SET_CONNECTION_ACTION: {
                int action = Utility.toUnsigned(data[4]);

                args = new java.lang.Object[]{
                        107,
                        OPERATIONS.SET_CONNECTION_ACTION,
                        action
                };
                sendEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            case GET_INQUIRY_MODE: {
                byte[] deviceAddress = {data[4], data[5], data[6], data[7], data[8], data[9]};

                // Same clamp with the length byte at 10 and the name at 11; e.g. a 15-byte packet
                // declaring 9 name bytes copies only 4.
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
                sendEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            case GET_DEVICE_STATE_INFO: {
                int status = Utility.toUnsigned(data[4]);

                byte[] deviceAddress = {data[5], data[6], data[7], data[8], data[9], data[10]};

                // Starts empty so the event always carries a non-null name array.
                byte[] deviceNameBytes = new byte[]{};

                // Device name is only present when the packet extends past the address
                if (data.length > 11) {
                    // Only reached when data.length > 11, so data[11] exists; the name is clamped
                    // to what follows offset 12, and an 11-byte packet keeps the empty name.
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
                sendEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            case CLEAR_PAIRED_DEVICE_LIST: {
                boolean status = false;
                // Only the value 1 counts as true; 0 and every other value give false.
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
                sendEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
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
                sendEvent(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, args);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Maps 1..12 to short month names; any other value gives the empty string. June and Sept are
     * longer than the three-letter names.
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
}
