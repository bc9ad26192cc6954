/*
 * Builds a ten-byte frame under command 0x96: a CALLBACK operation code, a 16-bit status and the
 * low 32 bits of extra, each value low byte first.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.DeviceCallback;

public class EncodeDeviceCallback {

    private static void writeHeader(byte buf[], int sync, int length) {
        buf[0] = (byte) (sync);
        buf[1] = (byte) (0x96);
        buf[2] = (byte) (length);
    }

    public static byte[] encode(int status, long extra) {

        int length = 7;
        byte buf[] = new byte[3 + length];

        writeHeader(buf, 90, length);

        buf[3] = (byte)DeviceCallback.OPERATIONS.CALLBACK.getValue();
        buf[4] = (byte) (status & 0xFF);
        buf[5] = (byte) ((status >> 8) & 0xFF);
        // Bits of extra above bit 31 are dropped, so 0x100000005 is sent as 05 00 00 00.
        buf[6] = (byte)(extra & 0xFF);
        buf[7] = (byte)((extra >> 8) & 0xFF);
        buf[8] = (byte)((extra >> 16) & 0xFF);
        buf[9] = (byte)((extra >> 24) & 0xFF);
        return buf;
    }

}
