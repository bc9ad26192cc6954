/*
 * Builds command frames for group 105. Each method allocates a buffer three bytes longer than its
 * payload, fills the header through writeHeader, and writes an operation code. The two-byte forms
 * also write one value byte. The virtualization-mode methods take their code from
 * DtsControl.OPERATIONS, while encodeOperation and encode accept any code the caller passes.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.DtsControl;

public class EncodeDtsControl {

    // Frame header: start marker, group id, payload length
    private static void writeHeader(byte[] frame, int groupId, int payloadLen) {
        frame[0] = 90;
        frame[1] = (byte) groupId;
        frame[2] = (byte) payloadLen;
    }

    static byte[] encodeGetVirtualizationMode() {
        byte[] data = new byte[4];
        writeHeader(data, 105, 1);
        data[3] = (byte) DtsControl.OPERATIONS.GET_VIRTUALIZATION_MODE.getCode();
        return data;
    }

    static byte[] encodeOperation(int op) {
        byte[] data = new byte[4];
        writeHeader(data, 105, 1);
        data[3] = (byte) op;
        return data;
    }

    /**
     * Generic two-byte form. Both op and value are cast to bytes, so only their low 8 bits are
     * sent; for example, a value of 300 goes out as 44.
     */
    static byte[] encode(int op, int value) {
        byte[] data = new byte[5];
        writeHeader(data, 105, 2);
        data[3] = (byte) op;
        data[4] = (byte) value;
        return data;
    }

    static byte[] encodeSetVirtualizationMode(int mode) {
        byte[] data = new byte[5];
        writeHeader(data, 105, 2);
        data[3] = (byte) DtsControl.OPERATIONS.SET_VIRTUALIZATION_MODE.getCode();
        data[4] = (byte) mode;
        return data;
    }

}
