/*
 * Builds frames for group 57 that start with a feature byte, optionally followed by a mode byte
 * and a value. byId, flag, value, mode and secondaryFlag all emit the same four-byte frame, so
 * their content cannot tell them apart. set adds a mode byte, control adds mode plus a one-byte
 * value, and extended sends the value as four bytes.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeFeatureControl {

    // Frame header: start marker, group id, payload length
    private static void writeHeader(byte[] frame, int groupId, int payloadLen) {
        frame[0] = 90;
        frame[1] = (byte) groupId;
        frame[2] = (byte) payloadLen;
    }

    static byte[] byId(int feature) {
        byte[] data = new byte[4];
        writeHeader(data, 57, 1);
        data[3] = (byte) feature;
        return data;
    }

    static byte[] set(int feature, int mode) {
        byte[] data = new byte[5];
        writeHeader(data, 57, 2);
        data[3] = (byte) feature;
        data[4] = (byte) mode;
        return data;
    }

    static byte[] control(int feature, int mode, int value) {
        byte[] data = new byte[6];
        writeHeader(data, 57, 3);
        data[3] = (byte) feature;
        data[4] = (byte) mode;
        data[5] = (byte) value;
        return data;
    }

    static byte[] flag(int feature) {
        byte[] data = new byte[4];
        writeHeader(data, 57, 1);
        data[3] = (byte) feature;
        return data;
    }

    /**
     * The value goes out little-endian across indexes 5 to 8, low byte first, so 0x01020304 is
     * written as 04 03 02 01. The payload length of 6 covers feature, mode and these four bytes.
     */
    static byte[] extended(int feature, int mode, int value) {
        byte[] data = new byte[9];
        writeHeader(data, 57, 6);
        data[3] = (byte) feature;
        data[4] = (byte) mode;
        data[5] = (byte) (value & 0xFF);
        data[6] = (byte) ((value >> 8) & 0xFF);
        data[7] = (byte) ((value >> 16) & 0xFF);
        data[8] = (byte) ((value >> 24) & 0xFF);
        return data;
    }

    static byte[] value(int feature) {
        byte[] data = new byte[4];
        writeHeader(data, 57, 1);
        data[3] = (byte) feature;
        return data;
    }

    static byte[] mode(int feature) {
        byte[] data = new byte[4];
        writeHeader(data, 57, 1);
        data[3] = (byte) feature;
        return data;
    }

    static byte[] secondaryFlag(int feature) {
        byte[] data = new byte[4];
        writeHeader(data, 57, 1);
        data[3] = (byte) feature;
        return data;
    }

}
