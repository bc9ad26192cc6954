/*
 * Encodes get and set requests for a parameter's voice preview enable state on module 159. Each
 * packet is the three-byte header, a VoicePreview operation code and the parameter ID, plus the
 * enable value for set, all as single bytes.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.VoicePreview;

/**
 *
 * <p>This is class for encoding voice preview packets
 */
public class EncodeVoicePreview {

    private static void writeHeader(byte[] packet, int module, int payloadSize) {
        packet[0] = 90;
        packet[1] = (byte) module;
        packet[2] = (byte) payloadSize;
    }

    /**
     * Gets the parameter's voice preview enable state.
     */
    static byte[] byId(int paramId) {
        byte[] packet = new byte[3 + 2];
        writeHeader(packet, 159, 2);
        int offset = 3;
        packet[offset] = (byte) VoicePreview.OPERATIONS.GET_VOICE_PREVIEW_ENABLE_STATE.getCode();
        offset += 1;
        packet[offset] = (byte) paramId;

        return packet;
    }

    /**
     * Sets the parameter's voice preview enable state.
     */
    static byte[] preview(int paramId, int enable) {
        byte[] packet = new byte[3 + 3];
        writeHeader(packet, 159, 3);
        int offset = 3;
        packet[offset] = (byte) VoicePreview.OPERATIONS.SET_VOICE_PREVIEW_ENABLE_STATE.getCode();
        offset += 1;
        packet[offset] = (byte) paramId;
        offset += 1;
        // enable is cast to one byte, so only its low 8 bits are sent.
        packet[offset] = (byte) enable;

        return packet;
    }
}
