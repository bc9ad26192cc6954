/*
 * Builds a seven-byte frame under command 0x23: a three-byte header, then selector, channel and a
 * 16-bit dB value.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeAudioLevel {

    private static void writeHeader(byte buf[], int sync, int length){
        buf[0] = (byte)(sync);
        buf[1] = (byte)(0x23);
        buf[2] = (byte)(length);
    }

    static byte[] encode(int audioSelector,int channelID, int dB) {
        int length = 4;
        byte buf[] = new byte[3 + length];

        writeHeader(buf, 90, length);

        buf[3] = (byte)audioSelector;
        buf[4] = (byte)channelID;
        // The low byte goes first, so dB -300 (0xFED4 in its low 16 bits) is written D4 then FE.
        buf[5] = (byte) (dB & 0xFF);
        buf[6] = (byte)((dB >> 8) & 0xFF);

        return buf;
    }
    
}
