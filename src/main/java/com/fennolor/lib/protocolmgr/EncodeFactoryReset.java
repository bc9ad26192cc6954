/*
 * Builds the group-155 frame: a header with payload length 1, then the mode byte, four bytes in
 * all.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeFactoryReset {

    // Frame header: start marker, group id, payload length
    private static void writeHeader(byte[] frame, int groupId, int payloadLen) {
        frame[0] = 90;
        frame[1] = (byte) groupId;
        frame[2] = (byte) payloadLen;
    }

    static byte[] encode(int mode) {
        byte[] data = new byte[4];
        writeHeader(data, 155, 1);
        data[3] = (byte) mode;
        return data;
    }

}
