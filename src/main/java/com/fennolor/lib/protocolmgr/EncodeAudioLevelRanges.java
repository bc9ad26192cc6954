/*
 * Encodes an int array as one count byte plus one byte per value, each cut to 8 bits, under
 * command 0x22.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeAudioLevelRanges {

    private static void writeHeader(byte buf[], int sync, int length){
        buf[0] = (byte)(sync);
        buf[1] = (byte)(0x22);
        buf[2] = (byte)(length);
    }
    static byte[] encode(int[] args){
        // One extra byte holds the count, so three values give length 4 and a seven-byte frame.
        int length = args.length + 1;
        byte buf[] = new byte[3 + length];

        writeHeader(buf, 90, length);

        buf[3] = (byte)args.length;
        for(int i = 0; i < args.length; i++) {
            buf[4 + i ] = (byte)args[i];
        }
        return buf;
    }
}
