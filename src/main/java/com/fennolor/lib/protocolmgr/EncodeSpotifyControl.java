package com.fennolor.lib.protocolmgr;

/**
 *
 * <p>This is class for encoding Spotify control packets
 */
public class EncodeSpotifyControl {

    /**
     * Every Spotify packet uses module 102, with the command, query, status or action ID as the
     * first payload byte.
     */
    private static void writeHeader(byte[] packet, int module, int payloadSize) {
        packet[0] = 90;
        packet[1] = (byte) module;
        packet[2] = (byte) payloadSize;
    }

    /**
     * This function encodes a Spotify 'command' with no additional 'data' parameters.<br>
     */
    static byte[] getSupport(int commandId) {
        byte[] packet = new byte[3 + 1];
        // Commands, queries, statuses and actions with no argument all encode the same way; the ID
        // alone sets them apart.
        writeHeader(packet, 102, 1);
        int offset = 3;
        packet[offset] = (byte) commandId;

        return packet;
    }

    /**
     * This function encodes a Spotify 'command' with one 'data' parameter.<br>
     */
    static byte[] savePreset(int commandId, int arg) {
        byte[] packet = new byte[3 + 2];
        writeHeader(packet, 102, 2);
        int offset = 3;
        packet[offset] = (byte) commandId;
        offset += 1;
        // The argument is cut down to its low byte.
        packet[offset] = (byte) arg;

        return packet;
    }

    /**
     * This function encodes a Spotify 'query' with no additional 'data' parameters.<br>
     */
    static byte[] getNumPreset(int queryId) {
        byte[] packet = new byte[3 + 1];
        writeHeader(packet, 102, 1);
        int offset = 3;
        packet[offset] = (byte) queryId;

        return packet;
    }

    /**
     * This function encodes a Spotify 'query' with one 'data' parameter.<br>
     */
    static byte[] deletePreset(int queryId, int arg) {
        byte[] packet = new byte[3 + 2];
        writeHeader(packet, 102, 2);
        int offset = 3;
        packet[offset] = (byte) queryId;
        offset += 1;
        packet[offset] = (byte) arg;

        return packet;
    }

    /**
     * This function encodes a Spotify status message with no additional 'data' parameters.
     */
    static byte[] resetPreset(int statusId) {
        byte[] packet = new byte[3 + 1];
        writeHeader(packet, 102, 1);
        int offset = 3;
        packet[offset] = (byte) statusId;

        return packet;
    }

    /**
     * This function encodes a Spotify status message with one 'data' parameter.
     */
    static byte[] playPreset(int statusId, int arg) {
        byte[] packet = new byte[3 + 2];
        writeHeader(packet, 102, 2);
        int offset = 3;
        packet[offset] = (byte) statusId;
        offset += 1;
        packet[offset] = (byte) arg;

        return packet;
    }

    /**
     * This function encodes a Spotify action with no 'data' parameters.<br>
     */
    static byte[] getPresetEmptyMask(int actionId) {
        byte[] packet = new byte[3 + 1];
        writeHeader(packet, 102, 1);
        int offset = 3;
        packet[offset] = (byte) actionId;

        return packet;
    }

    /**
     * This function encodes a Spotify action with an empty one-byte 'data' parameter.<br>
     */
    static byte[] getStreamingState(int actionId) {
        // The second payload byte is left as zero, so the packet matches the one-argument form
        // with an argument of 0.
        byte[] packet = new byte[3 + 2];
        writeHeader(packet, 102, 2);
        int offset = 3;
        packet[offset] = (byte) actionId;

        return packet;
    }
}
