/*
 * Builds frames under command 0x6B for headphone-control requests. Each method fixes the payload
 * length, writes the shared header, then fills the payload through a running index i that starts
 * at 3, just after the header. Most payloads begin with an operation code from
 * BluetoothHeadphoneControl.OPERATIONS. encodeOperation and encodeSimpleOperation instead write
 * only the caller's command byte. Device addresses are copied as six raw bytes in the order given.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl;

public class EncodeBluetoothHeadphoneControl {

    private static void writeHeader(byte buf[], int sync, int length){
        buf[0] = (byte)(sync);
        buf[1] = (byte)(0x6B);
        buf[2] = (byte)(length);
    }

    static byte[] encodeGetFeature() {
        int length = 2;
        byte buf[] = new byte[3 + length];
        int i = 3;

        writeHeader(buf, 90, length);

        buf[i++] = (byte) BluetoothHeadphoneControl.OPERATIONS.GET_FEATURE.getCode();
        buf[i++] = 0;

        return buf;
    }

    /**
     * Gives the same output as encodeSimpleOperation: a single payload byte holding the command.
     */
    static byte[] encodeOperation(int command) {
        int length = 1;
        byte buf[] = new byte[3 + length];
        int i = 3;

        writeHeader(buf, 90, length);

        buf[i++] = (byte)command;

        return buf;
    }

    /**
     * btAddress must hold at least six bytes, or an ArrayIndexOutOfBoundsException is thrown;
     * bytes past the sixth are ignored. The payload is the operation, the action, then the
     * address: eight bytes.
     */
    static byte[] encode(int action, byte btAddress[]) {
        int length = 8;
        byte buf[] = new byte[3 + length];
        int i = 3;

        writeHeader(buf, 90, length);

        buf[i++] = (byte) BluetoothHeadphoneControl.OPERATIONS.SET_CONNECTION_ACTION.getCode();
        buf[i++] = (byte)action;
        buf[i++] = btAddress[0];
        buf[i++] = btAddress[1];
        buf[i++] = btAddress[2];
        buf[i++] = btAddress[3];
        buf[i++] = btAddress[4];
        buf[i++] = btAddress[5];

        return buf;
    }

    static byte[] encodeSetFeature(boolean isModeSupport) {
        int length = 3;
        byte buf[] = new byte[3 + length];
        int i = 3;

        writeHeader(buf, 90, length);

        buf[i++] = (byte) BluetoothHeadphoneControl.OPERATIONS.SET_FEATURE.getCode();
        buf[i++] = 0;
        // The boolean becomes 1 or 0 in the last payload byte.
        buf[i++] = (byte)(isModeSupport?0x01 : 0x00);

        return buf;
    }

    static byte[] encodeSetFriendlyName(byte[] deviceAddr, byte[] deviceName) {
        // Eight fixed bytes (operation, six address bytes, name length) come before the name, so a
        // 10-byte name gives length 18 and a 21-byte frame. The header's length byte keeps only
        // the low 8 bits, so it matches only for names of at most 247 bytes.
        int length = 8 + deviceName.length;
        byte buf[] = new byte[3 + length];
        int i = 3;

        writeHeader(buf, 90, length);

        buf[i++] = (byte) BluetoothHeadphoneControl.OPERATIONS.SET_FRIENDLY_NAME.getCode();
        buf[i++] = deviceAddr[0];
        buf[i++] = deviceAddr[1];
        buf[i++] = deviceAddr[2];
        buf[i++] = deviceAddr[3];
        buf[i++] = deviceAddr[4];
        buf[i++] = deviceAddr[5];

        buf[i++] = (byte)deviceName.length;

        for (int j=0; j<deviceName.length; j++) {
            buf[i++] = deviceName[j];
        }
        return buf;
    }
    static byte[] encodeSimpleOperation(int command) {
        int length = 1;
        byte buf[] = new byte[3 + length];
        int i = 3;

        writeHeader(buf, 90, length);

        buf[i++] = (byte)command;

        return buf;
    }

    /**
     * Same layout as encode, with mode in place of action and a different operation code;
     * btAddress again needs six bytes.
     */
    static byte[] encodeClearPairedDevices(int mode, byte btAddress[]) {
        int length = 8;
        byte buf[] = new byte[3 + length];
        int i = 3;

        writeHeader(buf, 90, length);

        buf[i++] = (byte) BluetoothHeadphoneControl.OPERATIONS.CLEAR_PAIRED_DEVICE_LIST.getCode();
        buf[i++] = (byte)mode;
        buf[i++] = btAddress[0];
        buf[i++] = btAddress[1];
        buf[i++] = btAddress[2];
        buf[i++] = btAddress[3];
        buf[i++] = btAddress[4];
        buf[i++] = btAddress[5];

        return buf;
    }

    static byte[] encodeGetPairedDeviceList(int page) {
        int length = 2;
        byte buf[] = new byte[3 + length];
        int i = 3;

        writeHeader(buf, 90, length);

        buf[i++] = (byte) BluetoothHeadphoneControl.OPERATIONS.GET_PAIRED_DEVICE_LIST.getCode();
        buf[i++] = (byte)page;

        return buf;
    }

}
