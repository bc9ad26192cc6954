/*
 * Builds frames for group 58. Most methods are fixed-size: a first byte alone, with one more byte,
 * or with two more, each cast straight to a byte, so several differently named methods yield
 * byte-identical frames. The sequence and custom-effect encoders choose the payload length from a
 * code checked against LEDControl.CUSTOMIZATION, size the buffer to that length plus three, write
 * subType, mode and slot first, then fill only the fields that code needs. encodeCustomArray and
 * custom size the frame from the length of the data they receive.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.LEDControl;

public class EncodeLEDControl {

    // Frame header: start marker, group id, payload length
    private static void writeHeader(byte[] frame, int groupId, int payloadLen) {
        frame[0] = 90;
        frame[1] = (byte) groupId;
        frame[2] = (byte) payloadLen;
    }

    /**
     * One-byte form: payload 1, frame 4. encodePair and fade extend it to payloads of 2 and 3.
     */
    static byte[] encodeQuery(int property) {
        byte[] data = new byte[4];
        writeHeader(data, 58, 1);
        data[3] = (byte) property;
        return data;
    }

    static byte[] encodePair(int property, int value) {
        byte[] data = new byte[5];
        writeHeader(data, 58, 2);
        data[3] = (byte) property;
        data[4] = (byte) value;
        return data;
    }

    static byte[] fade(int property, int param1, int param2) {
        byte[] data = new byte[6];
        writeHeader(data, 58, 3);
        data[3] = (byte) property;
        data[4] = (byte) param1;
        data[5] = (byte) param2;
        return data;
    }

    /**
     * Only the COLOUR and COLOUR2 codes carry extra data. For them the payload is 6 and r and g
     * land at indexes 7 and 8; any other colourType yields a 4-byte payload and a 7-byte frame,
     * and r and g are ignored.
     */
    static byte[] sequence(int subType, int mode, int slot, int colourType, int r, int g) {
        int payloadLen;

        if (colourType != LEDControl.CUSTOMIZATION.COLOUR.getCode()
                && colourType != LEDControl.CUSTOMIZATION.COLOUR2.getCode()) {
            payloadLen = 4;
        } else {
            payloadLen = 6;
        }

        byte[] data = new byte[payloadLen + 3];
        writeHeader(data, 58, payloadLen);
        data[3] = (byte) subType;
        data[4] = (byte) mode;
        data[5] = (byte) slot;
        data[6] = (byte) colourType;

        // This test must match the one that sized the buffer, because writing indexes 7 and 8 into
        // a 7-byte frame would throw ArrayIndexOutOfBoundsException.
        if (colourType == LEDControl.CUSTOMIZATION.COLOUR.getCode()
                || colourType == LEDControl.CUSTOMIZATION.COLOUR2.getCode()) {
            data[7] = (byte) r;
            data[8] = (byte) g;
        }

        return data;
    }

    /**
     * Five fixed bytes (subType, mode, slot, colourType, effectType) come before effectData, and
     * each element is cast to a byte. Three elements give a payload of 8 and a frame of 11.
     */
    static byte[] encodeCustomArray(int subType, int mode, int slot, int colourType, int effectType, int[] effectData) {
        int payloadLen = effectData.length + 5;
        byte[] data = new byte[payloadLen + 3];
        writeHeader(data, 58, payloadLen);
        data[3] = (byte) subType;
        data[4] = (byte) mode;
        data[5] = (byte) slot;
        data[6] = (byte) colourType;
        data[7] = (byte) effectType;

        for (int i = 0; i < effectData.length; i++) {
            data[3 + 5 + i] = (byte) effectData[i];
        }

        return data;
    }

    /**
     * A null effectData is treated as empty, giving a 4-byte payload and a 7-byte frame. Otherwise
     * its bytes are copied unchanged from index 7.
     */
    static byte[] custom(int subType, int mode, int slot, int effectType, byte[] effectData) {
        int dataLen = (effectData != null) ? effectData.length : 0;
        int payloadLen = dataLen + 4;
        byte[] data = new byte[payloadLen + 3];
        writeHeader(data, 58, payloadLen);
        data[3] = (byte) subType;
        data[4] = (byte) mode;
        data[5] = (byte) slot;
        data[6] = (byte) effectType;

        // payloadLen exceeds 4 only when effectData is non-empty, so the copy is skipped for null
        // and empty arrays alike.
        if (payloadLen > 4 && effectData != null) {
            for (int i = 0; i < effectData.length; i++) {
                data[3 + 4 + i] = effectData[i];
            }
        }

        return data;
    }

    /**
     * Sizes the payload by effect kind on top of four fixed bytes. COLOUR and COLOUR2 add one
     * leading byte plus four bytes per pair that follows, SPEED and DIRECTION add two, GRADIENT
     * adds one, and every other kind adds none. effectData {7, 50, 0xFF8000, 100, 0x0000FF} has
     * length 5, so the payload is 4+1+2*4 = 13 and the frame 16.
     */
    static byte[] encodeCustomEffect(int subType, int mode, int slot, int effectType, int[] effectData) {
        int payloadLen;

        switch (LEDControl.CUSTOMIZATION.fromCode(effectType)) {
            case COLOUR:
            case COLOUR2:
                payloadLen = 4 + 1 + (effectData.length / 2) * 4;
                break;
            case SPEED:
            case DIRECTION:
                payloadLen = 4 + 2;
                break;
            case GRADIENT:
                payloadLen = 4 + 1;
                break;
            default:
                payloadLen = 4;
                break;
        }

        byte[] data = new byte[payloadLen + 3];
        writeHeader(data, 58, payloadLen);
        data[3] = (byte) subType;
        data[4] = (byte) mode;
        data[5] = (byte) slot;
        data[6] = (byte) effectType;

        // The same switch runs again because each branch must write exactly the bytes the first
        // switch reserved. Any mismatch would overrun the buffer or leave zero bytes behind.
        switch (LEDControl.CUSTOMIZATION.fromCode(effectType)) {
            case COLOUR:
            case COLOUR2: {
                // First entry is written alone, then each (percent, 24-bit colour) pair takes four bytes
                int offset = 0;
                // Entries after the first are consumed in pairs, so effectData needs an odd
                // length. Tracing the five-entry example: i=0 writes index 7. i=1 writes the
                // percent at 8 and colour bytes 0x00, 0x80, 0xFF at 9 to 11. The extra i++ skips
                // the colour entry, so i=3 fills indexes 12 to 15.
                for (int i = 0; i < effectData.length; i++) {
                    if (i == 0) {
                        data[3 + 4 + i] = (byte) effectData[0];
                    } else {
                        data[3 + 5 + offset] = (byte) Utility.percentToByte(effectData[i]);
                        data[3 + 6 + offset] = (byte) (effectData[i + 1] & 0xFF);
                        data[3 + 7 + offset] = (byte) ((effectData[i + 1] >> 8) & 0xFF);
                        data[3 + 8 + offset] = (byte) ((effectData[i + 1] >> 16) & 0xFF);
                        offset += 4;
                        i++;
                    }
                }
                break;
            }
            case SPEED:
                // SPEED sends effectData[0] as a 16-bit little-endian value, so 300 (0x012C)
                // becomes 0x2C then 0x01.
                data[7] = (byte) (effectData[0] & 0xFF);
                data[8] = (byte) ((effectData[0] >> 8) & 0xFF);
                break;
            case GRADIENT:
                data[7] = (byte) effectData[0];
                break;
            case DIRECTION:
                // DIRECTION copies entries one byte each from index 7. The payload reserves two
                // bytes, so at most two entries fit.
                for (int i = 0; i < effectData.length; i++) {
                    data[3 + 4 + i] = (byte) effectData[i];
                }
                break;
            default:
                break;
        }

        return data;
    }

    /**
     * The methods from here on are fixed-size. One-argument forms give payload 1 and frame 4,
     * two-argument forms payload 2 and frame 5, and three-argument forms payload 3 and frame 6.
     * Each argument keeps only its low 8 bits.
     */
    static byte[] encodeRead(int addr) {
        byte[] data = new byte[4];
        writeHeader(data, 58, 1);
        data[3] = (byte) addr;
        return data;
    }

    static byte[] encodeReadPair(int addr, int p2) {
        byte[] data = new byte[5];
        writeHeader(data, 58, 2);
        data[3] = (byte) addr;
        data[4] = (byte) p2;
        return data;
    }

    static byte[] blink(int addr, int p2, int p3) {
        byte[] data = new byte[6];
        writeHeader(data, 58, 3);
        data[3] = (byte) addr;
        data[4] = (byte) p2;
        data[5] = (byte) p3;
        return data;
    }

    static byte[] duration(int query) {
        byte[] data = new byte[4];
        writeHeader(data, 58, 1);
        data[3] = (byte) query;
        return data;
    }

    static byte[] encodeStatusPair(int query, int p2) {
        byte[] data = new byte[5];
        writeHeader(data, 58, 2);
        data[3] = (byte) query;
        data[4] = (byte) p2;
        return data;
    }

    static byte[] blinkRate(int query, int p2, int p3) {
        byte[] data = new byte[6];
        writeHeader(data, 58, 3);
        data[3] = (byte) query;
        data[4] = (byte) p2;
        data[5] = (byte) p3;
        return data;
    }

    static byte[] speed(int slot) {
        byte[] data = new byte[4];
        writeHeader(data, 58, 1);
        data[3] = (byte) slot;
        return data;
    }

    static byte[] encodeModePair(int slot, int p2) {
        byte[] data = new byte[5];
        writeHeader(data, 58, 2);
        data[3] = (byte) slot;
        data[4] = (byte) p2;
        return data;
    }

    static byte[] repeat(int slot, int p2, int p3) {
        byte[] data = new byte[6];
        writeHeader(data, 58, 3);
        data[3] = (byte) slot;
        data[4] = (byte) p2;
        data[5] = (byte) p3;
        return data;
    }

    static byte[] brightness(int slot) {
        byte[] data = new byte[4];
        writeHeader(data, 58, 1);
        data[3] = (byte) slot;
        return data;
    }

    static byte[] encodeBrightnessPair(int slot, int p2) {
        byte[] data = new byte[5];
        writeHeader(data, 58, 2);
        data[3] = (byte) slot;
        data[4] = (byte) p2;
        return data;
    }

    static byte[] transition(int slot, int p2, int p3) {
        byte[] data = new byte[6];
        writeHeader(data, 58, 3);
        data[3] = (byte) slot;
        data[4] = (byte) p2;
        data[5] = (byte) p3;
        return data;
    }

    static byte[] pattern(int slot) {
        byte[] data = new byte[4];
        writeHeader(data, 58, 1);
        data[3] = (byte) slot;
        return data;
    }

    static byte[] encodePatternPair(int slot, int p2) {
        byte[] data = new byte[5];
        writeHeader(data, 58, 2);
        data[3] = (byte) slot;
        data[4] = (byte) p2;
        return data;
    }

    static byte[] encodePatternTriple(int slot, int p2, int p3) {
        byte[] data = new byte[6];
        writeHeader(data, 58, 3);
        data[3] = (byte) slot;
        data[4] = (byte) p2;
        data[5] = (byte) p3;
        return data;
    }

    static byte[] color(int slot) {
        byte[] data = new byte[4];
        writeHeader(data, 58, 1);
        data[3] = (byte) slot;
        return data;
    }

    static byte[] encodeColourPair(int slot, int p2) {
        byte[] data = new byte[5];
        writeHeader(data, 58, 2);
        data[3] = (byte) slot;
        data[4] = (byte) p2;
        return data;
    }

    static byte[] encodeColourTriple(int slot, int p2, int p3) {
        byte[] data = new byte[6];
        writeHeader(data, 58, 3);
        data[3] = (byte) slot;
        data[4] = (byte) p2;
        data[5] = (byte) p3;
        return data;
    }

    /**
     * Two single-byte fields, payload 2, frame 5. An id above 255 wraps, so 260 is sent as 4.
     */
    static byte[] encodeSpeed(int slot, int id) {
        byte[] data = new byte[5];
        writeHeader(data, 58, 2);
        data[3] = (byte) slot;
        data[4] = (byte) id;
        return data;
    }

}
