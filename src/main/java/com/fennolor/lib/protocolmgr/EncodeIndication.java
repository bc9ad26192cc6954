/*
 * Builds frames for group 82: a one-byte query frame, and an indication frame carrying ledType and
 * a 16-bit pattern.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeIndication {

    // Frame header: start marker, group id, payload length
    private static void writeHeader(byte[] frame, int groupId, int payloadLen) {
        frame[0] = 90;
        frame[1] = (byte) groupId;
        frame[2] = (byte) payloadLen;
    }

    static byte[] byId(int queryType) {
        byte[] data = new byte[4];
        writeHeader(data, 82, 1);
        data[3] = (byte) queryType;
        return data;
    }

    /**
     * pattern is written low byte first, so 0x0102 goes out as 02 01, giving a payload of 3 and a
     * frame of 6.
     */
    static byte[] indication(int ledType, int pattern) {
        byte[] data = new byte[6];
        writeHeader(data, 82, 3);
        data[3] = (byte) ledType;
        data[4] = (byte) (pattern & 0xFF);
        data[5] = (byte) ((pattern >> 8) & 0xFF);
        return data;
    }

}
