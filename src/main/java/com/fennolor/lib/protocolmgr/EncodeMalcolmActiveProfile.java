/*
 * Builds frames for group 26 carrying two or three single-byte parameters. set yields payload 2
 * and a 5-byte frame; encode yields payload 3 and a 6-byte frame. Each int is cast to a byte, so
 * only its low 8 bits are sent.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeMalcolmActiveProfile {

    // Frame header: start marker, group id, payload length
    private static void writeHeader(byte[] frame, int groupId, int payloadLen) {
        frame[0] = 90;
        frame[1] = (byte) groupId;
        frame[2] = (byte) payloadLen;
    }

    static byte[] set(int p0, int p1) {
        byte[] data = new byte[5];
        writeHeader(data, 26, 2);
        data[3] = (byte) p0;
        data[4] = (byte) p1;
        return data;
    }

    static byte[] encode(int p0, int p1, int p2) {
        byte[] data = new byte[6];
        writeHeader(data, 26, 3);
        data[3] = (byte) p0;
        data[4] = (byte) p1;
        data[5] = (byte) p2;
        return data;
    }

}
