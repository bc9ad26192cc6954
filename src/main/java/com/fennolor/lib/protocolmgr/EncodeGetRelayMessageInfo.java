/*
 * Builds the two query frames for group 162, taking their operation codes from
 * GetRelayMessageInfo.OPERATIONS.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.GetRelayMessageInfo;

public class EncodeGetRelayMessageInfo {

    // Frame header: start marker, group id, payload length
    private static void writeHeader(byte[] frame, int groupId, int payloadLen) {
        frame[0] = 90;
        frame[1] = (byte) groupId;
        frame[2] = (byte) payloadLen;
    }

    static byte[] encode() {
        byte[] data = new byte[4];
        writeHeader(data, 162, 1);
        data[3] = (byte) GetRelayMessageInfo.OPERATIONS.DISCOVER_CONNECTED_DEVICE.getCode();
        return data;
    }

    /**
     * The overload is chosen by argument count. This form adds the topologyMode byte after the
     * operation, making the payload 2 and the frame 5 bytes; the no-argument form sends the
     * operation alone.
     */
    static byte[] encode(int topologyMode) {
        byte[] data = new byte[5];
        writeHeader(data, 162, 2);
        data[3] = (byte) GetRelayMessageInfo.OPERATIONS.GET_DEVICE_B_CONNECTION_STATE.getCode();
        data[4] = (byte) topologyMode;
        return data;
    }

}
