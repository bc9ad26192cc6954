/*
 * Builds a fixed three-byte frame that is only a header: the value 90, the command byte 0x30 and a
 * payload length of zero.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeAdvancedSubFeature {

    private static void writeHeader(byte buf[], int sync, int length){
        buf[0] = (byte)(sync);
        buf[1] = (byte)(0x30 );
        buf[2] = (byte)(length);
    }

    static byte[] encodeEvent() {
        byte buf[] = new byte[3];
        int length = 0;

        writeHeader(buf, 90, length);

        return buf;
    }
}
