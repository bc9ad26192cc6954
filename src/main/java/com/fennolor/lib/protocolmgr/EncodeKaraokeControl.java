/*
 * Builds frames for group 100. encodeLevel and encodeQuery produce identical one-byte frames,
 * encodeSet adds a 16-bit mode, and encodeParams adds a 32-bit value.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeKaraokeControl {

    // Frame header: start marker, group id, payload length
    private static void writeHeader(byte[] frame, int groupId, int payloadLen) {
        frame[0] = 90;
        frame[1] = (byte) groupId;
        frame[2] = (byte) payloadLen;
    }

    static byte[] encodeLevel(int subType) {
        byte[] data = new byte[4];
        writeHeader(data, 100, 1);
        data[3] = (byte) subType;
        return data;
    }

    /**
     * param2 is split into four bytes, low byte first, so 0x00010002 is sent as 02 00 01 00. With
     * param1 the payload is 5 and the frame 8 bytes.
     */
    static byte[] encodeParams(int param1, int param2) {
        byte[] data = new byte[8];
        writeHeader(data, 100, 5);
        data[3] = (byte) param1;
        data[4] = (byte) (param2 & 0xFF);
        data[5] = (byte) ((param2 >> 8) & 0xFF);
        data[6] = (byte) ((param2 >> 16) & 0xFF);
        data[7] = (byte) ((param2 >> 24) & 0xFF);
        return data;
    }

    static byte[] encodeQuery(int queryType) {
        byte[] data = new byte[4];
        writeHeader(data, 100, 1);
        data[3] = (byte) queryType;
        return data;
    }

    /**
     * Only the low 16 bits of mode are kept, written little-endian after featureType.
     */
    static byte[] encodeSet(int featureType, int mode) {
        byte[] data = new byte[6];
        writeHeader(data, 100, 3);
        data[3] = (byte) featureType;
        data[4] = (byte) (mode & 0xFF);
        data[5] = (byte) ((mode >> 8) & 0xFF);
        return data;
    }

}
