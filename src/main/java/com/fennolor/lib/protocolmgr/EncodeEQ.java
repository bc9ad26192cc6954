/*
 * Encodes frames for group 62 from ints, int arrays or a whitespace-separated hex string. The
 * fixed-size methods write one to three parameter bytes after the header; byId and bandById
 * produce identical frames. The band encoders size the buffer from their input, set the header
 * length to that payload, write a fixed prefix and then append per-band bytes.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeEQ {

    /**
     * Turns a token of one or two hex digits into a byte. An empty token, a longer one, or one
     * that Integer.parseInt rejects all yield 0 rather than an error. Values above 127 wrap: "C8"
     * parses to 200 and is stored as -56.
     */
    private static byte parseHexByte(String text) {
        byte result = 0;

        if (text.length() <= 0 || text.length() > 2) {
            return result;
        }

        try {
            result = (byte) Integer.parseInt(text, 16);
        } catch (NumberFormatException e) {
            result = 0;
        }

        return result;
    }

    // Frame header: start marker, group id, payload length
    private static void writeHeader(byte[] frame, int groupId, int payloadLen) {
        frame[0] = 90;
        frame[1] = (byte) groupId;
        frame[2] = (byte) payloadLen;
    }

    static byte[] byId(int code) {
        byte[] data = new byte[4];
        writeHeader(data, 62, 1);
        data[3] = (byte) code;
        return data;
    }

    static byte[] preset(int byte0, int byte1) {
        byte[] data = new byte[5];
        writeHeader(data, 62, 2);
        data[3] = (byte) byte0;
        data[4] = (byte) byte1;
        return data;
    }

    static byte[] band(int byte0, int byte1, int byte2) {
        byte[] data = new byte[6];
        writeHeader(data, 62, 3);
        data[3] = (byte) byte0;
        data[4] = (byte) byte1;
        data[5] = (byte) byte2;
        return data;
    }

    static byte[] encodeBandsFromText(int command, int eqParam0, int eqParam1, byte param2,
                                       int bandCount, int channelLayout, int bandMode, String hexValues) {

        // Removes every lowercase "0x" and splits on runs of whitespace, so "0x0A 0x14" gives the
        // tokens "0A" and "14". Each token becomes one payload byte.
        String[] hexArray = hexValues.replace("0x", "").trim().split("\\s+");
        byte[] bytes = new byte[hexArray.length];
        // Seven fixed bytes, from command through bandMode, come before the band bytes. With two
        // tokens the payload is 9 and the frame 12 bytes, and the band bytes land at indexes 10
        // and 11.
        int payloadLen = hexArray.length + 7;
        byte[] data = new byte[payloadLen + 3];

        writeHeader(data, 62, payloadLen);
        data[3] = (byte) command;
        data[4] = (byte) eqParam0;
        data[5] = (byte) eqParam1;
        data[6] = param2;
        data[7] = (byte) bandCount;
        data[8] = (byte) channelLayout;
        data[9] = (byte) bandMode;

        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) parseHexByte(hexArray[i]);
            data[3 + 7 + i] = bytes[i];
        }

        return data;
    }

    static byte[] encodeBandsFromArray(int command, int eqParam0, int bandCount, int[] frequencies) {
        // The payload is command, eqParam0, bandCount and one byte per band. bandCount, not
        // frequencies.length, drives both the size and the loop, so frequencies must hold at least
        // bandCount entries.
        int payloadLen = bandCount + 3;
        byte[] data = new byte[payloadLen + 3];

        writeHeader(data, 62, payloadLen);
        data[3] = (byte) command;
        data[4] = (byte) eqParam0;
        data[5] = (byte) bandCount;

        for (int i = 0; i < bandCount; i++) {
            data[3 + 3 + i] = (byte) frequencies[i];
        }

        return data;
    }

    static byte[] encodeBandsWithGains(int command, int eqParam0, int bandCount, int[] frequencies, byte[] gains) {
        // Each band takes two bytes, frequency then gain, after the three-byte prefix. For
        // bandCount 3 the payload is 9, the frame is 12, and band i sits at indexes 6+2i and 7+2i.
        int payloadLen = bandCount * 2 + 3;
        byte[] data = new byte[payloadLen + 3];

        writeHeader(data, 62, payloadLen);
        data[3] = (byte) command;
        data[4] = (byte) eqParam0;
        data[5] = (byte) bandCount;

        for (int i = 0, offset = 0; i < bandCount; i++, offset += 2) {
            data[3 + 3 + offset] = (byte) frequencies[i];
            data[3 + 4 + offset] = gains[i];
        }

        return data;
    }

    static byte[] bandById(int op) {
        byte[] data = new byte[4];
        writeHeader(data, 62, 1);
        data[3] = (byte) op;
        return data;
    }

    static byte[] enable(int command, int p1) {
        byte[] data = new byte[5];
        writeHeader(data, 62, 2);
        data[3] = (byte) command;
        data[4] = (byte) p1;
        return data;
    }

    static byte[] gain(int command, int p1, int p2) {
        byte[] data = new byte[6];
        writeHeader(data, 62, 3);
        data[3] = (byte) command;
        data[4] = (byte) p1;
        data[5] = (byte) p2;
        return data;
    }

    static byte[] reset(int command, int value) {
        byte[] data = new byte[5];
        writeHeader(data, 62, 2);
        data[3] = (byte) command;
        data[4] = (byte) value;
        return data;
    }

    static byte[] frequency(int command, int p1, int p2) {
        byte[] data = new byte[6];
        writeHeader(data, 62, 3);
        data[3] = (byte) command;
        data[4] = (byte) p1;
        data[5] = (byte) p2;
        return data;
    }

}
