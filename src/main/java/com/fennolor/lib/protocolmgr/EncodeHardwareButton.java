/*
 * Builds frames for group 38 whose first payload byte is an identifier, followed by nothing, one
 * 16-bit field or two 16-bit fields. Each 16-bit field is written low byte first, and only the low
 * 16 bits of the int are kept. byId and mapById emit identical frames. So do map, action, function
 * and layout, which differ only in parameter names.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeHardwareButton {

    // Frame header: start marker, group id, payload length
    private static void writeHeader(byte[] frame, int groupId, int payloadLen) {
        frame[0] = 90;
        frame[1] = (byte) groupId;
        frame[2] = (byte) payloadLen;
    }

    static byte[] byId(int buttonId) {
        byte[] data = new byte[4];
        writeHeader(data, 38, 1);
        data[3] = (byte) buttonId;
        return data;
    }

    /**
     * deviceId 0x1234 becomes 0x34 then 0x12 at indexes 4 and 5. Payload length 3 counts buttonId
     * plus those two bytes.
     */
    static byte[] map(int buttonId, int deviceId) {
        byte[] data = new byte[6];
        writeHeader(data, 38, 3);
        data[3] = (byte) buttonId;
        data[4] = (byte) (deviceId & 0xFF);
        data[5] = (byte) ((deviceId >> 8) & 0xFF);
        return data;
    }

    /**
     * Two little-endian 16-bit fields give a payload of 5 and a frame of 8 bytes. p1 is a single
     * byte, so only its low 8 bits survive.
     */
    static byte[] setting(int p1, int p2, int p3) {
        byte[] data = new byte[8];
        writeHeader(data, 38, 5);
        data[3] = (byte) p1;
        data[4] = (byte) (p2 & 0xFF);
        data[5] = (byte) ((p2 >> 8) & 0xFF);
        data[6] = (byte) (p3 & 0xFF);
        data[7] = (byte) ((p3 >> 8) & 0xFF);
        return data;
    }

    static byte[] mapById(int fileAddress) {
        byte[] data = new byte[4];
        writeHeader(data, 38, 1);
        data[3] = (byte) fileAddress;
        return data;
    }

    static byte[] action(int fileAddress, int length) {
        byte[] data = new byte[6];
        writeHeader(data, 38, 3);
        data[3] = (byte) fileAddress;
        data[4] = (byte) (length & 0xFF);
        data[5] = (byte) ((length >> 8) & 0xFF);
        return data;
    }

    static byte[] design(int fileAddress, int p1, int p2) {
        byte[] data = new byte[8];
        writeHeader(data, 38, 5);
        data[3] = (byte) fileAddress;
        data[4] = (byte) (p1 & 0xFF);
        data[5] = (byte) ((p1 >> 8) & 0xFF);
        data[6] = (byte) (p2 & 0xFF);
        data[7] = (byte) ((p2 >> 8) & 0xFF);
        return data;
    }

    static byte[] function(int buttonConfig, int mode) {
        byte[] data = new byte[6];
        writeHeader(data, 38, 3);
        data[3] = (byte) buttonConfig;
        data[4] = (byte) (mode & 0xFF);
        data[5] = (byte) ((mode >> 8) & 0xFF);
        return data;
    }

    static byte[] layout(int buttonAction, int mode) {
        byte[] data = new byte[6];
        writeHeader(data, 38, 3);
        data[3] = (byte) buttonAction;
        data[4] = (byte) (mode & 0xFF);
        data[5] = (byte) ((mode >> 8) & 0xFF);
        return data;
    }

}
