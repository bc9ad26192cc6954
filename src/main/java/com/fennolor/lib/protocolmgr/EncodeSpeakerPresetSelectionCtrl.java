package com.fennolor.lib.protocolmgr;

/**
 *
 * <p>This is class for encoding speaker preset selection control packets
 */
public class EncodeSpeakerPresetSelectionCtrl {

    /**
     * Same frame layout as the other encoders: sync 90, module, payload length.
     */
    private static void writeHeader(byte[] packet, int module, int payloadSize) {
        packet[0] = 90;
        packet[1] = (byte) module;
        packet[2] = (byte) payloadSize;
    }

    /**
     * This function selects the speaker preset.
     */
    static byte[] encodeSelect(int presetId) {
        byte[] packet = new byte[3 + 1];
        // Module 43 is preset selection; select and get produce identical bytes and are told apart
        // only by when they are used.
        writeHeader(packet, 43, 1);
        int offset = 3;
        packet[offset] = (byte) presetId;

        return packet;
    }

    /**
     * This function sets up the specified speaker preset.<br>
     * The preset ID and a 16-bit value are passed as the parameters.
     */
    static byte[] encodeSetSelection(int presetId, int valueFlag) {
        byte[] packet = new byte[3 + 3];
        writeHeader(packet, 43, 3);
        int offset = 3;
        packet[offset] = (byte) presetId;
        offset += 1;
        // The value is sent as a 16-bit little-endian field; higher bits are dropped.
        packet[offset] = (byte) (valueFlag & 0xFF);
        offset += 1;
        packet[offset] = (byte) ((valueFlag >> 8) & 0xFF);

        return packet;
    }

    /**
     * This function gets the configuration information of the specified speaker preset.
     */
    static byte[] encodeGetSelection(int presetId) {
        byte[] packet = new byte[3 + 1];
        writeHeader(packet, 43, 1);
        int offset = 3;
        packet[offset] = (byte) presetId;

        return packet;
    }
}
