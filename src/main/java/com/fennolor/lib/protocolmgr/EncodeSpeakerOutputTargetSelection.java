package com.fennolor.lib.protocolmgr;

/**
 *
 * <p>This is class for encoding speaker output target selection packets
 */
public class EncodeSpeakerOutputTargetSelection {

    /**
     * Frame layout: sync byte 90, module ID, payload length, then payload; the length byte keeps
     * only the low 8 bits.
     */
    private static void writeHeader(byte[] packet, int module, int payloadSize) {
        packet[0] = 90;
        packet[1] = (byte) module;
        packet[2] = (byte) payloadSize;
    }

    /**
     * This function selects the speaker output target.<br>
     */
    static byte[] encode(int targetId) {
        byte[] packet = new byte[3 + 1];
        // Module 44 covers output target selection.
        writeHeader(packet, 44, 1);
        int offset = 3;
        packet[offset] = (byte) targetId;

        return packet;
    }

    /**
     * This function sends a 32-bit value for the specified output target.
     */
    static byte[] encodeWithValue(int outputTarget, long volumeOrLatency) {
        // The payload is the target byte plus a 32-bit little-endian value; bits of the long above
        // 32 are dropped.
        byte[] packet = new byte[3 + 5];
        writeHeader(packet, 44, 5);
        int offset = 3;
        packet[offset] = (byte) outputTarget;
        offset += 1;
        packet[offset] = (byte) (volumeOrLatency & 0xFF);
        offset += 1;
        packet[offset] = (byte) ((volumeOrLatency >> 8) & 0xFF);
        offset += 1;
        packet[offset] = (byte) ((volumeOrLatency >> 16) & 0xFF);
        offset += 1;
        packet[offset] = (byte) ((volumeOrLatency >> 24) & 0xFF);

        return packet;
    }

    /**
     * This function queries the output target value for the specified output target.<br>
     */
    static byte[] encodeQuery(int outputTarget) {
        byte[] packet = new byte[3 + 1];
        writeHeader(packet, 44, 1);
        int offset = 3;
        packet[offset] = (byte) outputTarget;

        return packet;
    }

    /**
     * This function encodes the output target status message for the specified output target.
     */
    static byte[] encodeStatus(int outputTarget) {
        // The framing is identical to the query; only the context in which it is sent differs.
        byte[] packet = new byte[3 + 1];
        writeHeader(packet, 44, 1);
        int offset = 3;
        packet[offset] = (byte) outputTarget;
    
        return packet;
    }
}
