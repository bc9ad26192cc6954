/*
 * Builds calibration frames under command code 98, with 90 as the first header byte. Each payload
 * starts with the audio selector. The methods differ only in what follows, from nothing in query
 * up to gain, THD, frequency and a switch setting in encode. Multi-byte values go low byte first:
 * gains take four bytes, and offsets, THD and frequency take two.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeCalibration {

    private static void writeHeader(byte buf[], int calibrationCmd, int length){
        buf[0] = (byte)(90);
        buf[1] = (byte)(calibrationCmd);
        buf[2] = (byte)(length);
    }

    /**
     * The smallest request: the selector alone, in a single payload byte.
     */
    static byte[] query(int audioSelector) {
        int length = 1;
        byte buf[] = new byte[3 + length];

        writeHeader(buf, 98, length);

        buf[3] = (byte)audioSelector;
        return buf;
    }

    static byte[] setting(int audioSelector, int isON) {
        int length = 2;
        byte buf[] = new byte[3 + length];

        writeHeader(buf, 98, length);

        buf[3] = (byte)audioSelector;
        buf[4] = (byte)isON;
        return buf;
    }

    static byte[] start(int audioSelector, int channelID, int gain) {
        int length = 6;
        byte buf[] = new byte[3 + length];

        writeHeader(buf, 98, length);

        buf[3] = (byte)audioSelector;
        buf[4] = (byte)channelID;
        // The gain goes out as 32 bits, low byte first, so 0x01020304 is written 04 03 02 01.
        buf[5] = (byte)(gain & 0xFF);
        buf[6] = (byte)((gain >> 8) & 0xFF);
        buf[7] = (byte)((gain >> 16) & 0xFF);
        buf[8] = (byte)((gain >> 24) & 0xFF);
        return buf;
    }

    static byte[] encode(int audioSelector, int gain, int thd, int freq, int swSetting) {
        // The payload is selector (1), gain (4), thd (2), freq (2) and swSetting (1): ten bytes,
        // so the frame ends at index 12.
        int length = 10;
        byte buf[] = new byte[3 + length];

        writeHeader(buf, 98, length);

        buf[3] = (byte)audioSelector;
        buf[4] = (byte) (gain & 0xFF);
        buf[5] = (byte)((gain >> 8) & 0xFF);
        buf[6] = (byte)((gain >> 16) & 0xFF);
        buf[7] = (byte)((gain >> 24) & 0xFF);
        // Only the low 16 bits of thd and freq are sent; freq 1000 (0x03E8) becomes E8 then 03.
        buf[8] = (byte)(thd & 0xFF);
        buf[9] = (byte)((thd >> 8) & 0xFF);
        buf[10] = (byte)(freq & 0xFF);
        buf[11] = (byte)((freq >> 8) & 0xFF);
        buf[12] = (byte)swSetting;
        return buf;
    }

    static byte[] state(int audioSelector, int calibrationValue) {
        int length = 2;
        byte buf[] = new byte[3 + length];

        writeHeader(buf, 98, length);

        buf[3] = (byte)audioSelector;
        buf[4] = (byte)calibrationValue;
        return buf;
    }

    /**
     * Like state, with one more trailing selectIndex byte.
     */
    static byte[] stop(int audioSelector, int calibrationValue, int selectIndex) {
        int length = 3;
        byte buf[] = new byte[3 + length];

        writeHeader(buf, 98, length);

        buf[3] = (byte)audioSelector;
        buf[4] = (byte)calibrationValue;
        buf[5] = (byte)selectIndex;
        return buf;
    }

    static byte[] range(int audioSelector, int channelID) {
        int length = 2;
        byte buf[] = new byte[3 + length];

        writeHeader(buf, 98, length);

        buf[3] = (byte)audioSelector;
        buf[4] = (byte)channelID;
        return buf;
    }

    static byte[] data(int audioSelector, int channelID, int offset) {
        int length = 4;
        byte buf[] = new byte[3 + length];

        writeHeader(buf, 98, length);

        buf[3] = (byte)audioSelector;
        buf[4] = (byte)channelID;
        // The offset is 16-bit, low byte first; any bits above 65535 are dropped.
        buf[5] = (byte)(offset & 0xFF);
        buf[6] = (byte)((offset >> 8) & 0xFF);
        return buf;
    }

    /**
     * Same layout as start, with mFixedGain as the 32-bit value.
     */
    static byte[] result(int audioSelector, int channelID, int mFixedGain) {
        int length = 6;
        byte buf[] = new byte[3 + length];

        writeHeader(buf, 98, length);

        buf[3] = (byte)audioSelector;
        buf[4] = (byte)channelID;

        buf[5] = (byte)(mFixedGain & 0xFF);
        buf[6] = (byte)((mFixedGain >> 8) & 0xFF);
        buf[7] = (byte)((mFixedGain >> 16) & 0xFF);
        buf[8] = (byte)((mFixedGain >> 24) & 0xFF);
        return buf;
    }
    
}
