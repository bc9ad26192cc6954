/*
 * Builds device-name frames under command 0x97. Each payload is led by an operation code from
 * DeviceName.OPERATIONS. encodeSet carries proIndex, the mode, a name length and the raw name
 * bytes, and a null name is sent as length zero with no bytes.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.DeviceName;

public class EncodeDeviceName {

    private static void writeHeader(byte buf[], int sync, int length) {
        buf[0] = (byte) (sync);
        buf[1] = (byte) (0x97);
        buf[2] = (byte) (length);
    }

    static byte[] query() {
        byte buf[] = new byte[3+1];

        writeHeader(buf, 90, 1);
        buf[3] = (byte)DeviceName.OPERATIONS.GET_DEVICE_NAME_SUPPORT.getValue();
        return buf;
    }

    static byte[] encode(int proIndex) {
        byte buf[] = new byte[3+1+1];

        writeHeader(buf, 90, 2);
        buf[3] = (byte)DeviceName.OPERATIONS.GET_DEVICE_NAME.getValue();
        buf[4] = (byte)proIndex;
        return buf;
    }

    static byte[] encodeSet(int proIndex, int deviceMode, byte[] customName) {
        int i = 0;
        // Four fixed payload bytes come before the name, so a 6-byte name gives length 10 and a
        // 13-byte frame.
        int bufferLength = 4 + (customName!=null?customName.length:0);
        byte buf[] = new byte[3 + bufferLength];

        writeHeader(buf, 90, bufferLength);

        buf[3] = (byte)DeviceName.OPERATIONS.SET_DEVICE_NAME.getValue();
        buf[4] = (byte)proIndex;
        buf[5] = (byte)deviceMode;
        buf[6] = (byte) (customName!=null?customName.length:0);

        // This is true only when the name has bytes; the inner check repeats the null guard.
        if( bufferLength > 4 ) {
            if( customName != null ) {
                for (i = 0; i < customName.length; i++) {
                    buf[4 + i + 3] = customName[i];
                }
            }
        }
        return buf;
    }
}
